/*
 * Starts short-lived location requests on the network and GPS providers and reads the most recent
 * cached fix. updateLocation creates at most one listener per provider and registers both; each
 * listener only logs, then unregisters itself and clears its field after its first fix or when its
 * provider is disabled. A delayed task also removes the GPS listener after 10 seconds, while the
 * network listener has no such timeout. Callers get a position through getLastLocation, which
 * relies on the providers having refreshed their cached last known fix.
 */
package com.renvonia;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

public class LocationTracker {

	LocationManager mLocManager;

	public LocationTracker(Context context) {
		mLocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void updateLocation() {
		Logger.l("updateLocation");
		createLocationListeners();

		try {
			// Zero minimum time and distance ask for updates as soon as the provider has them;
			// each provider is tried separately, so a failure on one still lets the other
			// register.
			mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mUpdateNetworkLocationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mUpdateGPSLocationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The no-argument Handler binds to the calling thread's Looper, so updateLocation must run
		// on a thread that has one, and the removal task later runs on that same thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				removeGPSLocationListener();
			}
		}, 10000);

	}

	public boolean isLocationEnabled() {
		return mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public Location getLastLocation() {
		Location loc = null;
		try {

			loc = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// A GPS fix older than one hour (1000 * 60 * 60 = 3,600,000 ms) or missing falls back
			// to the network fix, which is returned without an age check and may itself be null.
			if (loc == null || (System.currentTimeMillis()-loc.getTime())>1000 * 60 * 60) {
				loc = mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc;
	}

	private LocationListener mUpdateNetworkLocationListener;
	private LocationListener mUpdateGPSLocationListener;

	/**
	 * A listener is only created when its field is null, so calling updateLocation again before a
	 * fix arrives reuses the existing listener object.
	 */
	private void createLocationListeners() {
		
		if (mUpdateNetworkLocationListener == null) {
			mUpdateNetworkLocationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					Logger.l("onNetworkLocationChanged=" + location);
					removeNetworkLocationListener();
				}

				@Override
				public void onProviderDisabled(String provider) {
					Logger.l("onProviderDisabled=" + provider);
					removeNetworkLocationListener();
				}

				@Override
				public void onProviderEnabled(String provider) {
					Logger.l("onProviderEnabled=" + provider);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					Logger.l("onStatusChanged=" + provider + "," + status + "," + extras);
				}
			};
		} else {
			Logger.l("Network location listener already created");
		}

		if (mUpdateGPSLocationListener == null) {
			mUpdateGPSLocationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					Logger.l("onGPSLocationChanged=" + location);
					removeGPSLocationListener();
				}

				@Override
				public void onProviderDisabled(String provider) {
					Logger.l("onProviderDisabled=" + provider);
					removeGPSLocationListener();
				}

				@Override
				public void onProviderEnabled(String provider) {
					Logger.l("onProviderEnabled=" + provider);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					Logger.l("onStatusChanged=" + provider + "," + status + "," + extras);
				}
			};
		} else {
			Logger.l("GPS location listener already created");
		}
	}

	/**
	 * Clearing the field lets the next updateLocation create a fresh listener; a second removal
	 * only logs.
	 */
	private void removeNetworkLocationListener() {
		try {
			if (mUpdateNetworkLocationListener != null) {
				Logger.l("removeNetworkLocationListener");
				mLocManager.removeUpdates(mUpdateNetworkLocationListener);
				mUpdateNetworkLocationListener = null;
			} else {
				Logger.l("Try to remove null network location listener");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeGPSLocationListener() {
		try {
			if (mUpdateGPSLocationListener != null) {
				Logger.l("removeGPSLocationListener");
				mLocManager.removeUpdates(mUpdateGPSLocationListener);
				mUpdateGPSLocationListener = null;
			} else {
				Logger.l("Try to remove null gps location listener");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
