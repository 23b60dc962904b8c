// Stand-in for Google Analytics' Tracker: keeps the current screen name and "sends" each hit by
// logging one line with its parameters.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<>(params);
		if (screenName != null && !hit.containsKey(HitBuilders.SCREEN_NAME)) hit.put(HitBuilders.SCREEN_NAME, screenName);
		Log.i(GoogleAnalytics.TAG, "hit for " + trackingId + ": " + hit);
	}
}
