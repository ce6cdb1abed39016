/*
 * Runs a real-estate search by delegating to an inner IphoneSearchRealEstateExtraDetails request
 * instead of making its own call. After call(), it holds that page's results, each stamped with
 * the category as an integer tag, plus a total count and the page index. The location constructor
 * marks the search so that the total count is the number of results returned, not the service's
 * total. setPage and setIsPrivate pass straight through to the inner request.
 */
package com.renvonia.api.re;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;
import com.renvonia.objects.Result;

import java.util.ArrayList;
import java.util.HashMap;

public class RESearcher extends SearchMethod {

	private IphoneSearchRealEstateExtraDetails mSearch;

	private int mPageIndex;
	private ArrayList<Result> mResults;
	private int mTotalCount;

	/**
	 * Parsed from the category string. It stays 0 when the category is null or not an integer; a
	 * non-integer category prints a stack trace and construction continues. Example: category "2"
	 * gives tag 2.
	 */
	private int mMakamTag;

	private boolean mMakamSearch;

	public RESearcher(RenvoNiaApp app, int page, String category, String typeId, String area,
			String subArea, String city, String fromRooms, String toRooms, String fromPrice, String toPrice, String currency,
			String freeText, String showFromAgency, String showOnlyPrivate) {
		super(app, page);
		mSearch = new IphoneSearchRealEstateExtraDetails(app, page, category, typeId, area,
				subArea, city, fromRooms, toRooms, fromPrice, toPrice, currency, freeText,
				showFromAgency, showOnlyPrivate);
		mResults = new ArrayList<Result>();
		if (null != category) {
			try {
				mMakamTag = Integer.parseInt(category);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public RESearcher(RenvoNiaApp app, String category, double lat, double lng) {
		super(app, 0/*page*/);
		mMakamSearch = true;
		mSearch = new IphoneSearchRealEstateExtraDetails(app, category, lat, lng);
		mResults = new ArrayList<Result>();
		if (null != category) {
			try {
				mMakamTag = Integer.parseInt(category);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void call() {
		mTotalCount = 0;

		mSearch.call();
		ArrayList<Result> pResults = mSearch.getResults();
		mResults = new ArrayList<Result>();
		for (int i = 0; i < pResults.size(); i++) {
			Result r = pResults.get(i);
			r.mMakamTag = mMakamTag;
			mResults.add(r);
		}
		if (mMakamSearch) {
			mTotalCount = pResults.size();
		}
		else {
			mTotalCount += mSearch.getTotalCount();
		}
		mPageIndex = mSearch.getPage();
	}

	@Override
	protected void getParams(HashMap<String, String> params) {

	}

	/**
	 * No URL or method of its own, because call() is overridden and only the inner request goes to
	 * the service.
	 */
	@Override
	protected String getURL() {
		return null;
	}

	@Override
	protected String getMethod() {
		return null;
	}

	public void setIsPrivate(boolean isPrivate) {
		mSearch.setIsPrivate(isPrivate);
	}

	@Override
	public ArrayList<Result> getResults() {
		return mResults;
	}

	@Override
	public int getTotalCount() {
		return mTotalCount;
	}

	@Override
	public int getPage() {
		return mPageIndex;
	}

	/**
	 * Kept in step with the inner request, which is what call() actually sends.
	 */
	@Override
	public void setPage(int page) {
		mPageIndex = page;
		mSearch.setPage(page);
	}

	public boolean isMakamSearch() {
		return mMakamSearch;
	}
}
