/*
 * Holds one news item as strings (ID, title, subtitle, description, journalist, category, date,
 * thumb and image) plus two bitmaps that start null.
 */
package it.moko.ilnostrocomune.classes;

import android.graphics.Bitmap;

public class NewsClass {

	public String 	idNews, titolo, sottotitolo, descrizione, giornalista, categoria, data, thumb, immagine;
	public Bitmap	thumbBitmap, immagineBitmap;

	public NewsClass( 	String idNews,
						String titolo,
						String sottotitolo,
						String descrizione,
						String giornalista,
						String categoria,
						String data,
						String thumb,
						String immagine ) {

		this.idNews 		= idNews;
		this.titolo 		= titolo;
		this.sottotitolo 	= sottotitolo;
		this.descrizione 	= descrizione;
		this.giornalista 	= giornalista;
		this.categoria 		= categoria;
		// data stays a string, so no date parsing or checking happens here.
		this.data 			= data;
		this.thumb 			= thumb;
		this.immagine 		= immagine;

		this.thumbBitmap 	= null;
		this.immagineBitmap	= null;
	}
}
