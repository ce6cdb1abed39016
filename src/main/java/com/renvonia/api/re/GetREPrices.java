/*
 * Loads the whole price list from the property-search web service with no parameters. It then
 * serves, per parent id, a filtered list that starts with an "all" entry.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetREPrices extends GetSearchParams {

	public GetREPrices(RenvoNiaApp app) {
		super(app);
	}

	/**
	 * Builds a new list and leaves mParams unchanged. Each match is inserted at index 0, so
	 * matches come out in reverse order. Example: [A(parent 1), B(parent 2), C(parent 1)] with
	 * parent "1" gives [default, C, A]. A null mParams, or no matches, still gives a one-item list
	 * holding the default.
	 */
	public ArrayList<SearchParam> getValues(String parent) {
		ArrayList<SearchParam> params = new ArrayList<SearchParam>();
		if (null != mParams) {
			for (int i = 0; i < mParams.size(); i++) {
				SearchParam p = mParams.get(i);
				if (null != p.mParentId && p.mParentId.equals(parent)) {
					params.add(0, p);
				}
			}
		}
		SearchParam defValue = new SearchParam();
		defValue.mId = "0";
		defValue.mName = "הכל";
		defValue.mParentId = "0";
		defValue.mSortOrder = "0";

		params.add(0, defValue);
		return params;
	}

	@Override
	protected String getURL() {
		return "http://api.property-search.example/WS/PropertySearch.asmx";
	}

	@Override
	protected String getMethod() {
		return "GetREPrices";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
	}

}
