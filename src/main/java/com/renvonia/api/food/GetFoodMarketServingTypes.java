/*
 * Fetches serving types with no arguments. Outside publishing, a catch-all entry with id "0" heads
 * the list, and IphoneFoodMarketSearch sends no serving type filter for that id.
 */
package com.renvonia.api.food;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetFoodMarketServingTypes extends GetSearchParams {

	/**
	 * Set once in the constructor; true suppresses the catch-all entry.
	 */
	private boolean mPublish;

	public GetFoodMarketServingTypes(RenvoNiaApp app, boolean publish) {
		super(app);
		mPublish = publish;
	}

	/**
	 * Changes mParams in place, so each call made outside publishing adds one more leading entry.
	 */
	public ArrayList<SearchParam> getServingTypes() {
		if (mParams != null && !mPublish) {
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
		return "GetFoodMarketServingTypes";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
		// not needed
	}

}
