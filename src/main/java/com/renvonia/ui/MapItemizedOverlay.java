/*
 * Shows search results as bitmap markers on a Google map and opens an ad dialog when a tap lands
 * near one. Two lists are kept: mOverlays is what the base ItemizedOverlay reads through size()
 * and createItem(), and results holds the Result objects that onTap searches. addResult appends to
 * both lists, while addOverlay appends only to mOverlays. onTap picks the nearest result in metres
 * and accepts it within a radius that grows as the map zooms out. The dialog's confirm button
 * needs the Context to be a GoogleMapActivity.
 */
package com.renvonia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Result;

import java.util.ArrayList;
import java.util.List;

public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem> 	{
	private static final String TAG = "MapItemizedOverlay";
	/**
	 * Read by the base class through size() and createItem(), and walked by draw() to paint every
	 * marker.
	 */
	List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	List<Result> results = new ArrayList<Result>();
	Context mContext;
	/**
	 * Set only by the two-argument constructor, which also stores the Context that the dialog and
	 * the resource lookup use.
	 */
	Bitmap markerBitmap;
	/**
	 * Tap radius in metres for each zoom step below the map's maximum zoom.
	 */
	private final static int TAP_THRESHOLD = 10;

	public MapItemizedOverlay(Drawable defaultMarker) {
		// boundCenterBottom sets the marker's bounds so that the bottom centre of the image sits
		// on the item's point.
		super(boundCenterBottom(defaultMarker));
	}

	public MapItemizedOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		mContext = context;
		markerBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.def_marker);
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		// populate() must follow each add so the base class reads size() and createItem() again
		// and knows about the new item.
		populate();
	}

	public void addResult(Result result) {
		// The item's title and snippet are fixed; the dialog takes its text from the Result
		// instead.
		OverlayItem overlayitem = new OverlayItem(new GeoPoint(result.mGeoPoint.getLatitudeE6(), result.mGeoPoint
				.getLongitudeE6()), "a", "b");
		results.add(result);
		mOverlays.add(overlayitem);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		Log.d("map", "item " + i);
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView map) {

		Log.i("Map", "ontap geopoint");
		int distance;
		int smallest_distance = Integer.MAX_VALUE;
		int index = 0;
		// Linear scan for the nearest result. If results is empty, smallest_distance stays at
		// Integer.MAX_VALUE, the threshold test fails, and the tap goes to super.
		for (int i = 0; i < results.size(); i++) {
			Result res = results.get(i);
			distance = getDistance(geoPoint, res.mGeoPoint);
			if (distance < smallest_distance) {
				smallest_distance = distance;
				index = i;
			}
			Log.i(TAG, "distance " + i + ": " + distance);
		}
		// Example: with a maximum zoom of 18 and a current zoom of 15, zoom_level is 4 and the
		// threshold is 40 m. At the maximum zoom it is 1, giving 10 m.
		int zoom_level = map.getMaxZoomLevel() + 1 - map.getZoomLevel();
		int threshold = TAP_THRESHOLD * zoom_level;
		Log.i(TAG, "zoom level: " + zoom_level);
		Log.i(TAG, "treshold: " + threshold);
		if (smallest_distance <= threshold) {
			showOpenAdDialog(index);
			return true;
		}
		return super.onTap(geoPoint, map);
	}

	public int getDistance(GeoPoint geoPoint1, org.andnav.osm.util.GeoPoint geoPoint2) {
		// Converts E6 microdegrees to decimal degrees, for example 32085300 becomes 32.0853.
		double lat1 = (double) geoPoint1.getLatitudeE6() / 1000000;
		Log.i(TAG, "lat1: " + lat1);
		double lng1 = (double) geoPoint1.getLongitudeE6() / 1000000;
		Log.i(TAG, "lng1: " + lng1);
		double lat2 = (double) geoPoint2.getLatitudeE6() / 1000000;
		double lng2 = (double) geoPoint2.getLongitudeE6() / 1000000;
		float[] results = new float[1];
		// distanceBetween writes the metre distance into results[0], and the cast truncates it to
		// whole metres.
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);

		return (int) results[0];
	}

	private void showOpenAdDialog(int i) {
		final int index = i;
		// i is the index into results chosen by onTap.
		Result result = results.get(i);
		AlertDialog.Builder dialog_builder = new AlertDialog.Builder(mContext);
		dialog_builder.setTitle(result.mTitle);
		dialog_builder.setMessage(result.mDesc);
		dialog_builder.setPositiveButton(mContext.getString(R.string.view_ad), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The app's current result is set before the activity loads the ad.
				RenvoNiaApp.getInstance(mContext).setResult(result);
				// AdViewer pages through the app's results, so it gets the ad's place there; a map of
				// one ad holds only that ad.
				int place = RenvoNiaApp.getInstance(mContext).getResults().indexOf(result);
				((GoogleMapActivity) mContext).loadAd(result.mId, place < 0 ? index : place);
			}
		});
		dialog_builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = dialog_builder.create();
		dialog.show();
	}

	public void draw(Canvas canvas, MapView mapV, boolean shadow) {

		// The shadow flag is not checked, so each call paints every marker.
		int h = markerBitmap.getHeight();
		// draw each item of your overlay item list
		for (OverlayItem item : mOverlays) {
			// first calculate the position on screen of the item to display
			Projection pro = mapV.getProjection();

			Point screenPoint = new Point();
			// The point is projected to screen pixels, and the bitmap is drawn h pixels higher so
			// that its bottom edge rests on the point.
			pro.toPixels(item.getPoint(), screenPoint);

			// draw the marker on it
			canvas.drawBitmap(markerBitmap, screenPoint.x, screenPoint.y - h, null);
		}
	}

}
