package it.moko.ilnostrocomune.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tekle.oss.android.animation.AnimationFactory;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.BoxDettaglioListaComplessaAdapter;
import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.NewsClass;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterFragment;
import it.moko.ilnostrocomune.library.ViewProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the minors' rights and health section as two boxes, each a separate copy of one list
 * template with its own title, image and coloured top bar. Both lists are filled from
 * diritti_salute.json whenever onReload is called. Taps on either list go to the listener
 * inherited from InflaterFragment, and the list's tag tells the two apart. The matching detail
 * data sits at the same position in listaParametriDiritti or listaParametriSalute. On non-tablet
 * devices two buttons flip a ViewFlipper between two cards, tracked in currentCard.
 */
@SuppressLint("InflateParams")
public class FragmentDirittiESalute extends InflaterFragment{
	
	/**
	 * Colour resource id, passed into every detail params object. The field color holds the
	 * resolved colour value used for the views here.
	 */
	int colorID;
	
	/*
	 * Lista dei parametri diritti
	 */
	public ArrayList<TemplateDettaglioParams> listaParametriDiritti;
	
	/*
	 * Lista dei parametri salute
	 */
	public ArrayList<TemplateDettaglioParams> listaParametriSalute;
	
	/*
	 * Valori interi utilizzati per mantenere traccia delle schede visualizzate
	 * dall'utente.
	 */
	int currentCard = 1;
	
	/**
	 * The two lists come from separate inflations of one template, so each is found through its
	 * own box content view rather than through the activity.
	 */
	ListView listaSalute;
	ListView listaDiritti;

	/**
	 * Assigned only on non-tablet devices and stays null on tablets, where no flip buttons are
	 * wired.
	 */
	ViewFlipper viewFlipper;
	
