/*
 * Shows the cards of one column ("rubrica") section as a list and keeps, per row, the parameters a
 * detail screen needs. onActivityCreated binds the template views, applies the column band colour,
 * icon and name, and forwards row clicks to localOnItemClickListener. Each onStart reads
 * rubriche.json, descends into the section named by categoria and walks its "ordine" ids through
 * its "struttura" object. This builds NewsClass rows and TemplateDettaglioParams at matching
 * indexes.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.BoxDettaglioListaComplessaAdapter;
import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.NewsClass;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBoxSchedeRubriche extends InflaterFragment{
	
	String categoria, nomeCategoria;
	int colorID, iconeResource;
	
	ListView lista;
	ImageView immagine;
	TextView titolo;
	ImageView topColor;
	
	//info x schede
	public ArrayList<TemplateDettaglioParams> listaParametri;
	
	/**
	 * Call before onActivityCreated; categoria later selects the top-level section of
	 * rubriche.json.
	 */
	public void setArguments(String categoria, String nomeCategoria, int iconResource) {
		this.categoria = categoria;
		this.nomeCategoria = nomeCategoria;
		this.iconeResource = iconResource;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		this.activity.setTitle("RUBRICHE");
		return inflater.inflate(R.layout.template_box_dettaglio, container, false);
		
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Set before onStart triggers population, so every TemplateDettaglioParams gets this
		// colour resource id.
		this.colorID = R.color.fascia_rubriche;
		
		this.lista = (ListView) this.activity.findViewById(R.id.templateBoxDettaglioLista);
		this.immagine = (ImageView) this.activity.findViewById(R.id.templateBoxDettaglioImmagine);
		this.titolo = (TextView) this.activity.findViewById(R.id.templateBoxDettaglioTitolo);
		this.topColor = (ImageView) this.activity.findViewById(R.id.templateBoxDettaglioTopColor);
		
		//inizializzo dati
		this.topColor.setBackgroundColor(getResources().getColor(this.colorID));
    	this.immagine.setImageResource(this.iconeResource);
    	this.titolo.setText(this.nomeCategoria);
		
		//font
		this.activity.setFontFace(this.titolo, "DINLight");
		
		this.lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position in arg2 matches the card's index in listaParametri; a null listener
				// makes taps do nothing.
				if(localOnItemClickListener != null){
					localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
				}
			}	        	
        });
		
		// Created here; each onStart makes it anew with the cards.
		this.listaParametri = new ArrayList<TemplateDettaglioParams>();
	}
	
	public void onStart() {
		super.onStart();
		popolaDatiRubrica();
	}
	
	private void popolaDatiRubrica(){
		
		String stringJSONRubriche = null;
		
		try{
			stringJSONRubriche = this.activity.gestoreFile.read("rubriche.json");
		}catch (Exception e) {
		}
		
		if(stringJSONRubriche != null){
			
			ArrayList<NewsClass> listaSchede = new ArrayList<NewsClass>();
			// Rebuilt on each read so repeated starts do not accumulate duplicate entries.
			listaParametri = new ArrayList<TemplateDettaglioParams>();
			//recupero le schede dal json
			try {
				//recupero le strutture..
				JSONObject datiRubricheJSON			= new JSONObject(stringJSONRubriche);
				// Narrows the root to the section for categoria, e.g.
				// {"cultura":{"struttura":{...},"ordine":[...]}} with categoria "cultura"; a
				// missing section throws and nothing is shown.
				datiRubricheJSON					= datiRubricheJSON.getJSONObject(this.categoria);
				JSONObject rubricheJSON				= datiRubricheJSON.getJSONObject("struttura");				
				//per dare il giusto ordine agli elementi
				JSONArray listaRubricheJSON			= datiRubricheJSON.getJSONArray("ordine");
				
				int numeroNews = listaRubricheJSON.length();
				for(int i = 0; i < numeroNews; i++){
					//prendo i dettagli della scheda corrente tramite l'ordine
					String idRubrica = listaRubricheJSON.getString(i);
					// An ordine id without a matching struttura entry throws and aborts every
					// card.
					JSONObject datiRubrica = rubricheJSON.getJSONObject(idRubrica);
					
					JSONArray listaImmagini = datiRubrica.getJSONArray("lista_immagini");
					
					//setto i vari elementi della scheda
					String titoloScheda		= datiRubrica.getString("titolo");
					// titolo, descrizione and lista_immagini are required per card.
					String descrizioneScheda= datiRubrica.getString("descrizione");
					
					ArrayList<ItemListaImmagini> listaImmaginiScheda = new ArrayList<ItemListaImmagini>();
					
					int dimensioneLista = listaImmagini.length();
					String immagineUrl = "";
					// immagineUrl holds the first image URL, or "" when the list is empty, and
					// becomes the row preview, while all URLs go to the detail gallery.
					if(dimensioneLista > 0){
						immagineUrl = listaImmagini.getString(0);
						for(int j = 0; j < dimensioneLista; j++){
							listaImmaginiScheda.add(new ItemListaImmagini(listaImmagini.getString(j), titoloScheda));
						}
					}
					
					// The row also carries the card's "data" field, which is required; empty
					// strings fill the other NewsClass slots.
					listaSchede.add(new NewsClass(idRubrica, titoloScheda, "", descrizioneScheda, "", "", datiRubrica.getString("data"), "", immagineUrl));
					listaParametri.add(new TemplateDettaglioParams(colorID, titoloScheda, descrizioneScheda, listaImmaginiScheda));
					
				}
				
			} catch (Exception e) {
				// Any failure lands here before the adapter is set, so one malformed card leaves
				// the whole list empty.
				e.printStackTrace();
				return;
			}
			
			
			// The category icon is passed on to the adapter along with the rows.
			BoxDettaglioListaComplessaAdapter adapter = new BoxDettaglioListaComplessaAdapter(this.activity, this.activity.getLayoutInflater(), listaSchede, this.iconeResource);			
			this.lista.setAdapter(adapter);
		}
	}
}
