/*
 * Loads the district list from the classifieds web service through GetSearchParams, supplying the
 * endpoint, the method name and no request parameters. getValues then puts a default entry at the
 * front of the inherited mParams list. That entry has id, parent id and sort order "0" and takes
 * its label from the all_districts string resource.
 */
package com.renvonia.api.yad2;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetDistricts extends GetSearchParams
{
	public GetDistricts(RenvoNiaApp app)
	{
		super(app);
	}

	@Override
	protected String getURL()
	{
		return "http://apps.classifieds.example/WS/IphoneSecondHand.asmx";
	}

	@Override
	protected String getMethod()
	{
		return "GetDistricts";
	}

	@Override
	protected void getParams(HashMap<String, String> params)
	{

	}

	public ArrayList<SearchParam> getValues()
	{
		if(mParams != null)
		{
			SearchParam defValue = new SearchParam();
			defValue.mId = "0";
			defValue.mName = mApp.getString(R.string.all_districts);
			defValue.mParentId = "0";
			defValue.mSortOrder = "0";

			// The insert changes mParams in place, so the caller gets back the same list object
			// this instance holds. If mParams is null, nothing is added and null is returned.
			mParams.add(0, defValue);
		}

		return mParams;
	}
}
