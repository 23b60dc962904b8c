package it.moko.ilnostrocomune;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.net.URL;

import org.robolectric.Robolectric;

import it.moko.ilnostrocomune.custom.ViviamoIlComuneActivity;

/** Reaches the sections behind Home's tiles as the app does: saved comune, Home, its action tiles. */
final class DallaHome {
	/** Waits until the screen has made its downloads and handled their results. */
	static void attendiDownload(final ViviamoIlComuneActivity attivita) {
		Attese.finche(() -> attivita.gestoreLoading != null && !attivita.gestoreLoading.isRunning());
	}

	/** Home for the saved comune, its downloads done. */
	static Home home(String idComune, String nome, String idIniziativa) {
		ComuneSalvato.salva(idComune, nome, idIniziativa);
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		attendiDownload(home);
		return home;
	}

	/** Taps the view and returns the intent the activity then started. */
	static Intent tocca(Activity attivita, int idView) {
		attivita.findViewById(idView).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent avviato = shadowOf(attivita).getNextStartedActivity();
		assertNotNull("nessuna schermata avviata", avviato);
		return avviato;
	}

	/** Starts the screen the intent names, as Android would, and waits for its downloads. */
	@SuppressWarnings("unchecked")
	static <T extends ViviamoIlComuneActivity> T apri(Intent intent) throws ClassNotFoundException {
		Class<T> classe = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T attivita = Robolectric.buildActivity(classe, intent).setup().get();
		attendiDownload(attivita);
		return attivita;
	}

	/** Home tile -> its screen, downloads done. */
	static <T extends ViviamoIlComuneActivity> T sezione(Home home, int tessera) throws ClassNotFoundException {
		return apri(tocca(home, tessera));
	}

	/** The row the list's adapter shows at that position. */
	static View riga(ListView lista, int posizione) {
		return lista.getAdapter().getView(posizione, null, lista);
	}

	/** Taps the row at that position, as a touch on it does. */
	static void toccaRiga(ListView lista, int posizione) {
		ListAdapter adapter = lista.getAdapter();
		lista.performItemClick(riga(lista, posizione), posizione, adapter.getItemId(posizione));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The bytes the stand-in server serves at that URL. */
	static byte[] dalServer(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
