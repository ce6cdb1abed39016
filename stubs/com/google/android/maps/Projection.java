// Stand-in for the Google Maps API v1 add-on: converts between GeoPoints and the MapView's pixels.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
