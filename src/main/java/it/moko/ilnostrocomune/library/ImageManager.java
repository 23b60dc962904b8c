package it.moko.ilnostrocomune.library;

import android.content.Context;

/**
 * Image helper of the activities and adapters; the images themselves are loaded by ShutterbugManager.
 */
public class ImageManager {

	Context context;

	public ImageManager(Context context) {
		this.context = context;
	}
}
