/*
 * Reads a search-option list from an XML reply into SearchParam objects kept in mParams for
 * subclasses. parseXML scans the whole document and passes each SortedTableRow, SortedCarModel or
 * Row element to parseRow. parseRow copies the row's Id, Description, SortOrder and ParentId, with
 * Description becoming the name. Only the reply side is defined here.
 */
package com.renvonia.api;

import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public abstract class GetSearchParams extends APIMethod {

	protected ArrayList<SearchParam> mParams;

	public GetSearchParams(RenvoNiaApp app) {
		super(app);
		mParams = new ArrayList<SearchParam>();
	}

	@Override
	protected void parseXML(XmlPullParser xpp) {
		try {
			// Unlike the per-row loop, this runs to the end of the document and has no closing tag
			// that stops it.
			while (XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
				String tag = xpp.getName();
				
				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					if (tag.equals("SortedTableRow") || tag.equals("SortedCarModel") || tag.equals("Row")) {
						// parseRow returns with the parser on the row's end tag, which the next()
						// below steps past.
						parseRow(xpp);
					}
				}

				xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void parseRow(XmlPullParser xpp) {
		try {
			SearchParam param = new SearchParam();

			boolean done = false;
			while (!done && XmlPullParser.END_DOCUMENT != xpp.getEventType()) {
				String tag = xpp.getName();

				if (XmlPullParser.START_TAG == xpp.getEventType()) {
					if (tag.equals("Id")) {
						xpp.next();
						param.mId = xpp.getText();
					} else if (tag.equals("Description")) {
						xpp.next();
						param.mName = xpp.getText();
					} else if (tag.equals("SortOrder")) {
						xpp.next();
						param.mSortOrder = xpp.getText();
					} else if (tag.equals("ParentId")) {
						xpp.next();
						param.mParentId = xpp.getText();
					}
				} else if (XmlPullParser.END_TAG == xpp.getEventType()) {
					done = tag.equals("SortedTableRow") || tag.equals("SortedCarModel") || tag.equals("Row");
				}

				if (!done)
					xpp.next();

			}

			// The row is added once its end tag or the end of the document is reached; fields
			// absent from the row stay unset, and an exception inside the row skips adding it.
			mParams.add(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
