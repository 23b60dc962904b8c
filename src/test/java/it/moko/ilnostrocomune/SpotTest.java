/*
 * Opens the spot tile from Home for two comuni. Comune "1" has a spot code, and its tile leads to
 * FullscreenYoutube with that code in the player. Comune "2" has none and gets FullscreenVideo
 * playing the video in the app's raw resources.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.DallaHome.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The spot from its Home tile: the spot code in the YouTube player full screen, or the bundled video without one. */
@RunWith(RobolectricTestRunner.class)
public class SpotTest {

	@Test
	public void colCodiceLoSpotVaNelPlayerATuttoSchermo() throws Exception {
		FullscreenYoutube video = sezione(home("1", "Reggio Emilia", "10"), R.id.fragmentBoxAzioniSpot);
		// The main looper is run so that the player fragment is attached before it is looked up by
		// id.
		shadowOf(Looper.getMainLooper()).idle();
		// Here the player fragment's view is a TextView whose text names the video code and the
		// full-screen mode, which is what the assertion reads.
		TextView player = (TextView) video.getSupportFragmentManager().findFragmentById(R.id.activityFullscreenYoutubePlayer).getView();
		assertEquals("YouTube video SpotReggio1 (full screen)", player.getText().toString());
		assertEquals("SPOT VIVIAMO IL COMUNE", video.actionBarTitle.getText().toString());
	}

	@Test
	public void senzaCodiceSuonaIlVideoDelPacchetto() throws Exception {
		FullscreenVideo video = sezione(home("2", "Scandiano", "20"), R.id.fragmentBoxAzioniSpot);
		ShadowVideoView lettore = shadowOf((VideoView) video.findViewById(R.id.activityFullscreenVideoPlayer));
		// The expected URI is built from the package name and the raw resource id, so it follows
		// the id whatever value it has.
		assertEquals("android.resource://it.moko.ilnostrocomune/" + R.raw.spot_viviamo_il_comune, lettore.getVideoURIString());
		assertEquals(ShadowVideoView.START, lettore.getCurrentVideoState());
	}
}
