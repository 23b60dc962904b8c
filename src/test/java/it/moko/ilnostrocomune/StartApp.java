/*
 * Not an assertion test: it walks the app from SplashPage onward. Each intent a screen starts is
 * turned into a new activity of the named class. The main looper then runs for a while before the
 * visible texts are printed and PNG screenshots are saved of the window and of any showing dialog.
 * numero numbers the screens in file names and caps the walk.
 */
package it.moko.ilnostrocomune;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/**
 * The app's start (README): SplashPage under Robolectric, then each screen it leads to, with its
 * visible texts printed and a screenshot written under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * Incremented in mostra before each screenshot, so the splash is screen 1 and the loop stops
	 * once screen 10 has been shown.
	 */
	private int numero = 0;

	@Test
	@SuppressWarnings("unchecked")
	public void avvia() throws Exception {
		Activity schermata = Robolectric.buildActivity(SplashPage.class).setup().get();
		mostra(schermata, 3500);
		Intent prossima;
		// getNextStartedActivity consumes the intent, so the walk ends as soon as a screen starts
		// nothing.
		while ((prossima = shadowOf(schermata).getNextStartedActivity()) != null && numero < 10) {
			schermata = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(prossima.getComponent().getClassName()), prossima).setup().get();
			// The splash gets 3500 ms, enough for its roughly three-second delay. Later screens
			// get 12000 ms to load their content.
			mostra(schermata, 12000);
		}
	}

	private void mostra(Activity schermata, long millisecondi) throws Exception {
		// Looper time advances in 100 ms steps with a 20 ms real sleep between them, so work on
		// other threads can post its results. For example, 3500 ms gives 35 steps and about 0.7 s
		// of real waiting.
		for (long t = 0; t < millisecondi; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		String nome = (++numero) + "-" + schermata.getClass().getSimpleName();
		System.out.println("== " + nome + " (" + schermata.getTitle() + ")");
		View decor = schermata.getWindow().getDecorView();
		stampaTesti(decor);
		salva(decor, nome);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		// Only a dialog that is still showing is captured; a dismissed latest dialog is ignored.
		if (dialogo != null && dialogo.isShowing()) {
			System.out.println("== " + nome + " dialog");
			stampaTesti(dialogo.getWindow().getDecorView());
			salva(dialogo.getWindow().getDecorView(), nome + "-dialog");
		}
	}

	private void stampaTesti(View view) {
		// isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup gruppo = (ViewGroup) view;
			for (int i = 0; i < gruppo.getChildCount(); i++) {
				stampaTesti(gruppo.getChildAt(i));
			}
		}
	}

	private void salva(View view, String nome) throws Exception {
		// Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out is
		// skipped.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File cartella = new File("target/screens");
		cartella.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cartella, nome + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   screenshot: target/screens/" + nome + ".png");
	}
}
