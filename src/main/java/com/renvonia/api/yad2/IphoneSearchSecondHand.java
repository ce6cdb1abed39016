/*
 * Builds a paged second-hand search request on top of SearchMethod, which receives the app and the
 * page number. getParams adds only the filters that are set. An id or price that is null or equal
 * to "0" is left out, so "0" means "any". This matches the id "0" default entries that the lookup
 * classes put first.
 */
package com.renvonia.api.yad2;

import android.text.TextUtils;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;

import java.util.HashMap;

public class IphoneSearchSecondHand extends SearchMethod
{
	private String mCatId;
	private String mSubCatId;
	private String mTypeId;
	private String mManufactureId;
	private String mConditionId;
	private String mArea;
	private String mSubArea;
	private String mFromPrice;
	private String mToPrice;
	private String mFreeText;

	/**
	 * Arguments are stored unchecked. Filtering of unset values happens only when getParams fills
	 * the request map.
	 */
	public IphoneSearchSecondHand(RenvoNiaApp app, int page, String catId, String subcatId, String typeId, String manId, String conditionId, String area, String subArea, String fromPrice, String toPrice, String freeText)
	{
		super(app, page);

		mCatId = catId;
		mSubCatId = subcatId;
		mTypeId = typeId;
		mManufactureId = manId;
		mConditionId = conditionId;
		mArea = area;
		mSubArea = subArea;
		mFromPrice = fromPrice;
		mToPrice = toPrice;
		mFreeText = freeText;
	}

	@Override
	protected String getURL()
	{
		return "http://apps.classifieds.example/WS/IphoneSecondHand.asmx";
	}

	@Override
	protected String getMethod()
	{
		return "IphoneSearchSecondHand";
	}

	@Override
	protected void getParams(HashMap<String, String> params)
	{
		// Example: catId "0" with subcatId "12" sends SubCategoryIds-int=12 and no CategoryIds-int
		// key. Key spellings are sent verbatim, and only some of them carry the "-int" suffix.
		if(mCatId != null && !mCatId.equals("0"))
		{
			params.put("CategoryIds-int", mCatId);
		}

		if(mSubCatId != null && !mSubCatId.equals("0"))
		{
			params.put("SubCategoryIds-int", mSubCatId);
		}

		if(mTypeId != null && !mTypeId.equals("0"))
		{
			params.put("TypeIds-int", mTypeId);
		}

		if(mManufactureId != null && !mManufactureId.equals("0"))
		{
			params.put("ManufactureIds-int", mManufactureId);
		}

		if(mConditionId != null && !mConditionId.equals("0"))
		{
			params.put("ConditionId", mConditionId);
		}

		if(mArea != null && !mArea.equals("0"))
		{
			params.put("DistrictId", mArea);
		}

		if(mSubArea != null && !mSubArea.equals("0"))
		{
			params.put("SubDistrictIds-int", mSubArea);
		}

		// The prices use the same "0" test. A bound of zero is therefore never sent, while an
		// empty string is not "0" and is sent.
		if(mFromPrice != null && !mFromPrice.equals("0"))
		{
			params.put("FromPrice", mFromPrice);
		}

		if(mToPrice != null && !mToPrice.equals("0"))
		{
			params.put("ToPrice", mToPrice);
		}

		// TextUtils.isEmpty skips both null and "". The id fields above skip only null and "0".
		if(!TextUtils.isEmpty(mFreeText))
		{
			params.put("FreeSearchString", mFreeText);
		}

		// Added unconditionally, so every request carries ShowOnlyWithPictures=false.
		params.put("ShowOnlyWithPictures", "false");
	}
}
