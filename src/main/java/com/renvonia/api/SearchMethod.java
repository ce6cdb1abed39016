/*
 * Runs a paged search and parses the reply into Result objects. createParamsStr wraps the base
 * parameter string in a filter element and adds a one-based page number, and forceDownload always
 * returns true. parseXML clears the previous results, collects each ResultRecord element through
 * parseResult and reads the TotalCount. parseResult decodes HTML in the title and description,
 * enlarges image sizes in the URL and builds a GeoPoint from the coordinates. setPage changes the
 * page sent on the next request.
 */
package com.renvonia.api;

import android.text.Html;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Result;

import java.util.ArrayList;
import java.util.HashMap;

import org.andnav.osm.util.GeoPoint;
import org.xmlpull.v1.XmlPullParser;

public abstract class SearchMethod extends APIMethod {

	protected ArrayList<Result> mResults;
	/**
	 * Keeps its previous value, 0 at first, when the reply has no TotalCount or it does not parse.
	 */
	private int mTotalCount;

	/**
	 * Zero-based; createParamsStr adds one before sending.
	 */
	private int mPageIndex;

	public SearchMethod(RenvoNiaApp app, int pageIndex) {
		super(app);
		mResults = new ArrayList<Result>();
		mPageIndex = pageIndex;
	}

	public ArrayList<Result> getResults() {
		return mResults;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public int getPage() {
		return mPageIndex;
	}

	public void setPage(int page) {
		mPageIndex = page;
	}

	@Override
	protected boolean forceDownload() {
		return true;
	}

	@Override
	protected String createParamsStr(HashMap<String, String> params) {
		String data = "";
		data += "<filter>";
		data += defCreateParamsStr(params);
		data += "</filter>";

		// Page index 0 goes out as <page>1</page>, index 2 as <page>3</page>.
		data += "<page>" + (mPageIndex + 1) + "</page>";
		return data;
	}

	@Override
	protected void parseXML(XmlPullParser xpp) {
		try {
			// Cleared so that parsing the reply for another page replaces the results instead of
			// appending to them.
			mResults.clear();
			while (XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
				String tag = xpp.getName();

				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					// Matches any tag whose name contains ResultRecord, not only that exact name.
					if (tag.contains("ResultRecord")) {
						Result r = parseResult(xpp);
						if (r != null)
							mResults.add(r);
					} else if (tag.equals("TotalCount")){
						xpp.next();
						String text = xpp.getText();
						try {
							// A missing or non-numeric total is ignored, so mTotalCount keeps its
							// earlier value.
							mTotalCount = Integer.parseInt(text);
						} catch (Exception e) {
						}
					}
				}

				// parseResult leaves the parser on the record's end tag, which this next() steps
				// past.
				xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Result parseResult(XmlPullParser xpp) {
		Result r = new Result();
		try {
			// Stay -1 when a coordinate element is missing or its text does not parse as a double.
			double lat = -1;
			double lng = -1;
			r.mZone = getApp().getZone();

			boolean done = false;
			while (!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
				String tag = xpp.getName();
				
				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					if (tag.equals("Id")) {
						xpp.next();
						r.mId = xpp.getText();
					} else if (tag.equals("Title")) {
						xpp.next();
						r.mTitle = xpp.getText();
						if (r.mTitle != null) {
							// Html.fromHtml decodes entities and drops markup, so "A &amp; B"
							// becomes "A & B".
							r.mTitle = Html.fromHtml(r.mTitle).toString();
						}
					} else if (tag.equals("Description")) {
						xpp.next();
						r.mDesc = xpp.getText();
						if (r.mDesc != null) {
							r.mDesc = Html.fromHtml(r.mDesc).toString();
						}
					} else if (tag.equals("Image")) {
						xpp.next();
						r.mImageUrl = xpp.getText();
						if (r.mImageUrl != null) {
							// Only URLs that literally contain width=45 and height=45 change, to
							// width=115 and height=84.
							r.mImageUrl = r.mImageUrl.replace("width=45",
									"width=115");
							r.mImageUrl = r.mImageUrl.replace("height=45",
									"height=84");
						}
					} else if (tag.equals("XCoord")) {
						xpp.next();
						String text = xpp.getText();
						try {
							// XCoord is taken as longitude and YCoord as latitude.
							lng = Double.parseDouble(text);
						} catch (Exception e) {
						}
					} else if (tag.equals("YCoord")) {
						xpp.next();
						String text = xpp.getText();
						try {
							lat = Double.parseDouble(text);
						} catch (Exception e) {
						}
					} else if (tag.equals("IsPrivateAd")) {
						xpp.next();
						String text = xpp.getText();
						// Boolean.parseBoolean yields true only for "true" in any letter case, and
						// false for null or other text.
						r.mIsPrivateAd = Boolean.parseBoolean(text);
					}
						
				} else if (XmlPullParser.END_TAG == xpp.getEventType()) {
					done = tag.contains("ResultRecord");
				}

				if (!done)
					xpp.next();
			}

			// An exception before this line skips the GeoPoint, but the record is still returned
			// with the fields read so far.
			r.mGeoPoint = new GeoPoint(lat, lng);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

}
