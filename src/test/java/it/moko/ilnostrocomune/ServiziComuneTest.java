/*
 * Robolectric tests for ServiziComune. Each test starts from a saved comune and the opened screen,
 * then clicks a service card and reads the box list that appears. A row in that list opens either
 * an administrator's card or a service detail. The helper servizio is the single way in: it waits
 * for the cards, clicks one and hands back the box list, so every test goes cards, boxes, detail
 * in that order.
 */
package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Contenuti.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ServiziComune (Home tile "servizi"): servizi_comune cards, a service's boxes, then the detail. */
@RunWith(RobolectricTestRunner.class)
public class ServiziComuneTest {

	private ServiziComune schermo;

	/**
	 * The comune must be saved before the screen is opened, because the title is checked to carry
	 * its name in capitals ("Reggio Emilia" gives "INFORMA COMUNE DI REGGIO EMILIA").
	 */
	@Before
	public void apriServizi() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		schermo = apri(ServiziComune.class, intent(ServiziComune.class));
		assertEquals("INFORMA COMUNE DI REGGIO EMILIA", schermo.actionBarTitle.getText().toString());
	}

	/**
	 * The cards may arrive after the screen is built, so this waits until exactly `schede`
	 * children exist before clicking. For example, servizio(1, 3) waits for three cards, clicks
	 * the second (ANAGRAFE in these data) and returns its box list.
	 */
	private ListView servizio(int posizione, int schede) throws Exception {
		ViewGroup carte = (ViewGroup) schermo.findViewById(R.id.fragmentServiziComuneLista);
		Attese.finche(() -> carte.getChildCount() == schede);
		carte.getChildAt(posizione).performClick();
		return lista(schermo, R.id.templateBoxDettaglioLista);
	}

	@Test
	public void amministratoriApronoLaSchedaConTestoFotoEMail() throws Exception {
		ListView amministratori = servizio(0, 3);
		assertEquals("CHI CI AMMINISTRA", testo(schermo, R.id.templateBoxDettaglioTitolo));
		assertEquals("LUCA BIANCHI - sindaco", riga(amministratori, 0, R.id.templateBoxDettaglioItemTitolo));

		tocca(amministratori, 0);
		assertEquals("CHI CI AMMINISTRA - Sindaco", testo(schermo, R.id.templateDettaglioAmministratoriTitle));
		assertEquals("Luca Bianchi", testo(schermo, R.id.templateDettaglioAmministratoriNominativo));
		assertTrue(mostrato(schermo.findViewById(R.id.templateDettaglioAmministratoriDescrizione),
				"Deleghe: bilancio, sicurezza.\nRiceve il lunedi su appuntamento."));
		ImageView foto = (ImageView) schermo.findViewById(R.id.templateDettaglioAmministratoriFoto);
		// The photo is set some time after the card opens, so the test waits for a drawable before
		// going on.
		Attese.finche(() -> foto.getDrawable() != null);
		schermo.findViewById(R.id.templateDettaglioAmministratoriMailContent).performClick();
		// The click starts a chooser whose wrapped mail intent sits in EXTRA_INTENT, so the checks
		// read that inner intent and not the one started directly.
		Intent mail = shadowOf(schermo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("sindaco@comune.re.example", mail.getData().getSchemeSpecificPart());

		// no mail, no photo: both hidden
		schermo.onBackPressed();
		// After going back, the box list is looked up again on the screen instead of reusing the
		// earlier reference.
		tocca(lista(schermo, R.id.templateBoxDettaglioLista), 1);
		assertEquals("Anna Ferrari", testo(schermo, R.id.templateDettaglioAmministratoriNominativo));
		assertFalse(schermo.findViewById(R.id.templateDettaglioAmministratoriMail).isShown());
		assertFalse(schermo.findViewById(R.id.templateDettaglioAmministratoriFoto).isShown());
	}

	/** The system makes the screen anew on a service's box, on a detail, on an administrator: it shows the services again. */
	@Test
	public void ricreatoRiapreIServizi() throws Exception {
		// The controller is kept so the same activity can be recreated three times: on a box list,
		// on a service detail and on an administrator's card. Each time, servizio(…, 3) finding
		// three cards again shows that the services list came back.
		ActivityController<ServiziComune> controllo = Robolectric.buildActivity(ServiziComune.class, intent(ServiziComune.class)).setup();
		schermo = controllo.get();
		servizio(1, 3);
		schermo = controllo.recreate().get();
		tocca(servizio(1, 3), 1);
		schermo = controllo.recreate().get();
		tocca(servizio(0, 3), 0);
		schermo = controllo.recreate().get();
		tocca(servizio(1, 3), 1);
		dettaglio(schermo, "ANAGRAFE - Cambio di residenza", "", "Dichiarazione entro 20 giorni dal trasferimento.");
	}

	@Test
	public void unServizioApreIlDettaglio() throws Exception {
		ListView anagrafe = servizio(1, 3);
		assertEquals("ANAGRAFE", testo(schermo, R.id.templateBoxDettaglioTitolo));
		assertEquals("CAMBIO DI RESIDENZA", riga(anagrafe, 1, R.id.templateBoxDettaglioItemTitolo));

		tocca(anagrafe, 1);
		// The subtitle is expected to be empty rather than absent for this service.
		dettaglio(schermo, "ANAGRAFE - Cambio di residenza", "", "Dichiarazione entro 20 giorni dal trasferimento.");
		// no images, no subtitle
		assertFalse(schermo.findViewById(R.id.templateDettaglioScrollViewImmagini).isShown());
		assertFalse(schermo.findViewById(R.id.templateDettaglioSubtitleBox).isShown());
	}
}
