// Stand-in for the legacy AdMob SDK: an ad container that fills no ad. Every loadAd posts
// onFailedToReceiveAd(NO_FILL) to the main looper, so screens waiting for an ad go on.
package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private AdListener mListener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The request is ignored here, whereas the SDK fetches an ad over the network.
	 */
	public void loadAd(AdRequest request) {
		// The listener is read when the post runs: callers set it after loadAd.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				AdListener listener = mListener;
				if (listener != null) {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public boolean isReady() {
		return false;
	}

	public void destroy() {
		mListener = null;
	}
}
