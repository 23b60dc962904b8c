/*
 * Adds Google Analytics screen tracking to the base activity. Each start reports the activity
 * start and sends an app-view hit named after the concrete subclass's simple class name.
 */
package it.moko.ilnostrocomune.custom;

import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsActivity extends ViviamoIlComuneActivity {

	Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs super.onCreate to run first, because application and self are assigned there.
		tracker = application.getTracker(ViviamoIlComuneApplication.TrackerName.APP_TRACKER);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		GoogleAnalytics.getInstance(this).reportActivityStop(self);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		GoogleAnalytics.getInstance(this).reportActivityStart(self);
		
		String activityName = self.getClass().getSimpleName();
		track(activityName);
	}
	
	protected void track(String name) {
		tracker.setScreenName(name);
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}

}
