/*
 * Shows one general news item in a detail fragment, choosing it by the posizione extra as an index
 * into the cached news.json array. Missing or unreadable data leads to one of two alert dialogs
 * instead of the fragment.
 */
package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsDettaglio extends AnalyticsActivity {

	FragmentTemplateDettaglio	fragmentTemplateDettaglio;


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		syncronousInitialization=false;
		super.onCreate( savedInstanceState );
	}

	@Override
	public void afterInitialize() {
		super.afterInitialize();
		inflateContent( R.layout.dettaglio_news );

		setTitle( "ULTIME NOTIZIE" );

		// Stays -1 when the intent has no extras, since the exception from the null Bundle is
		// swallowed. A Bundle without the key gives 0, the first item.
		int posizione = -1;
		try {
			posizione = getIntent().getExtras().getInt( "posizione" );
		}
		catch( Exception e ) {
		}

		if( posizione >= 0 ) {
			TemplateDettaglioParams parametriDettaglio = leggiNews( posizione );
			if( parametriDettaglio != null ) {
				fragmentTemplateDettaglio = new FragmentTemplateDettaglio();
				fragmentTemplateDettaglio.setArguments( parametriDettaglio );
				addFragment( R.id.dettaglioNewsBox, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio", false, false );
			}
			else
				alert.showDialog( "Al momento non e' possibile leggere il contenuto della news" );
		}
		else
			alert.showDialog( "La news selezionata non e' piu' disponibile" );

		ImageView placeholder = ( ImageView )findViewById( R.id.placeholderDettaglioNews );
		ShutterbugManager.getSharedImageManager( this ).download( gestorePreferenze.datiComune.immagine, placeholder );
	}



	/**
	 * Returns null when the file cannot be read or the JSON lacks the entry or any field,
	 * including an index past the end of the array.
	 */
	private TemplateDettaglioParams leggiNews( int posizione ) {
		String stringJSONNews = null;
		try {
			stringJSONNews = gestoreFile.read( "news.json" );
		}
		catch( Exception e ) {
		}
		if( stringJSONNews == null )
			return null;

		try {
			JSONArray listaNews = new JSONArray( stringJSONNews );
			JSONObject datiNewsJSON = listaNews.getJSONObject( posizione );

			ArrayList<ItemListaImmagini> listaImmagini = new ArrayList<ItemListaImmagini>();
			// Only ImmagineGrande becomes an image, with an empty second value.
			listaImmagini.add( new ItemListaImmagini( datiNewsJSON.getString( "ImmagineGrande" ).trim(), "" ) );

			// The second argument is Categoria - Titolo. The third is Data, with " - Sottotitolo"
			// appended only if the subtitle is not blank: Data X with Sottotitolo "  " gives X,
			// and with "Bis" gives X - Bis.
			TemplateDettaglioParams parametriDettaglio = new TemplateDettaglioParams(
				R.color.fascia_news_comune,
				datiNewsJSON.getString( "Categoria" ) + " - " + datiNewsJSON.getString( "Titolo" ),
				datiNewsJSON.getString( "Data" ) + ( ( datiNewsJSON.getString( "Sottotitolo" ).trim().equals( "" ) ) ? "" : " - " + datiNewsJSON.getString( "Sottotitolo" ) ),
				datiNewsJSON.getString( "Descrizione" ),
				listaImmagini
			);

			return parametriDettaglio;
		}
		catch( Exception e ) {
			e.printStackTrace();
			return null;
		}
	}

}
