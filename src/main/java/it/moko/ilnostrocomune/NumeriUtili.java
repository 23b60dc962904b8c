/*
 * Shows useful and emergency numbers in one fragment and reacts to clicks according to the list
 * clicked. A useful-number entry titled FARMACIE opens FragmentFarmacie, whose clicked views open
 * FragmentTurniFarmacie with the image URL they carry. Other useful-number entries open
 * FragmentBoxNumeriUtili with their id and title, and an emergency entry opens the phone dialer.
 * The list data is downloaded, saved as numeri_utili.json and pushed into the fragment, which is
 * filled anyway when the download cannot start.
 */
package it.moko.ilnostrocomune;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.classes.NumeroClass;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentBoxNumeriUtili;
import it.moko.ilnostrocomune.fragments.FragmentFarmacie;
import it.moko.ilnostrocomune.fragments.FragmentNumeriUtili;
import it.moko.ilnostrocomune.fragments.FragmentTurniFarmacie;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

import java.util.Locale;

public class NumeriUtili extends AnalyticsActivity {

	FragmentNumeriUtili				fragmentNumeriUtili;
	FragmentBoxNumeriUtili			fragmentBoxNumeri;
	FragmentFarmacie				fragmentFarmacie;
	FragmentTurniFarmacie			fragmentTurniFarmacie;


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		syncronousInitialization = false;
		super.onCreate( savedInstanceState );
	}


	@Override
	public void afterInitialize() {
		super.afterInitialize();
		inflateContent( R.layout.numeri_utili );

		fragmentNumeriUtili = new FragmentNumeriUtili();
		fragmentNumeriUtili.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// The list view's tag, numeri_utili or emergenze, picks which data list the index
				// refers to; any other tag does nothing.
				String tipoListView = ( String ) parent.getTag();
				// The index comes from the row view's Integer tag, not from position, so every row
				// must carry its index as an Integer tag.
				int posizione = ( Integer )view.getTag();
				NumeroClass elemento = null;

				if( tipoListView.equals( "numeri_utili" ) ) {
					elemento = fragmentNumeriUtili.listaSchedeNumeriUtili.get( posizione );
					// Matching ignores case through Italian upper-casing, so Farmacie becomes
					// FARMACIE and takes this branch.
					if( elemento.titolo.toUpperCase( Locale.ITALIAN ).equals( "FARMACIE" ) ) {
						fragmentFarmacie = new FragmentFarmacie();
						fragmentFarmacie.setArguments( elemento.idNumero );
						fragmentFarmacie.setOnClickListener( new View.OnClickListener() {
							@Override
							public void onClick( View v ) {
								// Each clickable view in the pharmacy fragment must carry an image
								// URL String as its tag.
								String urlImmagine = ( String ) v.getTag();

								fragmentTurniFarmacie = new FragmentTurniFarmacie();
								fragmentTurniFarmacie.setArguments( urlImmagine );
								addFragment( R.id.boxNumeriUtili, fragmentTurniFarmacie, "addFragmentTurniFarmacie" );
							}
						} );
						addFragment( R.id.boxNumeriUtili, fragmentFarmacie, "addFragmentFarmacie" );
					}
					else {
						fragmentBoxNumeri = new FragmentBoxNumeriUtili();
						fragmentBoxNumeri.setArguments( elemento.idNumero, elemento.titolo );
						addFragment( R.id.boxNumeriUtili, fragmentBoxNumeri, "addFragmentBoxNumeriUtili" );
					}
				}
				else
					if( tipoListView.equals( "emergenze" ) ) {
						// For emergency entries idNumero is the phone number itself, so 112 gives
						// tel:112. ACTION_DIAL only fills in the dialer and does not place the
						// call.
						elemento = fragmentNumeriUtili.listaSchedeEmergenze.get( posizione );
						Intent chiama = new Intent( Intent.ACTION_DIAL );
						chiama.setData( Uri.parse( "tel:" + elemento.idNumero ) );
						chiama.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						startActivity( chiama );
					}
			}
		} );

		addFragment( R.id.boxNumeriUtili, fragmentNumeriUtili, "addFragmentNumeriUtili", false, true );

		ImageView placeholder = ( ImageView )findViewById( R.id.placeholderNumeriUtili );
		ShutterbugManager.getSharedImageManager( this ).download( gestorePreferenze.datiComune.immagine, placeholder );

		scaricaNumeriUtili();
	}



	@Override
	protected void onLoad() {
		super.onLoad();

	}



	private void scaricaNumeriUtili() {
		String url = "http://server.example/amministra/ws/numeri_utili.php?id_comune=" + gestorePreferenze.comune.idComune;

		AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod() {
			@Override
			public void onPostExecute( String result ) {
				gestoreFile.save( "numeri_utili.json", result );
				fragmentNumeriUtili.popolaNumeriUtili();
			}
		};

		AsyncJSONCall downloadNumeriUtili = new AsyncJSONCall( this, url, callback, gestoreLoading );
		if( !downloadNumeriUtili.eseguiTask() )
			fragmentNumeriUtili.popolaNumeriUtili();
	}

}
