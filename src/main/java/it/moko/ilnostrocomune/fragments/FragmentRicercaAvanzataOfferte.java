/*
 * Advanced offer search form with a free-text name field and a locality field that autocompletes
 * from the municipalities in iniziative.json. onActivityCreated colours the top band and wires the
 * fields in compila. onStart then binds the result list, forwarding its clicks to the inherited
 * localOnItemClickListener, and loads the localities, which needs ricercaLocalita to be bound
 * already. Tapping the search icon runs ricerca, which maps the typed locality to an initiative id
 * and passes the name and the id to OnRicercaAvanzataOfferteListener.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterRicercaFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRicercaAvanzataOfferte extends InflaterRicercaFragment {
	
	/**
	 * Reset to an empty list on each onActivityCreated.
	 */
	public ArrayList<TemplateDettaglioParams> listaParametri; 
	
	ImageView topColor;
	int colorID;
	TemplateDettaglioParams params;
	
	TextView descrizione;
	TextView title;
	
	List<String> listaOfferte;
	ListView lista;
	EditText ricercaNominativa;
	AutoCompleteTextView ricercaLocalita;
	
	/**
	 * Filled by popolaIniziative. listaIniziative holds locality names in file order for the
	 * dropdown, and iniziativeHashMap maps each name to its initiative id.
	 */
	List<String> listaIniziative;
	HashMap<String, String> iniziativeHashMap;
	
	private String stringaNominativa;
	/**
	 * Set by a dropdown pick and overwritten by ricerca from the field's current text.
	 */
	private String stringaIdIniziativa;
	
	private OnRicercaAvanzataOfferteListener mListener;
	
	public void setOnRicercaAvanzataOfferteListener (OnRicercaAvanzataOfferteListener currentOnRicercaAvanzataOfferteListener) {
        mListener = currentOnRicercaAvanzataOfferteListener;
    }
	
	/**
	 * Receives the typed name, which may be empty, and an initiative id that is never empty.
	 */
	public interface OnRicercaAvanzataOfferteListener {	
		public void onRicerca(String nominativo, String idIniziativa);
	}
	
	@Override
    public void onStart() {
		super.onStart();
		// Looked up on every start, replacing the click handler set before.
		lista = (ListView) activity.findViewById(R.id.fragmentRicercaAvanzataOfferteLista);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (localOnItemClickListener != null) {
                    localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
                }
            }
        });
		
		// Popolo l'autocompletamento localita
		popolaIniziative();
		
}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	   activity.setTitle("OFFERTE SPECIALI");
	   
	   // Ritorna la vista finita
	   return inflater.inflate(R.layout.fragment_ricerca_avanzata_offerte, container, false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Definisco il colore della fascia superiore
        colorID = R.color.fascia_offerte;
 		
 		// Applico il colore della fascia superiore
 		topColor = (ImageView) activity.findViewById(R.id.fragmentRicercaAvanzataOfferteTopColor); topColor.setBackgroundColor(getResources().getColor(colorID));
        
        // Compilo i campi
        compila();
        
        listaParametri = new ArrayList<TemplateDettaglioParams>();
        
	}
	
	
	private void compila() {
		
		// Compilo i campi del form di ricerca
		ricercaNominativa = (EditText) activity.findViewById(R.id.fragmentRicercaAvanzataOfferte_nominativa); activity.setFontFace(ricercaNominativa, "MyriadProRegular");
		ricercaLocalita = (AutoCompleteTextView) activity.findViewById(R.id.fragmentRicercaAvanzataOfferte_localita); activity.setFontFace(ricercaLocalita, "MyriadProRegular");
		
		// Aggiungo il listener per la localita
		ricercaLocalita.setOnItemClickListener ( new AdapterView.OnItemClickListener()
		   {
		    public void onItemClick (AdapterView<?> adapter, View view, int pos, long id)
		    {
		    	   String selected = (String)adapter.getItemAtPosition(pos);
		    	   // ricerca takes the id again from the field's text, so an edit after this
		    	   // choice counts.
		    	   stringaIdIniziativa = iniziativeHashMap.get(selected);
		    }
		    });
		
		
		// Aggiungo il listener per avviare la ricerca
		ImageView ricercaNominativaImmagine = (ImageView) activity.findViewById(R.id.fragmentRicercaAvanzataOfferte_nominativaImmagine);
		ricercaNominativaImmagine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ricerca();
			}
		});
		
		
	}
	
	/**
	 * Runs on every start. Both collections are recreated before reading, so they are non-null
	 * even when the file is missing, which ricerca relies on. The file is a JSON array of objects
	 * holding 'comune' and 'iniziativa'. A read failure is ignored. A parse failure stops the
	 * loop, keeps the entries added so far and sets no adapter.
	 */
	private void popolaIniziative () {
		
		listaIniziative = new ArrayList<String>();
		iniziativeHashMap = new HashMap<String, String>();
		
		String stringJSONIniziative = null;
		try {
			stringJSONIniziative = activity.gestoreFile.read("iniziative.json");
		} catch (Exception e) {}
		if (stringJSONIniziative != null) {
			
			try {
			
				JSONObject iniziativaObject;
				JSONArray listaIniziativeJSON = new JSONArray (stringJSONIniziative);
				
				// Se ci sono iniziative le carico altrimenti niente e proseguo
				int numIniziative = listaIniziativeJSON.length();			
				
				// Se ci sono iniziative genero l'elenco
				for (int i = 0; i < numIniziative ; i++) {

					iniziativaObject = listaIniziativeJSON.getJSONObject(i);
					listaIniziative.add (iniziativaObject.getString("comune"));
					// A repeated 'comune' appears twice in the dropdown, but the map keeps only
					// the last id read for it.
					iniziativeHashMap.put(iniziativaObject.getString("comune"), iniziativaObject.getString("iniziativa"));
					
				}
				
				// Generao l'adapter
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, listaIniziative);
				ricercaLocalita.setAdapter(adapter);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}		
		
	}
	
	/**
	 * Only the locality is required. The lookup is exact and case-sensitive, so with a map key
	 * "Roma" the text "roma" or "Roma " gives null, length 0 and the warning toast. When an id is
	 * found, the listener gets the name even if it is empty, since both non-toast branches make
	 * the same call.
	 */
	private void ricerca() {
		
		// Nominativo
		stringaNominativa = ricercaNominativa.getText().toString();
		// the id of the locality as the field reads now; an unlisted name gives none
		stringaIdIniziativa = iniziativeHashMap.get(ricercaLocalita.getText().toString());
		// A null id and an empty id string both count as length 0.
		int lunghezzaIniziativa = (stringaIdIniziativa != null) ? stringaIdIniziativa.length() : 0;
		
		
		// Controllo che i campi non siano vuoti
		if (lunghezzaIniziativa == 0 || stringaNominativa.length() == 0) {
			if (lunghezzaIniziativa == 0) {
				Toast.makeText(getActivity(), "Campi obbligatori non inseriti", Toast.LENGTH_LONG).show();
			} else {
				if (mListener != null) mListener.onRicerca(stringaNominativa, stringaIdIniziativa);
			}
		} else {
			if (mListener != null) mListener.onRicerca(stringaNominativa, stringaIdIniziativa);
		}
		
		
	}

}
