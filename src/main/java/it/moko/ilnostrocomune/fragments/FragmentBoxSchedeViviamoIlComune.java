/*
 * Lists the places, routes and other entries of one category for visiting the town. The title
 * comes from the town name held in the activity's preferences. onActivityCreated binds the
 * template views, applies the band colour, icon and name, and forwards row clicks to
 * localOnItemClickListener. Each onStart reads viviamo_il_comune.json, takes the array under
 * categoria and builds one list row plus one TemplateDettaglioParams per element, at the same
 * index. Each TemplateDettaglioParams holds the images, the default language, the translations by
 * language and, for routes, coordinates.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.BoxDettaglioListaAdapter;
import it.moko.ilnostrocomune.classes.BoxDettaglioItemClass;
import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBoxSchedeViviamoIlComune extends InflaterFragment{
	
	String categoria, nomeCategoria;
	int colorID, iconeResource;
	
	ListView lista;
	ImageView immagine;
	TextView titolo;
	ImageView topColor;
	
	//info x schede
	public ArrayList<TemplateDettaglioParams> listaParametri;

	public void setArguments(String categoria, String nomeCategoria, int iconResource) {
		this.categoria = categoria;
		this.nomeCategoria = nomeCategoria;
		this.iconeResource = iconResource;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// gestorePreferenze.comune and its nomeComune must already be set when the view is
		// created, or upper-casing throws.
		this.activity.setTitle("VISITA IL COMUNE DI " + this.activity.gestorePreferenze.comune.nomeComune.toUpperCase(Locale.ITALIAN));
    	return inflater.inflate(R.layout.template_box_dettaglio, container, false);

	}

	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		// Assigned before population in onStart, so every detail parameter carries this colour
		// resource id.
		this.colorID = R.color.fascia_viviamo_il_comune;

		this.lista			= (ListView)	this.activity.findViewById(R.id.templateBoxDettaglioLista);
		this.immagine		= (ImageView)	this.activity.findViewById(R.id.templateBoxDettaglioImmagine);
		this.titolo			= (TextView)	this.activity.findViewById(R.id.templateBoxDettaglioTitolo);
		this.topColor		= (ImageView)	this.activity.findViewById(R.id.templateBoxDettaglioTopColor);

		//inizializzo dati
		this.topColor.setBackgroundColor(getResources().getColor(this.colorID));
    	this.immagine.setImageResource(this.iconeResource);
    	this.titolo.setText(this.nomeCategoria);

		//font
		this.activity.setFontFace(this.titolo, "DINLight");

		this.lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position and indexes listaParametri; taps are ignored while no
				// listener is set.
				if(localOnItemClickListener != null){
					localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
				}
			}
        });

		// Created here; each onStart makes it anew with the elements.
		this.listaParametri = new ArrayList<TemplateDettaglioParams>();
	}

	public void onStart() {
		super.onStart();
		popolaDatiViviamo();
	}

	private void popolaDatiViviamo(){

		String stringJSONViviamo = null;

		try{
			stringJSONViviamo = this.activity.gestoreFile.read("viviamo_il_comune.json");
		}catch (Exception e) {
		}

		if(stringJSONViviamo != null){

			ArrayList<BoxDettaglioItemClass> listaElementi = new ArrayList<BoxDettaglioItemClass>();
			listaParametri = new ArrayList<TemplateDettaglioParams>();
			//recupero gli elementi dal json
			try {
				//recupero le strutture..
				JSONArray listaViviamoJSON	= new JSONObject(stringJSONViviamo).getJSONArray(this.categoria);

				// The top-level key is categoria itself, with an array value, e.g.
				// {"percorsi":[{...}]}; a missing key throws and the list stays unset.
				int numeroViviamo = listaViviamoJSON.length();
				for(int i = 0; i < numeroViviamo; i++){

					//prendo i dettagli dell'elemento corrente
					JSONObject datiViviamoJSON = listaViviamoJSON.getJSONObject(i);
					// titolo, descrizione and lingua are required on every element; lacking any of
					// them aborts the whole list.
					String titoloElemento		= datiViviamoJSON.getString("titolo");
					String descrizioneElemento	= datiViviamoJSON.getString("descrizione");

					ArrayList<ItemListaImmagini> listaImmagini = new ArrayList<ItemListaImmagini>();
					//prendo la lingua predefinita
					String linguaDefault = datiViviamoJSON.getString("lingua");

					//costruisco la lista immagine
					if(datiViviamoJSON.has("immagini")){
						// Images are optional, and a malformed entry is ignored while the images
						// read before it are kept.
						try{
							JSONArray listaImmaginiJSON = datiViviamoJSON.getJSONArray("immagini");
							int numeroImmagini = listaImmaginiJSON.length();
							for(int j = 0; j < numeroImmagini; j++){
								JSONObject datiJSONImmagine = listaImmaginiJSON.getJSONObject(j);
								// Spaces in file names are encoded as %20 for use in a URL, e.g.
								// "piazza centrale.jpg" becomes "piazza%20centrale.jpg"; captions
								// use the upper-cased title.
								listaImmagini.add(new ItemListaImmagini(datiJSONImmagine.getString("file").replace(" ", "%20"), titoloElemento.toUpperCase(Locale.ITALIAN)));
							}					
						}catch(Exception e){
						}
					}
					
					
					//attributi per percorsi
					LatLng coordinate = null;
					
					try {
						// Coordinates are read only for percorsi and only when both lat and lng
						// exist; they are strings parsed as doubles, e.g. "45.07" and "7.68" give
						// LatLng(45.07, 7.68), and an unparsable value leaves coordinate null
						// without failing the element.
						if(categoria.equals("percorsi") && datiViviamoJSON.has("lat") && datiViviamoJSON.has("lng")){
							coordinate = new LatLng(Double.parseDouble(datiViviamoJSON.getString("lat")), Double.parseDouble(datiViviamoJSON.getString("lng")));
						}
					} catch (Exception e) {
					}
					
					
					//hashmap delle traduzioni
					HashMap<String, Pair<String, String>> traduzioni = new HashMap<String, Pair<String,String>>();
					// Translations are optional; an element without them gets an empty map.
					if(datiViviamoJSON.has("traduzioni")){
						try{

							//segmento x le traduzioni turisitche
							JSONObject traduzioniJSON = datiViviamoJSON.getJSONObject("traduzioni");

							// Each language key maps to a (titolo, descrizione) pair under its
							// lower-cased code, e.g. "EN" becomes "en"; a bad entry stops the loop
							// but keeps the pairs already put.
							Iterator<?> iteratorChiaviTraduzioni = traduzioniJSON.keys();
							while(iteratorChiaviTraduzioni.hasNext()){
								String lingua = (String) iteratorChiaviTraduzioni.next();
								JSONObject datiTraduzione = traduzioniJSON.getJSONObject(lingua);
								
								//setto i dettagli della traduzione sull'hashmap
								traduzioni.put(lingua.toLowerCase(Locale.ITALIAN), new Pair<String, String>(
										datiTraduzione.getString("titolo"), 
										datiTraduzione.getString("descrizione")
										)
								);
							}					
						
						}catch(Exception e){
						}
					}
					
					//inserisco l'elemento all'interno della lista
					listaElementi.add(new BoxDettaglioItemClass(titoloElemento, R.drawable.viviamo_il_comune));
					//aggiungo i dettagli alla scheda
					listaParametri.add(new TemplateDettaglioParams(this.colorID, this.nomeCategoria + " - " + titoloElemento, descrizioneElemento, listaImmagini, traduzioni, linguaDefault, coordinate));

				}

			} catch (Exception e) {
				// Only failures outside the optional image, coordinate and translation blocks
				// reach here, and they leave the whole list unset.
				e.printStackTrace();
				return;
			}


			// Reached only when every element parsed; the detail title joins category name and
			// element title, e.g. "Musei - Castello", while every row shows the same icon.
			BoxDettaglioListaAdapter adapter = new BoxDettaglioListaAdapter(this.activity, this.activity.getLayoutInflater(), listaElementi);
			this.lista.setAdapter(adapter);
		}
	}
}
