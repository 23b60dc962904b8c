/*
 * Binds each NewsClass item to a row inflated from the video template, showing its title in Open
 * Sans and a picture. Rows alternate background colour by position parity, and each row is tagged
 * with the item's idNews so a click handler can read it back. When the item has no ready bitmap,
 * the placeholder is shown first and ShutterbugManager then downloads the item's image into the
 * same view.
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

@SuppressLint("InflateParams")
public class BoxVideoComuneAdapter extends ArrayAdapter<NewsClass>	{

	/**
	 * Inflater supplied by the caller; used only when the list view offers no recycled row to
	 * reuse.
	 */
	LayoutInflater 	globalInflater;
	Context 		context;
	Typeface		OpenSans;
	int				drawablePlaceholderID;
	
	ImageManager gestoreImmagini;
	ArrayList<NewsClass> listaElementi;
	
	public BoxVideoComuneAdapter(Context context, LayoutInflater inflater, ArrayList<NewsClass> items) {
		super(context, R.layout.template_video_comune, items);		
		this.globalInflater = inflater;
		this.listaElementi = items;
		// Default placeholder for the three-argument constructor; the four-argument form lets the
		// caller choose another drawable.
		this.drawablePlaceholderID = R.drawable.placeholder_circle;
		this.context = context;
		
		gestoreImmagini = new ImageManager(this.context);
		// The font is loaded from assets once per adapter, not on every getView call.
		OpenSans = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
	}
	
	public BoxVideoComuneAdapter(Context context, LayoutInflater inflater, ArrayList<NewsClass> items, int drawablePlaceholderID) {
		super(context, R.layout.template_video_comune, items);
		this.globalInflater = inflater;
		this.listaElementi = items;
		this.drawablePlaceholderID = drawablePlaceholderID;
		this.context = context;
		
		gestoreImmagini = new ImageManager(this.context);
		OpenSans = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	// Rows are recycled, so every visible field below is set again on each call and nothing
    	// from the previous item can remain.
    	if (convertView == null) {
    		convertView = globalInflater.inflate(R.layout.template_video_comune, null);
    	}
    	NewsClass item = listaElementi.get(position);   
    	
    	// Position 0 gets the first colour, 1 the second, 2 the first again; both branches set a
    	// colour so a recycled row never keeps the wrong one.
    	if (position % 2 == 0)		{ convertView.setBackgroundColor( Color.parseColor("#FFFAFAFA") ); }
    	else						{ convertView.setBackgroundColor( Color.parseColor("#FFFFFFFF") ); }
    	
    	TextView 	titolo 		= (TextView)convertView.findViewById(R.id.templateVideoComuneTitolo);
    	ImageView 	immagine 	= (ImageView)convertView.findViewById(R.id.templateVideoComuneImmagine);
    	
    	titolo.setText(item.titolo);
    	convertView.setTag(item.idNews);
    	
    	// The placeholder is set before the download starts, so a recycled row does not go on
    	// showing the previous item's picture while loading.
    	if ( item.immagineBitmap == null ) {
    		immagine.setImageResource(drawablePlaceholderID);
			ShutterbugManager.getSharedImageManager(context).download(item.immagine, immagine);
    	} else {
    		immagine.setImageBitmap(item.immagineBitmap);
    	}
    	
    	setFontFace(titolo);
    	
        return convertView;
    }
	
	private void setFontFace(TextView currentTextView) {
		currentTextView.setTypeface(OpenSans);
	}

}
