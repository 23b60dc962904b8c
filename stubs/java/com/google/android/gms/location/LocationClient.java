// Stand-in for Google Play services' LocationClient (the fused location client): hands on to the
// platform's android.location.LocationManager, using the GPS and network providers for high
// accuracy and the network provider otherwise. Callbacks arrive on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {
	private static final String TAG = "LocationClient";

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
	private LocationManager locationManager;
	private boolean connecting, connected;

	public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	@Override
	public void connect() {
		connecting = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) return;
				connecting = false;
				// In this stub, connecting only fetches the platform LocationManager on the main
				// looper, unlike the real client, which binds to Google Play services.
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager == null) {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
					return;
				}
				connected = true;
				callbacks.onConnected(null);
			}
		});
	}

	/** Stops every update; like the real client it does not call onDisconnected. */
	@Override
	public void disconnect() {
		connecting = false;
		connected = false;
		for (android.location.LocationListener l : listeners.values()) locationManager.removeUpdates(l);
		listeners.clear();
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		if (!connected) throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
		android.location.LocationListener platformListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (connected) listener.onLocationChanged(location);
			}
		};
		listeners.put(listener, platformListener);
		Location best = null;
		for (String provider : providersFor(request)) {
			try {
				// Only the request's minimum time and priority are read, and the distance is fixed
				// at 0. Settings such as smallest displacement, number of updates or expiration
				// therefore have no effect here, unlike in the fused client.
				locationManager.requestLocationUpdates(provider, request.getMinTime(), 0f, platformListener,
						Looper.getMainLooper());
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
			} catch (SecurityException | IllegalArgumentException e) {
				Log.w(TAG, "provider " + provider + " not usable: " + e);
			}
		}
		// A fix the platform already holds is handed on first, as the fused provider does.
		if (best != null) {
			final Location first = best;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listeners.containsKey(listener)) listener.onLocationChanged(first);
				}
			});
		}
	}

	private List<String> providersFor(LocationRequest request) {
		List<String> wanted = new ArrayList<>();
		if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) wanted.add(LocationManager.GPS_PROVIDER);
		wanted.add(LocationManager.NETWORK_PROVIDER);
		wanted.retainAll(locationManager.getAllProviders());
		return wanted;
	}
}
