/*
 * Requests the animal ages list from the animals service's GetAnimalsAges method with no
 * parameters. It returns the inherited mParams list unchanged, with no id "0" entry added.
 */
package com.renvonia.api.animals;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetAnimalsAges
extends GetSearchParams {


	public GetAnimalsAges (RenvoNiaApp app) { super (app); }

	/**
	 * The list object itself is returned, so changes made by the caller show up in later calls.
	 */
	public ArrayList<SearchParam> getAges () { return mParams; }


	//	//	//	//	//
	//	PRIVATE		//
	//	//	//	//	//


	@Override
	protected String getURL () {
		return "http://ws.classifieds.example/WS/IphoneAnimals.asmx";
	}

	@Override
	protected String getMethod () {
		return "GetAnimalsAges";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {}

}
