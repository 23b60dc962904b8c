package it.moko.ilnostrocomune;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import it.moko.ilnostrocomune.custom.AnalyticsActivity;

public class FullscreenYoutube extends AnalyticsActivity {

	String codiceYoutubeVideo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		forceOrientation = false;
		
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.activity_fullscreen_youtube);


		//Istanzio il player di youtube
		YouTubePlayerSupportFragment fragmentYouTube = YouTubePlayerSupportFragment.newInstance();
		fragmentYouTube.initialize(getResources().getString(R.string.youtubeAPIKey), this);
		getSupportFragmentManager().beginTransaction().add(R.id.activityFullscreenYoutubePlayer, fragmentYouTube).commit();
		
		codiceYoutubeVideo = getIntent().getStringExtra("codiceVideo");
		
		String titoloVideo = getIntent().getStringExtra("titoloVideo");
		setTitle(titoloVideo);
				
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {

		//Se non sta già riproducendo un video
		if(!wasRestored){
			
			//Carica il video da riprodurre
			player.cueVideo(codiceYoutubeVideo);
			
			//Imposta i flag di controllo del fullscreen e avvia il player in fullscreen
			player.setFullscreenControlFlags(8);
			player.setFullscreen(true);
			
			//Usa lo stile di default del player
			player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
			
			//Disabilita il pulsante fullscreen
			player.setShowFullscreenButton(false);
			
		}
		
		
		
	}
	
}
