/*
 * Holds one numbered entry: position, ID, title, right-side text and two int image values for the
 * left and right side, all stored as given.
 */
package it.moko.ilnostrocomune.classes;

public class NumeroClass {

	public int 		posizione, leftImage, rightImage;
	public String 	idNumero, titolo, rightText;

	public NumeroClass( int posizione, String idNumero, String titolo, String rightText, int leftImage, int rightImage ) {
		this.posizione 	= posizione;
		this.idNumero 	= idNumero;
		this.titolo		= titolo;
		this.rightText	= rightText;
		this.leftImage	= leftImage;
		this.rightImage	= rightImage;
	}
}
