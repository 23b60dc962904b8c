/*
 * Keeps the app's persisted state in a private SharedPreferences file named after the package. The
 * chosen comune and its data are stored as one JSON string under preferenze, and agent login data
 * as JSON under datiAgente, alongside loggato, youtubeUploadResult and versionNumber. The public
 * fields are an in-memory copy filled by loadPreferences. login, logout and setVersionNumber
 * change only storage, so callers must reload to see those changes in the fields. commit writes
 * synchronously and its result is not checked.
 */
package it.moko.ilnostrocomune.custom;

import android.content.Context;
import android.content.SharedPreferences;

import it.moko.ilnostrocomune.classes.Comune;
import it.moko.ilnostrocomune.classes.DatiComune;

import org.json.JSONObject;

public class PreferenceManager {

	Context context;
	SharedPreferences prefs;
	
	public Comune comune = null;
	public DatiComune datiComune = null;
	public boolean loggato = false;
	/**
	 * -1 is the value written by resetUploadStatus and the default when the key is missing.
	 */
	public int risultatoUploadYoutube = -1;
	public String idAgente = null;
	public String codiceAgente = null;
	public String versionNumber = null;
	
	public PreferenceManager(Context context) {
		this.context = context;
		prefs = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
		
		// The reset runs before loading, so right after construction risultatoUploadYoutube is -1
		// whatever was stored before.
		resetUploadStatus();
		loadPreferences();
	}
	
	public boolean comuneSettato() {
		if(comune != null && datiComune != null) {
			// A saved comune counts only when a versionNumber is stored. Without one, every key is
			// cleared from storage, login data included, while the in-memory fields keep their
			// values until the next load.
			if(versionNumber == null) {
				// No stored version: discard the saved preferences
				SharedPreferences.Editor editor = prefs.edit();
				editor.clear();
				editor.commit();
				
				return false;
			} else {
				// An empty idComune counts as not set.
				return !comune.idComune.equals("");
			}
		}
		
		return false;
	}
	
	public void impostaComune(Comune comune) {
		this.comune = comune;
		// Saves both objects together, so impostaDatiComune should be called first. If datiComune
		// is still null, the put below throws, the exception is swallowed and preferenze is
		// written as {}.
		savePreferences();
	}
	
	public void impostaDatiComune(DatiComune datiComune) {
		// Only sets the field; it is persisted by the next savePreferences.
		this.datiComune = datiComune;
	}
	
	public void savePreferences() {
		SharedPreferences.Editor editor = prefs.edit();
		// Fallback value that is written if building the JSON throws.
		String preferenze = "{}";
		try {
			JSONObject jsonPreferenze = new JSONObject("{}");
			
			JSONObject jsonComune = new JSONObject("{}");
			jsonComune.put("idComune", comune.idComune);
			jsonComune.put("nomeComune", comune.nomeComune);
			jsonComune.put("distanza", comune.distanza);
			
			JSONObject jsonDatiComune = new JSONObject("{}");
			jsonDatiComune.put("immagine", datiComune.immagine);
			jsonDatiComune.put("idComune", datiComune.idComune);
			jsonDatiComune.put("latitudine", datiComune.latitudine);
			jsonDatiComune.put("longitudine", datiComune.longitudine);
			jsonDatiComune.put("video", datiComune.video);
			jsonDatiComune.put("indirizzoMunicipio", datiComune.indirizzoMunicipio);
			jsonDatiComune.put("telefono", datiComune.telefono);
			jsonDatiComune.put("fax", datiComune.fax);
			jsonDatiComune.put("pec", datiComune.pec);
			jsonDatiComune.put("idIniziativa", datiComune.idIniziativa);
			jsonDatiComune.put("tipologia", datiComune.tipologia);
			
			jsonPreferenze.put("comune", jsonComune);
			jsonPreferenze.put("datiComune", jsonDatiComune);
			
			preferenze = jsonPreferenze.toString();
		} catch (Exception e) {
			
		}
		
		editor.putString("preferenze", preferenze);
		editor.commit();
	}
	
	public void loadPreferences() {
		String preferenze = prefs.getString("preferenze", "{}");
		String datiAgenteS = prefs.getString("datiAgente", "{}");
		risultatoUploadYoutube = prefs.getInt("youtubeUploadResult",-1);
		loggato = prefs.getBoolean("loggato", false);
		versionNumber = prefs.getString("versionNumber", null);
		
		// Any parse error, such as a missing key inside comune, ends the whole block, so the later
		// objects and the agent data are not read.
		try {
			JSONObject jsonPreferenze = new JSONObject(preferenze);
			
			// Fields are assigned only when their key is present, so a missing key leaves the
			// current value in place rather than resetting it to null.
			if(jsonPreferenze.has("comune")) {
				JSONObject jsonComune = jsonPreferenze.getJSONObject("comune");
				comune = new Comune(jsonComune.getString("nomeComune"),jsonComune.getString("idComune"),jsonComune.getDouble("distanza"));
			}
			
			if(jsonPreferenze.has("datiComune")) {
				JSONObject jsonDatiComune = jsonPreferenze.getJSONObject("datiComune");
				datiComune = new DatiComune(jsonDatiComune.getString("immagine"),jsonDatiComune.getString("idComune"),jsonDatiComune.getDouble("latitudine"),jsonDatiComune.getDouble("longitudine"),jsonDatiComune.getString("video"),jsonDatiComune.getString("indirizzoMunicipio"),jsonDatiComune.getString("telefono"),jsonDatiComune.getString("fax"),jsonDatiComune.getString("pec"),jsonDatiComune.getString("idIniziativa"),jsonDatiComune.getString("tipologia"));
			}
			
			JSONObject datiAgente = new JSONObject(datiAgenteS);
			
			if(datiAgente.has("id")) {
				idAgente = datiAgente.getString("id");
			}
			
			if(datiAgente.has("codice")) {
				codiceAgente = datiAgente.getString("codice");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes id and codice as JSON and sets loggato. The idAgente, codiceAgente and loggato fields
	 * change only on the next loadPreferences.
	 */
	public void login(String userID,String userCode) {
		SharedPreferences.Editor editor = prefs.edit();
		String datiAgente = "{}";
		
		try {
			JSONObject jsonDatiAgente = new JSONObject("{}");
			jsonDatiAgente.put("id",userID);
			jsonDatiAgente.put("codice",userCode);
			
			datiAgente = jsonDatiAgente.toString();
		} catch (Exception e) {
			
		}
		
		editor.putString("datiAgente", datiAgente);
		editor.putBoolean("loggato", true);
		editor.commit();
	}
	
	public void logout() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("datiAgente", "{}");
		editor.putBoolean("loggato", false);
		editor.commit();
	}
	
	public void resetUploadStatus() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("youtubeUploadResult", -1);
		editor.commit();
	}
	
	/**
	 * Writes to storage only: the versionNumber field that comuneSettato checks is updated by the
	 * next loadPreferences.
	 */
	public void setVersionNumber(String versionNumber) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("versionNumber", versionNumber);
		editor.commit();
	}
	
}
