/*
 * Holds one card with title, description, ID string and an image given either as a resource ID or
 * as a URL; the unused image source is marked null or -1, and the bitmap starts null.
 */
package it.moko.ilnostrocomune.classes;

import android.graphics.Bitmap;

public class SchedaClass {

	public int		id, imageResourceID;
	public String 	titolo, descrizione, imageUrl, idScheda;
	public Bitmap	imageBitmap;

	/**
	 * The int cast keeps only the low 32 bits of the millisecond time, so id can be negative, and
	 * two cards built within the same millisecond get the same id.
	 */
	public SchedaClass( int 	imageResourceID,
			String 	titolo,
			String 	descrizione,
			String idScheda ) {

		// Identifier derived from the current time.

		this.id				= (int) System.currentTimeMillis();
		this.imageUrl   	= null;
		this.titolo     	= titolo;
		this.descrizione 	= descrizione;
		this.idScheda 		= idScheda;
		this.imageResourceID= imageResourceID;
		this.imageBitmap	= null;
	}

	public SchedaClass( 	String 	imageUrl,
			String 	titolo,
			String 	descrizione,
			String 	idScheda ) {

		// Identifier derived from the current time.

		this.id				= (int) System.currentTimeMillis();
		this.imageUrl   	= imageUrl;
		this.titolo     	= titolo;
		this.descrizione 	= descrizione;
		this.idScheda 		= idScheda;
		// -1 marks "no resource ID" in the URL form, just as imageUrl is null in the resource
		// form.
		this.imageResourceID= -1;
		this.imageBitmap	= null;
	}
}
