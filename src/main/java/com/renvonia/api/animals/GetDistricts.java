/*
 * Loads the district list from the animals service's GetDistricts method and, outside publish
 * mode, puts an id "0" entry at the head. That entry's name comes from the all_districts string
 * resource, read through the inherited mApp.
 */
package com.renvonia.api.animals;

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
	 * @param isPublish if true, we will not add the all option.
	 */
	public GetDistricts (RenvoNiaApp app, boolean isPublish) {
		super (app);
		mPublish = isPublish;
	}

	public ArrayList<SearchParam> getValues () {
		if (mParams != null && !this.mPublish) {
			SearchParam defValue = new SearchParam ();
			defValue.mId = "0";
			// The name is read from Android resources rather than a literal, so it follows the
			// app's current resource configuration.
			defValue.mName = mApp.getString(R.string.all_districts);
			defValue.mParentId = "0";
			defValue.mSortOrder = "0";
			// Each call inserts another entry at index 0. A five-district list holds six entries
			// after one call and seven after two.
			mParams.add (0, defValue);
		}

		return mParams;
	}


	//	//	//	//	//
	//	PRIVATE		//
	//	//	//	//	//


	@Override
	protected String getURL () {
		return "http://ws.classifieds.example/WS/IphoneAnimals.asmx";
	}

	@Override
	protected String getMethod () {
		return "GetDistricts";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {}

}
