/*
 * Fetches the sub-district list with no request parameters. getValues returns the inherited
 * mParams as is: no default entry, no sorting, and null whenever mParams is null.
 */
package com.renvonia.api.yad2;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetSubDistricts extends GetSearchParams
{
	public GetSubDistricts(RenvoNiaApp app)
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
		return "GetSubDistricts";
	}

	@Override
	protected void getParams(HashMap<String, String> params)
	{

	}

	public ArrayList<SearchParam> getValues()
	{
		return mParams;
	}
}
