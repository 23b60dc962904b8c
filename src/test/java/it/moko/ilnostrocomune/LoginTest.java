/*
 * Tests the reserved-area login: credentials entered in Login, ScegliVideo as the screen that
 * follows, and PreferenceManager holding whether an agent is logged in. Every test starts from the
 * comune saved in the @Before method. accedi fills the form, submits it, and turns the main looper
 * until Login either starts a screen or shows a dialog. Each outcome is then read from the started
 * intent, the latest dialog and a fresh PreferenceManager.
 */
package it.moko.ilnostrocomune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.moko.ilnostrocomune.area_riservata.ScegliVideo;
import it.moko.ilnostrocomune.custom.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void comune() {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
	}

	private static PreferenceManager preferenze() {
		// A new instance on each call, built on the application context, so each assertion reads
		// the preferences as the screens left them at that moment.
		return new PreferenceManager(RuntimeEnvironment.getApplication());
	}

	/** Types the credentials, taps "Accedi" and waits for login_agente's answer. */
	private static Login accedi(String utente, String password) throws InterruptedException {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.templateAreaRiservataLoginUsername)).setText(utente);
		((EditText) login.findViewById(R.id.templateAreaRiservataLoginPassword)).setText(password);
		login.findViewById(R.id.templateAreaRiservataLoginAccedi).performClick();
		// At most 200 rounds of 25 ms, about 5 s; it stops early on a started screen (peeked, not
		// consumed) or any dialog, and idle lets the answer's main-thread callbacks run.
		for (int i = 0; i < 200 && shadowOf(login).peekNextStartedActivity() == null && ShadowDialog.getLatestDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Returned even if the loop ran out, so the caller's assertions report the failure.
		return login;
	}

	/** Right credentials (Uri-encoded: '@', ' ', '&', 'è') save the agent and open ScegliVideo; then Login goes straight through. */
	@Test
	public void credenzialiGiusteEAutoLogin() throws Exception {
		// The password holds '@', a space, '&' and 'è', which only survive if the request encodes
		// them.
		Login login = accedi("mario.rossi", "p@ss w&rd è");
		Intent scegli = shadowOf(login).getNextStartedActivity();
		assertEquals(ScegliVideo.class.getName(), scegli.getComponent().getClassName());
		assertEquals("Login", scegli.getStringExtra("sorgente"));
		assertTrue(preferenze().loggato);
		// The agent id comes from the login answer, not from the typed username.
		assertEquals("8", preferenze().idAgente);

		// The agent is already logged in, so this Login starts ScegliVideo during setup without
		// any tap, marked "AutoLogin".
		Login ancora = Robolectric.buildActivity(Login.class).setup().get();
		Intent auto = shadowOf(ancora).getNextStartedActivity();
		assertEquals(ScegliVideo.class.getName(), auto.getComponent().getClassName());
		assertEquals("AutoLogin", auto.getStringExtra("sorgente"));
	}

	@Test
	public void credenzialiSbagliate() throws Exception {
		Login login = accedi("agente", "sbagliata");
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Impossibile effettuare il login. Verificare le credenziali e riprovare",
				((TextView) alert.findViewById(R.id.textAlert)).getText().toString());
		// A wrong login starts nothing and leaves the agent logged out.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(preferenze().loggato);
	}

	private static void rispondiSi() {
		AlertDialog domanda = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Si desidera effettuare il logout?", shadowOf(domanda).getMessage().toString());
		// Presses the positive button, then idles the looper so its handler completes before the
		// caller checks the preferences.
		domanda.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** On ScegliVideo, back and the logout icon both ask, then log out and lead back to Login. */
	@Test
	public void logoutDaBackEDaIcona() {
		// Logs an agent in directly through the preferences, so this test needs no server answer.
		preferenze().login("7", "AG007");
		Intent daLogin = new Intent(RuntimeEnvironment.getApplication(), ScegliVideo.class).putExtra("sorgente", "Login");
		ScegliVideo scegli = Robolectric.buildActivity(ScegliVideo.class, daLogin).setup().get();
		scegli.onBackPressed();
		rispondiSi();
		assertFalse(preferenze().loggato);
		assertTrue(scegli.isFinishing());
		// Logging out with back finishes ScegliVideo with result code 333 rather than starting
		// Login.
		assertEquals(333, shadowOf(scegli).getResultCode());

		preferenze().login("7", "AG007");
		scegli = Robolectric.buildActivity(ScegliVideo.class, daLogin).setup().get();
		scegli.findViewById(R.id.actionBarLogoutIcon).performClick();
		rispondiSi();
		assertFalse(preferenze().loggato);
		// Logging out with the icon starts Login instead.
		assertEquals(Login.class.getName(), shadowOf(scegli).getNextStartedActivity().getComponent().getClassName());
	}
}
