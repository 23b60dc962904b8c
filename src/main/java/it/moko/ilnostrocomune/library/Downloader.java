/*
 * Streams the body of an HTTP GET into a local file and reports the outcome as a boolean, so
 * callers never have to catch an exception.
 */
package it.moko.ilnostrocomune.library;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {

	/**
	 * Saves into file what a GET of fileURL returns. Returns false when the download fails.
	 */
	public static boolean DownloadFile(String fileURL, File file) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(fileURL).openConnection();
			// For an error status of 400 or above, or an unreachable host, this throws; the catch
			// then logs the URL and returns false.
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int letti;
			// Copies blocks of up to 8192 bytes until read returns -1 at the end of the stream.
			// For example, a 20000-byte body could arrive as 8192, 8192 and 3616 bytes.
			while ((letti = in.read(buffer)) > 0) {
				out.write(buffer, 0, letti);
			}
			out.close();
			in.close();
			connection.disconnect();
			return true;
		} catch (Exception e) {
			Log.e("Downloader", "download non riuscito: " + fileURL, e);
			return false;
		}
	}
}
