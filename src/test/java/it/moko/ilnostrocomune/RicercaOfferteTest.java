/*
 * Checks RicercaOfferte from Home's OFFERTE box: the list and its text filter, the advanced search
 * that needs a typed or picked place, and opening an offer. Opening goes through
 * DettaglioInserzionista, which starts the offer screen by itself. For that reason apriOfferta
 * returns that second intent with its idOfferta and idCliente extras. Two tests read the saved
 * risultati_ricerca.json through gestoreFile to inspect what the first search stored.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Percorso.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Offers from Home's "OFFERTE" box: the list, its text filter, the advanced search, an offer's detail. */
@RunWith(RobolectricTestRunner.class)
public class RicercaOfferteTest {

	/**
	 * Taps Home's offers box, opens RicercaOfferte and waits for its list to have an adapter.
	 */
	private static RicercaOfferte ricercaOfferte() throws Exception {
		Home home = home();
		home.findViewById(R.id.fragmentBoxRicercaOfferte).performClick();
		RicercaOfferte offerte = segui(home);
		lista(offerte, R.id.fragmentRicercaOfferteLista);
		return offerte;
	}

	/** The offer in that row: DettaglioInserzionista opens, and it opens the offer at once. */
	private static Intent apriOfferta(RicercaOfferte offerte, ListView lista, int riga) throws Exception {
		// tocca starts DettaglioInserzionista from RicercaOfferte; segui opens it, and
		// attendiProssima waits for the offer intent it starts without any tap.
		tocca(lista, riga);
		return attendiProssima(segui(offerte));
	}

	@Test
	public void filtroEDettaglioDellOfferta() throws Exception {
		RicercaOfferte offerte = ricercaOfferte();
		ListView lista = lista(offerte, R.id.fragmentRicercaOfferteLista);
		// the last offer has no image: its row shows the placeholder
		assertEquals("Sconto 15% sulle guide|Due pizze al prezzo di una|Menu pranzo 10 euro|Prima consulenza gratuita|", righe(lista));
		// The filter reaches the description, not just the title, and ignores case: "AMICO"
		// matches "per chi porta un amico".
		scrivi(offerte, R.id.fragmentRicercaOfferte_nominativa, "AMICO");
		offerte.findViewById(R.id.fragmentRicercaOfferte_nominativaImmagine).performClick();
		assertEquals("Due pizze al prezzo di una|", righe(lista));

		Intent offerta = apriOfferta(offerte, lista, 0);
		// The two extras are joined only so that one assertion checks both.
		assertEquals("901 C101", offerta.getStringExtra("idOfferta") + " " + offerta.getStringExtra("idCliente"));
		OfferteDettaglio dettaglio = apri(offerta);
		Attese.finche(() -> dettaglio.findViewById(R.id.templateDettaglioTitle) != null);
		assertEquals("Due pizze al prezzo di una|dal 1/5 al 31/5|Ogni martedi sera, per chi porta un amico.", testo(dettaglio,
				R.id.templateDettaglioTitle, R.id.templateDettaglioSubtitle, R.id.templateDettaglioDescrizione));
		// The offer detail shows two images in its strip.
		assertEquals(2, ((LinearLayout) dettaglio.findViewById(R.id.templateDettaglioImageContainer)).getChildCount());
	}

	@Test
	public void ricercaAvanzataInUnAltroComune() throws Exception {
		RicercaOfferte offerte = ricercaOfferte();
		offerte.findViewById(R.id.fragmentRicercaOfferte_ricercaAvanzataButton).performClick();
		ListView lista = lista(offerte, R.id.fragmentRicercaAvanzataOfferteLista);
		// The advanced list starts with the same four offers as the main list.
		assertEquals(4, lista.getAdapter().getCount());
		scrivi(offerte, R.id.fragmentRicercaAvanzataOfferte_nominativa, "calice");
		offerte.findViewById(R.id.fragmentRicercaAvanzataOfferte_nominativaImmagine).performClick();
		// A name with no place is refused with a toast, and the list is left as it was.
		assertEquals("Campi obbligatori non inseriti", ShadowToast.getTextOfLatestToast());

		scegli(offerte, R.id.fragmentRicercaAvanzataOfferte_localita, "Scand");
		offerte.findViewById(R.id.fragmentRicercaAvanzataOfferte_nominativaImmagine).performClick();
		// The ListView object stays the same while its adapter content changes, so the wait is on
		// the row count.
		Attese.finche(() -> lista.getAdapter().getCount() == 1);
		assertEquals("Vino Spergola al calice|", righe(lista));
		Intent offerta = apriOfferta(offerte, lista, 0);
		assertEquals("905 C201", offerta.getStringExtra("idOfferta") + " " + offerta.getStringExtra("idCliente"));
	}

