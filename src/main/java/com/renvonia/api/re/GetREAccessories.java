/*
 * Fetches the accessories lookup from the property-search web service through GetREAccessories,
 * sending no parameters. getValues returns the inherited list exactly as it is, possibly null,
 * with no default entry.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetREAccessories extends GetSearchParams {

	public GetREAccessories(RenvoNiaApp app) {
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
		return "GetREAccessories";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
	}

}
