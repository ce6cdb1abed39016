// Stand-in for the osmdroid map overlay (its early org.andnav.osm package): the base of a layer
// over an OpenStreetMapView; it takes no tap unless a subclass does.
package org.andnav.osm.views.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.andnav.osm.views.OpenStreetMapView;

public abstract class OpenStreetMapViewOverlay {
	public OpenStreetMapViewOverlay(Context context) {
	}

	protected abstract void onDraw(Canvas c, OpenStreetMapView osmv);

	protected abstract void onDrawFinished(Canvas c, OpenStreetMapView osmv);

	public boolean onSingleTapUp(MotionEvent e, OpenStreetMapView osmv) {
		return false;
	}
}
