/*
 * Tests NotizieGenerali, the menu's news list, and NewsDettaglio, which reads the saved news file
 * by position. Opening the list saves the file that NewsDettaglio later reads. The tests check
 * rows, the detail view and its full-screen image, and the warning dialogs when the file, the
 * position or the entry is missing.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Contenuti.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** NotizieGenerali (menu "Notizie"): news_generali saved as news.json; NewsDettaglio reads it by position. */
@RunWith(RobolectricTestRunner.class)
public class NotizieGeneraliTest {

	@Before
	public void comune() {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
	}

	private ListView notizie(NotizieGenerali schermo) throws Exception {
		return lista(schermo, R.id.fragmentBoxNotizieGeneraliLista);
	}

	@Test
	public void listaApreIlDettaglio() throws Exception {
		NotizieGenerali schermo = apri(NotizieGenerali.class, intent(NotizieGenerali.class));
		ListView lista = notizie(schermo);
		assertEquals(3, lista.getAdapter().getCount());
		// The category row joins the category and the date.
		assertEquals("Trasporti - 12/05/2014", riga(lista, 0, R.id.templateNewsGeneraliCategoria));

		tocca(lista, 0);
		dettaglio(schermo, "Trasporti - Nuovo orario dei treni regionali", "12/05/2014 - Cambiano le coincidenze per Reggio Emilia",
				"Dal 1 giugno entra in vigore il nuovo orario estivo.\nControllate le coincidenze in stazione.");
		apreAPienoSchermo(schermo, immagini(schermo, 1).getChildAt(0), "http://news.example/files/img/news_gen_1_big.png");
	}

	private static NewsDettaglio newsDettaglio(Intent intent) throws Exception {
		NewsDettaglio schermo = apri(NewsDettaglio.class, intent);
		// Half a second for the detail to read the file and lay out its text.
		lascia(500);
		return schermo;
	}

	@Test
	public void newsDettaglioApreLaNewsAllaPosizione() throws Exception {
		// Opened only so that the list saves the file the detail will read.
		notizie(apri(NotizieGenerali.class, intent(NotizieGenerali.class)));

		NewsDettaglio schermo = newsDettaglio(intent(NewsDettaglio.class).putExtra("posizione", 1));
		assertEquals("ULTIME NOTIZIE", schermo.actionBarTitle.getText().toString());
		// no Sottotitolo: the date alone
		dettaglio(schermo, "Cultura - Festival della fotografia", "08/05/2014", "Mostre in tutta la provincia per tre settimane.");
		immagini(schermo, 1);
	}

	private static String avviso() {
		Dialog dialogo = ShadowDialog.getLatestDialog();
		// Fails unless a dialog exists and is showing; the text comes from its textAlert view.
		assertTrue(dialogo != null && dialogo.isShowing());
		return ((TextView) dialogo.findViewById(R.id.textAlert)).getText().toString();
	}

	@Test
	public void newsDettaglioAvvisaSenzaFileSenzaPosizioneOFuoriLista() throws Exception {
		// No list has been opened yet, so there is no file to read and the warning shows.
		newsDettaglio(intent(NewsDettaglio.class).putExtra("posizione", 0));
		assertEquals("Al momento non e' possibile leggere il contenuto della news", avviso());

		notizie(apri(NotizieGenerali.class, intent(NotizieGenerali.class)));
		// Position 3 is past the end of a three-item list (positions 0 to 2), so the same warning
		// shows.
		newsDettaglio(intent(NewsDettaglio.class).putExtra("posizione", 3));
		assertEquals("Al momento non e' possibile leggere il contenuto della news", avviso());

		// With no position extra at all, the message differs: the news is no longer available.
		newsDettaglio(new Intent(RuntimeEnvironment.getApplication(), NewsDettaglio.class));
		assertEquals("La news selezionata non e' piu' disponibile", avviso());
	}
}
