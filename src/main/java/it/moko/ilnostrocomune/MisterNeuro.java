/*
 * Shows a news list in a fragment and, on a row click, stacks a detail fragment built from that
 * row's parameters into the same container. After setup it downloads the news JSON, stores it in a
 * file and asks the list fragment to repopulate. If the download cannot start, the fragment is
 * repopulated anyway.
 */
package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentMisterNeuro;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

public class MisterNeuro extends AnalyticsActivity {

	FragmentMisterNeuro					fragmentMisterNeuro;
	FragmentTemplateDettaglio			fragmentTemplateDettaglio;


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// Assigned before super.onCreate, because the base onCreate runs after this line and can
		// only see a value set beforehand.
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
		inflateContent( R.layout.mister_neuro );

		fragmentMisterNeuro = new FragmentMisterNeuro();
		fragmentMisterNeuro.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// The click position indexes listaParametri directly, so that list must follow the
				// same order as the shown rows.
				TemplateDettaglioParams parametriDettaglio = fragmentMisterNeuro.listaParametri.get( position );

				fragmentTemplateDettaglio = new FragmentTemplateDettaglio();
				fragmentTemplateDettaglio.setArguments( parametriDettaglio );
				addFragment( R.id.boxMisterNeuro, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio" );
			}
		} );

		addFragment( R.id.boxMisterNeuro, fragmentMisterNeuro, "addFragmentMisterNeuro", false, true );

		ImageView placeholder = ( ImageView )findViewById( R.id.placeholderMisterNeuro );
		ShutterbugManager.getSharedImageManager( this ).download( gestorePreferenze.datiComune.immagine, placeholder );

		scaricaNews();
	}



	private void scaricaNews() {
		String url = "http://server.example/amministra/ws/" + "mister_neuro.php";
		
		AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod() {
			@Override
			public void onPostExecute( String result ) {
				gestoreFile.save( "news_mister_neuro.json", result );
				fragmentMisterNeuro.popolaListaNews();
			}
		};

		AsyncJSONCall downloadNews = new AsyncJSONCall( this, url, callback, gestoreLoading );
		// When eseguiTask returns false, the callback is not relied on and the list is filled
		// straight away, without a new save.
		if( !downloadNews.eseguiTask() )
			fragmentMisterNeuro.popolaListaNews();
	}

}
