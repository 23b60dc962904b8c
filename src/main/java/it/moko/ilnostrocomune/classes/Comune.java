/*
 * Pairs a name and an ID with a double distance, all stored unchanged from the constructor.
 */
package it.moko.ilnostrocomune.classes;

public class Comune {

	public String nomeComune, idComune;
	public double distanza;

	public Comune( String nomeComune, String idComune, double distanza) {
		this.nomeComune = nomeComune;
		this.idComune = idComune;
		this.distanza = distanza;
	}

}
