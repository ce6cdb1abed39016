/*
 * Logs a user in with a username and password and reads the reply into a UserRecord. The request
 * carries an op=Login parameter beside the credentials and goes to the personal-area endpoint.
 * parseXML copies UserId, NickName and Email from the reply and stops at the closing UserRecord
 * tag. getUserRecord hands back that record. A separate parseAd helper reads ad fields from a
 * UserAd element.
 */
package com.renvonia.api;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.UserAd;
import com.renvonia.objects.UserRecord;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LoginMethod extends APIMethod {

	private String mUsername;
	private String mPassword;
	/**
	 * Created in the constructor, so getUserRecord never returns null; its fields stay null if the
	 * reply lacks them or parsing fails.
	 */
	private UserRecord mUser;

	public LoginMethod(RenvoNiaApp app, String username, String password) {
		super(app);
		mUser = new UserRecord();

		mUsername = username;
		mPassword = password;
	}

	public UserRecord getUserRecord() {
		return mUser;
	}

	@Override
	protected String getMethod() {
		return "Login";
	}

	@Override
	public boolean isPersonalMethod() {
		return true;
	}

	@Override
	protected void getParams(HashMap<String, String> params) {
		// Sends the operation name as a parameter too, in addition to the method name from
		// getMethod.
		params.put("op", "Login");
		params.put("username", mUsername);
		params.put("password", mPassword);
	}

	@Override
	protected String getURL() {
		return "https://apps.portal.example/ws/IphoneRenvoNiaPersonalArea.asmx";
	}

	@Override
	protected void parseXML(XmlPullParser xpp) {
		try {
			boolean done = false;
			while (!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
				String tag = xpp.getName();
				
				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					if (tag.equals("UserId")) {
						// next() moves to the element's text; for an empty element it lands on the
						// end tag and the field gets null.
						xpp.next();
						mUser.mUserId = xpp.getText();
					} else if (tag.equals("NickName")) {
						xpp.next();
						mUser.mNickname = xpp.getText();
					} else if (tag.equals("Email")) {
						xpp.next();
						mUser.mEmail = xpp.getText();
					} 
						
				} else if (XmlPullParser.END_TAG == xpp.getEventType()) {
					// Stopping at the closing UserRecord tag leaves any later content of the reply
					// unread.
					done = tag.equals("UserRecord");
				}

				if (!done)
					xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads UserId, adType, AdId, UpdateDate and CreateDate until the closing UserAd tag; unlike
	 * GetOwnAds it neither looks up a type id nor rewrites the dates.
	 */
	private UserAd parseAd(XmlPullParser xpp, UserAd ad) {
		try {
			boolean done = false;
			while (!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
				String tag = xpp.getName();
				
				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					if (tag.equals("UserId")) {
						xpp.next();
						ad.mUserId = xpp.getText();
					} else if (tag.equals("adType")) {
						xpp.next();
						ad.mAdType = xpp.getText();
					} else if (tag.equals("AdId")) {
						xpp.next();
						ad.mAdId = xpp.getText();
					} else if (tag.equals("UpdateDate")) {
						xpp.next();
						ad.mUpdateDate = xpp.getText();
					} else if (tag.equals("CreateDate")) {
						xpp.next();
						ad.mCreateDate = xpp.getText();
					}
						
				} else if (XmlPullParser.END_TAG == xpp.getEventType()) {
					done = tag.equals("UserAd");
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
