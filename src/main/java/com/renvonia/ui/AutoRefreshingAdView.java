/*
 * Wraps an ad banner that loads an ad as soon as it is built and, once restarted, reloads it every
 * 30 seconds through a self-reposting Runnable on the Handler created with the view. Callers pair
 * stopRefreshing on pause with restartAd on resume; stopRefreshing records how much of the current
 * 30-second window remains, so restartAd keeps the cadence instead of starting a fresh interval.
 * The view hides itself when a load fails and shows again when one succeeds.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * An {@link AdView} that supports automatically refreshing ads.
 */
public class AutoRefreshingAdView extends AdView implements AdListener {

	private static final String TAG = "AutoRefreshingAdView";
	private static final int AUTO_REFRESH_TIME = 30000;
	private Handler mHandler;
	private AdRequest mRequest;
	private long mLastPost;
	private int mDelay;

	public AutoRefreshingAdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity, adSize, adUnitId);
		init();
	}

	public AutoRefreshingAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout editor builds views in edit mode, where the Handler, listener and first ad
		// load are skipped.
		if (!this.isInEditMode()) {
			init();
		}
	}

	public AutoRefreshingAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mHandler = new Handler();
		// With mDelay at the full 30 seconds, a restartAd before any stopRefreshing waits a whole
		// interval, since the first ad was just loaded.
		mLastPost = System.currentTimeMillis();
		mDelay = AUTO_REFRESH_TIME;
		this.setAdListener(this);
		mRequest = new AdRequest();
		loadAd(mRequest);
	}

	private Runnable postAd = new Runnable() {
		@Override public void run() {
			Log.i(TAG, "refreshing ad");
			loadAd(mRequest);
			// Reposts itself so reloads continue every 30 seconds until stopRefreshing clears the
			// queue.
			mHandler.postDelayed(this, AUTO_REFRESH_TIME);
			mLastPost = System.currentTimeMillis();
		}
	};

	private void refreshAd(final int delay) {
		mHandler.postDelayed(postAd, delay);
	}

	public void stopRefreshing() {
		// Get rid of the delayed post that is waiting in the queue.
		mHandler.removeCallbacksAndMessages(null);
		// Example: a last refresh 12,000 ms ago gives a delay of 18,000 ms; a gap over 30,000 ms
		// gives 30,000, and a negative gap from a clock moved backwards gives 0.
		long diff = System.currentTimeMillis() - mLastPost;
		if (diff < 0) {
			mDelay = 0;
		}
		else if (diff > AUTO_REFRESH_TIME) {
			mDelay = AUTO_REFRESH_TIME;
		}
		else {
			mDelay = (int) (AUTO_REFRESH_TIME - diff);
		}
		Log.i(TAG, "delay: " + mDelay);
	}
	
	public void restartAd() {
		// Queue up the refresh.
		refreshAd(mDelay);
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.i(TAG, this.getClass().getSimpleName() + ": " + "onReceiveAd");		
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		Log.i(TAG, "onFailedToReceiveAd - error code: " + errorCode.name());		
		// GONE rather than INVISIBLE, so a failed banner takes no layout space.
		setVisibility(View.GONE);
	}

	@Override
	public void onPresentScreen(Ad ad) {
		Log.i(TAG, this.getClass().getSimpleName() + ": " + "onPresentScreen");		
	}

	@Override
	public void onDismissScreen(Ad ad) {
		Log.i(TAG, this.getClass().getSimpleName() + ": " + "onDismissScreen");		
	}

	@Override
	public void onLeaveApplication(Ad ad) {
		Log.i(TAG, this.getClass().getSimpleName() + ": " + "onLeaveApplication");		
	}
}
