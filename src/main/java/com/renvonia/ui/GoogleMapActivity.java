/*
 * Displays results on a map. onCreate builds one itemized overlay that uses the app icon as its
 * marker. The boolean extra single_result selects its contents: every result the app holds, or
 * only the current one. The map is then framed around them. setCenter fits the zoom to the
 * bounding box of the results, while setCenterSingle centres on one point at a fixed zoom. loadAd
 * fetches a full ad on a background thread and stores it in the app object; a progress runnable
 * then opens AdViewer or shows a failure toast.
 */
package com.renvonia.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Ad;
import com.renvonia.objects.Result;

import java.util.ArrayList;
import java.util.List;

import org.andnav.osm.util.GeoPoint;

public class GoogleMapActivity extends MapActivity {
	MapView mapview;
	/**
	 * Results drawn on the map; in single mode this list holds exactly one element, which
	 * setCenterSingle reads at index 0.
	 */
	ArrayList<Result> results;
	private RenvoNiaApp mApp;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.google_map_activity);
		
		RenvoNiaApp.initHomeButton(this);		
		mApp = RenvoNiaApp.getInstance(this);		
		mApp.trackPage("מפה");
		
		mapview = (MapView) findViewById(R.id.mapview);		
		mapview.setBuiltInZoomControls(true);
		List<Overlay> mapOverlays = mapview.getOverlays();
		// Existing overlays are cleared so the map shows only the overlay built here.
		mapOverlays.clear();
		Drawable drawable = this.getResources().getDrawable(R.drawable.icon);
		MapItemizedOverlay itemizedoverlay = new MapItemizedOverlay(drawable,
				this);

		
		// The extra defaults to false, so a caller that omits it gets the all-results view.
		boolean display_single=getIntent().getBooleanExtra("single_result", false);
		
		if (display_single==false){ //display all results
			results = RenvoNiaApp.getInstance(this).getResults();
			Log.d("test44", "results=" + results.size());
			for (Result r : results) {
				itemizedoverlay.addResult(r);
			}
			mapview.setClickable(true);
			setCenter();
		
			
		} else { //display single result
			
			results=new ArrayList<Result>();
			results.add(mApp.getResult());
			itemizedoverlay.addResult(results.get(0));
			setCenterSingle();
			
		}
		
		mapOverlays.add(itemizedoverlay);

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void setCenterSingle() {
		
		// Coordinates are integer micro-degrees (E6) and are copied unchanged from the org.andnav
		// GeoPoint into the Google Maps GeoPoint, which uses the same units.
		GeoPoint point = results.get(0).mGeoPoint;
		Log.d("test33", "(" + point.getLatitudeE6() + ", " + point.getLongitudeE6() + ")");
		com.google.android.maps.GeoPoint c = new com.google.android.maps.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		MapController mapController = mapview.getController();
		// A fixed close zoom of 17 is used because a single point has no span to fit.
		mapController.setZoom(17);
		mapController.setCenter(c);
	}
	
	public void setCenter() {
		// Bounds start inverted, with north at the lowest latitude and south at the highest (and
		// likewise for longitude), so the first accepted point overwrites all four values.
		int nwLat = -90000000;
		int nwLng = 180000000;
		int seLat = 90000000;
		int seLng = -180000000;
		for (Result r : results) {
			GeoPoint point = r.mGeoPoint;
			// Only points whose latitude and longitude are both positive take part in framing; any
			// point with a zero or negative coordinate is skipped.
			if (point.getLatitudeE6() > 0 && point.getLongitudeE6() > 0) {
				nwLat = Math.max(nwLat, point.getLatitudeE6());
				seLat = Math.min(seLat, point.getLatitudeE6());
				nwLng = Math.min(nwLng, point.getLongitudeE6());
				seLng = Math.max(seLng, point.getLongitudeE6());
				Logger.l("point=" + point);
			}
		}
		// Example: points (32000000, 34800000) and (32100000, 34900000) give the centre (32050000,
		// 34850000), and zoomToSpan receives 100000 for latitude and -100000 for longitude.
		com.google.android.maps.GeoPoint c = new com.google.android.maps.GeoPoint((nwLat + seLat) / 2, (nwLng + seLng) / 2);
		MapController mapController = mapview.getController();
		mapview.setClickable(true);
		mapController.zoomToSpan(nwLat - seLat, nwLng - seLng);
		mapController.setCenter(c);
	}

	
	/**
	 * The worker thread stores the fetched ad in the app object before calling done(), and the
	 * runnable given to progress.start reads it back from there; index is forwarded to AdViewer as
	 * ad_index.
	 */
	public void loadAd(final String id, final int index) {
		RenvoNiaApp app = RenvoNiaApp.getInstance(this);
		if (!app.isNetworkAvail()) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();		
		} 
		else {			
			
			Logger.l("Start load ad");
			// Clearing the stored ad first means the runnable judges only what this fetch stores,
			// never an ad left over from an earlier load.
			RenvoNiaApp.getInstance(this).setAd(null);
			
			final LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable() {
				@Override
				public void run() {
			    	Ad ad = RenvoNiaApp.getInstance(GoogleMapActivity.this).getAd();
					// Both a null ad and an ad with no values are treated as a failed download.
					if ((ad == null) || (ad.mValues.isEmpty())) {
						Toast.makeText(GoogleMapActivity.this, R.string.download_fail, Toast.LENGTH_SHORT).show();
					}
					else{
						Intent intent = new Intent(GoogleMapActivity.this, AdViewer.class);
						intent.putExtra("ad_index", index);
						startActivity(intent);
					}
				}}, getString(R.string.loading));
			
			Thread t = new Thread(new Runnable() {
				public void run() {
					Ad ad = RenvoNiaApp.getInstance(GoogleMapActivity.this).callGetAd(id);
					RenvoNiaApp.getInstance(GoogleMapActivity.this).setAd(ad);
					progress.done();
				}
			});
			
			t.start();
		}
	}
}
