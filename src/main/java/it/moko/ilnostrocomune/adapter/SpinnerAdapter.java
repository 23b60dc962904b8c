/*
 * Supplies spinner views for a list of strings in DIN Light, using one layout for the closed
 * spinner and others for the dropdown. Both views ignore convertView and inflate a new layout on
 * every call. The layoutID given to the constructor reaches only the superclass; the views here
 * come from fixed templates.
 */
package it.moko.ilnostrocomune.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {


    LayoutInflater inflater;
	List<String> elencoElementi;
    Typeface DINLight;
 
    public SpinnerAdapter(Context context,int layoutID, List<String> objects) {
    	
        super(context,layoutID, objects);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.elencoElementi		= objects;
        this.DINLight = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Light.ttf");
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// getView returns the inner TextView found in the inflated layout, not the layout itself.
    	View mySpinner = inflater.inflate(R.layout.template_spinner_text, parent, false);
    	TextView v = (TextView)mySpinner.findViewById(R.id.testoSpinnerSelected);
    	v.setTypeface(DINLight);    	
    	v.setText(elencoElementi.get(position));
    	return v;
    }
    
    @Override
    public View getDropDownView(int position,View convertView,ViewGroup parent)
    {
    	View mySpinner;
    	
    	// Position 0 drops down as the empty template with no text, while getView can still show
    	// that entry's text when it is the selection.
    	if (position == 0) {
    		mySpinner = inflater.inflate(R.layout.template_spinner_empty, parent,false);
    	} else {
    		mySpinner = inflater.inflate(R.layout.template_spinner, parent,false);
        	
    		TextView v = (TextView)mySpinner.findViewById(R.id.testoSpinner);
    		v.setTypeface(DINLight);    	
        	v.setText(elencoElementi.get(position));
    	}
    	
    	return mySpinner;
    }
}
