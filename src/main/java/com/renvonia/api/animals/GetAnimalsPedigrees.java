/*
 * Requests the pedigree list from the animals service's GetAnimalsPedigrees method with no
 * parameters. It returns the inherited mParams list unchanged, with no id "0" entry.
 */
package com.renvonia.api.animals;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetAnimalsPedigrees
extends GetSearchParams {


	public GetAnimalsPedigrees (RenvoNiaApp app) { super (app); }

	/**
	 * The list is returned unsorted, in whatever order the base stored it.
	 */
	public ArrayList<SearchParam> getPedigrees () {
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
		return "GetAnimalsPedigrees";
	}

	@Override
	protected void getParams (HashMap<String, String> pParams) {}

}
