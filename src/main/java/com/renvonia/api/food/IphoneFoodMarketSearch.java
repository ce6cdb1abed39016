/*
 * Holds the filter choices for one page of a food market search and turns them into arguments for
 * the IphoneFoodMarketSearch method of the food market web service. The constructor stores
 * category, sub-category, serving type, area, sub-area and free text. getParams adds a key only
 * for a value that is set.
 */
package com.renvonia.api.food;

import android.text.TextUtils;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;

import java.util.HashMap;

public class IphoneFoodMarketSearch extends SearchMethod {

	private String 	mCatId; // food
	private String 	mSubCatId;
	private String 	mArea;
	private String 	mSubArea;
	private String 	mServingType;
	private String 	mFreeText;
	private String 	mKosher;
	private String 	mOrganic;
	private String 	mVegetarian;
	
	public IphoneFoodMarketSearch(RenvoNiaApp app, int pageIdx, String catId, String subcatId, String servingType, String areaId, String subAreaId, 
			String freeText) {
		super(app, pageIdx);
		mCatId = catId;
		mSubCatId = subcatId;
		mArea = areaId;
		mSubArea = subAreaId;
		mServingType = servingType;
		mFreeText = freeText;
	}
	
	@Override
	protected String getURL() {
		return "http://apps.classifieds.example/WS/IphoneFoodMarket.asmx";
	}

	@Override
	protected String getMethod() {
		return "IphoneFoodMarketSearch";
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// A null or "0" id means no filter, matching the id "0" catch-all entries of the lookup
		// lists: mSubCatId "0" sends nothing, while "7" sends SubCategoryIds-int=7.
		if (mCatId != null && !mCatId.equals("0"))
			params.put("CategoryIds-int", mCatId);
		if (mSubCatId != null && !mSubCatId.equals("0"))
			params.put("SubCategoryIds-int", mSubCatId);
		if (mArea != null && !mArea.equals("0"))
			params.put("DistrictId", mArea);
		if (mSubArea != null && !mSubArea.equals("0"))
			params.put("SubDistrictIds-int", mSubArea);
		if (mServingType != null && !mServingType.equals("0"))
			params.put("ServingTypeID", mServingType);
		if (mKosher != null && !mKosher.equals("0"))
			params.put("Kosher", mKosher);
		if (mOrganic != null && !mOrganic.equals("0"))
			params.put("Organic", mOrganic);
		if (mVegetarian != null && !mVegetarian.equals("0"))
			params.put("Vegetarian", mVegetarian);
		// Free text is sent only when it is neither null nor empty.
		if (!TextUtils.isEmpty(mFreeText))
			params.put("FreeSearchString", mFreeText);
		
	}
}
