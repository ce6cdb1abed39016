/*
 * Requests the property types available for one action id, sent as actionId, from the
 * property-search web service. getTypes prepends an "all" entry to the result.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetREPropertyTypesByActionId extends GetSearchParams {

	private String mId;
	public GetREPropertyTypesByActionId(RenvoNiaApp app, String id) {
		super(app);
		mId = id;
	}

	public ArrayList<SearchParam> getTypes() {
		// The default entry with id "0" is inserted into the inherited list in place. When the
		// list is null, null is returned and no entry is created.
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
		return "GetREPropertyTypesByActionId";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
		params.put("actionId", mId);
	}
}
