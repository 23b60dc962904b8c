/*
 * Follows the menu's "Altro" entry from InfoLegali into Altro. It then checks the two rows and
 * checks that each row opens its screen through historyStartActivity.
 */
package it.moko.ilnostrocomune;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AltroTest {

	/** The menu's "Altro" entry opens Altro, whose rows open the reserved area and the legal information. */
	@Test
	public void voci() {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		InfoLegali info = Robolectric.buildActivity(InfoLegali.class).setup().get();
		// The right-hand menu needs a saved comune to build, so InfoLegali is fully set up first.
		ListView menu = (ListView) info.findViewById(R.id.rightMenuContainer);
		// Position 4 of the right-hand menu is the "Altro" entry; the view is null because only
		// the position matters to the listener.
		menu.performItemClick(null, 4, 4);
		Intent intentAltro = shadowOf(info).getNextStartedActivity();
		assertEquals(Altro.class.getName(), intentAltro.getComponent().getClassName());

		// Built from the intent the menu sent, so Altro inherits that intent's backKey, which the
		// loop below compares against.
		Altro altro = Robolectric.buildActivity(Altro.class, intentAltro).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView lista = (ListView) altro.findViewById(R.id.altroLista);
		// Two children because setup and idle have laid out both rows of the adapter.
		assertEquals(2, lista.getChildCount());
		assertEquals("Area riservata", ((TextView) lista.getChildAt(0).findViewById(R.id.simpleItemDescription)).getText().toString());
		assertEquals("Info legali", ((TextView) lista.getChildAt(1).findViewById(R.id.simpleItemDescription)).getText().toString());

		String[] attese = { Login.class.getName(), InfoLegali.class.getName() };
		for (int i = 0; i < attese.length; i++) {
			// Row i must open attese[i], which ties the order of listaVoci to the cases of Altro's
			// switch. Swapping the two list entries would fail here.
			lista.performItemClick(lista.getChildAt(i), i, i);
			IntentForResult aperta = shadowOf(altro).getNextStartedActivityForResult();
			assertEquals(attese[i], aperta.intent.getComponent().getClassName());
			// historyStartActivity: the screen joins Altro's back chain
			assertEquals(333, aperta.requestCode);
			assertEquals(altro.getIntent().getStringExtra("backKey"), aperta.intent.getStringExtra("backKey"));
		}
	}
}
