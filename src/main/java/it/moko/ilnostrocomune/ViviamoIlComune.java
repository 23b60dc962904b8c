/*
 * Hosts a drill-down of three fragments that all go into the boxViviamoIlComune container: a list
 * of cards, then a box of entries for the tapped card, then a detail template for the picked
 * entry. Setup runs in afterInitialize rather than in onCreate. Each click handler builds the next
 * fragment, stores it in a field and adds it. The inner handler reads that field when it fires, so
 * it works on the box fragment from the latest card click. The municipality image is also loaded
 * into a placeholder, and the municipality JSON is downloaded and saved to a file.
 */
package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.SchedaClass;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentBoxSchedeViviamoIlComune;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;
import it.moko.ilnostrocomune.fragments.FragmentViviamoIlComune;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

public class ViviamoIlComune extends AnalyticsActivity{
	FragmentViviamoIlComune fragmentViviamoIlComune;
	FragmentBoxSchedeViviamoIlComune fragmentBoxSchedeViviamoIlComune;
	FragmentTemplateDettaglio fragmentTemplateDettaglio;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Assigned before super.onCreate so the flag already holds false when the base class's
    	// onCreate runs.
    	syncronousInitialization = false;
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    public void afterInitialize() {
    	super.afterInitialize();
    	
    	inflateContent(R.layout.viviamo_il_comune);
    	
    	fragmentViviamoIlComune = new FragmentViviamoIlComune();
    	
    	fragmentViviamoIlComune.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicked views must carry an Integer tag holding their index in listaSchede; a
				// missing or non-Integer tag throws here.
				int posizione = (Integer) v.getTag();
				
				SchedaClass dettaglioScheda = fragmentViviamoIlComune.listaSchede.get(posizione);
				
				fragmentBoxSchedeViviamoIlComune = new FragmentBoxSchedeViviamoIlComune();
				fragmentBoxSchedeViviamoIlComune.setArguments(dettaglioScheda.idScheda, 
						dettaglioScheda.titolo, 
						dettaglioScheda.imageResourceID);
				fragmentBoxSchedeViviamoIlComune.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// arg2 is the adapter position of the tapped entry and indexes
						// listaParametri directly, so that list must follow the adapter's order.
						TemplateDettaglioParams parametriDettaglio = fragmentBoxSchedeViviamoIlComune.listaParametri.get(arg2);
						
						fragmentTemplateDettaglio = new FragmentTemplateDettaglio();
						fragmentTemplateDettaglio.setArguments(parametriDettaglio);
						addFragment(R.id.boxViviamoIlComune, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio");
					}
				});
				addFragment(R.id.boxViviamoIlComune, fragmentBoxSchedeViviamoIlComune, "addFragmentBoxSchedeViviamoIlComune");
			}
		});
    	
    	addFragment(R.id.boxViviamoIlComune, fragmentViviamoIlComune, "addFragmentViviamoIlComune", false, true);
    	
    	ImageView placeholder = (ImageView) findViewById(R.id.placeholderViviamoIlComune); 
    	ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine, placeholder);
    	
    	scaricaDatiComune();
    }
    
    @Override
    protected void onLoad() {
    	super.onLoad();
    }
    
    private void scaricaDatiComune() {
    	
    	// The municipality id is appended as-is to the query string.
    	String url = "http://municipality-portal.example/amministra/ws/visita_il_comune.php?id_comune=" + gestorePreferenze.comune.idComune;
		AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod() {
			
			@Override
			public void onPostExecute(String result) {
				// The raw response is stored unparsed; nothing in this class reads it back.
				gestoreFile.save("viviamo_il_comune.json", result);
			}
		};
		AsyncJSONCall downloadDatiComune = new AsyncJSONCall(this,url,callback,gestoreLoading);
		downloadDatiComune.eseguiTask();
    }
}
