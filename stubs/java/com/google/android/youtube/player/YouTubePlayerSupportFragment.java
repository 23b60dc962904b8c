// Stand-in for the YouTube Android player's YouTubePlayerSupportFragment: a support-library
// fragment that provides a YouTubePlayer once its view exists. No video is rendered: the view is a
// caption naming the cued video and the full-screen state; a tap on it acts as the player's
// full-screen button.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
	private static final String STATE_VIDEO = "youtube.videoId", STATE_FULLSCREEN = "youtube.fullscreen";

	private final Player player = new Player();
	private YouTubePlayer.OnInitializedListener pendingListener;
	private boolean restored;
	private TextView caption;

	public static YouTubePlayerSupportFragment newInstance() {
		return new YouTubePlayerSupportFragment();
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		if (listener == null) throw new NullPointerException("listener");
		if (developerKey == null || developerKey.trim().isEmpty()) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
			return;
		}
		pendingListener = listener;
		deliverWhenReady();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_VIDEO)) {
			player.videoId = savedInstanceState.getString(STATE_VIDEO);
			player.fullscreen = savedInstanceState.getBoolean(STATE_FULLSCREEN);
			restored = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		caption = new TextView(inflater.getContext());
		caption.setBackgroundColor(Color.BLACK);
		caption.setTextColor(Color.WHITE);
		caption.setGravity(Gravity.CENTER);
		caption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.showFullscreenButton) player.setFullscreen(!player.fullscreen);
			}
		});
		player.show();
		return caption;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		deliverWhenReady();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (player.videoId != null) {
			outState.putString(STATE_VIDEO, player.videoId);
			outState.putBoolean(STATE_FULLSCREEN, player.fullscreen);
		}
	}

	@Override
	public void onDestroyView() {
		caption = null;
		super.onDestroyView();
	}

	/** Like the real player, success is reported later, once the fragment's view is there. */
	private void deliverWhenReady() {
		if (pendingListener == null || getView() == null) return;
		final YouTubePlayer.OnInitializedListener listener = pendingListener;
		pendingListener = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, restored);
			}
		});
	}

	private final class Player implements YouTubePlayer {
		String videoId;
		boolean fullscreen, showFullscreenButton = true;
		int fullscreenControlFlags;
		PlayerStyle style = PlayerStyle.DEFAULT;
		OnFullscreenListener fullscreenListener;

		@Override
		public void cueVideo(String videoId) {
			this.videoId = videoId;
			show();
		}

		@Override
		public void setFullscreen(boolean fullscreen) {
			if (this.fullscreen == fullscreen) return;
			this.fullscreen = fullscreen;
			show();
			if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
		}

		@Override
		public void setFullscreenControlFlags(int flags) {
			// Flags are only stored and change nothing here, whereas the real player uses them to
			// decide how going full screen handles screen orientation and system UI.
			fullscreenControlFlags = flags;
		}

		@Override
		public void setPlayerStyle(PlayerStyle style) {
			// The style is only stored, whereas the real player shows fewer or no controls for
			// styles other than DEFAULT.
			this.style = style;
		}

		@Override
		public void setShowFullscreenButton(boolean show) {
			showFullscreenButton = show;
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
			fullscreenListener = listener;
		}

		void show() {
			if (caption == null) return;
			caption.setText(videoId == null ? "YouTube" : "YouTube video " + videoId + (fullscreen ? " (full screen)" : ""));
		}
	}
}
