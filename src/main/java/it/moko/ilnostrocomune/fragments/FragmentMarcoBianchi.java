/*
 * Fills a fixed gastronomy detail layout with the title, subtitle and description of a
 * TemplateDettaglioParams and tints the top strip and headings. It makes each ImageView in the
 * image strip open ImmagineFullscreen with the drawable named by that view's tag. setArguments
 * must be called before onActivityCreated, because compila reads params unconditionally. The
 * recipe-book button forwards its clicks to localOnClickListener.
 */
package it.moko.ilnostrocomune.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.moko.ilnostrocomune.ImmagineFullscreen;
import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterFragment;
import it.moko.ilnostrocomune.library.ViewProcessor;

@SuppressLint("InflateParams")
public class FragmentMarcoBianchi extends InflaterFragment{

	LinearLayout vaiRicettario;
	TemplateDettaglioParams params;
	TextView descrizione,title;
	
	/**
	 * Required before onActivityCreated; without it compila dereferences a null params.
	 */
	public void setArguments(TemplateDettaglioParams params){
		this.params = params;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.setTitle("GASTRONOMIA E RICETTE");
		return inflater.inflate(R.layout.marco_bianchi, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		compila();
		
	}
	
	private void compila(){
		ImageView topColor = (ImageView) activity.findViewById(R.id.marcoBianchiTopColor);
		TextView sottotitolo = (TextView) activity.findViewById(R.id.marcoBianchiSubtitle);
		descrizione = (TextView) activity.findViewById(R.id.marcoBianchiDescrizione);
		title = (TextView) activity.findViewById(R.id.marcoBianchiTitle);
		
		vaiRicettario = (LinearLayout) activity.findViewById(R.id.marcoBianchiVaiRicettarioButton);
		vaiRicettario.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(localOnClickListener!=null)
					localOnClickListener.onClick(v);
			}

		});
		
		LinearLayout listaImmagini = (LinearLayout) activity.findViewById(R.id.marcoBianchiListaImmagini);
		int color;
		// An explicit colour string wins over the resource id, e.g. "#FF8800" goes through
		// Color.parseColor, which throws IllegalArgumentException on text it cannot read.
		if(params.color == null)
			color = activity.getResources().getColor(params.colorID);
		else 
			color = Color.parseColor(params.color);
		
		final ViewProcessor vp = new ViewProcessor();
		// Every ImageView reached by the walk gets its own fullscreen listener; views of other
		// types are left untouched.
		vp.arrayWalk(listaImmagini, new ViewProcessor.ViewWalker() {
			public void process(View v) {
				if(v instanceof ImageView){
					v.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							Intent fullscreen = new Intent(activity,ImmagineFullscreen.class);
							
							// The tag must be a drawable name as a String; getIdentifier returns 0
							// when no drawable has that name, and that 0 is passed on as the image
							// id.
							int idImmagine = getResources().getIdentifier((String)v.getTag(), "drawable", activity.getPackageName());
							
							fullscreen.putExtra("immagine", idImmagine);
							// Tells the fullscreen activity that "immagine" carries a drawable
							// resource id rather than another kind of image source.
							fullscreen.putExtra("imageType", "drawable");
							startActivity(fullscreen);
						}
					});
				}
				
			}
		});
		
		topColor.setBackgroundColor(color);
		
		title.setTextColor(color);
		sottotitolo.setTextColor(color);
		
		activity.setFontFace(title, "DINLight");
		activity.setFontFace(sottotitolo, "DINLight");
		activity.setFontFace(descrizione, "DINLight");
		
		title.setText(params.titolo);
		descrizione.setText(params.descrizione);
		sottotitolo.setText(params.sottotitolo);
	}
}
