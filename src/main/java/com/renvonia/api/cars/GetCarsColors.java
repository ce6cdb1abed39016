/*
 * Requests the car color list through the cars service method named GetCarColors, with no
 * parameters. It returns the inherited mParams list unchanged, with no id "0" entry.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetCarsColors
extends GetSearchParams {

	public GetCarsColors (RenvoNiaApp app) { super (app); }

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
		// The method name sent is GetCarColors, not the class name.
		return "GetCarColors";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {}


}
