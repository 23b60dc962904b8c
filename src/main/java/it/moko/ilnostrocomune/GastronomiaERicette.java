/*
 * Shows the gastronomy section as a chain of fragments stacked in the same container: an intro
 * card, then a box of recipe cards, then the detail of the chosen card. Each level creates the
 * next fragment in its click listener. Setup runs in afterInitialize because initialization is
 * marked asynchronous. The background image and the gastronomy archive download start after the
 * first fragment is added.
 */
package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentBoxSchedeGastronomia;
import it.moko.ilnostrocomune.fragments.FragmentMarcoBianchi;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

import java.util.ArrayList;

public class GastronomiaERicette extends AnalyticsActivity{

	/**
	 * Kept as fields so the nested listeners can reach the current instances.
	 */
	FragmentMarcoBianchi fragmentMarcoBianchi;
	/**
	 * Replaced on every click on the intro card, so the item listener always reads the list of the
	 * box that was just created.
	 */
	FragmentBoxSchedeGastronomia fragmentBoxSchedeGastronomia;
	FragmentTemplateDettaglio fragmentTemplateDettaglio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		syncronousInitialization = false;

		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void afterInitialize() {
		super.afterInitialize();
		
		inflateContent(R.layout.gastronomia);
		
		// Intro card parameters: section color, fixed title, description from resources and an
		// empty image list.
		TemplateDettaglioParams parametriAvvio = new TemplateDettaglioParams(
				R.color.fascia_gastronomia_e_ricette, 
				"MARCO BIANCHI", 
				getResources().getString(R.string.marco_bianchi_descrizione),
				new ArrayList<ItemListaImmagini>()
		);
		
		//Fragment: inizializzazione
		fragmentMarcoBianchi = new FragmentMarcoBianchi();
		
		// Arguments are set before the fragment is added with addFragment below.
		fragmentMarcoBianchi.setArguments(parametriAvvio);

		//Fragment: definisce il listener qualora l'utente seleziono un determinato elemento della lista
		fragmentMarcoBianchi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.i("RICETTE", "View : " + v.getClass().toString());
				
				//Inizializzo il FragmentBoxSchedeGastronomia con le ricette
				fragmentBoxSchedeGastronomia = new FragmentBoxSchedeGastronomia();
				fragmentBoxSchedeGastronomia.setArguments("1", "RICETTE", R.drawable.ricette);

				//Fragment: definisce il listener qualora l'utente selezioni una determinata scheda
				fragmentBoxSchedeGastronomia.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The click position indexes listaParametri directly, so that list must be
						// in the same order as the rows shown.
						TemplateDettaglioParams parametriDettaglio = fragmentBoxSchedeGastronomia.listaParametri.get(position);
						
						//Mostro il dettaglio della scheda scelta
						fragmentTemplateDettaglio = new FragmentTemplateDettaglio();						
						fragmentTemplateDettaglio.setArguments(parametriDettaglio);
						// Added into the same container, on top of the recipe box.
						addFragment(R.id.boxGastronomia, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio");

					}
				});
				
				//Mostro il Fragment con le schede delle ricette
				addFragment(R.id.boxGastronomia, fragmentBoxSchedeGastronomia, "addFragmentBoxSchedeGastronomia");

				
				
			}
		});
		
		//Mostro il Fragment scelto
		addFragment(R.id.boxGastronomia, fragmentMarcoBianchi, "addFragmentMarcoBianchi", false, true);
		
		ImageView placeholder = (ImageView) findViewById(R.id.placeholderGastronomia);
		
		ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine, placeholder);
		
		scaricaDatiGastronomia();
		
	}

	@Override
	protected void onLoad() {
		super.onLoad();
	}
	
	private void scaricaDatiGastronomia(){
		
		// The response is only saved to gastronomia.json; no fragment is repopulated here.
		AsyncJSONCall downloadGastronomia = new AsyncJSONCall(this, "http://www.services.example/amministra/ws/gastronomia.php", new AsyncJSONCall.AsyncCallMethod() {
			
			@Override
			public void onPostExecute(String result) {
				gestoreFile.save("gastronomia.json", result); //Salva il nuovo archivio				
			}
		}, gestoreLoading);
		
		// The result of eseguiTask is not checked, so nothing else runs when the task does not
		// start.
		downloadGastronomia.eseguiTask();
		
	}

}
