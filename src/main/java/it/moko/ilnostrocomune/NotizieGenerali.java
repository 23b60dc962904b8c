/*
 * Lists general news from a feed in a fragment and opens a detail fragment for the clicked item in
 * the same container. The download saves the JSON as news.json, the same file NewsDettaglio reads
 * by index, then reloads the list. If the download cannot start, an alert warns that saved news
 * will be shown and the list is loaded anyway.
 */
package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.NewsClass;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentNotizieGenerali;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

import java.util.ArrayList;

public class NotizieGenerali extends AnalyticsActivity {

	FragmentNotizieGenerali				fragmentNewsGenerali;
	FragmentTemplateDettaglio			fragmentTemplateDettaglio;


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		syncronousInitialization=false;
		super.onCreate( savedInstanceState );


	}

	@Override
	protected void onLoad() {
		super.onLoad();

	}



	@Override
	protected void afterInitialize() {
		super.afterInitialize();
		// Reuses the dettaglio_news layout, whose dettaglioNewsBox holds first the list and then
		// each opened detail.
		inflateContent( R.layout.dettaglio_news );

		fragmentNewsGenerali = new FragmentNotizieGenerali();
		fragmentNewsGenerali.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

				// Position indexes listaNews directly, so its order must match the rows shown.
				NewsClass newsCorrente = fragmentNewsGenerali.listaNews.get( position );

				ArrayList<ItemListaImmagini> listaImmagini = new ArrayList<ItemListaImmagini>();
				listaImmagini.add( new ItemListaImmagini( newsCorrente.immagine.trim(), "" ) );

				// Parameters are built the same way as in NewsDettaglio.leggiNews, but from the
				// parsed NewsClass fields rather than raw JSON.
				TemplateDettaglioParams parametriDettaglio = new TemplateDettaglioParams(
					R.color.fascia_news_comune,
					newsCorrente.categoria + " - " + newsCorrente.titolo,
					newsCorrente.data + ( ( newsCorrente.sottotitolo.trim().equals( "" ) ) ? "" : " - " + newsCorrente.sottotitolo ),
					newsCorrente.descrizione,
					listaImmagini
				);

				fragmentTemplateDettaglio = new FragmentTemplateDettaglio();
				fragmentTemplateDettaglio.setArguments( parametriDettaglio );
				addFragment( R.id.dettaglioNewsBox, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio" );
			}
		} );

		addFragment( R.id.dettaglioNewsBox, fragmentNewsGenerali, "addFragmentNotizieGenerali", false, true );

		ImageView placeholder = ( ImageView )findViewById( R.id.placeholderDettaglioNews );
		ShutterbugManager.getSharedImageManager( this ).download( gestorePreferenze.datiComune.immagine, placeholder );

		scaricaNews();
	}



	private void scaricaNews() {
		String url = "http://news.example/app/news_generali.php";

		AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod() {
			@Override
			public void onPostExecute( String result ) {
				gestoreFile.save( "news.json", result );
				fragmentNewsGenerali.caricaNews();
			}
		};

		AsyncJSONCall downloadNews = new AsyncJSONCall( this, url, callback, gestoreLoading );
		// The dialog is shown before caricaNews, so the user learns that saved news will be shown.
		if( !downloadNews.eseguiTask() ) {
			alert.showDialog( "Impossibile recuperare le news. Verranno caricate le notizie salvate" );
			fragmentNewsGenerali.caricaNews();
		}
	}

}
