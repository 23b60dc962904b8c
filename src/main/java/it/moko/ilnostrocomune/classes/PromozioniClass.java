/*
 * Bare holder with no constructor; every field starts at its default, null or 0 for posizione,
 * until set directly.
 */
package it.moko.ilnostrocomune.classes;

import java.util.ArrayList;

public class PromozioniClass {

	public int			posizione;
	public String		id, titolo, data, descrizione;
	public ArrayList<String> listaImmagini;
}
