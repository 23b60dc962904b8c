/*
 * Runs an advertiser search against a web service and shows the results as a tappable list.
 * setArguments stores the query values, compila (called from onActivityCreated) binds the ListView
 * and its click handler, and onStart calls avviaRicerca, so the search is sent again every time
 * the fragment starts. The JSON reply is written to risultati_ricerca.json and then read back by
 * popolaListaRisultati, which builds the entries and the adapter. A tapped row hands its
 * InserzionistaClass to the registered OnRicercaAttivitaDettaglioListener.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.ListaRisultatiRicercaAdapter;
import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.components.AnalyticsFragment;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRicercaAttivitaDettaglio extends AnalyticsFragment {
	
	/**
	 * Backs the click handler: row n of the adapter is element n here, because both are set
	 * together from one parsed reply. It stays null until the first reply parses.
	 */
	ArrayList<InserzionistaClass> listaAttivita;
	ListView lista;
	
	private OnRicercaAttivitaDettaglioListener mListener;
	/**
	 * Query values for avviaRicerca. They start empty and are replaced as a set by setArguments,
	 * which must run before onStart for the search to use them.
	 */
	String idIniziativa = "";
	String termineRicerca = "";
	String codiceCategoria = "";
	String latitudine = "";
	String longitudine = "";
	
	public void setOnRicercaAttivitaDettaglioListener (OnRicercaAttivitaDettaglioListener currentOnRicercaAttivitaDettaglioListener) {
        mListener = currentOnRicercaAttivitaDettaglioListener;
    }
	
	public void setArguments (String idIniziativa, String termineRicerca, String codiceCategoria, String latitudine, String longitudine) {
		this.idIniziativa = idIniziativa;
		this.termineRicerca = termineRicerca;
		this.codiceCategoria = codiceCategoria;
		this.latitudine = latitudine;
		this.longitudine = longitudine;
	}
	/**
	 * Callback for the host. When none is registered, taps on rows do nothing.
	 */
	public interface OnRicercaAttivitaDettaglioListener {	
		public void onItemClick(InserzionistaClass inserzionista);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	   activity.setTitle("RISULTATI RICERCA");
	   return inflater.inflate(R.layout.fragment_ricerca_attivita_dettaglio, container, false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Compilo i campi
        compila();
		
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Avvio la ricerca
		avviaRicerca();
		
	}
	
	
	private void compila() {
		
		lista = (ListView) activity.findViewById(R.id.fragmentRicercaAttivitaDettaglio_risultatiRicercaLista);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	if (mListener != null) {
	            	// The ListView has no adapter, and so no rows, until a reply parses, so this
	            	// lookup only runs once listaAttivita is set.
	            	InserzionistaClass inserzionista = listaAttivita.get(position);
	        		mListener.onItemClick(inserzionista);
            	}
			}
        });
		
	}
	
	/**
	 * Builds the query URL from the five stored values, each passed through codificaParametro, and
	 * starts an AsyncJSONCall. If eseguiTask returns false, the call was not started and an alert
	 * asks the user to check the connection.
	 */
	private void avviaRicerca () {
		
        
        // Definisco il web service
        String wsUrl = "http://portale.example/amministra/ws/ricerca_inserzionisti_new.php?id_iniziativa="+codificaParametro(idIniziativa)+"&termine_ricerca="+codificaParametro(termineRicerca)+"&codice_categoria="+codificaParametro(codiceCategoria)+"&latitudine="+codificaParametro(latitudine)+"&longitudine="+codificaParametro(longitudine);
        
        // Definisco il metodo
    	AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod () {
            @Override
            public void onPostExecute (String result) {
            	// Saving first means popolaListaRisultati always parses the file, not the string
            	// in hand. Each search overwrites the same file.
            	activity.gestoreFile.save("risultati_ricerca.json", result);
            	popolaListaRisultati();
            	
            }
        };
 
        // Scarico i risultati della ricerca
    	AsyncJSONCall downloadRicerca = new AsyncJSONCall(activity, wsUrl, callback, activity.gestoreLoading);
        if (!downloadRicerca.eseguiTask()) {
        	this.activity.alert.showDialog("Impossibile effettuare la ricerca. Verificare la connessione e riprovare");
        }

		
	}
	
	/**
	 * URL-encodes one query value as UTF-8; for example "via roma 1" becomes "via+roma+1".
	 * String.valueOf turns a null value into the text "null", and if UTF-8 were unsupported the
	 * raw text would be returned unencoded.
	 */
	private static String codificaParametro (String valore) {
		String testo = String.valueOf(valore);
		try {
			return URLEncoder.encode(testo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return testo;
		}
	}
	
	/**
	 * A read failure or null content leaves the list as it was. 'ordine' holds keys into the
	 * 'struttura' object, so results keep the server's order: with ordine ["7","3"], entry 0 is
	 * struttura["7"] and entry 1 is struttura["3"].
	 */
	private void popolaListaRisultati () {
		
		String stringJSONRisultati = null;
		try {
			stringJSONRisultati = activity.gestoreFile.read("risultati_ricerca.json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (stringJSONRisultati != null) {
			
			// this response's results replace listaAttivita only together with the new adapter
			ArrayList<InserzionistaClass> risultati = new ArrayList<InserzionistaClass>();
			
			JSONObject risultatiObject, risultatiStruttura; 
			JSONArray risultatiOrdine;
					
			try {
				
				risultatiObject = new JSONObject (stringJSONRisultati);
				risultatiStruttura = risultatiObject.getJSONObject("struttura"); 
				risultatiOrdine = risultatiObject.getJSONArray("ordine");
				
				// Se ci sono risultati genero l'elenco
				int numeroRisultati = risultatiOrdine.length();
				// A missing key or required field makes getJSONObject or getString throw, which
				// lands in the catch and drops the whole reply.
				for (int i = 0; i < numeroRisultati; i++) {
					
					JSONObject datoRicercaJSON = risultatiStruttura.getJSONObject(risultatiOrdine.getString(i));
					// The index i and the raw JSON text go in with the fields. logo defaults to
					// empty when absent, and vetrina is true only for the exact string "1".
					risultati.add(new InserzionistaClass (i, datoRicercaJSON.toString(), datoRicercaJSON.getString("id"), datoRicercaJSON.getString("codice_cliente"), datoRicercaJSON.getString("titolo"), datoRicercaJSON.getString("descrizione"), datoRicercaJSON.getString("email"), datoRicercaJSON.getString("indirizzo"), datoRicercaJSON.getString("localita"), datoRicercaJSON.getString("cap"), datoRicercaJSON.getString("provincia"), datoRicercaJSON.getString("piva"), datoRicercaJSON.getString("telefono"), datoRicercaJSON.getString("cellulare"), datoRicercaJSON.getString("sito"), (datoRicercaJSON.has("logo")) ? datoRicercaJSON.getString("logo") : "", (datoRicercaJSON.has("vetrina")) ? datoRicercaJSON.getString("vetrina").equals("1") : false));
				}
				
				// Se non ci sono risultati mostro il messaggio di cortesia
				if (numeroRisultati == 0) {
					// An empty ordine still falls through to install an empty adapter, so earlier
					// rows are cleared while this message shows.
					LinearLayout messaggioCortesia = (LinearLayout) activity.findViewById(R.id.fragmentRicercaAttivitaDettaglio_courtesyMessage); messaggioCortesia.setVisibility(View.VISIBLE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here keeps the previous listaAttivita and adapter, so the old rows and
				// click positions still match.
				return;
			}
			
			listaAttivita = risultati;
			// Costruisco l'adapter
			ListaRisultatiRicercaAdapter adapterRisultatiRicerca = new ListaRisultatiRicercaAdapter(getActivity(), getActivity().getLayoutInflater(), listaAttivita);
			lista.setAdapter(adapterRisultatiRicerca);
			
		}
		
	}

}
