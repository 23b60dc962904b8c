/*
 * Holds one promotion with ID, date, title, description, image list, client code, push flag and
 * two bitmaps. Three constructors set different subsets; any field a constructor skips keeps
 * Java's default value.
 */
package it.moko.ilnostrocomune.classes;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Promozione {

	public String 					id, data, titolo, descrizione, codiceCliente;
	public ArrayList<String> 		listaImmagini;
	public Bitmap					thumbBitmap, immagineBitmap;
	public boolean					promozionePush;

	public Promozione( 	String 				id,
						String 				data,
						String 				titolo,
						String 				descrizione,
						ArrayList<String> 	listaImmagini,
						boolean 			promozionePush ) {

		this.id 			= id;
		this.data 			= data;
		this.titolo 		= titolo;
		this.descrizione 	= descrizione;
		this.listaImmagini 	= listaImmagini;
		// This constructor and the next never set codiceCliente, so it stays null.
		this.promozionePush	= promozionePush;
	}

	public Promozione( 	String 				id,
			String 				data,
			String 				titolo,
			String 				descrizione,
			ArrayList<String> 	listaImmagini ) {

		this.id 			= id;
		this.data 			= data;
		this.titolo 		= titolo;
		this.descrizione 	= descrizione;
		this.listaImmagini 	= listaImmagini;
	}

	/**
	 * promozionePush stays false here and in the five-argument form; the parameter list differs
	 * from that form only by codiceCliente in second place, and since all are String, swapped
	 * arguments still compile.
	 */
	public Promozione(
			String 				id,
			String 				codiceCliente,
			String 				data,
			String 				titolo,
			String 				descrizione,
			ArrayList<String> 	listaImmagini ) {

		this.id 			= id;
		this.codiceCliente  = codiceCliente;
		this.data 			= data;
		this.titolo 		= titolo;
		this.descrizione 	= descrizione;
		this.listaImmagini 	= listaImmagini;

		// These explicit nulls match the defaults the other two constructors leave.
		this.thumbBitmap	= null;
		this.immagineBitmap	= null;
	}
}
