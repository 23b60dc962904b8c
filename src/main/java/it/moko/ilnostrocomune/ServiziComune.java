/*
 * Runs a drill-down inside the boxServiziComune container: the list of service schede, then the
 * items of the scheda tapped, then either an administrator detail or a generic detail template.
 * Each level is created by a click listener on the level above and kept in a field so the next
 * listener can read its lists. afterInitialize builds the first level and starts a download that
 * saves servizi_comune.json and asks the first fragment to refresh. If the download cannot start,
 * the fragment refreshes without new data.
 */
package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.AmministratoriClass;
import it.moko.ilnostrocomune.classes.SchedaClass;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentBoxServizi;
import it.moko.ilnostrocomune.fragments.FragmentDettaglioAmministratori;
import it.moko.ilnostrocomune.fragments.FragmentServiziComune;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

public class ServiziComune extends AnalyticsActivity {

	FragmentServiziComune fragmentServiziComune;
	FragmentBoxServizi fragmentBoxServizi;
	FragmentDettaglioAmministratori fragmentDettaglioAmministratori;
	FragmentTemplateDettaglio fragmentTemplateDettaglio;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate. All layout and fragment setup waits for afterInitialize.
		syncronousInitialization = false;
		super.onCreate(savedInstanceState);
	}

	public void afterInitialize() {
		super.afterInitialize();
		inflateContent(R.layout.servizi_comune);

		// Creo il fragment servizi e lo attacco alla View
		fragmentServiziComune = new FragmentServiziComune();
		fragmentServiziComune.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag on the clicked view is its index in fragmentServiziComune.listaSchede.
				Integer position = (Integer) v.getTag();

				SchedaClass scheda = fragmentServiziComune.listaSchede.get(position);

				fragmentBoxServizi = new FragmentBoxServizi(scheda.idScheda);

				fragmentBoxServizi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// When idServizio is "0", the position is read from listaAmministratori
						// and opens an administrator detail. For any other id it is read from
						// listaParametri and opens the template detail.
						if( fragmentBoxServizi.idServizio.equals("0") )
						{
							AmministratoriClass amministratore = fragmentBoxServizi.listaAmministratori.get(position);

							fragmentDettaglioAmministratori = new FragmentDettaglioAmministratori();
							fragmentDettaglioAmministratori.setArguments( amministratore );
							addFragment( R.id.boxServiziComune, fragmentDettaglioAmministratori, "addFragmentDettaglioAmministratori" );

						}
						else {

							TemplateDettaglioParams parametriDettaglio = fragmentBoxServizi.listaParametri.get(position);

							fragmentTemplateDettaglio = new FragmentTemplateDettaglio();
							fragmentTemplateDettaglio.setArguments(parametriDettaglio);
							addFragment( R.id.boxServiziComune, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio" );

						}

					}
				});

				addFragment( R.id.boxServiziComune, fragmentBoxServizi, "addFragmentBoxServizi" );

			}
		});

		addFragment( R.id.boxServiziComune, fragmentServiziComune, "addFragmentServiziComune", false, true );

		/* SET PLACEHOLDER */
		ImageView placeholder = (ImageView) findViewById(R.id.placeholderServiziComune);
		ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine, placeholder);

		// Update dei servizi
		scaricaServizi();

	}

	@Override
	protected void onLoad() {
		super.onLoad();
	}

	/* METODI METODI METODI METODI */
	private void scaricaServizi()
	{
		// Start downloading json data
		AsyncJSONCall downloadServizi = new AsyncJSONCall( this, application.ROOT_DIR + "servizi_comune.php?id_comune=" + gestorePreferenze.comune.idComune,
				new AsyncJSONCall.AsyncCallMethod() {

					@Override
					public void onPostExecute(String result) {
						// The response is saved first, then the fragment's list is refreshed. When
						// the task cannot start, the same refresh runs with no new save.
						gestoreFile.save("servizi_comune.json", result);
						fragmentServiziComune.popolaListaServizi();
					}

		}, gestoreLoading);
		
		// Se il task non è eseguito (ad esempio se non c'è connettività) carico gli ultimi servizi salvati
		if( !downloadServizi.eseguiTask() ) fragmentServiziComune.popolaListaServizi();
	}

}
