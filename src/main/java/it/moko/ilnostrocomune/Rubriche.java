/*
 * Runs a three-level drill-down inside the boxRubriche container: the rubriche list, then the box
 * of schede for the rubrica tapped, then a detail template for the item tapped. Each level is
 * added by a click listener created on the level above. That listener reads the tapped index from
 * the fragment's own list when the click happens, and stores the new fragment in a field so the
 * next listener can reach it. Setup runs in afterInitialize, not onCreate, and ends by downloading
 * the rubriche data.
 */
package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.SchedaClass;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentBoxSchedeRubriche;
import it.moko.ilnostrocomune.fragments.FragmentRubriche;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

public class Rubriche extends AnalyticsActivity {

	FragmentRubriche fragmentRubriche;
	FragmentBoxSchedeRubriche fragmentBoxSchedeRubriche;
	FragmentTemplateDettaglio fragmentTemplateDettaglio;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The flag is set before super.onCreate so it is already in place while the base class
		// runs. Layout and fragments are built later, in afterInitialize.
		syncronousInitialization = false;
		super.onCreate(savedInstanceState);
	}

	public void afterInitialize() {
		super.afterInitialize();
		inflateContent(R.layout.rubriche);

		// Creo il fragment rubriche e lo attacco alla View
		fragmentRubriche = new FragmentRubriche();
		fragmentRubriche.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked view's tag holds its index in fragmentRubriche.listaSchede. The cast
				// assumes the tag is an Integer.
				int posizione = (Integer) v.getTag();

				SchedaClass dettaglioScheda = fragmentRubriche.listaSchede.get(posizione);

				fragmentBoxSchedeRubriche = new FragmentBoxSchedeRubriche();
				fragmentBoxSchedeRubriche.setArguments(dettaglioScheda.idScheda, dettaglioScheda.titolo, dettaglioScheda.imageResourceID);

				fragmentBoxSchedeRubriche.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						TemplateDettaglioParams parametriDettaglio = fragmentBoxSchedeRubriche.listaParametri.get(position);

						fragmentTemplateDettaglio = new FragmentTemplateDettaglio();
						fragmentTemplateDettaglio.setArguments(parametriDettaglio);
						addFragment( R.id.boxRubriche, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio" );

					}
				});

				addFragment( R.id.boxRubriche, fragmentBoxSchedeRubriche, "addFragmentBoxSchedeRubriche" );

			}
		});

		addFragment( R.id.boxRubriche, fragmentRubriche, "addFragmentRubriche", false, true );

		/* SET PLACEHOLDER */
		ImageView placeholder = (ImageView) findViewById(R.id.placeholderRubriche);
		ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine, placeholder);

		// Update delle rubriche
		scaricaDatiRubriche();

	}

	@Override
	protected void onLoad() {
		super.onLoad();
	}

	/* METODI METODI METODI METODI */
	private void scaricaDatiRubriche()
	{
		// Start downloading json data
		AsyncJSONCall downloadRubriche = new AsyncJSONCall(this,
				"http://www.portal.example/amministra/ws/rubriche.php",
				new AsyncJSONCall.AsyncCallMethod() {

					@Override
					public void onPostExecute(String result) {
						// The response is only written to rubriche.json. Nothing on screen is
						// refreshed from it here.
						gestoreFile.save("rubriche.json", result);
					}

				}, gestoreLoading);
		downloadRubriche.eseguiTask();
	}

}
