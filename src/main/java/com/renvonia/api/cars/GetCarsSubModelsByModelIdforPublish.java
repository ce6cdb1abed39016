/*
 * Sends the same GetCarsSubModelsByModelId request with modelId as GetCarsSubModelsByModelId does.
 * It returns the inherited mParams list unchanged, so the two classes currently return the same
 * list for the same model.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetCarsSubModelsByModelIdforPublish
extends GetSearchParams {

	private String mModelId;

	public GetCarsSubModelsByModelIdforPublish (RenvoNiaApp app, String modelId) {
		super (app);
		mModelId = modelId;
	}

	/**
	 * No id "0" entry is inserted, and the list object is returned as stored.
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
		return "GetCarsSubModelsByModelId";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {
		params.put ("modelId", mModelId);
	}


}
