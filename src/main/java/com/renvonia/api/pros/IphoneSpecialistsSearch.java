/*
 * Builds the arguments for a paged specialist search on the specialists web service from the
 * filters given at construction. Each filter is sent only when it is set, and a pictures-only flag
 * is always added.
 */
package com.renvonia.api.pros;

import android.text.TextUtils;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;

import java.util.HashMap;

public class IphoneSpecialistsSearch extends SearchMethod {

	private String mCategory;
	private String mSubCategory;
	private String mArea;
	private String mSubArea;
	private String mFromPrice;
	private String mPriceTo;
	private String mFreeText;
	
	public IphoneSpecialistsSearch(RenvoNiaApp app, int page, String category, String subCategory, String area, String subArea, String fromPrice, String priceTo, String freeText) {
		super(app, page);
		mCategory = category;
		mSubCategory = subCategory;
		mArea = area;
		mSubArea = subArea;
		mFromPrice = fromPrice;
		mPriceTo = priceTo;
		mFreeText = freeText;
	}

	@Override
	protected String getURL() {
		return "http://apps.listings.example/WS/IphoneSpecialists.asmx";
	}

	@Override
	protected String getMethod() {
		return "IphoneSpecialistsSearch";
	}

	/**
	 * A filter is left out when it is null or "0", the same id the leading "all districts" entry
	 * carries. For example, category "0" with area "12" sends only DistrictId=12. Free text is
	 * left out when it is null or empty.
	 */
	@Override
	protected void getParams(HashMap<String, String> data) {
		if (mCategory != null && !mCategory.equals("0")) {
			data.put("CategoryIds-int", mCategory);
		}
		if (mSubCategory != null && !mSubCategory.equals("0")) {
			data.put("SubCategorys-int", mSubCategory);
		}
		if (mArea != null && !mArea.equals("0")) {
			data.put("DistrictId", mArea);
		}
		if (mSubArea != null && !mSubArea.equals("0")) {
			data.put("SubDistrictIds-int", mSubArea);
		}
		if (mFromPrice != null && !mFromPrice.equals("0")) {
			data.put("FromPrice", mFromPrice);
		}
		if (mPriceTo != null && !mPriceTo.equals("0")) {
			data.put("ToPrice", mPriceTo);
		}
		if (!TextUtils.isEmpty(mFreeText)) {
			data.put("FreeSearchString", mFreeText);
		}
		// This flag is added unconditionally, so every search asks only for entries with pictures.
		data.put("ShowOnlyWithPictures", "true");
	}
}
