package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.components.InflaterFragment;

/**
 * Shows one advertiser's logo as a single page and forwards taps on it to the shared click
 * listener inherited from InflaterFragment. setInserzionista must be called before
 * onActivityCreated, which reads the advertiser without a null check.
 */
public class FragmentDiapoViewPager extends InflaterFragment{

	private InserzionistaClass inserzionista;
	private View rootView;
	
	public void setInserzionista(InserzionistaClass inserzionista) {
		 this.inserzionista = inserzionista;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Kept so that later lookups search only this page's own views. Pages built from the same
		// layout share ids, so an activity-wide search could match another page.
		rootView = inflater.inflate(R.layout.template_preferiti_new, container, false);

		return rootView;

	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
		RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.templatePreferitiNewContainer);
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (localOnClickListener != null) {
					localOnClickListener.onClick(v);
				}
				
			}
		});
		// The advertiser's position travels as the view's tag, so the listener receiving v can
		// tell which page was tapped.
		container.setTag(inserzionista.posizione);
		
		ImageView logo = (ImageView) rootView.findViewById(R.id.immagineCopertinaPreferiti);
		// A blank logo URL hides the image. Otherwise an already loaded bitmap is reused, and the
		// URL is downloaded only when no bitmap is present.
		if (inserzionista.urlLogo.trim().equals("")) {
			logo.setVisibility(View.GONE);
		} else {
			if (inserzionista.logoBitmap != null) {
				logo.setImageBitmap(inserzionista.logoBitmap);
			} else {
				ShutterbugManager.getSharedImageManager(activity).download(inserzionista.urlLogo, logo);
			}
		}
		
	}

}
