/*
 * Sends a SOAP 1.1 request to the publish web service and reads an id or an error message from the
 * reply. A subclass names the operation and fills a parameter map. call() turns that map into
 * nested XML elements, posts it, collects Set-Cookie values and passes the reply text to
 * handleDoc, which writes it to a temporary file and parses it. Results are read afterwards
 * through getId, getError and getCookie, so call() must run first. The public helpers build the
 * nested maps for contact details, photos and site login that the publishing subclasses share.
 */
package com.renvonia.api.publish;

import android.text.TextUtils;
import android.util.Log;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Contact;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class APIPublishMethod {
	
	static final String TAG 							= "server";

	private RenvoNiaApp mApp;
	private String mDoc;
	private String mId;
	private String mError;
	
	/**
	 * post fills this from every Set-Cookie header of every reply. A later reply overwrites an
	 * earlier value stored under the same name.
	 */
	private HashMap<String, String> mCookies;

	/**
	 * Counts quick-failure retries. It is never reset, so one instance retries at most once across
	 * all its calls.
	 */
	private int mRetryCount;
	
	public APIPublishMethod(RenvoNiaApp app) {
		mApp = app;
		mCookies = new HashMap<String, String>();
	}
	
	/**
	 * Returns true whenever a non-empty reply came back, even if that reply held an Error element,
	 * so callers should also check getError. With no network, nothing is sent and false is
	 * returned.
	 */
	public boolean call() {
		boolean success = false;

		if (mApp.isNetworkAvail()) {
			HashMap<String, Object> params = new HashMap<String, Object>(); 
			getParams(params);
			Log.d(TAG,"load "+getMethod());
			mDoc = null;
			if (TextUtils.isEmpty(mDoc)) {
				// The URL gets ?op=<method>, e.g. IphonePublish.asmx?op=AnimalsPublish, while the
				// SOAPAction header carries the namespace followed by the method name.
				mDoc = post(getURL()+"?op="+getMethod(),getXMLNS(), getMethod(), params);
			} else {
				Log.d(TAG,"loaded from cache");
			}
			
			if (mDoc != null && !mDoc.equals("")) {
				handleDoc(mDoc);
				success = true;
			}
		}
			
		return success;
	}
	
	protected abstract String getMethod();
	protected abstract void getParams(HashMap<String, Object> data);
	
	public String getId() {
		return mId;
	}
	
	public String getError() {
		return mError;
	}
	
	public String getCookie(String key) {
		return mCookies.get(key);
	}
	
	protected String getEncoding() {
		return "UTF-8";
	}
	
	protected String getXMLNS() {
		return "http://tempuri.org/";
	}
	
	protected String getURL() {
		return "https://apps.listings.example/ws/IphonePublish.asmx";
	}
	
	protected RenvoNiaApp getApp() {
		return mApp;
	}
	
	protected String getDoc() {
		return mDoc;
	}
	
	protected String createParamsStr(HashMap<String, Object> params) {
		return defCreateParamsStr(params);
	}
	
	/**
	 * Writes each non-null entry as <key>value</key>, recursing into nested maps. Entries whose
	 * value is the string "null" and entries holding empty lists are skipped entirely. HashMap
	 * iteration order decides the order of the elements.
	 */
	protected String defCreateParamsStr(HashMap<String, Object> params) {
		int startIndex;
		int endIndex;
		String key;
		Object value;
		StringBuilder sb = new StringBuilder();
		for (Iterator<String> iter = params.keySet().iterator(); iter.hasNext(); ) {
			key = iter.next();
			value = params.get(key);
			if (value != null) {
				if ((value instanceof String)
						&& ((String) value).equals("null")) {
					continue;
				}
				if (value instanceof HashMap) {
					value = defCreateParamsStr((HashMap<String, Object>) value);
				} else if (value instanceof ArrayList) {
					// Only the joins between items are built here. The first opening tag and the
					// last closing tag come from the code after this branch.
					StringBuilder valueBuilder = new StringBuilder();
					ArrayList<?> valueList = (ArrayList<?>) value;
					ListIterator<?> valueIter = valueList.listIterator();
					if (!valueIter.hasNext()) {
						continue;
					}
					Object item = valueIter.next();
					valueBuilder.append(escapeXmlValue(item));
					if (valueIter.hasNext()) {
						// 1+ items in list : <key>value</key><key>val2</key>
						// <key>val3</key>
						valueBuilder.append("</");
						valueBuilder.append(key);
						valueBuilder.append(">");
					}

					while (valueIter.hasNext()) {
						item = valueIter.next();
						valueBuilder.append("<");
						valueBuilder.append(key);
						valueBuilder.append(">");
						valueBuilder.append(escapeXmlValue(item));
						if (valueIter.hasNext()) {
							valueBuilder.append("</");
							valueBuilder.append(key);
							valueBuilder.append(">");
						}
					}
					value = valueBuilder.toString();
				} else {
					value = escapeXmlValue(value);
				}
				sb.append("<");
				sb.append(key);
				sb.append(">");
				sb.append(value);
				sb.append("</");
				// A key may carry attributes after its name, so everything from "xsi" to the end
				// is dropped for the closing tag. For example, key Value xsi:type="int" opens
				// <Value xsi:type="int"> and closes </Value>.
				startIndex = key.indexOf("xsi");
				if (-1 != startIndex) {
					endIndex = key.length();
					if (-1 != endIndex) {
						String toRemove = key.substring(startIndex, endIndex);
						key = key.replace(toRemove, "").trim();
					}
				}
				sb.append(key);
				sb.append(">");
			}
		}
		return sb.toString();
	}

	/**
	 * Strings are HTML-encoded, so characters such as <, > and & become entities inside the XML.
	 * Numbers and booleans pass through unchanged and are printed by StringBuilder.append through
	 * toString.
	 */
	@SuppressWarnings("unchecked")
	private Object escapeXmlValue(Object value) {
		// A list item that is a structure, such as a dish, is written out as its elements.
		if (value instanceof HashMap) {
			return defCreateParamsStr((HashMap<String, Object>) value);
		}
		if (value instanceof String) {
			return TextUtils.htmlEncode((String) value);
		}
		// A photo's base64 text is held as a char[], which StringBuilder would print as "[C@...".
		if (value instanceof char[]) {
			return new String((char[]) value);
		}
		return value;
	}

	/**
	 * The reply is written to a file named after the current time in milliseconds and parsed from
	 * that file with getEncoding(). The file is deleted afterwards even when parsing fails, and
	 * parse errors are only printed.
	 */
	protected void handleDoc(String doc) {
		String fileName = ""+System.currentTimeMillis();
		mApp.saveTextFile(fileName,doc);
		
		try {
			FileInputStream input = mApp.getApplicationContext().openFileInput(fileName);
			
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(input,getEncoding());
				parseXML(xpp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mApp.deleteFile(fileName);
	}
	

	/**
	 * Returns the reply body with its line breaks removed, or an empty string when the request
	 * failed or the reply was empty.
	 */
	private String post(String url, String xmlns, String method,HashMap<String, Object> params) {
		String result;
		boolean error = false;
		
		StringBuffer sb = new StringBuffer();
		long startTime = System.currentTimeMillis();
		
		try {
			Log.d(TAG,"post: "+url);
			HttpClient httpclient = getNewHttpClient();
			HttpPost httpPost = new HttpPost(url);

			String data = preparePostData(xmlns, method, params);
			
			httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httpPost.setHeader("SOAPAction",xmlns+method);
			
			Log.d(TAG,"header:   Content-Type = "+"text/xml; charset=utf-8");
			Log.d(TAG,"header:   SOAPAction = "+xmlns+method);
			
			httpPost.setEntity(new StringEntity(data, "utf-8"));

			HttpResponse resp = httpclient.execute(httpPost);


			try {
				InputStream is = resp.getEntity().getContent();

				BufferedReader rd = new BufferedReader(new InputStreamReader(is, "utf-8"));
				String line;

				// Lines are appended without their line breaks, so the parser sees the reply as
				// one continuous text.
				while ((line = rd.readLine()) != null) {
					sb.append(line);
				}

				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Each header is split on ';' and each part on '=', so attributes such as path are
			// stored as cookies too, and names after the first keep their leading space. A part
			// without '=' is stored with an empty value.
			Header[] cookies = resp.getHeaders("set-cookie");
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					String[] cookiesData = cookies[i].getValue().split(";");
					for (int j = 0; j < cookiesData.length; j++) {
						String[] keyValue = cookiesData[j].split("=");
						String key = keyValue[0];
						String value = "";
						if (keyValue.length > 1) {
							value = keyValue[1];
						}
						mCookies.put(key, value);
					}
				}
			}
			
			error = sb.length() == 0;

		} catch (Exception e) {
			error = true;
			e.printStackTrace();
		}

		if ((!error) && (sb.length() == 0)) {
			error = true;
		}

		// An error within one second is treated as transient: after a 500 ms pause the whole post
		// runs once more, recursively, with the same arguments.
		if (error && ((System.currentTimeMillis() - startTime) < 1000)){
			// too quick an error, try again
			if (mRetryCount++ < 1) {
				Log.d(TAG,"Call failed quickly - try again");
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				return post(url, xmlns,method, params);
			}
		}

		result = sb.toString();
		Log.d(TAG,"result="+result);
		return result;
	}

	/**
	 * Wraps the parameter XML in a SOAP envelope whose body element is the method name in the
	 * getXMLNS namespace, e.g. <AnimalsPublish xmlns="...">params</AnimalsPublish>.
	 */
	private String preparePostData(String xmlns, String method,	HashMap<String, Object> params) {
		String data = "";
		data += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		data += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		data += "<soap:Body>";
		data += "<"+method+" xmlns=\""+xmlns+"\">";
		
		data += createParamsStr(params);
		
		data += "</"+method+">";
		data += "</soap:Body>";
		data += "</soap:Envelope>";
		
		return data;
	}

	private HttpClient getNewHttpClient() {
		return new DefaultHttpClient();
	}
	
	/**
	 * Scans parser events until the document ends or a Description end tag is seen. The text right
	 * after a Description start tag becomes the id, and the text after an Error start tag becomes
	 * the error message.
	 */
	protected void parseXML(XmlPullParser xpp) {

		try {
			boolean done = false;

			while (!done && (XmlPullParser.END_DOCUMENT != xpp.getEventType())) {
				String tag = xpp.getName();
				
				if (XmlPullParser.START_TAG == xpp.getEventType()) {

					if (tag.equals("Description")) {
						xpp.next();
						mId = xpp.getText();
					} else if (tag.equals("Error")) {
						xpp.next();
						mError = xpp.getText();
					}
				} else if (XmlPullParser.END_TAG == xpp.getEventType()) {

					done = tag.equals("Description");
				}
				if (!done) {
					xpp.next();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Puts the contact's fields, including its username and password, into the given map and
	 * returns that same map. The subclasses pass their nested ad map here.
	 */
	public HashMap<String, Object> setContactParams(HashMap<String, Object> data, Contact contact) {
		data.put("Contact", contact.mName);
		data.put("ContactMail", contact.mEmail);
		data.put("PhonePrefix", contact.mLandlineAreacode);
		data.put("PhoneNumber", contact.mLandlineNumber);
		data.put("CellPrefix", contact.mCellularAreacode);
		data.put("CellNumber", contact.mCellularNumber);
		data.put("UserName", contact.mUsername);
		data.put("Password", contact.mPassword);
		return data;
	}
	
	/**
	 * Returns {ImageStruct: [one map per non-null photo]}, which serializes as one ImageStruct
	 * element per photo. With no photos, the empty list is skipped and only the enclosing element
	 * remains.
	 */
	public HashMap<String, Object> setBase64Images(char[] photo1, char[] photo2, char[] photo3, char[] photo4) {
		HashMap<String, Object> imageStruct = new HashMap<String, Object>();
		// Each photo is sent as one ImageStruct element of the list.
		ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
		imageStruct.put("ImageStruct", images);
		
		if (photo1 != null) {
			images.add(getImageParam(photo1));
		}
		if (photo2 != null) {
			images.add(getImageParam(photo2));
		}
		if (photo3 != null) {
			images.add(getImageParam(photo3));
		}
		if (photo4 != null) {
			images.add(getImageParam(photo4));
		}
		return imageStruct; 
	}
	
	/**
	 * Every photo is sent with Id -1, Action 1 and IsVideo false. The char[] data becomes text
	 * only when it is serialized.
	 */
	public HashMap<String, Object> getImageParam(char[] base64) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("Id", -1);
		param.put("Data", base64);
		param.put("Name", "");
		param.put("Descr", "");
		param.put("Action", 1);
		param.put("IsVideo", false);
		return param;
	}
	/**
	 * Adds the site login and providerAd 1 to the top-level request map, next to the data element
	 * rather than inside it.
	 */
	public HashMap<String, Object> setSiteUserParams(HashMap<String, Object> data) {
		data.put("UserName", "YOUR_SITE_USERNAME");
		data.put("Password", "YOUR_SITE_PASSWORD");
		data.put("providerAd", 1);
		return data;
	}
}
