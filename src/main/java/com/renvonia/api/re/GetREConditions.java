/*
 * Retrieves the property-condition lookup from the property-search web service via
 * GetREConditions, with no parameters. getConditions returns the inherited list as it stands, null
 * included, with no default entry added.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetREConditions extends GetSearchParams {

	public GetREConditions(RenvoNiaApp app) {
		super(app);
	}

	public ArrayList<SearchParam> getConditions() {
		return mParams;
	}

	@Override
	protected String getURL() {
		return "http://api.property-search.example/WS/PropertySearch.asmx";
	}

	@Override
	protected String getMethod() {
		return "GetREConditions";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
	}

}
