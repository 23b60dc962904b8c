/*
 * Downloads the news feed when the view is created, saves it to news.json and then shows the saved
 * file. When the download task cannot be started, it shows a dialog and falls back to the copy
 * already saved. caricaNews parses a top-level JSON array into NewsClass rows for a NewsAdapter.
 * On phones, a touch on the list stops the parent from intercepting, so the list can scroll inside
 * a scrolling parent.
 */
package it.moko.ilnostrocomune.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.NewsAdapter;
import it.moko.ilnostrocomune.classes.NewsClass;
import it.moko.ilnostrocomune.components.InflaterFragment;
import it.moko.ilnostrocomune.library.AsyncJSONCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentNews extends InflaterFragment{
	
	ListView lista;
	TextView titolo,sottotitolo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_box_news, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//elementi grafici
		lista = (ListView) activity.findViewById(R.id.fragmentBoxNewsLista);
		titolo = (TextView) activity.findViewById(R.id.fragmentBoxNewsTitolo);
		sottotitolo = (TextView) activity.findViewById(R.id.fragmentBoxNewsSottoTitolo);
		//font
		activity.setFontFace(titolo, "DINLight");
		activity.setFontFace(sottotitolo, "DINLight");
		//listeners
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(localOnItemClickListener!=null)
					localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
			}
		});
		//impedisco lo scorrimento del layout padre a discapito della box news 
		if(!activity.isTablet()){
			lista.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					// Keeps the parent from taking over the gesture; returning false still lets
					// the ListView handle the touch itself.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
		}
		//download news
		downloadNews();
	}
	
	private void downloadNews(){
		AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod() {
			public void onPostExecute(String result) {
				// The result is written before parsing, so caricaNews reads back exactly what was
				// downloaded and later offline starts find the latest copy.
				activity.gestoreFile.save("news.json",result);
				caricaNews();
				
			}
		};
		
		AsyncJSONCall downloadNews = new AsyncJSONCall(activity,"http://www.app-server.example/app/news_viviamo_il_comune.php",callback,activity.gestoreLoading);
		
		// When eseguiTask returns false, the callback does not run, so the saved file is loaded
		// directly here.
		if(!downloadNews.eseguiTask()){
			activity.alert.showDialog("Impossibile recuperare le news. Verranno caricate le notizie salvate");
			caricaNews();
		}
	}
	
	private void caricaNews(){
		String stringJSONNews = null;
		
		//caricamento news
		try{
			stringJSONNews = activity.gestoreFile.read("news.json");
		}catch(Exception e){
			// Only the message is logged; the string stays null and the list is left as it was.
			Log.e("errore",""+e.getMessage());
		}
		
		if(stringJSONNews!=null){
			//lista NewsClass
			ArrayList<NewsClass> listaNews = new ArrayList<NewsClass>();
			
			try{
				JSONArray listaNewsJSON = new JSONArray(stringJSONNews);
				
				int listSize = listaNewsJSON.length();
				for(int i=0;i<listSize;i++){
					JSONObject newsJSON = listaNewsJSON.getJSONObject(i);
					
					// The row id is the position as text, e.g. "0" for the first news.
					listaNews.add(new NewsClass(""+i,
												newsJSON.getString("Titolo"),
												newsJSON.getString("Sottotitolo"),
												newsJSON.getString("Descrizione"),
												newsJSON.getString("Giornalista"),
												newsJSON.getString("Categoria"),
												newsJSON.getString("Data"),
												newsJSON.getString("Immagine"),
												newsJSON.getString("ImmagineGrande")));
				}
			}catch(Exception e){
				// Unlike the other fragments, the catch does not return: the adapter is still
				// installed with the news parsed before the failure, so invalid JSON replaces the
				// list with an empty one.
				e.printStackTrace();
			}
			
			NewsAdapter newsAdapter = new NewsAdapter(activity, activity.getLayoutInflater(), listaNews);
			
			lista.setAdapter(newsAdapter);
		}
	}
}
