/*
 * Exercises RicercaAttivita, reached from Home's search box, through the Percorso helpers. It
 * covers a name search, a category, the advanced search with a chosen or typed place,
 * micro-categories, both offers buttons, an empty result and a lost connection. Each test starts
 * from a fresh Home and waits for the category list before acting. Searches end in the shared
 * results list, whose rows righe joins as titles, each followed by '|'.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Percorso.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Business search from Home's "RICERCA ATTIVITA'" box: by name, by category, advanced, micro-categories. */
@RunWith(RobolectricTestRunner.class)
public class RicercaAttivitaTest {

	/**
	 * Taps Home's search box, opens the RicercaAttivita that was started and waits until its
	 * category list has an adapter, so callers can tap rows at once.
	 */
	private static RicercaAttivita ricercaAttivita() throws Exception {
		Home home = home();
		home.findViewById(R.id.fragmentBoxAvviaRicerca).performClick();
		RicercaAttivita ricerca = segui(home);
		lista(ricerca, R.id.fragmentRicercaAttivitaLista);
		return ricerca;
	}

	/**
	 * Types the name, taps the search icon beside it and returns the results list once it has an
	 * adapter.
	 */
	private static ListView cercaNome(RicercaAttivita ricerca, String nome) {
		scrivi(ricerca, R.id.fragmentRicercaAvanzata_nominativa, nome);
		ricerca.findViewById(R.id.fragmentRicercaAvanzata_nominativaImmagine).performClick();
		return lista(ricerca, R.id.fragmentRicercaAttivitaDettaglio_risultatiRicercaLista);
	}

	@Test
	public void perNomeApreIlDettaglio() throws Exception {
		RicercaAttivita ricerca = ricercaAttivita();
		ListView lista = cercaNome(ricerca, "forno");
		assertEquals("Pizzeria Il Tricolore|", righe(lista));
		// Tapping the only result starts DettaglioInserzionista from RicercaAttivita itself, which
		// segui then opens.
		tocca(lista, 0);
		DettaglioInserzionista dettaglio = segui(ricerca);
		Attese.finche(() -> dettaglio.findViewById(R.id.dettaglioInserzionistaTitolo) != null);
		assertEquals("Pizzeria Il Tricolore", testo(dettaglio, R.id.dettaglioInserzionistaTitolo));
	}

	@Test
	public void perCategoria() throws Exception {
		RicercaAttivita ricerca = ricercaAttivita();
		// Category row 1 yields a single bookshop result in the same results list.
		tocca(lista(ricerca, R.id.fragmentRicercaAttivitaLista), 1);
		assertEquals("Libreria del Teatro|", righe(lista(ricerca, R.id.fragmentRicercaAttivitaDettaglio_risultatiRicercaLista)));
	}

	@Test
	public void avanzataInUnAltroComune() throws Exception {
		RicercaAttivita ricerca = ricercaAttivita();
		// The advanced button switches to the advanced panel in the same activity; lista waits for
		// its list to get an adapter.
		ricerca.findViewById(R.id.fragmentRicercaAttivita_ricercaAvanzataButton).performClick();
		lista(ricerca, R.id.fragmentRicercaAttivitaAvanzataLista);
		scrivi(ricerca, R.id.fragmentRicercaAttivitaAvanzata_nominativa, "rocca");
		ricerca.findViewById(R.id.fragmentRicercaAttivitaAvanzata_avviaRicercaButton).performClick();
		// A name with no place is refused with the required-fields toast, so the place is the
		// required input.
		assertEquals("Campi obbligatori non inseriti", ShadowToast.getTextOfLatestToast());

		// Clearing the name and picking the single "Scand" suggestion is enough; tapping row 0 of
		// the advanced list runs the search.
		scrivi(ricerca, R.id.fragmentRicercaAttivitaAvanzata_nominativa, "");
		scegli(ricerca, R.id.fragmentRicercaAttivitaAvanzata_localita, "Scand");
		tocca(lista(ricerca, R.id.fragmentRicercaAttivitaAvanzataLista), 0);
		assertEquals("Trattoria della Rocca|", righe(lista(ricerca, R.id.fragmentRicercaAttivitaDettaglio_risultatiRicercaLista)));

		// a place typed over the one shown counts
		ricerca.onBackPressed();
		// Correggio is typed over the chosen place without picking a suggestion, and the search
		// follows the typed text.
		scrivi(ricerca, R.id.fragmentRicercaAttivitaAvanzata_localita, "Correggio");
		tocca(lista(ricerca, R.id.fragmentRicercaAttivitaAvanzataLista), 0);
		assertEquals("Bar Allegri|", righe(lista(ricerca, R.id.fragmentRicercaAttivitaDettaglio_risultatiRicercaLista)));
	}

