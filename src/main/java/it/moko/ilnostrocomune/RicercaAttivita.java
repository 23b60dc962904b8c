/*
 * Hosts the business search screens in boxRicercaAttivita and routes each search to a results
 * fragment. onLoad asks for a device position and keeps the first answer, or fixed fallback
 * coordinates, in lat and lng. Every search listener reads those fields at the moment the search
 * is made and passes them on as strings. The first fragment's clicked views carry an Integer tag
 * that picks the advanced search form, the offers screen or a micro-category form. Each of these
 * leads to a FragmentRicercaAttivitaDettaglio, whose item clicks open DettaglioInserzionista with
 * the advertiser's JSON.
 */
package it.moko.ilnostrocomune;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentRicercaAttivita;
import it.moko.ilnostrocomune.fragments.FragmentRicercaAttivitaAvanzata;
import it.moko.ilnostrocomune.fragments.FragmentRicercaAttivitaDettaglio;
import it.moko.ilnostrocomune.library.LocationManager;
import it.moko.ilnostrocomune.library.LocationResult;

public class RicercaAttivita extends AnalyticsActivity{

	/**
	 * Each fragment field is reassigned whenever a new screen of that kind is built, so it refers
	 * only to the latest instance.
	 */
	FragmentRicercaAttivita fragmentRicercaAttivita;
	FragmentRicercaAttivitaAvanzata fragmentRicercaAttivitaAvanzata;
	FragmentRicercaAttivitaAvanzata fragmentRicercaAttivitaAvanzataMicroCat;
	FragmentRicercaAttivitaDettaglio fragmentRicercaAttivitaDettaglio;
	
	/**
	 * Both stay -1 (no position, so none is sent) until onPosizioneRecuperata runs.
	 */
	double lat = -1, lng = -1; //coordinate assi come position (44.7326021, 10.7876726) - lat - LNG
	
	/**
	 * Set by the first position answer, so later callbacks, or a fallback after a real fix, cannot
	 * overwrite lat and lng.
	 */
	boolean passaggio=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		syncronousInitialization=false;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onLoad() {
		super.onLoad();
		// The callback can arrive after onLoad returns, and onPosizioneRecuperata decides which
		// answer is kept.
		LocationManager locationManager=new LocationManager(this, new LocationResult() {
			@Override
			public void gotLocation(Location location) {
				onPosizioneRecuperata(location);
			}
		}, 8, 1000);
		
		// When getLocation reports false, the fallback is applied at once, so lat and lng leave -1
		// immediately in that case.
		if(!locationManager.getLocation()){
			onPosizioneRecuperata(null);
		}
	}
	
	/**
	 * Only the first call has any effect. A null location gives the fixed coordinates 44.7326021
	 * and 10.7876726; both are non-negative, so searches still send them.
	 */
	private void onPosizioneRecuperata(Location location){
		if(!passaggio){
			passaggio=true;
			
			if(location!=null){
				lat=location.getLatitude();
				lng=location.getLongitude();
			}
			else{
				lat=44.7326021;
				lng=10.7876726;
			}
		}
	}
	
