/*
 * Fetches food types from the food market web service with no arguments and returns them with a
 * catch-all entry, id "0", placed first.
 */
package com.renvonia.api.food;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetFoodMarketFoodTypes extends GetSearchParams {

	public GetFoodMarketFoodTypes(RenvoNiaApp app) {
		super(app);
	}
	
	/**
	 * The entry goes into mParams itself, so repeated calls stack further entries; when mParams is
	 * null, null is returned.
	 */
	public ArrayList<SearchParam> getFoodTypes() {
		if (mParams != null) {
			SearchParam def = new SearchParam();
			def.mId = "0";
			def.mName = "הכל";
			def.mParentId = "0";
			def.mSortOrder = "0";
			mParams.add(0, def);
		}
		return mParams;
	}
	
	protected String getURL() {
		return "http://apps.classifieds.example/WS/IphoneFoodMarket.asmx";
	}
	
	@Override
	protected String getMethod() {
		return "GetFoodMarketFoodTypes";
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// not needed
	}
	
}
