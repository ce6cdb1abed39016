/*
 * Runs one SOAP call per call(). A subclass supplies the URL, method name and parameters. This
 * class builds an XML envelope, posts it over HTTP and hands the response text to the subclass's
 * parseXML through a pull parser. call() fills a parameter map with getParams and, unless
 * forceDownload is true, looks the request up in a cache shared by all instances. On a miss it
 * posts, then sends the text through handleDoc, which writes it to a temporary app file and parses
 * it from there. Personal methods use a different envelope and also put the method name in an op
 * query parameter.
 */
package com.renvonia.api;

import android.text.TextUtils;
import android.util.Log;

import com.renvonia.RenvoNiaApp;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Subclasses implement getParams, getURL, getMethod and parseXML, and keep their results in their
 * own fields, set during parseXML, so callers read them after call() returns.
 */
public abstract class APIMethod {
	 static final String TAG = "server";
	private static final String TEMP_FILENAME = "temp.xml";

	public RenvoNiaApp mApp;
	/**
	 * Counts quick-failure retries; it is only incremented, in post, so an instance retries at
	 * most once over its whole life.
	 */
	private int mRetryCount;
	
	public APIMethod(RenvoNiaApp app) {
		mApp = app;
    }
	
	/**
	 * Runs the whole request synchronously on the calling thread; when isNetworkAvail is false it
	 * returns without calling getParams or parseXML, so results stay as constructed.
	 */
	public void call(){
		if (mApp.isNetworkAvail()) {
			
			final HashMap<String, String> params = new HashMap<String, String>();
			getParams(params);
			
			
			// The key is built from the same params that are posted, so two calls with equal URL,
			// method and parameters share an entry.
			final String cacheKey = getCacheKey(getURL(), getMethod(), params);
			Log.d(TAG, "url=" + getURL());
			String doc = null;
			if (!forceDownload()) {
				doc = sDocCache.get(cacheKey);
			}
			// An empty cached string counts as a miss and is downloaded again.
			if (TextUtils.isEmpty(doc)) {
				if (!isPersonalMethod()) {
					doc = post(getURL(), getXMLNS(), getMethod(), params);
				}
				else {
					// Personal methods carry the method name in the op query parameter as well as
					// in the SOAPAction header, e.g. URL U and method M post to U?op=M.
					doc = post(getURL() + "?op=" + getMethod(), getXMLNS(), getMethod(), params);
				}
			}
			else {
				Log.d(TAG, "loaded from cache");
			}
			// handleDoc runs on cached and downloaded text alike.
			handleDoc(doc);
	    }
	}

	/* Protected */
	protected boolean forceDownload() {
		// Subclasses return true to skip the cache read, so the post always runs.
		return false;
    }

    /**
     * Implementations add their request fields to the empty map; keys become element names in the
     * body, see defCreateParamsStr.
     */
    protected abstract void getParams(HashMap<String, String> params);

	protected String getEncoding() {
	    return "UTF-8";
    }

	 protected String getXMLNS() {
		    return "http://ns.example/";
	    }

	protected abstract String getURL();

	protected abstract String getMethod();

	/**
	 * Only preparePostData reads this, and post reaches it only when isPersonalMethod is false, so
	 * with this default the credentials go in the body rather than in a SOAP header unless a
	 * subclass overrides it.
	 */
	protected boolean isHeaderIncluded() {
		return isPersonalMethod();
	}
	
	protected RenvoNiaApp getApp() {
	    return mApp;
    }

	/* Private */
	private String getCacheKey(String url, String method, HashMap<String, String> params) {
	    // Builds url[/method][?k=v&k=v]; e.g. URL U, method M and params {id=5, lang=en} give
	    // U/M?id=5&lang=en, or the pairs the other way round, since their order follows HashMap
	    // iteration. Personal methods leave the method out.
	    StringBuilder retVal = new StringBuilder();
	    retVal.append(url);
	    if (!isPersonalMethod()) {
	    	retVal.append("/");
	    	retVal.append(method);
	    }
	    Iterator<String> iter = params.keySet().iterator();
	    if (iter.hasNext()) {
	    	retVal.append("?");
	    }
	    while(iter.hasNext()){
	        String key = iter.next();
	        String value = params.get(key);
	        retVal.append(key);
	        retVal.append("=");
	        retVal.append(value);
	        if (iter.hasNext()) {
	        	retVal.append("&");
	        }
	    }
	    return retVal.toString();
    }

