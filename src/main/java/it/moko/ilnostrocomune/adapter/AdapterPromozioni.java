/*
 * Binds a list of Promozione items to rows of template_promozione_item, showing title and
 * description in the DIN Light font and marking push promotions with a star background. Rows are
 * reused through convertView, so every visual state is set on each call.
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
import it.moko.ilnostrocomune.classes.Promozione;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class AdapterPromozioni extends ArrayAdapter<Promozione> {
	
    LayoutInflater globalInflater;
    ArrayList<Promozione> listaElementi;
    Context context;
    Typeface DINLight;
    
    public AdapterPromozioni(Context context, LayoutInflater globalInflater, ArrayList<Promozione> listaElementi) {
    	super(context, R.layout.template_promozione_item, listaElementi);
        this.globalInflater = globalInflater;
        this.listaElementi = listaElementi;
        this.context = context;
        // The font is read from assets once per adapter and reused for every row.
        this.DINLight = Typeface.createFromAsset(context.getAssets(),"fonts/DIN Light.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        //se la view è nulla so già quale dove essere inflatata
        if(convertView == null){
            // Inflated without a parent, which is why the class suppresses the InflateParams lint
            // check.
            convertView = globalInflater.inflate( R.layout.template_promozione_item, null );
        }
        
        // listaElementi is the same list handed to the ArrayAdapter superclass, so position
        // indexes both alike.
        Promozione item = listaElementi.get(position);
        TextView titolo = (TextView)convertView.findViewById(R.id.templatePromozioneTitolo);
        TextView sottotitolo = (TextView)convertView.findViewById(R.id.templatePromozioneSottotitolo);
        // Only push promotions set the promozione_push background on the star; other items clear
        // it, as a recycled row may have shown one.
        if(item.promozionePush){
	        ImageView stella = (ImageView)convertView.findViewById(R.id.templatePromozioneStella);
	        stella.setBackgroundResource(R.drawable.promozione_push);
        } else {
        	convertView.findViewById(R.id.templatePromozioneStella).setBackgroundResource(0);
        }
        
        titolo.setText(item.titolo);
        sottotitolo.setText(item.descrizione);
        
        // The font is reapplied on every bind, whether the row is recycled or fresh.
        setFontFace(titolo, "DINLight");
        setFontFace(sottotitolo, "DINLight");
        
        //si ritorna la view trovata o inflatata
        return convertView;
     
    } 
    
    /**
     * Only the name "DINLight" maps to a typeface; any other name leaves the view's font
     * unchanged.
     */
    private void setFontFace(TextView currentTextView, String fontFace){
    	
    	if(fontFace.compareTo("DINLight")==0){
    		currentTextView.setTypeface(DINLight);
    	}
    }
}
