/*
 * Tests SceltaComune: the list of comuni near a simulated or fallback position, the text search,
 * the tap that saves the comune's data and starts Home, and the alerts shown with no connection.
 * Each test gets a fresh activity from apri, which first clears queued work and records the start
 * time that the timing test measures from. Attese.righe is null until the list has been filled.
 */
package it.moko.ilnostrocomune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.moko.ilnostrocomune.custom.PreferenceManager;

/** Choosing the comune: by position, by search, tap -> dati_comune saved -> Home; no connection. */
@RunWith(RobolectricTestRunner.class)
public class SceltaComuneTest {

	/**
	 * Alert expected when the list of comuni cannot be fetched, both after a search and after the
	 * fallback wait.
	 */
	private static final String SENZA_ELENCO = "Impossibile recuperare l'elenco dei comuni. Verificare la connessione e riprovare";

	private SceltaComune scelta;
	private ListView lista;
	/**
	 * Uptime when setup began, so the fallback test can measure how long it waited.
	 */
	private long inizio;

	@Before
	public void apri() throws Exception {
		Attese.codaLibera();
		inizio = SystemClock.uptimeMillis();
		scelta = Robolectric.buildActivity(SceltaComune.class).setup().get();
		lista = (ListView) scelta.findViewById(R.id.sceltaComuneLista);
	}

	private void cerca(String testo) throws Exception {
		// The adapter in place before the search is kept, so the wait ends when a new one is set
		// or when an alert appears instead.
		ListAdapter prima = lista.getAdapter();
		((EditText) scelta.findViewById(R.id.sceltaComuneTesto)).setText(testo);
		scelta.findViewById(R.id.sceltaComuneAvviaRicerca).performClick();
		Attese.finche(() -> lista.getAdapter() != prima || Attese.alert() != null);
	}

	private void tocca(int riga) {
		// Builds the row view from the adapter and clicks it through the list, so the row need not
		// be laid out; the id passed equals the position.
		lista.performItemClick(lista.getAdapter().getView(riga, null, lista), riga, riga);
	}

	@Test
	public void perPosizioneElencaIComuniViciniPerDistanza() throws Exception {
		// One second without a position leaves the list empty; then a GPS position with 20 m
		// accuracy and the current time is fed to the location manager.
		Attese.per(1000);
		assertNull(Attese.righe(lista));
		Location posizione = new Location(LocationManager.GPS_PROVIDER);
		posizione.setLatitude(44.58);
		posizione.setLongitude(10.70);
		posizione.setAccuracy(20);
		posizione.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) scelta.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(posizione);
		Attese.finche(() -> Attese.righe(lista) != null);
		// Rows are sorted by ascending distance, shown in km with one decimal.
		assertEquals(Arrays.asList("Scandiano 2.0 km", "Reggio Emilia 14.0 km", "Correggio 22.0 km"), Attese.righe(lista));
	}

	@Test
	public void senzaPosizioneDopo8SecondiUsaLeCoordinateDiRiserva() throws Exception {
		// Sleeps until 7.5 s after setup, then polls; the list must not appear before 8 s, when
		// the fallback coordinates are used.
		Attese.per(7500 - (SystemClock.uptimeMillis() - inizio));
		Attese.finche(() -> Attese.righe(lista) != null);
		assertTrue(SystemClock.uptimeMillis() - inizio >= 8000);
		// The fallback coordinates give a different order from the simulated position, with
		// Correggio nearest.
		assertEquals(Arrays.asList("Correggio 4.0 km", "Reggio Emilia 13.0 km", "Scandiano 16.0 km"), Attese.righe(lista));
	}

	@Test
	public void perRicercaMostraIComuniCheCorrispondono() throws Exception {
		Attese.finche(() -> Attese.righe(lista) != null);
		// The search ignores case; a comune with no match gives an empty list and no alert.
		cerca("reggio emilia");
		assertEquals(Arrays.asList("Reggio Emilia 13.0 km"), Attese.righe(lista));
		cerca("Milano");
		assertEquals(Collections.emptyList(), Attese.righe(lista));
		assertNull(Attese.alert());
	}

	@Test
	public void ilComuneToccatoVieneSalvatoEApreHomeColSuoNome() throws Exception {
		Attese.finche(() -> Attese.righe(lista) != null);
		// With no position given, the fallback order applies, so row 1 is Reggio Emilia.
		tocca(1);
		Attese.finche(() -> shadowOf(scelta).peekNextStartedActivity() != null);

		Intent home = shadowOf(scelta).getNextStartedActivity();
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		// Home is started with FLAG_ACTIVITY_CLEAR_TASK, so SceltaComune does not stay behind it.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// The choice is read back from preferences: the name, the iniziativa and the town-hall
		// address from the downloaded dati_comune.
		PreferenceManager preferenze = new PreferenceManager(RuntimeEnvironment.getApplication());
		assertTrue(preferenze.comuneSettato());
		assertEquals("Reggio Emilia", preferenze.comune.nomeComune);
		assertEquals("10", preferenze.datiComune.idIniziativa);
		assertEquals("Piazza Prampolini 1, 42121 Reggio Emilia", preferenze.datiComune.indirizzoMunicipio);
		assertEquals("REGGIO EMILIA", Robolectric.buildActivity(Home.class, home).setup().get().actionBarTitle.getText().toString());
	}

	@Test
	public void senzaConnessioneMostraLAvvisoDelCodice() throws Exception {
		Attese.finche(() -> Attese.righe(lista) != null);
		// The network is removed only after the first list has loaded.
		shadowOf((ConnectivityManager) scelta.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		cerca("Correggio");
		assertEquals(SENZA_ELENCO, Attese.alert());
		// A tapped row whose data cannot be fetched gives an alert; after 500 ms no Home has
		// started and no comune is saved.
		tocca(0);
		assertEquals("Impossibile recuperare i dati del comune. Verificare la connessione e riprovare", Attese.alert());
		Attese.per(500);
		assertNull(shadowOf(scelta).getNextStartedActivity());
		assertFalse(new PreferenceManager(RuntimeEnvironment.getApplication()).comuneSettato());

		// A fresh activity with no network: past the 8 s fallback, the list fetch fails with the
		// same alert.
		apri();
		Attese.per(8100);
		assertEquals(SENZA_ELENCO, Attese.alert());
	}
}
