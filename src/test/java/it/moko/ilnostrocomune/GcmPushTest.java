/*
 * Drives push messages through the app with Robolectric shadows and a server whose stub URL lists
 * registered devices. Registration tests save a comune, start Home, and compare the GCM_ID and
 * APP_VERSION preferences and the server's counts before and after. Message tests send the GCM
 * RECEIVE broadcast, run the GcmIntentService it starts, and read notification 1990 and the Home
 * intent saved in its PendingIntent. Opening tests start Home with that intent, or hand it to a
 * running Home, and check which screen starts, and that it starts once.
 */
package it.moko.ilnostrocomune;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import it.moko.ilnostrocomune.services.GcmIntentService;

/**
 * Push messages: GCM registration from Home, a message through GcmBroadcastReceiver and
 * GcmIntentService to its notification, and the notification opened on Home.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {

	/**
	 * Shared application context: preferences, broadcasts and system services all come from it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	// ---- 1. registration ----

	@Test
	public void homeRegistraIlDispositivoEPoiRiusaLIdSalvato() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		// A snapshot taken before Home starts, so the check below needs a registration made by
		// this start.
		JSONObject prima = registrati();
		avviaHome(null);
		final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
		// The id is stored some time after setup returns, so the test polls until GCM_ID is not
		// empty.
		Attese.finche(() -> !prefs.getString("GCM_ID", "").isEmpty());
		String regId = prefs.getString("GCM_ID", "");
		// Version 1 is stored with the id. The next test stores 0 to make the saved id look stale.
		assertEquals(1, prefs.getInt("APP_VERSION", 0));
		assertRegistrato(prima, regId, "1");

		// a second start sends the stored id and asks the push service for none
		prefs.edit().putString("GCM_ID", "APA91b-salvato").commit();
		// A new snapshot, so the second start must add one registration for the saved id.
		prima = registrati();
		avviaHome(null);
		assertRegistrato(prima, "APA91b-salvato", "1");
		// The stored id is unchanged, so no new id replaced it.
		assertEquals("APA91b-salvato", prefs.getString("GCM_ID", ""));
	}

	@Test
	public void unIdSalvatoDaUnAltraVersioneSiRegistraDiNuovo() throws Exception {
		ComuneSalvato.salva("3", "Correggio", "30");
		SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
		// An id stored with APP_VERSION 0, unlike the 1 Home writes, must make Home request a new
		// id.
		prefs.edit().putString("GCM_ID", "APA91b-vecchio").putInt("APP_VERSION", 0).commit();
		JSONObject prima = registrati();
		avviaHome(null);
		// Polls until Home has replaced the old id.
		Attese.finche(() -> !prefs.getString("GCM_ID", "").equals("APA91b-vecchio"));
		assertEquals(1, prefs.getInt("APP_VERSION", 0));
		assertRegistrato(prima, prefs.getString("GCM_ID", ""), "3");
		// The old id never reaches the server; optInt gives 0 for a device id with no entry.
		assertEquals(0, registrati().optInt("APA91b-vecchio", 0));
	}

	// ---- 2. a message ----

	@Test
	public void unMessaggioDiventaLaNotificaCheApreHome() throws Exception {
		Notification notifica = ricevi("gcm", "903", "promozione", "Sconto 15% sulle guide", "102");
		assertNotNull(notifica);
		// The message extra becomes the notification's text.
		assertEquals("Sconto 15% sulle guide", notifica.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent home = intentDi(notifica);
		assertEquals(Home.class.getName(), home.getComponent().getClassName());
		assertEquals("903", home.getStringExtra("idPush"));
		assertEquals("promozione", home.getStringExtra("type"));
		assertEquals("102", home.getStringExtra("idInserzionista"));
	}

	@Test
	public void unMessaggioDiAltroTipoNonDaNotifica() throws Exception {
		// With message_type deleted_messages the service posts no notification 1990, so ricevi
		// returns null.
		assertNull(ricevi("deleted_messages", "903", "promozione", "Sconto", "102"));
	}

	// ---- 3. opening it on Home ----

	@Test
	public void unaPromozioneApreLInserzionistaUnaVolta() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		ActivityController<Home> controller = avviaHome(intentDi(ricevi("gcm", "903", "promozione", "Sconto", "102")));
		attendiDownload(controller.get());
		// prossima drops other started screens until it finds a DettaglioInserzionista.
		Intent dettaglio = prossima(controller.get(), DettaglioInserzionista.class);
		assertNotNull(dettaglio);
		// The advertiser arrives as a JSON string in the JSON extra, and the pushed promotion id
		// arrives in its own extra.
		JSONObject inserzionista = new JSONObject(dettaglio.getStringExtra("JSON"));
		assertEquals("102", inserzionista.getString("id"));
		assertEquals("Libreria del Teatro", inserzionista.getString("titolo"));
		assertEquals("903", dettaglio.getStringExtra("idPromozione"));
		// Home's intent has no extras left after the push is handled. The restart below must then
		// start no second detail.
		assertNull(controller.get().getIntent().getExtras());

		// Runs Home's stop and restart lifecycle again on the same activity.
		controller.pause().stop().restart().start().resume();
		attendiDownload(controller.get());
		assertNull(prossima(controller.get(), DettaglioInserzionista.class));
	}

	@Test
	public void unaNewsSuHomeGiaApertaApreQuellaNewsInNewsComune() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		ActivityController<Home> controller = avviaHome(null);
		// the notification's intent reaches the Home already open through onNewIntent
		controller.newIntent(intentDi(ricevi("gcm", "12", "news", "Nuova notizia", null)));
		// For a news push, Home starts NewsComune with the push id as idNews.
		Intent news = prossima(controller.get(), NewsComune.class);
		assertEquals("12", news.getStringExtra("idNews"));
		NewsComune schermo = Contenuti.apri(NewsComune.class, news);
		// The news is downloaded, so the title is polled until it matches.
		Attese.finche(() -> "Lavori in via Emilia".equals(Contenuti.testo(schermo, R.id.templateDettaglioTitle)));
		assertEquals("Lavori in via Emilia", Contenuti.testo(schermo, R.id.templateDettaglioTitle));

		controller.pause().resume();
		// Pausing and resuming the same Home must not open the news again.
		assertNull(prossima(controller.get(), NewsComune.class));
	}

	@Test
	public void unInserzionistaDiUnAltraIniziativaNonApreNulla() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		// 201 belongs to iniziativa 20, so the list of iniziativa 10 does not hold it
		ActivityController<Home> controller = avviaHome(intentDi(ricevi("gcm", "905", "promozione", "Sconto", "201")));
		attendiDownload(controller.get());
		assertNull(prossima(controller.get(), DettaglioInserzionista.class));
	}

	@Test
	public void senzaConnessioneLaPromozioneDaLAvviso() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		Intent intent = intentDi(ricevi("gcm", "903", "promozione", "Sconto", "102"));
		// With no active network, Home shows an alert instead of loading the promotion.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		avviaHome(intent);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		assertEquals("Impossibile caricare la promozione. Verificare la connessione e riprovare",
				((TextView) dialogo.findViewById(R.id.textAlert)).getText().toString());
	}

	// ---- the app's joints ----

	/** Sends the broadcast the GCM client sends, runs the service it starts; the notification posted, or null. */
	private Notification ricevi(String tipo, String id, String type, String message, String idInserzionista) throws Exception {
		// Mirrors the GCM client's broadcast: the RECEIVE action, the package as category, and the
		// payload as string extras. id_inserzionista is added only when an advertiser is given.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message_type", tipo).putExtra("id", id).putExtra("type", type).putExtra("message", message);
		if (idInserzionista != null) {
			push.putExtra("id_inserzionista", idInserzionista);
		}
		app.sendOrderedBroadcast(push, null);
		// Idling the main looper delivers the ordered broadcast, whose receiver queues the service
		// start.
		shadowOf(Looper.getMainLooper()).idle();
		Intent servizio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), servizio.getComponent().getClassName());
		// Robolectric only records started services, so the test builds the service and calls
		// startCommand with flags 0 and start id 1.
		Robolectric.buildService(GcmIntentService.class, servizio).create().startCommand(0, 1);
		// the service ends by releasing the receiver's wake lock
		Attese.finche(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
		// Returns the notification posted with id 1990, or null when none was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1990);
	}

	private static Intent intentDi(Notification notifica) {
		Intent[] intents = shadowOf(notifica.contentIntent).getSavedIntents();
		// The last saved intent is the activity the notification opens, which the tests expect to
		// be Home.
		return intents[intents.length - 1];
	}

	private ActivityController<Home> avviaHome(Intent intent) {
		// A null intent starts Home as the launcher would. Idling 300 ms lets posted work run
		// first.
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return controller;
	}

	/** The next activity of that class that the screen has started, or null. */
	private static Intent prossima(Activity activity, Class<?> classe) {
		Intent avviata;
		// Drains the queue: started screens of other classes are discarded, so a later call cannot
		// see them.
		while ((avviata = shadowOf(activity).getNextStartedActivity()) != null) {
			if (avviata.getComponent().getClassName().equals(classe.getName())) {
				return avviata;
			}
		}
		return null;
	}

	/** Waits until every download Home started has ended: its loading overlay hides. */
	private static void attendiDownload(Activity home) throws Exception {
		View caricamento = home.findViewById(R.id.loadingContainer);
		Attese.finche(() -> caricamento.getVisibility() == View.GONE);
		assertEquals(View.GONE, caricamento.getVisibility());
	}

	/** What the stand-in server recorded: device id -> registrations, and -> comune under "<id>@". */
	private static JSONObject registrati() {
		try {
			// Reads the server's list anew on each call, so each result is a separate snapshot.
			JSONArray dispositivi = new JSONObject(new String(new URL("http://municipality-app.example/stub/registrati")
					.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("dispositivi");
			JSONObject perId = new JSONObject();
			for (int i = 0; i < dispositivi.length(); i++) {
				JSONObject d = dispositivi.getJSONObject(i);
				perId.put(d.getString("device_id"), d.getInt("registrazioni"));
				// Each device gives two keys: its id maps to its registration count, and its id
				// plus "@" maps to its comune. If a device is listed twice, its last entry wins.
				perId.put(d.getString("device_id") + "@", d.getString("id_comune"));
			}
			return perId;
		} catch (Exception e) {
			// Wraps failures in an unchecked AssertionError, so registrati can run inside the
			// Attese.finche lambdas.
			throw new AssertionError(e);
		}
	}

	/** Waits for the server to record a new registration of the device since {@code prima}, for that comune. */
	private static void assertRegistrato(JSONObject prima, String deviceId, String idComune) throws Exception {
		// A device not yet recorded counts as 0, so its first registration passes the check.
		int volte = prima.optInt(deviceId, 0);
		Attese.finche(() -> registrati().optInt(deviceId, 0) > volte);
		JSONObject ora = registrati();
		assertTrue(ora.optInt(deviceId, 0) > volte);
		// The comune recorded with the device must be the one saved before Home started.
		assertEquals(idComune, ora.getString(deviceId + "@"));
	}
}
