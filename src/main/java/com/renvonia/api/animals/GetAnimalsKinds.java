/*
 * Calls GetAnimalsKinds on the animals service with no parameters. getKinds returns the inherited
 * mParams list as it stands, without the id "0" entry that the actions and breeds lists can get.
 */
package com.renvonia.api.animals;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wrapper.
 * 
 * Retrieves categories available for animals.
 */
public class GetAnimalsKinds 
extends GetSearchParams {


	/**
	 * Constructor.
	 * @param app Instance of RenvoNiaApp.
	 */
	public GetAnimalsKinds (RenvoNiaApp app) { super (app); }

	/**
	 * The same list object is handed out on every call, with nothing inserted or sorted.
	 */
	public ArrayList<SearchParam> getKinds () {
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
		return "GetAnimalsKinds";
	}

	@Override
	protected void getParams (HashMap<String, String> pParams) {}

}
