/*
 * Holds a lost-or-found animal ad. Only the kind is a SearchParam. Breed, name, prize, lost date
 * and place are free text, alongside four char-array photo fields and a Bitmap.
 */
package com.renvonia.objects;

import android.graphics.Bitmap;

public class AnimalLostFound
{
	public String mAdId;
	public SearchParam mKind;
	public String mBreed;
	public String mName;
	public String mGender;
	public String mDescription;
	public String mPrize;
	public String mLostOrFound;
	public String mDateLost;
	public String mPlace;
	public char[] mPhoto64_1;
	public char[] mPhoto64_2;
	public char[] mPhoto64_3;
	public char[] mPhoto64_4;
	public Bitmap mPhoto;
}
