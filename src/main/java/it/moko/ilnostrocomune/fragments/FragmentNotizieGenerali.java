/*
 * Shows general news from the local file "news.json" in one ListView. onActivityCreated binds the
 * list and its colour strip and forwards item clicks to localOnItemClickListener when one is set.
 * onReload calls caricaNews, which parses the file as a JSON array of objects and installs a fresh
 * NewsGeneraliAdapter. caricaNews uses lista, so onActivityCreated must run first.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.NewsGeneraliAdapter;
import it.moko.ilnostrocomune.classes.NewsClass;
import it.moko.ilnostrocomune.components.InflaterFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNotizieGenerali extends InflaterFragment
{
	ListView lista;
	ImageView topColor;
	int colorID, color;

	public ArrayList<NewsClass> listaNews;

	public FragmentNotizieGenerali()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_box_notizie_generali, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		activity.setTitle("ULTIME NOTIZIE");

		colorID = R.color.fascia_news_comune;
		lista = (ListView) activity.findViewById(R.id.fragmentBoxNotizieGeneraliLista);
		topColor = (ImageView) activity.findViewById(R.id.fragmentBoxNotizieGeneraliTopColor);

		topColor.setBackgroundColor(getResources().getColor(colorID));

		lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (localOnItemClickListener != null) localOnItemClickListener.onItemClick(parent,view,position,id);
			}
		});

		// listaNews is non-null but empty until caricaNews parses a file.
		listaNews = new ArrayList<NewsClass>();
	}

	@Override
	public void onReload()
	{
		super.onReload();
		caricaNews();
	}

	public void caricaNews()
	{
		String stringJSONNews = null;
		try
		{
			//recupero le notizie
			stringJSONNews = activity.gestoreFile.read("news.json");
		}
		catch (Exception e)
		{
			// On a read failure the error is only logged, stringJSONNews stays null, and the list
			// keeps its current adapter.
			Log.e("errore", "" + e.getMessage());
		}

		//se la stringa non e' nulla creo l'arraylist
		if (stringJSONNews != null)
		{
			listaNews = new ArrayList<NewsClass>();

			try
			{
				JSONArray listaNewsJSON = new JSONArray(stringJSONNews);
				JSONObject newsJSON;
				int listSize = listaNewsJSON.length();
				for (int i = 0; i < listSize; i++)
				{
					newsJSON = listaNewsJSON.getJSONObject(i);
					// The id is the object's position in the array, so the third object gets "2",
					// and ids restart at "0" on each load.
					listaNews.add(new NewsClass(i + "",

					newsJSON.getString("Titolo"), newsJSON.getString("Sottotitolo"),

					newsJSON.getString("Descrizione"),

					newsJSON.getString("Giornalista"), newsJSON.getString("Categoria"),

					newsJSON.getString("Data"),

					newsJSON.getString("Immagine"),

					newsJSON.getString("ImmagineGrande")

					));
				}

			}
			catch (Exception e)
			{
				// A missing key ends the loop, but the adapter below is still set with the items
				// parsed before it; if the second object lacks "Data", only the first is shown.
				e.printStackTrace();
			}

			NewsGeneraliAdapter newsAdapter = new NewsGeneraliAdapter(activity, activity.getLayoutInflater(), listaNews);
			lista.setAdapter(newsAdapter);
		}
	}
}
