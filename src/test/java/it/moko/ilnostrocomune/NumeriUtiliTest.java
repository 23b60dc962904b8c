/*
 * Drives the NumeriUtili screen of the saved comune in Robolectric. It reaches the screen through
 * the Home box, then checks the two lists, the card flipper, the dial and navigation intents, the
 * pharmacies page and back navigation. The static helpers numeriUtili, lista and titolo are shared
 * with verificaFarmacieETurno. That method is static and takes any ViviamoIlComuneActivity, so it
 * checks whichever screen currently shows the pharmacies.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.DallaHome.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.moko.ilnostrocomune.custom.ViviamoIlComuneActivity;

/** NumeriUtili from its Home tile: categories and emergencies, a category's numbers, the pharmacies and their shift. */
@RunWith(RobolectricTestRunner.class)
public class NumeriUtiliTest {

	/**
	 * Shift image expected for Reggio Emilia; verificaFarmacieETurno decodes the bytes dalServer
	 * returns for it and compares them pixel by pixel with what the screen shows.
	 */
	static final String TURNI_REGGIO = "http://municipality-app.example/files/img/turni_farmacie_reggio_emilia.png";

	/**
	 * Opens Home for the given comune and follows its NumeriUtili box; every test here uses comune
	 * 1, Reggio Emilia, iniziativa 10.
	 */
	static NumeriUtili numeriUtili(String idComune, String nome, String idIniziativa) throws Exception {
		return sezione(home(idComune, nome, idIniziativa), R.id.fragmentBoxAzioniNumeriUtili);
	}

	/**
	 * Both boxes hold a list with the same id, so the list is looked up inside the given box view;
	 * a lookup on the whole activity would return the first match in the tree.
	 */
	static ListView lista(NumeriUtili schermata, int box) {
		return (ListView) schermata.findViewById(box).findViewById(R.id.templateBoxDettaglioFluidoLista);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if the row
	 * has no such view.
	 */
	static String titolo(View riga, int id) {
		return ((TextView) riga.findViewById(id)).getText().toString();
	}

	@Test
	public void categorieEdEmergenzeConFlipEChiamata() throws Exception {
		// Categories and emergencies each have three rows; category row 2 is checked by its title
		// and emergency row 1 by its right-hand number text.
		NumeriUtili schermata = numeriUtili("1", "Reggio Emilia", "10");
		ListView categorie = lista(schermata, R.id.fragmentNumeriUtiliBoxNumeriUtili);
		ListView emergenze = lista(schermata, R.id.fragmentNumeriUtiliBoxEmergenze);
		assertEquals(3, categorie.getAdapter().getCount());
		assertEquals("Uffici comunali", titolo(riga(categorie, 2), R.id.templateBoxDettaglioNumeroTitolo));
		assertEquals(3, emergenze.getAdapter().getCount());
		assertEquals("115", titolo(riga(emergenze, 1), R.id.templateBoxDettaglioNumeroTestoRight));

		ViewFlipper flipper = (ViewFlipper) schermata.findViewById(R.id.fragmentNumeriUtiliViewFlipper);
		// Button two must flip to child 1 before button one is tried, because starting from child
		// 0 a click on button one would prove nothing.
		schermata.findViewById(R.id.fragmentNumeriUtiliPulsanteCardDue).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		schermata.findViewById(R.id.fragmentNumeriUtiliPulsanteCardUno).performClick();
		assertEquals(0, flipper.getDisplayedChild());

		// Tapping emergency row 1 must fire ACTION_DIAL with a tel: URI built from its number, so
		// the dialer opens without placing the call.
		toccaRiga(emergenze, 1);
		Intent chiama = shadowOf(schermata).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, chiama.getAction());
		assertEquals("tel:115", chiama.getDataString());
	}

