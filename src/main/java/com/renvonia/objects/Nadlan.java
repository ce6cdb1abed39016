/*
 * Holds a real-estate ad. Action, type, location, floor, condition, payments, neighbourhood and
 * furniture are SearchParam, rooms is text, and house, space and currency are ints. The extras
 * list starts null, with four char-array photos and a Bitmap.
 */
package com.renvonia.objects;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Nadlan
{
	public String mAdId;
	public String mDate;
	public SearchParam mAction;
	public SearchParam mType;
	public SearchParam mCity;
	public SearchParam mDistrict;
	public SearchParam mSubDistrict;
	public String mRooms;
	public SearchParam mFloor;
	public String mAgency;
	public SearchParam mStreet;
	public int mHouse;
	/**
	 * mEntrance and mPrice start at -1 rather than 0, so a real zero can be told apart from a
	 * value never assigned.
	 */
	public int mEntrance = -1;
	public int mPrice = -1;
	public int mCurrency;
	public int mSpace;
	public SearchParam mCondition;
	public SearchParam mPayments;
	public SearchParam mHood;
	public SearchParam mFurniture;
	public String mFurnitureDesc;
	public boolean mFurnitureEnabled; 
	public ArrayList<SearchParam> mExtras;
	public char[] mPhoto64_1;
	public char[] mPhoto64_2;
	public char[] mPhoto64_3;
	public char[] mPhoto64_4;
	public Bitmap mPhoto;
	public String mNotes;
	/**
	 * Uses the same -1 default as the unset marker.
	 */
	public int mEntranceDateType = -1;
	public boolean mPrivate;
}
