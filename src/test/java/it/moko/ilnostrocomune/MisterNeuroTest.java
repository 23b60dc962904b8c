package it.moko.ilnostrocomune;

import static it.moko.ilnostrocomune.Contenuti.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MisterNeuro (Home tile): mister_neuro list and detail. */
@RunWith(RobolectricTestRunner.class)
public class MisterNeuroTest {

	@Test
	public void listaApreIlDettaglio() throws Exception {
		ComuneSalvato.salva("1", "Reggio Emilia", "10");
		MisterNeuro schermo = apri(MisterNeuro.class, intent(MisterNeuro.class));
		ListView lista = lista(schermo, R.id.templateBoxDettaglioLista);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("La memoria si allena", riga(lista, 1, R.id.templateBoxDettaglioItemComplessoTitolo));

		tocca(lista, 0);
		dettaglio(schermo, "Dormire bene", "", "Sette consigli per un sonno riposante.");
		immagini(schermo, 1);

		// back, then the list read a second time from a file saved anew in the other order
		schermo.onBackPressed();
		ordineRovesciato(schermo, "news_mister_neuro.json", "ordine_neuro");
		schermo.fragmentMisterNeuro.onReload();
		tocca(lista(schermo, R.id.templateBoxDettaglioLista), 0);
		assertEquals("La memoria si allena", testo(schermo, R.id.templateDettaglioTitle));
	}
}
