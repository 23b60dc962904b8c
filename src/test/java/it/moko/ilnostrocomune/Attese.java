package it.moko.ilnostrocomune;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Waits for the app's background work (AsyncTask threads, the stand-in server) and reads what it shows. */
final class Attese {

	/** Idles the main looper in 10 ms steps, with short real pauses, until the condition holds (at most 60 s of real time). */
	static void finche(BooleanSupplier condizione) {
		for (long fine = System.currentTimeMillis() + 60000; !condizione.getAsBoolean() && System.currentTimeMillis() < fine; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("mai avvenuto", condizione.getAsBoolean());
	}

	/** Waits until the AsyncTasks earlier screens queued (they run one at a time, some moving the clock on) are done. */
	static void codaLibera() throws Exception {
		AtomicBoolean fatto = new AtomicBoolean();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... nulla) {
				fatto.set(true);
				return null;
			}
		}.execute();
		finche(() -> fatto.get());
	}

	static void per(long millisecondi) throws Exception {
		for (long t = 0; t < millisecondi; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(2);
		}
	}

	/** The visible texts under the view, separated by spaces. */
	static String testi(View view) {
		String testi = "";
		if (view.getVisibility() != View.VISIBLE) {
			return testi;
		}
		if (view instanceof TextView) {
			testi = ((TextView) view).getText() + " ";
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			testi += testi(((ViewGroup) view).getChildAt(i));
		}
		return testi;
	}

	/** The texts of each row of the list, null while it has no adapter. */
	static List<String> righe(ListView lista) {
		ListAdapter adapter = lista.getAdapter();
		if (adapter == null) {
			return null;
		}
		List<String> righe = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			righe.add(testi(adapter.getView(i, null, lista)).trim());
		}
		return righe;
	}

	/** The text of the app's alert (library.Alert) if one is showing, else null. */
	static String alert() {
		Dialog dialogo = ShadowDialog.getLatestDialog();
		return dialogo == null || !dialogo.isShowing() ? null : ((TextView) dialogo.findViewById(R.id.textAlert)).getText().toString();
	}
}
