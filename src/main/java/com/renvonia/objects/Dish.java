/*
 * Holds one dish: sub-category and serving type as SearchParam, name, description and price as
 * text, one photo as chars and as a Bitmap, and an ad id.
 */
package com.renvonia.objects;

import android.graphics.Bitmap;

public class Dish
{
	public SearchParam mSubcategory;
	public String mName;
	public String mDesc;
	public String mPrice;
	public SearchParam mServingType;
	
	public char[] mPhoto64;
	public Bitmap mPhoto;
	
	public String mAdId;
}
