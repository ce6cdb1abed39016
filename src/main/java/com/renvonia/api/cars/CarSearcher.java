/*
 * Runs a car search by delegating to an inner IphoneCarsSearch built from the same arguments. It
 * then republishes that search's results, total count and page, after stamping every result with
 * the private-ad flag. Until call runs, getResults gives an empty list and getTotalCount gives
 * zero. setPage and setIsPrivate forward to the inner search so the two objects hold the same
 * values.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;
import com.renvonia.objects.Result;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wrapper.
 * 
 * Intended to provide cars search.
 */
public class CarSearcher 
extends SearchMethod {

	//	//	//	//
	//	DATA	//
	//	//	//	//

	private int mPageIndex;
	/**
	 * Copied from the inner search at the end of each call; it is zero before the first call.
	 */
	private int mTotalCount;


	/**
	 * Each call replaces this with a new list, so a list obtained earlier keeps the previous
	 * results.
	 */
	private ArrayList<Result> mResults;
	/**
	 * call hands the whole request to this object and then reads its results back.
	 */
	private IphoneCarsSearch mSearch;

	/** Value set on every result as its private-ad flag. */
	private boolean mIsPrivate = true;


	//	//	//	//	//
	//	METHODS	//
	//	//	//	//	//


	/**
	 * Constructor.
	 * @param app Instance of RenvoNiaApp.
	 */
	public CarSearcher (RenvoNiaApp app, int page, String type, String manId, String modelId, String area,
			String subArea, String fromYear, String toYear, String freeText, String includeAgencies,
			String showOnlyPrivate) { 
		super (app, page);
		mSearch = new IphoneCarsSearch (app, page, type, manId, modelId, area, subArea, fromYear, toYear,
				freeText, includeAgencies, showOnlyPrivate);
		mResults = new ArrayList<Result> ();
	}


	@Override
	public void call () {
		mSearch.call ();
		// A fresh list on each call keeps results from an earlier page from piling up.
		mResults = new ArrayList<Result> ();
		ArrayList<Result> pResults = mSearch.getResults ();
		for (int ii = 0; ii < pResults.size (); ++ii) {
			Result r = pResults.get (ii);
			// Overwrites whatever flag the result carried with mIsPrivate, which is true unless
			// setIsPrivate changed it.
			r.mIsPrivateAd = mIsPrivate;
			mResults.add (r);
		}
		mTotalCount = mSearch.getTotalCount ();
		// Page index is taken from the inner search, which setPage keeps in step.
		mPageIndex = mSearch.getPage ();
	}

	public void setIsPrivate (boolean isPrivate) {
		mIsPrivate = isPrivate;
		// Also passed to the inner search so both objects hold the same flag.
		mSearch.setIsPrivate (isPrivate);
	}


	//	//	//	//
	//	GET		//
	//	//	//	//


	@Override
	public ArrayList<Result> getResults () { return mResults; }

	@Override
	public int getTotalCount () { return mTotalCount; }

	@Override
	public int getPage () { return mPageIndex; }

	@Override
	public void setPage (int newPage) {
		mPageIndex = newPage;
		// Forwarded because call reads the page back from the inner search; without this, the next
		// call would overwrite newPage with the old value.
		mSearch.setPage (newPage);
	}



	//	//	//	//	//
	//	PRIVATE		//
	//	//	//	//	//


	@Override
	protected String getMethod () { 
		// call is overridden to delegate to mSearch, so it reads none of this class's method name,
		// URL or parameters.
		return null;
	}

	@Override
	protected void getParams (HashMap<String, String> params) {}

	@Override
	protected String getURL() {
		return null;
	}


}
