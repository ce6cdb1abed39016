/*
 * Fetches the animal action list from the animals service's GetAnimalsActions method and returns
 * it as SearchParam entries. Outside publish mode it first puts an id "0" entry in front. The
 * class supplies the URL, the method name and an empty parameter map to the GetSearchParams base,
 * and getActions hands back that base's inherited mParams list.
 */
package com.renvonia.api.animals;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetAnimalsActions
extends GetSearchParams {

	/**
	 * When true, getActions returns the list as fetched, with no id "0" entry added.
	 */
	private boolean mPublish;


	/**
	 * Constructor.
	 * @param app Instance of RenvoNiaApp.
	 * @param isPublish if true, we will not add the all option.
	 */
	public GetAnimalsActions (RenvoNiaApp app, boolean isPublish) {
		super (app);
		mPublish = isPublish;
	}

	public ArrayList<SearchParam> getActions () {
		// Nothing is added when the list is null or in publish mode. Each call inserts another
		// entry at index 0, so a three-item list holds four items after one call and five after
		// two.
		if (mParams != null && !this.mPublish) {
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
		return "http://ws.classifieds.example/WS/IphoneAnimals.asmx";
	}

	@Override
	protected String getMethod () {
		return "GetAnimalsActions";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {}

}
