/*
 * Holds one advertiser record: contact fields, a position, a vetrina flag, the source JSON string,
 * a list of promotions and a logo bitmap. Both constructors trim most text fields but keep id,
 * codiceCliente, piva, urlLogo and jsonString exactly as given. They differ only in whether the
 * promotion list is a new empty list or the caller's list. The bitmap always starts null.
 */
package it.moko.ilnostrocomune.classes;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class InserzionistaClass {

	public int 						posizione;
	/**
	 * jsonString is stored untouched alongside the individual fields.
	 */
	public String 					id, codiceCliente, titolo, descrizione, email, indirizzo, localita, cap, provincia, piva, telefono, cellulare, sito, urlLogo, jsonString;
	public boolean 					vetrina;
	public ArrayList<PromozioniClass> listaPromozioni;
	public Bitmap 					logoBitmap;

	public InserzionistaClass( 	int 	posizione,
								String 	jsonString,
								String 	id,
								String 	codiceCliente,
								String 	titolo,
								String 	descrizione,
								String 	email,
								String 	indirizzo,
								String 	localita,
								String 	cap,
								String 	provincia,
								String 	piva,
								String 	telefono,
								String 	cellulare,
								String 	sito,
								String 	urlLogo,
								boolean vetrina ) {

		this.posizione 		= posizione;
		this.id 			= id;
		this.codiceCliente  = codiceCliente;
		// trim() on a null argument throws NullPointerException, so every trimmed argument must be
		// non-null; for example titolo "  Bar  " is stored as "Bar".
		this.titolo 		= titolo.trim();
		this.descrizione 	= descrizione.trim();
		this.email 			= email.trim();
		this.indirizzo 		= indirizzo.trim();
		this.localita 		= localita.trim();
		this.cap 			= cap.trim();
		this.provincia 		= provincia.trim();
		// piva, like id, codiceCliente and urlLogo, is not trimmed, so surrounding spaces survive.
		this.piva 			= piva;
		this.telefono 		= telefono.trim();
		this.cellulare 		= cellulare.trim();
		this.sito 			= sito.trim();
		this.urlLogo 		= urlLogo;
		this.vetrina		= vetrina;

		// Starts an empty list, so callers can add promotions without a null check.
		this.listaPromozioni= new ArrayList<PromozioniClass>();
		// The logo is not loaded here; logoBitmap stays null until set from outside.
		this.logoBitmap 	= null;

		this.jsonString 	= jsonString;
	}

	public InserzionistaClass( 	int 						posizione,
								String 						jsonString,
								String 						id,
								String 						codiceCliente,
								String 						titolo,
								String 						descrizione,
								String 						email,
								String 						indirizzo,
								String 						localita,
								String 						cap,
								String 						provincia,
								String 						piva,
								String 						telefono,
								String 						cellulare,
								String 						sito,
								String 						urlLogo,
								boolean 					vetrina,
								ArrayList<PromozioniClass>	listaPromozioni ) {

		this.posizione 		= posizione;
		this.id 			= id;
		this.codiceCliente  = codiceCliente;
		this.titolo 		= titolo.trim();
		this.descrizione 	= descrizione.trim();
		this.email 			= email.trim();
		this.indirizzo 		= indirizzo.trim();
		this.localita 		= localita.trim();
		this.cap 			= cap.trim();
		this.provincia 		= provincia.trim();
		this.piva 			= piva;
		this.telefono 		= telefono.trim();
		this.cellulare 		= cellulare.trim();
		this.sito 			= sito.trim();
		this.urlLogo 		= urlLogo;
		this.vetrina		= vetrina;

		// Stores the caller's list itself, so additions on either side are shared; a null argument
		// leaves listaPromozioni null, unlike the other constructor.
		this.listaPromozioni= listaPromozioni;
		this.logoBitmap 	= null;

		this.jsonString 	= jsonString;
	}
}
