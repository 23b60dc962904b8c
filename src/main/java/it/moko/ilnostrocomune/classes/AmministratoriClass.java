/*
 * Holds one administrator entry as public fields: section title, name, surname, role, mail, extra
 * info, photo URL and an int color ID, all set by the single constructor and still mutable
 * afterwards.
 */
package it.moko.ilnostrocomune.classes;

public class AmministratoriClass {

	public String 	titoloSezione, nome, cognome, ruolo, mail, infoAggiuntive, urlFoto;
	public int 		colorID;

	public AmministratoriClass( String titoloSezione, String nome, String cognome, String ruolo, String mail, String infoAggiuntive, String urlFoto, int colorID ) {
		this.titoloSezione 		= titoloSezione;
		this.nome 				= nome;
		this.cognome 			= cognome;
		this.ruolo 				= ruolo;
		this.mail				= mail;
		this.infoAggiuntive 	= infoAggiuntive;
		this.urlFoto 			= urlFoto;
		this.colorID 			= colorID;
	}
}
