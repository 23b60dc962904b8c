/*
 * Smoke test run once for each activity declared in the manifest. Each activity is started with
 * the same saved comune and the same intent, and must end up with a window that is shown.
 */
package it.moko.ilnostrocomune;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Every activity of the manifest gets through onCreate, onStart and onResume with a saved comune. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ActivitiesStartTest {

	/**
	 * The {0} pattern names each run after its class name, so a failing run shows which activity
	 * broke.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> attivita() throws Exception {
		List<Object[]> nomi = new ArrayList<Object[]>();
		// Reads the manifest straight from the source tree, so the test must run with the module
		// directory as its working directory.
		NodeList activity = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
		for (int i = 0; i < activity.getLength(); i++) {
			// Puts the package in front of android:name, so this only works when every manifest
			// name is relative and starts with a dot, such as ".Altro".
			nomi.add(new Object[] { "it.moko.ilnostrocomune" + ((Element) activity.item(i)).getAttribute("android:name") });
		}
		return nomi;
	}

	private final String nome;

	public ActivitiesStartTest(String nome) {
		this.nome = nome;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void siApre() throws Exception {
		// Activities read the chosen comune from preferences, so one is saved before any of them
		// starts.
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		// The unchecked cast rests on every manifest activity being an Activity subclass.
		Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(nome);
		// the two screens that need what their callers hand them
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), classe)
				.putExtra("immagine", "http://municipality-app.example/files/img/comune_reggio_emilia.png")
				.setData(Uri.fromFile(new File("target/video.mp4")));
		// setup() runs create, start, post-create, resume and the step that makes the activity
		// visible. An exception thrown in any of these fails the run for that activity.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(classe, intent).setup();
		// Lets half a second of posted work and delayed callbacks run, so a crash in that work
		// shows up before the assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(controller.get().getWindow().getDecorView().isShown());
	}
}
