/*
 * Shows two lists side by side, useful-number categories and emergency numbers, built from a
 * locally stored JSON file. onActivityCreated fills two copies of the same box template, wires
 * both lists' item clicks to localOnItemClickListener and, on phones only, wires two card buttons
 * that flip a ViewFlipper between the boxes. popolaNumeriUtili, run from onReload, parses the file
 * into the two public lists and attaches one adapter to each ListView. It uses listaNumeriUtili
 * and listaEmergenze, so it must run after onActivityCreated has assigned them.
 */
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
import it.moko.ilnostrocomune.adapter.BoxDettaglioListaNumeriAdapter;
import it.moko.ilnostrocomune.classes.NumeroClass;
import it.moko.ilnostrocomune.components.InflaterFragment;
import it.moko.ilnostrocomune.library.ViewProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FragmentNumeriUtili extends InflaterFragment {

    /**
     * Colour read from R.color.fascia_numeri_utili in onActivityCreated and painted on the top
     * strip of both boxes.
     */
    int color;

    ListView listaNumeriUtili;
    ListView listaEmergenze;

    ViewFlipper viewFlipper;
    /**
     * Card shown by the ViewFlipper on phones: 1 at start, set to 2 after a flip to the second
     * card and back to 1 after a flip back.
     */
    int currentCard = 1;

    /**
     * Replaced with new lists by each popolaNumeriUtili call, so outside code reading these fields
     * sees the data of the latest parse.
     */
    public ArrayList<NumeroClass> listaSchedeNumeriUtili = new ArrayList<>();
    public ArrayList<NumeroClass> listaSchedeEmergenze = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity.setTitle("NUMERI UTILI - EMERGENZA");

        return inflater.inflate(R.layout.fragment_numeri_utili, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The colour is read here and not in a field initialiser because getResources needs the
        // fragment to be attached.
        color = getResources().getColor(R.color.fascia_numeri_utili);

        RelativeLayout boxNumeriUtili = (RelativeLayout)activity.findViewById(R.id.fragmentNumeriUtiliBoxNumeriUtili);
        RelativeLayout boxEmergenze = (RelativeLayout)activity.findViewById(R.id.fragmentNumeriUtiliBoxEmergenze);

        // Both boxes inflate the same template with a null parent, so each has its own title,
        // image, strip and ListView, looked up by the same ids.
        View boxNumeriUtiliContent = activity.getLayoutInflater().inflate(R.layout.template_box_dettaglio_fluido, null);
        View boxEmergenzeContent = activity.getLayoutInflater().inflate(R.layout.template_box_dettaglio_fluido, null);

        TextView titoloNumeriUtili = (TextView)boxNumeriUtiliContent.findViewById(R.id.templateBoxDettaglioFluidoTitolo);
        TextView titoloEmergenze = (TextView)boxEmergenzeContent.findViewById(R.id.templateBoxDettaglioFluidoTitolo);

        ImageView immagineNumeriUtili = (ImageView)boxNumeriUtiliContent.findViewById(R.id.templateBoxDettaglioFluidoImmagine);
        ImageView immagineEmergenze = (ImageView)boxEmergenzeContent.findViewById(R.id.templateBoxDettaglioFluidoImmagine);

        ImageView topColorNumeriUtili = (ImageView)boxNumeriUtiliContent.findViewById(R.id.templateBoxDettaglioFluidoTopColor);
        ImageView topColorEmergenze = (ImageView)boxEmergenzeContent.findViewById(R.id.templateBoxDettaglioFluidoTopColor);

        listaNumeriUtili = (ListView)boxNumeriUtiliContent.findViewById(R.id.templateBoxDettaglioFluidoLista);
        listaEmergenze = (ListView)boxEmergenzeContent.findViewById(R.id.templateBoxDettaglioFluidoLista);

        titoloNumeriUtili.setText("NUMERI UTILI");
        activity.setFontFace(titoloNumeriUtili, "DINLight");
        titoloEmergenze.setText("EMERGENZE");
        activity.setFontFace(titoloEmergenze, "DINLight");

        immagineNumeriUtili.setImageResource(R.drawable.numeri_utili);
        immagineEmergenze.setImageResource(R.drawable.numeri_emergenza);

        topColorNumeriUtili.setBackgroundColor(color);
        topColorEmergenze.setBackgroundColor(color);

        // The template views are added to the boxes from the fragment layout only after they are
        // set up, so each box shows a ready title, icon and colour.
        boxNumeriUtili.addView(boxNumeriUtiliContent);
        boxEmergenze.addView(boxEmergenzeContent);

        // The tags let a shared listener in localOnItemClickListener tell which list the clicked
        // row came from.
        listaNumeriUtili.setTag("numeri_utili");
        listaEmergenze.setTag("emergenze");

        // Each row click is forwarded unchanged to localOnItemClickListener, and is ignored while
        // that listener is null.
        listaEmergenze.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(localOnItemClickListener != null)
                    localOnItemClickListener.onItemClick(parent, view, position, id);
            }

        });

        listaNumeriUtili.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(localOnItemClickListener != null)
                    localOnItemClickListener.onItemClick(parent, view, position, id);
            }

        });

        // The card buttons and the ViewFlipper are looked up only when the activity is not on a
        // tablet; otherwise viewFlipper stays null and no flip listeners are set.
        if(!activity.isTablet()) {

            RelativeLayout pulsanteCardUno = (RelativeLayout)activity.findViewById(R.id.fragmentNumeriUtiliPulsanteCardUno);
            RelativeLayout pulsanteCardDue = (RelativeLayout)activity.findViewById(R.id.fragmentNumeriUtiliPulsanteCardDue);

            ViewProcessor wp = new ViewProcessor();
            wp.arrayWalk(pulsanteCardUno, new ViewProcessor.ViewWalker() {

                @Override
                public void process(View v) {
                    if(v instanceof TextView) {

                        TextView testo = (TextView)v;
                        activity.setFontFace(testo, "DINLight");

                    }
                }

            });
            wp.arrayWalk(pulsanteCardDue, new ViewProcessor.ViewWalker() {

                @Override
                public void process(View v) {
                    if(v instanceof TextView) {

                        TextView testo = (TextView)v;
                        activity.setFontFace(testo, "DINLight");

                    }
                }

            });

            // Flipped by the two buttons below; no other code in this class changes it.
            viewFlipper = (ViewFlipper)activity.findViewById(R.id.fragmentNumeriUtiliViewFlipper);

            pulsanteCardUno.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The guard blocks a flip when the first card is already showing, so pressing
                    // the same button twice does not turn the flipper to the wrong side.
                    if(currentCard == 2) {

                        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.RIGHT_LEFT, 250);
                        currentCard = 1;

                    }
                }

            });

            pulsanteCardDue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mirror of the first button: it flips left to right with duration 250 only
                    // from card 1, then records card 2.
                    if(currentCard == 1) {

                        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT, 250);
                        currentCard = 2;

                    }
                }

            });

        }

    }

    @Override
    public void onReload() {

    	super.onReload();
    	
        // Each reload reads the file again and rebuilds both lists and adapters.
        popolaNumeriUtili();

    }

    /**
     * Reads numeri_utili.json through activity.gestoreFile; when the read throws or returns null,
     * nothing changes and the ListViews keep their current adapters.
     */
    public void popolaNumeriUtili() {

        String stringJSONNumeriUtiliEmergenze = null;
        try {

            // prova a caricare l'elenco dal device
            stringJSONNumeriUtiliEmergenze = activity.gestoreFile.read("numeri_utili.json");

        }
        catch(Exception e) { }

        if(stringJSONNumeriUtiliEmergenze != null) {

            // avvia il popolamento delle due schede
            listaSchedeNumeriUtili = new ArrayList<NumeroClass>();
            // Both fields are replaced before parsing, so if the parse fails below they keep
            // whatever rows were added before the error, while the ListViews keep their previous
            // adapters.
            listaSchedeEmergenze = new ArrayList<NumeroClass>();

            int i;

            try {

                // recupera i dati dei numeri utili e delle emergenze dal JSON
                JSONObject datiNumeriUtiliEmergenze = new JSONObject(stringJSONNumeriUtiliEmergenze);

                // recupera la lista delle categorie
                JSONArray listaCategorie = datiNumeriUtiliEmergenze.getJSONArray("Categorie");

                // inizia a cliclare sulla lista delle categorie
                int numeroCategorie = listaCategorie.length();
                for(i = 0; i < numeroCategorie; i++) {

                    // recupera i dati della categoria
                    JSONObject datiCategoria = listaCategorie.getJSONObject(i);

                    // recupera id e nome della categoria
                    String idCategoria = datiCategoria.getString("id");
                    // Each category becomes a row whose first argument is its position in
                    // "Categorie", with an empty fourth argument and the arrow drawable; for
                    // example three categories give rows 0, 1 and 2.
                    String titoloCategoria = datiCategoria.getString("titolo");

                    // inserisce categoria nella lista
                    listaSchedeNumeriUtili.add(new NumeroClass(i, idCategoria, titoloCategoria, "", R.drawable.aereo_carta, R.drawable.right_arrow_black));

                }

                // recupera la lista delle emergenze (la categoria 0 definisce tutte le emergenze)
                JSONArray listaEmergenze = datiNumeriUtiliEmergenze.getJSONArray("0");

                // inizia a cliclare sulla lista delle emergenze
                int numeroEmergenze = listaEmergenze.length();
                // Emergency numbers come from the array under key "0", not from "Categorie", so
                // that key must be present or the whole parse fails.
                for(i = 0; i < numeroEmergenze; i++) {

                    // recupera i dati dell'emergenza
                    JSONObject datiEmergenza = listaEmergenze.getJSONObject(i);

                    // recupera ente e numero dell'emergenza
                    String ente = datiEmergenza.getString("ente");
                    // The number is passed as both the second and the fourth argument, with the
                    // phone drawable and -1 in place of the arrow used for categories.
                    String numero = datiEmergenza.getString("numero");

                    // inserisce l'emergenza nella lista
                    listaSchedeEmergenze.add(new NumeroClass(i, numero, ente, numero, R.drawable.telefono, -1));

                }

            }
            catch(Exception e) {

                // Any missing key or wrong type in either array ends up here and no adapter is
                // set.
                e.printStackTrace();

                // in caso di errore non popola
                return;

            }

            // inizializza gli adapter dei numeri utili e delle emergenze
            BoxDettaglioListaNumeriAdapter adapterNumeriUtili = new BoxDettaglioListaNumeriAdapter(activity, activity.getLayoutInflater(), listaSchedeNumeriUtili);
            // Adapters are made only after both arrays have parsed, so the two ListViews are
            // always updated together.
            BoxDettaglioListaNumeriAdapter adapterEmergenze = new BoxDettaglioListaNumeriAdapter(activity, activity.getLayoutInflater(), listaSchedeEmergenze);

            // imposta l'adapter alle due liste
            listaNumeriUtili.setAdapter(adapterNumeriUtili);
            listaEmergenze.setAdapter(adapterEmergenze);

        }

    }

}
