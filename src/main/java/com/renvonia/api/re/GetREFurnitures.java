/*
 * Fetches the furniture lookup from the property-search web service via GetREFurnitures, sending
 * no parameters. getFurnitures returns the inherited list unchanged, possibly null, without an
 * "all" entry.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetREFurnitures extends GetSearchParams {

	public GetREFurnitures(RenvoNiaApp app) {
		super(app);
	}

	public ArrayList<SearchParam> getFurnitures() {
		return mParams;
	}

	@Override
	protected String getURL() {
		return "http://api.property-search.example/WS/PropertySearch.asmx";
	}

	@Override
	protected String getMethod() {
		return "GetREFurnitures";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
	}
}
