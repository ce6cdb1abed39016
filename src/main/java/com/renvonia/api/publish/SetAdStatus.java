/*
 * Sends SetAdStatus with nsId, adId and status plus the username and password from app
 * preferences. The reply's SetAdStatusResult text is read into the flag that isSuccess() returns.
 */
package com.renvonia.api.publish;

import com.renvonia.RenvoNiaApp;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class SetAdStatus extends APIPublishMethod {
	private boolean isSuccess;
	private String nsId;
	private String adId;
	private String status;

	public SetAdStatus(RenvoNiaApp app, String nsId, String adId, String status) {
		super(app);
		this.nsId = nsId;
		this.adId = adId;
		this.status = status;
	}
	
	public boolean isSuccess() {
		return isSuccess;
	}
	
	@Override
	protected String getMethod() {
		return "SetAdStatus";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getParams(HashMap<String, Object> params) {
		params.put("nsId", nsId);
		params.put("adId", adId);
		params.put("status", status);
		
		String userName = getApp().getPrefString("username");
		String pass = getApp().getPrefString("password");

		params.put("usernameUser", userName);
		params.put("passwordUser", pass);
		setSiteUserParams(params);
	}
	
	@Override
	protected void parseXML(XmlPullParser xpp)
	{
		try
		{
			// This walks events until the SetAdStatusResult start tag. The event type is tested
			// first, so the null name of a non-tag event is never compared. If the tag never
			// appears or parsing throws, the flag keeps its earlier value, which is false on a new
			// object.
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				String tag = xpp.getName();
				if (xpp.getEventType() == XmlPullParser.START_TAG && tag.equals("SetAdStatusResult"))
				{
					xpp.next(); // the next event is XmlPullParser.TEXT
			
					// Only the exact text "1" counts as success.
					isSuccess = xpp.getText().equals("1");             
					break;
				}
				xpp.next();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	

}
