// Stand-in for the Google Maps API v1 add-on: one marked point of an ItemizedOverlay.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint mPoint;

	/**
	 * The title and snippet are dropped, while the add-on keeps them for getTitle and getSnippet.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
