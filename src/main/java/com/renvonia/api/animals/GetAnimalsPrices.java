package com.renvonia.api.animals;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps GetAnimalsPrices; unlike the other wrappers it has no publish flag.
 */
public class GetAnimalsPrices
extends GetSearchParams {


	/**
	 * Constructor.
	 * @param app Instance of RenvoNiaApp.
	 */
	public GetAnimalsPrices (RenvoNiaApp app) {
		super (app);
	}

	/**
	 * Returns the price list, always with a catch-all first when the list is non-null; each call
	 * adds another.
	 */
	public ArrayList<SearchParam> getPrices () {
		if (mParams != null) {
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
		return "GetAnimalsPrices";
	}

	@Override
	protected void getParams (HashMap<String, String> pParams) {}

}