	/** Category "0" ("Altre categorie") opens the micro-categories, in the comune's iniziativa. */
	@Test
	public void microCategorie() throws Exception {
		RicercaAttivita ricerca = ricercaAttivita();
		// Row 3 is category "0": it fills the place field with the saved comune and lists
		// micro-categories in the advanced list.
		tocca(lista(ricerca, R.id.fragmentRicercaAttivitaLista), 3);
		ListView micro = lista(ricerca, R.id.fragmentRicercaAttivitaAvanzataLista);
		assertEquals("Reggio Emilia", testo(ricerca, R.id.fragmentRicercaAttivitaAvanzata_localita));
		tocca(micro, 1);
		assertEquals("Studio Tecnico Verdi|", righe(lista(ricerca, R.id.fragmentRicercaAttivitaDettaglio_risultatiRicercaLista)));
	}

	/** Both OFFERTE buttons open the offers screen of Home's OFFERTE box: its rows, its filter, its advanced search. */
	@Test
	public void iDuePulsantiOfferteApronoLeOfferte() throws Exception {
		RicercaAttivita ricerca = ricercaAttivita();
		// The first OFFERTE button starts RicercaOfferte; the filter "AMICO" narrows its four rows
		// to one.
		ricerca.findViewById(R.id.fragmentRicercaAttivita_offerteButton).performClick();
		RicercaOfferte offerte = segui(ricerca);
		ListView lista = lista(offerte, R.id.fragmentRicercaOfferteLista);
		assertEquals(4, lista.getAdapter().getCount());
		scrivi(offerte, R.id.fragmentRicercaOfferte_nominativa, "AMICO");
		offerte.findViewById(R.id.fragmentRicercaOfferte_nominativaImmagine).performClick();
		assertEquals("Due pizze al prezzo di una|", righe(lista));

		// Back on RicercaAttivita, the advanced panel's OFFERTE button starts a second
		// RicercaOfferte with the same four rows, and its advanced search list also has four.
		ricerca.findViewById(R.id.fragmentRicercaAttivita_ricercaAvanzataButton).performClick();
		lista(ricerca, R.id.fragmentRicercaAttivitaAvanzataLista);
		ricerca.findViewById(R.id.fragmentRicercaAttivitaAvanzata_offerteButton).performClick();
		RicercaOfferte dallAvanzata = segui(ricerca);
		assertEquals(4, lista(dallAvanzata, R.id.fragmentRicercaOfferteLista).getAdapter().getCount());
		dallAvanzata.findViewById(R.id.fragmentRicercaOfferte_ricercaAvanzataButton).performClick();
		assertEquals(4, lista(dallAvanzata, R.id.fragmentRicercaAvanzataOfferteLista).getAdapter().getCount());
	}

	@Test
	public void nessunRisultatoESenzaConnessione() throws Exception {
		RicercaAttivita ricerca = ricercaAttivita();
		// "zzz" finds nothing, so the courtesy message is shown instead of rows.
		cercaNome(ricerca, "zzz");
		assertEquals(View.VISIBLE, ricerca.findViewById(R.id.fragmentRicercaAttivitaDettaglio_courtesyMessage).getVisibility());

		// With no active network, a new name search from the main panel shows an alert instead of
		// results.
		senzaConnessione();
		ricerca.onBackPressed();
		scrivi(ricerca, R.id.fragmentRicercaAvanzata_nominativa, "forno");
		ricerca.findViewById(R.id.fragmentRicercaAvanzata_nominativaImmagine).performClick();
		assertEquals("Impossibile effettuare la ricerca. Verificare la connessione e riprovare", Attese.alert());
	}
}
