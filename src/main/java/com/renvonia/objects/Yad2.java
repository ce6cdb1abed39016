/*
 * Holds a second-hand item ad. Type, category, sub-category, manufacturer, location and condition
 * are SearchParam. Sale action and trade are each a boolean with a matching display string,
 * alongside an int price, four char-array photos and a Bitmap.
 */
package com.renvonia.objects;

import android.graphics.Bitmap;

public class Yad2
{
	public String mAdId;
	public String mName;
	public String mDescription;
	public boolean mAction;
	public String mActionString;
	public SearchParam mType;
	public SearchParam mCategory;
	public SearchParam mSubcategory;
	public SearchParam mManufacture;
	public SearchParam mCity;
	public SearchParam mDistrict;
	public SearchParam mSubdistrict;
	public SearchParam mCondition;
	public int mPrice;
	public char[] mPhoto64_1;
	public char[] mPhoto64_2;
	public char[] mPhoto64_3;
	public char[] mPhoto64_4;
	public Bitmap mPhoto;
	public boolean mTrade;
	public String mTradeString;
}
