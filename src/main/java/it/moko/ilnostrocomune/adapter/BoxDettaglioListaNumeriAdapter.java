/*
 * Binds NumeroClass items to rows of template_box_dettaglio_numero: a title, a left image, and an
 * optional right-hand text and image, in Open Sans over alternating background shades. Rows are
 * recycled through convertView, so each optional part has its visibility set both ways on every
 * call.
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
import it.moko.ilnostrocomune.classes.NumeroClass;
import it.moko.ilnostrocomune.library.ImageManager;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class BoxDettaglioListaNumeriAdapter extends ArrayAdapter<NumeroClass> {

    LayoutInflater globalInflater;
    ArrayList<NumeroClass> listaElementi;
    Context context;
    Typeface OpenSans;
    ImageManager gestoreImmagini;
    
    public BoxDettaglioListaNumeriAdapter(Context context, LayoutInflater globalInflater, ArrayList<NumeroClass> listaElementi) {
    	super(context, R.layout.template_box_dettaglio_numero, listaElementi);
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
            convertView = globalInflater.inflate( R.layout.template_box_dettaglio_numero, null );
        }
        
        NumeroClass item = listaElementi.get(position);
        
        
        // Even positions are off-white and odd ones white; both are set because a reused row
        // carries its old colour.
        if(position%2==0){
        	convertView.setBackgroundColor(Color.parseColor("#FFFAFAFA"));
        } else {
        	convertView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
        
        TextView titolo = (TextView)convertView.findViewById(R.id.templateBoxDettaglioNumeroTitolo);
        TextView testoRight = (TextView)convertView.findViewById(R.id.templateBoxDettaglioNumeroTestoRight);
        ImageView immagine = (ImageView)convertView.findViewById(R.id.templateBoxDettaglioNumeroImmagine);
        ImageView immagineRight = (ImageView)convertView.findViewById(R.id.templateBoxDettaglioNumeroImmagineRight);
        
        titolo.setText(item.titolo);
        // An empty rightText hides the right text, and rightText must not be null since equals is
        // called on it. For example, "" gives GONE, while "Info" is shown.
        if(item.rightText.equals("")){
        	testoRight.setVisibility(View.GONE);
        } else {
        	testoRight.setVisibility(View.VISIBLE);
        	testoRight.setText(item.rightText);
        }
        // The row tag carries posizione rather than the adapter position, so handlers read the
        // item's own value.
        convertView.setTag(item.posizione);
        // leftImage is always used as a resource id, with no -1 check, unlike rightImage.
        immagine.setImageResource(item.leftImage);
        // A rightImage of -1 hides the right image; any other value is taken as a drawable
        // resource id.
        if(item.rightImage==-1){
        	immagineRight.setVisibility(View.GONE);
        } else {
        	immagineRight.setVisibility(View.VISIBLE);
        	immagineRight.setImageResource(item.rightImage);
        }
        
        // Both text views get Open Sans, even when the right one is hidden.
        setFontFace(titolo);
        setFontFace(testoRight);
        
        //si ritorna la view trovata o inflatata
        return convertView;
     
    } 
    
    private void setFontFace(TextView currentTextView){
		currentTextView.setTypeface(OpenSans);
    }
}
