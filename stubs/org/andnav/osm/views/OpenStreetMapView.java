// Stand-in for the osmdroid map view (its early org.andnav.osm package): a plain view that
// loads no tiles and draws nothing. It keeps its overlays, controller and a Web Mercator
// projection. The screens that use it (ResultsMap, MapViewer) are never started.
package org.andnav.osm.views;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.overlay.OpenStreetMapViewOverlay;

public class OpenStreetMapView extends View {
	private final List<OpenStreetMapViewOverlay> mOverlays = new ArrayList<OpenStreetMapViewOverlay>();
	private final OpenStreetMapViewController mController = new OpenStreetMapViewController(this);
	private final OpenStreetMapViewProjection mProjection = new OpenStreetMapViewProjection();

	public OpenStreetMapView(Context context) {
		super(context);
	}

	/**
	 * This is ignored, as are the two control setters below, while osmdroid switches the tile
	 * source and turns on those controls.
	 */
	public void setRenderer(String renderer) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setMultiTouchControls(boolean on) {
	}

	public OpenStreetMapViewController getController() {
		return mController;
	}

	public List<OpenStreetMapViewOverlay> getOverlays() {
		return mOverlays;
	}

	public OpenStreetMapViewProjection getProjection() {
		return mProjection;
	}

	public class OpenStreetMapViewProjection {
		/** Map pixels: Mercator pixels of the world at the zoom level, with 0,0 at its middle. */
		public Point toMapPixels(GeoPoint in, Point reuse) {
			Point out = reuse != null ? reuse : new Point();
			double world = 256.0 * (1 << mController.mZoom);
			double s = Math.sin(Math.toRadians(in.getLatitudeE6() / 1E6));
			out.x = (int) Math.round(in.getLongitudeE6() / 1E6 / 360 * world);
			out.y = (int) Math.round(-Math.log((1 + s) / (1 - s)) / (4 * Math.PI) * world);
			return out;
		}

		/** Screen pixels to map pixels, the view's middle being the center. */
		public Point fromMapPixels(int x, int y, Point reuse) {
			Point out = reuse != null ? reuse : new Point();
			Point c = toMapPixels(mController.mCenter, null);
			out.set(x - getWidth() / 2 + c.x, y - getHeight() / 2 + c.y);
			return out;
		}
	}
}
