/*
 * Shows a search screen for advertisers with a name field, a place field and a category dropdown,
 * and opens RisultatiRicerca once a search reply is saved. afterInitialize builds the layout,
 * applies the font, wires the fields and starts the category download. That reply is cached in
 * categorie_attivita.json, and popolaTendinaCategorie fills the spinner from the file. Each search
 * path fetches results asynchronously and writes them to risultati_ricerca.json before it starts
 * RisultatiRicerca.
 */
package it.moko.ilnostrocomune;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.adapter.SpinnerAdapter;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.ViewProcessor;

import java.util.ArrayList;

import org.json.JSONArray;

public class RicercaInserzionisti extends AnalyticsActivity {

	Spinner categoria;
	EditText ricercaPerNome;
	EditText ricercaPerLuogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before calling super.onCreate so the value is already in place while the base
		// class's onCreate runs.
		syncronousInitialization = false;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void afterInitialize() {
		super.afterInitialize();

		inflateContent(R.layout.ricerca_inserzionisti);

		setTitle("RICERCA INSERZIONISTI");

		ImageView placeholder = (ImageView) findViewById(R.id.placeholderRicercaInserzionisti);
		// The header image comes from the municipality data held in gestorePreferenze and is
		// loaded into the placeholder by the shared Shutterbug image manager.
		ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine,placeholder);

		LinearLayout container = (LinearLayout) findViewById(R.id.ricercaInserzionistiLista);

		ViewProcessor wp = new ViewProcessor();
		// Walks the views under the list container and gives every text view, editable ones
		// included, the DINLight face.
		wp.arrayWalk(container, new ViewProcessor.ViewWalker() {
			@Override
			public void process(View v) {
				if (v instanceof TextView) {
					TextView testo = (TextView) v;
					setFontFace(testo, "DINLight");
				}

				if (v instanceof EditText) {
					EditText testo = (EditText) v;
					setFontFace(testo, "DINLight");
				}

			}
		});

