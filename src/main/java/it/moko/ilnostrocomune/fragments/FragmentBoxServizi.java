package it.moko.ilnostrocomune.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.BoxDettaglioListaAdapter;
import it.moko.ilnostrocomune.classes.AmministratoriClass;
import it.moko.ilnostrocomune.classes.BoxDettaglioItemClass;
import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @see InflaterFragment
 * 
 * Fragment che contiene l'implementazione delle sezioni
 * gestori servizi e amministratori comunali. Contiene un elenco di servizi o
 * amministratori del comune e per ogni elemento di questa lista sarà caricato
 * un dettaglio differente.
 * 
 * @see BoxDettaglioListaAdapter con cui viene poi creato l'adapter per 
 * l'aggiunta degli elementi della lista.
 */
@SuppressLint("ValidFragment")

public class FragmentBoxServizi extends InflaterFragment{
	
	 /*
	  * Stringa ID che individua la sezione da visualizzare
	  */
	public String idServizio;
	
	int colorID;
	
	/*
	 * Lista dei parametri per l'inserimento del servizio
	 */
	public ArrayList<TemplateDettaglioParams> listaParametri;
	
	/*
	 * Lista dei parametri per la visualizzazione degli amministratori
	 */
	public ArrayList<AmministratoriClass> listaAmministratori;
	
	ListView lista;
	ImageView immagine;
	ImageView topColor;
	TextView titolo;
	
	
	/**
	 * idServizio picks the entry under "struttura" in servizi_comune.json. The value "0" switches
	 * the fragment to the administrators list instead of the services list.
	 */
	public FragmentBoxServizi(String idServizio) {
		super();
		this.idServizio = idServizio;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.setTitle("INFORMA COMUNE DI " + activity.gestorePreferenze.comune.nomeComune.toUpperCase(Locale.ITALIAN));
		return inflater.inflate(R.layout.template_box_dettaglio, container, false);
	}
	/**
	 * Nella onActivityCreated vengono riferite le View presenti nel layout
	 * e impostato l'OnItemClickListener utilizzato per l'apertura del
	 * dettaglio. Inoltre vengono inizializzate le ArrayList dei parametri.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// colorID holds a resource id, not a colour. It is resolved with getColor wherever it is
		// drawn, and it is passed on unresolved to the detail parameters.
		colorID = R.color.fascia_servizi;
		
		lista = (ListView) activity.findViewById(R.id.templateBoxDettaglioLista);
		immagine = (ImageView) activity.findViewById(R.id.templateBoxDettaglioImmagine);
		titolo = (TextView) activity.findViewById(R.id.templateBoxDettaglioTitolo);
		topColor = (ImageView) activity.findViewById(R.id.templateBoxDettaglioTopColor);
		
		topColor.setBackgroundColor(getResources().getColor(colorID));
		
		activity.setFontFace(titolo, "DINLight");
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (localOnItemClickListener != null) {
					localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3); 
				}
			}
		});
		// These lists are created here, before onStart fills them. Item i of each one matches row
		// i of the list adapter.
		listaParametri = new ArrayList<TemplateDettaglioParams>(); 
		listaAmministratori = new ArrayList<AmministratoriClass>();
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		// Loading happens in onStart so the views referenced in onActivityCreated already exist.
		popolaDatiServizio();
	}
	
	
	/*
	 * Carica il file JSON che contiene le informazioni sui servizi
	 * e in base allo specifico id carica le informazioni sul singolo
	 * servizio.
	 */
	private void popolaDatiServizio() {
		
		String stringJSONServizi = null;

		// If the read fails, the string stays null and the list is left without an adapter.
		try {
	        stringJSONServizi = activity.gestoreFile.read("servizi_comune.json");
	    } catch (Exception e) {
			
		}
		
		if (stringJSONServizi != null) {
			
			ArrayList<BoxDettaglioItemClass> listaElementi = new ArrayList<BoxDettaglioItemClass>();
			
			try {
				JSONObject tempJSON = new JSONObject(stringJSONServizi);
				// A missing idServizio key throws here and ends the whole load before anything is
				// shown.
				JSONObject datiServizioJSON = tempJSON.getJSONObject("struttura").getJSONObject(idServizio);
				
				String immagineString = datiServizioJSON.getString("immagine");
				String titoloString = datiServizioJSON.getString("nome").toUpperCase(Locale.ITALIAN);
				
				ShutterbugManager.getSharedImageManager(activity.getBaseContext()).download(immagineString, immagine);
				titolo.setText(titoloString);
				
			 	JSONArray listaServiziJSON = datiServizioJSON.getJSONArray("lista_servizi");
			 	int numeroServizi = listaServiziJSON.length();
			 	for(int i = 0; i < numeroServizi; i++) {
			 		JSONObject datiServizio = listaServiziJSON.getJSONObject(i);
			 		// With id "0", rows go into listaAmministratori and listaParametri stays
			 		// empty. Otherwise the opposite happens, so only one list lines up with the
			 		// rows.
			 		if (idServizio.equals("0")) {
			 			String 	nome = datiServizio.getString("nome"),
			 					cognome = datiServizio.getString("cognome"),
			 					ruolo = datiServizio.getString("ruolo");
			 			// Row label example: ruolo "Assessore" gives "NOME COGNOME - assessore",
			 			// with the name upper-cased and the role lower-cased.
			 			listaElementi.add(new BoxDettaglioItemClass((nome + " " + cognome).toUpperCase(Locale.ITALIAN) + " - " + ruolo.toLowerCase(Locale.ITALIAN), datiServizio.getString("immagine")));
			 			listaAmministratori.add(new AmministratoriClass(
			 					titoloString,
			 					nome, 
			 					cognome, 
			 					ruolo, 
			 					datiServizio.getString("mail"), 
			 					datiServizio.getString("info_aggiuntive"), 
			 					datiServizio.getString("foto"),
			 					colorID));
			 		} else {
			 			String titolo = datiServizio.getString("titolo");
				 		// Service details always get an empty image list.
				 		ArrayList<ItemListaImmagini> immaginiServizio = new ArrayList<ItemListaImmagini>();
				 		listaElementi.add(new BoxDettaglioItemClass(titolo.toUpperCase(Locale.ITALIAN), datiServizio.getString("immagine")));
				 		listaParametri.add(new TemplateDettaglioParams(
				 				colorID, 
				 				titoloString + " - " + titolo, 
				 				datiServizio.getString("descrizione"), 
				 				immaginiServizio));
			 		}
			 		
			 	}
				
			} catch (Exception e) {
				// Any missing key aborts the parse. Entries added before the error stay in the
				// parameter lists, but no adapter is set.
				e.printStackTrace();
				return;
			}
			
			BoxDettaglioListaAdapter adapter = new BoxDettaglioListaAdapter(activity, activity.getLayoutInflater(), listaElementi);
			lista.setAdapter(adapter);
		}
	}
}