	/** The first list asks with no position while none is known; the advanced search sends "15%" as typed, takes a typed place; an advertiser without logo. */
	@Test
	public void ricercaAvanzataConSimboliEInserzionistaSenzaLogo() throws Exception {
		RicercaOfferte offerte = ricercaOfferte();
		// The check reads the file the screen saved, under struttura and then C101.
		assertFalse(new JSONObject(offerte.gestoreFile.read("risultati_ricerca.json")).getJSONObject("struttura")
				.getJSONObject("C101").has("distanza"));
		offerte.findViewById(R.id.fragmentRicercaOfferte_ricercaAvanzataButton).performClick();
		ListView lista = lista(offerte, R.id.fragmentRicercaAvanzataOfferteLista);
		scegli(offerte, R.id.fragmentRicercaAvanzataOfferte_localita, "Regg");
		// "15%" is typed as is; exactly one matching row shows that the percent sign reached the
		// search intact.
		scrivi(offerte, R.id.fragmentRicercaAvanzataOfferte_nominativa, "15%");
		offerte.findViewById(R.id.fragmentRicercaAvanzataOfferte_nominativaImmagine).performClick();
		Attese.finche(() -> lista.getAdapter().getCount() == 1);
		assertEquals("Sconto 15% sulle guide|", righe(lista));

		// a place typed over the chosen one counts
		scrivi(offerte, R.id.fragmentRicercaAvanzataOfferte_localita, "Scandiano");
		scrivi(offerte, R.id.fragmentRicercaAvanzataOfferte_nominativa, "calice");
		offerte.findViewById(R.id.fragmentRicercaAvanzataOfferte_nominativaImmagine).performClick();
		// The condition is polled rather than asserted once, because the list updates
		// asynchronously.
		Attese.finche(() -> "Vino Spergola al calice|".equals(righe(lista)));

		scegli(offerte, R.id.fragmentRicercaAvanzataOfferte_localita, "Corr");
		scrivi(offerte, R.id.fragmentRicercaAvanzataOfferte_nominativa, "orto");
		offerte.findViewById(R.id.fragmentRicercaAvanzataOfferte_nominativaImmagine).performClick();
		Attese.finche(() -> "Tutto per l'orto|".equals(righe(lista)));
		// The offer and advertiser ids are read from the intent that DettaglioInserzionista
		// starts.
		Intent offerta = apriOfferta(offerte, lista, 0);
		assertEquals("907 C302", offerta.getStringExtra("idOfferta") + " " + offerta.getStringExtra("idCliente"));
	}

	/** An offer whose id is not in the saved results (here one of another comune). */
	@Test
	public void offertaNonNeiRisultati() throws Exception {
		RicercaOfferte offerte = ricercaOfferte();
		// Takes C101's JSON from the saved results and opens DettaglioInserzionista directly with
		// it and idChiamata 904, an offer id that is not in those results.
		String inserzionista = new JSONObject(offerte.gestoreFile.read("risultati_ricerca.json"))
				.getJSONObject("struttura").getJSONObject("C101").toString();
		DettaglioInserzionista dettaglio = apri(new Intent(offerte, DettaglioInserzionista.class)
				.putExtra("JSON", inserzionista).putExtra("idChiamata", "904"));
		// The offer screen it starts cannot find 904 and shows an alert, which is awaited before
		// its text is compared.
		apri(attendiProssima(dettaglio));
		Attese.finche(() -> Attese.alert() != null);
		assertEquals("Al momento non e' possibile leggere il contenuto dell'offerta", Attese.alert());
	}
}