		ricercaPerNome = (EditText) findViewById(R.id.ricercaInserzionistiTestoUno);
		// A name search starts only on the keyboard's Done action; the typed text is sent as
		// titolo, and avviaRicerca sets localita to the current municipality name.
		ricercaPerNome.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE)
					avviaRicerca("titolo", ricercaPerNome.getText().toString());

				// Returning false leaves the action unconsumed, so the default editor handling
				// still runs after the search is started.
				return false;
			}
		});

		ricercaPerLuogo = (EditText) findViewById(R.id.ricercaInserzionistiTestoTre);
		// A place search sends the typed text as localita with an empty titolo.
		ricercaPerLuogo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE)
					avviaRicerca("localita", ricercaPerLuogo.getText().toString());

				return false;
			}
		});

		categoria = (Spinner) findViewById(R.id.ricercaInserzionistiCategoria);

		LinearLayout categoriaContainer = (LinearLayout) findViewById( R.id.ricercaInserzionistiContainer);

		// A tap anywhere on the surrounding container opens the spinner's dropdown, as if the
		// spinner itself had been tapped.
		categoriaContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				categoria.performClick();
			}
		});

		// Must run after categoria is assigned above, because the fallback path can fill the
		// spinner at once.
		scaricaCategorieAttivita();

	}

	@Override
	public void onLoad() {
		super.onLoad();
	}

	private void scaricaCategorieAttivita() {
		String urlToCall = "http://portale-comuni.example/amministra/ws/"
				+ "categorie_attivita_new.php";

		AsyncJSONCall.AsyncCallMethod metodoEsegui = new AsyncJSONCall.AsyncCallMethod() {

			@Override
			public void onPostExecute(String result) {

				// The reply is written to the cache first because popolaTendinaCategorie reads the
				// list back from the file, not from result.
				gestoreFile.save("categorie_attivita.json", result);

				popolaTendinaCategorie();
			}
		};

		AsyncJSONCall downloadCategorie = new AsyncJSONCall(this, urlToCall,
				metodoEsegui, gestoreLoading);

		// When eseguiTask returns false, the spinner is filled from whatever
		// categorie_attivita.json already holds from an earlier download.
		if (!downloadCategorie.eseguiTask())
			popolaTendinaCategorie();

	}

	public final void popolaTendinaCategorie() {
		String stringJSONCategorie = null;

		try {
			stringJSONCategorie = gestoreFile.read("categorie_attivita.json");
		} catch (Exception e2) {
		}

		// A read failure is swallowed and leaves the string null, and in that case the spinner is
		// left untouched.
		if (stringJSONCategorie != null) {

			ArrayList<String> listaCategorie = new ArrayList<String>();

			// Index 0 is a hint label, so spinner position n maps to JSON entry n-1; with two
			// categories, for example, the spinner holds Categoria plus their two descriptions.
			listaCategorie.add("Categoria");

			try {
				JSONArray listaCategorieJSON = new JSONArray(
						stringJSONCategorie);

				int listSize = listaCategorieJSON.length();

				for (int i = 0; i < listSize; i++) {
					listaCategorie.add(listaCategorieJSON.getJSONObject(i)
							.getString("descrizione"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A malformed reply or an entry without descrizione ends the method before an
				// adapter is set, so the spinner keeps what it had.
				return;
			}

			SpinnerAdapter categorieSpinnerAdapter = new SpinnerAdapter(this,
					R.layout.template_spinner_text, listaCategorie);

			categorieSpinnerAdapter
					.setDropDownViewResource(R.layout.template_spinner);

			categoria.setAdapter(categorieSpinnerAdapter);

			// A Spinner reports a selection of its first item after an adapter is set, and the
			// position check below keeps that from starting a search.
			categoria
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							// position 0 is the "Categoria" hint entry
							if (position > 0)
								avviaRicerca(position);

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});
		}
	}

	/**
	 * Builds the query from one keyword: titolo searches by name within the current municipality,
	 * and localita searches by place with an empty title; any other key sends both empty. Values
	 * are URL-encoded, so "Via Roma" goes out as Via%20Roma, and the categoria parameter is left
	 * empty.
	 */
	private void avviaRicerca(String chiave, String valore) {
		String localita = "";
		String titolo = "";

		if (chiave.equals("titolo")) {
			titolo = valore;
			localita = gestorePreferenze.comune.nomeComune;

		} else if (chiave.equals("localita")) {
			localita = valore;
		}

		String urlToCall = "http://portale-comuni.example/amministra/ws/"
				+ "inserzionisti_ricerca.php?categoria=" + "&titolo=" + Uri.encode(titolo)
				+ "&localita=" + Uri.encode(localita);

		AsyncJSONCall downloadRicerca = new AsyncJSONCall(this, urlToCall,
				new AsyncJSONCall.AsyncCallMethod() {

					@Override
					public void onPostExecute(String result) {

						// The results are saved before the activity starts, and setBackground
						// false is passed along as an extra.
						gestoreFile.save("risultati_ricerca.json", result);

						Intent goToRisultatiRicerca = new Intent(
								RicercaInserzionisti.this,
								RisultatiRicerca.class);

						goToRisultatiRicerca.putExtra("setBackground", false);

						historyStartActivity(goToRisultatiRicerca);
					}
				}, gestoreLoading);

		// If the task does not start, the user sees a dialog and no activity is opened.
		if (!downloadRicerca.eseguiTask())
			alert.showDialog("Impossibile effettuare la ricerca. Verificare la connessione e riprovare");
	}

	/**
	 * Searches by the spinner position alone, with an empty title and place; it is reached only
	 * for positions above 0.
	 */
	private void avviaRicerca(int idCategoria) {
		String urlToCall = "http://portale-comuni.example/amministra/ws/"
				+ "inserzionisti_ricerca.php?categoria=" + idCategoria
				+ "&titolo=" + "&localita=";

		AsyncJSONCall downloadRicerca = new AsyncJSONCall(this, urlToCall,
				new AsyncJSONCall.AsyncCallMethod() {

					@Override
					public void onPostExecute(String result) {

						gestoreFile.save("risultati_ricerca.json", result);

						Intent goToRisultatiRicerca = new Intent(
								RicercaInserzionisti.this,
								RisultatiRicerca.class);

						goToRisultatiRicerca.putExtra("setBackground", false);
						historyStartActivity(goToRisultatiRicerca);
					}
				}, gestoreLoading);

		if (!downloadRicerca.eseguiTask())
			alert.showDialog("Impossibile effettuare la ricerca. Verificare la connessione e riprovare");
	}

}
