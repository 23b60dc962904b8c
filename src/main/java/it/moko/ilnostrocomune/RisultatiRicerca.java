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

/**
 * Shows the search results stored locally in risultati_ricerca.json. Tapping a row opens
 * DettaglioInserzionista with that entry's raw JSON.
 */
public class RisultatiRicerca extends AnalyticsActivity {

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

				// position indexes listaAttivita directly, so the adapter must be built from this
				// same list in the same order.
				InserzionistaClass inserzionista = listaAttivita.get(position);

				Intent vaiDettaglioInserzionista = new Intent(RisultatiRicerca.this,
						DettaglioInserzionista.class);

				vaiDettaglioInserzionista.putExtra("JSON", inserzionista.jsonString);

				historyStartActivity(vaiDettaglioInserzionista);

			}
		});

		/* SET PLACEHOLDER */
		boolean setBackground = false;
		try
		{
			// If the extra is missing or reading it fails, setBackground stays false and no
			// placeholder image is loaded.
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
		String stringJSONPreferiti = null;
		try {
			stringJSONPreferiti = gestoreFile.read("risultati_ricerca.json");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the file can't be read, no adapter is set and the list stays empty.
		if( stringJSONPreferiti != null )
		{
			listaAttivita = new ArrayList<InserzionistaClass>();

			try {
				JSONArray listaPreferitiJSON = new JSONArray(
						stringJSONPreferiti);
				int numeroPreferiti = listaPreferitiJSON.length();

				for (int i = 0; i < numeroPreferiti; i++) {
					JSONObject datiPreferitoJSON = listaPreferitiJSON
							.getJSONObject(i);

					// Every key except logo and vetrina is required, and one missing key aborts
					// the whole parse. A missing logo becomes "". vetrina is true only for the
					// exact string "1", so "0", "true" or an absent key give false.
					listaAttivita
							.add(new InserzionistaClass(
									i,
									datiPreferitoJSON.toString(),
									datiPreferitoJSON.getString("id"),
									datiPreferitoJSON.getString("codice_cliente"),
									datiPreferitoJSON.getString("titolo"),
									datiPreferitoJSON.getString("descrizione"),
									datiPreferitoJSON.getString("email"),
									datiPreferitoJSON.getString("indirizzo"),
									datiPreferitoJSON.getString("localita"),
									datiPreferitoJSON.getString("cap"),
									datiPreferitoJSON.getString("provincia"),
									datiPreferitoJSON.getString("piva"),
									datiPreferitoJSON.getString("telefono"),
									datiPreferitoJSON.getString("cellulare"),
									datiPreferitoJSON.getString("sito"),
									(datiPreferitoJSON.has("logo")?datiPreferitoJSON.getString("logo"):""),
									(datiPreferitoJSON.has("vetrina")?(datiPreferitoJSON.getString("vetrina").equals("1")?true:false):false)
							));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here skips setAdapter, so entries parsed before the failure are not
				// shown either.
				return;
			}

			// Imposto l'adapter della lista di attività
			ListaRisultatiRicercaAdapter adapterRisultatiRicerca = new ListaRisultatiRicercaAdapter(
					this, getLayoutInflater(), listaAttivita);
			lista.setAdapter(adapterRisultatiRicerca);
		}

	}

}