	public boolean isPersonalMethod() {
	    return false;
    }

	/**
	 * Shared by every instance of every subclass, mapping getCacheKey strings to response text.
	 */
	private static HashMap<String, String> sDocCache = new HashMap<String, String>();

	

		
	/**
	 * Returns the response body with its lines joined without separators, or an empty string when
	 * nothing was read; any exception or an empty body marks the attempt as failed.
	 */
	private String post(String urlStr, String xmlns, String method, HashMap<String, String> params) {
	     StringBuffer sb = new StringBuffer();

	    long startTime = System.currentTimeMillis();
	    boolean error = false;
	    try {
	    	String data;
	    	if (!isPersonalMethod()) {
	    		data = preparePostData(xmlns, method, params,isHeaderIncluded());
	    	}
	    	else {
	    		data = preparePersonalPostData(xmlns, method, params);
	    	}
	    	
		    // the request body carries credentials, so only its size is logged
		    Log.d(TAG, "data length=" + data.length());
	        try {
	            final HttpClient httpClient = new DefaultHttpClient();

	    		Log.d(TAG, "post: " + urlStr);
		        final HttpPost request = new HttpPost(urlStr);
		        request.setHeader("Content-Type","text/xml; charset=utf-8");

	    		String soapAction = xmlns + method;
	    		Log.d(TAG, "header:  SOAPAction=" + soapAction);

		        request.setHeader("SOAPAction", soapAction);
		        // UTF-8 matches the charset named in the Content-Type header.
		        final StringEntity stringEntity = new StringEntity(data,"utf-8");
		        
		        request.setEntity(stringEntity);
		        final HttpResponse response = httpClient.execute(request);

		        try {
		            final InputStream content = response.getEntity().getContent();
		            BufferedReader rd = new BufferedReader(new InputStreamReader(content, "utf-8"));
		            String line;
		            while ((line = rd.readLine()) != null) {
		                sb.append(line);
		            }
		            content.close();
		            
		        } catch (Exception ex) {
		        	error = true;
		    		ex.printStackTrace();
		        }

		    } catch (Exception e) {
		    	error = true;
		    	Log.d(TAG, "1");
		    	e.printStackTrace();
		    }

		    if (sb.length() == 0) {
		    	error = true;
		    }
	    } catch (Exception ex) {
	    	error = true;
	    	Log.d(TAG, "3");
	    	ex.printStackTrace();
	    }
	    if (!error) {
	    	if (sb.length() == 0) {
	    		error = true;
	    	}
	    }

	    String result;
	    // retry once when the call failed almost immediately
	    if (error &&  ((System.currentTimeMillis() - startTime) < 1000)
	    		&& (mRetryCount++ < 1)) {
    		// E.g. a connection refused after 200 ms sleeps 500 ms and posts again; if that
    		// attempt also fails fast, the counter is already 1, so its text, possibly empty, is
    		// returned as is.
    		Log.d(TAG, "Call failed quickly - try again" );
    		try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
    		result = post(urlStr, xmlns, method, params);
    		Log.d(TAG, "result2=" + result );
    	}
    	else {
    		result = sb.toString();
	        Log.i(TAG, "result=" + result );
    	}
	    
	    return result;
	}
	
	/**
	 * Only the username, password and userId entries are copied, renamed to user_site,
	 * password_site and userId and escaped; other keys are dropped, and the method element uses a
	 * fixed namespace instead of xmlns.
	 */
	private String preparePersonalPostData(String xmlns,
	        String method, HashMap<String, String> params) {
		String data = "";
		data += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		data += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
        
		
		data += "<soap:Body>";
		data += "<" + method + " xmlns=\"http://ns.example/\">";
		
		if (params.containsKey("username")) {
			data += "<user_site>" + TextUtils.htmlEncode(String.valueOf(params.get("username"))) + "</user_site>";
		}
		if (params.containsKey("password")) {
			data += "<password_site>" + TextUtils.htmlEncode(String.valueOf(params.get("password"))) + "</password_site>";
		}
		
		if (params.containsKey("userId")) {
			data += "<userId>" + TextUtils.htmlEncode(String.valueOf(params.get("userId"))) + "</userId>";
		}
		data += "<UserName>YOUR_USERNAME</UserName>";
		data += "<Password>YOUR_PASSWORD</Password>";
		data += "</" + method + ">";
		data += "</soap:Body>";
		data += "</soap:Envelope>";

		return data;
    }
	
	

