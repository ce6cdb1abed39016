/*
 * Shows the app's current search results on an OpenStreetMap view, with one marker per ad chosen
 * by the ad's tag. The map is centered on latitude and longitude extras from the starting intent.
 * When either extra is missing, it is centered on the box around the results instead, with a zoom
 * level picked from the box's size. AdsOverlay draws the markers and maps a tap back to the first
 * ad near it; it then either closes a MapViewer host or has the app load that ad. The list button
 * switches back to Results, and the screen closes itself when there are no results or the app is
 * returning home.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Result;

import java.util.ArrayList;

import org.andnav.osm.util.GeoPoint;
import org.andnav.osm.views.OpenStreetMapView;
import org.andnav.osm.views.OpenStreetMapViewController;
import org.andnav.osm.views.overlay.OpenStreetMapViewOverlay;
import org.andnav.osm.views.util.OpenStreetMapRendererFactory;

public class ResultsMap extends BaseActivity {

    /**
     * Extra names; onCreate reads the center extras with -1 meaning unset.
     */
    public static final String EXTRA_SELECTED_AD_INDEX = "selected_ad_index";
    public static final String EXTRA_CENTER_LAT = "center_lat";
    public static final String EXTRA_CENTER_LONG = "center_long";

    private RenvoNiaApp mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<Result> results = RenvoNiaApp.getInstance(this).getResults();
        // With no results there are no markers and no center, so the activity finishes before
        // setting any content.
        if (results == null || results.isEmpty()) {
            Logger.l("ResultsMap error - no results");
            finish();
        } else {
            setContentView(R.layout.results_map);

            mApp = RenvoNiaApp.getInstance(this);
            mApp.trackPage("\u05ea\u05d5\u05e6\u05d0\u05d5\u05ea_\u05de\u05e4\u05d4");

            RenvoNiaApp.initHomeButton(this);

            View list = findViewById(R.id.list);
            list.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Logger.l("show in list");
                    // Starts a new Results screen and finishes this one, rather than returning to
                    // an existing list.
                    startActivity(new Intent(ResultsMap.this, Results.class));
                    finish();
                }
            });

            ViewGroup mapContainer = (ViewGroup) findViewById(R.id.map_container);

            OpenStreetMapView mapView = new OpenStreetMapView(this);
            mapView.setRenderer(OpenStreetMapRendererFactory.CYCLEMAP);
            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);
            // Zoom 14 is the starting level; centerMap lowers it only when the points spread over
            // more than 67000 microdegrees.
            mapView.getController().setZoom(14);

            AdsOverlay adsOverlay = new AdsOverlay(this, results);
            mapView.getOverlays().add(adsOverlay);

            mapContainer.addView(mapView);

            double cLat = getIntent().getDoubleExtra(EXTRA_CENTER_LAT, -1);
            double cLong = getIntent().getDoubleExtra(EXTRA_CENTER_LONG, -1);
            // Either extra equal to -1, as when it is absent, falls back to fitting the results,
            // so an intent with only center_lat still uses centerMap.
            if (-1 == cLat || -1 == cLong) {
                centerMap(mapView.getController(), results);
            } else {
                Logger.l("using center extras : " + cLat + ", " + cLong);
                GeoPoint gp = new GeoPoint(cLat, cLong);
                mapView.getController().setCenter(gp);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RenvoNiaApp app = RenvoNiaApp.getInstance(this);
        // Finishing on resume lets a return-home request unwind through this screen.
        if (app.isReturningHome()) {
            finish();
        }
    }

    /**
     * Builds the bounding box in microdegrees (E6) from the results. Each edge starts at the
     * opposite extreme, so the first counted point sets it.
     */
    private void centerMap(OpenStreetMapViewController openStreetMapViewController, ArrayList<Result> results) {
        int nwLat = -90 * 1000000;
        int nwLng = +180 * 1000000;
        int seLat = +90 * 1000000;
        int seLng = -180 * 1000000;

        for (Result r : results) {
            GeoPoint point = r.mGeoPoint;
            // Only points with both latitude and longitude above zero count. If none does, the box
            // keeps its start values, which gives center (0,0) and a span of 180000000, hence zoom
            // 8.
            if (point.getLatitudeE6() > 0 && point.getLongitudeE6() > 0) {
                nwLat = Math.max(nwLat, point.getLatitudeE6());
                nwLng = Math.min(nwLng, point.getLongitudeE6());
                seLat = Math.min(seLat, point.getLatitudeE6());
                seLng = Math.max(seLng, point.getLongitudeE6());
                Logger.l("point=" + point);
            }
        }

        // Edges stay within ±180000000, so these sums can't overflow an int.
        GeoPoint center = new GeoPoint((nwLat + seLat) / 2, (nwLng + seLng) / 2);
        Logger.l("center= " + center);
        Logger.l("nwLat=" + nwLat);
        Logger.l("seLat=" + seLat);
        Logger.l("nwLng=" + nwLng);
        Logger.l("seLng=" + seLng);

        // Example: latitudes 32000000 and 32300000 with longitudes 34800000 and 34900000 give
        // spans 300000 and 100000, so d is 300000 and the zoom is 11.
        int deltaLat = Math.abs(nwLat - seLat);
        int deltaLng = Math.abs(nwLng - seLng);
        Logger.l("deltaX " + deltaLat + " , deltaY " + deltaLng);

        // Only the larger of the latitude and longitude spans matters.
        int d = Math.max(deltaLat, deltaLng);

        // pick a zoom level by the larger span of the points (in microdegrees)
        if (d > 577000) {
            openStreetMapViewController.setZoom(8);
        } else if (d > 477000) {
            openStreetMapViewController.setZoom(9);
        } else if (d > 377000) {
            openStreetMapViewController.setZoom(10);
        } else if (d > 277000) {
            openStreetMapViewController.setZoom(11);
        } else if (d > 177000) {
            openStreetMapViewController.setZoom(12);
        } else if (d > 67000) {
            openStreetMapViewController.setZoom(13);
        }
        // When d is 67000 or less, no zoom is set here, so the level set in onCreate remains.
        openStreetMapViewController.setCenter(center);
    }

    /**
     * Overlay over the shared result list. The context passed in must be an Activity, since it is
     * cast for finishing and for loading ads.
     */
    public static class AdsOverlay extends OpenStreetMapViewOverlay {
        private ArrayList<Result> mAds;
        private Activity mActivity;
        private Paint mPaint;
        private Point mWorkPoint;
        private Bitmap mDefMarker;

        private Bitmap mRentMarker;

        private Bitmap mBuyMarker;

        public AdsOverlay(Context context, ArrayList<Result> ads) {
            super(context);
            mActivity = (Activity) context;
            mAds = ads;
            mPaint = new Paint();
            mPaint.setColor(Color.RED);
            // One Point is reused for every marker on each draw instead of allocating one per
            // marker.
            mWorkPoint = new Point();
            mDefMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.def_marker);

            mRentMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.rent_marker);
            mBuyMarker = BitmapFactory.decodeResource(context.getResources(), R.drawable.buy_marker);
        }

        @Override
        protected void onDrawFinished(Canvas c, OpenStreetMapView osmv) {
        }

        @Override
        protected void onDraw(Canvas canvas, OpenStreetMapView mapView) {
            OpenStreetMapView.OpenStreetMapViewProjection pj = mapView.getProjection();
            for (int i = 0; i < mAds.size(); i++) {
                Result ad = mAds.get(i);
                pj.toMapPixels(ad.mGeoPoint, mWorkPoint);

                Bitmap bm = mDefMarker;
                // Tag 1 draws the buy marker, tag 2 the rent marker, and any other value the
                // default marker.
                switch (ad.mMakamTag) {
                case 1:
                    bm = mBuyMarker;
                    break;

                case 2:
                    bm = mRentMarker;
                    break;

                default:
                    break;
                }

                // The bitmap's bottom-left corner is placed at the ad's pixel, so the marker sits
                // above the point.
                canvas.drawBitmap(bm, mWorkPoint.x, mWorkPoint.y - bm.getHeight(), mPaint);
            }

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e, OpenStreetMapView mapView) {
            Logger.l("on tap");

            OpenStreetMapView.OpenStreetMapViewProjection pj = mapView.getProjection();
            int ex = (int) e.getX();
            int ey = (int) e.getY();
            Logger.l("ex=" + ex + ", ey=" + ey);
            Point ep = new Point();
            // The tap goes through fromMapPixels so it can be compared with ad positions from
            // toMapPixels in the same coordinates.
            pj.fromMapPixels(ex, ey, ep);

            Logger.l("epX=" + ep.x + ", epY=" + ep.y);

            Point p = new Point();
            for (int i = 0; i < mAds.size(); i++) {
                Result ad = mAds.get(i);
                pj.toMapPixels(ad.mGeoPoint, p);
                Logger.l("adX=" + p.x + ", adY=" + p.y);
                // A hit needs both axes within 29 pixels. The first matching ad in list order
                // wins, and a tap with no match goes to the default handling.
                if (Math.abs(p.x - ep.x) < 30 && Math.abs(p.y - ep.y) < 30) {
                    onClickOnAd(i);
                    return true;
                }
            }

            return super.onSingleTapUp(e, mapView);
        }

        private void onClickOnAd(final int index) {
            Logger.l("OnClickOnAd " + index);
            Result r = mAds.get(index);
            // A MapViewer host is simply finished. Otherwise the ad becomes the app's current
            // result and its index in the result list goes to the app's loadAd.
            if (mActivity instanceof MapViewer) {
                Logger.l("Click on ad from MapViewer - just go back");
                mActivity.finish();
            } else {
                Logger.l("open ad");

                RenvoNiaApp app = RenvoNiaApp.getInstance(mActivity);
                app.setResult(r);
                app.loadAd(mActivity, r.mId, index);
            }
        }
    }
}
