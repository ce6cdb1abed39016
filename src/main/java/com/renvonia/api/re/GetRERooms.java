/*
 * Fetches the room-count lookup from the property-search web service with no parameters. getValues
 * returns it with an "all" entry inserted first.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetRERooms extends GetSearchParams {

	public GetRERooms(RenvoNiaApp app) {
		super(app);
	}

	public ArrayList<SearchParam> getValues() {
		// Only a non-null list gets the default. The insert changes the inherited list itself and
		// does not build a new one.
		if (null != mParams) {
			SearchParam defValue = new SearchParam();
			defValue.mId = "0";
			defValue.mName = "הכל";
			defValue.mParentId = "0";
			defValue.mSortOrder = "0";

			mParams.add(0, defValue);
		}
		return mParams;
	}

	@Override
	protected String getURL() {
		return "http://api.property-search.example/WS/PropertySearch.asmx";
	}

	@Override
	protected String getMethod() {
		return "GetRERooms";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
	}

}
