// Stand-in for Google Play services' LocationRequest: the quality of service asked of
// LocationClient.requestLocationUpdates (priority and update intervals in milliseconds).
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int priority;
	private long interval;
	private long fastestInterval = -1;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
		fastestInterval = millis;
		return this;
	}

	int getPriority() {
		return priority;
	}

	/** The platform is asked for updates as often as the fastest interval allows. */
	long getMinTime() {
		return fastestInterval < 0 ? interval : Math.min(interval, fastestInterval);
	}
}
