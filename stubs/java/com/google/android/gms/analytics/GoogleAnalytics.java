// Stand-in for Google Analytics' GoogleAnalytics: the per-process analytics instance that makes
// trackers and is told when activities start and stop. Nothing is sent anywhere; it logs.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
	static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (context == null) throw new NullPointerException("context");
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void reportActivityStart(Activity activity) {
		Log.i(TAG, "activity start: " + activity.getClass().getName());
	}

	public void reportActivityStop(Activity activity) {
		Log.i(TAG, "activity stop: " + activity.getClass().getName());
	}
}
