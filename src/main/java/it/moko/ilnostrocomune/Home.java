/*
 * Builds the municipality home screen from four fragments (search, favourites, news, actions) and
 * wires their clicks to the other screens. On load it starts a series of downloads whose results
 * are either cached to files through gestoreFile or pushed into the fragments. The favourites box
 * is refilled and slid by a timer, while the guide, spot and pharmacy entries of the actions
 * fragment are enabled or disabled depending on what the server returns. Push extras arriving in
 * the launch intent or a new intent are turned into navigation and then cleared, and the device's
 * push registration id is sent to the server once it becomes available.
 */
package it.moko.ilnostrocomune;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentAzioni;
import it.moko.ilnostrocomune.fragments.FragmentNews;
import it.moko.ilnostrocomune.fragments.FragmentPreferiti;
import it.moko.ilnostrocomune.fragments.FragmentRicerca;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.AsyncJSONCall.AsyncCallMethod;
import it.moko.ilnostrocomune.library.GCMRegister;
import it.moko.ilnostrocomune.library.OnGCMIDAvailable;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Home extends AnalyticsActivity {
		
	/**
	 * Created in onCreate and used by onLoad and the download callbacks, so those paths need
	 * onCreate to have run first.
	 */
	FragmentRicerca fragmentRicerca;
	FragmentPreferiti fragmentPreferiti;
	FragmentAzioni fragmentAzioni;
	FragmentNews fragmentNews;
	TextView nomeComune;
	/**
	 * Started in scaricaPreferiti and cancelled in onDestroy; stays null until that method runs.
	 */
	Timer timerPreferiti;

	@Override
    protected void onCreate(Bundle savedInstanceState) {		
    	super.onCreate(savedInstanceState);
    	inflateContent(R.layout.home);
    	
    	setMainActivity();
    	hideBackButton();
    	
    	// Tablets show the town name in their own nomeComune view with the bar title hidden;
    	// phones put it in the action bar title instead.
    	if (isTablet()) {
    		hideTitle();
    		nomeComune = (TextView) findViewById(R.id.nomeComune);
        	// Uppercasing with the Italian locale keeps the result independent of the device
        	// language.
        	nomeComune.setText(gestorePreferenze.comune.nomeComune.toUpperCase(Locale.ITALIAN));
        	setFontFace(nomeComune, "Janda");
    	}
    	else {
    		// Padding is given in dp and converted to pixels, so with density 2.0 it is 20 px on
    		// the left and 100 px on the right; the negative line spacing pulls the lines closer
    		// when a long name wraps.
    		DisplayMetrics metrics = getResources().getDisplayMetrics();
    		
    		actionBarTitle.setTextSize(20f);
    		actionBarTitle.setLineSpacing(-10.0f, 1);
    		actionBarTitle.setPadding(Math.round(10*metrics.density), 0, Math.round(50*metrics.density), 0);
    		actionBarTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        	setTitle(gestorePreferenze.comune.nomeComune.toUpperCase(Locale.ITALIAN));
        	setFontFace(actionBarTitle, "Janda");
    	}
    	
    	fragmentRicerca = new FragmentRicerca();
    	fragmentPreferiti = new FragmentPreferiti();
    	fragmentNews = new FragmentNews();
    	fragmentAzioni = new FragmentAzioni();
    	
    	// Each fragment is attached to its own layout box, and onLoad later sets listeners on
    	// these same instances.
    	addFragment(R.id.boxRicerca, fragmentRicerca, "addFragmentRicerca", false, false);
    	addFragment(R.id.boxPreferiti, fragmentPreferiti, "addFragmentPreferiti", false, false);
    	addFragment(R.id.boxNews, fragmentNews, "addFragmentNews", false, false);
    	addFragment(R.id.boxAzioni, fragmentAzioni, "addFragmentAzioni", false, false);
    	
    	// Once a push registration id is available it is sent to the server together with the
    	// municipality id; every callback is empty, so the reply is ignored, and no loading
    	// manager is passed.
    	new GCMRegister(this, new OnGCMIDAvailable() {
			
			public void execute(String regid) {
				
				
				AsyncJSONCall registraID = new AsyncJSONCall(Home.this, "http://municipality-app.example/amministra/ws/registra_device.php?device_id="+regid+"&id_comune="+gestorePreferenze.datiComune.idComune, new AsyncCallMethod() {
					
					public void prepareBackground() {}
					
					public void onPostExecute(String result) {}
					
					public void executeBackground(String result) {}
				}, null);
				
				registraID.eseguiTask();
			}
		}, "YOUR_GCM_SENDER_ID");
    }

    /**
     * Wires the fragments' listeners, loads the header image and starts the downloads; the order
     * of the download calls only sets when each request starts, since each result is handled in
     * its own callback.
     */
    protected void onLoad() {
    	super.onLoad();
    	
    	fragmentRicerca.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int idView = v.getId();
				Intent goToRicercaAttivita, goToRicercaOfferte;
				
				// The search box's two buttons open activity search or offer search; any other id
				// is passed on to the shared menu handler.
				switch (idView) {
					case R.id.fragmentBoxAvviaRicerca : 
						goToRicercaAttivita = new Intent(Home.this, RicercaAttivita.class);
						historyStartActivity(goToRicercaAttivita);
						break;
					case R.id.fragmentBoxRicercaOfferte :
						goToRicercaOfferte = new Intent(Home.this, RicercaOfferte.class);
						historyStartActivity(goToRicercaOfferte);
						break;
					default : menuClickHanlder(idView, AnalyticsActivity.ID);
				}	
			}
		});
    	
    	fragmentAzioni.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int idView = v.getId();
				Intent goToVideo, goToGuide;
				
				switch (idView) {
					// When the spot video has not been disabled, the code from the spot download
					// goes to the YouTube player; otherwise a FullscreenVideo screen is opened
					// with no extras.
					case R.id.fragmentBoxAzioniSpot : 
						if (!fragmentAzioni.isVideoDisabled()){
							goToVideo = new Intent(Home.this, FullscreenYoutube.class);
							
							goToVideo.putExtra("titoloVideo", "SPOT VIVIAMO IL COMUNE");
							// Concatenation with an empty string puts codiceSpot into the extra as
							// text, whatever its declared type.
							goToVideo.putExtra("codiceVideo", ""+fragmentAzioni.codiceSpot);
							
							historyStartActivity(goToVideo);
						}
						else {
							historyStartActivity(new Intent(Home.this, FullscreenVideo.class));
						}
						break;
					case R.id.fragmentBoxAzioniScaricaGuida :
						goToGuide = new Intent(Home.this, Guide.class);
						historyStartActivity(goToGuide);
						break;
					case R.id.fragmentBoxAzioniFarmacie :
						// While the pharmacy entry reports itself disabled, tapping it does
						// nothing.
						if (!fragmentAzioni.isFarmacieDisabled()){
							historyStartActivity(new Intent(Home.this, Farmacie.class));
						}
						break;
					default : menuClickHanlder(idView, AnalyticsActivity.ID);
				}	
			}
		});
    	
    	fragmentPreferiti.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				int posizione;
				InserzionistaClass inserzionista;
				Intent vaiDettaglioInserzionista;
				
				// Each favourite view must carry its index into listaPreferiti as an Integer tag,
				// and that index must still be in range of the list.
				posizione = (Integer) v.getTag();
				inserzionista = fragmentPreferiti.listaPreferiti.get(posizione);
				
				vaiDettaglioInserzionista = new Intent(Home.this, DettaglioInserzionista.class);
				// The advertiser is handed over as its raw JSON text, the same form the push path
				// in manageNotification uses.
				vaiDettaglioInserzionista.putExtra("JSON", inserzionista.jsonString);
				
				historyStartActivity(vaiDettaglioInserzionista);
			}
		});
    	
    	fragmentNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent vaiDettaglioNews;
				
				vaiDettaglioNews = new Intent(Home.this, NewsDettaglio.class);
				// Only the list position is passed, so NewsDettaglio has to find the item from
				// that index.
				vaiDettaglioNews.putExtra("posizione", position);
				
				historyStartActivity(vaiDettaglioNews);
			}
		});
    	
    	ImageView placeholder = (ImageView) findViewById(R.id.placeholderHome);    	
    	// The town's image URL comes from the stored municipality data and is downloaded straight
    	// into the placeholder view.
    	ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine, placeholder);
    	
    	scaricaPreferiti();
    	
    	scaricaFileGuida();
    	scaricaSpot();
    	scaricaNumeriUtili();
    	scaricaDatiCategorie();
    	scaricaDatiMicroCategorie();
    	scaricaIniziative();
    	scaricaOfferte();
    }
    
    /**
     * Starts the slide timer and downloads the favourite advertisers for the current initiative,
     * caching them as inserzionisti_preferiti.json before the fragment is asked to refill itself.
     */
    private void scaricaPreferiti() {
		AsyncJSONCall downloadPreferiti;
		String url;
		
		timerPreferiti = new Timer();
		
		// periodically slides the favourites box to the next item
		TimerTask sliderPreferitiTask = new TimerTask() {
			
			public void run() {
				fragmentPreferiti.tryToSlideToNext();
			}
		};
		
		// Delay and period are both intervalloInSecondi converted to milliseconds, so 5 seconds
		// gives a first slide after 5000 ms and then one every 5000 ms; a value of zero or less
		// makes scheduleAtFixedRate throw. The task runs on the Timer's own thread, not the UI
		// thread.
		timerPreferiti.scheduleAtFixedRate(sliderPreferitiTask, fragmentPreferiti.intervalloInSecondi*1000, fragmentPreferiti.intervalloInSecondi*1000);
		
		url = "http://municipality-app.example/amministra/ws/inserzionisti_preferiti_new.php?id_iniziativa="+gestorePreferenze.datiComune.idIniziativa;

        AsyncCallMethod callMethod = new AsyncCallMethod() {
            @Override
            public void onPostExecute(String result) {
                gestoreFile.save("inserzionisti_preferiti.json", result);
                fragmentPreferiti.richiediPopolamento();
            }
        };

		downloadPreferiti = new AsyncJSONCall(this, url, callMethod, gestoreLoading);
		
		// A false return from eseguiTask is treated as the request not starting, and the fragment
		// is still asked to populate so it is not left waiting for a download that will never
		// arrive.
		if (!downloadPreferiti.eseguiTask()) {
			fragmentPreferiti.richiediPopolamento();
		}
	}
    
    /**
     * Looks up the PDF guide for this municipality and enables or disables the guide action from
     * the reply.
     */
    private void scaricaFileGuida() {
    	AsyncJSONCall downloadGuida;

        AsyncCallMethod callMethod = new AsyncCallMethod() {
            @Override
            public void onPostExecute(String result) {
                try {
                    JSONObject datiPDF = new JSONObject(result);

                    // A missing file_pdf key leaves the action unchanged and a value without .pdf
                    // disables it. Otherwise the name is appended to the guide base path, so
                    // guida.pdf becomes that path followed by guida.pdf; a reply that cannot be
                    // parsed also disables it.
                    if (datiPDF.has("file_pdf")) {
                        if (!datiPDF.getString("file_pdf").contains(".pdf")) {
                            fragmentAzioni.disabilitaPDF();
                        } else {
                            fragmentAzioni.setPDFLink("http://www.town-guides.example/pdf/" + datiPDF.getString("file_pdf"));
                        }
                    }
                } catch (Exception e) {
                    fragmentAzioni.disabilitaPDF();
                }
            }
        };
            
		downloadGuida = new AsyncJSONCall(this, "http://www.town-guides.example/guide/amministra/ws_app/guida_da_comune.php?id_comune="+gestorePreferenze.comune.idComune, callMethod, gestoreLoading);
		
		if (!downloadGuida.eseguiTask()) {
			fragmentAzioni.disabilitaPDF();
		}
    }
    
    private void scaricaSpot() {
    	AsyncJSONCall downloadSpot;
		String url;
		
		url = "http://municipality-app.example/amministra/ws/" + "spot.php";

        AsyncCallMethod callMethod = new AsyncCallMethod() {
            @Override
            public void onPostExecute(String result) {
                try {
                    JSONObject datiSpot = new JSONObject(result);

                    // An empty codice disables the spot and a non-empty one is stored as the video
                    // code; a reply without the key changes nothing, while a parse failure or a
                    // call that never starts disables it.
                    if (datiSpot.has("codice")) {
                        if (datiSpot.getString("codice").equals("")) {
                            fragmentAzioni.disabilitaSpot();
                        } else {
                            fragmentAzioni.setSpotCode(datiSpot.getString("codice"));
                        }
                    }
                } catch (Exception e) {
                    fragmentAzioni.disabilitaSpot();
                }
            }
        };
            
		downloadSpot = new AsyncJSONCall(this, url, callMethod, gestoreLoading);
		
		if (!downloadSpot.eseguiTask()) {
			fragmentAzioni.disabilitaSpot();
		}
	}
    
    /**
     * Caches the useful numbers and then lets checkFarmacie decide about the pharmacy action; when
     * the call cannot start, the check runs against any file saved by an earlier download.
     */
    private void scaricaNumeriUtili() {
		AsyncJSONCall downloadNumeriUtili;
		String url;
		
		url = "http://municipality-app.example/amministra/ws/numeri_utili.php?id_comune="+gestorePreferenze.comune.idComune;

        AsyncCallMethod callMethod = new AsyncCallMethod() {
            @Override
            public void onPostExecute(String result) {
                gestoreFile.save("numeri_utili.json", result);
                checkFarmacie();
            }
        };
		
		downloadNumeriUtili = new AsyncJSONCall(this, url, callMethod, gestoreLoading);
		
		if (!downloadNumeriUtili.eseguiTask()) {
			checkFarmacie();
		}
	}
    
    /**
     * Reads the cached useful-numbers file and disables the pharmacy action unless some category's
     * titolo uppercases to FARMACIE, so Farmacie matches. A missing or unreadable file, or JSON
     * without a Categorie array, leaves foundFarmacie false and disables it.
     */
    private void checkFarmacie() {
    	String stringJSONNumeriUtiliEmergenze;
		JSONArray listaCategorie;
		JSONObject categoria;
		
		int numeroCategorie;
		boolean foundFarmacie;
    	
    	stringJSONNumeriUtiliEmergenze = null;
    	
    	try {
			stringJSONNumeriUtiliEmergenze = gestoreFile.read("numeri_utili.json");
		} catch (Exception e) {}
    	
    	foundFarmacie = false;
    	
    	if (stringJSONNumeriUtiliEmergenze != null) {
			try {
				listaCategorie = (new JSONObject(stringJSONNumeriUtiliEmergenze)).getJSONArray("Categorie");
				numeroCategorie = listaCategorie.length();
				
				for (int i=0; i<numeroCategorie; i++) {
					categoria = listaCategorie.getJSONObject(i);
					if (categoria.getString("titolo").toUpperCase(Locale.ITALIAN).equals("FARMACIE")) {
						foundFarmacie = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    	if (!foundFarmacie) {
			fragmentAzioni.disabilitaFarmacie();
		}
	}
    
    /**
     * Caches the category list as categorie_attivita.json; a call that cannot start is ignored, so
     * no new copy is saved.
     */
    private void scaricaDatiCategorie() {
		AsyncJSONCall downloadCategorie;
		String url;
		
		url = "http://municipality-app.example/amministra/ws/" + "categorie_attivita_new.php";

        AsyncCallMethod callMethod = new AsyncCallMethod() {
            @Override
            public void onPostExecute(String result) {
                gestoreFile.save("categorie_attivita.json", result);
            }
        };
		
		downloadCategorie = new AsyncJSONCall(this, url, callMethod, gestoreLoading);
		
		if (!downloadCategorie.eseguiTask()) {}
	}
    
    /**
     * Works like scaricaDatiCategorie but for the other category service, cached under its own
     * file name so the two lists do not overwrite each other.
     */
    private void scaricaDatiMicroCategorie() {
		AsyncJSONCall downloadMicroCategorie;
		String url;
		
		url = "http://municipality-app.example/amministra/ws/" + "categorie_attivita.php";

        AsyncCallMethod callMethod = new AsyncCallMethod() {
            @Override
            public void onPostExecute(String result) {
                gestoreFile.save("categorie_attivita_old.json", result);
            }
        };
		
		downloadMicroCategorie = new AsyncJSONCall(this, url, callMethod, gestoreLoading);
		
		if (!downloadMicroCategorie.eseguiTask()) {}
	}
    
    /**
     * Caches the initiative list as iniziative.json; as with the other cache-only downloads,
     * nothing runs when the call cannot start.
     */
    private void scaricaIniziative() {
		AsyncJSONCall downloadIniziative;
		String url;
		
		url = "http://municipality-app.example/amministra/ws/" + "elenco_iniziative.php";

        AsyncCallMethod callMethod = new AsyncCallMethod() {
            @Override
            public void onPostExecute(String result) {
                gestoreFile.save("iniziative.json", result);
            }
        };

		downloadIniziative = new AsyncJSONCall(this, url, callMethod, gestoreLoading);
		
		if (!downloadIniziative.eseguiTask()) {}
	}
    
    /**
     * Caches the offers list as offerte.json, with no fallback when the call cannot start.
     */
    private void scaricaOfferte() {
		AsyncJSONCall downloadOfferte;
		String url;
		
		url = "http://municipality-app.example/amministra/ws/" + "ricerca_offerte_new.php";

        AsyncCallMethod callMethod = new AsyncCallMethod() {
            @Override
            public void onPostExecute(String result) {
                gestoreFile.save("offerte.json", result);
            }
        };
		
		downloadOfferte = new AsyncJSONCall(this, url, callMethod, gestoreLoading);
		
		if (!downloadOfferte.eseguiTask()) {}
	}
    
    @Override
    public void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	manageNotification(intent);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The favourites slider stops with the screen.
    	if (timerPreferiti != null) timerPreferiti.cancel();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// Checking on every resume also covers the launch intent; clearIntent afterwards keeps a
    	// later resume from repeating the navigation.
    	Intent intent = getIntent();
    	manageNotification(intent);
    }
    
    /**
     * Turns push extras into navigation. Type news opens NewsComune with idPush as the news id,
     * and any other type needs idInserzionista: it downloads the initiative's advertisers and
     * opens the one whose id matches, passing idPush as the promotion id. Both type and idPush
     * must be present, and the extras are cleared whenever they exist, even when nothing was
     * opened.
     */
    private void manageNotification(Intent intent) {
    	Bundle extras;
		String idPush, type, idInserzionista;
		
		extras = intent.getExtras();
		
		if (extras !=null) {
			
			idPush = extras.getString("idPush", null);
			type = extras.getString("type", null);
			idInserzionista = extras.getString("idInserzionista", null);
			
			if (type != null && idPush != null) {
				
				if (type.equals("news")) {
					Intent vaiDettaglioNewsComune = new Intent(this, NewsComune.class);
					vaiDettaglioNewsComune.putExtra("idNews", idPush);
					historyStartActivity(vaiDettaglioNewsComune);
				}
				else {
					if (idInserzionista != null) {
				    	AsyncJSONCall gestisciPromozionePush;
						String url;

						// The categoria and titolo parameters are left empty, and the reply is
						// searched by id on the device.
						url = "http://municipality-app.example/amministra/ws/inserzionisti_comune.php?id_iniziativa="+gestorePreferenze.datiComune.idIniziativa+"&categoria=&titolo=";

                        AsyncCallMethod callMethod = new AsyncCallMethod() {
                            @Override
                            public void onPostExecute(String result) {
                                JSONArray listaInserzionistiJSON;
                                JSONObject datiInserzionistaJSON;
                                int numeroInserzionisti;

                                try {
                                    listaInserzionistiJSON = new JSONArray(result);
                                    numeroInserzionisti = listaInserzionistiJSON.length();

                                    for (int i=0; i<numeroInserzionisti; i++){
                                        datiInserzionistaJSON = listaInserzionistiJSON.getJSONObject(i);

                                        // Ids are compared as strings, so the push value has to
                                        // match the JSON text exactly.
                                        if (datiInserzionistaJSON.getString("id").equals(idInserzionista)) {
                                            Intent vaiDettaglioInserzionista = new Intent(Home.this, DettaglioInserzionista.class);

                                            vaiDettaglioInserzionista.putExtra("JSON", datiInserzionistaJSON.toString());
                                            vaiDettaglioInserzionista.putExtra("idPromozione", idPush);

                                            historyStartActivity(vaiDettaglioInserzionista);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
						
						gestisciPromozionePush = new AsyncJSONCall(this, url, callMethod, gestoreLoading);
						
				    	// The alert appears only when the call cannot start; a reply with no
				    	// matching advertiser opens nothing and tells the user nothing.
				    	if (!gestisciPromozionePush.eseguiTask()) {
				    		alert.showDialog("Impossibile caricare la promozione. Verificare la connessione e riprovare");
				    	}
				    }
				}
			}

			clearIntent();
		}
    }
    
    // drops the extras so the same notification is not handled twice
    private void clearIntent() {
		Bundle extras;
		
		extras = null;
		// Passing a null bundle to replaceExtras removes all extras from the activity's current
		// intent, which is the one onResume reads again.
		getIntent().replaceExtras(extras);
	}
}
