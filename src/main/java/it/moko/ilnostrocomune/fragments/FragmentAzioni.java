/*
 * Shows a box of action buttons. After the layout is inflated, every TextView reached by the walk
 * over the container gets the DINLight font, and every RelativeLayout forwards its clicks to
 * localOnClickListener. The PDF link and spot code are only stored here. The disable calls set
 * flags that callers query through the is...Disabled getters; the PDF and pharmacy variants also
 * reveal an overlay image.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.components.InflaterFragment;
import it.moko.ilnostrocomune.library.ViewProcessor;

public class FragmentAzioni extends InflaterFragment{
	
	/**
	 * These flags start false and turn true only through the disabilita methods; nothing here sets
	 * them back.
	 */
	boolean pdfDisabled = false, spotDisabled = false, farmacieDisabled = false;
	public String linkPDF = "", codiceSpot = "";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.fragment_box_azioni, container, false);
	}
	
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		RelativeLayout container = (RelativeLayout)  activity.findViewById(R.id.fragmentBoxAzioniContainer);
		
		ViewProcessor wp = new ViewProcessor();
		
		wp.arrayWalk(container, new ViewProcessor.ViewWalker() {

			@Override
			public void process(View v) {
				
				if (v instanceof TextView) {
					TextView testo = (TextView) v;
					activity.setFontFace(testo, "DINLight");	
				}
				if (v instanceof RelativeLayout) {
					v.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The listener is read at click time, not when the handler is
							// attached, so one assigned later still receives clicks, and while it
							// is null a tap does nothing.
							if (localOnClickListener != null) {
								localOnClickListener.onClick(v);
							}							
						}
					});
				}
			}
		});
	}
	
	public void setSpotCode(String spotCode) {
		this.codiceSpot = spotCode;
	}
	
	public void setPDFLink(String pdfLink) {
		this.linkPDF = pdfLink;
	}
	
	public boolean isPDFDisabled() {
		return this.pdfDisabled;
	}
	
	public boolean isVideoDisabled() {
		return this.spotDisabled;
	}
	public boolean isFarmacieDisabled() {
		return this.farmacieDisabled;
	}
	
	/**
	 * The overlay is found through the activity, so this must run once the layout is in the
	 * activity's hierarchy; before that findViewById yields null and setVisibility throws.
	 */
	public void disabilitaPDF() {
		this.pdfDisabled = true;
		((ImageView) activity.findViewById(R.id.fragmentBoxAzioniScaricaGuidaDisable)).setVisibility(View.VISIBLE);
	}
	/**
	 * Unlike the PDF and pharmacy variants, this only sets the flag and shows no overlay.
	 */
	public void disabilitaSpot() {
		this.spotDisabled = true;
	}

	public void disabilitaFarmacie() {
		this.farmacieDisabled = true;
		((ImageView) activity.findViewById(R.id.fragmentBoxAzioniFarmacieDisable)).setVisibility(View.VISIBLE);
	}
}
