/*
 * Checks the right drawer menu and the screen-view tracking on every menu-bearing activity in the
 * manifest, then the back path through a chain of screens. VOCI and APRONO are parallel arrays:
 * entry i must show VOCI[i] and start APRONO[i], or start nothing when the screen already is that
 * class. apri builds any activity from its intent, menu taps one entry and returns the intent it
 * starts, and cassetto advances the looper and draws frames so the drawer can settle. Back results
 * are passed from child to parent by hand with receiveResult.
 */
package it.moko.ilnostrocomune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.NodeList;

import it.moko.ilnostrocomune.custom.ViviamoIlComuneActivity;

/** The right drawer menu and the tracker on every screen; back along HistoryActivity's chain. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static final String[] VOCI = { "Home", "Comuni", "Attivita'", "Notizie", "Altro" };
	/**
	 * Index-aligned with VOCI; index 3, "Notizie", is the entry the back-chain test taps.
	 */
	private static final Class<?>[] APRONO = { Home.class, SceltaComune.class, RicercaInserzionisti.class, NotizieGenerali.class, Altro.class };

	@Before
	public void comuneSalvato() throws Exception {
		Attese.codaLibera();
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
	}

	/** Starts the screen with the intent its caller made. */
	private static Activity apri(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity schermata = Robolectric.buildActivity(classe, intent).setup().get();
		Attese.per(400);
		return schermata;
	}

	/** Taps entry i of the screen's right menu; returns the screen it opens, or null. */
	private static Intent menu(Activity schermata, int i) {
		// Before the tap, the row at i must show VOCI[i], so a reordered adapter fails here rather
		// than as a wrong screen.
		ListView menu = (ListView) schermata.findViewById(R.id.rightMenuContainer);
		assertTrue(Attese.testi(menu.getAdapter().getView(i, null, menu)).contains(VOCI[i]));
		menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
		return shadowOf(schermata).getNextStartedActivity();
	}

	/** Lets the drawer slide as on a display (idling and drawing frames); whether it ends open. */
	private static boolean cassetto(Activity schermata, boolean aperto) {
		DrawerLayout cassetto = (DrawerLayout) schermata.findViewById(R.id.masterDrawer);
		View decor = schermata.getWindow().getDecorView();
		// The bitmap matches the decor's size so each draw call lays out the whole window, as a
		// real frame would.
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// At most 20 steps of 50 ms, one second of looper time, stopping as soon as the drawer
		// reaches the wanted state.
		for (int i = 0; i < 20 && cassetto.isDrawerOpen(GravityCompat.END) != aperto; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			decor.draw(canvas);
		}
		return cassetto.isDrawerOpen(GravityCompat.END);
	}

	@Test
	public void ogniSchermataHaIlMenuDestroERiportaLaSuaVistaAlTracker() throws Exception {
		NodeList activity = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
		for (int a = 0; a < activity.getLength(); a++) {
			// The name attribute is appended to the package as written, so this works for names
			// given relative to the package, starting with a dot.
			Class<?> classe = Class.forName("it.moko.ilnostrocomune" + activity.item(a).getAttributes().getNamedItem("android:name").getNodeValue());
			String nome = classe.getSimpleName();
			if (!ViviamoIlComuneActivity.class.isAssignableFrom(classe)) {
				// Only ViviamoIlComuneActivity subclasses carry the menu.
				continue;   // SplashPage, ImmagineFullscreen: no menu
			}
			// Cleared so the log check below sees only this screen's hits.
			ShadowLog.clear();
			// with what the two media screens are handed by their callers
			Activity schermata = apri(new Intent(RuntimeEnvironment.getApplication(), classe).setData(Uri.fromFile(new File("target/video.mp4")))
					.putExtra("immagine", "http://municipality-app.example/files/img/comune_reggio_emilia.png"));
			assertTrue(nome + ": vista non riportata al tracker", ShadowLog.getLogsForTag("GoogleAnalytics").stream()
					.anyMatch(riga -> riga.msg.contains("hitType=appview") && riga.msg.contains("screenName=" + nome + "}")));
			// Drains the intents the screen started while opening, so menu() later returns only
			// the one its tap started.
			while (shadowOf(schermata).getNextStartedActivity() != null) {
				// what the screen opens by itself
			}
			schermata.findViewById(R.id.actionBarMenuIcon).performClick();
			assertTrue(nome, cassetto(schermata, true));
			for (int i = 0; i < VOCI.length; i++) {
				Intent aperta = menu(schermata, i);
				// After the first entry is tapped, the drawer must close.
				if (i == 0) {
					assertFalse(nome, cassetto(schermata, false));
				}
				if (APRONO[i] == classe) {
					// A screen's own entry starts nothing.
					assertNull(nome, aperta);
				} else {
					assertEquals(nome, APRONO[i].getName(), aperta.getComponent().getClassName());
					// Every other entry starts its screen with FLAG_ACTIVITY_CLEAR_TOP.
					assertTrue((aperta.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
				}
			}
		}
	}

	@Test
	public void indietroRipercorreLaCatenaDiHistoryActivity() throws Exception {
		Home home = (Home) apri(new Intent(RuntimeEnvironment.getApplication(), Home.class));
		Spinner categoria = (Spinner) home.findViewById(R.id.fragmentBoxRicercaCategoria);
		// The categories come from a download, so selection waits until the spinner has its
		// adapter.
		Attese.finche(() -> categoria.getAdapter() != null);
		categoria.setSelection(1, false);
		Attese.finche(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent versoRisultati = shadowOf(home).getNextStartedActivity();
		Activity risultati = apri(versoRisultati);

		// a screen opened from the results: back returns to the results
		ListView lista = (ListView) risultati.findViewById(R.id.risultatiRicercaLista);
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		Intent versoDettaglio = shadowOf(risultati).getNextStartedActivity();
		Activity dettaglio = apri(versoDettaglio);
		dettaglio.onBackPressed();
		assertTrue(dettaglio.isFinishing());
		// The detail's result is handed to the results screen as the system would deliver it; the
		// results screen must stay open.
		shadowOf(risultati).receiveResult(versoDettaglio, shadowOf(dettaglio).getResultCode(), shadowOf(dettaglio).getResultIntent());
		assertFalse(risultati.isFinishing());

		// a screen opened from the menu starts a new chain: back from it goes all the way to Home
		Thread.sleep(1100);   // back keys count whole seconds
		// Waits over a second both in wall-clock time and through Attese.per, so this back press
		// falls in a later whole second than the one before.
		Attese.per(1100);
		// Entry 3 is "Notizie", so this starts NotizieGenerali from the results screen.
		Intent versoNotizie = menu(risultati, 3);
		Activity notizie = apri(versoNotizie);
		notizie.onBackPressed();
		assertTrue(notizie.isFinishing());
		shadowOf(risultati).receiveResult(versoNotizie, shadowOf(notizie).getResultCode(), shadowOf(notizie).getResultIntent());
		// The result of a back press on a screen opened from the menu finishes the results screen
		// too, and passing that result to Home leaves Home open.
		assertTrue(risultati.isFinishing());
		shadowOf(home).receiveResult(versoRisultati, shadowOf(risultati).getResultCode(), shadowOf(risultati).getResultIntent());
		assertFalse(home.isFinishing());
	}
}
