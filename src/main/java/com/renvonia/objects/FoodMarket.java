/*
 * Holds a food business ad. Category, sub-category, location and street are SearchParam. Minimum
 * time and kosher status are each kept both as an int and as a display string, with organic and
 * vegetarian flags and a dish list that starts empty.
 */
package com.renvonia.objects;

import java.util.ArrayList;

public class FoodMarket
{
	public String mAdId;
	public SearchParam mCategory;
	public SearchParam mSubcategory;
	public String mName;
	public String mDescription;
	public String mNumber;
	public SearchParam mCity;
	public SearchParam mDistrict;
	public SearchParam mSubdistrict;
	public SearchParam mStreet;
	public int mPrice;
	public String mMinTimeString;
	public int mMinTime;
	public int mKosher;
	public String mKosherString;
	public String mMax;
	public String mAbout;
	public boolean mOrganic;
	public boolean mVegetarian;
	
	public ArrayList<Dish> mDishes = new ArrayList<Dish>();
}
