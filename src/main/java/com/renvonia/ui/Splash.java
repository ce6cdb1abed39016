/*
 * Shows a splash screen with an ad while per-zone ad counts are fetched, then starts Main. The
 * count fetch runs on a worker thread that keeps the splash up for at least MIN_SPLASH_TIME and
 * posts its result back; the ad reports through a listener. Both sides record their outcome in
 * splashAdState and call startMain, which starts Main only after both have reported. Main starts
 * after the ad's display time if the ad loaded, and at once if it failed. Back, onStop and
 * closeOnClick cut this short.
 */
package com.renvonia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetAdsCountByZones;
import com.renvonia.objects.AdCount;

import java.util.HashMap;
import java.util.Iterator;

public class Splash extends BaseActivity {

	/** Minimum time to show the splash (or ad if set) screen */
	private static final long MIN_SPLASH_TIME = 2000;

	String TAG = "Splash";
	
	/**
	 * Set when the screen stops or back is pressed. Every path that starts Main checks it, except
	 * closeOnClick.
	 */
	private boolean mCanceled;

	/**
	 * Intent for Main. The worker adds one extra per zone before Main is started.
	 */
	private Intent intent;
	private Handler mHandler = new Handler();
	
	private AdView splashAdView;
	/**
	 * Shared progress of the ad load and the count fetch. Each event updates it and then calls
	 * startMain, which acts only on BOTH_READY or AD_FAILED_DOWNLOAD_READY.
	 */
	SplashAdState splashAdState = SplashAdState.WAITING;
	boolean needToShowFlashAd = false;
	/**
	 * Set when the ad sends the user out of the app, which skips the delayed start of Main.
	 */
	boolean isAdClicked = false;
	boolean failedReceivingSplashAd = true;
	private LinearLayout adFrame;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		intent = new Intent(this, Main.class);
		
