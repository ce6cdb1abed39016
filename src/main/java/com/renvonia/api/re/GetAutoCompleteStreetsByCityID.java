/*
 * Builds a street-autocomplete request for one city and a search text against the property-search
 * web service. The city id and text go out as cityID and Search_Text. getValues hands back the
 * inherited result list with an "all" entry put in front of it.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetAutoCompleteStreetsByCityID extends GetSearchParams {

	private String mCityID;
	private String mSearchText;

	public GetAutoCompleteStreetsByCityID(RenvoNiaApp app, String cityId, String text) {
		super(app);
		mCityID = cityId;
		mSearchText = text;
	}

	/**
	 * If the inherited list is non-null, an entry with id, parent and sort order "0" and a fixed
	 * Hebrew label is inserted at index 0 of that same list. A null list is returned as null.
	 */
	public ArrayList<SearchParam> getValues() {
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
		return "GetAutoCompleteStreetsByCityID";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
		params.put("cityID", mCityID);
		params.put("Search_Text", mSearchText);
	}
}
