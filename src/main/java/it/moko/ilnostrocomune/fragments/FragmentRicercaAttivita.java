/*
 * Builds a category-search screen: onActivityCreated colours the top band and, through compila,
 * finds the views in the host activity and wires their click handlers; onStart then reads
 * categorie_attivita.json and fills the ListView. A name search and a category pick go to the
 * OnRicercaAttivitaListener. The advanced-search button, the offers button and the category with
 * code "0" go to the inherited localOnClickListener instead, each with its own integer tag.
 * listaCategorie is the shared state: its index order matches the adapter rows, so a clicked
 * position maps to a category code.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.BoxDettaglioListaAdapter;
import it.moko.ilnostrocomune.classes.BoxDettaglioItemClass;
import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterRicercaFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRicercaAttivita extends InflaterRicercaFragment {

	ImageView topColor;
	TextView descrizione;
	TextView title;
	/**
	 * Receiver of name and category searches; it may stay null, and each call site checks for
	 * that, so clicks are then ignored.
	 */
	private OnRicercaAttivitaListener mListener;
	ListView lista;
	/**
	 * Category codes in the same order as the list rows; popolaDatiCategorie fills it before the
	 * list gets an adapter that can be clicked.
	 */
	List<String> listaCategorie;
	TemplateDettaglioParams params;
	/**
	 * Kept parallel to listaCategorie: entry i holds the colour, upper-cased title, code and an
	 * empty image list of category i.
	 */
	public ArrayList<TemplateDettaglioParams> listaParametri;
	/**
	 * A colour resource id, not a colour value; getResources().getColor turns it into the band
	 * colour, and it is passed on to each TemplateDettaglioParams.
	 */
	int colorID;
	EditText ricercaNominativa;

	public interface OnRicercaAttivitaListener {
		public void onRicerca(String nominativo);

		public void onRicercaCategoria(String categoria);
	}

	public FragmentRicercaAttivita() {
		// Required empty public constructor
	}

	public void setOnRicercaAttivitaListener(
			OnRicercaAttivitaListener currentOnRicercaAttivitaListener) {
		this.mListener = currentOnRicercaAttivitaListener;
	}

	/**
	 * Sets the activity title before inflating; the layout is not attached to container here
	 * (false), since the fragment machinery adds it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		activity.setTitle("RICERCA ATTIVITA");
		return inflater.inflate(R.layout.fragment_ricerca_attivita, container,
				false);
	}

	/**
	 * compila needs the inflated layout to be in the activity already, because every view is found
	 * through activity.findViewById rather than through the fragment's own view.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.colorID = R.color.fascia_gastronomia_e_ricette;
		topColor = (ImageView) activity
				.findViewById(R.id.fragmentRicercaAttivitaTopColor);
		topColor.setBackgroundColor(getResources().getColor(colorID));

		this.compila();

		// Gives listaParametri an empty list so it is not null before onStart refills it.
		listaParametri = new ArrayList<TemplateDettaglioParams>();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so coming back to the fragment re-reads the file and rebuilds the
		// list.
		popolaDatiCategorie();
	}

	private void compila() {

		ricercaNominativa = (EditText) activity
				.findViewById(R.id.fragmentRicercaAvanzata_nominativa);
		activity.setFontFace(ricercaNominativa, "MyriadProRegular");

		ImageView ricercaNominativaImmagine = (ImageView) activity
				.findViewById(R.id.fragmentRicercaAvanzata_nominativaImmagine);
		// The magnifier icon sends the typed text as it is; an empty field still calls onRicerca
		// with "".
		ricercaNominativaImmagine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRicerca(ricercaNominativa.getText().toString());
				}

			}
		});

		LinearLayout ricercaAvanzataButton = (LinearLayout) activity
				.findViewById(R.id.fragmentRicercaAttivita_ricercaAvanzataButton);
		TextView ricercaAvanzataButtonTesto = (TextView) activity
				.findViewById(R.id.fragmentRicercaAttivita_ricercaAvanzataButtonTesto);
		activity.setFontFace(ricercaAvanzataButtonTesto, "MyriadProRegular");

		ricercaAvanzataButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (localOnClickListener != null) {
					// Tag 0 marks the advanced-search button for the shared listener; 1 marks
					// offers and 2 the category with code "0".
					v.setTag(0);
					localOnClickListener.onClick(v);
				}

			}

		});

		TextView categorieMerceologiche = (TextView) activity
				.findViewById(R.id.fragmentRicercaAttivita_categorie);
		activity.setFontFace(categorieMerceologiche, "MyriadProRegular");
		categorieMerceologiche.setText(getResources().getString(
				R.string.categorie_merceologiche)
				.toUpperCase(Locale.ITALIAN));

		LinearLayout offerteButton = (LinearLayout) activity
				.findViewById(R.id.fragmentRicercaAttivita_offerteButton);
		TextView offerteTesto = (TextView) activity
				.findViewById(R.id.fragmentRicercaAttivita_offerteTesto);
		activity.setFontFace(offerteTesto, "OSRegular");
		offerteTesto.setText(getResources().getString(R.string.offerte)
				.toUpperCase(Locale.ITALIAN));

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
				.findViewById(R.id.fragmentRicercaAttivitaLista);

		// The position indexes listaCategorie because popolaDatiCategorie adds each row and its
		// code in the same loop step; for example, position 3 gives the code of the fourth object
		// in the JSON array.
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// category code "0" is handled by the host via the click listener
				if (listaCategorie.get(position).compareTo("0") == 0) {
					if (localOnClickListener != null) {
						view.setTag(2);
						localOnClickListener.onClick(view);
					}
				} else {
					// Any code other than "0" goes to onRicercaCategoria as a string.
					if (mListener != null) {
						mListener.onRicercaCategoria(listaCategorie
								.get(position));
					}

				}

			}
		});

	}

	/**
	 * Reads and parses a JSON array of objects with descrizione, codice and ico. If the read
	 * throws, the exception is dropped, nothing is rebuilt and the list is left as it was. If
	 * parsing throws, the method returns before setAdapter.
	 */
	private void popolaDatiCategorie() {
		String stringJSONRCategorie = null;

		try {
			stringJSONRCategorie = activity.gestoreFile
					.read("categorie_attivita.json");
		} catch (Exception e) {
		}
		if (stringJSONRCategorie != null) {
			ArrayList<BoxDettaglioItemClass> listaSchede = new ArrayList<BoxDettaglioItemClass>();
			listaCategorie = new ArrayList<String>();
			listaParametri = new ArrayList<TemplateDettaglioParams>();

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
					// Titles are upper-cased with Italian rules, both for the row and for the
					// params.
					titoloScheda = categoriaObject.getString("descrizione")
							.toUpperCase(Locale.ITALIAN);
					codiceScheda = categoriaObject.getString("codice");
					icoUrl = categoriaObject.getString("ico");
					ArrayList<ItemListaImmagini> listaImmaginiScheda = new ArrayList<ItemListaImmagini>();

					listaSchede.add(new BoxDettaglioItemClass(titoloScheda,
							icoUrl));
					listaCategorie.add(codiceScheda);
					// listaParametri is made anew with listaCategorie, so each start lists the
					// category set once.
					listaParametri.add(new TemplateDettaglioParams(this.colorID,
							titoloScheda, codiceScheda, listaImmaginiScheda));

				}

			} catch (Exception e) {
				// getString throws when a key is absent, so a missing field or a malformed array
				// ends the loop here.
				e.printStackTrace();
				return;
			}

			BoxDettaglioListaAdapter adapter = new BoxDettaglioListaAdapter(
					activity, activity.getLayoutInflater(), listaSchede);

			lista.setAdapter(adapter);
		}

	}

}
