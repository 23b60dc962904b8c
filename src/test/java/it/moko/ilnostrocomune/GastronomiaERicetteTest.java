/*
 * Walks GastronomiaERicette from its Home tile in one test. It taps the introduction's second
 * image and checks that the ImmagineFullscreen intent names a drawable resource, not a URL. It
 * then compares the bitmap that screen shows with the same resource decoded directly. Next it
 * opens the recipe list with its button, counts two rows and reads the first title. Finally it
 * taps the second row and reads the detail's title and text.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.DallaHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GastronomiaERicette from its Home tile: the introduction's images full screen, the recipes, a recipe's detail. */
@RunWith(RobolectricTestRunner.class)
public class GastronomiaERicetteTest {

	/**
	 * Takes any container view, so one helper reads both a list row and the window's decor view.
	 */
	static String testo(android.view.View contenitore, int id) {
		return ((TextView) contenitore.findViewById(id)).getText().toString();
	}

	@Test
	public void introduzioneImmaginiRicetteEDettaglio() throws Exception {
		GastronomiaERicette schermata = sezione(home("1", "Reggio Emilia", "10"), R.id.fragmentBoxAzioniGastronomiaERicette);

		ViewGroup immagini = (ViewGroup) schermata.findViewById(R.id.marcoBianchiListaImmagini);
		immagini.getChildAt(1).performClick();
		Intent schermoIntero = shadowOf(schermata).getNextStartedActivity();
		assertEquals(ImmagineFullscreen.class.getName(), schermoIntero.getComponent().getClassName());
		assertEquals("drawable", schermoIntero.getStringExtra("imageType"));
		// The default 0 is not a resource id, so a missing extra fails the comparison instead of
		// passing.
		assertEquals(R.drawable.marco_bianchi_2, schermoIntero.getIntExtra("immagine", 0));
		ImmagineFullscreen fullscreen = Robolectric.buildActivity(ImmagineFullscreen.class, schermoIntero).setup().get();
		ImageView grande = (ImageView) fullscreen.findViewById(R.id.immagineSchermoIntero);
		// sameAs compares dimensions and pixels, so the check holds whatever Bitmap object each
		// side holds.
		assertTrue(((BitmapDrawable) grande.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeResource(fullscreen.getResources(), R.drawable.marco_bianchi_2)));

		schermata.findViewById(R.id.marcoBianchiVaiRicettarioButton).performClick();
		ListView ricette = (ListView) schermata.findViewById(R.id.templateBoxDettaglioLista);
		assertEquals(2, ricette.getAdapter().getCount());
		assertEquals("Erbazzone", testo(riga(ricette, 0), R.id.templateBoxDettaglioItemTitolo));

		toccaRiga(ricette, 1);
		// The detail is looked up from the decor view, because it is reached through the whole
		// window rather than through the list.
		assertEquals("Cappelletti in brodo", testo(schermata.getWindow().getDecorView(), R.id.templateDettaglioTitle));
		assertEquals("Il piatto delle feste reggiane.", testo(schermata.getWindow().getDecorView(), R.id.templateDettaglioDescrizione));
	}
}
