/*
 * Fetches food market categories with no arguments. When the object is not built for publishing, a
 * catch-all entry with id "0" is put first; IphoneFoodMarketSearch sends no category filter for
 * that id.
 */
package com.renvonia.api.food;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetFoodMarketCategories extends GetSearchParams {

	boolean mPublish;

	public GetFoodMarketCategories(RenvoNiaApp app, boolean publish) {
		super(app);
		mPublish = publish;
	}
	
	/**
	 * With mPublish true the list comes back unchanged; otherwise each call inserts one more id
	 * "0" entry into mParams itself.
	 */
	public ArrayList<SearchParam> getCategories() {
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
		return "GetFoodMarketCategories";
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// not needed
	}
	
}
