/*
 * Fetches the subcategories of one specialist category, sending the id given at construction as
 * catID, and returns them sorted.
 */
package com.renvonia.api.pros;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GetSpecialistsSubCategoriesByCategoryId extends GetSearchParams  {

	private String mCatId;
	
	public GetSpecialistsSubCategoriesByCategoryId(RenvoNiaApp app, String id) {
		super(app);
		mCatId = id;
	}
	
	/**
	 * Sorts the loaded list in place by SearchParam's natural order, so the stored list itself is
	 * reordered. The list must already be loaded, because sorting a null list throws.
	 */
	public ArrayList<SearchParam> getCategories() {
		Collections.sort(mParams);
		return mParams;
	}
	
	protected String getURL() {
		return "http://apps.listings.example/WS/IphoneSpecialists.asmx";
	}

	protected String getMethod() {
		return "GetSpecialistsSubCategoriesByCategoryId";
	}

	protected void getParams(HashMap<String, String> data) {
		data.put("catID", mCatId);
	}

}
