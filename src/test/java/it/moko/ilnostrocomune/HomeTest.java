/*
 * Drives the Home activity under Robolectric against a saved comune and checks its boxes, which
 * screens their taps start, and the files its downloads leave behind. Each test begins with apri.
 * apri saves the comune, builds and sets up Home, then waits for the loading container to be GONE.
 * The assertions then read Home's views, the intents it starts (taken one by one from its shadow)
 * and the app's private files. The fields home and controller are shared with the helpers and
 * replaced on every apri call, so tocca and visibilita always act on the latest Home.
 */
package it.moko.ilnostrocomune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home: favourites, news box, search box, action tiles, the tiles set by their downloads, the saved files. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Set by apri; a second apri in the same test, as in the Scandiano/Correggio test, points
	 * every helper at the new screen.
	 */
	private Home home;
	/**
	 * Kept so a test can drive the lifecycle past setup: the favourites test pauses, stops and
	 * destroys Home to watch its timer threads end.
	 */
	private ActivityController<Home> controller;

	/** Home of the saved comune, once all its downloads are back (the loading overlay is gone). */
	private void apri(String idComune, String nome, String idIniziativa) throws Exception {
		Attese.codaLibera();
		// Saved before the activity is built, so Home finds this comune when it is created.
		ComuneSalvato.salva(idComune, nome, idIniziativa);
		controller = Robolectric.buildActivity(Home.class).setup();
		home = controller.get();
		// The tests assume everything Home downloads has arrived once this overlay is GONE.
		Attese.finche(() -> home.findViewById(R.id.loadingContainer).getVisibility() == View.GONE);
	}

	/** Taps the view; returns the name of the screen it opens, or null. */
	private String tocca(int id) throws Exception {
		home.findViewById(id).performClick();
		// Gives the click time to start a screen before the shadow is asked.
		Attese.per(100);
		// getNextStartedActivity consumes the intent, so each tocca call sees only what its own
		// tap started; null means the tap started nothing.
		Intent intent = shadowOf(home).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private int visibilita(int id) {
		return home.findViewById(id).getVisibility();
	}

	/**
	 * Collects live threads whose names start with "Timer-", the default name java.util.Timer
	 * gives its thread.
	 */
	private static List<Thread> timer() {
		List<Thread> timer = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("Timer-")) {
				timer.add(t);
			}
		}
		return timer;
	}

	@Test
	public void preferitiScorronoEApronoIlDettaglioInserzionista() throws Exception {
		List<Thread> prima = timer();
		apri("1", "Reggio Emilia", "10");
		List<Thread> timerDellaHome = timer();
		// Leaves only the Timer threads that appeared while Home was opening, so the end of the
		// test can check that exactly these stop.
		timerDellaHome.removeAll(prima);
		ViewPager pager = (ViewPager) home.findViewById(R.id.fragmentBoxPreferitiViewPager);
		assertEquals(2, pager.getAdapter().getCount());
		String[] preferiti = { "Pizzeria Il Tricolore", "Libreria del Teatro" };
		int primo = pager.getCurrentItem();
		// Pages are tagged with their position, so findViewWithTag(primo) returns the page now
		// shown.
		ImageView logo = (ImageView) pager.findViewWithTag(primo).findViewById(R.id.immagineCopertinaPreferiti);
		Attese.finche(() -> logo.getDrawable() != null);

		pager.findViewWithTag(primo).performClick();
		Intent dettaglio = shadowOf(home).getNextStartedActivity();
		assertEquals(DettaglioInserzionista.class.getName(), dettaglio.getComponent().getClassName());
		// The advertiser travels as a JSON string in the "JSON" extra; its "titolo" must match the
		// name at the same index as the page.
		assertEquals(preferiti[primo], new JSONObject(dettaglio.getStringExtra("JSON")).getString("titolo"));

		// the slider's timer moves on every 7 s (real time)
		Attese.finche(() -> pager.getCurrentItem() != primo);
		// With two pages, 1 - primo is the other one: 0 gives 1, 1 gives 0.
		pager.findViewWithTag(1 - primo).performClick();
		assertEquals(preferiti[1 - primo], new JSONObject(shadowOf(home).getNextStartedActivity().getStringExtra("JSON")).getString("titolo"));

		// the favourites read again: the same two pages
		home.fragmentPreferiti.richiediPopolamento();
		// Still 2 after a second fill, so filling again does not append duplicate pages.
		assertEquals(2, pager.getAdapter().getCount());

		// the slider's timer ends with the screen
		assertFalse(timerDellaHome.isEmpty());
		controller.pause().stop().destroy();
		Attese.finche(() -> timerDellaHome.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void unaNotiziaDelBoxApreNewsDettaglio() throws Exception {
		apri("1", "Reggio Emilia", "10");
		ListView lista = (ListView) home.findViewById(R.id.fragmentBoxNewsLista);
		assertEquals(2, lista.getAdapter().getCount());
		// Position 1 is both the position and the id passed, so the extra checked below must be 1.
		lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
		Intent notizia = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDettaglio.class.getName(), notizia.getComponent().getClassName());
		// The default -1 separates a missing extra from position 0.
		assertEquals(1, notizia.getIntExtra("posizione", -1));

		// Built from the very intent Home started, so this checks that the position alone is
		// enough for the detail to find its news.
		NewsDettaglio dettaglio = Robolectric.buildActivity(NewsDettaglio.class, notizia).setup().get();
		Attese.finche(() -> Attese.testi(dettaglio.getWindow().getDecorView()).contains("Scopri le offerte dei negozi"));
	}

	@Test
	public void unaCategoriaDelBoxRicercaApreRisultatiRicerca() throws Exception {
		apri("1", "Reggio Emilia", "10");
		Spinner categoria = (Spinner) home.findViewById(R.id.fragmentBoxRicercaCategoria);
		// Five entries; the category at index 1 is the one whose results are checked below.
		assertEquals(5, categoria.getAdapter().getCount());
		assertEquals("Ristoranti e bar", categoria.getAdapter().getItem(1));
		categoria.setSelection(1, false);   // the one-argument form also calls the listener itself under Robolectric
		// peek does not consume the intent, so the next line can still take it.
		Attese.finche(() -> shadowOf(home).peekNextStartedActivity() != null);

		Intent risultati = shadowOf(home).getNextStartedActivity();
		assertEquals(RisultatiRicerca.class.getName(), risultati.getComponent().getClassName());
		RisultatiRicerca schermata = Robolectric.buildActivity(RisultatiRicerca.class, risultati).setup().get();
		// The result rows start with the advertiser's name followed by a space; startsWith
		// tolerates whatever follows, and the array also fixes their order.
		List<String> righe = Attese.righe((ListView) schermata.findViewById(R.id.risultatiRicercaLista));
		String[] ristoranti = { "Bar Allegri ", "Pizzeria Il Tricolore ", "Trattoria della Rocca " };
		assertEquals(ristoranti.length, righe.size());
		for (int i = 0; i < ristoranti.length; i++) {
			assertTrue(righe.get(i), righe.get(i).startsWith(ristoranti[i]));
		}
	}

	@Test
	public void ogniRiquadroApreLaSuaSezione() throws Exception {
		apri("1", "Reggio Emilia", "10");
		// The action bar shows the saved comune's name in upper case.
		assertEquals("REGGIO EMILIA", home.actionBarTitle.getText().toString());
		// Tiles and screens are parallel arrays of twelve entries: tapping riquadri[i] must start
		// sezioni[i].
		int[] riquadri = { R.id.fragmentBoxAvviaRicerca, R.id.fragmentBoxRicercaOfferte, R.id.fragmentBoxAzioniVisitaComune,
				R.id.fragmentBoxAzioniServizi, R.id.fragmentBoxAzioniNumeriUtili, R.id.fragmentBoxAzioniInfoComune,
				R.id.fragmentBoxAzioniDiritti, R.id.fragmentBoxAzioniMisterNeuro, R.id.fragmentBoxAzioniRubriche,
				R.id.fragmentBoxAzioniGastronomiaERicette, R.id.fragmentBoxAzioniScaricaGuida, R.id.fragmentBoxAzioniFarmacie };
		Class<?>[] sezioni = { RicercaAttivita.class, RicercaOfferte.class, ViviamoIlComune.class, ServiziComune.class,
				NumeriUtili.class, NewsComune.class, DirittiESalute.class, MisterNeuro.class, Rubriche.class,
				GastronomiaERicette.class, Guide.class, Farmacie.class };
		for (int i = 0; i < riquadri.length; i++) {
			assertEquals(sezioni[i].getName(), tocca(riquadri[i]));
		}
		home.findViewById(R.id.fragmentBoxAzioniSpot).performClick();
		Intent spot = shadowOf(home).getNextStartedActivity();
		assertEquals(FullscreenYoutube.class.getName(), spot.getComponent().getClassName());
		// Reggio Emilia has a spot, so the tile opens the YouTube player with that code.
		assertEquals("SpotReggio1", spot.getStringExtra("codiceVideo"));
		// For this comune, both the guide tile and the Farmacie tile are enabled: neither disable
		// overlay is shown.
		assertEquals(View.GONE, visibilita(R.id.fragmentBoxAzioniScaricaGuidaDisable));
		assertEquals(View.GONE, visibilita(R.id.fragmentBoxAzioniFarmacieDisable));
	}

	@Test
	public void guidaSpotEFarmacieSecondoIDownload() throws Exception {
		// Scandiano: a guide, no spot, no Farmacie category
		apri("2", "Scandiano", "20");
		assertEquals(View.GONE, visibilita(R.id.fragmentBoxAzioniScaricaGuidaDisable));
		// No Farmacie category downloaded: the overlay covers the tile, and the tap below starts
		// nothing.
		assertEquals(View.VISIBLE, visibilita(R.id.fragmentBoxAzioniFarmacieDisable));
		assertNull(tocca(R.id.fragmentBoxAzioniFarmacie));
		// With no spot, the tile starts FullscreenVideo instead of FullscreenYoutube.
		assertEquals(FullscreenVideo.class.getName(), tocca(R.id.fragmentBoxAzioniSpot));

		// Correggio: no guide PDF, no spot, Farmacie
		apri("3", "Correggio", "30");
		// No guide PDF: the guide overlay shows, while Farmacie is enabled because its category
		// exists.
		assertEquals(View.VISIBLE, visibilita(R.id.fragmentBoxAzioniScaricaGuidaDisable));
		assertEquals(View.GONE, visibilita(R.id.fragmentBoxAzioniFarmacieDisable));
		assertEquals(Farmacie.class.getName(), tocca(R.id.fragmentBoxAzioniFarmacie));
		assertEquals(FullscreenVideo.class.getName(), tocca(R.id.fragmentBoxAzioniSpot));
	}

	@Test
	public void iDownloadInBackgroundSalvanoILoroFile() throws Exception {
		apri("3", "Correggio", "30");
		// Each download is checked through the file it saved, so this test reads storage rather
		// than views.
		assertEquals(4, new JSONArray(file("categorie_attivita.json")).length());
		assertEquals("Artigiani", new JSONArray(file("categorie_attivita_old.json")).getJSONObject(0).getString("descrizione"));
		assertEquals("Correggio", new JSONArray(file("iniziative.json")).getJSONObject(0).getString("comune"));
		JSONArray categorie = new JSONObject(file("numeri_utili.json")).getJSONArray("Categorie");
		assertEquals("Farmacie", categorie.getJSONObject(0).getString("titolo"));
		assertEquals(2, categorie.length());
		// The favourites file keeps their order as an array of ids.
		assertEquals("[\"C301\",\"C302\"]", new JSONObject(file("inserzionisti_preferiti.json")).getJSONArray("ordine").toString());
		assertTrue(new JSONObject(file("offerte.json")).getJSONArray("ordine").length() > 0);
		assertEquals(2, new JSONArray(file("news.json")).length());
	}

	private static String file(String nome) throws Exception {
		// Reads a file from the application's private files directory; try-with-resources closes
		// the stream, and the whole content is decoded as UTF-8.
		try (FileInputStream in = RuntimeEnvironment.getApplication().openFileInput(nome)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
