package it.moko.ilnostrocomune;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Walks the app's screens as a user does: waits for the answers, taps, follows the next screen. */
final class Percorso {
	@SuppressWarnings("unchecked")
	static <T extends Activity> T apri(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** The screen the activity started, opened. */
	static <T extends Activity> T segui(Activity da) throws Exception {
		Intent prossima = shadowOf(da).getNextStartedActivity();
		assertNotNull("nessuna schermata aperta da " + da.getClass().getSimpleName(), prossima);
		return apri(prossima);
	}

	/** The screen the activity starts by itself, once it does. */
	static Intent attendiProssima(Activity da) {
		Attese.finche(() -> shadowOf(da).peekNextStartedActivity() != null);
		return shadowOf(da).getNextStartedActivity();
	}

	/** Home of the saved comune (Reggio Emilia), once its downloads are done. */
	static Home home() {
		return DallaHome.home("1", "Reggio Emilia", "10");
	}

	/** RicercaInserzionisti, opened from the right menu's "Attivita'" entry of a screen of the saved comune. */
	static RicercaInserzionisti ricercaInserzionisti() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		RisultatiRicerca schermata = Robolectric.buildActivity(RisultatiRicerca.class).setup().get();
		ListView menu = (ListView) schermata.findViewById(R.id.rightMenuContainer);
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		RicercaInserzionisti ricerca = segui(schermata);
		Attese.finche(() -> ricerca.findViewById(R.id.ricercaInserzionistiCategoria) != null
				&& ((Spinner) ricerca.findViewById(R.id.ricercaInserzionistiCategoria)).getAdapter() != null);
		return ricerca;
	}

	/** Types valore in the field of RicercaInserzionisti, presses Done and opens the results. */
	static RisultatiRicerca cerca(RicercaInserzionisti ricerca, int campo, String valore) throws Exception {
		scrivi(ricerca, campo, valore).onEditorAction(EditorInfo.IME_ACTION_DONE);
		return apri(attendiProssima(ricerca));
	}

	/** DettaglioInserzionista of the result in that row of a search by name or place, its promotions listed. */
	static DettaglioInserzionista dettaglio(int campo, String valore, int riga) throws Exception {
		RisultatiRicerca risultati = cerca(ricercaInserzionisti(), campo, valore);
		tocca(lista(risultati, R.id.risultatiRicercaLista), riga);
		DettaglioInserzionista dettaglio = segui(risultati);
		Attese.finche(() -> dettaglio.findViewById(R.id.dettaglioInserzionistaPromozioni) != null);
		lista(dettaglio, R.id.dettaglioInserzionistaPromozioni);
		return dettaglio;
	}

	/** The list, once it has an adapter. */
	static ListView lista(Activity a, int id) {
		Attese.finche(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getAdapter() != null);
		return (ListView) a.findViewById(id);
	}

	/** Taps the list row at posizione, scrolled into view: the row's own click listener, or the list's item click. */
	static void tocca(ListView lista, int posizione) {
		Attese.finche(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > posizione && lista.getChildCount() > 0);
		lista.setSelection(posizione);
		Attese.finche(() -> lista.getLastVisiblePosition() >= posizione);
		View riga = lista.getChildAt(posizione - lista.getFirstVisiblePosition());
		if (riga.hasOnClickListeners()) {
			riga.performClick();
		} else {
			lista.performItemClick(riga, posizione, lista.getItemIdAtPosition(posizione));
		}
	}

	/** The titles (first text) of the list's rows. */
	static String righe(ListView lista) {
		StringBuilder testo = new StringBuilder();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			testo.append(primoTesto(lista.getAdapter().getView(i, null, lista))).append('|');
		}
		return testo.toString();
	}

	private static CharSequence primoTesto(View v) {
		CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
		for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			t = primoTesto(((ViewGroup) v).getChildAt(i));
		}
		return t;
	}

	static EditText scrivi(Activity a, int id, String testo) {
		EditText campo = (EditText) a.findViewById(id);
		campo.setText(testo);
		return campo;
	}

	/** Types the start of a place and picks the only suggestion. */
	static void scegli(Activity a, int id, String inizio) {
		AutoCompleteTextView campo = (AutoCompleteTextView) scrivi(a, id, inizio);
		Attese.finche(() -> campo.getAdapter() != null && campo.getAdapter().getCount() == 1);
		campo.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		campo.setListSelection(0);
		campo.performCompletion();
	}

	static String testo(Activity a, int... id) {
		StringBuilder testo = new StringBuilder();
		for (int i : id) {
			testo.append(testo.length() > 0 ? "|" : "").append(((TextView) a.findViewById(i)).getText());
		}
		return testo.toString();
	}

	static void senzaConnessione() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}
}
