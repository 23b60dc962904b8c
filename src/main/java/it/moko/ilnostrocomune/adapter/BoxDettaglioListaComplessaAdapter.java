/*
 * Binds NewsClass items to rows of template_box_dettaglio_item_complesso with title, description
 * and an image, all in Open Sans, over alternating background shades. Instead of using the
 * recycled convertView, each position gets its own view, which is kept in listaViste for the
 * adapter's lifetime and rebound on every call. When an item has no bitmap yet, the row shows a
 * placeholder drawable, chosen by the constructor, while the remote image downloads.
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

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.NewsClass;
import it.moko.ilnostrocomune.library.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "InflateParams", "UseSparseArrays" })
public class BoxDettaglioListaComplessaAdapter extends ArrayAdapter<NewsClass> {
	
	// Maps a position to the one view inflated for it; entries are never removed here, so the map
	// grows with the number of distinct positions shown.
	HashMap<Integer,View> listaViste = new HashMap<Integer,View>();

    LayoutInflater globalInflater;
    ArrayList<NewsClass> listaElementi;
    Context context;
    Typeface OpenSans;
    ImageManager gestoreImmagini;
    int drawablePlaceholderID;
    
    // Uses R.drawable.placeholder_circle as the placeholder; the other constructor takes it as an
    // argument.
    public BoxDettaglioListaComplessaAdapter(Context context, LayoutInflater globalInflater, ArrayList<NewsClass> listaElementi) {
    	super(context, R.layout.template_box_dettaglio_item_complesso, listaElementi);
        this.globalInflater = globalInflater;
        this.listaElementi = listaElementi;
        this.drawablePlaceholderID = R.drawable.placeholder_circle;
        this.context = context;
        this.gestoreImmagini = new ImageManager(this.context);
        this.OpenSans = Typeface.
                createFromAsset(context.getAssets(),"fonts/OpenSans-Regular.ttf");
    }
    
    public BoxDettaglioListaComplessaAdapter(Context context, LayoutInflater globalInflater, ArrayList<NewsClass> listaElementi, int drawablePlaceholderID) {
    	super(context, R.layout.template_box_dettaglio_item_complesso, listaElementi);
        this.globalInflater = globalInflater;
        this.listaElementi = listaElementi;
        this.drawablePlaceholderID = drawablePlaceholderID;
        this.context = context;
        this.gestoreImmagini = new ImageManager(this.context);
        this.OpenSans = Typeface.
                createFromAsset(context.getAssets(),"fonts/OpenSans-Regular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // le view vengono conservate per posizione e riutilizzate
    	if(listaViste.containsKey(position)){
    		convertView = listaViste.get(position);
    	} else {
    		convertView = globalInflater.inflate( R.layout.template_box_dettaglio_item_complesso, null );
    		listaViste.put(position, convertView);
    	}
        
        NewsClass item = listaElementi.get(position);
        
        
        // Even positions get the off-white shade, odd ones white.
        if(position%2==0){
        	convertView.setBackgroundColor(Color.parseColor("#FFFAFAFA"));
        } else {
        	convertView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
        
        TextView titolo = (TextView)convertView.findViewById(R.id.templateBoxDettaglioItemComplessoTitolo);
        TextView descrizione = (TextView)convertView.findViewById(R.id.templateBoxDettaglioItemComplessoDescrizione);
        ImageView immagine = (ImageView)convertView.findViewById(R.id.templateBoxDettaglioItemComplessoImmagine);
        
        titolo.setText(item.titolo);
        descrizione.setText(item.descrizione);
        // Tags the whole row with the news id, replacing whatever the cached view held before.
        convertView.setTag(item.idNews);
        
        // With no bitmap, the placeholder is set first so it shows until the download fills the
        // same ImageView.
        if(item.immagineBitmap == null){
	        immagine.setImageResource(drawablePlaceholderID);
        	ShutterbugManager.getSharedImageManager(context).download(item.immagine, immagine);
        } else {
        	immagine.setImageBitmap(item.immagineBitmap);
        }
        
        
        
        setFontFace(titolo);
        setFontFace(descrizione);
        
        //si ritorna la view trovata o inflatata
        return convertView;
     
    } 
    
    private void setFontFace(TextView currentTextView){
		currentTextView.setTypeface(OpenSans);
    }
}
