package it.moko.ilnostrocomune.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.tekle.oss.android.animation.AnimationFactory;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.BoxDettaglioListaComplessaAdapter;
import it.moko.ilnostrocomune.adapter.BoxVideoComuneAdapter;
import it.moko.ilnostrocomune.classes.ItemListaImmagini;
import it.moko.ilnostrocomune.classes.MethodThroughClass;
import it.moko.ilnostrocomune.classes.NewsClass;
import it.moko.ilnostrocomune.classes.TemplateDettaglioParams;
import it.moko.ilnostrocomune.components.InflaterFragment;
import it.moko.ilnostrocomune.library.ViewProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the town news list and the town video list, each built into its own box; phones also get a
 * two-card flipper with buttons to switch between them.
 */
@SuppressLint("InflateParams")
public class FragmentNewsComune extends InflaterFragment
{
	ListView listaNews, listaVideo;

	int colorID, color;

	ArrayList<NewsClass> elencoVideo = new ArrayList<NewsClass>();
	public ArrayList<TemplateDettaglioParams> listaParametri; //lista dei parametri del fragment di dettaglio
	public ArrayList<Pair<String, String>> listaCodiciYoutube;

	public ArrayList<NewsClass> elencoNews = new ArrayList<NewsClass>();

	ViewFlipper viewFlipper;
	/**
	 * Must match the card the flipper is showing. The click handlers rely on it to flip only
	 * toward the other card.
	 */
	int currentCard = 1; //card corrente: 1 o 2

