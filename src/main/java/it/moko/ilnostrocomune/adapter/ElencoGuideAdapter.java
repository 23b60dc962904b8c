/*
 * Shows each GuidaClass as a row from the number-detail template: its descrizione as the title in
 * Open Sans, a guide icon on the left and an arrow on the right. Rows alternate background colour
 * by even or odd position. A recycled row is reused when the list view supplies one, and only
 * inflated otherwise.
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
import android.widget.ImageView;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.GuidaClass;
import it.moko.ilnostrocomune.library.ImageManager;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ElencoGuideAdapter extends ArrayAdapter<GuidaClass>	{
	
	LayoutInflater	globalInflater;
	Context 		context;
	Typeface 		OpenSans;
	
	ImageManager		gestoreImmagini;
	ArrayList<GuidaClass> 	listaElementi;
	
	public ElencoGuideAdapter(Context context, LayoutInflater inflater, ArrayList<GuidaClass> items) {
		super(context, R.layout.template_box_dettaglio_numero, items);
		this.globalInflater = inflater;
		this.listaElementi = items;
		this.context = context;
		
		gestoreImmagini = new ImageManager(this.context);
		OpenSans = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
    		convertView = globalInflater.inflate(R.layout.template_box_dettaglio_numero, null);
    	}
    	GuidaClass item = listaElementi.get(position);   
    	
    	// Position 0 gets the first colour, 1 the second, 2 the first again; setting a colour in
    	// both branches keeps recycled rows from carrying the wrong one.
    	if (position % 2 == 0)		{ convertView.setBackgroundColor( Color.parseColor("#FFFAFAFA") ); }
    	else						{ convertView.setBackgroundColor( Color.parseColor("#FFFFFFFF") ); }
    	
    	TextView 	titolo 	= (TextView)convertView.findViewById(R.id.templateBoxDettaglioNumeroTitolo);
    	ImageView 	imgSX 	= (ImageView)convertView.findViewById(R.id.templateBoxDettaglioNumeroImmagine);
    	ImageView 	imgDX 	= (ImageView)convertView.findViewById(R.id.templateBoxDettaglioNumeroImmagineRight);
    	
    	setFontFace(titolo);
    	
    	titolo.setText(item.descrizione);
    	// Both icons are fixed drawables, the same on every row, so each item supplies only the
    	// title text.
    	imgSX.setImageResource(R.drawable.icon_guide);
    	imgDX.setImageResource(R.drawable.right_arrow_black);
    	
        return convertView;
    }
	
	private void setFontFace(TextView currentTextView) {
		currentTextView.setTypeface(OpenSans);
	}

}