		// Without a network the screen closes at once, and neither the fetch nor the ad is
		// started.
		if (!mApp.isNetworkAvail()) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			finish();
			
		} else {

			startUpdateThread();
	
			// Try to submit updated location while the splash is loading
			try {
				// A location failure is printed and does not stop the splash.
				mApp.getLocationTracker().updateLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			 // Create the adView
            splashAdView = new AdView(this, new AdSize(320, 480), "/7047/RenvoNia_Android_Transitions/RenvoNia_Android_Transitions_Splash");

            // Initiate a generic request to load it with an ad
            splashAdView.loadAd(new AdRequest());
            
            // The ad view is added to the frame right away. startMain makes the frame visible once
            // both sides are ready.
            adFrame = (LinearLayout)findViewById(R.id.ad_splash);
            adFrame.addView(splashAdView);
             
            splashAdView.setAdListener(new AdListener() {
                
                @Override
                public void onReceiveAd(Ad ad) {
                    Log.d(TAG, "onReceiveAd (interstitialAd)");
                    // If the counts arrived first, the ad completes the pair. Otherwise the state
                    // waits as AD_READY.
                    if(splashAdState == SplashAdState.DOWNLOAD_THREAD_READY) {
                        splashAdState = SplashAdState.BOTH_READY;
                    } else {
                        splashAdState = SplashAdState.AD_READY;
                    }
                    Log.d(TAG, "splashAdState = " + splashAdState);
                    startMain();
                }
                
                @Override
                public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
                    Log.d(TAG, "onFailedToReceiveAd (interstitialAd)");
                    // A failed ad after the counts lets Main start at once. Before the counts
                    // arrive, the state waits as AD_FAILED.
                    if(splashAdState == SplashAdState.DOWNLOAD_THREAD_READY) {
                        splashAdState = SplashAdState.AD_FAILED_DOWNLOAD_READY;
                    } else {
                        splashAdState = SplashAdState.AD_FAILED;
                    }
                    Log.d(TAG, "splashAdState = " + splashAdState);
                    startMain();
                }
                
                @Override
                public void onPresentScreen(Ad ad) {
                    Log.d(TAG, "onPresentScreen (interstitialAd)");
                }
                
                @Override
                public void onDismissScreen(Ad ad) {
                    Log.d(TAG, "onDismissScreen(interstitialAd)");

                }
                
                @Override
                public void onLeaveApplication(Ad ad) {
                    Log.d(TAG, "onLeaveApplication(interstitialAd)");
                    isAdClicked = true;
                }
            });
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping, including when Main starts, finishes this screen and blocks any pending start
		// through mCanceled.
		mCanceled = true;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean retVal = true;

		// Back cancels the pending start, closes the splash and consumes the key. Other keys
		// return false.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			Logger.l("loading canceled");
			mCanceled = true;
			finish();
			
		} else {
			retVal = false;
		}
		
		return retVal;
	}

	private void startUpdateThread() {
		// The handler is created on the thread running onCreate, so the block posted back runs on
		// the main thread.
		final Handler handler = new Handler();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The start time is taken before the 300 ms pause, so the pause counts toward
				// MIN_SPLASH_TIME. If the fetch ends 500 ms in, the thread sleeps 1500 ms more.
				// Past 2000 ms it posts at once.
				long startTime = System.currentTimeMillis();

				// Short delay before requesting the ad counts
				try {
					Thread.sleep(300);
				} catch (Exception ex) {
				}

				GetAdsCountByZones method = new GetAdsCountByZones(RenvoNiaApp.getInstance(Splash.this));
				method.call();
				
				final HashMap<String, AdCount> adCounts = method.getCounts();
				
				long delta = System.currentTimeMillis() - startTime;
				if (delta < MIN_SPLASH_TIME) {
					try {
						Thread.sleep(MIN_SPLASH_TIME - delta);
					} catch (InterruptedException e) {
					}
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "mCanceled=" + mCanceled);
						if (!mCanceled) {
							// Each count becomes an extra on the Main intent, keyed by its zone.
							Iterator<String> iter = adCounts.keySet().iterator();
							while (iter.hasNext()) {
								AdCount adCount = adCounts.get(iter.next());
								intent.putExtra(adCount.mZone, adCount.mAdCount);
							}
							
							// This mirrors the ad callbacks. Counts that arrive after a loaded ad
							// complete the pair, and counts that arrive after a failed ad allow an
							// immediate start. Otherwise the state waits as DOWNLOAD_THREAD_READY.
							if(splashAdState ==SplashAdState.AD_READY) {
							    splashAdState = SplashAdState.BOTH_READY;
							} else if (splashAdState == SplashAdState.AD_FAILED){
							    splashAdState = SplashAdState.AD_FAILED_DOWNLOAD_READY;
                            } else {
                                splashAdState = SplashAdState.DOWNLOAD_THREAD_READY;
                            }
							Log.d(TAG, "splashAdState = " + splashAdState);
                            startMain();

						}
					}
				});
				
			}
		});
		
		thread.start();
	}
	
	/**
	 * With both sides ready, the close control and the ad frame are shown, and Main starts after
	 * RenvoNiaApp.FULL_SCREEN_AD_TIME unless the ad was clicked or loading was canceled. With a
	 * failed ad and the counts ready, Main starts at once. Any other state waits for the next
	 * event.
	 */
	private void startMain() {
	    Log.d(TAG, "splashAdState=" + splashAdState);
	    if(splashAdState == SplashAdState.BOTH_READY) {
			findViewById(R.id.interstitial_close).setVisibility(View.VISIBLE);
			adFrame.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
	                if(!isAdClicked && !mCanceled) {
	                    Logger.l("Start main");
	                    startActivity(intent);
	                }
				}
			}, RenvoNiaApp.FULL_SCREEN_AD_TIME);		    

	    } else if(splashAdState == SplashAdState.AD_FAILED_DOWNLOAD_READY && !mCanceled) {
	        startActivity(intent);
	    }
	}
	
    public void closeOnClick(View v) {
        // The pending timed start is removed first, so Main is not started a second time from this
        // screen.
        mHandler.removeCallbacksAndMessages(null);     
        startActivity(intent);
    }
    
    enum SplashAdState {
        AD_READY,
        DOWNLOAD_THREAD_READY,
        BOTH_READY,
        AD_FAILED,
        AD_FAILED_DOWNLOAD_READY,
        WAITING;
    }
}
