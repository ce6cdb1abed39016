// Stand-in for the osmdroid GeoPoint (its early org.andnav.osm package): a point in
// microdegrees (degrees x 1e6). Serializable because Result holds one.
package org.andnav.osm.util;

import java.io.Serializable;

public class GeoPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public GeoPoint(double latitude, double longitude) {
		this((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}

	/** Parses "latE6,lonE6" as written by toString(); throws on anything else. */
	public static GeoPoint fromIntString(String s) {
		int comma = s.indexOf(',');
		return new GeoPoint(Integer.parseInt(s.substring(0, comma)), Integer.parseInt(s.substring(comma + 1)));
	}

	@Override
	public String toString() {
		return mLatitudeE6 + "," + mLongitudeE6;
	}
}
