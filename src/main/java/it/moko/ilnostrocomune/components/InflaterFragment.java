/*
 * Builds a card from the template_scheda layout for one SchedaClass item. It can resize the
 * container from dp values and fills the image from a resource or a URL. It then sets the top
 * colour, an upper-cased title and the description, both in the DINLight face. The screen density
 * it needs is read in onCreate, so cards should be inflated only after that.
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
public class InflaterFragment extends AnalyticsFragment {
	
	//=============================================================================================
	// VARIABLES
	//=============================================================================================	
	
	float density;

	//=============================================================================================
	// CREATOR
	//=============================================================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
        //-----------------------------------------------
        // calcola rapporto di scala
        //-----------------------------------------------
		
        density = getResources().getDisplayMetrics().density;
		
	}

	
	//=============================================================================================
	// INFLATE METHODS
	//=============================================================================================	
	
	public final LinearLayout inflateScheda(SchedaClass dettaglioScheda, int color, int posizione) {
		// Short form with no resizing, so the template's own width and padding apply.
		return inflateScheda(dettaglioScheda, color, posizione, false, 0, 0);
	}
	
	public final LinearLayout inflateScheda(SchedaClass dettaglioScheda, int color, int posizione, boolean sizeChange, double schedaLarghezza, double schedaLaterale) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		LinearLayout templateScheda = (LinearLayout)inflater.inflate(R.layout.template_scheda, null);
		
		// The position is stored as the view tag, so code holding the card can read back which
		// item it was built for.
		templateScheda.setTag(posizione);		
		
		//----------------------------------------------------------------
		// modifica, se necessario, le dimensioni e il padding
		//----------------------------------------------------------------
		
		if(sizeChange) {
			// definisci la misura del contenitore
			RelativeLayout container=(RelativeLayout)templateScheda.findViewById(R.id.templateSchedaContainer);
			// Sizes are given in dp. At density 2, a width of 150 becomes 300 px and a side value
			// of 8 becomes 16 px of left and right padding; top and bottom padding are set to 0.
			container.getLayoutParams().width=(int) Math.round(schedaLarghezza*density);
			container.setPadding((int) Math.round(schedaLaterale*density), 0, (int) Math.round(schedaLaterale*density), 0);
		}
		
		//----------------------------------------------------------------
		// seleziona immagine
		//----------------------------------------------------------------
		
		ImageView immagine = (ImageView) templateScheda.findViewById(R.id.templateSchedaImmagine);
		// A local resource id takes priority, and -1 means there is none. Next, a non-empty URL is
		// passed to Shutterbug's shared manager to load into the view. With neither, the
		// template's own image stays.
		if(dettaglioScheda.imageResourceID != -1) {
			immagine.setImageResource(dettaglioScheda.imageResourceID);
		} else if(!dettaglioScheda.imageUrl.equals("")) {
			ShutterbugManager.getSharedImageManager(activity.getBaseContext()).download(dettaglioScheda.imageUrl, immagine);
		} 
		
		//----------------------------------------------------------------
		// imposta colore barra superiore, titolo e testo
		//----------------------------------------------------------------
		
		ImageView topColor=(ImageView)templateScheda.findViewById(R.id.templateSchedaTopColor);
		topColor.setBackgroundColor(color);
		
		TextView titolo = (TextView) templateScheda.findViewById(R.id.templateSchedaTitolo);
		// The Italian locale keeps upper-casing the same whatever the device language is.
		titolo.setText(dettaglioScheda.titolo.toUpperCase(Locale.ITALIAN));
		
		TextView descrizione = (TextView) templateScheda.findViewById(R.id.templateSchedaDescrizione);
		descrizione.setText(dettaglioScheda.descrizione);
		
		// The fonts come from the host activity, so it must have run its onCreate for the DINLight
		// face to be loaded.
		activity.setFontFace(titolo, "DINLight");
		activity.setFontFace(descrizione, "DINLight");

		return templateScheda;
	}	
	
}
