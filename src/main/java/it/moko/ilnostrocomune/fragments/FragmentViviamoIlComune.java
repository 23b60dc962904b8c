/*
 * Builds the "visit the town" menu. The title uses the town name from the preferences, and
 * onActivityCreated then fills a vertical list with five fixed cards. Each card carries an image,
 * a heading, a text and a key, and is inflated by inflateScheda in the section color. Clicks on a
 * card are forwarded to localOnClickListener when one is set, so the host decides what each card
 * opens.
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

public class FragmentViviamoIlComune extends InflaterFragment {

	LinearLayout lista;
	/**
	 * Replaced with a new list in onActivityCreated, so any entries added from outside before that
	 * point are lost.
	 */
	public ArrayList<SchedaClass> listaSchede = new ArrayList<SchedaClass>();
	int color;

	public FragmentViviamoIlComune() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Upper-casing with Locale.ITALIAN keeps the result independent of the device locale; for
		// example, a town named Treviso gives "VISITA IL COMUNE DI TREVISO".
		activity.setTitle("VISITA IL COMUNE DI " + activity.gestorePreferenze.comune.nomeComune.toUpperCase(Locale.ITALIAN));

		return inflater.inflate(R.layout.fragment_viviamo_il_comune, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lista = (LinearLayout) activity.findViewById(R.id.fragmentViviamoIlComuneLista);
		color = activity.getResources().getColor(R.color.fascia_viviamo_il_comune);

		listaSchede = new ArrayList<SchedaClass>();

		listaSchede.add(new SchedaClass(R.drawable.itinerari, "ITINERARI", "Scopri gli itinerari della nostra citta', visita i luoghi piu' belli e caratteristici", "itinerari"));
		listaSchede.add(new SchedaClass(R.drawable.percorsi, "PERCORSI", "Le strade, i qurtieri e le zone di maggiore interesse", "percorsi"));
		listaSchede.add(new SchedaClass(R.drawable.gastronomia, "GASTRONOMIA", "Scopri la nostra gastronomia locale: i piatti tipici della tradizione.", "gastronomia"));
		listaSchede.add(new SchedaClass(R.drawable.storia, "STORIA", "Da dove veniamo, chi siamo e chi ha influito sulla nostra vita", "storia"));
		listaSchede.add(new SchedaClass(R.drawable.fiere, "FIERE", "Le fiere che animano la nostra citta', scopri in che periodo ci sono", "fiere"));

		final int numeroSchede = listaSchede.size();

		for (int i = 0; i < numeroSchede; i++) {
			SchedaClass dettaglioScheda = listaSchede.get(i);

			// The card's position i is passed to inflateScheda along with the section color.
			LinearLayout templateScheda = inflateScheda(dettaglioScheda, color, i);
			templateScheda.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The null check happens at click time, so a listener assigned after the cards
					// are built still receives the clicks.
					if (localOnClickListener != null)
						localOnClickListener.onClick(v);
				}
			});

			lista.addView(templateScheda);
		}

	}
}
