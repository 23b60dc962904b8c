/*
 * Shows each InserzionistaClass search result as a row with its title and an address built from
 * the non-blank address parts, both in DIN Light. Tapping a row opens DettaglioInserzionista,
 * passing the result's jsonString as the "JSON" extra through the hosting activity's
 * historyStartActivity. Rows alternate background colour by position parity.
 */
package it.moko.ilnostrocomune.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.moko.ilnostrocomune.DettaglioInserzionista;
import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.custom.ViviamoIlComuneActivity;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ListaRisultatiRicercaAdapter extends ArrayAdapter<InserzionistaClass>	{
	
	LayoutInflater	globalInflater;
	Context 		context;
	Typeface 		DINLight;
	
	ArrayList<InserzionistaClass> listaElementi;
	
	public ListaRisultatiRicercaAdapter(Context context, LayoutInflater inflater, ArrayList<InserzionistaClass> items) {
		super(context, R.layout.template_elemento_risultato_ricerca, items);
		this.globalInflater 	= inflater;
		this.listaElementi 		= items;
		this.context 			= context;
		
		DINLight = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Light.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	if (convertView == null) { 
    		convertView = globalInflater.inflate(R.layout.template_elemento_risultato_ricerca, null); 
    	}
    	
    	if (position % 2 == 0)		{ convertView.setBackgroundColor( Color.parseColor("#FFFAFAFA") ); }
    	else						{ convertView.setBackgroundColor( Color.parseColor("#FFFFFFFF") ); }
    	
    	// Declared final so the click listener below can capture the item bound at this position.
    	final InserzionistaClass inserzionista = listaElementi.get(position);
    	
    	TextView titolo = (TextView)convertView.findViewById(R.id.templateElementoRisultatoRicercaTitolo);
    	TextView luogo 	= (TextView)convertView.findViewById(R.id.templateElementoRisultatoRicercaLuogo); 
    	
    	// Each part is skipped when blank after trimming, and every kept part except provincia is
    	// followed by a space. E.g. indirizzo "Via Roma 1", cap "", localita "Pisa", provincia
    	// "PI" gives "Via Roma 1 Pisa PI"; with provincia blank it gives "Via Roma 1 Pisa " with a
    	// trailing space. All four fields must be non-null, since trim is called on each.
    	String indirizzoCompleto =
    			(inserzionista.indirizzo.trim().equals("") ? "" : inserzionista.indirizzo+" ") + 
    			(inserzionista.cap.trim().equals("") ? "" : inserzionista.cap+" ") + 
    			(inserzionista.localita.trim().equals("") ? "" : inserzionista.localita+" ") + 
    			(inserzionista.provincia.trim().equals("") ? "" : inserzionista.provincia);
    	
    	titolo.setText(inserzionista.titolo);
    	luogo.setText(indirizzoCompleto);
    	
    	setFontFace(titolo);
    	setFontFace(luogo);
    	
    	// A new listener is attached on every bind, so a recycled row opens the item now at its
    	// position, not the one it showed before.
    	convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.d("ListAdapter","elemento cliccato");
				
				// The cast below requires the adapter's context to be a ViviamoIlComuneActivity;
				// any other context throws ClassCastException on click.
				Intent vaiDettaglioInserzionista = new Intent(context, DettaglioInserzionista.class);
				vaiDettaglioInserzionista.putExtra("JSON", inserzionista.jsonString);
				((ViviamoIlComuneActivity)context).historyStartActivity(vaiDettaglioInserzionista);
				
			}
		});
		
        return convertView;
    }
	
	private void setFontFace(TextView currentTextView) {
		currentTextView.setTypeface(DINLight);
	}

}
