/*
 * Requests the specialist category list from the specialists web service, sending no arguments,
 * and returns the list loaded by the base class unchanged.
 */
package com.renvonia.api.pros;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetSpecialistsCategories extends GetSearchParams {

	
	public GetSpecialistsCategories(RenvoNiaApp app) {
		super(app);
	}

	public ArrayList<SearchParam> getCategories() {
		return mParams;
	}
	
	protected String getURL() {
		return "http://apps.listings.example/WS/IphoneSpecialists.asmx";
	}

	protected String getMethod() {
		return "GetSpecialistsCategories";
	}

	/**
	 * The operation takes no arguments, so nothing is added to the request map.
	 */
	protected void getParams(HashMap<String, String> data) {
	}

}
