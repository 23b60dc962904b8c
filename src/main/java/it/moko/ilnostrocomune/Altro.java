package it.moko.ilnostrocomune;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.moko.ilnostrocomune.adapter.SimpleAdapter;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;

import java.util.ArrayList;

/**
 * Menu of the other sections: the reserved area (Login) and the legal information.
 */
public class Altro extends AnalyticsActivity {
	
	ArrayList<String> listaVoci;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.altro);
		
		setTitle("ALTRO");
		
		// The row position picks the screen, so the order here is the order of the switch below.
		listaVoci = new ArrayList<String>();
		listaVoci.add("Area riservata");
		listaVoci.add("Info legali");
		
		ListView lista = (ListView) findViewById(R.id.altroLista);
		lista.setAdapter(new SimpleAdapter(this, getLayoutInflater(), listaVoci));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position) {
					case 0:
						historyStartActivity(new Intent(self,Login.class));
						break;
						
					case 1:
						historyStartActivity(new Intent(self,InfoLegali.class));
						break;
						
					default:
						break;
				}
			}
		});
	}
}
