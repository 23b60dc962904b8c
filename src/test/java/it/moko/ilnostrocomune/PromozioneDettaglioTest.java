/*
 * Opens a promotion from the advertiser detail reached by a name search, then checks its title,
 * date range, description and image strip. Tapping an image must start ImmagineFullscreen with
 * that image's URL. An advertiser whose promotion has no images hides the strip.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Percorso.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A promotion tapped in the advertiser detail: title, date, text, images; an image full screen. */
@RunWith(RobolectricTestRunner.class)
public class PromozioneDettaglioTest {

	/**
	 * Searches by name, opens the first result's detail, taps its first promotion and follows to
	 * PromozioneDettaglio, waiting until the title view exists.
	 */
	private static PromozioneDettaglio promozione(String inserzionista) throws Exception {
		DettaglioInserzionista dettaglio = dettaglio(R.id.ricercaInserzionistiTestoUno, inserzionista, 0);
		tocca((ListView) dettaglio.findViewById(R.id.dettaglioInserzionistaPromozioni), 0);
		PromozioneDettaglio promozione = segui(dettaglio);
		Attese.finche(() -> promozione.findViewById(R.id.templateDettaglioTitle) != null);
		return promozione;
	}

	@Test
	public void testoEImmaginiASchermoIntero() throws Exception {
		PromozioneDettaglio promozione = promozione("tricolore");
		assertEquals("Due pizze al prezzo di una|dal 1/5 al 31/5|Ogni martedi sera, per chi porta un amico.", testo(promozione,
				R.id.templateDettaglioTitle, R.id.templateDettaglioSubtitle, R.id.templateDettaglioDescrizione));
		LinearLayout immagini = (LinearLayout) promozione.findViewById(R.id.templateDettaglioImageContainer);
		assertEquals(2, immagini.getChildCount());
		// Waits until the second image has a drawable before tapping it.
		Attese.finche(() -> ((ImageView) immagini.getChildAt(1)).getDrawable() != null);

		immagini.getChildAt(1).performClick();
		ImmagineFullscreen schermoIntero = segui(promozione);
		// The full-screen activity receives the image URL in the "immagine" extra and loads the
		// image itself.
		assertEquals("http://municipality-app.example/files/img/promo_901_b.png", schermoIntero.getIntent().getStringExtra("immagine"));
		Attese.finche(() -> ((ImageView) schermoIntero.findViewById(R.id.immagineSchermoIntero)).getDrawable() != null);
	}

	@Test
	public void senzaImmaginiNascondeLaStriscia() throws Exception {
		PromozioneDettaglio promozione = promozione("verdi");
		assertEquals("Prima consulenza gratuita", testo(promozione, R.id.templateDettaglioTitle));
		assertEquals(View.GONE, promozione.findViewById(R.id.templateDettaglioScrollViewImmagini).getVisibility());
	}
}
