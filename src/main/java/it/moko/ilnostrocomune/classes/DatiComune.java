/*
 * Stores one record's image, ID, latitude and longitude as doubles, video reference, municipio
 * address, phone, fax, pec, initiative ID and type, each copied unchanged from the constructor
 * arguments.
 */
package it.moko.ilnostrocomune.classes;

public class DatiComune {

	public String 	immagine, idComune, video, indirizzoMunicipio, telefono, fax, pec, idIniziativa, tipologia;
	public double 	latitudine, longitudine;

	public DatiComune( String immagine, String idComune,
			double 	latitudine,
			double 	longitudine,
			String 	video,
			String 	indirizzoMunicipio,
			String 	telefono,
			String 	fax,
			String 	pec,
			String 	idIniziativa,
			String 	tipologia ) {

		this.immagine 	= immagine;
		this.idComune 	= idComune;

		this.latitudine 		= latitudine;
		this.longitudine 		= longitudine;
		this.video 				= video;
		this.indirizzoMunicipio = indirizzoMunicipio;
		this.telefono 			= telefono;
		this.fax 				= fax;
		this.pec 				= pec;
		this.idIniziativa 		= idIniziativa;
		this.tipologia 			= tipologia;

	}

}
