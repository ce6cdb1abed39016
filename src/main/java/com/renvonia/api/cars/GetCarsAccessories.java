/*
 * Loads car accessories from the cars service's GetCarsAccessories method. It extends APIMethod
 * directly and parses the XML reply in its own parseXML. That method walks the event stream and
 * hands each AdAccessory element to parseRow. parseRow fills one SearchParam from AccessoryId and
 * AccessoryName and appends it to mParams.
 */
package com.renvonia.api.cars;

import com.renvonia.RenvoNiaApp;
import com.renvonia.api.APIMethod;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class GetCarsAccessories
extends APIMethod {

	/**
	 * Created empty in the constructor, so getValues returns an empty list when nothing was
	 * parsed. Entries are appended in document order.
	 */
	protected ArrayList<SearchParam> mParams;

	public GetCarsAccessories (RenvoNiaApp app) {
		super (app);
		mParams = new ArrayList<SearchParam> ();
	}

	public ArrayList<SearchParam> getValues () {
		return mParams;
	}


	//	//	//	//	//
	//	PRIVATE		//
	//	//	//	//	//


	@Override
	protected String getURL () {
		return "http://ws.classifieds.example/WS/IphoneCars.asmx";
	}

	@Override
	protected String getMethod () {
		return "GetCarsAccessories";
	}

	@Override
	protected void getParams (HashMap<String, String> params) {}


	//	//	//	//	//
	//	PARSING		//
	//	//	//	//	//

	@Override
	protected void parseXML (XmlPullParser xpp) {
		try {
			String tagname;
			// Any exception ends the walk after its trace is printed, and the entries already
			// added stay in mParams.
			while (XmlPullParser.END_DOCUMENT != xpp.getEventType ()) {
				tagname = xpp.getName ();
				if (XmlPullParser.START_TAG == xpp.getEventType ()) {
					// The tag name is compared only on start tags, because getName gives null for
					// text events.
					if (tagname.equals ("AdAccessory")) {
						parseRow (xpp);
					}
				}
				xpp.next ();
			}
		}
		catch (Exception e) {
			e.printStackTrace ();
		}
	}

	private void parseRow (XmlPullParser xpp) {
		try {
			String tagname;
			SearchParam param = new SearchParam ();
			boolean done = false;
			// The loop reads the row's child elements until the closing AdAccessory tag.
			while (!done && XmlPullParser.END_DOCUMENT != xpp.getEventType ()) {
				tagname = xpp.getName ();
				if (XmlPullParser.START_TAG == xpp.getEventType ()) {
					if (tagname.equals ("AccessoryId")) {
						// Steps onto the element's text. For an empty element this lands on the
						// end tag, getText gives null, and mId becomes null.
						xpp.next ();
						param.mId = xpp.getText ();
					} else if (tagname.equals ("AccessoryName")) {
						xpp.next ();
						param.mName = xpp.getText ();
					}
				}
				else if (XmlPullParser.END_TAG == xpp.getEventType ()) {
					if (tagname.equals ("AdAccessory")) {
						done = true;
					}
				}

				// The loop stops on the closing AdAccessory tag without stepping past it, leaving
				// that step to parseXML's loop. Stepping here too would skip the next event, which
				// could be the next AdAccessory start tag.
				if (!done) {
					xpp.next ();
				}
			}

			// Add the new accessory object to our list
			mParams.add (param);
		}
		catch (Exception e) {
			// On an exception the half-built row is not added, and parseXML carries on from
			// wherever the parser stopped.
			e.printStackTrace ();
		}
	}
}
