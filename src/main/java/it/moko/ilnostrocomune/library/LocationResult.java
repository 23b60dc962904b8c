package it.moko.ilnostrocomune.library;

import android.location.Location;

/**
 * Callback used by LocationManager. The location is null when none was found in time.
 */
public abstract class LocationResult
{
	// virtual function. Override it
	public abstract void gotLocation(Location location);
}
