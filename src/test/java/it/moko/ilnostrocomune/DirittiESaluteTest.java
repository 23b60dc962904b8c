package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.DallaHome.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DirittiESalute from its Home tile: the rights and the health lists, the flip, a row's detail. */
@RunWith(RobolectricTestRunner.class)
public class DirittiESaluteTest {

	static String testo(DirittiESalute schermata, int id) {
		return ((TextView) schermata.findViewById(id)).getText().toString();
	}

	@Test
	public void dueListeFlipEDettaglio() throws Exception {
		DirittiESalute schermata = sezione(home("1", "Reggio Emilia", "10"), R.id.fragmentBoxAzioniDiritti);
		ListView diritti = (ListView) schermata.findViewById(R.id.fragmentDirittiESaluteBoxDiritti).findViewById(R.id.templateBoxDettaglioFluidoLista);
		ListView salute = (ListView) schermata.findViewById(R.id.fragmentDirittiESaluteBoxSalute).findViewById(R.id.templateBoxDettaglioFluidoLista);
		assertEquals(2, diritti.getAdapter().getCount());
		assertEquals(2, salute.getAdapter().getCount());

		ViewFlipper flipper = (ViewFlipper) schermata.findViewById(R.id.fragmentDirittiESaluteViewFlipper);
		schermata.findViewById(R.id.fragmentDirittiESalutePulsanteCardDue).performClick();
		assertEquals(1, flipper.getDisplayedChild());

		toccaRiga(salute, 1);
		assertEquals("Prevenzione estiva", testo(schermata, R.id.templateDettaglioTitle));
		assertEquals("Caldo, idratazione e anziani.", testo(schermata, R.id.templateDettaglioDescrizione));

		// back: the list view is made again on the rights card, and both buttons still flip to their own list
		schermata.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		ViewFlipper ancora = (ViewFlipper) schermata.findViewById(R.id.fragmentDirittiESaluteViewFlipper);
		assertEquals(0, ancora.getDisplayedChild());
		schermata.findViewById(R.id.fragmentDirittiESalutePulsanteCardDue).performClick();
		assertEquals(1, ancora.getDisplayedChild());
		schermata.findViewById(R.id.fragmentDirittiESalutePulsanteCardUno).performClick();
		assertEquals(0, ancora.getDisplayedChild());

		// the lists read a second time from a file saved anew in the other order
		Contenuti.ordineRovesciato(schermata, "diritti_salute.json", "salute", "ordine_salute");
		schermata.fragmentDirittiESalute.onReload();
		toccaRiga((ListView) schermata.findViewById(R.id.fragmentDirittiESaluteBoxSalute).findViewById(R.id.templateBoxDettaglioFluidoLista), 0);
		assertEquals("Prevenzione estiva", testo(schermata, R.id.templateDettaglioTitle));
	}
}
