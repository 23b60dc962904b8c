// Stand-in for the YouTube Android player's YouTubeInitializationResult: why a player could or
// could not be initialized.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
	SUCCESS,
	/** initialize was given no developer key. */
	DEVELOPER_KEY_INVALID
}
