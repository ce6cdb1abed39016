// Stand-in for the Google Maps API v1 add-on: an overlay of marked items. It draws the default
// marker at each populated item and passes a tap on an item to onTap(int).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private static final int HIT = 20;
	private final Drawable mMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	/** Bounds the drawable so its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		d.setBounds(-w / 2, -d.getIntrinsicHeight(), w - w / 2, 0);
		return d;
	}

	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, unlike the Maps add-on, which draws the marker's
		// shadow on that pass.
		if (shadow) {
			return;
		}
		Point p = new Point();
		for (Item item : mItems) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			mMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** Finds the nearest item whose marker (or a 20 px box when unbounded) holds the tap. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection pj = mapView.getProjection();
		Point tap = pj.toPixels(p, null);
		Point q = new Point();
		Rect box = mMarker.getBounds().isEmpty() ? new Rect(-HIT, -HIT, HIT, HIT) : mMarker.getBounds();
		int best = -1;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < mItems.size(); i++) {
			pj.toPixels(mItems.get(i).getPoint(), q);
			long dx = tap.x - q.x, dy = tap.y - q.y;
			if (dx >= box.left && dx <= box.right && dy >= box.top && dy <= box.bottom && dx * dx + dy * dy < bestDist) {
				bestDist = dx * dx + dy * dy;
				best = i;
			}
		}
		return best >= 0 && onTap(best);
	}

	protected boolean onTap(int index) {
		return false;
	}
}
