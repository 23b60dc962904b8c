/*
 * Opens Guide from Home's tile for a saved comune and reads its list of guides. Tapping a row
 * downloads that guide's PDF to pdf/Read.pdf on external storage and starts an ACTION_VIEW intent
 * for it, whose bytes must equal those at the server URL. With the proxy port pointed where
 * nothing answers, an alert with the download error appears and no screen starts. For Reggio
 * Emilia, the list must still hold two rows and show the expected second title.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.DallaHome.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guide from its Home tile: the comune's guides on the first visit; a tap downloads the PDF and opens it. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Saves the comune, waits for Home and then Guide to finish their downloads, and returns the
	 * list. Its Context is the Guide activity, which the tests cast back.
	 */
	static ListView guide(String idComune, String nome, String idIniziativa) throws Exception {
		Guide schermata = sezione(home(idComune, nome, idIniziativa), R.id.fragmentBoxAzioniScaricaGuida);
		return (ListView) schermata.findViewById(R.id.fragmentGuideLista);
	}

	static String descrizione(ListView lista, int posizione) {
		return ((TextView) riga(lista, posizione).findViewById(R.id.templateBoxDettaglioNumeroTitolo)).getText().toString();
	}

	@Test
	public void elencoEPdfScaricatoEAperto() throws Exception {
		ListView lista = guide("2", "Scandiano", "20");
		final Guide schermata = (Guide) lista.getContext();
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Guida turistica 2014", descrizione(lista, 0));
		assertEquals("Percorsi ciclabili 2014", descrizione(lista, 1));

		toccaRiga(lista, 1);
		// peekNextStartedActivity leaves the intent queued, so the poll does not consume what
		// getNextStartedActivity takes next.
		Attese.finche(() -> shadowOf(schermata).peekNextStartedActivity() != null);
		Intent pdf = shadowOf(schermata).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pdf.getAction());
		assertEquals("application/pdf", pdf.getType());
		// The file name is the same for either row, so only the bytes tell which guide was saved.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "pdf/Read.pdf")), pdf.getData());
		assertArrayEquals(dalServer("http://www.guides.example/guide/pdf/scandiano_bici.pdf"),
				Files.readAllBytes(new File(pdf.getData().getPath()).toPath()));
	}

	@Test
	public void senzaReteIlPdfNonSiApre() throws Exception {
		ListView lista = guide("2", "Scandiano", "20");
		final Guide schermata = (Guide) lista.getContext();
		String porta = System.getProperty("http.proxyPort");
		// finally restores the saved port, so later requests in the same JVM use it again.
		System.setProperty("http.proxyPort", "1");   // nothing answers there
		try {
			toccaRiga(lista, 1);
			Attese.finche(() -> Attese.alert() != null);
		} finally {
			System.setProperty("http.proxyPort", porta);
		}
		assertEquals("Impossibile scaricare la guida. Verificare la connessione e riprovare", Attese.alert());
		// After the failed download, no viewer intent was started.
		assertNull(shadowOf(schermata).getNextStartedActivity());
	}

	@Test
	public void unaGuidaConDataNonValidaChiudeLElenco() throws Exception {
		ListView lista = guide("1", "Reggio Emilia", "10");
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("Guida turistica 2013", descrizione(lista, 1));
	}
}
