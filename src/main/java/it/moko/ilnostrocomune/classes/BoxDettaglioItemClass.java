/*
 * Holds a titled image that comes either from a URL or from a resource ID; each constructor fills
 * one source and marks the other as unused.
 */
package it.moko.ilnostrocomune.classes;

import android.graphics.Bitmap;

public class BoxDettaglioItemClass {

	public String 	titolo, immagineURL;
	public int		imageResourceID;
	public Bitmap	immagineBitmap;

	public BoxDettaglioItemClass(String titolo, String immagineURL) {
		this.titolo = titolo;
		this.immagineURL = immagineURL;
		// -1 stands for "no resource ID" in this URL-based form.
		this.imageResourceID = -1;
		this.immagineBitmap = null;
	}
	public BoxDettaglioItemClass(String titolo, int imageResourceID) {
		this.titolo = titolo;
		this.imageResourceID = imageResourceID;
		// Empty string, not null, for the URL in the resource-based form.
		this.immagineURL = "";
		this.immagineBitmap = null;
	}
}
