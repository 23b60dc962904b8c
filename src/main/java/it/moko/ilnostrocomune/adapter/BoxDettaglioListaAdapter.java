/*
 * Binds BoxDettaglioItemClass items to rows of template_box_dettaglio_item with a title, an image
 * and alternating background shades, and slides each row in with an animation whose direction
 * follows the scroll. The image comes from one of three sources in priority order. lastPosition
 * carries the previously bound position from one getView call to the next.
 */
package it.moko.ilnostrocomune.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.BoxDettaglioItemClass;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class BoxDettaglioListaAdapter extends ArrayAdapter<BoxDettaglioItemClass> {

    LayoutInflater globalInflater;
    ArrayList<BoxDettaglioItemClass> listaElementi;
    Context context;
    Typeface OpenSans;
    
    public BoxDettaglioListaAdapter(Context context, LayoutInflater globalInflater, ArrayList<BoxDettaglioItemClass> listaElementi) {
    	super(context, R.layout.template_box_dettaglio_item, listaElementi);
        this.globalInflater = globalInflater;
        this.listaElementi = listaElementi;
        this.context = context;
        this.OpenSans = Typeface.
                createFromAsset(context.getAssets(),"fonts/OpenSans-Regular.ttf");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        //se la view è nulla so già quale dove essere inflatata
        if(convertView == null){
            convertView = globalInflater.inflate( R.layout.template_box_dettaglio_item, null );
        }
        
        BoxDettaglioItemClass item = listaElementi.get(position);
        
        // Even positions get an off-white shade and odd ones white, giving striped rows; both
        // branches set the colour because a recycled row keeps its old one.
        if(position%2==0){
        	convertView.setBackgroundColor(Color.parseColor("#FFFAFAFA"));
        } else {
        	convertView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
        
        TextView titolo = (TextView)convertView.findViewById(R.id.templateBoxDettaglioItemTitolo);
        ImageView immagine = (ImageView)convertView.findViewById(R.id.templateBoxDettaglioItemImmagine);
        
        immagine.setTag(position);
        
        // A resource id of -1 means no bundled image. In that case a ready bitmap is used, and
        // only when that is also null is the URL downloaded. For example, id -1 with a null bitmap
        // downloads immagineURL.
        if(item.imageResourceID != -1){
        	immagine.setImageResource(item.imageResourceID);
        } else {
        	if(item.immagineBitmap != null){
        		immagine.setImageBitmap(item.immagineBitmap);
        	} else {
	            ShutterbugManager.getSharedImageManager(context).download(item.immagineURL, immagine);
        	}
        }
	        
        titolo.setText(item.titolo);
        
        setFontFace(titolo, "OpenSans");
        
        // Moving to a higher position than the last bound row plays up_from_bottom, otherwise
        // down_from_top. With lastPosition at -1, the first row at position 0 comes up from the
        // bottom, while going from 5 back to 4 comes down from the top.
        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        lastPosition = position;
        
        //si ritorna la view trovata o inflatata
        return convertView;
     
    } 
    
    private int lastPosition = -1;
    
    private void setFontFace(TextView currentTextView, String fontFace){
    	
    	if(fontFace.compareTo("OpenSans")==0){
    		currentTextView.setTypeface(OpenSans);
    	}
    }
}
