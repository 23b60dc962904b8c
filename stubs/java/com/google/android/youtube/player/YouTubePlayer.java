// Stand-in for the YouTube Android player's YouTubePlayer interface and the nested types the app
// uses: the player handed to OnInitializedListener by a Provider.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	/** Loads the video's thumbnail and waits for the user to start it. */
	void cueVideo(String videoId);

	void setFullscreen(boolean fullscreen);

	void setFullscreenControlFlags(int flags);

	void setPlayerStyle(PlayerStyle style);

	void setShowFullscreenButton(boolean show);

	void setOnFullscreenListener(OnFullscreenListener listener);

	enum PlayerStyle {
		DEFAULT
	}

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface OnFullscreenListener {
		/** Called whenever the player enters or leaves full screen. */
		void onFullscreen(boolean fullscreen);
	}
}
