/*
 * Plays a video bundled in the app's raw resources inside a VideoView with a media controller,
 * starting playback right away and keeping the screen on while the activity is shown.
 */
package it.moko.ilnostrocomune;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import it.moko.ilnostrocomune.custom.AnalyticsActivity;

public class FullscreenVideo extends AnalyticsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base activity runs
		// its own creation.
		forceOrientation = false;
		
		super.onCreate(savedInstanceState);

		inflateContent(R.layout.activity_fullscreen_video);

		VideoView videoPlayer = (VideoView) findViewById(R.id.activityFullscreenVideoPlayer);
		
		MediaController mediaController = new MediaController(this);
		
		videoPlayer.setMediaController(mediaController);
		
		try{
		
			//Carico la risorsa dalla directory raw
			String uriPath = "android.resource://it.moko.ilnostrocomune/" + R.raw.spot_viviamo_il_comune;
			
	        Uri uri = Uri.parse(uriPath);             
	        
	        videoPlayer.setVideoURI(uri);        
	        
	        //Mostro i controlli
	        mediaController.show();
	        
	        //Avvio il video
	        videoPlayer.start();
	        videoPlayer.setKeepScreenOn(true);
	        
		} catch (Exception e) {
		    // Any exception while loading or starting the video is only printed, so the activity
		    // stays open without playback.
		    e.printStackTrace();
		}
		
		//Setto il titolo
		setTitle("SPOT VIVIAMO IL COMUNE");		
		
	}

}
