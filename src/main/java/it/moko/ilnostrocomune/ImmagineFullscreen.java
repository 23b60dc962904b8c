/*
 * Shows one image full-screen on a black background in a GestureImageView, taking it either from a
 * URL or from a drawable resource, depending on the intent extras.
 */
package it.moko.ilnostrocomune;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.applidium.shutterbug.utils.ShutterbugManager;
import com.polites.android.GestureImageView;

public class ImmagineFullscreen extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String immagine;
		LinearLayout contenitoreSchermoIntero;
		GestureImageView schermoIntero;
		Bundle extrasIntent;
		
		String imageRetriever;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_immagine_fullscreen);
		
		// The extras bundle must be present, because it is read below without a null check.
		extrasIntent = this.getIntent().getExtras();

		contenitoreSchermoIntero = (LinearLayout) findViewById(R.id.backgroundFullscreen);		
		contenitoreSchermoIntero.setBackgroundColor(Color.BLACK);
		
		schermoIntero = (GestureImageView) findViewById(R.id.immagineSchermoIntero);
		
		// imageType defaults to url; any other value makes immagine be read as an int resource id
		// instead of a URL string.
		imageRetriever = "url";
		if (extrasIntent.containsKey("imageType")) {
			imageRetriever = extrasIntent.getString("imageType","url");
		}
		
		if (imageRetriever.equals("url")){
			immagine = extrasIntent.getString("immagine");
			ShutterbugManager.getSharedImageManager(this).download(immagine, schermoIntero);
		}
		else {
			schermoIntero.setImageResource(extrasIntent.getInt("immagine"));
		}
	}
}
