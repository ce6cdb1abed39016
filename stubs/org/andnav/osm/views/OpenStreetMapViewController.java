// Stand-in for the osmdroid map controller (its early org.andnav.osm package): holds the zoom
// level and center of an OpenStreetMapView; animateTo jumps straight to the point.
package org.andnav.osm.views;

import org.andnav.osm.util.GeoPoint;

public class OpenStreetMapViewController {
	private final OpenStreetMapView mView;
	int mZoom = 1;
	GeoPoint mCenter = new GeoPoint(0, 0);

	OpenStreetMapViewController(OpenStreetMapView view) {
		mView = view;
	}

	public int setZoom(int zoomLevel) {
		mZoom = Math.max(0, Math.min(18, zoomLevel));
		mView.invalidate();
		return mZoom;
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
		mView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
