/*
 * Pairs a menu name with an int image resource ID, stored as given.
 */
package it.moko.ilnostrocomune.classes;

public class RightMenuItem {

	public String nomeMenu;
	public int imageResourceID;

	public RightMenuItem( String nomeMenu, int imageResourceID ) {
		this.nomeMenu = nomeMenu;
		this.imageResourceID = imageResourceID;
	}
}
