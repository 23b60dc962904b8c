/*
 * Builds the advanced-search screen, where a search needs a locality picked from iniziative.json
 * together with a name or a category. onActivityCreated colours the band, hides the offers button
 * in micro mode and wires the views through compila. onStart fills the category list from one of
 * two JSON files and the locality suggestions from iniziative.json. ricerca gathers the name, the
 * id looked up from the locality field's current text and the last tapped category, checks the
 * required combinations, and then either calls OnRicercaAttivitaAvanzataListener or shows a toast.
 * setArguments has to run before onActivityCreated for micro and the default locality to take
 * effect.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.BoxDettaglioListaAdapter;
import it.moko.ilnostrocomune.classes.BoxDettaglioItemClass;
import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterRicercaFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRicercaAttivitaAvanzata extends InflaterRicercaFragment {

	ImageView topColor;
	TextView descrizione;
	TextView descrizioneRicercaAvanzata;
	TextView title;
	/**
	 * May stay null; ricerca then passes its checks but sends nothing.
	 */
	private OnRicercaAttivitaAvanzataListener mListener;
	ListView lista;
	/**
	 * Category codes in row order, so a tapped position indexes its code.
	 */
	List<String> listaCategorie;
	TemplateDettaglioParams params;
	public ArrayList<TemplateDettaglioParams> listaParametri;
	int colorID;
	EditText ricercaNominativa;
	AutoCompleteTextView ricercaLocalita;
	RelativeLayout ricercaAvanzataContainer;
	List<String> listaIniziative;
	/**
	 * Maps each comune label to its iniziativa id; a repeated label keeps the last id, while
	 * listaIniziative shows it twice.
	 */
	HashMap<String, String> iniziativeHashMap;
	String stringaNominativa = "";
	String stringaIdIniziativa = "";
	/**
	 * Id of the locality to preselect; the empty string means none.
	 */
	String stringaIdIniziativaDefault = "";
	/**
	 * Code of the last tapped category. It stays set for later searches, so after one tap a search
	 * by name with a locality also carries that category.
	 */
	String stringaCategoria = "";
	/**
	 * When true, categories come from categorie_attivita_old.json and the offers button is hidden.
	 */
	boolean micro;

	public interface OnRicercaAttivitaAvanzataListener {
		public void onRicerca(String nominativo, String localita,
				String categoria);
	}

	public FragmentRicercaAttivitaAvanzata() {
		// Required empty public constructor
	}

	/**
	 * Stores plain fields rather than a Bundle; onActivityCreated and popolaIniziative read them,
	 * so this has to be called before those run.
	 */
	public void setArguments(boolean micro, String idIniziativa) {
		this.micro = micro;
		this.stringaIdIniziativaDefault = idIniziativa;
	}

	public void setOnRicercaAttivitaAvanzataListener(
			OnRicercaAttivitaAvanzataListener currentOnRicercaAttivitaAvanzataListener) {
		this.mListener = currentOnRicercaAttivitaAvanzataListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		activity.setTitle("RICERCA AVANZATA");
		return inflater.inflate(R.layout.fragment_ricerca_attivita_avanzata,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.colorID = R.color.fascia_gastronomia_e_ricette;
		topColor = (ImageView) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzataTopColor);
		topColor.setBackgroundColor(getResources().getColor(colorID));

		// Hides the offers button in micro mode; compila still attaches its click listener to the
		// hidden view.
		if (this.micro) {
			LinearLayout offerteButton = (LinearLayout) activity
					.findViewById(R.id.fragmentRicercaAttivitaAvanzata_offerteButton);
			offerteButton.setVisibility(View.GONE);
		}

		this.compila();

		listaParametri = new ArrayList<TemplateDettaglioParams>();
	}

	@Override
	public void onStart() {
		super.onStart();

		this.popolaDatiCategorie();
		// Both lists are reloaded on each start, and a default locality is written back into the
		// field each time.
		this.popolaIniziative();
	}

	private void compila() {

		descrizioneRicercaAvanzata = (TextView) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzata_descrizioneRicercaAvanzata);
		activity.setFontFace(descrizioneRicercaAvanzata, "MyriadProRegular");

		ricercaNominativa = (EditText) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzata_nominativa);
		activity.setFontFace(ricercaNominativa, "MyriadProRegular");

		ImageView ricercaNominativaImmagine = (ImageView) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzata_nominativaImmagine);
		// The magnifier and the start button both go through the same checks in ricerca.
		ricercaNominativaImmagine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ricerca();
			}
		});

		ricercaAvanzataContainer = (RelativeLayout) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzata_ricercaAvanzataContainer);

		ricercaLocalita = (AutoCompleteTextView) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzata_localita);
		activity.setFontFace(ricercaLocalita, "MyriadProRegular");
		ricercaLocalita.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				String selected = (String) parent.getItemAtPosition(pos);
				// ricerca takes the id again from the field's text, so an edit after this
				// choice counts.
				stringaIdIniziativa = iniziativeHashMap.get(selected);
			}

		});

		LinearLayout avviaRicercaButton = (LinearLayout) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzata_avviaRicercaButton);
		TextView avviaRicercaButtonTesto = (TextView) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzata_avviaRicercaButtonTesto);
		activity.setFontFace(avviaRicercaButtonTesto, "MyriadProRegular");
		avviaRicercaButtonTesto.setText(getResources().getString(
				R.string.avvia_ricerca).toUpperCase(Locale.ITALIAN));

		avviaRicercaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ricerca();
			}

		});

		LinearLayout offerteButton = (LinearLayout) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzata_offerteButton);
		TextView offerteTesto = (TextView) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzata_offerteTesto);
		activity.setFontFace(offerteTesto, "OSRegular");
		offerteTesto.setText(getResources().getString(R.string.offerte)
				.toUpperCase(Locale.ITALIAN));

		// Tag 1 tells the shared listener this is the offers button, the same value the simple
		// search screen uses.
		offerteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (localOnClickListener != null) {
					v.setTag(1);
					localOnClickListener.onClick(v);
				}

			}

		});

		lista = (ListView) activity
				.findViewById(R.id.fragmentRicercaAttivitaAvanzataLista);

		// A tap both records the category and tries the search at once; with no locality it shows
		// the toast, unless the code is "0".
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				stringaCategoria = listaCategorie.get(position);
				ricerca();

			}
		});

	}

	/**
	 * Reads the category array with descrizione, codice and ico, and builds the rows and
	 * listaCategorie in the same loop step, so a row position is the index of its code. A failed
	 * read is dropped, and a parse error returns before setAdapter.
	 */
	private void popolaDatiCategorie() {
		this.listaCategorie = new ArrayList<String>();
		this.listaParametri = new ArrayList<TemplateDettaglioParams>();
		String stringJSONRCategorie = null;

		try {
			if (!this.micro)
				stringJSONRCategorie = activity.gestoreFile
						.read("categorie_attivita.json");
			else
				stringJSONRCategorie = activity.gestoreFile
						.read("categorie_attivita_old.json");
		} catch (Exception e) {
		}
		if (stringJSONRCategorie != null) {
			ArrayList<BoxDettaglioItemClass> listaSchede = new ArrayList<BoxDettaglioItemClass>();

			String titoloScheda;
			String codiceScheda;
			String icoUrl;

			try {
				JSONArray listaCategorieJSON = new JSONArray(
						stringJSONRCategorie);
				int numeroCategorie = listaCategorieJSON.length();

				for (int i = 0; i < numeroCategorie; i++) {
					final JSONObject categoriaObject = listaCategorieJSON
							.getJSONObject(i);
					titoloScheda = categoriaObject.getString("descrizione")
							.toUpperCase(Locale.ITALIAN);
					codiceScheda = categoriaObject.getString("codice");
					icoUrl = categoriaObject.getString("ico");
					ArrayList<ItemListaImmagini> listaImmaginiScheda = new ArrayList<ItemListaImmagini>();

					listaSchede.add(new BoxDettaglioItemClass(titoloScheda,
							icoUrl));
					listaCategorie.add(codiceScheda);
					listaParametri.add(new TemplateDettaglioParams(this.colorID,
							titoloScheda, codiceScheda, listaImmaginiScheda));
				}

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			BoxDettaglioListaAdapter adapter = new BoxDettaglioListaAdapter(
					activity, activity.getLayoutInflater(), listaSchede);

			lista.setAdapter(adapter);
		}

	}

	/**
	 * Builds the suggestion list and the label-to-id map from objects with comune and iniziativa;
	 * the dropdown shows labels, while searches use ids.
	 */
	private void popolaIniziative() {
		this.listaIniziative = new ArrayList<String>();
		this.iniziativeHashMap = new HashMap<String, String>();
		String stringJSONIniziative = null;

		try {
			stringJSONIniziative = activity.gestoreFile
					.read("iniziative.json");
		} catch (Exception e) {
		}
		if (stringJSONIniziative != null) {
			try {

				JSONArray listaIniziativeJSON = new JSONArray(
						stringJSONIniziative);

				int numIniziative = listaIniziativeJSON.length();

				for (int i = 0; i < numIniziative; i++) {

					final JSONObject iniziativaObject = listaIniziativeJSON
							.getJSONObject(i);

					listaIniziative.add(iniziativaObject
							.getString("comune"));
					iniziativeHashMap.put(iniziativaObject.getString(
							"comune"),
							iniziativaObject.getString("iniziativa"));

				}

				// ArrayAdapter filters listaIniziative by prefix as the user types in the
				// AutoCompleteTextView.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(),
						android.R.layout.simple_dropdown_item_1line,
						listaIniziative);
				ricercaLocalita.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A default id is applied only after a successful parse. Its label comes from a
			// reverse lookup. If no comune has that id, the lookup returns null and the field
			// shows empty text, so a search has no locality.
			if (this.stringaIdIniziativaDefault
					.compareTo("") != 0) {
				stringaIdIniziativa = this.stringaIdIniziativaDefault;
				String labelComuneDefault = getKeyByValue(iniziativeHashMap,
						this.stringaIdIniziativaDefault);
				ricercaLocalita.setText(labelComuneDefault);
			}
		}

	}

	/**
	 * Linear scan that returns the first key whose value equals value, or null when none does;
	 * value must not be null, since equals is called on it. When several comuni share one id,
	 * HashMap iteration order decides which label comes back.
	 */
	public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
		for (Map.Entry<T, E> entry : map.entrySet()) {
			if (value.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Reads the name and locality from the fields on each call, so the last typed text is what
	 * gets checked and sent.
	 */
	private void ricerca() {
		stringaNominativa = ricercaNominativa.getText().toString();
		// the id of the locality as the field reads now; an unlisted name gives none
		String testoLocalita = ricercaLocalita.getText().toString();
		stringaIdIniziativa = iniziativeHashMap.containsKey(testoLocalita) ? iniziativeHashMap.get(testoLocalita) : "";
		// Passes when a locality id is found and either a name or a category is set, or when the
		// category is "0". For example, a listed locality with id "12", an empty name and no
		// category shows the toast; tapping category "5" then sends ("", "12", "5").
		if ((stringaIdIniziativa.length() > 0 && stringaNominativa.length() > 0)
				|| (stringaIdIniziativa.length() > 0 && stringaCategoria
						.length() > 0)
				|| (stringaCategoria.compareTo("0") == 0 && stringaCategoria
						.length() > 0)) {
			if (mListener != null) {
				mListener.onRicerca(stringaNominativa, stringaIdIniziativa,
						stringaCategoria);
			}
		} else {
			// No listener call happens on this branch; the toast is the only feedback.
			Toast.makeText(getActivity(), "Campi obbligatori non inseriti",
					Toast.LENGTH_LONG).show();
		}
	}
}
