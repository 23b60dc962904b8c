/*
 * Builds one search-result card from a SchedaClass. inflateScheda inflates template_scheda_ricerca
 * and tags it with its position. It can resize the card's container from dp values, then fills the
 * image, top colour strip, title and description. The density cached in onCreate turns those dp
 * values into pixels, so cards should only be built after onCreate has run.
 */
package it.moko.ilnostrocomune.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.SchedaClass;

import java.util.Locale;

@SuppressLint("InflateParams")
public class InflaterRicercaFragment extends AnalyticsFragment {

	/**
	 * Display density read in onCreate; until then it is 0, which would make any resized width and
	 * padding 0.
	 */
	float density;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		density = getResources().getDisplayMetrics().density;
	}
	
	public final LinearLayout inflateScheda(SchedaClass dettaglioScheda,int color,int posizione) {
		// Keeps the template's own size: the zero width and padding are never read because
		// sizeChange is false.
		return inflateScheda(dettaglioScheda, color, posizione, false, 0, 0);
	}

	public final LinearLayout inflateScheda(SchedaClass dettaglioScheda,int color,int posizione,boolean sizeChange,double containerWidth,double horizontalPadding) {
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout templateScheda = (LinearLayout) layoutInflater.inflate(R.layout.template_scheda_ricerca, null);
		// The position is stored as an Integer tag so it can be read back from the returned view.
		templateScheda.setTag(Integer.valueOf(posizione));
		
		if(sizeChange) {
			RelativeLayout container = (RelativeLayout) templateScheda.findViewById(R.id.templateSchedaRicercaContainer);
			// Converts dp to px with rounding: containerWidth 150 at density 2.0 gives 300 px, and
			// horizontalPadding 10 gives 20 px on each side.
			container.getLayoutParams().width = (int) Math.round((containerWidth*density));
			container.setPadding(((int) Math.round((horizontalPadding*density))), 0, ((int) Math.round((horizontalPadding*density))), 0);
		}
		
		ImageView immagine = (ImageView) templateScheda.findViewById(R.id.templateSchedaRicercaImmagine);
		// -1 marks no bundled resource. A local resource wins over the URL, and an empty URL
		// leaves the template's image as it is.
		if(dettaglioScheda.imageResourceID != -1) {
			immagine.setImageResource(dettaglioScheda.imageResourceID);
		}  else if(!dettaglioScheda.imageUrl.equals("")){
			ShutterbugManager.getSharedImageManager(activity.getBaseContext()).download(dettaglioScheda.imageUrl,immagine);
		}
		
		ImageView topColor = (ImageView) templateScheda.findViewById(R.id.templateSchedaRicercaTopColor);
		topColor.setBackgroundColor(color);
		
		TextView titolo = (TextView) templateScheda.findViewById(R.id.templateSchedaRicercaTitolo);
		// A fixed Italian locale makes upper-casing independent of the device language.
		titolo.setText(dettaglioScheda.titolo.toUpperCase(new Locale("it")));
		
		TextView descrizione = (TextView) templateScheda.findViewById(R.id.templateSchedaRicercaDescrizione);
		descrizione.setText(dettaglioScheda.descrizione);
		
		activity.setFontFace(titolo, "DINLight");
		activity.setFontFace(descrizione, "DINLight");
		
		return templateScheda;
	}

}
