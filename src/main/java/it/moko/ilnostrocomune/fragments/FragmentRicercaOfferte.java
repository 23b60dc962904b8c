/*
 * Simple offer search screen with a name field and search icon, a result list, and a button
 * leading to the advanced search. onActivityCreated colours the top band and wires the controls in
 * compila. onStart binds the list and forwards its item clicks to the inherited
 * localOnItemClickListener. The icon passes the field's text to OnRicercaOfferteListener, while
 * the advanced-search button and its label both go to the inherited localOnClickListener.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterRicercaFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentRicercaOfferte extends InflaterRicercaFragment {
	
	/**
	 * Reset to an empty list on each onActivityCreated.
	 */
	public ArrayList<TemplateDettaglioParams> listaParametri; 
	
	ImageView topColor;
	int colorID;
	TemplateDettaglioParams params;
	
	TextView descrizione;
	TextView title;
	
	List<String> listaOfferte;
	ListView lista;
	EditText ricercaNominativa;
	
	private OnRicercaOfferteListener mListener;
	
	public void setOnRicercaOfferteListener (OnRicercaOfferteListener currentOnRicercaOfferteListener) {
        mListener = currentOnRicercaOfferteListener;
    }
	
	/**
	 * Receives the raw field text. Nothing is trimmed or checked, so an empty string is passed on
	 * as it is.
	 */
	public interface OnRicercaOfferteListener {	
		public void onRicerca(String nominativo);
	}
	
	@Override
    public void onStart() {
		super.onStart();
		// Looked up on every start, replacing the click handler set before.
		lista = (ListView) activity.findViewById(R.id.fragmentRicercaOfferteLista);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (localOnItemClickListener != null) {
                    localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
                }
            }
        });
}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	   activity.setTitle("OFFERTE SPECIALI");
	   
	   // Ritorna la vista finita
	   return inflater.inflate(R.layout.fragment_ricerca_offerte, container, false);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Definisco il colore della fascia superiore
        colorID = R.color.fascia_offerte;
 		
 		// Applico il colore della fascia superiore
 		topColor = (ImageView) activity.findViewById(R.id.fragmentRicercaOfferteTopColor); topColor.setBackgroundColor(getResources().getColor(colorID));
         
        // Compilo i campi
        compila();
        
        listaParametri = new ArrayList<TemplateDettaglioParams>();
        
	}
	
	
	private void compila() {
		
		// Compilo i campi del form di ricerca
		ricercaNominativa = (EditText) activity.findViewById(R.id.fragmentRicercaOfferte_nominativa); activity.setFontFace(ricercaNominativa, "MyriadProRegular");
		
		// Aggiungo il listener per avviare la ricerca
		ImageView ricercaNominativaImmagine = (ImageView) activity.findViewById(R.id.fragmentRicercaOfferte_nominativaImmagine);
		ricercaNominativaImmagine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The text is read when the icon is tapped, so edits made up to the tap are
                // included.
                if (mListener != null) mListener.onRicerca(ricercaNominativa.getText().toString());
			}
		});
		
		// Parte il gestore al tocco del pulsante ricerca avanzata
		LinearLayout ricercaAvanzataButton = (LinearLayout) activity.findViewById(R.id.fragmentRicercaOfferte_ricercaAvanzataButton);
		TextView ricercaAvanzataButtonTesto = (TextView) activity.findViewById(R.id.fragmentRicercaOfferte_ricercaAvanzataButtonTesto);
		activity.setFontFace(ricercaAvanzataButtonTesto, "MyriadProRegular");
		ricercaAvanzataButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (localOnClickListener != null) {
					// Tagging the tapped view with 0 lets the shared handler treat the layout and
					// its label alike. The tag is set only when a listener exists.
					v.setTag(0); localOnClickListener.onClick(v);
				}
				
			}
		});
		// The label gets its own handler, so a tap on the text alone also reaches
		// localOnClickListener with the same tag.
		ricercaAvanzataButtonTesto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (localOnClickListener != null) {
					v.setTag(0); localOnClickListener.onClick(v);
				}
				
			}
		});
		
		
	}
	
	

}
