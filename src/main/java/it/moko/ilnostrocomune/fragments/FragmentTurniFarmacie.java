/*
 * Shows one remote image, the pharmacy duty roster, whose URL must be given through setArguments
 * before onStart. onActivityCreated finds the ImageView. onStart starts the shared loading
 * indicator and downloads the image, or reuses immagineBitmap if it is set. onPause stops the
 * indicator.
 */
package it.moko.ilnostrocomune.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.components.InflaterFragment;

public class FragmentTurniFarmacie extends InflaterFragment {

	Bitmap immagineBitmap = null;

	String urlImmagine;
	ImageView immagineTurni;

	public void setArguments(String urlImmagine) {
		this.urlImmagine = urlImmagine;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		activity.setTitle("FARMACIE DI TURNO");

		return inflater.inflate(R.layout.fragment_turni_farmacie, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		immagineTurni = (ImageView) activity.findViewById(R.id.fragmentDettaglioTurniFarmacieImmagine);
	}

	@Override
	public void onStart() {
		super.onStart();

		if (immagineBitmap == null) {
			activity.gestoreLoading.start();
			// recupera l'immagine dall'url
			ShutterbugManager.getSharedImageManager(activity).download(urlImmagine, immagineTurni);

		} else {
			immagineTurni.setImageBitmap(immagineBitmap);
		}
	}

	@Override
	public void onPause() {
		try {
			// Any exception thrown while stopping the indicator is swallowed, so super.onPause
			// still runs.
			activity.gestoreLoading.stop();
		} catch (Exception e) {
		}
		super.onPause();
	}

}
