/*
 * Requests the neighbourhoods of one city from the property-search web service and returns them
 * with an "all" entry at index 0.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetNHoodByCityId extends GetSearchParams {

	private String mId;
	public GetNHoodByCityId(RenvoNiaApp app, String id) {
		super(app);
		mId = id;
	}

	public ArrayList<SearchParam> getValues() {
		// A null list stays null. Otherwise the default entry is inserted into the inherited list
		// itself, not into a copy.
		if (null != mParams) {
			SearchParam defValue = new SearchParam();
			defValue.mId = "0";
			defValue.mName = "הכל";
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
		return "GetNHoodByCityId";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
		// The key is spelled cityid in lower case, unlike the cityID key of the street lookup.
		params.put("cityid", mId);
	}
}
