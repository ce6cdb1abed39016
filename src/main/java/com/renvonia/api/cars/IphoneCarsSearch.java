/*
 * Holds the filter choices for one page of a car listing search and turns them into arguments for
 * the IphoneCarsSearch method of the cars web service. The constructor stores each value as a
 * string. setIsPrivate may later switch the seller filter, and getParams reads whichever values
 * are current when it runs.
 */
package com.renvonia.api.cars;

import android.text.TextUtils;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;

import java.util.HashMap;

public class IphoneCarsSearch extends SearchMethod {

	private String 	mType; // cars
	private String 	mManId;
	private String 	mModelId;
	private String 	mArea;
	private String 	mSubArea;
	private String 	mFromYear;
	private String 	mToYear;
	private String 	mFreeText;
	private String  mShowFromAgency;
	private String  mShowOnlyPrivate;
	
	public IphoneCarsSearch(RenvoNiaApp app, int pageIdx, String type, String manId, String modelId, String area, String subArea, 
			String fromYear, String toYear, String text, String showFromAgency, String showOnlyPrivate) {
		super(app, pageIdx);
		mType = type;
		mManId = manId;
		mModelId = modelId;
		mArea = area;
		mSubArea = subArea;
		mFromYear = fromYear;
		mToYear = toYear;
		mFreeText = text;
		mShowFromAgency = showFromAgency;
		mShowOnlyPrivate = showOnlyPrivate;
	}
	
	/**
	 * true sends ShowOnlyPrivateAds=true and leaves out ShowFromAgency; false sends
	 * ShowFromAgency=true and leaves out the private filter, because getParams skips null values.
	 */
	public void setIsPrivate(boolean isPrivate) {
		mShowFromAgency = isPrivate ? null : "true";
		mShowOnlyPrivate = isPrivate ? "true" : null;
	}
	
	public String getType() {
		return mType;
	}
	
	public String getManId() {
		return mManId;
	}
	
	public String getModelId() {
		return mModelId;
	}
	
	public String getArea() {
		return mArea;
	}
	
	public String getSubArea() {
		return mSubArea;
	}
	
	public String getFromYear() {
		return mFromYear;
	}
	
	public String getToYear() {
		return mToYear;
	}
	
	public String getFreeText() {
		return mFreeText;
	}
	
	@Override
	protected String getURL() {
		return "http://apps.classifieds.example/WS/IphoneCars.asmx";
	}

	@Override
	protected String getMethod() {
		return "IphoneCarsSearch";
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// An id of null or "0" means no filter, so its key is left out: mManId "0" sends nothing,
		// while "12" sends ManufactureIds-int=12. Text and flag fields are skipped only when they
		// are null or empty.
		if (mType != null && !mType.equals("0"))
			params.put("CarTypeId", mType);
		if (mManId != null && !mManId.equals("0"))
			params.put("ManufactureIds-int", mManId);
		if (mModelId != null && !mModelId.equals("0"))
			params.put("ModelIds-int", mModelId);
		if (mArea != null && !mArea.equals("0"))
			params.put("DistrictId", mArea);
		if (mSubArea != null && !mSubArea.equals("0"))
			params.put("SubDistrictIds-int", mSubArea);
		if (mFromYear != null && !mFromYear.equals("0"))
			params.put("FromYear", mFromYear);
		if (mToYear != null && !mToYear.equals("0"))
			params.put("ToYear", mToYear);
		if (!TextUtils.isEmpty(mFreeText))
			params.put("FreeSearchString", mFreeText);
		if (!TextUtils.isEmpty(mShowFromAgency))
			params.put("ShowFromAgency", mShowFromAgency);
		if (!TextUtils.isEmpty(mShowOnlyPrivate))
			params.put("ShowOnlyPrivateAds", mShowOnlyPrivate);
		// ShowOnlyWithPictures is always sent, always as "false".
		params.put("ShowOnlyWithPictures", "false");
	}
}
