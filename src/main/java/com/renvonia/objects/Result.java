/*
 * One search result: title, description, image URL, id, zone, map point and a private-ad flag. It
 * implements Serializable for Java serialization, and toString prints only the title and the
 * private flag.
 */
package com.renvonia.objects;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.andnav.osm.util.GeoPoint;

public class Result implements Serializable
{
	public String mTitle;
	public String mDesc;
	public String mImageUrl;
	public String mId;
	public int mZone;
	/**
	 * Starts at GeoPoint(-1, -1) rather than null, so code reading it always gets a point even
	 * before a real location is set.
	 */
	public GeoPoint mGeoPoint = new GeoPoint(-1, -1);
	public boolean mIsPrivateAd;
	public Bitmap mDBBitmap;
	public int mIndex;
	public int mMakamTag;
	
	@Override
	public String toString()
	{
		return "title= "+mTitle+"\n" +
			   "isPrivateAd= "+mIsPrivateAd;
	}
}
