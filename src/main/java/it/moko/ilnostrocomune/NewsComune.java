/*
 * Shows town news and town videos in one list fragment. A click opens either a news detail
 * fragment or a full-screen video activity, depending on which list was clicked. Both data sets
 * come from two separate calls, are saved to separate files and are pushed into the fragment. When
 * the activity starts with extras, the first completed population looks for the news with the
 * requested id and opens it. It also drives a YouTube player: it cues a video, locks orientation
 * on phones while in full screen, and leaves full screen on back before closing.
 */
package it.moko.ilnostrocomune;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;
import com.google.android.youtube.player.YouTubePlayer;

import it.moko.ilnostrocomune.classes.MethodThroughClass;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentNewsComune;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

public class NewsComune extends AnalyticsActivity {

	FragmentNewsComune					fragmentNewsComune;
	FragmentTemplateDettaglio			fragmentTemplateDettaglio;

	/**
	 * Set only in onInitializationSuccess; onBackPressed uses it only while fullScreen is true.
	 */
	YouTubePlayer						videoPlayer;
	/**
	 * Mirrors the player's full-screen state as reported by its listener, so the back key can
	 * leave full screen instead of closing the activity.
	 */
	boolean								fullScreen	= false;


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
		inflateContent( R.layout.news_comune );

		fragmentNewsComune = new FragmentNewsComune();

		// Without extras no completion hook is installed, so no news is opened automatically.
		if( getIntent().getExtras() != null )
			fragmentNewsComune.setOnPopulationComplete( new MethodThroughClass() {
				@Override
				public void exec() {
					int posizione = -1;
					int dimensione = fragmentNewsComune.elencoNews.size();
					// Linear search for the idNews extra, which defaults to noID when absent. For
					// example, ids ["7","9"] with extra "9" give posizione 1, which is used below
					// as the index into listaParametri. No match leaves -1 and nothing opens.
					for( int i = 0; i < dimensione; i++ )
						if( fragmentNewsComune.elencoNews.get( i ).idNews.equals( getIntent().getExtras().getString( "idNews", "noID" ) ) ) {
							posizione = i;
							break;
						}

					if( posizione >= 0 ) {
						TemplateDettaglioParams parametriDettaglio = fragmentNewsComune.listaParametri.get( posizione );

						fragmentTemplateDettaglio = new FragmentTemplateDettaglio();
						fragmentTemplateDettaglio.setArguments( parametriDettaglio );
						addFragment( R.id.boxNewsComune, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio" );
					}

					// la news richiesta va aperta solo al primo caricamento
					fragmentNewsComune.setOnPopulationComplete( new MethodThroughClass() {
						@Override
						public void exec() {
						}
					} );
				}
			} );

		fragmentNewsComune.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
				// The list view's tag tells which list was clicked, News or Video; position is
				// then an index into that list's own data.
				String tipoListView = ( String ) parent.getTag();
				if( tipoListView.equals( "News" ) ) {
					TemplateDettaglioParams parametriDettaglio = fragmentNewsComune.listaParametri.get( position );

					fragmentTemplateDettaglio = new FragmentTemplateDettaglio();
					fragmentTemplateDettaglio.setArguments( parametriDettaglio );
					addFragment( R.id.boxNewsComune, fragmentTemplateDettaglio, "addFragmentTemplateDettaglio" );
				}
				else
					if( tipoListView.equals( "Video" ) ) {
						// first is the YouTube code and second the title, and both are passed on
						// as extras to the full-screen activity.
						Pair<String, String> datiVideo = fragmentNewsComune.listaCodiciYoutube.get( position );

						Intent goToVideo = new Intent( NewsComune.this, FullscreenYoutube.class );
						goToVideo.putExtra( "codiceVideo", datiVideo.first );
						goToVideo.putExtra( "titoloVideo", datiVideo.second );
						historyStartActivity( goToVideo );
					}
			}
		} );

		addFragment( R.id.boxNewsComune, fragmentNewsComune, "addFragmentNewsComune", false, true );

		ImageView placeholder = ( ImageView )findViewById( R.id.placeholderNewsComune );
		ShutterbugManager.getSharedImageManager( this ).download( gestorePreferenze.datiComune.immagine, placeholder );

		scaricaNews();
		scaricaVideoComune();
	}



	private void scaricaNews() {
		String url = "http://server.example/amministra/ws/news_comune.php?id_comune=" + gestorePreferenze.comune.idComune;

		AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod() {
			@Override
			public void onPostExecute( String result ) {
				gestoreFile.save( "news_comune.json", result );
				fragmentNewsComune.popolaListaNews();
			}
		};

		AsyncJSONCall downloadNews = new AsyncJSONCall( this, url, callback, gestoreLoading );
		if( !downloadNews.eseguiTask() )
			fragmentNewsComune.popolaListaNews();
	}



	private void scaricaVideoComune() {
		String url = "http://server.example/amministra/ws/video_comune.php?id_iniziativa=" + gestorePreferenze.datiComune.idIniziativa;

		AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod() {
			@Override
			public void onPostExecute( String result ) {
				gestoreFile.save( "video_comune.json", result );
				fragmentNewsComune.popolaListaVideo();
			}
		};

		AsyncJSONCall downloadVideo = new AsyncJSONCall( this, url, callback, gestoreLoading );
		if( !downloadVideo.eseguiTask() )
			fragmentNewsComune.popolaListaVideo();
	}



	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
	}



	@Override
	public void onInitializationSuccess( YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored ) {
		// A restored player keeps its earlier state, so cueing and the listener are set up only on
		// a fresh initialization.
		if( !wasRestored ) {
			videoPlayer = player;
			// An empty configured video falls back to a fixed video id.
			if( gestorePreferenze.datiComune.video.equals( "" ) )
				videoPlayer.cueVideo( "nCgQDjiotG0" );
			else
				videoPlayer.cueVideo( gestorePreferenze.datiComune.video );

			videoPlayer.setOnFullscreenListener( new YouTubePlayer.OnFullscreenListener() {
				@Override
				public void onFullscreen( boolean isFullScreen ) {
					// Orientation is forced only on phones: landscape while in full screen,
					// portrait after leaving it.
					if( !isTablet() )
						if( isFullScreen )
							setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
						else
							setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
					fullScreen = isFullScreen;
				}
			} );
		}
	}



	@Override
	public void onBackPressed() {
		// In full screen the back key only exits full screen; otherwise normal back handling runs.
		if( fullScreen )
			videoPlayer.setFullscreen( false );
		else
			super.onBackPressed();
	}

}
