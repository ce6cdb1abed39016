/*
 * Requests the subdistrict list from the specialists web service with no arguments and returns the
 * loaded list as is.
 */
package com.renvonia.api.pros;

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
	
	protected String getURL() {
		return "http://apps.listings.example/WS/IphoneSpecialists.asmx";
	}

	protected String getMethod() {
		return "GetSubDistricts";
	}

	/**
	 * No arguments are sent, so this operation returns the service's full subdistrict list.
	 */
	protected void getParams(HashMap<String, String> data) {
	}
}
