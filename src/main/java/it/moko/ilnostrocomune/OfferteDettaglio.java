/*
 * Shows the detail of one promotion picked from a saved search result. afterInitialize reads the
 * offer and client ids from the launching intent. leggiOfferta then looks the offer up in the file
 * "risultati_ricerca.json". The resulting parameters go to a FragmentTemplateDettaglio placed in
 * dettaglioNewsBox. A missing offer id or a failed lookup shows a dialog instead.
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

import org.json.JSONObject;

public class OfferteDettaglio extends AnalyticsActivity{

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
		
		String idOfferta=null;
		String idCliente=null;
		// When the extras are missing, the getExtras chain throws and the catch clears idOfferta,
		// so the "no longer available" dialog is chosen below.
		try{
			idOfferta=getIntent().getExtras().getString("idOfferta");
			idCliente=getIntent().getExtras().getString("idCliente");
		}
		catch(Exception err){idOfferta=null;}
		
		if(idOfferta!=null){
			TemplateDettaglioParams parametriDettaglio=leggiOfferta(idOfferta, idCliente);
			if(parametriDettaglio!=null){
				fragmentTemplateDettaglio=new FragmentTemplateDettaglio();
				fragmentTemplateDettaglio.setArguments(parametriDettaglio);
				// The title puts "Promo - " before the offer's own title; for example, a titolo of
				// "Sconto" gives "Promo - Sconto".
				setTitle("Promo - "+parametriDettaglio.titolo);
				addFragment(R.id.dettaglioNewsBox, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio", false, false);
			}
			else{
				alert.showDialog("Al momento non e' possibile leggere il contenuto dell'offerta");
			}
		}
		else{
			alert.showDialog("L'offerta selezionata non e' piu' disponibile");
		}
		
		// The placeholder image is loaded from the town's image on every path, even after an error
		// dialog.
		ImageView placeholder=(ImageView)findViewById(R.id.placeholderDettaglioNews);
		ShutterbugManager.getSharedImageManager(OfferteDettaglio.this).download(gestorePreferenze.datiComune.immagine, placeholder); 
	}
	
	/**
	 * Returns null instead of throwing, because the catch below handles any exception from a
	 * missing key, a wrong type or an unreadable file.
	 */
	private TemplateDettaglioParams leggiOfferta(String idOfferta, String idCliente){
		String stringJSONROfferte=null;
		
		TemplateDettaglioParams params=null;
		try{
			stringJSONROfferte=gestoreFile.read("risultati_ricerca.json");
		}
		catch(Exception err){err.printStackTrace(); stringJSONROfferte=null;}
		
		try {
			// The lookup path is root, then "struttura", then the client id, then "promozioni",
			// then "struttura", then the offer id. A missing key at any level throws and ends in
			// the catch.
			JSONObject offerteJSON=new JSONObject(stringJSONROfferte).getJSONObject("struttura");
			JSONObject promozioniJSON=offerteJSON.getJSONObject(idCliente).getJSONObject("promozioni").getJSONObject("struttura");
			JSONObject itemPromo=promozioniJSON.getJSONObject(idOfferta);
			
			ArrayList<ItemListaImmagini> listaImmagini=new ArrayList<ItemListaImmagini>();
			for(int i=0; i<itemPromo.getJSONArray("immagini").length(); i++){
				// Each image string goes in the first constructor argument, with "" as the second.
				listaImmagini.add(new ItemListaImmagini(itemPromo.getJSONArray("immagini").getString(i), ""));
			}
			
			params=new TemplateDettaglioParams(R.color.fascia_inserzionista, itemPromo.getString("titolo"), itemPromo.getString("data"), itemPromo.getString("descrizione"), listaImmagini);
		} 
		catch (Exception err) {
			err.printStackTrace();
			params=null;
		}
		
		return params;
	}
}