	@Test
	public void unaCategoriaMostraISuoiNumeriDaChiamareERaggiungere() throws Exception {
		NumeriUtili schermata = numeriUtili("1", "Reggio Emilia", "10");
		// Category row 1 opens TAXI inside the same activity: the action bar title changes and a
		// separate list with two numbers appears.
		toccaRiga(lista(schermata, R.id.fragmentNumeriUtiliBoxNumeriUtili), 1);
		assertEquals("TAXI", schermata.actionBarTitle.getText().toString());
		ListView numeri = (ListView) schermata.findViewById(R.id.templateBoxDettaglioLista);
		assertEquals(2, numeri.getAdapter().getCount());
		// without an address there is nowhere to navigate to
		assertEquals(View.GONE, riga(numeri, 0).findViewById(R.id.templateBoxDettaglioNumeriNaviga).getVisibility());
		// Row 1 has an address, so its navigate button is shown and can be clicked.
		View stazione = riga(numeri, 1);
		assertEquals("Taxi Stazione Reggio", titolo(stazione, R.id.templateBoxDettaglioNumeriTitolo));

		stazione.findViewById(R.id.templateBoxDettaglioNumeriChiama).performClick();
		Intent chiama = shadowOf(schermata).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, chiama.getAction());
		// The dial URI keeps the space inside the number as it is stored.
		assertEquals("tel:0522 452546", chiama.getDataString());

		stazione.findViewById(R.id.templateBoxDettaglioNumeriNaviga).performClick();
		Intent naviga = shadowOf(schermata).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, naviga.getAction());
		// Navigation uses a google.navigation query in which the address spaces become plus signs.
		assertEquals("google.navigation:q=Piazzale+Marconi+1,+Reggio+Emilia", naviga.getDataString());

		// back: the categories again
		schermata.onBackPressed();
		// Idling the main looper runs the work posted by onBackPressed before the categories list
		// is looked up again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, lista(schermata, R.id.fragmentNumeriUtiliBoxNumeriUtili).getAdapter().getCount());
	}

	@Test
	public void laCategoriaFarmacieApreLeFarmacieEIlTurno() throws Exception {
		NumeriUtili schermata = numeriUtili("1", "Reggio Emilia", "10");
		// Category row 0 is the pharmacies, which open their own screen rather than a plain number
		// list.
		toccaRiga(lista(schermata, R.id.fragmentNumeriUtiliBoxNumeriUtili), 0);
		verificaFarmacieETurno(schermata, "Farmacia del Duomo", TURNI_REGGIO);
	}

	/** The pharmacies list on the screen; its shift row opens the shift image the server serves. */
	static void verificaFarmacieETurno(final ViviamoIlComuneActivity schermata, String seconda, String urlTurni) throws Exception {
		assertEquals("FARMACIE", schermata.actionBarTitle.getText().toString());
		ListView farmacie = (ListView) schermata.findViewById(R.id.fragmentDettaglioFarmacieLista);
		// Exactly two pharmacies; the title of the second is compared with seconda.
		assertEquals(2, farmacie.getAdapter().getCount());
		assertEquals(seconda, titolo(riga(farmacie, 1), R.id.templateBoxDettaglioNumeriTitolo));
		View turni = schermata.findViewById(R.id.fragmentDettaglioFarmacieTurniFarmacie);
		assertEquals(View.VISIBLE, turni.getVisibility());

		// Clicking the shift row swaps in the shift page, which has its own action bar title.
		turni.performClick();
		assertEquals("FARMACIE DI TURNO", schermata.actionBarTitle.getText().toString());
		final ImageView immagine = (ImageView) schermata.findViewById(R.id.fragmentDettaglioTurniFarmacieImmagine);
		// The image arrives asynchronously, so the check waits until a BitmapDrawable is set
		// before comparing.
		Attese.finche(() -> immagine.getDrawable() instanceof BitmapDrawable);
		byte[] png = dalServer(urlTurni);
		Bitmap servita = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Bitmap.sameAs compares size, config and pixels, so the shown image must be the served
		// PNG decoded without scaling.
		assertTrue(servita.sameAs(((BitmapDrawable) immagine.getDrawable()).getBitmap()));

		// back: the pharmacies again
		schermata.onBackPressed();
		// After back and a looper idle, the pharmacies list with its two rows must be in place
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ListView) schermata.findViewById(R.id.fragmentDettaglioFarmacieLista)).getAdapter().getCount());
	}
}
