/*
 * Pairs an image URL with its title; the constructor takes the URL first, then the title.
 */
package it.moko.ilnostrocomune.classes;

public class ItemListaImmagini {

	public String titoloImmagine, urlImmagine;

	public ItemListaImmagini( String urlImmagine, String titoloImmagine ) {
		this.titoloImmagine = titoloImmagine;
		this.urlImmagine	= urlImmagine;
	}

}
