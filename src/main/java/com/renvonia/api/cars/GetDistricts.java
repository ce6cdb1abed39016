/*
 * Loads the district list from the cars service's GetDistricts method. Outside publish mode it
 * puts an id "0" entry at the head. That entry's name comes from the all_districts string
 * resource, read through the inherited mApp.
 */
package com.renvonia.api.cars;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDistricts
extends GetSearchParams {

	/**
	 * When true, getValues leaves the fetched list as it is, with no id "0" entry.
	 */
	private boolean mPublish;


	/**
	 * Constructor.
	 * @param app Instance of RenvoNiaApp.
	 * @param publish if true, we will not add the all option.
	 */
	public GetDistricts (RenvoNiaApp app, boolean publish) {
		super (app);
		mPublish = publish;
	}

	public ArrayList<SearchParam> getValues () {
		if (mParams != null && !this.mPublish) {
			SearchParam defValue = new SearchParam ();
			defValue.mId = "0";
			// The name is taken from Android resources, so it follows the app's current resource
			// configuration.
			defValue.mName = mApp.getString(R.string.all_districts);
			defValue.mParentId = "0";
			defValue.mSortOrder = "0";
			// Each call inserts another entry at index 0. Four districts become five entries after
			// one call and six after two.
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
		return "GetDistricts";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {}

}
