/*
 * Requests ad counts per zone with an empty parameter list and collects every AdCount_Zone element
 * into a map keyed by its Zone text, read through getCounts after call returns.
 */
package com.renvonia.api;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.AdCount;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class GetAdsCountByZones extends APIMethod {

	/**
	 * A zone that appears twice keeps only its last count, since put replaces the earlier entry;
	 * the map is never cleared, so repeated calls on one instance add to it.
	 */
	private HashMap<String, AdCount> mAdCounts = new HashMap<String, AdCount>();

	public GetAdsCountByZones(RenvoNiaApp app) {
		super(app);
	}
	
	public HashMap<String, AdCount> getCounts() {
		return mAdCounts;
	}
	
	@Override
	protected String getXMLNS() {
	    // This service uses its own namespace, which also forms the SOAPAction header as namespace
	    // plus method name.
	    return "http://tempuri.org/";
	}

	@Override
	protected String getURL() {
		 return "http://ws-host.example/WS/IphoneRenvoNiaPublish.asmx";
	}

	@Override
	protected String getMethod() {
		return "GetAdsCountByZones";
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
	}
	

	@Override
	protected void parseXML(XmlPullParser xpp) {
		try {
			while (XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
			    String tag = xpp.getName();
			    if (XmlPullParser.START_TAG == xpp.getEventType()
			        		&& tag.equals("AdCount_Zone")) {
			    	
				    AdCount adCount = parseCount(xpp); 
				    if (adCount != null) {
				    	mAdCounts.put(adCount.mZone, adCount);
				    }
			    	
			    }
			    xpp.next();
			 }
		} catch (Exception re) {
			re.printStackTrace();
		}
	}
	
	/**
	 * Entered on the AdCount_Zone start tag and returns on its end tag, leaving a field unset when
	 * its ADCount or Zone element is absent.
	 */
	private AdCount parseCount(XmlPullParser xpp) {
		AdCount retVal = new AdCount();
		    
	    try {
	    	boolean done = false;
		    while(!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
		        String tag = xpp.getName();
		    	if (XmlPullParser.START_TAG == xpp.getEventType()) {
		    		if (tag.equals("ADCount")) {
		    			xpp.next();
		    			retVal.mAdCount = xpp.getText();
		    		}
		    		else if (tag.equals("Zone")) {
		    			xpp.next();
		    			retVal.mZone = xpp.getText();
		    		}
		    	} 
		    	else if (XmlPullParser.END_TAG == xpp.getEventType()) { 
		    		done = tag.equals("AdCount_Zone");
			    }
		    	if (!done) {
		    		xpp.next();
		    	}
		    }
		} catch (Exception re) {
			re.printStackTrace();
		}	    
	    
	    return retVal;
	}
	
}
