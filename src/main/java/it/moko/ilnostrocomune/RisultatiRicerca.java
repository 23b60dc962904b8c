/*
 * Shows a list of businesses read from a locally saved search-result file and opens a detail
 * screen for the row tapped. onCreate sets up the click handler, loads the town image into a
 * placeholder only if the launching intent asks for it, and then calls popolaListaRisultati. That
 * method parses the JSON array into listaAttivita and builds the adapter from the same list, so a
 * row position is also the index of its InserzionistaClass.
 */
package it.moko.ilnostrocomune;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.adapter.ListaRisultatiRicercaAdapter;
import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RisultatiRicerca extends AnalyticsActivity {

	/**
	 * Set only by popolaListaRisultati. It stays null when the results file cannot be read, and
	 * then no adapter is set.
	 */
	ArrayList<InserzionistaClass> listaAttivita;
	ListView lista;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.risultati_ricerca);
		setTitle("RISULTATO RICERCA");

		lista = (ListView) findViewById(R.id.risultatiRicercaLista);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				InserzionistaClass inserzionista = listaAttivita.get(position);

				Intent vaiDettaglioInserzionista = new Intent(RisultatiRicerca.this,
						DettaglioInserzionista.class);

				// The detail screen gets the entry's raw JSON from jsonString, not the parsed
				// fields.
				vaiDettaglioInserzionista.putExtra("JSON", inserzionista.jsonString);

				historyStartActivity(vaiDettaglioInserzionista);

			}
		});

		/* SET PLACEHOLDER */
		boolean setBackground = false;
		try
		{
			// A missing extra gives false, so the placeholder loads only when the caller passes
			// true.
			setBackground = getIntent().getBooleanExtra("setBackground", false);
		}
		catch( Exception e ){}

		if( setBackground )
		{
			ImageView placeholder = (ImageView) findViewById(R.id.placeholderRisultatiRicerca);
			ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine, placeholder);
		}

		popolaListaRisultati();
	}

	/* METODI METODI METODI METODI */
	private void popolaListaRisultati()
	{
		// Read local content
		String stringJSONRisultati = null;
		try {
			stringJSONRisultati = gestoreFile.read("risultati_ricerca.json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if( stringJSONRisultati != null )
		{
			listaAttivita = new ArrayList<InserzionistaClass>();

			try {
				JSONArray listaRisultatiJSON = new JSONArray(
						stringJSONRisultati);
				int numeroRisultati = listaRisultatiJSON.length();

				for (int i = 0; i < numeroRisultati; i++) {
					JSONObject datiRisultatoJSON = listaRisultatiJSON
							.getJSONObject(i);

					// Every key except logo and vetrina is read with getString, so an entry
					// without one of them throws and stops the loop. A missing logo becomes an
					// empty string. vetrina is true only for the string "1", so "0", any other
					// value or a missing key gives false.
					listaAttivita
							.add(new InserzionistaClass(
									i,
									datiRisultatoJSON.toString(),
									datiRisultatoJSON.getString("id"),
									datiRisultatoJSON.getString("codice_cliente"),
									datiRisultatoJSON.getString("titolo"),
									datiRisultatoJSON.getString("descrizione"),
									datiRisultatoJSON.getString("email"),
									datiRisultatoJSON.getString("indirizzo"),
									datiRisultatoJSON.getString("localita"),
									datiRisultatoJSON.getString("cap"),
									datiRisultatoJSON.getString("provincia"),
									datiRisultatoJSON.getString("piva"),
									datiRisultatoJSON.getString("telefono"),
									datiRisultatoJSON.getString("cellulare"),
									datiRisultatoJSON.getString("sito"),
									(datiRisultatoJSON.has("logo")?datiRisultatoJSON.getString("logo"):""),
									(datiRisultatoJSON.has("vetrina")?(datiRisultatoJSON.getString("vetrina").equals("1")?true:false):false)
							));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse error the method returns before setAdapter, so nothing is shown.
				// listaAttivita still holds the entries parsed so far.
				return;
			}

			// Imposto l'adapter della lista di attività
			ListaRisultatiRicercaAdapter adapterRisultatiRicerca = new ListaRisultatiRicercaAdapter(
					this, getLayoutInflater(), listaAttivita);
			lista.setAdapter(adapterRisultatiRicerca);
		}

	}

}
