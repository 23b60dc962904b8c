/*
 * Shows gastronomy and recipe cards as a list and keeps, for each row, the parameters a detail
 * screen needs. onActivityCreated binds the template views, colours the header with the gastronomy
 * band colour, sets the icon and name passed to setArguments, and forwards row clicks to
 * localOnItemClickListener. Each onStart reads gastronomia.json. Each id in the "ordine" array is
 * looked up in the "struttura" object, in that order. Rows go to listaSchede for the adapter and
 * detail data to listaParametri, so list position n and listaParametri index n describe the same
 * card.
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
import it.moko.ilnostrocomune.adapter.BoxDettaglioListaAdapter;
import it.moko.ilnostrocomune.classes.BoxDettaglioItemClass;
import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBoxSchedeGastronomia extends InflaterFragment{
	
	String categoria, nomeCategoria;
	int colorID, iconeResource;
	
	ListView lista;
	ImageView immagine;
	TextView titolo;
	ImageView topColor;
	
	//info x schede
	public ArrayList<TemplateDettaglioParams> listaParametri;
	
	/**
	 * Call before onActivityCreated, which copies iconResource and nomeCategoria into the header
	 * views.
	 */
	public void setArguments(String categoria, String nomeCategoria, int iconResource) {
		this.categoria = categoria;
		this.nomeCategoria = nomeCategoria;
		this.iconeResource = iconResource;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		this.activity.setTitle("GASTRONOMIA E RICETTE");
		return inflater.inflate(R.layout.template_box_dettaglio, container, false);
		
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// Set before popolaDatiGastronomia runs, since onStart follows onActivityCreated, so the
		// header and every TemplateDettaglioParams built later share this colour resource id.
		this.colorID = R.color.fascia_gastronomia_e_ricette;
		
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
				// arg2 is the clicked row's position, which is also its index in listaParametri;
				// with no listener set the tap is ignored.
				if(localOnItemClickListener != null){
					localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
				}
			}	        	
        });
		
		// Created here, before onStart fills it. popolaDatiGastronomia makes it anew on each read.
		this.listaParametri = new ArrayList<TemplateDettaglioParams>();
	}
	
	public void onStart() {
		super.onStart();
		popolaDatiGastronomia();
	}
	
	private void popolaDatiGastronomia(){
		
		String stringJSONRGastronomia = null;
		
		try{
			stringJSONRGastronomia = this.activity.gestoreFile.read("gastronomia.json");
		}catch (Exception e) {
		}
		
		if(stringJSONRGastronomia != null){
			
			ArrayList<BoxDettaglioItemClass> listaSchede = new ArrayList<BoxDettaglioItemClass>();
			// A fresh list on each read keeps repeated onStart calls from appending the same cards
			// twice.
			listaParametri = new ArrayList<TemplateDettaglioParams>();
			//recupero le schede dal json
			try {
				//recupero le strutture..
				JSONObject datiGastronomiaJSON			= new JSONObject(stringJSONRGastronomia);
				// Both "struttura" and "ordine" are required at the root; if either is missing,
				// getJSONObject or getJSONArray throws and the list is left unset.
				JSONObject gastronomiaJSON				= datiGastronomiaJSON.getJSONObject("struttura");				
				//per dare il giusto ordine agli elementi
				JSONArray listaGastronomiaJSON			= datiGastronomiaJSON.getJSONArray("ordine");
				
				int numeroSchede = listaGastronomiaJSON.length();
				for(int i = 0; i < numeroSchede; i++){
					//prendo i dettagli della scheda corrente tramite l'ordine
					String idGastronomia = listaGastronomiaJSON.getString(i);
					// An id listed in ordine but absent from struttura throws, and the catch
					// aborts the whole population.
					JSONObject datiGastronomia = gastronomiaJSON.getJSONObject(idGastronomia);
					
					JSONArray listaImmagini = datiGastronomia.getJSONArray("lista_immagini");
					
					//setto i vari elementi della scheda
					String titoloScheda = datiGastronomia.getString("titolo");
					// titolo, descrizione and lista_immagini are all required on every card.
					String descrizioneScheda = datiGastronomia.getString("descrizione");
					
					ArrayList<ItemListaImmagini> listaImmaginiScheda = new ArrayList<ItemListaImmagini>();
					
					int dimensioneLista = listaImmagini.length();
					String immagineUrl = "";
					// An empty lista_immagini leaves the card with an empty gallery; otherwise
					// each URL becomes an ItemListaImmagini captioned with the card title, e.g.
					// ["a.jpg","b.jpg"] gives two items.
					if(dimensioneLista > 0){
						immagineUrl = listaImmagini.getString(0);
						for(int j = 0; j < dimensioneLista; j++){
							listaImmaginiScheda.add(new ItemListaImmagini(listaImmagini.getString(j), titoloScheda));
						}
					}
					
					// Every row shows the recipe-list icon, whatever iconeResource was passed in.
					listaSchede.add(new BoxDettaglioItemClass(titoloScheda, R.drawable.ico_elenco_ricette));
					listaParametri.add(new TemplateDettaglioParams(colorID, titoloScheda, descrizioneScheda, listaImmaginiScheda));
					
				}
				
			} catch (Exception e) {
				// Any parsing error stops here, before the adapter is set, so a single bad card
				// hides all of them.
				e.printStackTrace();
				return;
			}
			
			
			BoxDettaglioListaAdapter adapter = new BoxDettaglioListaAdapter(this.activity, this.activity.getLayoutInflater(), listaSchede);			
			this.lista.setAdapter(adapter);
		}
	}
}
