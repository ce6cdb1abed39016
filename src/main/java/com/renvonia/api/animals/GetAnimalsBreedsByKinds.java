/*
 * Fetches the breeds of one animal kind by sending the kind id as the Kinds parameter to
 * GetAnimalsBreedsByKinds. getBreeds returns them sorted by SearchParam's natural order. Outside
 * publish mode it puts an id "0" entry in front.
 */
package com.renvonia.api.animals;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GetAnimalsBreedsByKinds
extends GetSearchParams {

	/**
	 * Put into the request map unchanged under Kinds; because HashMap accepts null values, a null
	 * id is stored as null.
	 */
	private String mKindId;
	private boolean mPublish;


	/**
	 * Constructor.
	 * @param app Instance of RenvoNiaApp.
	 * @param kindId category id
	 */
	public GetAnimalsBreedsByKinds (RenvoNiaApp app, String kindId, boolean publish) {
		super (app);
		mKindId = kindId;
		mPublish = publish;
	}

	public ArrayList<SearchParam> getBreeds () {
		// The sort runs before the id "0" entry is inserted, so that entry stays first whatever
		// its own sort key would be.
		Collections.sort (mParams);
		if (mParams != null && !this.mPublish) {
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
		return "http://ws.classifieds.example/WS/IphoneAnimals.asmx";
	}

	@Override
	protected String getMethod () {
		return "GetAnimalsBreedsByKinds";
	}

	@Override
	protected void getParams (HashMap<String, String> pParams) {
		pParams.put("Kinds", mKindId);
	}

}
