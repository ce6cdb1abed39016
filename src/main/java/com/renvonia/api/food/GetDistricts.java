/*
 * Requests the GetDistricts method of the food market web service with no arguments and returns
 * the districts headed by an id "0" entry, whose name is read from the all_districts string
 * resource.
 */
package com.renvonia.api.food;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDistricts extends GetSearchParams {

	public GetDistricts(RenvoNiaApp app) {
		super(app);
	}
	
	/**
	 * Changes mParams in place, so a second call inserts a second id "0" entry; when mParams is
	 * null, null is returned.
	 */
	public ArrayList<SearchParam> getValues() {
		if (mParams != null) {
			SearchParam def = new SearchParam();
			def.mId = "0";
			def.mName = mApp.getString(R.string.all_districts);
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
		return "GetDistricts";
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// not needed
	}
	
}
