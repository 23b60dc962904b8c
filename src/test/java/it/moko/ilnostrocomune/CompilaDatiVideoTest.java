/*
 * End-to-end test of the video upload from the reserved area. A content provider registered under
 * the media authority serves a generated 600000-byte file. The test drives ScegliVideo's gallery
 * pick into CompilaDatiVideo, answers the account chooser, then runs UploadService and follows its
 * progress broadcasts until Success opens. The final checks read back what the registration
 * endpoint and the upload target stored. Each test starts from @Before state: a saved comune, a
 * logged-in agent and one gallery row, so videoScelto can be called repeatedly within a test.
 */
package it.moko.ilnostrocomune;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import it.moko.ilnostrocomune.area_riservata.CompilaDatiVideo;
import it.moko.ilnostrocomune.area_riservata.ScegliVideo;
import it.moko.ilnostrocomune.area_riservata.Success;
import it.moko.ilnostrocomune.services.UploadService;

/** The video upload: ScegliVideo -> CompilaDatiVideo -> UploadService (YouTube and salva_video) -> Success. */
@RunWith(RobolectricTestRunner.class)
public class CompilaDatiVideoTest {

	private static final String ACCOUNT = "agente.video@gmail.com";

	/** The platform's media store, as the gallery or the camera leave a video in it: rows with a DATA path. */
	public static class Galleria extends ContentProvider {
		/**
		 * Rows in insertion order; a row's id is its 1-based position in this list.
		 */
		private final List<ContentValues> righe = new ArrayList<ContentValues>();
		/** As a document provider: rows with no DATA path. */
		static boolean senzaPercorso;

		@Override public boolean onCreate() { return true; }

		/**
		 * Stores a copy of the values, so later edits by the caller do not change the row. The
		 * first insert returns the URI with id 1.
		 */
		@Override public Uri insert(Uri uri, ContentValues valori) {
			righe.add(new ContentValues(valori));
			return ContentUris.withAppendedId(uri, righe.size());
		}

		/**
		 * Turns the 1-based id back into a list index; an id of 0 or an unknown id throws
		 * IndexOutOfBoundsException.
		 */
		private ContentValues riga(Uri uri) { return righe.get((int) ContentUris.parseId(uri) - 1); }

