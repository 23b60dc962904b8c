/*
 * Fills a menu list with RightMenuItem rows, each showing its nomeMenu as text in DIN Light and
 * its imageResourceID as the icon. A recycled row is reused when offered and otherwise inflated
 * from the menu-item template; no background colour is set.
 */
package it.moko.ilnostrocomune.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.RightMenuItem;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class RightMenuAdapter extends ArrayAdapter<RightMenuItem>	{
	
	LayoutInflater	globalInflater;
	Context 		context;
	Typeface 		DINLight;
	
	ArrayList<RightMenuItem> listaElementi;
	
	public RightMenuAdapter(Context context, LayoutInflater inflater, ArrayList<RightMenuItem> items) {
		super(context, R.layout.template_menu_item, items);
		this.globalInflater 	= inflater;
		this.listaElementi 		= items;
		this.context 			= context;
		
		DINLight = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Light.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) { 
    		convertView = globalInflater.inflate(R.layout.template_menu_item, null); 
    	}
    	
    	RightMenuItem item = listaElementi.get(position);
    	
    	TextView 	titolo 		= (TextView)convertView.findViewById(R.id.menuItemDescription); 
    	ImageView 	immagine 	= (ImageView)convertView.findViewById(R.id.menuItemImage);
    	
    	titolo.setText(item.nomeMenu);
    	// imageResourceID must be a valid drawable resource id, since it is passed straight to
    	// setImageResource.
    	immagine.setImageResource(item.imageResourceID);
    	
    	setFontFace(titolo,"DINLight");
    	
        return convertView;
    }
	
	/**
	 * Applies a typeface chosen by name; only "DINLight" matches, and any other name leaves the
	 * view's typeface as it was.
	 */
	private void setFontFace(TextView currentTextView, String fontFace) {
		if ( fontFace.compareTo("DINLight") == 0 ) {
			currentTextView.setTypeface(DINLight);
		}
	}

}
