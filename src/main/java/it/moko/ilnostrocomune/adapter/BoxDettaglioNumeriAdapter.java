/*
 * Binds NumeroClass contacts to rows of template_box_dettaglio_numeri showing a name and an
 * address, with a call button and a navigate button. Each button stores its data in its own tag
 * during getView. The click listeners, set anew on every bind, read that tag back to build the
 * intent. An empty address hides both the address text and the navigate button.
 */
package it.moko.ilnostrocomune.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.NumeroClass;
import it.moko.ilnostrocomune.library.ImageManager;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class BoxDettaglioNumeriAdapter extends ArrayAdapter<NumeroClass> {

    LayoutInflater globalInflater;
    ArrayList<NumeroClass> listaElementi;
    Context context;
    Typeface OpenSans;
    ImageManager gestoreImmagini;
    
    public BoxDettaglioNumeriAdapter(Context context, LayoutInflater globalInflater, ArrayList<NumeroClass> listaElementi) {
    	super(context, R.layout.template_box_dettaglio_numeri, listaElementi);
        this.globalInflater = globalInflater;
        this.listaElementi = listaElementi;
        this.context = context;
        this.gestoreImmagini = new ImageManager(this.context);
        this.OpenSans = Typeface.
                createFromAsset(context.getAssets(),"fonts/OpenSans-Regular.ttf");
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        //se la view è nulla so già quale dove essere inflatata
        if(convertView == null){
            convertView = globalInflater.inflate( R.layout.template_box_dettaglio_numeri, null );
        }
        
        NumeroClass item = listaElementi.get(position);
        
        
        // Alternating stripe: even positions are off-white, odd positions white.
        if(position%2==0){
        	convertView.setBackgroundColor(Color.parseColor("#FFFAFAFA"));
        } else {
        	convertView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
        
        TextView titolo = (TextView)convertView.findViewById(R.id.templateBoxDettaglioNumeriTitolo);
        TextView indirizzo = (TextView)convertView.findViewById(R.id.templateBoxDettaglioNumeriIndirizzo);
        ImageView immagine = (ImageView)convertView.findViewById(R.id.templateBoxDettaglioNumeriImmagine);
        RelativeLayout chiama = (RelativeLayout)convertView.findViewById(R.id.templateBoxDettaglioNumeriChiama);
        RelativeLayout naviga = (RelativeLayout)convertView.findViewById(R.id.templateBoxDettaglioNumeriNaviga);
        
        setFontFace(titolo);
        setFontFace(indirizzo);
        
        titolo.setText(item.titolo);
        indirizzo.setText(item.rightText);
        immagine.setImageResource(item.leftImage);
        
        // The call listener casts this tag to String and dials it, so idNumero must hold a String
        // phone number.
        chiama.setTag(item.idNumero);
        // rightText doubles as the address, and it must be non-null because equals is called on
        // it.
        if(item.rightText.equals("")){
        	naviga.setVisibility(View.GONE);
        	indirizzo.setVisibility(View.GONE);
        } else {
        	naviga.setVisibility(View.VISIBLE);
        	indirizzo.setVisibility(View.VISIBLE);
        }
        naviga.setTag(item.rightText);
        
        // A new listener replaces the previous one on each bind, so a recycled row never dials the
        // number of the item it showed before.
        chiama.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String telefono = (String) v.getTag();
		    	Intent chiama = new Intent(Intent.ACTION_DIAL);
		    	// ACTION_DIAL only opens the dialer with the number filled in; the user still
		    	// places the call.
		    	chiama.setData(Uri.parse("tel:"+telefono));
		    	// Needed because the context may not be an Activity, and starting an activity from
		    	// a non-Activity context requires a new task.
		    	chiama.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	context.startActivity(chiama);
			}
		});
        
        naviga.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String indirizzo = (String) v.getTag();
				// Guards the click even though an empty address already hides this button.
				if(!indirizzo.equals("")){
			    	// Spaces become plus signs in the query: "Via Roma 1" gives
			    	// google.navigation:q=Via+Roma+1.
			    	Intent naviga = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+indirizzo.replace(" ", "+")));
			    	context.startActivity(naviga);
				}
			}
		});
        
        //si ritorna la view trovata o inflatata
        return convertView;
     
    } 
    
    private void setFontFace(TextView currentTextView){
		currentTextView.setTypeface(OpenSans);
    }
}
