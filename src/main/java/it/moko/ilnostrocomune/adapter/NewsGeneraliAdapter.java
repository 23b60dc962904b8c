/*
 * Renders NewsClass items with the general-news template: a "categoria - data" line, the title, a
 * description and a thumbnail, all three texts in DIN Light. The thumbnail comes from the item's
 * thumbBitmap when present; otherwise the news placeholder is shown while ShutterbugManager
 * downloads item.thumb into the view. Recycled rows are reused, and each text and image is set
 * again on every call.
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

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.NewsClass;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class NewsGeneraliAdapter extends ArrayAdapter<NewsClass>	{
	
	LayoutInflater 	globalInflater;
	Context 		context;
	Typeface		DINLight;
	
	ArrayList<NewsClass>	listaElementi;
	
	public NewsGeneraliAdapter(Context context, LayoutInflater inflater, ArrayList<NewsClass> items) {
		super(context, R.layout.template_news_generali, items);		
		this.globalInflater = inflater;
		this.listaElementi 	= items;
		this.context 		= context;
		
		DINLight = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Light.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	if (convertView == null) {
    		convertView = globalInflater.inflate(R.layout.template_news_generali, null);
    	}
    	
    	NewsClass item = listaElementi.get(position);
    	
    	TextView 	templateNewsCategoria 	= (TextView)convertView.findViewById(R.id.templateNewsGeneraliCategoria);
    	TextView 	templateNewsTesto 		= (TextView)convertView.findViewById(R.id.templateNewsGeneraliTesto);
    	TextView 	templateNewsDescrizione = (TextView)convertView.findViewById(R.id.templateNewsGeneraliTestoDescrizione);
    	ImageView 	templateNewsImmagine 	= (ImageView)convertView.findViewById(R.id.templateNewsGeneraliImmagine);
    	
    	// String concatenation shows a null categoria or data as the text "null" instead of
    	// throwing.
    	templateNewsCategoria.setText(item.categoria + " - " + item.data);
    	templateNewsTesto.setText(item.titolo);
    	templateNewsDescrizione.setText(item.descrizione);
    	
    	// Setting the placeholder before the download stops a recycled row from showing the
    	// previous item's thumbnail while the new one loads.
    	if ( item.thumbBitmap == null ) {
        	templateNewsImmagine.setImageResource(R.drawable.placeholder_news);
        	ShutterbugManager.getSharedImageManager(context).download(item.thumb, templateNewsImmagine);
    	} else {
    		templateNewsImmagine.setImageBitmap(item.thumbBitmap);
    	}
    		
    	// The typeface is applied on every bind, including to recycled rows that already have it.
    	setFontFace(templateNewsCategoria);
    	setFontFace(templateNewsTesto);
    	setFontFace(templateNewsDescrizione);
    	
        return convertView;
    }
	
	private void setFontFace(TextView currentTextView) {
		currentTextView.setTypeface(DINLight);
	}

}
