/*
 * Holds one guide entry: string ID, title, description, product ID, file URL, link URL and
 * edition, plus a Date, all assigned as given.
 */
package it.moko.ilnostrocomune.classes;

import java.util.Date;

public class GuidaClass {

	public String	idGuida, titolo, descrizione, idProdotto, fileUrl, linkUrl, edizione;
	/**
	 * Date is mutable and is stored by reference, so later changes to the passed Date show up
	 * here.
	 */
	public Date		data;

	public GuidaClass(	String 	idGuida,
						String 	titolo,
						String 	descrizione,
						String 	idProdotto,
						String 	fileUrl,
						String 	linkUrl,
						Date 	data,
						String 	edizione ) {

		this.idGuida 		= idGuida;
		this.titolo 		= titolo;
		this.descrizione 	= descrizione;
		this.idProdotto 	= idProdotto;
		this.fileUrl 		= fileUrl;
		this.linkUrl 		= linkUrl;
		this.data 			= data;
		this.edizione		= edizione;
	}
}
