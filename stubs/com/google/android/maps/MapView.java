// Stand-in for the Google Maps API v1 add-on: a map view that shows no tiles. It keeps its
// overlays, a controller (zoom, center) and a Web Mercator projection around the center, draws the
// overlays and hands a tap, as a GeoPoint, to them.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MAX_ZOOM = 21;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);

	private final Projection mProjection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double world = 256.0 * (1 << mController.mZoom);
			out.x = (int) Math.round((mercX(in) - mercX(mController.mCenter)) * world) + getWidth() / 2;
			out.y = (int) Math.round((mercY(in) - mercY(mController.mCenter)) * world) + getHeight() / 2;
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double world = 256.0 * (1 << mController.mZoom);
			double mx = mercX(mController.mCenter) + (x - getWidth() / 2) / world;
			double my = mercY(mController.mCenter) + (y - getHeight() / 2) / world;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
			return new GeoPoint((int) (lat * 1e6), (int) ((mx * 360 - 180) * 1e6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Longitude as a fraction of the world's width, 0 at -180. */
	private static double mercX(GeoPoint p) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360;
	}

	/** Mercator latitude as a fraction of the world's height, 0 at the top. */
	private static double mercY(GeoPoint p) {
		double s = Math.sin(Math.toRadians(p.getLatitudeE6() / 1e6));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	/**
	 * This shows no zoom controls, unlike the add-on.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public int getZoomLevel() {
		return mController.mZoom;
	}

	/**
	 * This is fixed at 21, while the add-on's value depends on the map data at the center.
	 */
	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
	}

	/** A tap (down then up) goes to the overlays, topmost first, until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) {
			return false;
		}
		// Only a tap is handled, so dragging does not pan the map as it does in the add-on.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = mProjection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}
}
