// Stand-in for the Shutterbug library's ShutterbugManager: downloads an image over
// HttpURLConnection on a background thread, decodes it with BitmapFactory and sets it on the
// ImageView on the main thread, keeping decoded images in a small memory cache.
package com.applidium.shutterbug.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShutterbugManager {
	private static final String TAG = "ShutterbugManager";
	private static ShutterbugManager sharedManager;

	private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "shutterbug");
		t.setDaemon(true);
		return t;
	});
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The url each view waits for, so a recycled list row only shows its latest image. */
	private final Map<ImageView, String> wanted = new WeakHashMap<>();

	public static synchronized ShutterbugManager getSharedImageManager(Context context) {
		if (sharedManager == null) sharedManager = new ShutterbugManager();
		return sharedManager;
	}

	/** Call on the main thread. A null or empty url leaves the view as it is. */
	public void download(final String url, final ImageView imageView) {
		if (url == null || url.isEmpty() || imageView == null) return;
		wanted.put(imageView, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(() -> {
			final Bitmap bitmap = fetch(url);
			if (bitmap == null) return;
			new Handler(Looper.getMainLooper()).post(() -> {
				cache.put(url, bitmap);
				if (url.equals(wanted.get(imageView))) imageView.setImageBitmap(bitmap);
			});
		});
	}

	private static Bitmap fetch(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() / 100 != 2) {
				Log.w(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) Log.w(TAG, "not an image: " + url);
				return bitmap;
			}
		} catch (Exception e) {
			Log.w(TAG, "download failed for " + url + ": " + e);
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}
}
