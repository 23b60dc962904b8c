/*
 * Opens Rubriche for the saved comune and taps the second rubrica. It then checks the title, the
 * two-row list, the detail of a row, and that its first image opens full screen with the expected
 * URL.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Contenuti.*;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rubriche (Home tile): rubriche from 192.168.1.154:90, reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class RubricheTest {

	@Test
	public void schedaBoxDettaglio() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		Rubriche schermo = apri(Rubriche.class, intent(Rubriche.class));
		salvato("rubriche.json");

		((ViewGroup) schermo.findViewById(R.id.fragmentRubricheLista)).getChildAt(1).performClick();
		assertEquals("David\nParenzo", testo(schermo, R.id.templateBoxDettaglioTitolo));
		ListView lista = lista(schermo, R.id.templateBoxDettaglioLista);
		// The rubrica opened by the tap lists two entries, and row 1's title is checked.
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Radio e territorio", riga(lista, 1, R.id.templateBoxDettaglioItemComplessoTitolo));

		tocca(lista, 0);
		dettaglio(schermo, "Politica locale", "", "Cosa cambia nei comuni.");
		apreAPienoSchermo(schermo, immagini(schermo, 1).getChildAt(0), "http://192.168.1.154:90/files/img/rubrica_21.png");
	}
}
