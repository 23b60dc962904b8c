/*
 * Bundles what a detail template needs: a color as an int ID or as a string, title, optional
 * subtitle, description, image list, a map from strings to string pairs, a base language code and
 * optional coordinates. Five constructors cover these combinations. The color form not given is
 * set to -1 or null, and the subtitle defaults to an empty string. Only the first constructor
 * takes translations, language and coordinates; the others set an empty map, "it" and null.
 */
package it.moko.ilnostrocomune.classes;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

public class TemplateDettaglioParams {

	public int 				colorID;
	public String 			titolo;
	public String 			sottotitolo;
	public String 			color;
	public String			descrizione;
	public ArrayList<ItemListaImmagini> listaImmagini;
	/**
	 * Each value is an android.util.Pair of two strings; every constructor except the first
	 * creates a new empty map, so entries can be added without a null check.
	 */
	public HashMap<String, Pair<String, String>> traduzioni;
	public String 			baseLanguage;
	public LatLng 			coordinate;

	/**
	 * Stores the caller's traduzioni map and coordinate as passed, so a null map stays null here,
	 * unlike in the other constructors.
	 */
	public TemplateDettaglioParams( int 					colorID,
									String 					titolo,
									String 					descrizione,
									ArrayList<ItemListaImmagini> listaImmagini,
									HashMap
									<String, Pair<String,
										String>> 			traduzioni,
									String 					baseLanguage,
									LatLng 					coordinate ) {

		this.colorID 		= colorID;
		this.titolo 		= titolo;
		this.descrizione 	= descrizione;
		this.listaImmagini 	= listaImmagini;
		this.color 			= null;
		this.sottotitolo 	= "";
		this.traduzioni 	= traduzioni;
		this.baseLanguage 	= baseLanguage;
		this.coordinate 	= coordinate;
	}

	public TemplateDettaglioParams( String 				color,
									String 				titolo,
									String 				descrizione,
									ArrayList<ItemListaImmagini> listaImmagini ) {

		// colorID is -1 in both string-color forms and color is null in the three int forms, so
		// unless a caller passes -1 or null, exactly one of the two carries the color.
		this.colorID 		= -1;
		this.titolo 		= titolo;
		this.descrizione 	= descrizione;
		this.listaImmagini 	= listaImmagini;
		this.color 			= color;
		this.sottotitolo 	= "";
		this.traduzioni 	= new HashMap<String, Pair<String, String>>();
		// "it" is the base language whenever none is passed.
		this.baseLanguage 	= "it";
		this.coordinate 	= null;
	}

	public TemplateDettaglioParams( String 					color,
									String 					titolo,
									String 					sottotitolo,
									String 					descrizione,
									ArrayList<ItemListaImmagini> listaImmagini ) {
		this.colorID 		= -1;
		this.titolo 		= titolo;
		this.sottotitolo 	= sottotitolo;
		this.descrizione 	= descrizione;
		this.listaImmagini 	= listaImmagini;
		this.color 			= color;
		this.traduzioni 	= new HashMap<String, Pair<String, String>>();
		this.baseLanguage 	= "it";
		this.coordinate 	= null;
	}

	public TemplateDettaglioParams( int 					colorID,
									String 					titolo,
									String 					descrizione,
									ArrayList<ItemListaImmagini> listaImmagini ) {

		this.colorID 		= colorID;
		this.titolo 		= titolo;
		this.descrizione 	= descrizione;
		this.listaImmagini 	= listaImmagini;
		this.color 			= null;
		this.sottotitolo 	= "";
		this.traduzioni 	= new HashMap<String, Pair<String, String>>();
		this.baseLanguage 	= "it";
		this.coordinate 	= null;
	}

	public TemplateDettaglioParams( int 					colorID,
									String 					titolo,
									String 					sottotitolo,
									String 					descrizione,
									ArrayList<ItemListaImmagini> listaImmagini ) {

		this.colorID 		= colorID;
		this.titolo 		= titolo;
		this.sottotitolo 	= sottotitolo;
		this.descrizione 	= descrizione;
		this.listaImmagini 	= listaImmagini;
		this.color 			= null;
		this.traduzioni 	= new HashMap<String, Pair<String, String>>();
		this.baseLanguage 	= "it";
		this.coordinate 	= null;
	}
}
