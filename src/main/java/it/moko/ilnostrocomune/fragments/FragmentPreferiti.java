/*
 * Shows the user's saved favourites as pages of a ViewPager, read from a JSON file stored on the
 * device. Population may be requested before the activity exists: richiediPopolamento either runs
 * popolaPreferiti at once or sets a flag that onActivityCreated checks once the views are ready.
 * popolaPreferiti builds the list in the order given by the file and sets a new PreferitiAdapter,
 * whose page clicks go to localOnClickListener. tryToSlideToNext advances one page with
 * wrap-around, and does nothing until a population has succeeded.
 */
package it.moko.ilnostrocomune.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.PreferitiAdapter;
import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.components.InflaterFragment;
import it.moko.ilnostrocomune.library.ViewProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPreferiti extends InflaterFragment {

    /**
     * Set at the end of onActivityCreated; richiediPopolamento uses it to decide between running
     * now and deferring.
     */
    private boolean activityCreated = false;
    /**
     * Pending request flag: set by richiediPopolamento before the views exist and cleared at the
     * start of popolaPreferiti, so a deferred request runs once.
     */
    private boolean eseguiPopolamento = false;
    /**
     * Becomes true only after an adapter has been set, which guarantees getAdapter is not null in
     * tryToSlideToNext.
     */
    private boolean populated = false;

    public static int intervalloInSecondi = 7;

    ViewPager preferitiViewPager;

    public ArrayList<InserzionistaClass> listaPreferiti;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_box_preferiti, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        RelativeLayout container = (RelativeLayout)activity.findViewById(R.id.fragmentBoxPreferitiContainer);

        ViewProcessor wp = new ViewProcessor();
        // Every TextView inside the box container gets the DINLight face.
        wp.arrayWalk(container, new ViewProcessor.ViewWalker() {

            @Override
            public void process(View v) {
                if(v instanceof TextView) {

                    TextView testo = (TextView)v;
                    activity.setFontFace(testo, "DINLight");

                }
            }

        });

        // prepara il viewpager
        preferitiViewPager = (ViewPager)activity.findViewById(R.id.fragmentBoxPreferitiViewPager);

        // crea la lista preferiti
        listaPreferiti = new ArrayList<InserzionistaClass>();

        // comunica al fragment che l'activity è stata creata
        activityCreated = true;

        // se era stata richiesta un'operazione di popolamento, viene eseguita solo quando l'activity viene creata
        if(eseguiPopolamento)
            popolaPreferiti();

    }

    /**
     * Reads inserzionisti_preferiti.json; on a read failure or a null result nothing changes and
     * the pager keeps its adapter.
     */
    public void popolaPreferiti() {

        eseguiPopolamento = false;

        // crea una stringa per contenere il JSON ottenuto
        String stringJSONPreferiti = null;
        try {

            // prova a caricare i preferiti dal device
            stringJSONPreferiti = activity.gestoreFile.read("inserzionisti_preferiti.json");

        }
        catch(Exception e) { e.printStackTrace(); }

        // controlla se ci sono preferiti salvati sul device
        if(stringJSONPreferiti != null) {

            // i preferiti letti ora: sostituiscono la lista insieme al nuovo adapter
            ArrayList<InserzionistaClass> preferiti = new ArrayList<InserzionistaClass>();

            // prova a convertire la stringa in JSON
            try {

                // recupera i preferiti dalla stringa JSON
                JSONObject listaPreferitiJSON = new JSONObject(stringJSONPreferiti);

                // recupera la struttura dei preferiti
                JSONObject strutturaJSON = listaPreferitiJSON.getJSONObject("struttura");

                // recupera l'ordine dei preferiti
                JSONArray ordineJSON = listaPreferitiJSON.getJSONArray("ordine");

                // inizia a cliclare sulla lista dei preferiti
                int numeroPreferiti = ordineJSON.length();
                // "ordine" holds keys into the "struttura" object and sets page order: with ordine
                // ["12","5"], struttura["12"] becomes page 0 and struttura["5"] page 1.
                for(int i = 0; i < numeroPreferiti; i++) {

                    // recupera i dati dell'elemento
                    JSONObject datiPreferitoJSON = strutturaJSON.getJSONObject(ordineJSON.getString(i));

                    // inserisce l'elemento nella lista
                    preferiti.add(
                            new InserzionistaClass(
                                    i,
                                    datiPreferitoJSON.toString(),
                                    datiPreferitoJSON.getString("id"),
                                    datiPreferitoJSON.getString("codice_cliente"),
                                    datiPreferitoJSON.getString("titolo"),
                                    datiPreferitoJSON.getString("descrizione"),
                                    datiPreferitoJSON.getString("email"),
                                    datiPreferitoJSON.getString("indirizzo"),
                                    datiPreferitoJSON.getString("localita"),
                                    datiPreferitoJSON.getString("cap"),
                                    datiPreferitoJSON.getString("provincia"),
                                    datiPreferitoJSON.getString("piva"),
                                    datiPreferitoJSON.getString("telefono"),
                                    datiPreferitoJSON.getString("cellulare"),
                                    datiPreferitoJSON.getString("sito"),
                                    datiPreferitoJSON.has("logo") ? datiPreferitoJSON.getString("logo") : "",
                                    datiPreferitoJSON.has("vetrina") ? datiPreferitoJSON.getString("vetrina").equals("1") : false
                            )
                    );

                }

            }
            catch(Exception e) {

                // A missing required key or an unknown key in "ordine" aborts the whole
                // population, and the current list and adapter stay as they were.
                e.printStackTrace();

                // in caso di errore non popola
                return;

            }

            // The new list is assigned only after a full parse, so listaPreferiti never holds
            // partial data.
            listaPreferiti = preferiti;

            // inizializza l'adapter
            PreferitiAdapter preferitiAdapter = new PreferitiAdapter(activity.getSupportFragmentManager(), listaPreferiti, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(localOnClickListener != null)
                        localOnClickListener.onClick(v);

                }
            });

            // carica i preferiti
            preferitiViewPager.setAdapter(preferitiAdapter);

            // Any optional "logo" defaults to an empty string, and "vetrina" counts as true only
            // when its value is the string "1".
            populated = true;

        }

    }

    /**
     * Can be called from a thread other than the UI thread, because the page change is posted to
     * it through runOnUiThread.
     */
    public void tryToSlideToNext() {

        if(populated) {

            // Wrap-around example: with 3 pages and page 2 showing, newItem is 3, which is not
            // below the count, so it resets to 0; with no pages it also resets to 0.
            int newItem = preferitiViewPager.getCurrentItem() + 1;

            // torna al primo elemento dopo l'ultimo
            if(newItem >= preferitiViewPager.getAdapter().getCount())
                newItem = 0;

            final int newItemFinal = newItem;

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    preferitiViewPager.setCurrentItem(newItemFinal);

                }
            });

        }

    }

    /**
     * Entry point for other code: it populates at once if the views exist, or otherwise defers the
     * work to onActivityCreated.
     */
    public void richiediPopolamento() {

        if(activityCreated)
            popolaPreferiti();

        else
            eseguiPopolamento = true;

    }

}
