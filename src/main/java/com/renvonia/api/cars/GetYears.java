/*
 * Requests the GetYears method of the cars web service with no arguments and returns the fetched
 * years with a catch-all entry, id "0", placed first.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetYears extends GetSearchParams {

	public GetYears(RenvoNiaApp app) {
		super(app);
	}
	
	/**
	 * Inserts the id "0" entry at index 0 of the inherited mParams in place, so each call adds
	 * another one; when mParams is null, null is returned.
	 */
	public ArrayList<SearchParam> getValues() {
		if (mParams != null) {
			SearchParam def = new SearchParam();
			def.mId = "0";
			def.mName = "הכל";
			def.mParentId = "0";
			def.mSortOrder = "0";
			mParams.add(0, def);
		}
		return mParams;
	}
	
	protected String getURL() {
		return "http://apps.classifieds.example/WS/IphoneCars.asmx";
	}
	
	@Override
	protected String getMethod() {
		return "GetYears";
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// not needed
	}
	
}
