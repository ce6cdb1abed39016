// Stand-in for the Google Maps API v1 add-on: holds a MapView's zoom level and center.
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;
	int mZoom = 1;
	GeoPoint mCenter = new GeoPoint(0, 0);

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public int setZoom(int zoomLevel) {
		mZoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mMapView.invalidate();
		return mZoom;
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
		mMapView.invalidate();
	}

	/** Picks the highest zoom at which the span fits the view (320x480 before layout). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		if (latSpanE6 <= 0 && lonSpanE6 <= 0) {
			return;
		}
		int w = mMapView.getWidth() > 0 ? mMapView.getWidth() : 320;
		int h = mMapView.getHeight() > 0 ? mMapView.getHeight() : 480;
		int z = MapView.MAX_ZOOM;
		while (z > 1 && (lonSpanE6 / 360e6 * (256L << z) > w || latSpanE6 / 360e6 * (256L << z) > h)) {
			z--;
		}
		setZoom(z);
	}
}
