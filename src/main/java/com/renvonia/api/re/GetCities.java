/*
 * Requests the cities whose names match a search string from the property-search web service,
 * sending the string as Search_Text. getValues returns the inherited list unchanged, with no
 * default entry and null passed through as null.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetCities extends GetSearchParams {

	private String mSearch;
	public GetCities(RenvoNiaApp app, String search) {
		super(app);
		mSearch = search;
	}

	public ArrayList<SearchParam> getValues() {
		return mParams;
	}

	@Override
	protected String getURL() {
		return "http://api.property-search.example/WS/PropertySearch.asmx";
	}

	@Override
	protected String getMethod() {
		return "GetAutoCompleteCities";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
		params.put("Search_Text", mSearch);
	}
}
