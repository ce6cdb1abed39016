/*
 * Fetches one ad from the service named by the category and parses the method's Result element
 * into an Ad. parseXML finds the Result start tag, and parseResult walks its children up to the
 * matching end tag. It stores plain elements as name and value pairs and hands the Accessories,
 * Media, WorkDays and LstServings blocks to nested parsers. Each nested parser starts on its
 * block's start tag and returns on its end tag without advancing, so the caller's loop sees that
 * end tag, finds it is not its own and moves on.
 */
package com.renvonia.api;

import android.text.TextUtils;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Ad;
import com.renvonia.objects.Dish;
import com.renvonia.objects.SearchParam;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class GetAd extends APIMethod {

	private String mMethod;
	private String mCat;
	private String mId;
	private Ad mAd;
	/**
	 * The payload is wrapped in an element named after the method plus Result, e.g. method M gives
	 * MResult.
	 */
	private String mResultTag;

	public GetAd(RenvoNiaApp app, String cat, String method, String id) {
		super(app);
		mMethod = method;
		mCat = cat;
		mId = id;
		mResultTag = mMethod + "Result";
		
		// Created up front so getAd never returns null, even when the call is skipped or parsing
		// fails.
		mAd = new Ad();
	}
	
	public Ad getAd(){
		return mAd;
	}
	


	@Override
	protected String getURL() {
		 // The category picks the service file, e.g. category C posts to C.asmx under the WS path.
		 return "http://ws-host.example/WS/" + mCat +".asmx";
	}

	@Override
	protected String getMethod() {
		return mMethod;
	}
	
	@Override
	protected void getParams(HashMap<String, String> params) {
		// The food market service takes the id inside a list: defCreateParamsStr renders the key
		// ids-int as <ids><int>id</int></ids>.
		if ("IphoneRenvoNiaFoodMarket".equals(mCat)) {
			params.put("ids-int", mId);
			params.put("StatusId", "0");
		}
		else {
			params.put("id", mId);
			params.put("includeMedia", "true");
		}	    
	}
	
	

	@Override
	protected void parseXML(XmlPullParser xpp) {
		try {
			while (XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
			    String tag = xpp.getName();
			    // The && keeps tag.equals from running on text events, where getName returns null.
			    if (XmlPullParser.START_TAG == xpp.getEventType()
			        		&& tag.equals(mResultTag)) {
			    	// parseResult returns on the result end tag and the next() below steps past
			    	// it, so a second result element would be parsed into the same Ad.
			    	parseResult(xpp); 
			    }
			    xpp.next();
			 }
		} catch (Exception re) {
			re.printStackTrace();
		}
	}
	
	private void parseResult(XmlPullParser xpp) {
		    
	    try {
	    	boolean done = false;
		    while(!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
		        String tag = xpp.getName();
		    	if (XmlPullParser.START_TAG == xpp.getEventType()) {
		    		if (tag.equals("Accessories")) {
		    			parseAccessories(xpp);
		    		}
		    		else if (tag.equals("Media")) {
		    			parseMedia(xpp);
		    		}
		    		else if (tag.equals("WorkDays")) {
			    		// The day names are stored as one comma-separated string under the
			    		// WorkDays key.
			    		mAd.mValues.put(tag, parseWorkDays(xpp));			    			
		    		}
		    		else if (tag.equals("LstServings")) { //Dishes
		    			parseDishes(xpp);
		    		}
		    		else {
		    			// Any other element is read as a single value: the parser steps onto its
		    			// text, which is stored under the element's name.
		    			xpp.next();
				        String value = xpp.getText();
			    		mAd.mValues.put(tag, value);
		    		}
		    	} 
		    	else if (XmlPullParser.END_TAG == xpp.getEventType()) { 
		    		// Only the result element's own end tag stops the loop; end tags of children
		    		// fall through to next().
		    		done = tag.equals(mResultTag);
			    }
		    	if (!done) {
		    		xpp.next();
		    	}
		    }
		} catch (Exception re) {
			re.printStackTrace();
		}
	}

	private void parseAccessories(XmlPullParser xpp) {
		    
	    try {
	    	boolean done = false;
		    while(!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
		        String tag = xpp.getName();
		    	if (XmlPullParser.START_TAG == xpp.getEventType()) {
		    		if (tag.equals("AdAccessory")) {
		    			// parseAccessory is entered on the AdAccessory start tag and leaves the
		    			// parser on its end tag.
		    			Ad.AdAccessory adAcc = parseAccessory(xpp);
		    			mAd.mAdAccessories.add(adAcc);
		    		}
		    		
		    	} 
		    	else if (XmlPullParser.END_TAG == xpp.getEventType()) { 
		    		done = tag.equals("Accessories");
			    }
		    	if (!done) {
		    		xpp.next();
		    	}
		    }
		} catch (Exception re) {
			re.printStackTrace();
		}
	}
	

	private void parseDishes(XmlPullParser xpp) {
	    
	    try {
	    	boolean done = false;
		    while(!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
		        String tag = xpp.getName();
		    	if (XmlPullParser.START_TAG == xpp.getEventType()) {
		    		if (tag.equals("Serving")) {
		    			Dish dish = parseDish(xpp);
		    			mAd.mDishes.add(dish);
		    		}
		    	} 
		    	else if (XmlPullParser.END_TAG == xpp.getEventType()) { 
		    		done = tag.equals("LstServings");
			    }
		    	if (!done) {
		    		xpp.next();
		    	}
		    }
		} catch (Exception re) {
			re.printStackTrace();
		}	    
	    
	}
	
	/**
	 * Fills a Dish from one Serving element, entered on its start tag; fields whose elements are
	 * absent are not set, and the two SearchParam objects are created first so their id and name
	 * can be assigned.
	 */
	public Dish parseDish(XmlPullParser xpp){
		Dish dish = new Dish();
		dish.mServingType = new SearchParam();
		dish.mSubcategory = new SearchParam();

			try {
				boolean done = false;
				while (!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
					String tag = xpp.getName();
					if (XmlPullParser.START_TAG == xpp.getEventType()) {
						if (tag.equals("Id")) {
							xpp.next();
							dish.mAdId = xpp.getText();
						}
						if (tag.equals("Name")) {
							xpp.next();
							dish.mName = xpp.getText();
						}
						if (tag.equals("Description")) {
							xpp.next();
							dish.mDesc = xpp.getText();
						}
						if (tag.equals("ServingTypeID")) {
							xpp.next();
							dish.mServingType.mId = xpp.getText();
						}
						if (tag.equals("ServingType")) {
							xpp.next();
							dish.mServingType.mName = xpp.getText();
						}
						if (tag.equals("SubCategoryID")) {
							xpp.next();
							dish.mSubcategory.mId = xpp.getText();
						}
						if (tag.equals("SubCategory")) {
							xpp.next();
							dish.mSubcategory.mName = xpp.getText();
						}
						if (tag.equals("Price")) {
							xpp.next();
							dish.mPrice = xpp.getText();
						}
					} else if (XmlPullParser.END_TAG == xpp.getEventType()) {
						done = tag.equals("Serving");
					}
					if (!done) {
						xpp.next();
					}
				}
			} catch (Exception re) {
				re.printStackTrace();
			}
		
		return dish;
	}
	
	private Ad.AdAccessory parseAccessory(XmlPullParser xpp) {
		Ad.AdAccessory retVal = new Ad.AdAccessory();
		    
	    try {
	    	boolean done = false;
		    while(!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
		        String tag = xpp.getName();
		    	if (XmlPullParser.START_TAG == xpp.getEventType()) {
		    		if (tag.equals("AccessoryId")) {
		    			xpp.next();
		    			retVal.mId = xpp.getText();
		    		}
		    		else if (tag.equals("AccessoryName")) {
		    			xpp.next();
		    			retVal.mName = xpp.getText();
		    		}
		    		else if (tag.equals("IsInShortList")) {
		    			xpp.next();
		    			// Any text other than exactly true leaves the flag as it was.
		    			if (xpp.getText().equals("true")) {
		    				retVal.mIsInShortList = true;
		    			}
		    		}		    		
		    	} 
		    	else if (XmlPullParser.END_TAG == xpp.getEventType()) { 
		    		done = tag.equals("AdAccessory");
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

	private void parseMedia(XmlPullParser xpp) {
	    
	    try {
	    	boolean done = false;
		    while(!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
		        String tag = xpp.getName();
		    	if (XmlPullParser.START_TAG == xpp.getEventType()) {
		    		if (tag.equals("AdMedia")) {
		    			Ad.AdMedia adMedia = parseAdMedia(xpp);
		    			mAd.mMedia.add(adMedia);
		    		}
		    		
		    	} 
		    	else if (XmlPullParser.END_TAG == xpp.getEventType()) { 
		    		done = tag.equals("Media");
			    }
		    	if (!done) {
		    		xpp.next();
		    	}
		    }
		} catch (Exception re) {
			re.printStackTrace();
		}	    
	}
	
	private Ad.AdMedia parseAdMedia(XmlPullParser xpp) {
		Ad.AdMedia retVal = new Ad.AdMedia();
		    
	    try {
	    	boolean done = false;
		    while(!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
		        String tag = xpp.getName();
		    	if (XmlPullParser.START_TAG == xpp.getEventType()) {
		    		if (tag.equals("Url")) {
		    			xpp.next();
		    			retVal.mURL = xpp.getText();
		    		}
		    		else if (tag.equals("IsVideo")) {
		    			xpp.next();
		    			// As with IsInShortList, only the exact text true sets the flag.
		    			if (xpp.getText().equals("true")) {
		    				retVal.mIsVideo = true;
		    			}
		    		}		    		
		    	} 
		    	else if (XmlPullParser.END_TAG == xpp.getEventType()) { 
		    		done = tag.equals("AdMedia");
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

	/**
	 * Joins the non-empty string children with commas, e.g. Sun, an empty entry and Mon give
	 * Sun,Mon; with no entries the result is an empty string.
	 */
	private String parseWorkDays(XmlPullParser xpp) {
		StringBuilder retVal = new StringBuilder();
		    
		boolean done = false;
	    try {
		    while(!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
		        String tag = xpp.getName();
		    	if (XmlPullParser.START_TAG == xpp.getEventType()) {
		    		if (tag.equals("string")) {
		    			xpp.next();
		    			String text = xpp.getText();
		    			if (!TextUtils.isEmpty(text)) {
		    				if (retVal.length() > 0) {
		    					retVal.append(",");
		    				}
		    				retVal.append(text);
		    			}
		    		}
		    	} 
		    	else if (XmlPullParser.END_TAG == xpp.getEventType()) { 
		    		done = tag.equals("WorkDays");
			    }
		    	if (!done) {
		    		xpp.next();
		    	}
		    }
		} catch (Exception re) {
			re.printStackTrace();
		}	
	    return retVal.toString();
	}
}
