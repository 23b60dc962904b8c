/*
 * Builds a news list page with a fixed header, image and colour, and forwards row taps to
 * localOnItemClickListener. onActivityCreated only prepares the views and an empty listaParametri.
 * The rows themselves come from popolaListaNews, called directly or through onReload. Each
 * successful run builds fresh rows and a fresh params list, then swaps both in just before setting
 * the new adapter.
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

/**
 * Lists the news of news_mister_neuro.json in "ordine_neuro" order. For each row, matching detail
 * params are collected into listaParametri.
 */
public class FragmentMisterNeuro extends InflaterFragment{
	
	ListView lista;
	ImageView immagine,topColor;
	TextView titolo;
	int colorID,color;
	/**
	 * Public so that the code handling a row tap can fetch the detail params for the same
	 * position.
	 */
	public ArrayList<TemplateDettaglioParams> listaParametri;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.setTitle("CONTRO LE INGIUSTIZIE con Mister Neuro");
		return inflater.inflate(R.layout.template_box_dettaglio, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//colore specifico per MisterNeuro
		colorID = R.color.fascia_mister_neuro;
		//elementi grafici
		lista = (ListView) activity.findViewById(R.id.templateBoxDettaglioLista);
		immagine = (ImageView) activity.findViewById(R.id.templateBoxDettaglioImmagine);
		titolo = (TextView) activity.findViewById(R.id.templateBoxDettaglioTitolo);
		topColor = (ImageView) activity.findViewById(R.id.templateBoxDettaglioTopColor);
		//settaggio testi e immagine
		titolo.setText("CONTRO LE INGIUSTIZIE\nMister Neuro");
		immagine.setImageResource(R.drawable.mister_neuro);
		//colore
		topColor.setBackgroundColor(getResources().getColor(colorID));
		//font
		activity.setFontFace(titolo, "DINLight");
		//listeners
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(localOnItemClickListener!=null)
					localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
			}	
		});
		//lista parametri
		listaParametri = new ArrayList<TemplateDettaglioParams>();
	}
	
	/**
	 * Lets a reload of the hosting screen reread the JSON file and rebuild the list.
	 */
	public void onReload(){
		super.onReload();
		popolaListaNews();
	}
	
	public void popolaListaNews(){
		String stringJSONNews = null;
		
		//caricamento news
		try{
			// Read failures are swallowed, leaving the string null so the list and listaParametri
			// stay unchanged.
			stringJSONNews = activity.gestoreFile.read("news_mister_neuro.json");
		}catch(Exception e){}
		
		if(stringJSONNews!=null){
			//lista NewsClass
			ArrayList<NewsClass> listaSchede = new ArrayList<NewsClass>();
			// replaces listaParametri together with the new adapter
			ArrayList<TemplateDettaglioParams> parametri = new ArrayList<TemplateDettaglioParams>();
			
			try{
				JSONObject datiNewsJSON = new JSONObject(stringJSONNews);
				JSONObject newsJSON = datiNewsJSON.getJSONObject("struttura");
				JSONArray listaNewsJSON = datiNewsJSON.getJSONArray("ordine_neuro");
				
				int numeroNews = listaNewsJSON.length();
				
				for(int i=0;i<numeroNews;i++){
					String idNews = listaNewsJSON.getString(i);
					JSONObject datiNews = newsJSON.getJSONObject(idNews);
					//lista immagini
					JSONArray listaImmagini = datiNews.getJSONArray("lista_immagini");
					String titoloScheda = datiNews.getString("titolo");
					String descrizioneScheda = datiNews.getString("descrizione");
					
					//lista image item
					ArrayList<ItemListaImmagini> listaImmaginiScheda = new ArrayList<ItemListaImmagini>();
					
					// Stays "" for news without images; otherwise the first image is the row
					// thumbnail.
					String immagineUrl = "";
					
					int dimensioneLista = listaImmagini.length();
					if(dimensioneLista > 0){
						immagineUrl = listaImmagini.getString(0);
						
						// e.g. lista_immagini ["a.jpg","b.jpg"] gives thumbnail "a.jpg" and two
						// gallery items, each labelled with the news title.
						for(int j=0;j<dimensioneLista;j++){
							listaImmaginiScheda.add(new ItemListaImmagini(listaImmagini.getString(j), titoloScheda));
						}
					}
					
					//creo item list view
					listaSchede.add(new NewsClass(idNews, 
												  titoloScheda, 
												  "", 
												  descrizioneScheda, 
												  "", 
												  "", 
												  datiNews.getString("data"),
												  "",
												  immagineUrl));
					
					// This is appended in the same loop as listaSchede, so a row at position i and
					// listaParametri.get(i) describe the same news.
					parametri.add(new TemplateDettaglioParams(colorID, titoloScheda, descrizioneScheda,listaImmaginiScheda));
				}
			}catch(Exception e){
				e.printStackTrace();
				
				// The adapter keeps its previous content, and listaParametri its params.
				return;
			}
			
			BoxDettaglioListaComplessaAdapter adapter = new BoxDettaglioListaComplessaAdapter(activity, activity.getLayoutInflater(), listaSchede);
			// Assigned only after parsing has fully succeeded and right before setAdapter, so rows
			// and params change together.
			listaParametri = parametri;
			
			lista.setAdapter(adapter);
		}
	}
}
