/*
 * Feeds a ViewPager with one FragmentDiapoViewPager page per InserzionistaClass in the list, each
 * given its advertiser and the single click listener shared by all pages.
 * FragmentStatePagerAdapter calls getItem only when it must build the fragment for a position, and
 * getCount reads the page count from the list on each call.
 */
package it.moko.ilnostrocomune.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.fragments.FragmentDiapoViewPager;

import java.util.ArrayList;

public class PreferitiAdapter extends FragmentStatePagerAdapter {
	
	private View.OnClickListener 			localOnClickListener;
	private ArrayList<InserzionistaClass> 	listaInserzionisti;
	
	public PreferitiAdapter(FragmentManager fragmentManager, ArrayList<InserzionistaClass> listaInserzionisti, View.OnClickListener currentOnClickListener) {
		super(fragmentManager);
		this.localOnClickListener 	= currentOnClickListener;
		this.listaInserzionisti 	= listaInserzionisti;
	}
	
	@Override
	public FragmentDiapoViewPager getItem(int position) {
		
		// A fresh fragment is built for each request; the advertiser and listener must be set here
		// before the pager attaches it.
		FragmentDiapoViewPager currentDiapo = new FragmentDiapoViewPager();
        currentDiapo.setInserzionista(listaInserzionisti.get(position));
        currentDiapo.setOnClickListener(localOnClickListener);
        
		return currentDiapo;
	}
	
	@Override
	public int getCount() {
		return listaInserzionisti.size();		
	}

}
