/*
 * Splits activity starts into the first start, handled by onLoad, and starts after a restart,
 * handled by onReload, using two flags that those hooks clear. The YouTube player callbacks are
 * given empty defaults.
 */
package it.moko.ilnostrocomune.components;

import android.support.v4.app.FragmentActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

public abstract class ReloadActivity extends FragmentActivity implements YouTubePlayer.OnInitializedListener {

	private boolean onCreateFlag = true;
	private boolean onRestartFlag = false;
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(onCreateFlag) {
			onLoad();
		}
		
		if(onRestartFlag) {
			onReload();
		}
	}
	
	@Override
	protected void onRestart() {
		// Set before super so the onStart that follows a restart sees it and calls onReload.
		onRestartFlag = true;
		
		super.onRestart();
	}
	
	/**
	 * Overrides must call super, otherwise the flag stays set and onLoad runs on every start.
	 */
	protected void onLoad() {
		onCreateFlag = false;
	}
	
	protected void onReload() {
		onRestartFlag = false;
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider arg0,
			YouTubeInitializationResult arg1) {
		
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean arg2) {
		
	}

}
