/*
 * Fetches all food market sub-categories and returns a new list with repeated names removed,
 * headed by a catch-all entry, id "0", unless built for publishing.
 */
package com.renvonia.api.food;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class GetFoodMarketSubCategories extends GetSearchParams {
	
	private boolean mPublish;

	public GetFoodMarketSubCategories(RenvoNiaApp app, boolean publish) {
		super(app);
		mPublish = publish;
	}
	
	public ArrayList<SearchParam> getCategories() {
		// Holds the names already copied, so only the first item with a given mName is kept: names
		// A, B, A give A, B after any catch-all entry.
		HashSet<String> subCats = new HashSet<String>();
		ArrayList<SearchParam> retVal = new ArrayList<SearchParam>();
		// mParams is only read, never changed, so repeated calls give equal lists; when it is null
		// an empty list is returned, not null.
		if (mParams != null) {
			if (!mPublish) {
				SearchParam def = new SearchParam();
				def.mId = "0";
				def.mName = "הכל";
				def.mParentId = "0";
				def.mSortOrder = "0";
				retVal.add(0, def);
			}
			// filter out duplicates
			for (int i = 0 ; i < mParams.size() ; i++) {
				SearchParam p = mParams.get(i);
				if (!subCats.contains(p.mName)) {
					retVal.add(p);
					subCats.add(p.mName);
				}
			}
			return retVal;
		}
		return retVal;
	}
	
	protected String getURL() {
		return "http://apps.classifieds.example/WS/IphoneFoodMarket.asmx";
	}
	
	@Override
	protected String getMethod() {
		return "GetFoodMarketSubCategories";
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// not needed
	}
	
}
