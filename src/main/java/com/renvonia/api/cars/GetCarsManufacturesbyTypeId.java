/*
 * Fetches the manufacturers for one car type by sending the type id as carTypeId to
 * GetCarsManufacturesbyTypeId. It returns the inherited mParams list unchanged, with no id "0"
 * entry.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetCarsManufacturesbyTypeId
extends GetSearchParams {

	/**
	 * Sent unchanged as carTypeId; a null id goes into the map as null.
	 */
	private String mId;


	public GetCarsManufacturesbyTypeId (RenvoNiaApp app, String pId) {
		super (app);
		mId = pId;
	}

	public ArrayList<SearchParam> getValues () {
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
		return "GetCarsManufacturesbyTypeId";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {
		params.put ("carTypeId", mId);
	}


}
