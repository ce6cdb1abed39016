/*
 * Fetches sub-districts from the food market web service with no arguments and returns them as
 * fetched, with no catch-all entry.
 */
package com.renvonia.api.food;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetSubDistricts extends GetSearchParams {

	public GetSubDistricts(RenvoNiaApp app) {
		super(app);
	}
	
	/**
	 * Returns the inherited list itself, or null when mParams is null.
	 */
	public ArrayList<SearchParam> getValues() {
		return mParams;
	}
	
	protected String getURL() {
		return "http://apps.classifieds.example/WS/IphoneFoodMarket.asmx";
	}
	
	@Override
	protected String getMethod() {
		return "GetSubDistricts";
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// not needed
	}
	
}
