/*
 * Shows the pharmacy entries of numeri_utili.json as a list, with a roster button that appears
 * only when the file gives a roster image. The category id comes from setArguments, in which case
 * onActivityCreated loads it at once, or from popolaFarmacie, which looks the id up in "Categorie"
 * and then loads it. caricaFarmacie turns the array stored under that id into NumeroClass rows and
 * installs a new BoxDettaglioNumeriAdapter. It stores the image name as the roster button's tag,
 * which the button's click forwarder passes on with the view to localOnClickListener.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.BoxDettaglioNumeriAdapter;
import it.moko.ilnostrocomune.classes.NumeroClass;
import it.moko.ilnostrocomune.components.InflaterFragment;
import it.moko.ilnostrocomune.library.ViewProcessor;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentFarmacie extends InflaterFragment{
	
	ListView lista;
	TextView titolo;
	LinearLayout turniFarmacie;
	
	/**
	 * Stays null until setArguments or popolaFarmacie sets it; when it is null at
	 * onActivityCreated, the list is left empty.
	 */
	String idFarmacie = null;
	
	/**
	 * Only takes effect at load time if called before onActivityCreated; a later call just changes
	 * the id used by the next caricaFarmacie.
	 */
	public void setArguments(String idFarmacie){
		this.idFarmacie = idFarmacie;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.setTitle("FARMACIE");
		return inflater.inflate(R.layout.fragment_dettaglio_farmacie, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.fragmentDettaglioFarmacieContainer);
		ViewProcessor wp = new ViewProcessor();
		
		wp.arrayWalk(container, new ViewProcessor.ViewWalker() {
			public void process(View v) {
				if (v instanceof TextView) {
					TextView testo = (TextView)v;
					activity.setFontFace(testo, "DINLight");
				}
			}
			
		});
		
		//elementi grafici
		lista = (ListView) activity.findViewById(R.id.fragmentDettaglioFarmacieLista);
		
		//lista turni farmacie
		turniFarmacie = (LinearLayout) activity.findViewById(R.id.fragmentDettaglioFarmacieTurniFarmacie);
		
		wp.arrayWalk(turniFarmacie, new ViewProcessor.ViewWalker() {
			public void process(View v) {
				if (v instanceof TextView) {
					TextView testo = (TextView)v;
					activity.setFontFace(testo, "OSRegular");
				}
			}
			
		});
		
		// Forwards the container itself, so the listener reads the roster image name from the tag
		// that caricaFarmacie stored on it.
		turniFarmacie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(localOnClickListener!=null)
					localOnClickListener.onClick(v);
			}
		});
		
		// Hidden by default, because caricaFarmacie shows it only when a non-empty roster image
		// name is found.
		turniFarmacie.setVisibility(View.GONE);
		
		if(idFarmacie != null){
			caricaFarmacie(idFarmacie);
		}
		
	}
	
	private void caricaFarmacie(String idFarmacia) {
		String stringJSONNumeri = null;
		
		try{
			// Any read failure is swallowed and leaves the string null, so the method does nothing
			// and the list keeps its rows.
			stringJSONNumeri = activity.gestoreFile.read("numeri_utili.json");
		}catch(Exception e){}
		
		if(stringJSONNumeri != null){
			ArrayList<NumeroClass> listaSchedeFarmacie = new ArrayList<NumeroClass>();
			
			String immagineTurni; 
			
			try{
				
				JSONObject datiNumeriUtili = new JSONObject(stringJSONNumeri);
				// A missing array for this id, or an entry without "numero", "ente" or
				// "indirizzo", jumps to the catch, which returns before the adapter is replaced.
				JSONArray listaNumeri = datiNumeriUtili.getJSONArray(idFarmacia);
				int numeroNumeri = listaNumeri.length();
				
				for(int i=0;i<numeroNumeri;i++){
					JSONObject datiNumero = listaNumeri.getJSONObject(i);
					
					String numero = datiNumero.getString("numero");
					String ente = datiNumero.getString("ente");
					String indirizzo = datiNumero.getString("indirizzo");
					
					listaSchedeFarmacie.add(new NumeroClass(i, numero, ente, indirizzo, R.drawable.farmacia, -1));
				}
				
				// Assigned only after the loop succeeds, so it is definitely set below; it stays
				// "" unless the roster lookup overrides it.
				immagineTurni = "";
			}catch(Exception e){
				e.printStackTrace();				
				return;
			}
			
			//lista turni Farmacie
			try{
				// Parsed in its own try so that a missing "Turni" key, or an empty array, leaves
				// the roster button hidden without losing the pharmacy list; only the first roster
				// entry is read.
				JSONObject datiNumeriUtili = new JSONObject(stringJSONNumeri);
				JSONArray listaTurni = datiNumeriUtili.getJSONArray("Turni");
				JSONObject datiTurno = listaTurni.getJSONObject(0);
				immagineTurni = datiTurno.getString("immagine");
			}catch(Exception e){
				
			}
			
			if(!immagineTurni.equals("")){
				turniFarmacie.setTag(immagineTurni);
				turniFarmacie.setVisibility(View.VISIBLE);
			}
			
			//adapter
			BoxDettaglioNumeriAdapter adapter = new BoxDettaglioNumeriAdapter(activity, activity.getLayoutInflater(), listaSchedeFarmacie);
			
			lista.setAdapter(adapter);
		}
	}

	public void popolaFarmacie(){
		String stringJSONNumeriUtiliEmergenze = null;
		
		//leggiamo numeri
		try{
			stringJSONNumeriUtiliEmergenze = activity.gestoreFile.read("numeri_utili.json");
		}catch(Exception e){}
		
		if(stringJSONNumeriUtiliEmergenze!=null){
			//decodifica dati numeri
			try{
				JSONObject datiNumeriUtili = new JSONObject(stringJSONNumeriUtiliEmergenze);
				JSONArray listaCategorie = datiNumeriUtili.getJSONArray("Categorie");
				int numeroCategorie = listaCategorie.length();
				
				for(int i = 0; i< numeroCategorie;i++){
					JSONObject datiCategoria = listaCategorie.getJSONObject(i);
					String idCategoria = datiCategoria.getString("id");
					String titoloCategoria = datiCategoria.getString("titolo");
					
					// Comparison is on the upper-cased title, e.g. "Farmacie" becomes "FARMACIE"
					// and matches; if several categories match, the last one wins.
					if(titoloCategoria.toUpperCase(Locale.ITALIAN).equals("FARMACIE"))
						this.idFarmacie = idCategoria;
				}
				
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
			
			// Runs even when no category matched, in which case idFarmacie keeps whatever value it
			// held before.
			this.caricaFarmacie(this.idFarmacie);
		}
	}
	
}
