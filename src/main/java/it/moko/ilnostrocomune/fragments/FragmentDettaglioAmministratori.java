/*
 * Fills a detail page for one administrator from an AmministratoriClass value handed over before
 * the fragment's activity is created. Title, name, description, mail and photo are written into
 * the inflated layout and coloured with the section's colour. When an address is present, tapping
 * it opens a mail app chooser.
 */
package it.moko.ilnostrocomune.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.AmministratoriClass;
import it.moko.ilnostrocomune.components.InflaterFragment;

import uk.co.deanwild.flowtextview.FlowTextView;

@SuppressLint("InflateParams")
public class FragmentDettaglioAmministratori extends InflaterFragment{

	/**
	 * Set only through setArguments. compila reads it without a null check, so it must be assigned
	 * before onActivityCreated runs.
	 */
	AmministratoriClass params;
	
		
	/**
	 * An overload that takes the data object itself rather than a Bundle, and keeps it only in
	 * this field.
	 */
	public void setArguments(AmministratoriClass params) {
		this.params = params;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.template_dettaglio_amministratori, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		compila();
	}
	
	private void compila() {
		
		// Views are looked up through the activity, so the layout inflated in onCreateView must
		// already be attached when compila runs from onActivityCreated.
		ImageView 	topColor = (ImageView) activity.findViewById(R.id.templateDettaglioAmministratoriTopColor),
					foto = (ImageView) activity.findViewById(R.id.templateDettaglioAmministratoriFoto);
			
		TextView 	title = (TextView) activity.findViewById(R.id.templateDettaglioAmministratoriTitle),
					nominativo = (TextView) activity.findViewById(R.id.templateDettaglioAmministratoriNominativo),
					mailDescription = (TextView) activity.findViewById(R.id.templateDettaglioAmministratoriMailDescription),
					mailContent = (TextView) activity.findViewById(R.id.templateDettaglioAmministratoriMailContent);
		
		FlowTextView descrizione = (FlowTextView) activity.findViewById(R.id.templateDettaglioAmministratoriDescrizione);
					
		LinearLayout mailBox = (LinearLayout) activity.findViewById(R.id.templateDettaglioAmministratoriMail);
		
		descrizione.setTextSize(16);
		
		// params.colorID is a colour resource id, resolved here to a colour value. Name, title,
		// top bar and mail address share it, while the description and mail label use a fixed
		// grey.
		int color = activity.getResources().getColor(params.colorID);
		int colorDescription = Color.parseColor("#FF777777");
		
		topColor.setBackgroundColor(color);
		nominativo.setTextColor(color);
		title.setTextColor(color);
		mailContent.setTextColor(color);
		descrizione.setColor(colorDescription);
		mailDescription.setTextColor(colorDescription);
		
		activity.setFontFace(title, "DINLight");
		activity.setFontFace(nominativo, "DINLight");
		activity.setFontFace(descrizione, "DINLight");
		activity.setFontFace(mailDescription, "DINLight");
		activity.setFontFace(mailContent, "DINLight");
		
		title.setText(params.titoloSezione + " - " + params.ruolo);
		nominativo.setText(params.nome + " " + params.cognome);
		descrizione.setText(params.infoAggiuntive);
		mailDescription.setText("mail:");
		mailContent.setText(params.mail);
		
		// Requests a redraw of the flowing text view after its size, colour, font and text were
		// changed.
		descrizione.invalidate();
		
		// A blank or whitespace-only address hides the whole mail row, label included. The mail
		// field must be non-null for trim to work.
		if (params.mail.trim().equals("")) {
			mailBox.setVisibility(View.GONE);
		}
		
		
		
		// The photo follows the same rule: a blank URL hides the image, and any other URL is
		// downloaded into it.
		if (params.urlFoto.trim().equals("")) {
			foto.setVisibility(View.GONE);
		} else {
			ShutterbugManager.getSharedImageManager(activity).download(params.urlFoto, foto);
		}
		
		
		mailContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The mailto URI with ACTION_SENDTO targets apps that handle mail addresses, and
				// the chooser titled 'Invia mail' lets the user pick one.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", params.mail, null));
				startActivity(Intent.createChooser(intent, "Invia mail"));
			}
		});
	}

	
}
