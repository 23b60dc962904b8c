/*
 * Checks the advertiser detail screen, reached from the search results or from a push handed to
 * Home. One test compares its text fields and logo with the server's data and opens a promotion
 * from its list. One checks that empty fields are hidden. One starts Home with push extras and
 * expects the advertiser and then the pushed promotion to open without a tap, with a star only on
 * that promotion's row.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Percorso.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The advertiser detail, reached from the search results: its data, its promotions, a push promotion. */
@RunWith(RobolectricTestRunner.class)
public class DettaglioInserzionistaTest {

	/**
	 * Asserts that the intent is for PromozioneDettaglio, then reads the id from the JSON string
	 * in its datiPromozione extra, so each test compares plain ids.
	 */
	private static String promozioneAperta(Intent intent) throws Exception {
		assertEquals(PromozioneDettaglio.class.getName(), intent.getComponent().getClassName());
		return new JSONObject(intent.getStringExtra("datiPromozione")).getString("id");
	}

	@Test
	public void datiEPromozioni() throws Exception {
		DettaglioInserzionista dettaglio = dettaglio(R.id.ricercaInserzionistiTestoUno, "tricolore", 0);
		// Eight ids and eight bar-separated values, in the same order.
		assertEquals("Pizzeria Il Tricolore|Pizza al forno a legna e cucina emiliana.|Via Roma 1|42121 Reggio Emilia (RE)|"
				+ "Tel. 0522 111101|Cell. 333 1111101|info@iltricolore.example|http://www.iltricolore.example",
				testo(dettaglio, R.id.dettaglioInserzionistaTitolo, R.id.dettaglioInserzionistaDescrizione,
						R.id.dettaglioInserzionistaIndirizzo, R.id.dettaglioInserzionistaLocalita, R.id.dettaglioInserzionistaTelefono,
						R.id.dettaglioInserzionistaCellulare, R.id.dettaglioInserzionistaEmail, R.id.dettaglioInserzionistaSito));
		// The logo can still lack a drawable when the text is set, so the test polls with
		// Attese.finche instead of checking at once.
		Attese.finche(() -> ((ImageView) dettaglio.findViewById(R.id.dettaglioInserzionistaLogo)).getDrawable() != null);

		ListView promozioni = (ListView) dettaglio.findViewById(R.id.dettaglioInserzionistaPromozioni);
		assertEquals("Due pizze al prezzo di una|Menu pranzo 10 euro|", righe(promozioni));
		// Position 1 is the second row, the lunch menu, whose promotion id is 902.
		tocca(promozioni, 1);
		assertEquals("902", promozioneAperta(shadowOf(dettaglio).getNextStartedActivity()));
	}

	@Test
	public void campiVuotiNascosti() throws Exception {
		// Position 1 among the results for this search has no logo, mobile or site, so those views
		// must be GONE while the phone stays VISIBLE.
		DettaglioInserzionista dettaglio = dettaglio(R.id.ricercaInserzionistiTestoTre, "Correggio", 1);
		assertEquals("Ferramenta Correggese", testo(dettaglio, R.id.dettaglioInserzionistaTitolo));
		for (int id : new int[] { R.id.dettaglioInserzionistaLogo, R.id.dettaglioInserzionistaCellulare, R.id.dettaglioInserzionistaSito }) {
			assertEquals(View.GONE, dettaglio.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, dettaglio.findViewById(R.id.dettaglioInserzionistaTelefono).getVisibility());
	}

	/** A push for promotion 902 of advertiser 101, as GcmIntentService hands it to Home. */
	@Test
	public void promozionePushConLaStellaSiApreSubito() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		Intent push = new Intent(RuntimeEnvironment.getApplication(), Home.class)
				.putExtra("type", "promozione").putExtra("idPush", "902").putExtra("idInserzionista", "101");
		// The first attendiProssima takes what Home started from the push extras. The second,
		// below, takes what the advertiser detail then started.
		DettaglioInserzionista dettaglio = apri(attendiProssima(Robolectric.buildActivity(Home.class, push).setup().get()));
		assertEquals("902", promozioneAperta(attendiProssima(dettaglio)));

		ListView promozioni = (ListView) dettaglio.findViewById(R.id.dettaglioInserzionistaPromozioni);
		// The star view has a background only on row 1, promotion 902, the one the push named. Row
		// 0 has none.
		assertNull(promozioni.getAdapter().getView(0, null, promozioni).findViewById(R.id.templatePromozioneStella).getBackground());
		assertNotNull(promozioni.getAdapter().getView(1, null, promozioni).findViewById(R.id.templatePromozioneStella).getBackground());
	}
}
