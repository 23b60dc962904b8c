package it.moko.ilnostrocomune.library;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewProcessor
{

	/* classe astratta per elaborare ogni vista */
	public abstract static class ViewWalker
	{
		public abstract void process(View currentView);
	}

	/*! this function returns an array containing all views and subviews of the view passed as parameter
		@param vista view to scan
		@return all sub-views
	*/
	public final ArrayList<View> getAllSubView(View vista)
	{
		ArrayList<View> listaViste = new ArrayList<View>();
		/* se la vista non e' un contenitore ritorno la lista vuota */
		try
		{
			/* effettuo il recupero di ogni vista presente all'interno del contenitore */
			ViewGroup layout = (ViewGroup) vista;
			int childCount = layout.getChildCount();
			/* controllo ogni view */
			for (int i = 0; i < childCount; i++)
			{
				/* recupero l'i esima vista */
				View v = layout.getChildAt(i);
				/* aggiungo la vista alla lista */
				listaViste.add(v);
				/* ricorivamente recupero la vista dei figli della figlia */
				listaViste.addAll(getAllSubView(v));
			}
		}
		catch (Exception e)
		{

		}

		return listaViste;
	}

	/**
	 * All descendants are collected before processing starts, so changes wp makes to the tree do
	 * not alter which views are visited.
	 */
	public final void arrayWalk(ViewGroup wg, ViewWalker wp)
	{
		ArrayList<View> listaViste = getAllSubView(wg);
		/* per ogni vista della lista eseguo l'elaborazione */
		int numeroViste = listaViste.size();
		for (int i = 0; i < numeroViste; i++)
		{
			/* eseguo l'istruzione per la vista in oggetto */
			wp.process(listaViste.get(i));
		}

	}
}
