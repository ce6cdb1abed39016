/*
 * Shows a full-screen banner ad before opening another activity whose class name arrives in the
 * activityName extra. onCreate shows a progress dialog, builds the intent for that target,
 * requests the ad and schedules runnables on one Handler. Several paths start the target: the
 * delay after the ad loads, the 6-second fallback, the failure callback, the close button, and a
 * resume after the ad sent the user out of the app. onDestroy and closeOnClick remove all of the
 * Handler's pending runnables.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;

public class InterstitialActivity extends Activity {

	private static final String TAG = "InterstitialActivity";

	
	 /**
	  * Built once in onCreate and reused by every path that leaves this screen.
	  */
	 Intent intent;
	 String nextActivity;
	 LinearLayout adFrame;
	 AdView adView;
	 ProgressDialog pd;
	
	 Handler mHandler = new Handler();
	 
	 /**
	  * Set when the ad takes the user out of the app; it blocks the delayed launch and makes
	  * onResume start the target on return.
	  */
	 boolean isAdClicked=false;
	 /**
	  * Set when no ad arrives; the fallback runnable checks it so it does not start the target
	  * that the failure callback already started.
	  */
	 boolean isAdFailed=false;
	 String unitId;
	 
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_ad);
		
		adFrame= (LinearLayout) findViewById(R.id.adFrame);
		pd = ProgressDialog.show(InterstitialActivity.this, "", getString(R.string.loading),true,false);

		// name of the activity to open after the ad
		nextActivity = getIntent().getStringExtra("activityName");
		
		
		// intent for opening the next activity- after interstitialAd
		intent = 
				new Intent(this, InterstitialActivity.class);
		// The intent is first aimed at this class only to read the app's package name, then
		// retargeted to the nextActivity class within that package.
		String packageName = intent.getComponent().getPackageName();
		Log.d(TAG, " mPackage="+packageName);
		intent.setComponent(
				new ComponentName(packageName, nextActivity));
		
		
		
	    unitId = "YOUR_AD_UNIT_ID";
	    Log.i(TAG, "unitId="+unitId);
		adView = new AdView(this, new AdSize(320,480),unitId);
		adView.setLayoutParams(new LinearLayout.LayoutParams(480,720));
		adView.loadAd(new AdRequest());
		adFrame.addView(adView);
		
		adView.setAdListener(new AdListener() {

			public void onDismissScreen(Ad arg0) {

				Log.d(TAG, "onDismissScreen(interstitialAd)");
			}

			public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {

				Log.d(TAG, "onFailedToReceiveAd (interstitialAd)");
				
				// in case of failed to receive ad
				// - dismiss progress dialog
				// - go to activity which was requested
				pd.dismiss();
				isAdFailed = true;
				startActivity(intent);
			}

			public void onLeaveApplication(Ad arg0) {

				isAdClicked = true;
				Log.d(TAG, "onLeaveApplication(interstitialAd)");
			}

			public void onPresentScreen(Ad arg0) {

				Log.d(TAG, "onPresentScreen (interstitialAd)");
			}

			public void onReceiveAd(Ad ad) {

				// in case of received ad
				// - dismiss progress dialog
				if (adView.isReady()){
					pd.dismiss();
				}
				adFrame.setVisibility(View.VISIBLE);
				
				// in case if user has not pressed ad banner - 
				// open next screen after a delay
				findViewById(R.id.interstitial_close).setVisibility(View.VISIBLE);
				
				// After FULL_SCREEN_AD_TIME milliseconds the target opens, unless the ad was
				// tapped in the meantime.
				mHandler.postDelayed( new Runnable(){
					@Override
					public void run() {
						if (!isAdClicked) {
							Log.d(TAG, "3 seconds after...");
							
							try {
								pd.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							startActivity(intent);
						}
					}
				}, RenvoNiaApp.FULL_SCREEN_AD_TIME);
				
				
			}

		});

		// Fallback after 6000 ms: unless loading failed (in which case the target was already
		// started), it dismisses the dialog and starts the target if the ad is still not ready.
		mHandler.postDelayed( new Runnable(){
									
				@Override
				public void run() {
					Log.d(TAG, "3 seconds after...");
					if (!isAdFailed){
						pd.dismiss();
						try {
							if (!adView.isReady()){
								pd.dismiss();
								startActivity(intent);
							}							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}									
				}
			
		}, 6000);
	}

	public void onResume(){
		super.onResume();
		// The flag is reset before starting the target so a later resume does not start it again.
		if (isAdClicked){
			isAdClicked = false;
    		startActivity(intent);
    	}
	}

	
	@Override
    protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
    	super.onDestroy();
    	// Removes every pending runnable, including both timers, so neither can start the target
    	// after this activity is destroyed.
    	mHandler.removeCallbacksAndMessages(null);
    	if (adView!=null){
    		adView.removeAllViews();
	    	adView.destroy();
    	}
    }
	

	public void closeOnClick(View v){
		
		// interrupt timer which opens next activity after X seconds
		mHandler.removeCallbacksAndMessages(null);
		startActivity(intent);
	}

}
