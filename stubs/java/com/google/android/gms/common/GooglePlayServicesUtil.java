// Stand-in for Google Play services' GooglePlayServicesUtil: availability check and the error
// dialog. The stand-in services live in the app itself, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class GooglePlayServicesUtil {

	private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		if (context == null) throw new NullPointerException("context");
		return ConnectionResult.SUCCESS;
	}

	/** Only a missing service can be fixed by the user, by installing it. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	/** A dialog whose button opens the store page of the service; null when nothing can be done. */
	public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
		if (!isUserRecoverableError(errorCode)) return null;
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services is missing (error " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE)), requestCode);
					}
				})
				.create();
	}
}
