package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentFarmacie;
import it.moko.ilnostrocomune.fragments.FragmentTurniFarmacie;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

public class Farmacie extends AnalyticsActivity{

	FragmentFarmacie fragmentFarmacie;
	FragmentTurniFarmacie fragmentTurniFarmacie;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		syncronousInitialization = false;
		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void afterInitialize() {
		super.afterInitialize();
		
		inflateContent(R.layout.farmacie);
		
		//Fragment: inizializzazione
		fragmentFarmacie = new FragmentFarmacie();

		//Fragment: definisce il listener qualora l'utente selezioni un elemento
		fragmentFarmacie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String urlImmagine = (String) v.getTag();
				
				//Inizializzo il FragmentTurniFarmacie con i turni di guardia
				fragmentTurniFarmacie = new FragmentTurniFarmacie();						
				fragmentTurniFarmacie.setArguments(urlImmagine);				
				addFragment(R.id.boxFarmacie, fragmentTurniFarmacie, "addFragmentTurniFarmacie");
				
			}
		});
		
		//Mostro il Fragment scelto
		addFragment(R.id.boxFarmacie, fragmentFarmacie, "addFragmentFarmacie", false, true);
		
		//Scarico l'immagine di sfondo del comune
		ImageView placeholder = (ImageView) findViewById(R.id.placeholderFarmacie);
		
		ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine, placeholder);
		
		//Faccio partire il download delle farmacie
		scaricaNumeriUtili(); //Scarica e salva l'archivio aggiornato		
		
	}
	
	/**
	 * Scarica e salva l'archivio aggiornato
	 */
	private void scaricaNumeriUtili(){
		
		String url = "http://services.example/amministra/ws/numeri_utili.php?id_comune=" + gestorePreferenze.comune.idComune;

		AsyncJSONCall downloadNumeriUtili = new AsyncJSONCall(this,  url, new AsyncJSONCall.AsyncCallMethod() { 

			@Override
			public void onPostExecute(String result) {

				/* Codice eseguito al termine del task */
				gestoreFile.save("numeri_utili.json", result); //Salva il nuovo archivio
					
				fragmentFarmacie.popolaFarmacie(); //Popola il Fragment con i dati appena scaricati

			}
		}, gestoreLoading);

		if(!downloadNumeriUtili.eseguiTask()) //Se il download non viene eseguito
			fragmentFarmacie.popolaFarmacie(); //Almeno lo mostro con l'ultima versione disponibile

	}
	
}
