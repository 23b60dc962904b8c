/*
 * Gives the screens the root address of the web services and hands out analytics trackers,
 * creating each one the first time it is asked for and reusing it after that.
 */
package it.moko.ilnostrocomune.custom;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Holds the base URL of the portal's web services and the analytics trackers.
 */
public class ViviamoIlComuneApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	public final String ROOT_DIR = "http://municipality-app.example/amministra/ws/";

	private static final String TRACKING_ID = "UA-00000000-0";

	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so that two threads asking at once for a name not yet in the map still share
	 * one tracker. Every name gets a tracker with the same tracking id, so with the single
	 * APP_TRACKER value the map never holds more than one entry.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID));
		}
		return trackers.get(trackerId);
	}
}
