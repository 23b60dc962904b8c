// Stand-in for Google Play services' GooglePlayServicesClient: a client that connects to the
// service and reports the connection through the two nested callback interfaces.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	void connect();

	void disconnect();

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		/** Called when the connection drops on its own, not after an explicit disconnect(). */
		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
