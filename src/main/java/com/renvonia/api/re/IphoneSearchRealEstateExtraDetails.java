/*
 * Builds one paged real-estate search request against the property-search web service. The filters
 * set by a constructor or by setIsPrivate become request parameters in getParams, where "0", null
 * or empty values are left out. createParamsStr wraps those parameters in a filter element. When
 * coordinates were given, it adds a point and radius, and it always appends a one-based page
 * number. The first constructor serves filter searches. The second one searches around a location
 * and leaves every other filter null.
 */
package com.renvonia.api.re;

import android.text.TextUtils;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;

import java.util.HashMap;

public class IphoneSearchRealEstateExtraDetails extends SearchMethod {

	private String mCategory;
	private String mTypeId;
	private String mArea;
	private String mSubArea;
	private String mCity;
	private String mFromRooms;
	private String mToRooms;
	private String mFromPrice;
	private String mToPrice;
	private String mFreeText;
	private String mCurrency;
	/**
	 * The value -1.0 in both coordinates means "no location". The filter constructor sets it, and
	 * createParamsStr then omits the coordinate elements.
	 */
	private double mLat;
	private double mLng;

	private String mShowFromAgency;
	private String mShowOnlyPrivate;

	public IphoneSearchRealEstateExtraDetails(RenvoNiaApp app, int page, String category, String typeId, String area,
			String subArea, String city, String fromRooms, String toRooms, String fromPrice, String toPrice, String currency,
			String freeText, String showFromAgency, String showOnlyPrivate) {
		super(app, page);
		mCategory = category;
		mTypeId = typeId;
		mArea = area;
		mSubArea = subArea;
		mCity = city;
		mFromRooms = fromRooms;
		mToRooms = toRooms;
		mFromPrice = fromPrice;
		mToPrice = toPrice;
		mFreeText = freeText;
		mCurrency = currency;
		mLat = -1.0;
		mLng = -1.0;
		mShowFromAgency = showFromAgency;
		mShowOnlyPrivate = showOnlyPrivate;
	}

	/**
	 * Only the category and the location are set. The other filters stay null and the
	 * agency/private flags stay null, so getParams skips all of them.
	 */
	public IphoneSearchRealEstateExtraDetails(RenvoNiaApp app, String category, double lat, double lng) {
		super(app, 0/*page*/);
		mCategory = category;
		mLat = lat;
		mLng = lng;
	}

	/**
	 * Replaces both flags set by the constructor. true sends only ShowOnlyPrivateAds=true, and
	 * false sends only ShowFromAgency=true. The null side is dropped by the isEmpty checks in
	 * getParams.
	 */
	public void setIsPrivate(boolean isPrivate) {
		mShowFromAgency = isPrivate ? null : "true";
		mShowOnlyPrivate = isPrivate ? "true" : null;
	}

	@Override
	protected String getURL() {
		return "http://api.property-search.example/WS/PropertySearch.asmx";
	}

	@Override
	protected String getMethod() {
		return "IphoneSearchRealEstateExtraDetails";
	}

	@Override
	protected String createParamsStr(HashMap<String, String> params) {
		String data = "";
		data = data + "<filter>";
		data = data + defCreateParamsStr(params);
		data = data + "</filter>";
		if (-1.0 != mLat && -1.0 != mLng) {
			data = data + "<CoordX>" + mLat + "</CoordX>";
			data = data + "<CoordY>" + mLng + "</CoordY>";
			data = data + "<Radius>500</Radius>";
		}
		data = data + "<page>" + (getPage() + 1) + "</page>";
		return data;
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
		if (null != mCategory && !mCategory.equals("0")) {
			params.put("ActionId", mCategory);
		}
		if (null != mTypeId && !mTypeId.equals("0")) {
			params.put("PropertyTypeIds-int", mTypeId);
		}
		if (null != mArea && !mArea.equals("0")) {
			params.put("DistrictIds-int", mArea);
		}
		if (null != mSubArea && !mSubArea.equals("0")) {
			params.put("SubDistrictIds-int", mSubArea);
		}
		if (null != mCity && !mCity.equals("0")) {
			params.put("CityId", mCity);
		}
		if (null != mFromPrice && !mFromPrice.equals("0")) {
			params.put("FromPrice", mFromPrice);
		}
		if (null != mToPrice && !mToPrice.equals("0")) {
			params.put("ToPrice", mToPrice);
		}
		if (null != mFromRooms && !mFromRooms.equals("0")) {
			params.put("FromNumberOfRooms", mFromRooms);
		}
		if (null != mToRooms && !mToRooms.equals("0")) {
			params.put("ToNumberOfRooms", mToRooms);
		}
		if (!TextUtils.isEmpty(mFreeText)) {
			params.put("FreeSearchString", mFreeText);
		}
		if (!TextUtils.isEmpty(mCurrency) && !mCurrency.equals("0")) {
			params.put("Currency", mCurrency);
		}
		if (!TextUtils.isEmpty(mShowFromAgency)) {
			params.put("ShowFromAgency", mShowFromAgency);
		}
		if (!TextUtils.isEmpty(mShowOnlyPrivate)) {
			params.put("ShowOnlyPrivateAds", mShowOnlyPrivate);
		}
		// Sent on every request, whatever the other filters are.
		params.put("ShowOnlyWithPictures", "false");
	}
}