	public FragmentNewsComune()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		activity.setTitle("INFO DAL COMUNE");
		return inflater.inflate(R.layout.fragment_news_comune, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		//recupero riferimenti interfaccia
		colorID = R.color.fascia_news_comune;
		color = activity.getResources().getColor(colorID);

		RelativeLayout boxNews = (RelativeLayout) activity.findViewById(R.id.fragmentNewsComuneBoxNews);
		RelativeLayout boxVideo = (RelativeLayout) activity.findViewById(R.id.fragmentNewsComuneBoxVideo);

		//riferimenti a layout figli
		View boxNewsContent = activity.getLayoutInflater().inflate(R.layout.template_box_dettaglio_fluido, null);
		View boxVideoContent = activity.getLayoutInflater().inflate(R.layout.template_box_dettaglio_lista_video, null);

		//riferimenti interni figli
		TextView titoloNews = (TextView) boxNewsContent.findViewById(R.id.templateBoxDettaglioFluidoTitolo);
		TextView titoloVideo = (TextView) boxVideoContent.findViewById(R.id.templateBoxDettaglioListaVideoTitolo);
		ImageView immagineNews = (ImageView) boxNewsContent.findViewById(R.id.templateBoxDettaglioFluidoImmagine);
		ImageView topColorNews = (ImageView) boxNewsContent.findViewById(R.id.templateBoxDettaglioFluidoTopColor);
		ImageView topColorVideo = (ImageView) boxVideoContent.findViewById(R.id.templateBoxDettaglioListaVideoTopColor);
		listaNews = (ListView) boxNewsContent.findViewById(R.id.templateBoxDettaglioFluidoLista);
		listaVideo = (ListView) boxVideoContent.findViewById(R.id.templateBoxDettaglioListaVideoLista);

		//setto il testo
		titoloNews.setText("NEWS dal COMUNE");
		activity.setFontFace(titoloNews, "DINLight");
		titoloVideo.setText("... DI LA TUA");
		activity.setFontFace(titoloVideo, "DINLight");

		//setto l'immagine di sfondo del titolo
		immagineNews.setImageResource(R.drawable.minori);

		//setto il colore TOP
		topColorNews.setBackgroundColor(color);

		topColorVideo.setBackgroundColor(color);

		//aggiungo il layout figlio al layout genitore
		boxNews.addView(boxNewsContent);
		// Both boxes must be attached before the YouTube transaction and the lookup of its
		// container below, which search the activity's view tree.
		boxVideo.addView(boxVideoContent);

		//aggiungo all'oggetto i tag necessari per distinguere le callback
		listaNews.setTag("News");
		listaVideo.setTag("Video");

		//collego all'evento click il listener globale
		listaVideo.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (localOnItemClickListener != null)
					localOnItemClickListener.onItemClick(parent, view, position, id);
			}
		});

		YouTubePlayerSupportFragment fragmentYouTube = YouTubePlayerSupportFragment.newInstance();
		// The activity is passed as the initialization listener, so it must implement the player's
		// initialization callback interface.
		fragmentYouTube.initialize(getResources().getString(R.string.youtubeAPIKey), activity);
		// The player fragment is added and initialized even when the town has no video; in that
		// case only its container is hidden.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.templateBoxDettaglioListaVideoVideo, fragmentYouTube).commit();

		//se il comune non ha video nascondo il player
		if (activity.gestorePreferenze.datiComune.video.equals(""))
		{
			FrameLayout videoYoutube = (FrameLayout) activity.findViewById(R.id.templateBoxDettaglioListaVideoVideo);
			videoYoutube.setVisibility(View.GONE);
		}

		//collego all'evento click il listener globale
		listaNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (localOnItemClickListener != null)
					localOnItemClickListener.onItemClick(parent, view, position, id);
			}
		});

		// Both lists start empty here; each populate method replaces its own list once its file is
		// parsed.
		listaParametri = new ArrayList<TemplateDettaglioParams>();
		listaCodiciYoutube = new ArrayList<Pair<String, String>>();

		//Se il dispositivo NON e' tablet, si preparano le card da girare
		if (!activity.isTablet())
		{
			RelativeLayout pulsanteCardUno = (RelativeLayout) activity.findViewById(R.id.fragmentNewsComunePulsanteCardUno);
			RelativeLayout pulsanteCardDue = (RelativeLayout) activity
					.findViewById(R.id.fragmentNewsComunePulsanteCardDue);

			//Font
			ViewProcessor wp = new ViewProcessor();
			wp.arrayWalk(pulsanteCardUno, new ViewProcessor.ViewWalker()
			{
				@Override
				public void process(View v)
				{
					if (v instanceof TextView)
					{
						TextView testo = (TextView) v;
						activity.setFontFace(testo, "DINLight");
					}
				}
			});

			wp.arrayWalk(pulsanteCardDue, new ViewProcessor.ViewWalker()
			{
				@Override
				public void process(View v)
				{
					if (v instanceof TextView)
					{
						TextView testo = (TextView) v;
						activity.setFontFace(testo, "DINLight");
					}
				}
			});

			viewFlipper = (ViewFlipper) activity.findViewById(R.id.fragmentNewsComuneViewFlipper);

			pulsanteCardUno.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Flipping only from the other card keeps currentCard in step with the
					// flipper; a repeated tap on the visible card does nothing.
					if (currentCard == 2)
					{
						AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 250L);
						currentCard = 1;
					}
				}

			});

			pulsanteCardDue.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (currentCard == 1)
					{
						AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 250L);
						currentCard = 2;
					}
				}

			});
		}
	}

	@Override
	public void onReload()
	{
		super.onReload();
		// Each populate call marks its own completion, and the callback fires once both have
		// succeeded.
		popolaListaNews();
		popolaListaVideo();
	}

	boolean completedNews;

	/**
	 * The file holds "struttura" (objects keyed by news id) and "ordine_news" (ids in display
	 * order). If the file can't be read, nothing changes and completion is not signalled. A
	 * missing key or array aborts the whole parse: elencoNews then holds only the items read so
	 * far, the adapter and listaParametri are not replaced, and completion is not signalled.
	 */
	public final void popolaListaNews()
	{
		String stringJSONNews = null;
		try
		{
			stringJSONNews = activity.gestoreFile.read("news_comune.json");
		}
		catch (Exception e)
		{
		}

		//se la stringa non e' nulla creo l'arraylist
		if (stringJSONNews != null)
		{
			//News
			elencoNews = new ArrayList<NewsClass>();
			ArrayList<TemplateDettaglioParams> parametri = new ArrayList<TemplateDettaglioParams>();

			try
			{
				JSONObject datiNewsJSON = new JSONObject(stringJSONNews);
				JSONObject newsJSON = datiNewsJSON.getJSONObject("struttura");
				JSONArray listaNewsJSON = datiNewsJSON.getJSONArray("ordine_news");

				int numeroNews = listaNewsJSON.length();

				for (int i = 0; i < numeroNews; i++)
				{
					String idNews = listaNewsJSON.getString(i);

					//recupero i dati chiave
					JSONObject datiNews = newsJSON.getJSONObject(idNews);

					JSONArray listaImmagini = datiNews.getJSONArray("lista_immagini");

					ArrayList<ItemListaImmagini> listaImmaginiNews = new ArrayList<ItemListaImmagini>();

					String titoloNews = datiNews.getString("titolo");
					String descrizioneNews = datiNews.getString("descrizione");
					String periodoNews = datiNews.getString("periodo");

					// A news item with no images keeps an empty image URL.
					String immagineUrl = "";

					int dimensioneLista = listaImmagini.length();

					if (dimensioneLista > 0)
					{
						//utilizzo la prima immagine per la lista
						immagineUrl = listaImmagini.getString(0);

						//costruisco l'array con la lista delle immagini
						for (int j = 0; j < dimensioneLista; j++)
						{
							listaImmaginiNews.add(new ItemListaImmagini(listaImmagini.getString(j), titoloNews));
						}
					}

					elencoNews.add(new NewsClass(idNews, titoloNews, "", descrizioneNews, "", "", periodoNews, "", immagineUrl));
					// Each entry is added in the same order as elencoNews, so a list position maps
					// to its detail parameters.
					parametri.add(new TemplateDettaglioParams(colorID, titoloNews, periodoNews, descrizioneNews, listaImmaginiNews));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}

			//costruisco l'adapter
			BoxDettaglioListaComplessaAdapter adapter = new BoxDettaglioListaComplessaAdapter(activity, activity.getLayoutInflater(), elencoNews);
			listaParametri = parametri;

			//collego l'adapter al widget grafico
			listaNews.setAdapter(adapter);

			onCompleteNews();
		}
	}

	boolean completedVideo;

	public void popolaListaVideo()
	{
		String stringJSONVideo = null;
		try
		{
			stringJSONVideo = activity.gestoreFile.read("video_comune.json");
		}
		catch (Exception e)
		{

		}

		//se la stringa non e' nulla creo l'arraylist
		if (stringJSONVideo != null)
		{
			//Video
			elencoVideo = new ArrayList<NewsClass>();
			ArrayList<Pair<String, String>> codici = new ArrayList<Pair<String, String>>();

			//parsing del JSON
			try
			{
				//recupero la stringa creo l' handler del JSON
				JSONObject datiVideoJSON = new JSONObject(stringJSONVideo);
				JSONObject videoJSON = datiVideoJSON.getJSONObject("struttura");
				// Same layout as the news file, with ids ordered by "ordine_video".
				JSONArray listaVideoJSON = datiVideoJSON.getJSONArray("ordine_video");

				//calcolo il numero dei video
				int numeroVideo = listaVideoJSON.length();

				String idVideo, codiceVideo, titoloVideo;

				for (int i = 0; i < numeroVideo; i++)
				{
					//recupero l'id del video
					idVideo = listaVideoJSON.getString(i);

					//recupero i dati chiave
					JSONObject datiVideo = videoJSON.getJSONObject(idVideo);

					codiceVideo = datiVideo.getString("codice_video");

					titoloVideo = datiVideo.getString("titolo");

					elencoVideo.add(new NewsClass(idVideo, titoloVideo, "", "", "", "", "", "", "http://img.youtube.com/vi/"
							+ codiceVideo + "/default.jpg"));

					// The pair holds the video code first and the title second, in list order.
					codici.add(new Pair<String, String>(codiceVideo, titoloVideo));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return;
			}

			//costruisco l'adapter
			BoxVideoComuneAdapter adapter = new BoxVideoComuneAdapter(activity, activity.getLayoutInflater(), elencoVideo);
			listaCodiciYoutube = codici;

			//collego l'adapter al widget grafico
			listaVideo.setAdapter(adapter);

			onCompleteVideo();
		}
	}

	private void onCompleteNews()
	{
		// The flags are never reset, so once both lists have loaded, every later successful
		// populate calls the callback again.
		completedNews = true;
		onComplete();
	}

	private void onCompleteVideo()
	{
		completedVideo = true;
		onComplete();
	}

	/**
	 * The default no-op lets onComplete call exec without a null check. Passing null to
	 * setOnPopulationComplete would make onComplete throw.
	 */
	MethodThroughClass onPopulationComplete = new MethodThroughClass()
	{

		@Override
		public void exec()
		{
		}

	};

	public void setOnPopulationComplete(MethodThroughClass onPopulationComplete)
	{
		this.onPopulationComplete = onPopulationComplete;
	}

	//notifica il completamento solo quando news e video sono entrambi popolati
	private void onComplete()
	{
		if (completedNews && completedVideo)
		{
			onPopulationComplete.exec();
		}
	}

}
