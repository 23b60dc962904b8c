/*
 * Shows a list of plain strings, one per row from the simple-item template, in DIN Light. A
 * recycled row is reused when the list view offers one and only its text is replaced.
 */
package it.moko.ilnostrocomune.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SimpleAdapter extends ArrayAdapter<String>	{
	
	LayoutInflater	globalInflater;
	Context 		context;
	Typeface 		DINLight;
	
	ArrayList<String> listaElementi;
	
	public SimpleAdapter(Context context, LayoutInflater inflater, ArrayList<String> items) {
		super(context, R.layout.template_simple_item, items);
		this.globalInflater 	= inflater;
		this.listaElementi 		= items;
		this.context 			= context;
		
		DINLight = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Light.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) { 
    		convertView = globalInflater.inflate(R.layout.template_simple_item, null); 
    	}
    	
    	String item = listaElementi.get(position);
    	
    	TextView 	titolo 		= (TextView)convertView.findViewById(R.id.simpleItemDescription); 
    	titolo.setText(item);
    	
    	setFontFace(titolo,"DINLight");
    	
        return convertView;
    }
	
	/**
	 * Only the name "DINLight" sets a typeface; any other string leaves the TextView's current
	 * typeface unchanged.
	 */
	private void setFontFace(TextView currentTextView, String fontFace) {
		if ( fontFace.compareTo("DINLight") == 0 ) {
			currentTextView.setTypeface(DINLight);
		}
	}

}
