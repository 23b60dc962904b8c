/*
 * Renders NewsClass items with the news template: a "categoria - data" line, the title and a
 * thumbnail, with both texts in DIN Light. The thumbnail comes from the item's thumbBitmap when
 * set; otherwise the news placeholder is shown and ShutterbugManager downloads item.thumb into the
 * image view. No alternating background is applied to these rows.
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
public class NewsAdapter extends ArrayAdapter<NewsClass>	{
	
	LayoutInflater 	globalInflater;
	Context 		context;
	Typeface		DINLight;
	
	ArrayList<NewsClass>	listaElementi;
	
	public NewsAdapter(Context context, LayoutInflater inflater, ArrayList<NewsClass> items) {
		super(context, R.layout.template_news, items);		
		this.globalInflater = inflater;
		this.listaElementi 	= items;
		this.context 		= context;
		
		DINLight = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Light.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	if (convertView == null) {
    		convertView = globalInflater.inflate(R.layout.template_news, null);
    	}
    	
    	NewsClass item = listaElementi.get(position);
    	
    	TextView 	templateNewsCategoria 	= (TextView)convertView.findViewById(R.id.templateNewsCategoria);
    	TextView 	templateNewsTesto 		= (TextView)convertView.findViewById(R.id.templateNewsTesto);
    	ImageView 	templateNewsImmagine 	= (ImageView)convertView.findViewById(R.id.templateNewsImmagine);
    	
    	// String concatenation turns a null categoria or data into the text "null" rather than
    	// failing.
    	templateNewsCategoria.setText(item.categoria + " - " + item.data);
    	templateNewsTesto.setText(item.titolo);
    	
    	// The placeholder goes in first so a recycled row does not keep the previous item's
    	// thumbnail until the download finishes.
    	if ( item.thumbBitmap == null ) {
        	templateNewsImmagine.setImageResource(R.drawable.placeholder_news);
        	ShutterbugManager.getSharedImageManager(context).download(item.thumb, templateNewsImmagine);
    	} else {
    		templateNewsImmagine.setImageBitmap(item.thumbBitmap);
    	}
    		
    	setFontFace(templateNewsCategoria);
    	setFontFace(templateNewsTesto);
    	
        return convertView;
    }
	
	private void setFontFace(TextView currentTextView) {
		currentTextView.setTypeface(DINLight);
	}

}
