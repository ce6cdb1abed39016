/*
 * Logs a user in through a different personal-area endpoint and reads UserId, NickName and Email
 * from the reply into a UserRecord returned by getUserRecord. It sends only user and password,
 * with no op parameter, and does not override isPersonalMethod. Parsing stops at the closing
 * UserRecord tag.
 */
package com.renvonia.api;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.UserRecord;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class LoginMethodOld extends APIMethod {

	private String mUsername;
	private String mPassword;
	private UserRecord mUser;

	public LoginMethodOld(RenvoNiaApp app, String username, String password) {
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
	protected void getParams(HashMap<String, String> params) {
		// The key here is user rather than the username key that LoginMethod sends.
		params.put("user", mUsername);
		params.put("password", mPassword);
	}

	@Override
	protected String getURL() {
		return "https://services.portal.example/WS/RenvoNiaPersonalArea.asmx"; 
	}

	@Override
	protected void parseXML(XmlPullParser xpp) {
		try {
			boolean done = false;
			
			while (!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
				String tag = xpp.getName();
				
				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					if (tag.equals("UserId")) {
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
					// Leaves the parser on the closing UserRecord tag; anything after it is not
					// read.
					done = tag.equals("UserRecord");
				}

				if (!done)
					xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
