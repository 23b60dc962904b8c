/*
 * Runs name, place and category searches from RicercaInserzionisti, opened through the right menu,
 * each ending in RisultatiRicerca. Without a connection, the search must show an alert and start
 * nothing.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Percorso.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Menu "Attivita'": search by name (in the comune), by place, by category -> RisultatiRicerca. */
@RunWith(RobolectricTestRunner.class)
public class RicercaInserzionistiTest {

	@Test
	public void perNomePerLuogoEPerCategoria() throws Exception {
		RicercaInserzionisti ricerca = ricercaInserzionisti();
		// Each cerca presses Done on one field and opens the screen it starts; the same
		// RicercaInserzionisti serves every search in this test.
		assertEquals("Pizzeria Il Tricolore|", righe(lista(cerca(ricerca, R.id.ricercaInserzionistiTestoUno, "tricolore"),
				R.id.risultatiRicercaLista)));
		// a name of two words, in the comune's place
		assertEquals("Libreria del Teatro|", righe(lista(cerca(ricerca, R.id.ricercaInserzionistiTestoUno, "del Teatro"),
				R.id.risultatiRicercaLista)));
		// The third field holds the place: Correggio gives two results, in list order.
		assertEquals("Bar Allegri|Ferramenta Correggese|", righe(lista(cerca(ricerca, R.id.ricercaInserzionistiTestoTre, "Correggio"),
				R.id.risultatiRicercaLista)));

		// spinner position 1 = the first category of categorie_attivita_new, "Ristoranti e bar"
		((Spinner) ricerca.findViewById(R.id.ricercaInserzionistiCategoria)).setSelection(1, false);
		// Choosing a category starts the search by itself, with no Done press, so the started
		// screen is awaited.
		assertEquals("Bar Allegri|Pizzeria Il Tricolore|Trattoria della Rocca|",
				righe(lista(apri(attendiProssima(ricerca)), R.id.risultatiRicercaLista)));
	}

	@Test
	public void senzaConnessioneLaRicercaNonParte() throws Exception {
		RicercaInserzionisti ricerca = ricercaInserzionisti();
		senzaConnessione();
		scrivi(ricerca, R.id.ricercaInserzionistiTestoUno, "tricolore").onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Impossibile effettuare la ricerca. Verificare la connessione e riprovare", Attese.alert());
		// Besides the alert, no screen may have been started.
		assertNull(shadowOf(ricerca).getNextStartedActivity());
	}
}
