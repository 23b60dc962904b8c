/*
 * Shows a detail screen built from a TemplateDettaglioParams object, which must be supplied
 * through setArguments before onActivityCreated runs compila. compila looks up views on the host
 * activity, tints the top band, title and subtitle with one color, fills the texts, and shows a
 * navigation button when coordinates exist. When translations exist it shows a language bar whose
 * buttons call switchToLanguage, which swaps title and description between the base texts and a
 * translated pair. Each image in the list is downloaded into a horizontal strip, and tapping one
 * opens ImmagineFullscreen with that image's URL.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.ImmagineFullscreen;
import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterFragment;

@SuppressLint("InflateParams")
public class FragmentTemplateDettaglio extends InflaterFragment {

	/**
	 * Set only by setArguments; compila and switchToLanguage read it without a null check, so it
	 * must be set before the activity is created.
	 */
	TemplateDettaglioParams params;
	/**
	 * Kept as fields, unlike the other views, because switchToLanguage rewrites their text after
	 * compila has run.
	 */
	TextView descrizione;
	TextView title;

	/**
	 * This overload takes a params object instead of a Bundle and only stores the reference in a
	 * field.
	 */
	public void setArguments(TemplateDettaglioParams params) {
		this.params = params;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.template_dettaglio, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// compila finds its views through the activity, so it has to run after onCreateView's
		// layout is attached, which is the case by onActivityCreated.
		compila();
	}

	private void compila() {

		// Every lookup uses activity.findViewById, which searches the whole activity hierarchy
		// rather than only this fragment's view.
		final ImageView topColor = (ImageView) activity.findViewById(R.id.templateDettaglioTopColor);
		TextView sottotitolo = (TextView) activity.findViewById(R.id.templateDettaglioSubtitle);
		final HorizontalScrollView scrollViewImmagini = (HorizontalScrollView) activity.findViewById(R.id.templateDettaglioScrollViewImmagini);
		RelativeLayout subtitleBox = (RelativeLayout) activity.findViewById(R.id.templateDettaglioSubtitleBox);
		final LinearLayout imageContainer = (LinearLayout) activity.findViewById(R.id.templateDettaglioImageContainer);
		final LinearLayout tapBoxFake = (LinearLayout) activity.findViewById(R.id.templateDettaglioTapBoxFake);
		LinearLayout languages = (LinearLayout) activity.findViewById(R.id.templateDettaglioLanguages);

		descrizione = (TextView) activity.findViewById(R.id.templateDettaglioDescrizione);
		title = (TextView) activity.findViewById(R.id.templateDettaglioTitle);

		final ImageView dettaglioMappa = (ImageView) activity.findViewById(R.id.templateDettaglioMappa);

		// A non-null color string takes priority over colorID; for example "#FF0000" parses to
		// opaque red, and Color.parseColor throws IllegalArgumentException on text it cannot
		// parse.
		final int color;
		if (params.color == null)
			color = activity.getResources().getColor(params.colorID);
		else
			color = Color.parseColor(params.color);

		// The map button is made visible only when coordinates exist; otherwise it keeps the
		// visibility set in the layout.
		if (params.coordinate != null) {
			dettaglioMappa.setVisibility(View.VISIBLE);

			dettaglioMappa.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Builds a URI of the form google.navigation:q=lat,lng, for example latitude
					// 45.5 and longitude 12.3 give "google.navigation:q=45.5,12.3", and the
					// chooser lets the user pick which app handles it.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("google.navigation" + ":q=" + params.coordinate.latitude + "," + params.coordinate.longitude + ""));

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, "Seleziona navigatore..."));
				}
			});
		}

		// CONFIGURAZIONE LINGUE
		if (!params.traduzioni.isEmpty()) {

			// RENDO VISIBILE LA BARRA DEGLI IDIOMI
			languages.setVisibility(View.VISIBLE);
			
			// A language button shows when its code is a translation key or the base language; for
			// example, base "it" with translations {"en"} shows only IT and EN.
			LinearLayout langIT = (LinearLayout) activity.findViewById(R.id.templateDettaglioLanguageIT);
			LinearLayout langDE = (LinearLayout) activity.findViewById(R.id.templateDettaglioLanguageDE);
			LinearLayout langEN = (LinearLayout) activity.findViewById(R.id.templateDettaglioLanguageEN);
			LinearLayout langES = (LinearLayout) activity.findViewById(R.id.templateDettaglioLanguageES);
			LinearLayout langFR = (LinearLayout) activity.findViewById(R.id.templateDettaglioLanguageFR);
			LinearLayout langHR = (LinearLayout) activity.findViewById(R.id.templateDettaglioLanguageHR);
			LinearLayout langSL = (LinearLayout) activity.findViewById(R.id.templateDettaglioLanguageSL);

			// GESTISCO LA VISUALIZZAZIONE LINGUE
			langIT.setVisibility((params.traduzioni.containsKey("it") || params.baseLanguage.equals("it")) ? View.VISIBLE : View.GONE);
			langDE.setVisibility((params.traduzioni.containsKey("de") || params.baseLanguage.equals("de")) ? View.VISIBLE : View.GONE);
			langEN.setVisibility((params.traduzioni.containsKey("en") || params.baseLanguage.equals("en")) ? View.VISIBLE : View.GONE);
			langES.setVisibility((params.traduzioni.containsKey("es") || params.baseLanguage.equals("es")) ? View.VISIBLE : View.GONE);
			langFR.setVisibility((params.traduzioni.containsKey("fr") || params.baseLanguage.equals("fr")) ? View.VISIBLE : View.GONE);
			langHR.setVisibility((params.traduzioni.containsKey("hr") || params.baseLanguage.equals("hr")) ? View.VISIBLE : View.GONE);
			langSL.setVisibility((params.traduzioni.containsKey("sl") || params.baseLanguage.equals("sl")) ? View.VISIBLE : View.GONE);

			// SETTO I CLICK
			langIT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToLanguage("it");
				}
			});
			langDE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToLanguage("de");
				}
			});
			langEN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToLanguage("en");
				}
			});
			langES.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToLanguage("es");
				}
			});
			langFR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToLanguage("fr");
				}
			});
			langHR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToLanguage("hr");
				}
			});
			langSL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchToLanguage("sl");
				}
			});

		}

		topColor.setBackgroundColor(color);
		title.setTextColor(color);
		sottotitolo.setTextColor(color);

		activity.setFontFace(title, "DINLight");
		activity.setFontFace(sottotitolo, "DINLight");
		activity.setFontFace(descrizione, "DINLight");

		// These base-language texts are the ones switchToLanguage restores when the base language
		// is tapped again.
		title.setText(params.titolo);
		descrizione.setText(params.descrizione);
		sottotitolo.setText(params.sottotitolo);

		final int dimensioneLista = params.listaImmagini.size();

		// 1 * 2 * density gives 2dp per side in pixels; on a density 1.5 screen that is 3px, so
		// neighbouring images sit 6px apart.
		final int margin = Math.round(1 * 2 * getResources().getDisplayMetrics().density);

		// With no images the strip is hidden. The whole subtitle box is hidden only when the
		// subtitle is empty and there are no translations; in every other case only tapBoxFake is
		// hidden.
		if (dimensioneLista <= 0) {
			scrollViewImmagini.setVisibility(View.GONE);

			if (params.sottotitolo.equals(""))
				if (params.traduzioni.isEmpty())
					// ESISTE LA SCROLLVIEW, IL box della SWAP LANGUAGE e il testo
					subtitleBox.setVisibility(View.GONE);
				else
					// ESISTE LA SCROLLVIEW e la barra sottostante
					tapBoxFake.setVisibility(View.GONE);
			else
				// ESISTE LA SCROLLVIEW e L'immagine
				tapBoxFake.setVisibility(View.GONE);

		} else {

			// Clears previous children so that running compila again does not add duplicate
			// thumbnails.
			imageContainer.removeAllViews();

			for (int i = 0; i < dimensioneLista; i++) {
				ImageView immagineTemp = new ImageView(activity);

				// Width wraps and height fills the strip; together with FIT_CENTER and
				// adjustViewBounds, each image scales to the strip height and keeps its aspect
				// ratio.
				final LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

				relativeParams.setMargins(margin, 0, margin, 0);
				immagineTemp.setLayoutParams(relativeParams);
				immagineTemp.setScaleType(ImageView.ScaleType.FIT_CENTER);
				immagineTemp.setAdjustViewBounds(true);

				final ItemListaImmagini datiImmagine = params.listaImmagini.get(i);
				ShutterbugManager.getSharedImageManager(activity).download(datiImmagine.urlImmagine, immagineTemp);
				// The URL is stored as the view's tag so the click listener can read it back from
				// the clicked view v.
				immagineTemp.setTag(datiImmagine.urlImmagine);

				immagineTemp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent vaiAImmagineAFullScreen = new Intent(activity, ImmagineFullscreen.class);
						vaiAImmagineAFullScreen.putExtra("immagine", (String) v.getTag());
						startActivity(vaiAImmagineAFullScreen);
					}
				});
				imageContainer.addView(immagineTemp);
			}

		}
	}

	/**
	 * The base language restores the original texts. Any other code reads its translation pair,
	 * with first as the title and second as the description. Buttons are shown only for the base
	 * language or for translation keys, so the lookup finds an entry for every visible button.
	 */
	private void switchToLanguage(String language) {
		if (language.equals(params.baseLanguage)) {
			descrizione.setText(params.descrizione);
			title.setText(params.titolo);
		} else {
			descrizione.setText(params.traduzioni.get(language).second);
			title.setText(params.traduzioni.get(language).first);
		}
	}

}
