/*
 * Fetches the models of one manufacturer within one car type, sending manufactureId and typeId to
 * GetCarsModelsByManufactureId. getValues puts an id "0" entry in front unless the list holds
 * exactly one item.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetCarsModelsByManufactureId
extends GetSearchParams {

	private String mManId;
	private String mTypeId;


	public GetCarsModelsByManufactureId (RenvoNiaApp app, String typeId, String manId) {
		super (app);
		mManId = manId;
		mTypeId = typeId;
	}

	public ArrayList<SearchParam> getValues () {
		// A single model is returned alone. Three models become four entries, with the id "0"
		// entry first. An empty list gets the entry and then holds one item, so a second call adds
		// nothing more.
		if (mParams != null && mParams.size () != 1) {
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
		return "http://ws.classifieds.example/WS/IphoneCars.asmx";
	}

	@Override
	protected String getMethod () {
		return "GetCarsModelsByManufactureId";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {
		// Both ids are sent on every request, including when they are null.
		params.put ("manufactureId", mManId);
		params.put ("typeId", mTypeId);
	}


}