		@Override public Cursor query(Uri uri, String[] colonne, String selezione, String[] argomenti, String ordine) {
			// In this mode the cursor has no DATA column at all, so the app cannot find the file
			// path and must fail the upload.
			if (senzaPercorso) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media._ID });
				c.addRow(new Object[] { ContentUris.parseId(uri) });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE });
			c.addRow(new Object[] { ContentUris.parseId(uri), riga(uri).getAsString(MediaStore.Video.Media.DATA), getType(uri) });
			return c;
		}

		/**
		 * Opens the file at the row's DATA path read-only; this is how the app reads the bytes
		 * through the resolver.
		 */
		@Override public ParcelFileDescriptor openFile(Uri uri, String modo) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(riga(uri).getAsString(MediaStore.Video.Media.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public String getType(Uri uri) { return riga(uri).getAsString(MediaStore.Video.Media.MIME_TYPE); }
		/**
		 * Delete and update change nothing and report zero rows.
		 */
		@Override public int delete(Uri uri, String selezione, String[] argomenti) { return 0; }
		@Override public int update(Uri uri, ContentValues valori, String selezione, String[] argomenti) { return 0; }
	}

	private Application app;
	private byte[] contenuto;
	private Bitmap fotogramma;
	private Uri galleria;

	/**
	 * Builds the shared state for every test: comune "1", agent "7" with code "AG007", and one
	 * gallery row for the recording.
	 */
	@Before
	public void agenteEVideo() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		new it.moko.ilnostrocomune.custom.PreferenceManager(app).login("7", "AG007");
		// a 600 KB recording: three 256 KB chunks
		contenuto = new byte[600000];
		// A fixed seed gives the same bytes on every run, and the final byte-for-byte comparison
		// checks them.
		new Random(7).nextBytes(contenuto);
		File file = new File(app.getCacheDir(), "festa.mp4");
		Files.write(file.toPath(), contenuto);
		fotogramma = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		// The frame sits at 2000000 microseconds, the middle of the 4000 ms duration, and is the
		// image the test expects as the thumbnail.
		ShadowMediaMetadataRetriever.addFrame(file.getPath(), 2000000, fotogramma);
		// Registering under MediaStore.AUTHORITY sends the app's media URIs to Galleria instead of
		// the platform store.
		Robolectric.setupContentProvider(Galleria.class, MediaStore.AUTHORITY);
		ContentValues valori = new ContentValues();
		valori.put(MediaStore.Video.Media.DATA, file.getPath());
		valori.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		// Returns the external video URI with id 1 appended; this is what the gallery hands back
		// below.
		galleria = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, valori);
	}

	private static void attendi(BooleanSupplier fatto) throws InterruptedException {
		// Up to 400 rounds of idling plus a 25 ms sleep, about 10 seconds of real time, so work on
		// background threads can post its results before the assertion.
		for (int i = 0; i < 400 && !fatto.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(fatto.getAsBoolean());
	}

	/** ScegliVideo as Login opens it; the gallery hands the video back; CompilaDatiVideo with the comuni loaded. */
	private CompilaDatiVideo videoScelto() throws Exception {
		// The "sorgente" extra mimics the way Login opens the screen.
		Intent daLogin = new Intent(app, ScegliVideo.class).putExtra("sorgente", "Login");
		ScegliVideo scegli = Robolectric.buildActivity(ScegliVideo.class, daLogin).setup().get();
		scegli.findViewById(R.id.scegliVideoRegistra).performClick();
		IntentForResult camera = shadowOf(scegli).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		// The record button starts video capture with request code 5, and the load button below
		// starts a pick with code 4. The test only checks these intents and then uses the pick.
		assertEquals(5, camera.requestCode);
		scegli.findViewById(R.id.scegliVideoCarica).performClick();
		IntentForResult scelta = shadowOf(scegli).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, scelta.intent.getAction());
		assertEquals("video/*", scelta.intent.getType());
		assertEquals(4, scelta.requestCode);
		// Clears the two queued intents, so the next started activity is the one that receiving
		// the result triggers.
		shadowOf(scegli).clearNextStartedActivities();
		shadowOf(scegli).receiveResult(scelta.intent, Activity.RESULT_OK, new Intent().setData(galleria));
		Intent compila = shadowOf(scegli).getNextStartedActivity();
		assertEquals(CompilaDatiVideo.class.getName(), compila.getComponent().getClassName());
		assertEquals(galleria, compila.getData());
		final CompilaDatiVideo attivita = Robolectric.buildActivity(CompilaDatiVideo.class, compila).setup().get();
		// The spinner gets its adapter only after the comuni list has loaded in the background, so
		// the test waits for it.
		attendi(() -> ((Spinner) attivita.findViewById(R.id.caricaVideoSpinner)).getAdapter() != null);
		// One more idle lets the selection of the saved comune settle before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return attivita;
	}

	private static void carica(CompilaDatiVideo compila, String titolo) {
		((EditText) compila.findViewById(R.id.caricaVideoTitolo)).setText(titolo);
		compila.findViewById(R.id.caricaVideoUploadButton).performClick();
	}

	/**
	 * Reads the full list of registered videos on every call. The tests compare its length before
	 * and after an attempt to see whether anything was registered.
	 */
	private static JSONArray videoSalvati() throws Exception {
		try (InputStream in = new URL("http://videoportal.example/stub/registrati").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("video_salvati");
		}
	}

	private Notification notifica() {
		// The upload notification uses id 3; null means none is posted or it has been cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
	}

	/** Starts UploadService with the intent CompilaDatiVideo gave; it works on its own thread, as on a device. */
	private static void servizio(CompilaDatiVideo compila) {
		// Clicking upload must start UploadService and hide the upload button while the upload
		// runs.
		Intent intent = shadowOf(compila).getNextStartedService();
		assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
		assertEquals(View.GONE, compila.findViewById(R.id.caricaVideoUploadButton).getVisibility());
		// Creates the service and delivers a start command with flags 0 and start id 1; the
		// service then does its work on its own thread.
		Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void caricamentoCompleto() throws Exception {
		CompilaDatiVideo compila = videoScelto();
		Bitmap anteprima = ((BitmapDrawable) ((ImageView) compila.findViewById(R.id.caricaVideoThumb)).getDrawable()).getBitmap();
		assertTrue(anteprima.sameAs(fotogramma));
		Spinner comuni = (Spinner) compila.findViewById(R.id.caricaVideoSpinner);
		// Four entries in the comuni spinner, and the saved comune is already selected.
		assertEquals(4, comuni.getCount());
		assertEquals("Reggio Emilia", comuni.getSelectedItem());

		// The "più" in the title checks that non-ASCII text reaches both YouTube and the
		// registration intact.
		carica(compila, "Festa più bella");
		// no account saved yet: GoogleAccountCredential's chooser, answered with an account of the device
		IntentForResult chooser = shadowOf(compila).getNextStartedActivityForResult();
		// Request code 6 marks the account chooser. Only accounts of type "com.google" are
		// allowed.
		assertEquals(6, chooser.requestCode);
		assertEquals("android.accounts.ChooseTypeAndAccountActivity", chooser.intent.getComponent().getClassName());
		assertArrayEquals(new String[] { "com.google" }, chooser.intent.getStringArrayExtra("allowableAccountTypes"));
		shadowOf(compila).clearNextStartedActivities();
		// The account must exist in the AccountManager before the result comes back, or the
		// credential could not use the chosen name.
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		shadowOf(compila).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
		assertEquals(ACCOUNT, PreferenceManager.getDefaultSharedPreferences(app).getString("accountKey", null));

		servizio(compila);
		// the queued broadcasts one by one: what the progress area shows, until Success opens
		Set<String> mostrato = new LinkedHashSet<String>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs one main-looper task at a time, so each progress broadcast's text is read before
		// the next one overwrites it. The loop stops when an activity starts or after 400 rounds.
		for (int i = 0; i < 400 && shadowOf(compila).peekNextStartedActivity() == null; i++) {
			if (looper.isIdle()) Thread.sleep(25);
			else looper.runOneTask();
			mostrato.add(((TextView) compila.findViewById(R.id.compilaDatiVideoProgressText)).getText().toString());
		}
		// With 262144-byte chunks of a 600000-byte file, the first chunk gives 262144/600000 =
		// 43.7 %, shown as 43 %. Two chunks give 524288/600000 = 87.4 %, shown as 87 %. Finishing
		// the last 75712 bytes shows the completion text.
		assertTrue(mostrato.toString(), mostrato.containsAll(Arrays.asList("Completato: 43 %", "Completato: 87 %", "Completamento in corso...")));
		Intent success = shadowOf(compila).getNextStartedActivity();
		assertEquals(Success.class.getName(), success.getComponent().getClassName());
		// 1 in the preferences file named after the package records the successful upload.
		assertEquals(1, app.getSharedPreferences(app.getPackageName(), 0).getInt("youtubeUploadResult", -1));

		// The newest registration is the last element; its title is the typed title, " - " and the
		// comune name.
		JSONObject salvato = videoSalvati().getJSONObject(videoSalvati().length() - 1);
		assertEquals("Festa più bella - Reggio Emilia", salvato.getString("titolo"));
		assertEquals("1", salvato.getString("id_comune"));
		assertEquals("7", salvato.getString("id_agente"));
		assertEquals("OK", salvato.getString("risposta"));
		// what YouTube's stand-in stored under the id the app registered: the bytes, the unlisted video's title
		File caricato = new File("target/youtube/video", salvato.getString("codice_yt"));
		assertArrayEquals(contenuto, Files.readAllBytes(new File(caricato + ".bin").toPath()));
		JSONObject risorsa = new JSONObject(new String(Files.readAllBytes(new File(caricato + ".json").toPath()), StandardCharsets.UTF_8));
		assertEquals("Festa più bella - Reggio Emilia", risorsa.getJSONObject("snippet").getString("title"));
		assertEquals("unlisted", risorsa.getJSONObject("status").getString("privacyStatus"));

		assertEquals("Caricamento completato con successo", notifica().extras.getString(Notification.EXTRA_TEXT));
		Robolectric.buildActivity(Success.class, success).setup();
		// Opening Success cancels notification 3.
		assertNull(notifica());
	}

	@Test
	public void titoloOComuneMancanti() throws Exception {
		CompilaDatiVideo compila = videoScelto();
		// A title of only spaces counts as missing, so no upload starts.
		carica(compila, "   ");
		assertEquals("Selezionare un comune e inserire un titolo per il video", Attese.alert());
		ShadowDialog.getLatestDialog().findViewById(R.id.alertButtonClose).performClick();
		assertNull(Attese.alert());

		((Spinner) compila.findViewById(R.id.caricaVideoSpinner)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		carica(compila, "Festa");
		assertEquals("Selezionare un comune e inserire un titolo per il video", Attese.alert());
		assertNull(shadowOf(compila).getNextStartedActivity());
		assertNull(shadowOf(compila).getNextStartedService());
	}

	/** Waits for the failure: its alert, the upload button shown again, the notification. */
	private void fallito(final CompilaDatiVideo compila) throws InterruptedException {
		// All three must hold together: the button back, the failure alert showing, and the
		// notification posted.
		attendi(() -> compila.findViewById(R.id.caricaVideoUploadButton).getVisibility() == View.VISIBLE
				&& "Caricamento fallito".equals(Attese.alert()) && notifica() != null);
	}

	/** The saved account is no longer on the device; salva_video refuses an unknown agent: failure alert, upload button again. */
	@Test
	public void caricamentoFallito() throws Exception {
		int salvati = videoSalvati().length();
		// The saved account is not on the device, so the upload fails before anything is
		// registered; the count stays the same.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("accountKey", "tolto@gmail.com").commit();
		CompilaDatiVideo compila = videoScelto();
		carica(compila, "Festa");
		servizio(compila);
		fallito(compila);
		assertEquals(salvati, videoSalvati().length());
		assertEquals("Caricamento fallito", notifica().extras.getString(Notification.EXTRA_TEXT));

		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("accountKey", ACCOUNT).commit();
		// With a real account but agent "99", the upload goes through and the registration is
		// made, but it is answered "ERRORE". That entry sits at index salvati, the first one added
		// in this test.
		new it.moko.ilnostrocomune.custom.PreferenceManager(app).login("99", "AG099");
		compila = videoScelto();
		carica(compila, "Festa");
		servizio(compila);
		fallito(compila);
		assertEquals("ERRORE", videoSalvati().getJSONObject(salvati).getString("risposta"));
		assertNull(shadowOf(compila).getNextStartedActivity());

		// a video whose provider gives no DATA path
		new it.moko.ilnostrocomune.custom.PreferenceManager(app).login("7", "AG007");
		// The static flag must be reset in finally, or later tests would get rows without a DATA
		// path.
		Galleria.senzaPercorso = true;
		try {
			compila = videoScelto();
			carica(compila, "Festa");
			servizio(compila);
			fallito(compila);
		} finally {
			Galleria.senzaPercorso = false;
		}
		// Only the "ERRORE" registration was added; the first and third attempts registered
		// nothing.
		assertEquals(salvati + 1, videoSalvati().length());
	}
}