	/*
	 * Informazioni per il colore scelto per la sezione in cui si sta navigando
	 */
	int color;
	
	
	public FragmentDirittiESalute() {
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.setTitle("DIRITTI DEI MINORI e SALUTE");
		return inflater.inflate(R.layout.fragment_diritti_e_salute, container, false);
	}
	/**
	 * Nella onActivityCreated vengono riferite le View presenti nel layout
	 * e impostato l'OnItemClickListener utilizzato per l'apertura del
	 * dettaglio. Inoltre vengono inizializzate le ArrayList dei parametri.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		colorID = R.color.fascia_diritti_e_salute;
		// Resolved once here and reused for both top bars.
		color = getResources().getColor(colorID);
		
		RelativeLayout 	boxDiritti = (RelativeLayout) activity.findViewById(R.id.fragmentDirittiESaluteBoxDiritti),
						boxSalute = (RelativeLayout) activity.findViewById(R.id.fragmentDirittiESaluteBoxSalute);
		
		// The same template is inflated twice with no parent, and each copy is then added to its
		// own box. Both copies share ids, so every lookup from here on goes through the specific
		// content view.
		View 	boxDirittiContent = activity.getLayoutInflater().inflate(R.layout.template_box_dettaglio_fluido, null),
				boxSaluteContent = activity.getLayoutInflater().inflate(R.layout.template_box_dettaglio_fluido, null);

		
		TextView 	titoloDiritti = (TextView) boxDirittiContent.findViewById(R.id.templateBoxDettaglioFluidoTitolo),
					titoloSalute = (TextView) boxSaluteContent.findViewById(R.id.templateBoxDettaglioFluidoTitolo);
		
		ImageView 	immagineDiritti = (ImageView) boxDirittiContent.findViewById(R.id.templateBoxDettaglioFluidoImmagine),
					immagineSalute = (ImageView) boxSaluteContent.findViewById(R.id.templateBoxDettaglioFluidoImmagine),
					topColorDiritti = (ImageView) boxDirittiContent.findViewById(R.id.templateBoxDettaglioFluidoTopColor),
					topColorSalute = (ImageView) boxSaluteContent.findViewById(R.id.templateBoxDettaglioFluidoTopColor);
		
		listaDiritti = (ListView) boxDirittiContent.findViewById(R.id.templateBoxDettaglioFluidoLista);
		listaSalute = (ListView) boxSaluteContent.findViewById(R.id.templateBoxDettaglioFluidoLista);

		titoloDiritti.setText("DIRITTI DEI MINORI");
		activity.setFontFace(titoloDiritti, "DINLight");
		
		titoloSalute.setText("SALUTE e BENESSERE");
		activity.setFontFace(titoloSalute, "DINLight");
		
		// Box images are fixed local drawables, not values read from the JSON. The same drawables
		// are passed to the adapters later.
		immagineDiritti.setImageResource(R.drawable.minori);
		immagineSalute.setImageResource(R.drawable.salute);
		
		topColorDiritti.setBackgroundColor(color);
		topColorSalute.setBackgroundColor(color);

		
		boxDiritti.addView(boxDirittiContent);
		boxSalute.addView(boxSaluteContent);
		
		// The forwarded AdapterView carries this tag, and that is what separates a tap in the
		// rights list from one in the health list, since both lists forward to the same listener.
		listaDiritti.setTag("diritti");
		listaSalute.setTag("salute");

		listaSalute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (localOnItemClickListener != null) {
					localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3); 
				}
			}
		});
		
		listaDiritti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if (localOnItemClickListener != null) {
					localOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3); 
				}
			}
		});
		
		// Created empty so both fields are non-null before the first reload. popolaDirittiESalute
		// later replaces these lists instead of appending to them.
		listaParametriDiritti = new ArrayList<TemplateDettaglioParams>();
		listaParametriSalute = new ArrayList<TemplateDettaglioParams>();
		
		
		// The card buttons and the flipper are wired only on non-tablet devices. On tablets this
		// whole block is skipped.
		if (!activity.isTablet()) {
			
			RelativeLayout 	pulsanteCardUno = (RelativeLayout) activity.findViewById(R.id.fragmentDirittiESalutePulsanteCardUno),
							pulsanteCardDue = (RelativeLayout) activity.findViewById(R.id.fragmentDirittiESalutePulsanteCardDue);

			// Uses ViewProcessor to visit the views of each button and applies the font to those
			// that are TextViews.
			ViewProcessor wp = new ViewProcessor();
		
			wp.arrayWalk( pulsanteCardUno , new ViewProcessor.ViewWalker() {
				@Override
				public void process(View v) {
					if (v instanceof TextView ) {
						TextView testo = (TextView) v;
						activity.setFontFace(testo, "DINLight");
					}
				}
			});

			wp.arrayWalk( pulsanteCardDue , new ViewProcessor.ViewWalker() {
				@Override
				public void process(View v) {
					if (v instanceof TextView ) {
						TextView testo = (TextView) v;
						activity.setFontFace(testo, "DINLight");
					}
				}
			});
			
			
			viewFlipper = (ViewFlipper) activity.findViewById(R.id.fragmentDirittiESaluteViewFlipper);
			currentCard = 1; // a newly made view shows card 1
			
			// Each button flips only when the other card is showing, so tapping the button of the
			// current card does nothing. For example, from card 2 a tap here runs a 250 ms
			// right-to-left flip and sets currentCard to 1.
			pulsanteCardUno.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentCard == 2) {
						AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 250L);
						currentCard = 1;
					}
				}
			});
			
			// Mirror of the first button: from card 1 it flips left-to-right and records card 2.
			pulsanteCardDue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentCard == 1 ) {
						AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 250L);
						currentCard = 2;
					}
				}
			});
		}

	}
	
	@Override
	public void onReload() {
		super.onReload();
		popolaDirittiESalute();
	}

	/**
	 * Reads diritti_salute.json, builds the entries for rights and for health, and installs two
	 * new adapters together with their detail params. The top object holds diritti and salute.
	 * Each holds a struttura object keyed by id and an ordine array listing those ids in display
	 * order.
	 */
	public void popolaDirittiESalute() {
		
		String stringJSONDirittiSalute = null;
		
		
		// A failed read leaves the string null, so the method does nothing and the current lists
		// and params stay as they were.
		try {
	        stringJSONDirittiSalute = activity.gestoreFile.read("diritti_salute.json");
	    } catch (Exception e) {
			
		}
		
		
		if (stringJSONDirittiSalute != null) {
			
			ArrayList<NewsClass> listaSchedeDiritti = new ArrayList<NewsClass>();
			ArrayList<NewsClass> listaSchedeSalute = new ArrayList<NewsClass>();
			// This file's params replace the lists only together with the new adapters.
			ArrayList<TemplateDettaglioParams> parametriDiritti = new ArrayList<TemplateDettaglioParams>();
			ArrayList<TemplateDettaglioParams> parametriSalute = new ArrayList<TemplateDettaglioParams>();
			
			try {
				
				JSONObject datiDirittiSalute = new JSONObject(stringJSONDirittiSalute);
				JSONObject datiDirittiJSON = datiDirittiSalute.getJSONObject("diritti");
				JSONObject datiSaluteJSON = datiDirittiSalute.getJSONObject("salute");

				
				//RECUPERO E INSERISCO I DIRITTI NELLA LISTA
				
			 	JSONObject dirittiJSON = datiDirittiJSON.getJSONObject("struttura");
			 	// Iteration follows ordine_diritti, not the key order of struttura. An id listed
			 	// there but absent from struttura throws, which ends the load.
			 	JSONArray listaDirittiJSON = datiDirittiJSON.getJSONArray("ordine_diritti");

			 	int numeroDiritti = listaDirittiJSON.length();
			 	
			 	for(int i = 0; i < numeroDiritti; i++) {

			 		String idDiritto = listaDirittiJSON.getString(i);
			 		JSONObject datiDiritti = dirittiJSON.getJSONObject(idDiritto);
			 		JSONArray listaImmagini = datiDiritti.getJSONArray("lista_immagini");
			 		
			 		String 	titolo = datiDiritti.getString("titolo"),
			 				descrizione = datiDiritti.getString("descrizione"),
			 				immagineUrl = "";
			 		
			 		
			 		ArrayList<ItemListaImmagini> 
			 			listaImmaginiDiritti = new ArrayList<ItemListaImmagini>();
			 		
			 		int dimensioneLista = listaImmagini.length();
			 		
			 		// The first image doubles as the list thumbnail, and every image, the first
			 		// included, goes to the detail gallery paired with the title. With no images
			 		// the thumbnail URL stays empty and the gallery list is empty.
			 		if (dimensioneLista > 0) {
			 			immagineUrl = listaImmagini.getString(0);
			 			for (int j = 0; j < dimensioneLista; j++) {
			 				listaImmaginiDiritti.add(new ItemListaImmagini(listaImmagini.getString(j), titolo));
			 			}
			 		}
			 		
			 		// The card and its params are appended in the same iteration, so position i in
			 		// listaSchedeDiritti and in parametriDiritti refers to the same id. Only the
			 		// id, title, description and thumbnail URL are filled, and the other arguments
			 		// are empty strings.
			 		listaSchedeDiritti.add(new NewsClass(idDiritto, titolo, "", descrizione, "", "", "", "", immagineUrl));
			 		
			 		parametriDiritti.add(new TemplateDettaglioParams(
			 				colorID, 
			 				titolo, 
			 				descrizione, 
			 				listaImmaginiDiritti));
			 	}
			 	
			 	//RECUPERO E INSERISCO LA SALUTE NELLA LISTA
			 	
			 	JSONObject saluteJSON = datiSaluteJSON.getJSONObject("struttura");
			 	// Same steps as the rights section, driven by ordine_salute and the salute
			 	// struttura.
			 	JSONArray listaSaluteJSON = datiSaluteJSON.getJSONArray("ordine_salute");

			 	int numeroSalute = listaSaluteJSON.length();
			 	
			 	for(int i = 0; i < numeroSalute; i++) {

			 		String idSalute = listaSaluteJSON.getString(i);
			 		JSONObject datiSalute = saluteJSON.getJSONObject(idSalute);
			 		JSONArray listaImmagini = datiSalute.getJSONArray("lista_immagini");
			 		
			 		String 	titolo = datiSalute.getString("titolo"),
			 				descrizione = datiSalute.getString("descrizione"),
			 				immagineUrl = "";
			 		
			 		
			 		ArrayList<ItemListaImmagini> 
			 			listaImmaginiSalute = new ArrayList<ItemListaImmagini>();
			 		
			 		int dimensioneLista = listaImmagini.length();
			 		
			 		if (dimensioneLista > 0) {
			 			immagineUrl = listaImmagini.getString(0);
			 			for (int j = 0; j < dimensioneLista; j++) {
			 				listaImmaginiSalute.add(new ItemListaImmagini(listaImmagini.getString(j), titolo));
			 			}
			 		}
			 		
			 		// Appended in step with parametriSalute, which keeps positions aligned as in
			 		// the rights list.
			 		listaSchedeSalute.add(new NewsClass(idSalute, titolo, "", descrizione, "", "", "", "", immagineUrl));
			 		
			 		parametriSalute.add(new TemplateDettaglioParams(
			 				colorID, 
			 				titolo, 
			 				descrizione, 
			 				listaImmaginiSalute));
			 	}
					
			} catch (Exception e) {
				// Any error in either section aborts both. Neither adapter is set, even if the
				// rights section parsed fully. Both parameter lists keep their previous entries.
				e.printStackTrace();
				return;
			}
			
			BoxDettaglioListaComplessaAdapter adapterDiritti = new BoxDettaglioListaComplessaAdapter(
					activity, 
					activity.getLayoutInflater(), 
					listaSchedeDiritti,
					R.drawable.minori);
			
			BoxDettaglioListaComplessaAdapter adapterSalute = new BoxDettaglioListaComplessaAdapter(
					activity, 
					activity.getLayoutInflater(), 
					listaSchedeSalute,
					R.drawable.salute);
			
			// The fields are swapped before the adapters are set. By the time either list can
			// report a tap on a new item, the params at that position belong to the new data.
			listaParametriDiritti = parametriDiritti;
			listaParametriSalute = parametriSalute;
			listaDiritti.setAdapter(adapterDiritti);
			listaSalute.setAdapter(adapterSalute);
			
		}
	}
	
}
