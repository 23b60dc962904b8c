/*
 * Tests for ViviamoIlComune with two saved comuni. For comune "1", the first card leads to an
 * itinerary with images and an English switch but no map. The second card leads to a route with a
 * map that opens navigation but no images. For comune "2", the third card has no items and shows
 * an empty list.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Contenuti.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ViviamoIlComune (Home tile "visita il comune"): cards, then visita_il_comune boxes, then the detail. */
@RunWith(RobolectricTestRunner.class)
public class ViviamoIlComuneTest {

	/**
	 * Clicks at once, without waiting for the cards as ServiziComuneTest's helper does, and
	 * returns the box list the card opens.
	 */
	private static ListView scheda(ViviamoIlComune schermo, int posizione) throws Exception {
		((ViewGroup) schermo.findViewById(R.id.fragmentViviamoIlComuneLista)).getChildAt(posizione).performClick();
		return (ListView) schermo.findViewById(R.id.templateBoxDettaglioLista);
	}

	@Test
	public void schedaBoxDettaglioConImmaginiEMappa() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		ViviamoIlComune schermo = apri(ViviamoIlComune.class, intent(ViviamoIlComune.class));
		assertEquals("VISITA IL COMUNE DI REGGIO EMILIA", schermo.actionBarTitle.getText().toString());
		salvato("viviamo_il_comune.json");

		ListView itinerari = scheda(schermo, 0);
		assertEquals(2, itinerari.getAdapter().getCount());
		assertEquals("Centro storico", riga(itinerari, 0, R.id.templateBoxDettaglioItemTitolo));
		tocca(itinerari, 0);
		dettaglio(schermo, "ITINERARI - Centro storico", null, "Dalle piazze alla Sala del Tricolore.");
		apreAPienoSchermo(schermo, immagini(schermo, 2).getChildAt(0), "http://municipality-portal.example/files/img/visita%20centro%201.png");
		// The map stays hidden for an item that has images; the route checked further down shows
		// the opposite case.
		assertFalse(schermo.findViewById(R.id.templateDettaglioMappa).isShown());
		schermo.findViewById(R.id.templateDettaglioLanguageEN).performClick();
		assertEquals("Old town", testo(schermo, R.id.templateDettaglioTitle));

		// Two backs are needed: the first leaves the detail for the box list, the second leaves
		// the box list for the cards.
		schermo.onBackPressed();
		schermo.onBackPressed();
		ListView percorsi = scheda(schermo, 1);
		tocca(percorsi, 0);
		dettaglio(schermo, "PERCORSI - Parco del Crostolo", "", "Passeggiata lungo il torrente.");
		assertFalse(schermo.findViewById(R.id.templateDettaglioScrollViewImmagini).isShown());
		View mappa = schermo.findViewById(R.id.templateDettaglioMappa);
		assertTrue(mappa.isShown());
		mappa.performClick();
		// The map click starts a chooser; the navigation intent inside it carries the latitude and
		// longitude as "q=lat,long".
		Intent scelta = shadowOf(schermo).getNextStartedActivity();
		Intent navigatore = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("google.navigation:q=44.688,10.624", navigatore.getDataString());
	}

	@Test
	public void unaSchedaSenzaElementiMostraUnaListaVuota() throws Exception {
		ComuneSalvato.salva("2", "Scandiano", "20");
		ViviamoIlComune schermo = apri(ViviamoIlComune.class, intent(ViviamoIlComune.class));
		salvato("viviamo_il_comune.json");
		// For comune "2", the third card is GASTRONOMIA, which has no items, so its adapter counts
		// 0.
		ListView gastronomia = scheda(schermo, 2);
		assertEquals("GASTRONOMIA", testo(schermo, R.id.templateBoxDettaglioTitolo));
		assertEquals(0, gastronomia.getAdapter().getCount());
	}
}
