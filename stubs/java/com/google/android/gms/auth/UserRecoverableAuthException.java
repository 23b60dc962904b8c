// Stand-in for Google Play services' UserRecoverableAuthException: a sign-in failure the user can
// fix by going through the activity the intent starts.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	/** A copy of the intent to start for a result; null when there is none. */
	public Intent getIntent() {
		return intent == null ? null : new Intent(intent);
	}
}
