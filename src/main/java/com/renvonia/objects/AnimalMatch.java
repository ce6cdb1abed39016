/*
 * Holds an animal matching ad that describes a first animal and the one requested. Breed, age and
 * pedigree for each side are SearchParam selections. Purpose is kept both as an int and as a
 * string, and location is split into city, district and sub-district, with four char-array photos
 * and a Bitmap.
 */
package com.renvonia.objects;

import android.graphics.Bitmap;

public class AnimalMatch
{
	public String mAdId;
	public int mPurpose;
	public String mPurposeString;
	public SearchParam mFirstBreed;
	public String mFirstGender;
	public SearchParam mFirstAge;
	public SearchParam mFirstPedigree;
	public String mFirstDescription;
	public SearchParam mRequestedBreed;
	public SearchParam mRequestedAge;
	public SearchParam mRequestedPedigree;
	public String mRequestedDescription;
	public String mSecondGender;
	public SearchParam mCity;
	public SearchParam mDistrict;
	public SearchParam mSubdistrict;
	public char[] mPhoto64_1;
	public char[] mPhoto64_2;
	public char[] mPhoto64_3;
	public char[] mPhoto64_4;
	public Bitmap mPhoto;
}
