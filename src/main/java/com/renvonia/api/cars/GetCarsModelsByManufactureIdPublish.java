/*
 * Sends the same request as GetCarsModelsByManufactureId, with manufactureId and typeId to the
 * method of that name. It returns the inherited mParams list untouched, so it never carries the id
 * "0" entry.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetCarsModelsByManufactureIdPublish
extends GetSearchParams {

	private String mManId;
	private String mTypeId;


	public GetCarsModelsByManufactureIdPublish (RenvoNiaApp app, String typeId, String manId) {
		super (app);
		mManId = manId;
		mTypeId = typeId;
	}

	/**
	 * Unlike the non-publish variant, nothing is inserted whatever the list's size.
	 */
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
		return "GetCarsModelsByManufactureId";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {
		params.put ("manufactureId", mManId);
		params.put ("typeId", mTypeId);
	}


}
