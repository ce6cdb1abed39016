/*
 * Requests the sub-district list from the animals service's GetSubDistricts method with no
 * parameters. It returns the inherited mParams list unchanged, with no id "0" entry.
 */
package com.renvonia.api.animals;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetSubDistricts
extends GetSearchParams {

	public GetSubDistricts (RenvoNiaApp app) { super (app); }

	/**
	 * The same list object is returned each time, not a copy made here.
	 */
	public ArrayList<SearchParam> getValues () { return mParams; }


	//	//	//	//	//
	//	PRIVATE		//
	//	//	//	//	//


	@Override
	protected String getURL () {
		return "http://ws.classifieds.example/WS/IphoneAnimals.asmx";
	}

	@Override
	protected String getMethod () {
		return "GetSubDistricts";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {}

}
