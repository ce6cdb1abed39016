/*
 * Fetches the sub-models of one model by sending modelId to the cars service's
 * GetCarsSubModelsByModelId method. It returns the inherited mParams list unchanged, with no id
 * "0" entry.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetCarsSubModelsByModelId
extends GetSearchParams {

	private String mModelId;

	public GetCarsSubModelsByModelId (RenvoNiaApp app, String modelId) {
		super (app);
		mModelId = modelId;
	}

	public ArrayList<SearchParam> getValues () {
		return mParams;
	}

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
		// The model id is sent unchanged; a null value is stored in the map as null.
		params.put ("modelId", mModelId);
	}


}
