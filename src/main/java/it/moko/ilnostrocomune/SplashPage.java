package it.moko.ilnostrocomune;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import it.moko.ilnostrocomune.custom.PreferenceManager;

/**
 * Entry screen. It waits 3 seconds, then opens Home if a comune is saved, otherwise SceltaComune.
 */
public class SplashPage extends Activity {
	
	// Holds the pending redirect, so that onStop can drop it.
	private Handler handler;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		// Get orientation from resources and apply it
		boolean portrait = getResources().getBoolean( R.bool.portrait_only );

		if( portrait ) {
			// portrait_only can differ per resource qualifier, so the orientation lock follows the
			// device configuration.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.splash_page);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();

		// Get the preference manager
		final PreferenceManager gestorePreferenze = new PreferenceManager(this);

		// Leave the page after ~3 seconds
		handler = new Handler(); 
		
		// Checked in onStart, so the destination depends on the preferences at that moment, not
		// when the delay ends.
		if( gestorePreferenze.comuneSettato() )
		{
			handler.postDelayed(new Runnable() {

                public void run() {

                    Intent goToHome = new Intent(SplashPage.this, Home.class);
                    startActivity(goToHome);
                    finish();

                }

            }, 3000);
			
		}
		else
		{
	        handler.postDelayed(new Runnable() {
	
	            public void run() {

	                Intent goToSceltaComune = new Intent(SplashPage.this, SceltaComune.class);
	                startActivity(goToSceltaComune);
	                finish();
	                
	            }
	
	        }, 3000);	
		}
		
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// A redirect still pending is dropped; onStart posts a new one.
		handler.removeCallbacksAndMessages(null);
	}

}
