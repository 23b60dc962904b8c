/*
 * Checks that the splash page waits about three seconds and then starts the next screen and
 * finishes. The next screen is SceltaComune when no comune is saved and Home when one is.
 */
package it.moko.ilnostrocomune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SplashPageTest {

	/**
	 * At 2900 ms nothing has been started yet, and 200 ms later (3100 ms in all) the next screen
	 * has been started. The delay is therefore pinned between those two times. The class name of
	 * the started component is returned for the caller to compare.
	 */
	private String prossimaSchermata() {
		SplashPage splash = Robolectric.buildActivity(SplashPage.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent prossima = shadowOf(splash).getNextStartedActivity();
		assertTrue("la splash resta aperta dietro la schermata successiva", splash.isFinishing());
		return prossima.getComponent().getClassName();
	}

	@Test
	public void senzaComuneApreSceltaComune() {
		assertEquals(SceltaComune.class.getName(), prossimaSchermata());
	}

	@Test
	public void conComuneSalvatoApreHome() {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		assertEquals(Home.class.getName(), prossimaSchermata());
	}
}
