/*
 * Fetches the sub-categories of one category, sending the constructor's id as the "categoryId"
 * parameter. getCategories sorts mParams by SearchParam's natural order. Unless the lookup is for
 * publishing, it then inserts a default entry with id "0" at the front.
 */
package com.renvonia.api.yad2;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetSearchParams;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GetSecondHandSubCategoriesByCategoryId extends GetSearchParams
{
	private String mCatId;
	private boolean mPublish;
	
	public GetSecondHandSubCategoriesByCategoryId(RenvoNiaApp app, String catId, boolean publish)
	{
		super(app);
		mCatId = catId;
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
		return "GetSecondHandSubCategoriesByCategoryId";
	}

	@Override
	protected void getParams(HashMap<String, String> params)
	{
		params.put("categoryId", mCatId);
	}
	
	public ArrayList<SearchParam> getCategories()
	{
		// Collections.sort uses SearchParam.compareTo. Entries named with the default literal go
		// first, entries with the other special name go last, and the rest are ordered by name
		// ignoring case.
		if(mParams != null)
			Collections.sort(mParams);
		if(mParams != null && !mPublish)
		{
			SearchParam defValue = new SearchParam();
			defValue.mId = "0";
			defValue.mName = "הכל";
			defValue.mParentId = "0";
			defValue.mSortOrder = "0";
			
			// The entry is inserted after sorting, so it sits at index 0 whatever its name would
			// sort to.
			mParams.add(0, defValue);
		}

		return mParams;
	}
}
