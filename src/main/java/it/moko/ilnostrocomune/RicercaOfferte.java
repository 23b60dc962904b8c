/*
 * Lists promotions from advertisers in the municipality's initiative, sending the user's
 * coordinates when known, and lets the user filter them by a term or run an advanced search.
 * onLoad requests a location once and falls back to a fixed position. afterInitialize downloads
 * the promotions, caches the reply in risultati_ricerca.json, adds the standard search fragment
 * and fills its list. Both fragments show results through popolaListaRisultati, which re-reads
 * that cached file, keeps promotions whose title or description contains the term, and rebuilds
 * listaOfferte. Tapping a row looks the advertiser up again in the same file and opens
 * DettaglioInserzionista with its JSON.
 */
package it.moko.ilnostrocomune;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.adapter.BoxDettaglioListaComplessaOfferteAdapter;
import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.classes.Promozione;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentRicercaAvanzataOfferte;
import it.moko.ilnostrocomune.fragments.FragmentRicercaOfferte;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.LocationManager;
import it.moko.ilnostrocomune.library.LocationResult;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RicercaOfferte extends AnalyticsActivity{

	/**
	 * Set by the first location result, so any later result is ignored.
	 */
	boolean passaggio = false;
	// -1 until the first callback: a request made before it sends no position
	double lat = -1;
	double lng = -1;
	
	/**
	 * Points to the list view of whichever fragment was filled last.
	 */
	ListView lista;
	
	/**
	 * Rebuilt on every popolaListaRisultati call, and the shared row click listener indexes into
	 * it, so a row position refers to the most recent result set.
	 */
	ArrayList<Promozione> listaOfferte;
	ArrayList<InserzionistaClass> listaAttivita;

	
	FragmentRicercaOfferte fragmentRicercaOfferte;
	FragmentRicercaAvanzataOfferte fragmentRicercaAvanzataOfferte;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		syncronousInitialization = false;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
		
		// Both the asynchronous callback and the immediate failure branch lead into
		// onPosizioneRecuperata, which keeps only the first position it receives.
		LocationManager locationManager = new LocationManager(this,
				new LocationResult() {
					@Override
					public void gotLocation(Location location) {
						onPosizioneRecuperata(location);
					}
				}, 8, 1000.0F);

		// When getLocation returns false no callback is expected, so the fixed default position is
		// applied right away.
		if (!locationManager.getLocation())
			onPosizioneRecuperata(null);
	}

	private void onPosizioneRecuperata(Location location) {
		
		// only the first result is used; without a location a fixed default position is taken
		if (!passaggio) {
			passaggio = true;

			if (location != null) {
				this.lat = location.getLatitude();
				this.lng = location.getLongitude();
			} else {
				this.lat = 44.7326021;
				this.lng = 10.7876726;
			}
		}
	}
	
	@Override
	public void afterInitialize() {
		super.afterInitialize();
		
		inflateContent(R.layout.ricerca_offerte);
		
		fragmentRicercaOfferte = new FragmentRicercaOfferte();
		
		fragmentRicercaOfferte.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button in the standard fragment carries its index as a tag, and only index
				// 0 is handled: it opens the advanced fragment and fills its list from the cached
				// results with an empty term, which matches every promotion.
				int position = (Integer) v.getTag();
				switch (position) {
				case 0:
					// fragmentRicercaAvanzataOfferte is assigned further down in this method,
					// before any click can arrive.
					addFragment(R.id.boxRicercaOfferte,fragmentRicercaAvanzataOfferte,"addFragmentRicercaAvanzataOfferte",true, true);
					popolaListaRisultati("","Avanzata");
					break;
				}
			}
		});
		
		
		// Coordinates are sent only when both are non-negative; otherwise the parameters stay
		// empty.
		String latitudine = "", longitudine = "";
		
			if ( lat >= 0 && lng >= 0 ) {
				latitudine = String.valueOf( lat );
				longitudine = String.valueOf( lng );
			}
		
		String idIniziativa = gestorePreferenze.datiComune.idIniziativa;
		
		String urlToCall = "http://portale-comuni.example/amministra/ws/ricerca_offerte_new.php?id_iniziativa=" + idIniziativa + "&latitudine=" + latitudine + "&longitudine=" + longitudine;
		
		AsyncJSONCall downloadRicerca = new AsyncJSONCall(getApplicationContext(), urlToCall,
				new AsyncJSONCall.AsyncCallMethod() {

					@Override
					public void onPostExecute(String result) {

						gestoreFile.save("risultati_ricerca.json", result);
						
						// The fragment is added inside the callback, after the reply is saved, and
						// its list is filled straight away with an empty term, so every cached
						// promotion is shown.
						addFragment(R.id.boxRicercaOfferte, fragmentRicercaOfferte, "addFragmentRicercaOfferte",
								false, false);
						
						popolaListaRisultati("","Standard");
					}
				}, gestoreLoading);

		if (!downloadRicerca.eseguiTask())
			alert.showDialog("Impossibile effettuare la ricerca. Verificare la connessione e riprovare");
		
		
		// Filtering in the standard fragment makes no network call; it re-reads the cached file
		// and keeps the promotions that match the term.
		fragmentRicercaOfferte.setOnRicercaOfferteListener(new FragmentRicercaOfferte.OnRicercaOfferteListener() {
			
			@Override
			public void onRicerca(String nominativa) {
				
				popolaListaRisultati(nominativa,"Standard");
				
			}
		});
		
		fragmentRicercaAvanzataOfferte = new FragmentRicercaAvanzataOfferte();
		
		fragmentRicercaAvanzataOfferte.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// One listener serves both fragments: the row position indexes listaOfferte, and the
		// advertiser is found by the promotion's client code in the cached file.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Promozione dettaglio = listaOfferte.get(position);
							
							Intent vaiDettaglioInserzionista = new Intent(
									RicercaOfferte.this,
									DettaglioInserzionista.class);
							
							// The advertiser's raw JSON and the promotion id are the two extras
							// passed to the detail screen.
							vaiDettaglioInserzionista.putExtra("JSON", getInserzionistaDaJson(dettaglio.codiceCliente).jsonString);
							
							vaiDettaglioInserzionista.putExtra("idChiamata",
									dettaglio.id);

							historyStartActivity(vaiDettaglioInserzionista);
							
						}

					};
					
		fragmentRicercaAvanzataOfferte.setOnItemClickListener(listener);
		fragmentRicercaOfferte.setOnItemClickListener(listener);
		
		fragmentRicercaAvanzataOfferte.setOnRicercaAvanzataOfferteListener(new FragmentRicercaAvanzataOfferte.OnRicercaAvanzataOfferteListener() {
			
			@Override
			public void onRicerca(final String nominativa, String idIniziativa) {
				String latitudine = "", longitudine = "";
				
					if ( lat >= 0 && lng >= 0 ) {
						latitudine = String.valueOf( lat );
						longitudine = String.valueOf( lng );
					}
				
				// Only the term is URL-encoded; "bar sport", for example, goes out as bar%20sport.
				String urlToCall = "http://portale-comuni.example/amministra/ws/ricerca_offerte_new.php?id_iniziativa=" + idIniziativa + "&termine_ricerca=" + Uri.encode(nominativa) +"&latitudine=" + latitudine + "&longitudine=" + longitudine;
				
				Log.i("RicercaOfferte", ""+urlToCall);
				
				AsyncJSONCall downloadRicerca = new AsyncJSONCall(getApplicationContext(), urlToCall,
						new AsyncJSONCall.AsyncCallMethod() {

							@Override
							public void onPostExecute(String result) {
								
								gestoreFile.save("risultati_ricerca.json", result);
								popolaListaRisultati(nominativa,"Avanzata");
								
								Log.i("RicercaOfferte", ""+result);
								
							}
						}, gestoreLoading);

				if (!downloadRicerca.eseguiTask())
					alert.showDialog("Impossibile effettuare la ricerca. Verificare la connessione e riprovare");
				
			}
		});
		
		
		ImageView placeholder = (ImageView) findViewById(R.id.placeholderRicercaOfferte);
		ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine,placeholder);
	
	}

	/**
	 * Expects a root object whose ordine array lists client codes, each a key into struttura. Each
	 * advertiser holds a promozioni object with the same ordine/struttura pair, so the result
	 * follows the server's order. A tipoRicerca of Avanzata selects the advanced fragment's
	 * ListView, and any other value selects the standard one.
	 */
	private void popolaListaRisultati(String termineRicerca, final String tipoRicerca) {

		String stringJSONROfferte = null;

		try {
			stringJSONROfferte = gestoreFile.read("risultati_ricerca.json");
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// If the file cannot be read, nothing changes on screen.
		if (stringJSONROfferte != null) {

			listaOfferte = new ArrayList<Promozione>();

			JSONObject datiOfferteJSON;
			
			try {

				datiOfferteJSON = new JSONObject(stringJSONROfferte);

				JSONObject offerteJSON = datiOfferteJSON
						.getJSONObject("struttura");
				JSONArray listaOfferteJSON = datiOfferteJSON
						.getJSONArray("ordine");

				int numeroInserzionisti = listaOfferteJSON.length();

				for (int i = 0; i < numeroInserzionisti; i++) {

					String codiceCliente = listaOfferteJSON.getString(i);

					JSONObject itemInserzionista = offerteJSON
							.getJSONObject(codiceCliente);

					JSONObject listaPromozioni = itemInserzionista
							.getJSONObject("promozioni");

					JSONObject promozioniJSON = listaPromozioni
							.getJSONObject("struttura");

					JSONArray listaPromozioniJSON = listaPromozioni
							.getJSONArray("ordine");

					int numRow = listaPromozioniJSON.length();

					for (int ii = 0; ii < numRow; ii++) {

						JSONObject itemPromo = promozioniJSON
								.getJSONObject(listaPromozioniJSON
										.getString(ii));

						// An empty immagini array leaves the promotion without an image.
						JSONArray listaImmaginiPromo = itemPromo
								.getJSONArray("immagini");
						ArrayList<String> urlImmaginePromo = new ArrayList<String>();

						// only the first image of each promotion is used
						if (listaImmaginiPromo.length() > 0)
							urlImmaginePromo.add(listaImmaginiPromo.getString(0));
						// Every field read here is required; a missing one throws, and the method
						// returns before the list view gets a new adapter.
						String titoloPromo = itemPromo.getString("titolo");
						String descrizionePromo = itemPromo
								.getString("descrizione");
						String idPromo = itemPromo.getString("id");
						String dataPromo = itemPromo.getString("data");
						String idCliente = itemPromo.getString("codice_cliente");
						
						// With the term "pizza", for example, a promotion titled "PIZZA al taglio"
						// is kept.
						if(termineContenuto(titoloPromo,descrizionePromo,termineRicerca)){
							listaOfferte.add(new Promozione(idPromo, idCliente,
								dataPromo, titoloPromo, descrizionePromo,
								urlImmaginePromo));					
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if(tipoRicerca.compareTo("Avanzata") == 0){
				 lista = (ListView) findViewById( R.id.fragmentRicercaAvanzataOfferteLista );
			}else{
				 lista = (ListView) findViewById( R.id.fragmentRicercaOfferteLista );
			}
			
			 BoxDettaglioListaComplessaOfferteAdapter adapter = new BoxDettaglioListaComplessaOfferteAdapter( getApplicationContext(), getLayoutInflater(), listaOfferte, - 1 );
			 
			 lista.setAdapter( adapter );
			
		}

	}
	
	
	/**
	 * struttura is keyed by client code. The method returns null when the file, the key, the
	 * "ordine" array or any listed field but the optional "logo" is missing.
	 */
	private InserzionistaClass getInserzionistaDaJson(String codice_cliente) {

		// Re-reads and re-parses the cached reply on each row tap, so it reflects whichever search
		// last wrote risultati_ricerca.json.
		String stringJSONROfferte = null;

		try {
			stringJSONROfferte = gestoreFile.read("risultati_ricerca.json");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		InserzionistaClass inserzionista = null;
		
		try {
			JSONObject datiOfferteJSON = new JSONObject(stringJSONROfferte);
			
			
			JSONObject offerteJSON = datiOfferteJSON
					.getJSONObject("struttura");
			datiOfferteJSON
					.getJSONArray("ordine");
			
			
			JSONObject inserzionistaJSON = offerteJSON
					.getJSONObject(codice_cliente);
			
			String id = inserzionistaJSON.getString("id");
			
			String titolo = inserzionistaJSON.getString("titolo");
			String descrizione = inserzionistaJSON.getString("descrizione");
			String email = inserzionistaJSON.getString("email");
			String indirizzo = inserzionistaJSON.getString("indirizzo");
			String localita = inserzionistaJSON.getString("localita");
			String cap = inserzionistaJSON.getString("cap");
			String provincia = inserzionistaJSON.getString("provincia");
			String piva = inserzionistaJSON.getString("piva");
			String telefono = inserzionistaJSON.getString("telefono");
			String cellulare = inserzionistaJSON.getString("cellulare");
			String sito = inserzionistaJSON.getString("sito");
			// Without a logo key the logo URL is an empty string.
			String urlLogo = inserzionistaJSON.has("logo") ? inserzionistaJSON.getString("logo") : "";
			
			// The advertiser's JSON object is kept as a string, and the click listener passes it
			// to the detail screen.
			inserzionista = new InserzionistaClass(0, inserzionistaJSON.toString(), id, codice_cliente,
					titolo, descrizione, email, indirizzo, localita, cap,
					provincia, piva, telefono, cellulare, sito, urlLogo, false);	
		
		} catch (Exception e) {
			e.printStackTrace();
			
		}

		return inserzionista;

	}
	
	

	/**
	 * Pattern.quote makes the term literal, so a term like a.b matches only the text a.b and not
	 * axb. An empty term finds a match in any string, so it keeps every promotion.
	 */
	private boolean termineContenuto(String titoloPromo, String descrizionePromo,String termineRicerca) {
		
		// case-insensitive literal match of the search term in title or description
		boolean trovatoNelTitolo = Pattern.compile(Pattern.quote(termineRicerca), Pattern.CASE_INSENSITIVE).matcher(titoloPromo).find();
		boolean trovatoNellaDescrizione = Pattern.compile(Pattern.quote(termineRicerca), Pattern.CASE_INSENSITIVE).matcher(descrizionePromo).find();
		
		return (trovatoNelTitolo || trovatoNellaDescrizione);
		
	}
	
}
