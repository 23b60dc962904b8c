/*
 * Writes a chosen comune into the app's preferences through PreferenceManager, so a test can start
 * screens as if one had been picked, with version number 18.
 */
package it.moko.ilnostrocomune;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import it.moko.ilnostrocomune.classes.Comune;
import it.moko.ilnostrocomune.classes.DatiComune;
import it.moko.ilnostrocomune.custom.PreferenceManager;

/** Saves a comune with its data and version, as SceltaComune does after a choice. */
final class ComuneSalvato {

	static void salva(String idComune, String nome, String idIniziativa) {
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager gestorePreferenze = new PreferenceManager(context);
		// Only the comune id and iniziativa id change between calls; the image, coordinates,
		// address, phones and mail are the same for every comune.
		gestorePreferenze.impostaDatiComune(new DatiComune("http://municipality-app.example/files/img/comune_reggio_emilia.png",
				idComune, 44.7, 10.6, "", "Piazza Grande 1", "0522 000000", "0522 000001", "comune@pec.example", idIniziativa, "1"));
		gestorePreferenze.impostaComune(new Comune(nome, idComune, 1.0));
		gestorePreferenze.setVersionNumber("18");
	}
}
