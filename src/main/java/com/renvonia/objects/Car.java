/*
 * Holds a car ad. Lookup choices such as maker, model, gear and color are SearchParam, while year,
 * hand, engine volume, odometer and price are ints. The accessories list starts null, and there
 * are four char-array photos and a Bitmap.
 */
package com.renvonia.objects;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Car
{
	/**
	 * Starts as "-1" rather than null, so code reading it before an id is assigned gets "-1"
	 * instead of null.
	 */
	public String mAdId = "-1";
	public int mYear;
	public SearchParam mType;
	public SearchParam mMaker;
	public SearchParam mModel;
	public SearchParam mSubmodel;
	public SearchParam mEngineType;
	public SearchParam mGear;
	public int mHand;
	public String mAgency;
	public String mNextTest;
	public int mEngineVolume;
	public int mOdometer;
	public String mNotes;
	public int mPrice;
	public SearchParam mColor;
	public ArrayList<SearchParam> mAccessories;
	public SearchParam mCity;
	public SearchParam mDistrict;
	public SearchParam mSubDistrict;
	public SearchParam mOwnership;
	public boolean mPrivateAgency;
	public char[] mPhoto64_1;
	public char[] mPhoto64_2;
	public char[] mPhoto64_3;
	public char[] mPhoto64_4;
	public Bitmap mPhoto;
}
