/*
 * Fetches the sub-district lookup from the property-search web service through GetSubDistricts,
 * with no parameters. getValues returns the inherited list as is, null included, with no default
 * entry.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetSubDistricts extends GetSearchParams {

	public GetSubDistricts(RenvoNiaApp app) {
		super(app);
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
		return "GetSubDistricts";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
	}
}
