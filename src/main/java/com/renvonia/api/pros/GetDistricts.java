/*
 * Calls the GetDistricts operation of the specialists web service with no arguments and returns
 * the loaded list with one extra leading choice that stands for all districts.
 */
package com.renvonia.api.pros;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDistricts extends GetSearchParams {

	public GetDistricts(RenvoNiaApp app) {
		super(app);
	}

	/**
	 * The default entry (id "0") is put first only when a list was loaded. It is added again on
	 * every call, so calling this twice on one instance gives two leading entries.
	 */
	public ArrayList<SearchParam> getValues() {
		if (mParams != null) {
			SearchParam defValue = new SearchParam();
			defValue.mId = "0";
			defValue.mName = mApp.getString(R.string.all_districts);
			defValue.mParentId = "0";
			defValue.mSortOrder = "0";
			mParams.add(0, defValue);
		}
		return mParams;
	}
	
	protected String getURL() {
		return "http://apps.listings.example/WS/IphoneSpecialists.asmx";
	}

	protected String getMethod() {
		return "GetDistricts";
	}

	protected void getParams(HashMap<String, String> data) {
	}
}
