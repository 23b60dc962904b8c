package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentDirittiESalute;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

public class DirittiESalute extends AnalyticsActivity{

	FragmentDirittiESalute fragmentDirittiESalute;
	FragmentTemplateDettaglio fragmentTemplateDettaglio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		syncronousInitialization = false;

		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
	}

	@Override
	public void afterInitialize() {
		super.afterInitialize();
		
		inflateContent(R.layout.diritti_e_salute);		
			
		//Fragment: inizializzazione
		fragmentDirittiESalute = new FragmentDirittiESalute();

		//Fragment: definisce il listener qualora l'utente seleziono un determinato elemento della lista
		fragmentDirittiESalute.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				TemplateDettaglioParams parametriDettaglio = null;
				
				//Determino quale lista è stata selezionata
				String tag = (String)parent.getTag();	
				
				//A seconda del tipo di lista selezionata, carico i parametri corrispondenti
				if(tag.equals("diritti")) {
					
					parametriDettaglio = fragmentDirittiESalute.listaParametriDiritti.get(position);
					
				} else if(tag.equals("salute")){
					
					parametriDettaglio = fragmentDirittiESalute.listaParametriSalute.get(position);
					
				}
				
				//Se almeno uno dei due item è stato selezionato
				if(parametriDettaglio != null){
					
					//Mostro il dettaglio della scheda scelta
					fragmentTemplateDettaglio = new FragmentTemplateDettaglio();						
					fragmentTemplateDettaglio.setArguments(parametriDettaglio);
					addFragment(R.id.boxDirittiESalute, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio");
					
				}

				
			}

		});

		//Mostro il Fragment scelto
		addFragment(R.id.boxDirittiESalute, fragmentDirittiESalute, "addFragmentDirittiESalute", false, true);
		
		//Scarico l'immagine di sfondo del comune
		ImageView placeholder = (ImageView) findViewById(R.id.placeholderDirittiESalute);
		
		ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine, placeholder);				

		//Faccio partire il download di diritti e salute
		scaricaDirittiESalute(); //Scarica e salva l'archivio aggiornato
		
	}
	
	/**
	 * Scarica e salva l'archivio aggiornato
	 */
	private void scaricaDirittiESalute(){
		
		String url = "http://services.example/amministra/ws/" + "diritti_salute.php";

		AsyncJSONCall downloadDirittiESalute = new AsyncJSONCall(this,  url, new AsyncJSONCall.AsyncCallMethod() { 

			@Override
			public void onPostExecute(String result) {

				/* Codice eseguito al termine del task */
				gestoreFile.save("diritti_salute.json", result); //Salva il nuovo archivio
					
				fragmentDirittiESalute.popolaDirittiESalute(); //Popola il Fragment con i dati appena scaricati

			}
		}, gestoreLoading);

		if(!downloadDirittiESalute.eseguiTask()) //Se il download non viene eseguito
			fragmentDirittiESalute.popolaDirittiESalute(); //Almeno lo mostro con l'ultima versione disponibile

	}
	
	

}
