/*
 * Fetches the sub-districts of one district by sending districtId to the cars service's
 * GetSubDistrictsByDistrictId method. Outside publish mode, getValues puts an id "0" entry in
 * front.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetSubDistrictsByDistrictId
extends GetSearchParams {

	/**
	 * Sent unchanged as districtId; a null id goes into the map as null.
	 */
	private String mId;
	private boolean mPublish;


	public GetSubDistrictsByDistrictId (RenvoNiaApp app, String pId, boolean publish) {
		super (app);
		mId = pId;
		mPublish = publish;
	}

	public ArrayList<SearchParam> getValues () {
		// Nothing is added when the list is null or in publish mode. Each call inserts another
		// entry at index 0, so two sub-districts become three entries after one call and four
		// after two.
		if (mParams != null && !mPublish) {
			SearchParam defValue = new SearchParam ();
			defValue.mId = "0";
			defValue.mName = "הכל";
			defValue.mParentId = "0";
			defValue.mSortOrder = "0";
			mParams.add (0, defValue);
		}

		return mParams;
	}


	//	//	//	//	//
	//	PRIVATE		//
	//	//	//	//	//


	@Override
	protected String getURL () {
		return "http://ws.classifieds.example/WS/IphoneCars.asmx";
	}

	@Override
	protected String getMethod () {
		return "GetSubDistrictsByDistrictId";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {
		params.put ("districtId", mId);
	}


}
