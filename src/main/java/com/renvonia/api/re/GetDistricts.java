/*
 * Fetches the district list from the property-search web service with no request parameters.
 * getValues returns that list with an "all districts" entry prepended.
 */
package com.renvonia.api.re;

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

	public ArrayList<SearchParam> getValues() {
		if (null != mParams) {
			SearchParam defValue = new SearchParam();
			defValue.mId = "0";
			// The default entry's label comes from the app's string resources, not a fixed string.
			// Its id "0" is the value the search request skips as "no filter".
			defValue.mName = mApp.getString(R.string.all_districts);
			defValue.mParentId = "0";
			defValue.mSortOrder = "0";

			mParams.add(0, defValue);
		}
		return mParams;
	}

	@Override
	protected String getURL() {
		return "http://api.property-search.example/WS/PropertySearch.asmx";
	}

	@Override
	protected String getMethod() {
		return "GetDistricts";
	}

	/**
	 * The district call needs no arguments, so the map is left empty.
	 */
	@Override
	protected void getParams(HashMap<String, String> params) {
	}
}
