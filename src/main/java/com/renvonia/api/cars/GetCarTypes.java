/*
 * Calls GetCarTypes on the cars service with no parameters. It returns the inherited mParams list
 * as loaded, with no id "0" entry added.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wrapper.
 * 
 * Retrieves types of cars available.
 */
public class GetCarTypes 
extends GetSearchParams {


	/**
	 * Constructor.
	 * @param app Instance of RenvoNiaApp.
	 */
	public GetCarTypes (RenvoNiaApp app) { super (app); }


	/**
	 * The list object itself is returned, unsorted.
	 */
	public ArrayList<SearchParam> getTypes () { return mParams; }


	//	//	//	//	//
	//	PRIVATE		//
	//	//	//	//	//


	@Override
	protected String getURL () {
		return "http://ws.classifieds.example/WS/IphoneCars.asmx";
	}

	@Override
	protected String getMethod () {
		return "GetCarTypes";
	}

	@Override
	protected void getParams (HashMap<String, String> pParams) {}

}
