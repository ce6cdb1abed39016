/*
 * Fetches the list of actions from the property-search web service via GetREActions, sending no
 * parameters. getActions exposes the inherited list untouched, so it may be null and has no "all"
 * entry.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetREActions extends GetSearchParams {

	public GetREActions(RenvoNiaApp app) {
		super(app);
	}

	public ArrayList<SearchParam> getActions() {
		return mParams;
	}

	@Override
	protected String getURL() {
		return "http://api.property-search.example/WS/PropertySearch.asmx";
	}

	@Override
	protected String getMethod() {
		return "GetREActions";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
	}
}
