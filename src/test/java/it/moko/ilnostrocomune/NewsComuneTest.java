/*
 * Tests NewsComune for the saved comune: its news list and detail, the video list and player, the
 * phone cards that flip between them, and opening one news by id. The @Before method saves Reggio
 * Emilia with a video code in the preferences. Each test opens the screen with the intent helper,
 * lets the news list fill, then taps rows and checks the detail, the full-screen intents and which
 * box is shown. The reload step reverses the order of the saved files and checks that the lists
 * follow the new order.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Contenuti.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.moko.ilnostrocomune.custom.PreferenceManager;
import it.moko.ilnostrocomune.fragments.FragmentNewsComune;

/** NewsComune (Home tile "info dal comune"): news_comune and video_comune of the saved comune. */
@RunWith(RobolectricTestRunner.class)
public class NewsComuneTest {

	@Before
	public void comuneConVideo() {
		// Saved before the screen opens; the player later must show the video code set here.
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		PreferenceManager preferenze = new PreferenceManager(RuntimeEnvironment.getApplication());
		preferenze.datiComune.video = "RgEmilia01a";
		// savePreferences stores the changed video code so the screen, built later, reads it.
		preferenze.savePreferences();
	}

	private static ListView news(NewsComune schermo) throws Exception {
		// Several tests call this only for its effect and discard the list returned.
		return lista(schermo, R.id.templateBoxDettaglioFluidoLista);
	}

	@Test
	public void newsApreIlDettaglio() throws Exception {
		NewsComune schermo = apri(NewsComune.class, intent(NewsComune.class));
		ListView news = news(schermo);
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("Notte bianca in centro", riga(news, 0, R.id.templateBoxDettaglioItemComplessoTitolo));

		tocca(news, 0);
		dettaglio(schermo, "Notte bianca in centro", "dal 1 al 3 maggio", "Negozi aperti e musica fino a mezzanotte.");
		// The detail has a strip of two images; tapping the second opens it full screen at that
		// image's address.
		apreAPienoSchermo(schermo, immagini(schermo, 2).getChildAt(1), "http://server.example/files/img/news_re_11_b.png");

		// without images: no strip, the subtitle stays
		schermo.onBackPressed();
		tocca(news(schermo), 1);
		dettaglio(schermo, "Lavori in via Emilia", "dal 12 al 26 maggio", "Chiusura parziale della carreggiata per due settimane.");
		// A news without images hides the strip but keeps its subtitle.
		assertFalse(schermo.findViewById(R.id.templateDettaglioScrollViewImmagini).isShown());
		assertTrue(schermo.findViewById(R.id.templateDettaglioSubtitle).isShown());

		// back, then both lists read a second time from files saved anew in the other order
		schermo.onBackPressed();
		ordineRovesciato(schermo, "news_comune.json", "ordine_news");
		ordineRovesciato(schermo, "video_comune.json", "ordine_video");
		schermo.fragmentNewsComune.onReload();
		// After the reversal, the video that was second comes first, so its code is the one
		// started.
		tocca(lista(schermo, R.id.templateBoxDettaglioListaVideoLista), 0);
		assertEquals("Rg10Video02", shadowOf(schermo).getNextStartedActivity().getStringExtra("codiceVideo"));
		tocca(news(schermo), 0);
		// Likewise the news that was at index 1 is now first.
		assertEquals("Lavori in via Emilia", testo(schermo, R.id.templateDettaglioTitle));
	}

	@Test
	public void videoDelComuneNelPlayerEVideoAPienoSchermo() throws Exception {
		NewsComune schermo = apri(NewsComune.class, intent(NewsComune.class));
		news(schermo);
		schermo.findViewById(R.id.fragmentNewsComunePulsanteCardDue).performClick();
		// The second card's button shows the player with the code saved in @Before.
		Attese.finche(() -> mostrato(schermo.getWindow().getDecorView(), "YouTube video RgEmilia01a"));
		ListView video = lista(schermo, R.id.templateBoxDettaglioListaVideoLista);
		assertEquals("Il Tricolore raccontato dai cittadini", riga(video, 1, R.id.templateVideoComuneTitolo));

		tocca(video, 1);
		Intent intent = shadowOf(schermo).getNextStartedActivity();
		// The full-screen player is built from the intent the row tap started; its title must be
		// the tapped video's.
		FullscreenYoutube player = apri(FullscreenYoutube.class, intent);
		Attese.finche(() -> mostrato(player.getWindow().getDecorView(), "YouTube video Rg10Video02 (full screen)"));
		assertEquals("Il Tricolore raccontato dai cittadini", player.actionBarTitle.getText().toString());
	}

	@Test
	public void suTelefonoLeCardGiranoTraNewsEVideo() throws Exception {
		NewsComune schermo = apri(NewsComune.class, intent(NewsComune.class));
		news(schermo);
		View news = schermo.findViewById(R.id.fragmentNewsComuneBoxNews), video = schermo.findViewById(R.id.fragmentNewsComuneBoxVideo);
		int[] pulsanti = { R.id.fragmentNewsComunePulsanteCardDue, R.id.fragmentNewsComunePulsanteCardDue, R.id.fragmentNewsComunePulsanteCardUno };
		// Pressing Due twice keeps the video card shown both times, since the shown card's button
		// does not flip; Uno then brings the news back.
		boolean[] videoMostrato = { true, true, false };   // the shown card's own button does not flip
		assertTrue(news.isShown() && !video.isShown());
		for (int i = 0; i < pulsanti.length; i++) {
			schermo.findViewById(pulsanti[i]).performClick();
			lascia(300);
			assertEquals(videoMostrato[i], video.isShown());
			assertEquals(!videoMostrato[i], news.isShown());
		}
	}

	@Test
	public void conIdNewsQuellaNewsSiApreUnaVoltaSola() throws Exception {
		NewsComune schermo = apri(NewsComune.class, intent(NewsComune.class).putExtra("idNews", "12"));
		// The idNews extra alone opens the matching news, with no tap.
		Attese.finche(() -> "Lavori in via Emilia".equals(testo(schermo, R.id.templateDettaglioTitle)));
		// back to the list, filled again: it does not open again
		schermo.onBackPressed();
		news(schermo);
		lascia(1000);
		// After back and a second fill, a second later the box still holds the list fragment, so
		// the news did not open again.
		assertTrue(schermo.getSupportFragmentManager().findFragmentById(R.id.boxNewsComune) instanceof FragmentNewsComune);

		// an id that is not in the list (a news of another comune) opens nothing
		NewsComune altro = apri(NewsComune.class, intent(NewsComune.class).putExtra("idNews", "21"));
		news(altro);
		lista(altro, R.id.templateBoxDettaglioListaVideoLista);
		lascia(1000);
		// Id 21 is not in this comune's lists, so after both lists fill the box still holds the
		// list fragment.
		assertTrue(altro.getSupportFragmentManager().findFragmentById(R.id.boxNewsComune) instanceof FragmentNewsComune);
	}
}
