/*
 * Lists the municipality's services as cards under a title holding the municipality name in
 * uppercase. The layout and colour are bound in onActivityCreated, but cards are built only when
 * the inherited onReload hook calls popolaListaServizi. That method reads servizi_comune.json,
 * puts a fixed first card with id "0" ahead of the services named in 'ordine_servizi', and
 * inflates each into the list with clicks forwarded to localOnClickListener.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.SchedaClass;
import it.moko.ilnostrocomune.components.InflaterFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentServiziComune extends InflaterFragment {
    
    /**
     * Created empty in onCreate and replaced on every successful read.
     */
    public ArrayList<SchedaClass> listaSchede;
    LinearLayout lista;
    int color;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ho una lista di servizi
        listaSchede = new ArrayList<SchedaClass>();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
       // Uppercasing with the Italian locale keeps the title independent of the device language.
       activity.setTitle("INFORMA COMUNE DI " + activity.gestorePreferenze.comune.nomeComune.toUpperCase(Locale.ITALIAN));
       // Ritorna la vista finita
       return inflater.inflate(R.layout.fragment_servizi_comune, container, false);
    
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Inizializzo i campi
        lista = (LinearLayout) activity.findViewById(R.id.fragmentServiziComuneLista);
        color  =  activity.getResources().getColor(R.color.fascia_servizi);
        
    }
    
    @Override
    public void onReload() {
    	super.onReload();
    	popolaListaServizi();
    }
    
    /**
     * A missing or unreadable file leaves the screen untouched. A JSON error returns before any
     * card is inflated, so even the fixed first card is not shown, though listaSchede already
     * holds it. Needs onActivityCreated to have bound lista and color first.
     */
    public final void popolaListaServizi () {
    	
        String stringJSONServizi = null;
        try {
    		stringJSONServizi = activity.gestoreFile.read("servizi_comune.json");
    	} catch (Exception e) {}
        if (stringJSONServizi != null) {
        	
        	// Ho una lista di servizi
            listaSchede = new ArrayList<SchedaClass>();
            // This fixed card uses id "0", which is why the loop below skips "0" in
            // ordine_servizi.
            listaSchede.add (new SchedaClass(R.drawable.chi_ci_amministra, "CHI CI AMMINISTRA", "Scorpi chi sono gli amministratori del comune e i loro ruoli", "0"));

            try {
            
        	JSONObject datiServizi;
        	JSONObject serviziJSON;
		JSONArray listaServiziJSON;
		datiServizi = new JSONObject (stringJSONServizi); serviziJSON = datiServizi.getJSONObject("struttura"); listaServiziJSON = datiServizi.getJSONArray("ordine_servizi");
		
		int numeroServizi = listaServiziJSON.length();
		for (int i = 0; i < numeroServizi; i++) {
			
		   String idServizio = listaServiziJSON.getString(i);
           // Skipping "0" keeps the fixed card from being listed twice.
           if (!idServizio.equals("0")) {
        	   
		   JSONObject datiServizio = serviziJSON.getJSONObject(idServizio);
			  
		   // Each service needs 'immagine', 'nome' and 'descrizione'. A missing one throws and
		   // drops the whole set.
		   listaSchede.add(new SchedaClass(datiServizio.getString("immagine"), datiServizio.getString("nome"), datiServizio.getString("descrizione"), idServizio));
		   
           }
		}
		
            } catch (Exception e) {
		e.printStackTrace();
		return;
	    }

            // Costruisco il template
            int numeroSchede = listaSchede.size();
            for (int i = 0; i < numeroSchede; i++) {

               SchedaClass dettaglioScheda = listaSchede.get(i);
               
               // Same card builder as the other screens, here with three extra arguments. Cards
               // keep their index i and the order of listaSchede.
               LinearLayout templateScheda = inflateScheda(dettaglioScheda, color, i, true, 252.5, 6.5);
               templateScheda.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        
                        if (localOnClickListener != null) localOnClickListener.onClick(v);
                    
                    }
                });
    
               lista.addView(templateScheda);
            }
        	
        }
    	
    }

}
