/*
 * Builds the request for the IphoneAnimalsSearch method of the animals service from the filters
 * given to the constructor, and hands the page number to the SearchMethod base. A filter that is
 * null or "0" is left out of the request. Free text is left out when null or empty.
 * ShowOnlyWithPictures is always sent as true.
 */
package com.renvonia.api.animals;

import android.text.TextUtils;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;

import java.util.HashMap;

/**
 * Wrapper.
 * 
 * Intended to provide animals search.
 */
public class IphoneAnimalsSearch
extends SearchMethod {

	//	//	//	//
	//	DATA	//
	//	//	//	//

	private String mAction;
	/**
	 * Each filter field holds an id or price as text, and the value "0" means the filter is not
	 * sent.
	 */
	private String mKind;
	private String mBreed;
	private String mArea;
	private String mSubArea;
	private String mFromPrice;
	private String mToPrice;
	private String mFreeText;


	//	//	//	//	//
	//	METHODS	//
	//	//	//	//	//


	/**
	 * Constructor.
	 * @param app Instance of RenvoNiaApp.
	 */
	public IphoneAnimalsSearch (RenvoNiaApp app, int page, String kind, String breed, String action, String area,
			String subArea, String fromPrice, String toPrice, String freeText) { 
		super (app, page);
		mAction = action;
		mKind = kind;
		mBreed = breed;
		mArea = area;
		mSubArea = subArea;
		mFromPrice = fromPrice;
		mToPrice = toPrice;
		mFreeText = freeText;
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
		return "IphoneAnimalsSearch";
	}

	
	
	@Override
	protected void getParams (HashMap<String, String> params) {
		// With action "0", kind "3" and every other field null, the map ends with only
		// AnimalKindId=3 and ShowOnlyWithPictures=true.
		if (mAction != null && !mAction.equals ("0")) {
			params.put("ActionId", mAction);
		}

		if (mKind != null && !mKind.equals ("0")) {
			params.put("AnimalKindId", mKind);
		}

		if (mBreed != null && !mBreed.equals ("0")) {
			// The key includes the -int suffix exactly as written; the breed id is sent as one
			// string.
			params.put("BreedIds-int", mBreed);
		}

		if (mArea != null && !mArea.equals ("0")) {
			params.put("DistrictId", mArea);
		}

		if (mSubArea != null && !mSubArea.equals ("0")) {
			params.put("SubDistrictIds-int", mSubArea);
		}

		if (mFromPrice != null && !mFromPrice.equals ("0")) {
			params.put("FromPrice", mFromPrice);
		}

		if (mToPrice != null && !mToPrice.equals ("0")) {
			params.put("ToPrice", mToPrice);
		}

		// Free text uses an emptiness test instead of the "0" check, so a search for the text "0"
		// is still sent.
		if (!TextUtils.isEmpty (mFreeText)) {
			params.put("FreeSearchString", mFreeText);
		}

		// Added whatever filters are set, so every request built here carries it.
		params.put("ShowOnlyWithPictures", "true");
	}


}