	/**
	 * Both branches put the same createParamsStr output inside the method element; they differ
	 * only in whether the credentials sit in a RenvoNiaSoapHeader under soap:Header or as the
	 * first children of the method element.
	 */
	private String preparePostData(String xmlns, String method, HashMap<String, String> params, boolean includeHeader) {

		String data;

		if (includeHeader) {
			data = "";
			data += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			data += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
					+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
					+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			data += "<soap:Header>";
			data += "<RenvoNiaSoapHeader xmlns=\"" + xmlns + "\">";
			data += "<UserName>YOUR_USERNAME</UserName>";
			data += "<Password>YOUR_PASSWORD</Password>";
			data += "</RenvoNiaSoapHeader>";
			data += "</soap:Header>";
			data += "<soap:Body>";
			data += "<" + method + " xmlns=\"" + xmlns + "\" >";

			data += createParamsStr(params);

			data += "</" + method + ">";
			data += "</soap:Body>";
			data += "</soap:Envelope>";
		} else {
			data = "";
			data += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			data += "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
					+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
					+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";

			data += "<soap:Body>";
			data += "<" + method + " xmlns=\"" + xmlns + "\">";
			data += "<UserName>YOUR_USERNAME</UserName>";
			data += "<Password>YOUR_PASSWORD</Password>";

			data += createParamsStr(params);

			data += "</" + method + ">";
			data += "</soap:Body>";
			data += "</soap:Envelope>";
		}

		return data;
	}
	
	/**
	 * Hook for subclasses that need another parameter layout; by default it delegates to
	 * defCreateParamsStr.
	 */
	protected String createParamsStr(HashMap<String, String> params) {
		return defCreateParamsStr(params);
    }
	
	/**
	 * Emits one element per entry in HashMap iteration order, so parameter order in the body is
	 * not fixed.
	 */
	protected String defCreateParamsStr(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iter = params.keySet().iterator();
		while(iter.hasNext()){
		    String key = iter.next();
		    // the value is XML text, so markup characters that the user typed are escaped
		    String value = TextUtils.htmlEncode(String.valueOf(params.get(key)));
		    // a key of the form "outer-inner" wraps the value in a nested element
		    if (key.contains("-")) {
		    	// Only the first two parts are used: key ids-int with value 42 becomes
		    	// <ids><int>42</int></ids>; the value is escaped before wrapping, so the inner
		    	// tags stay markup.
		    	String[] tokens = key.split("-");
		    	key = tokens[0];
		    	value = "<" + tokens[1] + ">" + value + "</" + tokens[1] + ">";
		    }
			sb.append("<");
			sb.append(key);
			sb.append(">");
			sb.append(value);
			sb.append("</");
			sb.append(key);
			sb.append(">");
		}
		return sb.toString();
    }
	
	/**
	 * Saves the text, reopens it as a stream, gives it to parseXML, then deletes the file; parse
	 * exceptions are printed and swallowed, so parseXML may have filled only part of its results.
	 */
	private void handleDoc(String doc) {
	    Log.d(TAG, doc);
		mApp.saveTextFile(TEMP_FILENAME, doc);
		try {
			FileInputStream input = mApp.getApplicationContext().openFileInput(TEMP_FILENAME);

			try {
			    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// configure parser
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				// Subclasses can override getEncoding to change how the saved file is decoded.
				xpp.setInput(input, getEncoding());
				parseXML(xpp);
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
			input.close();
		} catch (Exception ex) {

		}
		// Runs even when parsing failed, since the exceptions above are caught.
		mApp.deleteFile(TEMP_FILENAME);

	}

	

	/**
	 * Receives the parser on START_DOCUMENT; implementations walk events up to END_DOCUMENT and
	 * store results in their own fields.
	 */
	protected abstract void parseXML(XmlPullParser xpp);


	

	
	
}
