/*
 * Lets the user pick a comune, either from a list of nearby ones or by text search, then downloads
 * that comune's data, stores it in the preferences and opens Home. onCreate builds the UI. onLoad
 * asks for the device position and passes it, or a fixed fallback, to onPosizioneRecuperata, which
 * fetches the nearby list once. Both the nearby fetch and the search end in popolaListaComuni,
 * which replaces listaComuni and its adapter. While no comune is saved, the screen is a required
 * first step: navigation controls are hidden and back quits.
 */
package it.moko.ilnostrocomune;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.moko.ilnostrocomune.adapter.ListaComuniAdapter;
import it.moko.ilnostrocomune.classes.Comune;
import it.moko.ilnostrocomune.classes.DatiComune;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.LocationManager;
import it.moko.ilnostrocomune.library.LocationResult;
import it.moko.ilnostrocomune.library.ViewProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceltaComune extends AnalyticsActivity {

	/**
	 * Replaced on every result by popolaListaComuni. The item click handler reads it by position,
	 * so it must be the list the current adapter was built from.
	 */
	ArrayList<Comune> listaComuni;
	ListView lista;
	EditText boxRicerca;
	/**
	 * Set in onPosizioneRecuperata and reused by both the nearby query and the text search.
	 */
	double lat, lng;

	/**
	 * Only the first call of onPosizioneRecuperata goes ahead, whether it comes from the location
	 * callback or from the no-provider fallback.
	 */
	boolean passaggio = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.scelta_comune);

        // No comune is saved yet, so back, menu and title are hidden and the user can only pick
        // one.
        if( !gestorePreferenze.comuneSettato() ) {
            this.hideBackButton();
            this.hideMenuButton();
            setTitle("");
            this.hideTitle();

            gestorePreferenze.setVersionNumber("18");
        }
        else
        {
            setTitle("ELENCO COMUNI");
        }

		listaComuni = new ArrayList<Comune>();

		
		// LISTENERS

		LinearLayout container = (LinearLayout) findViewById(R.id.sceltaComuneContainer);

		lista = (ListView) findViewById(R.id.sceltaComuneLista);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Scarico i dati del comune scelto
				scaricaDatiComune(listaComuni.get(position));

			}
		});

		// Every TextView under the container gets the DINLight font. EditText is a TextView
		// subclass, so the search box gets it too.
		ViewProcessor processor = new ViewProcessor();

		// Set the default DIN font to the widgets
		processor.arrayWalk(container, new ViewProcessor.ViewWalker()
		{
			@Override
			public void process(View v) {
				if( v instanceof TextView )
				{
					TextView testo = (TextView) v;

					setFontFace(testo, "DINLight");
				}
			}
		});

		boxRicerca = (EditText) findViewById(R.id.sceltaComuneTesto);
		boxRicerca.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if( !hasFocus )
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}

			}
		});

		LinearLayout avviaRicerca = (LinearLayout) findViewById(R.id.sceltaComuneAvviaRicerca);
		avviaRicerca.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing focus fires the focus listener above, which hides the keyboard before
				// the search starts.
				boxRicerca.clearFocus();
				avviaRicerca( boxRicerca.getText().toString() );

			}
		});
		
	}	

	/**
	 * While no comune is saved, every key press but back is consumed here; back quits through
	 * onBackPressed.
	 */
	public boolean onKeyDown(int keycode, KeyEvent e) {
		
		// Do not let the user switch city if no city is set
		return	(gestorePreferenze.comuneSettato() || keycode == KeyEvent.KEYCODE_BACK ? super.onKeyDown(keycode, e) : true);
	}


	/* METODI METODI METODI */
	public void onLoad()
	{
		super.onLoad();

        // The loading indicator started here is stopped in onPosizioneRecuperata, on both its
        // success and failure paths.
        gestoreLoading.start();

        // get location
        LocationManager locationManager = new LocationManager( 	this,
                new LocationResult(){

                    @Override
                    public void gotLocation( Location location) {
                        // onPosizioneRecuperata is also called directly when getLocation returns
                        // false. The passaggio flag stops a later callback from running it again.
                        onPosizioneRecuperata(location);
                    }

                },
                8,
                1000.0F
        );

        // try
        if (!locationManager.getLocation()) {

            // if no provider is enabled
            onPosizioneRecuperata(null);

        }

	}

    private void onPosizioneRecuperata(Location location)
    {
        if( !passaggio ) {
            passaggio = true;

            // With no location, the fixed coordinates below are used. Both are positive, so the
            // nearby query still carries a position.
            if (location != null) {

                lat = location.getLatitude();
                lng = location.getLongitude();

            } else {

                lat = 44.7326021;
                lng = 10.7876726;

            }

            // Scarico l'elenco dei comuni vicini
            if (!scaricaComuniVicini()) {

                // Se non riesco ad avviare il task
                gestoreLoading.stop();
                alert.showDialog("Impossibile recuperare l'elenco dei comuni. Verificare la connessione e riprovare");

            } else {

                // Nascondo il loading
                gestoreLoading.stop();

            }
        }
    }

	private boolean scaricaComuniVicini()
	{
		// Start downloading json data
		String ricercaVicini = "comuni_vicini.php" + ( ( lat >= 0 && lng >= 0 )?"?lat=" + lat + "&lng=" + lng:"" );

		AsyncJSONCall downloadComuniVicini = new AsyncJSONCall(this, application.ROOT_DIR + ricercaVicini,
				new AsyncJSONCall.AsyncCallMethod() {

					@Override
					public void onPostExecute(String result) {
						popolaListaComuni(result);
					}

				}, gestoreLoading);
		// Returns eseguiTask's result, which onPosizioneRecuperata takes as whether the download
		// could be started.
		return downloadComuniVicini.eseguiTask();
	}

	private void avviaRicerca( String testoRicerca )
	{		
		// Il testo va codificato per non alterare la query string
		String testoCodificato;
		try {
			// Encoding turns "Reggio Emilia" into "Reggio+Emilia". If UTF-8 is unsupported, the
			// raw text is used.
			testoCodificato = URLEncoder.encode(testoRicerca, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			testoCodificato = testoRicerca;
		}

		// Start downloading json data
		String ricercaComuni = "ricerca_comuni_android.php" + ( ( lat >= 0 && lng >= 0 )?"?lat=" + lat + "&lng=" + lng + "&":"?" ) + "testo=" + testoCodificato;
				
		AsyncJSONCall downloadComuniRicerca = new AsyncJSONCall(this, application.ROOT_DIR + ricercaComuni,
				new AsyncJSONCall.AsyncCallMethod() {

					@Override
					public void onPostExecute(String result) {
						popolaListaComuni(result);
					}

				}, gestoreLoading);
		if( !downloadComuniRicerca.eseguiTask() )
		{
			alert.showDialog("Impossibile recuperare l'elenco dei comuni. Verificare la connessione e riprovare");
		}
	}
	
	private void popolaListaComuni( String jsonString )
	{		
		// The list is rebuilt for each result. A parse failure keeps the comuni read so far,
		// still sets the adapter and tells the user.
		listaComuni = new ArrayList<Comune>();
		try {
			JSONArray listaComuniJSON = new JSONArray( jsonString );
			int dimensioneLista = listaComuniJSON.length();
			
			for (int j=0; j<dimensioneLista; j++) { 		
				JSONObject comuneJSON = listaComuniJSON.getJSONObject(j);
				
				// Only placeName and id_comune are required. A missing distanza becomes 0.0.
				listaComuni.add(
					new Comune(
						comuneJSON.getString("placeName"),
						comuneJSON.getString("id_comune"),
						( comuneJSON.has("distanza") ? comuneJSON.getDouble("distanza") : 0.0 )		
					)
				);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			alert.showDialog("Impossibile recuperare l'elenco dei comuni. Verificare la connessione e riprovare");
		}
		
				
		ListaComuniAdapter adapterComuni = new ListaComuniAdapter(this, getLayoutInflater(), listaComuni);
		lista.setAdapter(adapterComuni);
	}

	private void scaricaDatiComune( final Comune comuneSelezionato )
	{
        Log.i("url",application.ROOT_DIR + "dati_comune.php?id_comune=" + comuneSelezionato.idComune);

		// Start downloading json data
		AsyncJSONCall scaricaComune = new AsyncJSONCall( this, application.ROOT_DIR + "dati_comune.php?id_comune=" + comuneSelezionato.idComune,
				new AsyncJSONCall.AsyncCallMethod() {

					@Override
					public void onPostExecute(String result) {
						try {

							JSONObject datiComuneJSON = new JSONObject(
									result);

							// Every field is optional: missing text becomes "" and missing
							// coordinates become -1. Coordinates arrive as strings and are parsed,
							// so a non-numeric value throws into the catch below.
							DatiComune datiComune = new DatiComune(
									( datiComuneJSON.has("immagine") ? datiComuneJSON.getString("immagine") : "" ),
									( datiComuneJSON.has("id_comune") ? datiComuneJSON.getString("id_comune") : "" ),
									( datiComuneJSON.has("latitudine") ? Double.parseDouble(datiComuneJSON.getString("latitudine")) : -1 ),
									( datiComuneJSON.has("longitudine") ? Double.parseDouble(datiComuneJSON.getString("longitudine")) : -1 ),
									( datiComuneJSON.has("video") ? datiComuneJSON.getString("video") : "" ),
									( datiComuneJSON.has("indirizzo_municipio") ? datiComuneJSON.getString("indirizzo_municipio") : "" ),
									( datiComuneJSON.has("telefono") ? datiComuneJSON.getString("telefono") : "" ),
									( datiComuneJSON.has("fax") ? datiComuneJSON.getString("fax") : "" ),
									( datiComuneJSON.has("pec") ? datiComuneJSON.getString("pec") : "" ),
									( datiComuneJSON.has("id_iniziativa") ? datiComuneJSON.getString("id_iniziativa") : "" ),
									( datiComuneJSON.has("tipologia") ? datiComuneJSON.getString("tipologia") : "" )
							);

							// Impostazione del comune e salvataggio delle preferenze
							gestorePreferenze.impostaDatiComune( datiComune );
							// These calls run only after the whole response has parsed, so a
							// failed parse leaves the saved comune as it was.
							gestorePreferenze.impostaComune(comuneSelezionato);
							gestorePreferenze.savePreferences();

							/* HOME */
							Intent goToHome = new Intent(
									SceltaComune.this, Home.class);
							
							// NEW_TASK together with CLEAR_TASK removes this screen and everything
							// under it. Home becomes the root, so back from Home does not return
							// here.
							goToHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							historyStartActivity(goToHome);

						} catch (Exception e) {
							// On any failure the user stays on this screen and is told so.
							e.printStackTrace();
							alert.showDialog("Impossibile recuperare i dati del comune. Verificare la connessione e riprovare");
						}

					} // onPostExecute

				}, gestoreLoading
		);

		if( !scaricaComune.eseguiTask() )
		{
			alert.showDialog("Impossibile recuperare i dati del comune. Verificare la connessione e riprovare");
		}

	}

	@Override
	public void onBackPressed() {

		if( !gestorePreferenze.comuneSettato() )
		{
			// Quit the app
			finish();
		}
		else
		{
			// Exit the activity
			super.onBackPressed();
		}

	}

}
