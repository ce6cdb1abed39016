// Stand-in for the Google Analytics SDK v1 (libGoogleAnalytics.jar): records and sends nothing,
// never throws.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return sInstance;
	}

	public void start(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	/** Returns false: there is nothing to send. */
	public boolean dispatch() {
		return false;
	}
}
