/*
 * Lists Comune entries by name with their distance on the right, both in DIN Light, on rows whose
 * background colour alternates by position. The distance label is hidden when the distance is zero
 * or negative and made visible otherwise.
 */
package it.moko.ilnostrocomune.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.Comune;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ListaComuniAdapter extends ArrayAdapter<Comune>	{
	
	LayoutInflater	globalInflater;
	Context 		context;
	Typeface 		DINLight;
	
	ArrayList<Comune> listaElementi;
	
	public ListaComuniAdapter(Context context, LayoutInflater inflater, ArrayList<Comune> items) {
		super(context, R.layout.template_box_comune, items);
		this.globalInflater 	= inflater;
		this.listaElementi 		= items;
		this.context 			= context;
		
		DINLight = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Light.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
    		convertView = globalInflater.inflate(R.layout.template_box_comune, null);
    	}
    	Comune item = listaElementi.get(position);
    	
    	if (position % 2 == 0)		{ convertView.setBackgroundColor( Color.parseColor("#FFFAFAFA") ); }
    	else						{ convertView.setBackgroundColor( Color.parseColor("#FFFFFFFF") ); }
    	
    	TextView titolo 	= (TextView)convertView.findViewById(R.id.templateBoxComuneTitolo);
    	TextView testoRight = (TextView)convertView.findViewById(R.id.templateBoxComuneTestoRight);
    	
    	titolo.setText(item.nomeComune);
    	// Math.floor returns a double, so a distance of 12.7 is shown as "12.0 km", not "12 km".
    	testoRight.setText(Math.floor(item.distanza) + " km");
    	
    	setFontFace(titolo);
    	setFontFace(testoRight);
    	
    	// The text is set before this test, so a hidden label still holds a value such as "0.0
    	// km"; only its visibility changes.
    	if (item.distanza <= 0) {
    		testoRight.setVisibility(View.GONE);
    	} else {
    		// recycled rows may have been hidden before
    		testoRight.setVisibility(View.VISIBLE);
    	}
    	
        return convertView;
    }
	
	private void setFontFace(TextView currentTextView) {
		currentTextView.setTypeface(DINLight);
	}

}