	@Override
	public void afterInitialize() {
		super.afterInitialize();
		inflateContent(R.layout.ricerca_attivita);
		
		fragmentRicercaAttivita=new FragmentRicercaAttivita();
		fragmentRicercaAttivita.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The tag must be an Integer or the cast throws. Tags other than 0, 1 and 2 fall
				// through the switch and do nothing.
				final int position=(Integer)v.getTag();
				switch(position){
					case 0:
						// Tag 0 builds the advanced search form, in which a click on a view tagged
						// 1 also opens RicercaOfferte.
						fragmentRicercaAttivitaAvanzata=new FragmentRicercaAttivitaAvanzata();
						fragmentRicercaAttivitaAvanzata.setOnClickListener(new View.OnClickListener() {
						
							@Override
							public void onClick(View v) {
								int position=(Integer)v.getTag();
								switch(position){
									case 1:
										historyStartActivity(new Intent(RicercaAttivita.this, RicercaOfferte.class));
									break;
								}
							}
						});
						fragmentRicercaAttivitaAvanzata.setOnRicercaAttivitaAvanzataListener(new FragmentRicercaAttivitaAvanzata.OnRicercaAttivitaAvanzataListener() {
							@Override
							public void onRicerca(String nominativa, String idIniziativa, String categoria) {
								String latitudine="";
								String longitudine="";
								// Coordinates are sent only when both are non-negative, so a
								// negative latitude or longitude sends empty strings, as a search
								// made before any position arrives does.
								if((lat>=0)&&(lng>=0)){
									latitudine=String.valueOf(lat);
									longitudine=String.valueOf(lng);
								}
								
								// A categoria of "0" does not search directly. It pushes a second
								// form built with setArguments(true, idIniziativa), and the search
								// then runs from that form's listener.
								if(categoria.compareTo("0")==0){
									fragmentRicercaAttivitaAvanzataMicroCat=new FragmentRicercaAttivitaAvanzata();
									fragmentRicercaAttivitaAvanzataMicroCat.setArguments(true, gestorePreferenze.datiComune.idIniziativa);
									fragmentRicercaAttivitaAvanzataMicroCat.setOnRicercaAttivitaAvanzataListener(new FragmentRicercaAttivitaAvanzata.OnRicercaAttivitaAvanzataListener() {
										@Override
										public void onRicerca(String nominativa, String idIniziativa, String categoria) {
											// The coordinates are read again here because this
											// search runs later than the outer one, so a position
											// that arrived in between is used.
											String latitudine="";
											String longitudine="";
											if((lat>=0)&&(lng>=0)){
												latitudine=String.valueOf(lat);
												longitudine=String.valueOf(lng);
											}
											
											fragmentRicercaAttivitaDettaglio=new FragmentRicercaAttivitaDettaglio();
											fragmentRicercaAttivitaDettaglio.setArguments(idIniziativa, nominativa, categoria, latitudine, longitudine);
											fragmentRicercaAttivitaDettaglio.setOnRicercaAttivitaDettaglioListener(new FragmentRicercaAttivitaDettaglio.OnRicercaAttivitaDettaglioListener() {
											
												@Override
												public void onItemClick(InserzionistaClass inserzionista) {
													// The advertiser reaches the detail screen only as
													// its raw JSON string under the extra "JSON".
													Intent vaiDettaglioInserzionista=new Intent(RicercaAttivita.this, DettaglioInserzionista.class);
													vaiDettaglioInserzionista.putExtra("JSON", inserzionista.jsonString);
													historyStartActivity(vaiDettaglioInserzionista);
												}
											});
											addFragment(R.id.boxRicercaAttivita, fragmentRicercaAttivitaDettaglio, "addFragmentRicercaAttivitaDettaglio");
										}
									});
									addFragment(R.id.boxRicercaAttivita, fragmentRicercaAttivitaAvanzataMicroCat, "addFragmentRicercaAttivitaAvanzata", true, true);
								}
								else{
									// Any other categoria goes straight to the results with the
									// form's initiative id, name and category.
									fragmentRicercaAttivitaDettaglio=new FragmentRicercaAttivitaDettaglio();
									fragmentRicercaAttivitaDettaglio.setArguments(idIniziativa, nominativa, categoria, latitudine, longitudine);
									fragmentRicercaAttivitaDettaglio.setOnRicercaAttivitaDettaglioListener(new FragmentRicercaAttivitaDettaglio.OnRicercaAttivitaDettaglioListener() {
									
										@Override
										public void onItemClick(InserzionistaClass inserzionista) {
											Intent vaiDettaglioInserzionista=new Intent(RicercaAttivita.this, DettaglioInserzionista.class);
											vaiDettaglioInserzionista.putExtra("JSON", inserzionista.jsonString);
											historyStartActivity(vaiDettaglioInserzionista);
										}
									});
									addFragment(R.id.boxRicercaAttivita, fragmentRicercaAttivitaDettaglio, "addFragmentRicercaAttivitaDettaglio");
								}
							}
						});
						addFragment(R.id.boxRicercaAttivita, fragmentRicercaAttivitaAvanzata, "addFragmentRicercaAttivitaAvanzata", false, true);
					break;
					// Tag 1 leaves this screen for the offers search through historyStartActivity.
					case 1:
						historyStartActivity(new Intent(RicercaAttivita.this, RicercaOfferte.class));
					break;
					case 2:
						// Tag 2 opens the same micro-category form that a categoria of "0" opens
						// above, without passing through the advanced form first.
						fragmentRicercaAttivitaAvanzataMicroCat=new FragmentRicercaAttivitaAvanzata();
						fragmentRicercaAttivitaAvanzataMicroCat.setArguments(true, gestorePreferenze.datiComune.idIniziativa);
						fragmentRicercaAttivitaAvanzataMicroCat.setOnRicercaAttivitaAvanzataListener(new FragmentRicercaAttivitaAvanzata.OnRicercaAttivitaAvanzataListener() {
							@Override
							public void onRicerca(String nominativa, String idIniziativa, String categoria) {
								String latitudine="";
								String longitudine="";
								if((lat>=0)&&(lng>=0)){
									latitudine=String.valueOf(lat);
									longitudine=String.valueOf(lng);
								}
								
								fragmentRicercaAttivitaDettaglio=new FragmentRicercaAttivitaDettaglio();
								fragmentRicercaAttivitaDettaglio.setArguments(idIniziativa, nominativa, categoria, latitudine, longitudine);
								fragmentRicercaAttivitaDettaglio.setOnRicercaAttivitaDettaglioListener(new FragmentRicercaAttivitaDettaglio.OnRicercaAttivitaDettaglioListener() {
								
									@Override
									public void onItemClick(InserzionistaClass inserzionista) {
										Intent vaiDettaglioInserzionista=new Intent(RicercaAttivita.this, DettaglioInserzionista.class);
										vaiDettaglioInserzionista.putExtra("JSON", inserzionista.jsonString);
										historyStartActivity(vaiDettaglioInserzionista);
									}
								});
								addFragment(R.id.boxRicercaAttivita, fragmentRicercaAttivitaDettaglio, "addFragmentRicercaAttivitaDettaglio");
							}
						});
						addFragment(R.id.boxRicercaAttivita, fragmentRicercaAttivitaAvanzataMicroCat, "addFragmentRicercaAttivitaAvanzata", true, true);
					break;
				}
			}
		});
		
		fragmentRicercaAttivita.setOnRicercaAttivitaListener(new FragmentRicercaAttivita.OnRicercaAttivitaListener() {
		
			@Override
			public void onRicercaCategoria(String categoria) {
				String latitudine="";
				String longitudine="";
				if((lat>=0)&&(lng>=0)){
					latitudine=String.valueOf(lat);
					longitudine=String.valueOf(lng);
				}
				
				fragmentRicercaAttivitaDettaglio=new FragmentRicercaAttivitaDettaglio();
				fragmentRicercaAttivitaDettaglio.setArguments(gestorePreferenze.datiComune.idIniziativa, "", categoria, latitudine, longitudine);
				addFragment(R.id.boxRicercaAttivita, fragmentRicercaAttivitaDettaglio, "addFragmentRicercaAttivitaDettaglio");
			}
			
			@Override
			public void onRicerca(String nominativa) {
				String latitudine="";
				String longitudine="";
				if((lat>=0)&&(lng>=0)){
					latitudine=String.valueOf(lat);
					longitudine=String.valueOf(lng);
				}
				
				fragmentRicercaAttivitaDettaglio=new FragmentRicercaAttivitaDettaglio();
				fragmentRicercaAttivitaDettaglio.setArguments(gestorePreferenze.datiComune.idIniziativa, nominativa, "", latitudine, longitudine);
				fragmentRicercaAttivitaDettaglio.setOnRicercaAttivitaDettaglioListener(new FragmentRicercaAttivitaDettaglio.OnRicercaAttivitaDettaglioListener() {
				
					@Override
					public void onItemClick(InserzionistaClass inserzionista) {
						Intent vaiDettaglioInserzionista=new Intent(RicercaAttivita.this, DettaglioInserzionista.class);
						vaiDettaglioInserzionista.putExtra("JSON", inserzionista.jsonString);
						historyStartActivity(vaiDettaglioInserzionista);
					}
				});
				
				Log.i("Debug", "Istanza fragment "+fragmentRicercaAttivitaDettaglio);
				addFragment(R.id.boxRicercaAttivita, fragmentRicercaAttivitaDettaglio, "addFragmentRicercaAttivitaDettaglio");
			}
		});
		
		// The first fragment is added only after both of its listeners are set, so its first
		// clicks already reach them.
		addFragment(R.id.boxRicercaAttivita, fragmentRicercaAttivita, "addFragmentRicercaAttivita", false, true);
		
		// The placeholder shows the town's image no matter which search screen is on top.
		ImageView placeholder=(ImageView)findViewById(R.id.placeholderRicercaAttivita);
		ShutterbugManager.getSharedImageManager(RicercaAttivita.this).download(gestorePreferenze.datiComune.immagine, placeholder); 
	}
}
