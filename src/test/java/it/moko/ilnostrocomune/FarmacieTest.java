/*
 * Checks Home's pharmacies tile for two saved comuni. For Correggio the tile opens Farmacie, and
 * the shared check in NumeriUtiliTest finds a pharmacy and the shift image URL. For Scandiano the
 * disabled overlay is visible and a tap starts no screen.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.DallaHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Farmacie from its Home tile: the pharmacies and their shift; the tile is off for a comune without. */
@RunWith(RobolectricTestRunner.class)
public class FarmacieTest {

	@Test
	public void dallaTesseraLeFarmacieEIlTurno() throws Exception {
		Farmacie farmacie = sezione(home("3", "Correggio", "30"), R.id.fragmentBoxAzioniFarmacie);
		NumeriUtiliTest.verificaFarmacieETurno(farmacie, "Farmacia San Quirino",
				"http://municipality-app.example/files/img/turni_farmacie_correggio.png");
	}

	@Test
	public void senzaFarmacieLaTesseraESpenta() throws Exception {
		Home home = home("2", "Scandiano", "20");
		assertEquals(View.VISIBLE, home.findViewById(R.id.fragmentBoxAzioniFarmacieDisable).getVisibility());
		home.findViewById(R.id.fragmentBoxAzioniFarmacie).performClick();
		// getNextStartedActivity returns null when the click started no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
