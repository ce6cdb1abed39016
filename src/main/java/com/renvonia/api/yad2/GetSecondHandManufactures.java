/*
 * Fetches the manufacturer list with no request parameters. getValues prepends a default entry
 * with id "0" unless the instance was built for publishing. That entry's name is the same literal
 * that SearchParam.compareTo always orders first.
 */
package com.renvonia.api.yad2;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

public class GetSecondHandManufactures extends GetSearchParams
{
	/**
	 * Set once in the constructor. When true, getValues returns mParams without the default entry.
	 */
	boolean mPublish;
	
	public GetSecondHandManufactures(RenvoNiaApp app, boolean publish)
	{
		super(app);
		mPublish = publish;
	}
	
	@Override
	protected String getURL()
	{
		return "http://apps.classifieds.example/WS/IphoneSecondHand.asmx";
	}

	@Override
	protected String getMethod()
	{
		return "GetSecondHandManufactures";
	}

	@Override
	protected void getParams(HashMap<String, String> params)
	{
		
	}
	
	public ArrayList<SearchParam> getValues()
	{
		// The default entry is added only when the list exists and this is not a publish lookup.
		// It is inserted in place at index 0 of mParams.
		if(mParams != null && !mPublish)
		{
			SearchParam defValue = new SearchParam();
			defValue.mId = "0";
			defValue.mName = "הכל";
			defValue.mParentId = "0";
			defValue.mSortOrder = "0";
			
			mParams.add(0, defValue);
		}

		return mParams;
	}
}
