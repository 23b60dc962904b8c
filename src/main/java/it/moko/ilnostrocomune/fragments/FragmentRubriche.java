/*
 * Shows a fixed set of three cards, each built by the inherited inflateScheda in the rubriche
 * colour and stacked in a LinearLayout. A tap on any card goes to the inherited
 * localOnClickListener.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.SchedaClass;
import it.moko.ilnostrocomune.components.InflaterFragment;

import java.util.ArrayList;

public class FragmentRubriche extends InflaterFragment {
    
    /**
     * Refilled from scratch in onActivityCreated, so the three entries are built once per view
     * creation.
     */
    public ArrayList<SchedaClass> listaSchede = new ArrayList<SchedaClass>();
    
    LinearLayout lista;
    int color;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
       activity.setTitle("RUBRICHE");
       // Ritorna la vista finita
       return inflater.inflate(R.layout.fragment_rubriche, container, false);
    
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Inizializzo i campi
        lista = (LinearLayout) activity.findViewById(R.id.fragmentRubricheLista);
        color  =  activity.getResources().getColor(R.color.fascia_rubriche);

        // Ho una lista di rubriche
        listaSchede = new ArrayList<SchedaClass>();
        listaSchede.add (new SchedaClass(R.drawable.maurizio_costanzo, "Maurizio\nCostanzo", "", "maurizio_costanzo"));
        listaSchede.add (new SchedaClass(R.drawable.david_parenzo, "David\nParenzo", "da \"il Pungiglione\"", "david_parenzo"));
		listaSchede.add (new SchedaClass(R.drawable.charlie_gnocchi, "Charlie\nGnocchi", "Mr. Neuro", "charlie_gnocchi"));

        // Costruisco il template
        int numeroSchede = listaSchede.size();
        for (int i = 0; i < numeroSchede; i++) {

           SchedaClass dettaglioScheda = listaSchede.get(i);
           
           // The index i is passed along with the colour, and cards are added in list order.
           LinearLayout templateScheda = inflateScheda(dettaglioScheda, color, i);
           templateScheda.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    // The tapped card view itself is passed on, so the handler tells the cards
                    // apart by the view.
                    if (localOnClickListener != null) localOnClickListener.onClick(v);
                
                }
            });

           lista.addView(templateScheda);
        }
        
    }

}
