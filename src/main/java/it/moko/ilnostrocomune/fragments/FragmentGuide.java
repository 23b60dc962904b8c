/*
 * Lists the guides of guide.json in the order of its "ordine" array and hands a tapped row to
 * localOnClickListener, with that guide's link set as the view's tag. onActivityCreated fills
 * arrayGuide and binds an ElencoGuideAdapter to that same list object. popolaGuide clears and
 * refills the list in place and then notifies the adapter, so it needs onActivityCreated to have
 * run first.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.ElencoGuideAdapter;
import it.moko.ilnostrocomune.classes.GuidaClass;
import it.moko.ilnostrocomune.components.InflaterFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentGuide extends InflaterFragment{
	
	/**
	 * The adapter holds this very list, so reloads must mutate it rather than assign a new one, or
	 * notifyDataSetChanged would show stale rows.
	 */
	ArrayList<GuidaClass> arrayGuide;
	
	ListView lista;
	
	int color;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity.setTitle("ELENCO GUIDE DEL COMUNE DI "+activity.gestorePreferenze.comune.nomeComune.toUpperCase());
		return inflater.inflate(R.layout.fragment_guide, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		arrayGuide = new ArrayList<GuidaClass>();
		
		lista = (ListView) activity.findViewById(R.id.fragmentGuideLista);
		
		color = activity.getResources().getColor(R.color.fascia_guide);
		ImageView topColor = (ImageView) activity.findViewById(R.id.guideTopColor);
		topColor.setBackgroundColor(color);
		
		leggiGuide();
		ElencoGuideAdapter adapter = new ElencoGuideAdapter(activity, activity.getLayoutInflater(), arrayGuide);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(localOnClickListener!=null){
					// The row position indexes arrayGuide directly because the adapter is backed
					// by it; the link overwrites the row view's tag on every tap.
					String url = arrayGuide.get(arg2).linkUrl;
					arg1.setTag(url);
					localOnClickListener.onClick(arg1);
				}
				
			}
		});
	}
	
	/**
	 * Reads guide.json again into the list shown, once its download is saved.
	 */
	public void popolaGuide(){
		// Emptied first so leggiGuide appends to a clean list instead of duplicating the old
		// guides.
		arrayGuide.clear();
		leggiGuide();
		((ElencoGuideAdapter) lista.getAdapter()).notifyDataSetChanged();
	}
	
	private void leggiGuide(){
		String stringJSONGuide = null;
		
		//caricamento guide
		try{
			stringJSONGuide = activity.gestoreFile.read("guide.json");
		}catch(Exception e){}
		
		if(stringJSONGuide!=null){
		
			try{
				JSONObject datiGuide = new JSONObject(stringJSONGuide);
				
				// "ordine" holds keys into "struttura": with ordine ["7","3"], the entry under "7"
				// becomes the first row and "3" the second.
				JSONArray ordineGuide = datiGuide.getJSONArray("ordine");
				JSONObject strutturaGuide = datiGuide.getJSONObject("struttura");
				
				int numeroGuide = ordineGuide.length();
				
				for(int i=0;i<numeroGuide;i++){
					JSONObject datiGuida = strutturaGuide.getJSONObject(ordineGuide.getString(i));
					
					String idGuida = datiGuida.getString("id_guida");
					String titolo = datiGuida.getString("titolo");
					String descrizione = datiGuida.getString("descrizione");
					String idProdotto = datiGuida.getString("id_prodotto");
					String fileUrl = datiGuida.getString("file");
					String linkUrl = datiGuida.getString("link");
					String dataString = datiGuida.getString("data");
					String edizione = datiGuida.getString("edizione");
					
					// Expects a four-digit year, then month and day separated by hyphens; text
					// that does not parse throws ParseException and ends the loop in the catch.
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.ITALIAN);
					Date data = format.parse(dataString);
					
					GuidaClass itemGuida = new GuidaClass(idGuida, titolo, descrizione, idProdotto, fileUrl, linkUrl, data, edizione);
					
					arrayGuide.add(itemGuida);
				}
			}catch(Exception e){
				// A failure partway keeps the guides added before it: if the third entry lacks
				// "link", only the first two are shown.
				e.printStackTrace();
			}
		}
	}

}
