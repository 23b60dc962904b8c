// Stand-in for Google Analytics' HitBuilders: builds the parameter map of a hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	static final String HIT_TYPE = "hitType";
	static final String SCREEN_NAME = "screenName";

	/** A screen view hit; the tracker adds its current screen name. */
	public static class AppViewBuilder {
		private final Map<String, String> params = new HashMap<>();

		public AppViewBuilder() {
			params.put(HIT_TYPE, "appview");
		}

		public Map<String, String> build() {
			return new HashMap<>(params);
		}
	}
}
