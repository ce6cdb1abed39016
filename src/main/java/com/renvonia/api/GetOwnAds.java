/*
 * Fetches one user's own ads from the personal-area web service and turns the XML reply into
 * UserAd objects. The constructor builds a map from ad-type display names to type ids out of two
 * parallel string-array resources. The overrides give the method name, the userId parameter and
 * the endpoint. parseXML walks the reply and hands each UserAdMobile element to parseAd, which
 * fills one ad and looks its type id up in that map. The ads gather in mAds, which getMyAds
 * returns.
 */
package com.renvonia.api;

import android.util.Log;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.UserAd;
import com.renvonia.objects.UserRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class GetOwnAds extends APIMethod {

	private UserRecord mUser;
	private ArrayList<UserAd> mAds;
	/**
	 * Ad-type display name to type id, filled once in the constructor and read by parseAd.
	 */
	private Map<String, String> mTypeIds;

	public GetOwnAds(RenvoNiaApp app, UserRecord user) {
		super(app);
		mUser = user;
		mAds = new ArrayList<UserAd>();

		mTypeIds = new HashMap<String, String>();
		String[] typeNames = app.getResources().getStringArray(R.array.adType_name);
		String[] typeIds = app.getResources().getStringArray(R.array.adType_id);
		// Pairs the two arrays by index, so they must list types in the same order; the name at
		// index 2 gets the id at index 2, and an id array shorter than the name array throws
		// ArrayIndexOutOfBoundsException here.
		for (int i=0; i<typeNames.length; i++) {
			mTypeIds.put(typeNames[i], typeIds[i]);
		}		
	}

	public ArrayList<UserAd> getMyAds() {
		return mAds;
	}
	
	@Override
	protected String getMethod() {
		return "GetOwnAdsForMobile";
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
		params.put("userId", mUser.mUserId);
	}

	@Override
	protected String getURL() {
		return "https://apps.portal.example/ws/IphoneRenvoNiaPersonalArea.asmx";
	}

	@Override
	public boolean isPersonalMethod() {
		return true;
	}

	@Override
	protected void parseXML(XmlPullParser xpp) {
		try {
			boolean done = false;
			// Ends on the closing GetOwnAdsResult tag or at end of document; next() is skipped
			// once done, so the parser stays on that closing tag.
			while (!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
				String tag = xpp.getName();

				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					
					if (tag.equals("UserAdMobile")) {
						UserAd ad = new UserAd();
						// parseAd moves the parser itself and returns with it on the ad's closing
						// UserAdMobile tag, which the next() below then steps past.
						ad = parseAd(xpp, ad);
						// Turns the server's "T" date separator into a space for display; an empty
						// or missing date is kept as "".
						ad.mUpdateDate = ad.mUpdateDate == null ? "" : ad.mUpdateDate.replace("T", " ");
						ad.mCreateDate = ad.mCreateDate == null ? "" : ad.mCreateDate.replace("T", " ");

						mAds.add(ad);
					}

				} else if (XmlPullParser.END_TAG == xpp.getEventType()) {
					done = tag.equals("GetOwnAdsResult");
				}

				if (!done)
					xpp.next();

			}
		} catch (Exception e) {
			// A parse error ends the walk, but ads already added stay in mAds.
			e.printStackTrace();
		}
	}
	
	private UserAd parseAd(XmlPullParser xpp, UserAd ad) {
		try {
			boolean done = false;
			while (!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
				String tag = xpp.getName();
				Log.d("tag", "tag="+tag);

				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					
					if (tag.equals("UserId")) {
						// next() moves to the element's text event; for an empty element it lands
						// on the end tag instead, where getText() gives null.
						xpp.next();
						ad.mUserId = xpp.getText();
					} else if (tag.equals("Title")) { 
						xpp.next();
						ad.mTitle = xpp.getText();
					} else if (tag.equals("adType")) { 
						xpp.next();
						ad.mAdType = xpp.getText();
						// Null when the server's type name is not among the resource names.
						ad.mAdTypeId = mTypeIds.get(ad.mAdType);
					} else if (tag.equals("ImageUrl")) { 
						xpp.next();
						ad.mImageUrl = xpp.getText();
					} else if (tag.equals("AdId")) { 
						xpp.next();
						ad.mAdId = xpp.getText();
					} else if (tag.equals("UpdateDate")) { 
						xpp.next();
						ad.mUpdateDate = xpp.getText();
					} else if (tag.equals("CreateDate")) {
						xpp.next();
						ad.mCreateDate = xpp.getText();
					} else if (tag.equals("Description")) {
						xpp.next();
						ad.mDesc = xpp.getText();
					}
						

				} else if (XmlPullParser.END_TAG == xpp.getEventType()) {
					// Only the ad's own closing tag ends the loop, so closing tags of the child
					// fields are passed over.
					done = tag.equals("UserAdMobile");
				}

				if (!done)
					xpp.next();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ad;	
	}
	


}
