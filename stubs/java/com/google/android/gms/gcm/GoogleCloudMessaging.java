// Stand-in for Google Play services' GoogleCloudMessaging: registration with the push service and
// the reading of a received push intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GoogleCloudMessaging {
	/** Type of a regular downstream message, one carrying the sender's data as extras. */
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";
	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) instance = new GoogleCloudMessaging(context);
		return instance;
	}

	/** The registration id of this app for the given senders; blocking, so not on the main thread. */
	public String register(String... senderIds) throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) throw new IOException("MAIN_THREAD");
		if (senderIds == null || senderIds.length == 0) throw new IllegalArgumentException("No senderIds");
		String key = context.getPackageName() + ":" + String.join(",", senderIds);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			return "APA91b" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** The message type of a received push intent; null when the intent is not a push message. */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) return null;
		String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
