/*
 * Shows a search box whose category spinner is filled from a remote JSON list, and starts a search
 * as soon as a real category is picked. onActivityCreated applies fonts, forwards clicks on nested
 * RelativeLayouts to localOnClickListener, makes the spinner's container open it, then starts the
 * category download. popolaTendinaCategorie puts a placeholder first and then the category
 * descriptions. Choosing a category downloads the results, saves them to a file and opens the
 * RisultatiRicerca activity, or shows an alert when there is no connection.
 */
package it.moko.ilnostrocomune.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.RisultatiRicerca;
import it.moko.ilnostrocomune.adapter.SpinnerAdapter;
import it.moko.ilnostrocomune.components.InflaterFragment;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.ViewProcessor;

import java.util.ArrayList;

import org.json.JSONArray;

@SuppressLint("ClickableViewAccessibility")
public class FragmentRicerca extends InflaterFragment {

    public int categoriaSelezionata = 0;

    EditText attivita;

    Spinner categoria;
    LinearLayout categoriaContainer;

    LinearLayout avviaRicerca;

    boolean tendinaPopolata = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_box_ricerca, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        RelativeLayout container = (RelativeLayout)activity.findViewById(R.id.fragmentBoxRicercaContainer);

        ViewProcessor wp = new ViewProcessor();
        // One walk over the container does two jobs: it sets the font on every TextView and it
        // gives every RelativeLayout, the container included, a click that goes to
        // localOnClickListener when one is set.
        wp.arrayWalk(container, new ViewProcessor.ViewWalker() {

            @Override
            public void process(View v) {
                if(v instanceof TextView) {

                    TextView testo = (TextView)v;
                    activity.setFontFace(testo, "DINLight");

                }

                if(v instanceof RelativeLayout) {

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(localOnClickListener != null)
                                localOnClickListener.onClick(v);

                        }
                    });

                }
            }

        });

        categoria = (Spinner)activity.findViewById(R.id.fragmentBoxRicercaCategoria);

        LinearLayout categoriaContainer = (LinearLayout)activity.findViewById(R.id.fragmentBoxRicercaCategoriaContainer);
        // A tap anywhere on the container opens the spinner, as if the spinner itself had been
        // tapped.
        categoriaContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                categoria.performClick();
            }

        });

        // Runs on every onActivityCreated, so the categories are downloaded again each time the
        // fragment's activity is created.
        scaricaCategorieAttivita();

    }

    private void scaricaCategorieAttivita() {

        // effettua la chiamata per recuperare le categoria delle attività
        String url = "http://servizi.example/amministra/ws/" + "categorie_attivita_new.php";
        AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod() {

            @Override
            public void onPostExecute(String result) {

                // esegue l'aggiornamento dei dati
                popolaTendinaCategorie(result);

            }

        };
        // The result reaches popolaTendinaCategorie through the callback's onPostExecute, and
        // activity.gestoreLoading is passed to the call.
        AsyncJSONCall downloadCategorie = new AsyncJSONCall(activity, url, callback, activity.gestoreLoading);

        // prova ad avviare il task
        boolean internetAccess = downloadCategorie.eseguiTask();

        // se non ha la connessione a internet, prova a popolare la tendina senza dati
        if(!internetAccess) {

        	// An empty string fails to parse as a JSONArray, so in this case
        	// popolaTendinaCategorie returns early and the spinner gets no adapter.
        	popolaTendinaCategorie("");

        }

    }

    /**
     * A null result is ignored; any result that does not parse stops before the adapter is set, so
     * the spinner stays as it was.
     */
    public final void popolaTendinaCategorie(String result) {

        // controlla se effettivamente ha scaricato la lista delle categorie
        if(result != null) {

            // crea un arraylist per conteneere il JSON ricevuto
            ArrayList<String> listaCategorie = new ArrayList<String>();

            // aggiunge label valore vuoto
            listaCategorie.add("Categoria");

            // tenta la conversione in JSONArray
            try {

                // crea l'oggetto JSON a partire dalla stringa
                JSONArray listaCategorieJSON = new JSONArray(result);

                // aggiungiamo i valori alla struttura dati
                int listSize = listaCategorieJSON.length();
                // Each entry must have a "descrizione" string; one entry without it aborts the
                // whole list.
                for(int i = 0; i < listSize; i++)
                    listaCategorie.add(listaCategorieJSON.getJSONObject(i).getString("descrizione"));

            }
            catch(Exception e) {

                e.printStackTrace();

                // in caso di errore non popola
                return;

            }

            // imposta l'adapter alla tendina delle categorie
            SpinnerAdapter categorieSpinnerAdapter = new SpinnerAdapter(activity, R.layout.template_spinner_text, listaCategorie);
            categorieSpinnerAdapter.setDropDownViewResource(R.layout.template_spinner);
            categoria.setAdapter(categorieSpinnerAdapter);

            // setta la tendina
            categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                // The "Categoria" placeholder sits at position 0, which is also the first
                // selection, so only a real choice starts a search and the spinner position is one
                // more than the JSON index.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position > 0)
                        avviaRicerca(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }

            });

        }

    }

    /**
     * The spinner position is sent as the categoria parameter: picking the third real category,
     * position 3, sends categoria=3, with empty title and place filters.
     */
    private void avviaRicerca(int idCategoria) {

        String url = "http://servizi.example/amministra/ws/inserzionisti_ricerca.php?categoria=" + idCategoria + "&titolo=&localita=";
        AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod() {

            @Override
            public void onPostExecute(String result) {

                // salva i risultati della ricerca
                activity.gestoreFile.save("risultati_ricerca.json", result);

                // avvia l'activity con i risultati della ricerca
                Intent goToRisultatiRicerca = new Intent(activity, RisultatiRicerca.class);
                goToRisultatiRicerca.putExtra("setBackground", false);
                // The intent carries setBackground false and is started through
                // historyStartActivity.
                activity.historyStartActivity(goToRisultatiRicerca);

            }

        };
        AsyncJSONCall downloadRicerca = new AsyncJSONCall(activity, url, callback, activity.gestoreLoading);

        // prova ad avviare il task
        boolean internetAccess = downloadRicerca.eseguiTask();

        // se non ha la connessione a internet, comunica all'utente che non può effettuare la ricerca
        if(!internetAccess) {

            // comunica tutto l'errore
            activity.alert.showDialog("Impossibile effettuare la ricerca. Verificare la connessione e riprovare");

        }

    }

}
