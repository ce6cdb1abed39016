/*
 * Holds an animal ad. Kind, breed, age, pedigree, action and location are SearchParam selections,
 * gender is text, and price is an int. It also carries four photo payloads as char arrays plus one
 * Bitmap.
 */
package com.renvonia.objects;

import android.graphics.Bitmap;

public class Animal
{
	public String mAdId;
	public SearchParam mKind;
	public SearchParam mBreed;
	public String mGender;
	public SearchParam mAge;
	public SearchParam mPedigree;
	public SearchParam mCity;
	public SearchParam mDistrict;
	public SearchParam mSubdistrict;
	public int mPrice;
	public SearchParam mAction;
	public char[] mPhoto64_1;
	public char[] mPhoto64_2;
	public char[] mPhoto64_3;
	public char[] mPhoto64_4;
	public Bitmap mPhoto;
}
