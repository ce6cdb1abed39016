/*
 * Calls the same GetFoodMarketSubCategories service method as GetFoodMarketSubCategories, then
 * keeps only the entries whose mParentId equals the parent id given at construction.
 */
package com.renvonia.api.food;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetFoodMarketSubCategoriesbyParent extends GetSearchParams {

	private boolean mPublish;
	private String mParentID;

	public GetFoodMarketSubCategoriesbyParent(RenvoNiaApp app, boolean publish,
			String parentId) {
		super(app);
		mPublish = publish;
		mParentID = parentId;
	}

	public ArrayList<SearchParam> getCategories() {
		// Matches are gathered here so they can follow the optional catch-all entry: with parent
		// "5" and items whose parents are 5, 3 and 5, the result is the catch-all entry, then the
		// two items under 5.
		ArrayList<SearchParam> subCats = new ArrayList<SearchParam>();
		ArrayList<SearchParam> retVal = new ArrayList<SearchParam>();
		if (mParams != null) {
			if (!mPublish) {
				SearchParam def = new SearchParam();
				def.mId = "0";
				def.mName = "הכל";
				def.mParentId = "0";
				def.mSortOrder = "0";
				retVal.add(0, def);
			}
			// keep only the children of the given parent
			for (int i = 0; i < mParams.size(); i++) {
				// Each fetched item needs a non-null mParentId; a null parent id given to the
				// constructor matches nothing.
				if (mParams.get(i).mParentId.equals(mParentID)) {
					subCats.add(mParams.get(i));
				}
			}
			retVal.addAll(subCats);
			return retVal;
		}
		// Reached only when mParams is null, and returns an empty list.
		return subCats;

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
