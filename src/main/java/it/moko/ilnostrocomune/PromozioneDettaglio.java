/*
 * Shows the detail of a promotion whose whole JSON arrives in the intent extra "datiPromozione",
 * with no file read. The string is parsed into a TemplateDettaglioParams from titolo, data,
 * descrizione and the immagini array. A FragmentTemplateDettaglio placed in dettaglioNewsBox then
 * displays it, and any parse failure shows a dialog instead.
 */
package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromozioneDettaglio extends AnalyticsActivity{

	FragmentTemplateDettaglio fragmentTemplateDettaglio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		syncronousInitialization=false;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void afterInitialize() {
		super.afterInitialize();
		
		inflateContent(R.layout.dettaglio_news);
		setTitle("DETTAGLIO PROMOZIONE");
		
		// This stays null if anything in the try throws, such as a missing extra or a missing
		// "titolo" key, and that null selects the error dialog below.
		TemplateDettaglioParams parametriDettaglio=null;
		try{
			String jsonStringPromozione=getIntent().getStringExtra("datiPromozione");
			JSONObject datiPromozioneJSON=new JSONObject(jsonStringPromozione);
			JSONArray listaImmaginiJSON=datiPromozioneJSON.getJSONArray("immagini");
			
			ArrayList<ItemListaImmagini> listaImmagini=new ArrayList<ItemListaImmagini>();
			// An empty "immagini" array gives an empty list, not a failure.
			int dimensioneLista=listaImmaginiJSON.length();
			for(int i=0; i<dimensioneLista; i++){
				// Each image string is the URL, the first constructor argument, with "" as the title.
				listaImmagini.add(new ItemListaImmagini(listaImmaginiJSON.getString(i), ""));
			}
			
			parametriDettaglio=new TemplateDettaglioParams(
						R.color.fascia_inserzionista,
						datiPromozioneJSON.getString("titolo"), 										//titolo
						datiPromozioneJSON.getString("data"), 											//data
						datiPromozioneJSON.getString("descrizione"), 									//descrizione
						listaImmagini
					);
		}
		catch(Exception err){err.printStackTrace();}
		
		if(parametriDettaglio!=null){
			fragmentTemplateDettaglio=new FragmentTemplateDettaglio();
			fragmentTemplateDettaglio.setArguments(parametriDettaglio);
			addFragment(R.id.dettaglioNewsBox, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio", false, false);
		}
		else{
			alert.showDialog("Al momento on e' possibile leggere il contenuto della promozione");
		}
		
		// Runs whether or not the fragment was added, so the placeholder is filled even on the
		// error path.
		ImageView placeholder=(ImageView)findViewById(R.id.placeholderDettaglioNews);
		ShutterbugManager.getSharedImageManager(PromozioneDettaglio.this).download(gestorePreferenze.datiComune.immagine, placeholder); 
	}
}
