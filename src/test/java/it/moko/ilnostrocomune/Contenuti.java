package it.moko.ilnostrocomune;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.moko.ilnostrocomune.custom.ViviamoIlComuneActivity;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the comune's content screens as their Home tile does and waits on what they download. */
final class Contenuti {

	/** The intent of historyStartActivity: the screen and the caller's back key. */
	static Intent intent(Class<? extends Activity> classe) {
		return new Intent(RuntimeEnvironment.getApplication(), classe).putExtra("backKey", "1");
	}

	static <T extends Activity> T apri(Class<T> classe, Intent intent) {
		return Robolectric.buildActivity(classe, intent).setup().get();
	}
	static void lascia(long millisecondi) throws InterruptedException {
		for (long t = 0; t < millisecondi; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** For the screens that save their download without showing it. */
	static void salvato(String file) throws InterruptedException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), file);
		Attese.finche(() -> f.length() > 0);
	}

	static ListView lista(Activity a, int id) throws InterruptedException {
		ListView lista = (ListView) a.findViewById(id);
		Attese.finche(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
		return lista;
	}

	static void tocca(ListView lista, int posizione) {
		shadowOf(lista).performItemClick(posizione);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String testo(Activity a, int id) {
		View v = a.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** Row i of a list as its adapter draws it. */
	static String riga(ListView lista, int posizione, int idTesto) {
		return ((TextView) lista.getAdapter().getView(posizione, null, lista).findViewById(idTesto)).getText().toString();
	}

	/** The detail template's title, subtitle and text. */
	static void dettaglio(Activity a, String titolo, String sottotitolo, String descrizione) {
		assertEquals(titolo, testo(a, R.id.templateDettaglioTitle));
		if (sottotitolo != null) assertEquals(sottotitolo, testo(a, R.id.templateDettaglioSubtitle));
		assertEquals(descrizione, testo(a, R.id.templateDettaglioDescrizione));
	}

	/** The detail template's image strip, once the server's images are drawn in it. */
	static LinearLayout immagini(Activity a, int quante) throws InterruptedException {
		LinearLayout strip = (LinearLayout) a.findViewById(R.id.templateDettaglioImageContainer);
		Attese.finche(() -> {
			for (int i = 0; i < strip.getChildCount(); i++) if (((ImageView) strip.getChildAt(i)).getDrawable() == null) return false;
			return strip.getChildCount() == quante;
		});
		return strip;
	}

	/** A tapped image opens ImmagineFullscreen, which shows it. */
	static void apreAPienoSchermo(Activity a, View immagine, String url) throws InterruptedException {
		immagine.performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ImmagineFullscreen.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("immagine"));
		ImmagineFullscreen schermo = apri(ImmagineFullscreen.class, intent);
		Attese.finche(() -> ((ImageView) schermo.findViewById(R.id.immagineSchermoIntero)).getDrawable() != null);
	}

	/** Saves the file again with the order array at that path reversed, as a newer download would. */
	static void ordineRovesciato(ViviamoIlComuneActivity a, String file, String... percorso) throws Exception {
		JSONObject dati = new JSONObject(a.gestoreFile.read(file)), o = dati;
		for (int i = 0; i < percorso.length - 1; i++) o = o.getJSONObject(percorso[i]);
		String chiave = percorso[percorso.length - 1];
		JSONArray ordine = o.getJSONArray(chiave), rovescio = new JSONArray();
		for (int i = ordine.length() - 1; i >= 0; i--) rovescio.put(ordine.get(i));
		o.put(chiave, rovescio);
		a.gestoreFile.save(file, dati.toString());
	}

	static boolean mostrato(View v, String testo) {
		if (!v.isShown()) return false;
		if (v instanceof TextView) return ((TextView) v).getText().toString().equals(testo);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (mostrato(((ViewGroup) v).getChildAt(i), testo)) return true;
		return false;
	}
}
