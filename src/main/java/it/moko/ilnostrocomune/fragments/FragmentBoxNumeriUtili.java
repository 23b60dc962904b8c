/*
 * Lists useful phone numbers for one category. setArguments must run before onCreateView, which
 * uses the upper-cased name as the activity title. onActivityCreated binds the shared detail
 * template's views and styles the header. Each onStart then reads numeri_utili.json through the
 * activity's file manager, takes the array stored under the category id and gives the list adapter
 * one NumeroClass per entry.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.BoxDettaglioNumeriAdapter;
import it.moko.ilnostrocomune.classes.NumeroClass;
import it.moko.ilnostrocomune.components.InflaterFragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentBoxNumeriUtili extends InflaterFragment{

	String idCategoria, titoloCategoria;
	
	ListView lista;
	ImageView immagine;
	TextView titolo;
	ImageView topColor;
	
	public void setArguments(String idCategoria, String nomeCategoria) {
		this.idCategoria = idCategoria;
		// Upper-cased with Italian locale rules; a null name throws NullPointerException here.
		this.titoloCategoria = nomeCategoria.toUpperCase(Locale.ITALIAN);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		this.activity.setTitle(this.titoloCategoria );
    	return inflater.inflate(R.layout.template_box_dettaglio, container, false);

	}

	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		this.lista = (ListView) this.activity.findViewById(R.id.templateBoxDettaglioLista);
		this.immagine = (ImageView) this.activity.findViewById(R.id.templateBoxDettaglioImmagine);
		this.titolo = (TextView) this.activity.findViewById(R.id.templateBoxDettaglioTitolo);
		this.topColor = (ImageView) this.activity.findViewById(R.id.templateBoxDettaglioTopColor);
		
		//inizializzo dati
		this.topColor.setBackgroundColor(getResources().getColor(R.color.fascia_numeri_utili));
    	this.immagine.setBackgroundResource(R.drawable.numeri_utili);
    	this.titolo.setText(this.titoloCategoria);

		//font
		this.activity.setFontFace(this.titolo, "DINLight");

	}

	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the fragment rebuilds the adapter from the file's
		// current contents.
		popolaDatiNumeri();
	}

	private void popolaDatiNumeri(){

		String stringJSONNumeri = null;

		// Any read failure is swallowed and leaves the string null, so nothing below runs and the
		// list keeps whatever adapter it had, or none.
		try{
			stringJSONNumeri = this.activity.gestoreFile.read("numeri_utili.json");
		}catch (Exception e) {
		}

		if(stringJSONNumeri != null){

			ArrayList<NumeroClass> listaSchedeNumeriUtili = new ArrayList<NumeroClass>();
			//recupero i numeri dal json
			try {
				
				JSONObject datiNumeriUtili = new JSONObject(stringJSONNumeri);

				// A missing category key, or one that is not an array, throws, and the catch
				// returns without setting an adapter; e.g. {"12":[{...},{...}]} with idCategoria
				// "12" yields two rows.
				JSONArray listaNumeri = datiNumeriUtili.getJSONArray(this.idCategoria);
				int numeroNumeri = listaNumeri.length();

				for(int i = 0; i < numeroNumeri; i++){
					
					JSONObject datiNumero = listaNumeri.getJSONObject(i);
					String numero = datiNumero.getString("numero");
					String ente = datiNumero.getString("ente");
					String indirizzo = datiNumero.getString("indirizzo");
					
					// The loop index becomes the row id, so ids follow file order from 0, and
					// every row gets the green phone icon.
					listaSchedeNumeriUtili.add(new NumeroClass(i, numero, ente, indirizzo, R.drawable.telefono_green, -1));
				}

			} catch (Exception e) {
				// One entry lacking numero, ente or indirizzo aborts the whole list, not just that
				// row.
				e.printStackTrace();
				return;
			}

			BoxDettaglioNumeriAdapter adapter = new BoxDettaglioNumeriAdapter(this.activity, this.activity.getLayoutInflater(), listaSchedeNumeriUtili);
			this.lista.setAdapter(adapter);
		}
	}
}
