/*
 * Lets the user add a title and a comune to a picked video and then hands the upload to
 * UploadService. The video Uri comes from the launching intent and is shown as a thumbnail. The
 * comune spinner is filled from a cached JSON list that is refreshed on each onLoad. Tapping the
 * upload button checks the title and the comune, opens the Google account chooser if no account
 * name is known, and then starts the service. The service reports back through broadcasts to an
 * inner receiver registered in onResume, which moves a weighted progress bar and opens Success
 * when the upload completes. comuneCorrente and listaComuniStored are shared by the spinner
 * listener and preparaUpload, and inUpload blocks the back key while the service runs.
 */
package it.moko.ilnostrocomune.area_riservata;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;

import it.moko.ilnostrocomune.Manifest;
import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.SpinnerAdapter;
import it.moko.ilnostrocomune.classes.Auth;
import it.moko.ilnostrocomune.classes.Comune;
import it.moko.ilnostrocomune.classes.Constants;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.library.Alert;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.ViewProcessor;
import it.moko.ilnostrocomune.services.UploadService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompilaDatiVideo extends AnalyticsActivity {

    /**
     * OAuth2 credential built in onCreate from Auth.SCOPES. Its selected account name follows
     * mChosenAccountName, and it also supplies the account chooser intent.
     */
    GoogleAccountCredential credential;
    final HttpTransport   transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory     jsonFactory = new GsonFactory();
    /**
     * Comes from saved state or from the default shared preferences. While it is null,
     * preparaUpload opens the chooser instead of uploading.
     */
    private String        mChosenAccountName;

    /**
     * The data Uri of the launching intent. uploadVideo does nothing while it is null.
     */
    private Uri   mFileUri             = null;
    /**
     * Set to true when the service is started and back to false by the complete or failed
     * broadcast. While it is true, onBackPressed ignores the key.
     */
    boolean     inUpload           = false;
    /**
     * Set by the spinner listener and null while the placeholder row is selected. preparaUpload
     * refuses to continue while it is null.
     */
    Comune comuneCorrente      = null;
    /**
     * Holds the comuni in JSON order, one position behind the spinner rows, because row 0 is the
     * placeholder.
     */
    ArrayList<Comune> listaComuniStored = null;

    // Controlli pagina
    RelativeLayout  compilaDatiVideoProgressContainer;
    /**
     * The receiver sets this bar's layout weight to the upload percentage.
     */
    LinearLayout    compilaDatiVideoProgressBar;
    TextView        compilaDatiVideoProgressText;
    Spinner         guidaComune;
    EditText        titolo;
    LinearLayout    uploadButton;

    // Azioni al caricamento della view del Template
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.compila_dati_video);
        setTitle("AREA RISERVATA");

        ImageView placeholder = (ImageView) findViewById(R.id.placeholderCompilaDatiVideo);
        // Shows the image of the comune stored in gestorePreferenze while the page loads.
        ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine,placeholder);

        Intent intent = getIntent();
        // The video Uri set by ScegliVideo. If it is null, the thumbnail path resolution below and
        // uploadVideo are the calls that depend on it.
        mFileUri = intent.getData();

        // Remote login
        credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),Arrays.asList(Auth.SCOPES));
        // Lets the credential retry its failed token requests with exponential backoff.
        credential.setBackOff(new ExponentialBackOff());

        // A restored instance keeps the account it had before the restart. A fresh start reads the
        // account from the preferences, which may also give null.
        if (savedInstanceState != null) {
            mChosenAccountName = savedInstanceState.getString(Constants.ACCOUNT_KEY);
        } else {
            loadAccount();
        }
        // The account name may still be null here. The chooser fills it in later.
        credential.setSelectedAccountName(mChosenAccountName);

        // Builds the thumbnail from the file path that getRealPathFromURI resolves from the
        // content Uri.
        Bitmap thumb = ThumbnailUtils.createVideoThumbnail(getRealPathFromURI(mFileUri), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

        ImageView thumbnail = (ImageView) findViewById(R.id.caricaVideoThumb);
        thumbnail.setImageBitmap(thumb);

        // Applica font
        ViewProcessor wp = new ViewProcessor();
        RelativeLayout container = (RelativeLayout) findViewById(R.id.compilaDatiVideoContainer);
        // Walks the views under the container and gives every TextView the DINLight face.
        wp.arrayWalk(container,new ViewProcessor.ViewWalker(){
            @Override
            public void process(View v) {
                if(v instanceof TextView) {
                    TextView testo = (TextView)v;
                    setFontFace(testo, "DINLight");
                }
                if(v instanceof EditText) {
                    EditText testo = (EditText)v;
                    setFontFace(testo, "DINLight");
                }
            }
        });

        // Assegnamo riferimenti a oggetti sulla pagina
        compilaDatiVideoProgressContainer = (RelativeLayout) findViewById(R.id.compilaDatiVideoProgressContainer);
        compilaDatiVideoProgressBar       = (LinearLayout) findViewById(R.id.compilaDatiVideoProgressBar);
        compilaDatiVideoProgressText      = (TextView) findViewById(R.id.compilaDatiVideoProgressText);

        guidaComune = (Spinner) findViewById(R.id.caricaVideoSpinner);
        LinearLayout guidaComuneContainer = (LinearLayout) findViewById(R.id.caricaVideoSpinnerContainer);
        // The whole row forwards its taps to the spinner, so the user does not have to hit the
        // spinner itself.
        guidaComuneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidaComune.performClick();
            }
        });

        // Campo titolo
        titolo = (EditText) findViewById(R.id.caricaVideoTitolo);
        // Hides the soft keyboard when the title field loses focus.
        titolo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            }
        });

        // Tasto Continua
        uploadButton = (LinearLayout) findViewById(R.id.caricaVideoUploadButton);
        // Every tap runs the full validation in preparaUpload.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preparaUpload();
            }
        });
    }

    // Azioni al caricamento della pagina
    @Override
    public void onLoad() {
        super.onLoad();

        // Fetches the comuni list again on each load. The spinner is refilled from the result or
        // from the cache.
        scaricaComuniTutti();
    }

    // Gestisce i ritorni dall'activity account remoto
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // This request code is the one passed by chooseAccountForUpload. A valid pick is stored
            // and preparaUpload runs again, so the upload continues without a second tap. A
            // cancelled chooser does nothing.
            case Constants.REQUEST_ACCOUNT_PICKER_AND_UPLOAD:
                if (resultCode == RESULT_OK) {
                    // A RESULT_OK with no extras cannot hold the chosen account, so it is reported
                    // and the upload stops.
                    if ( (data == null) || (data.getExtras() == null) ) {
                        alert.showDialog("Errore interno: Account non riconosciuto");
                        return;
                    }
                    String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName == null) {
                        alert.showDialog("Account non valido");
                        return;
                    }
                    // The field, the credential and the preferences are updated before
                    // preparaUpload runs, so the retried check finds the account and goes straight
                    // to uploadVideo.
                    mChosenAccountName = accountName;
                    credential.setSelectedAccountName(accountName);
                    saveAccount();
                    preparaUpload();
                }
                break;
            default:
                break;
        }
    }

    // Gestione del receiver dei broadcast sugli aggiornamenti di caricamento
    private UploadBroadcastReceiver broadcastReceiver;
    @Override
    public void onResume() {
        super.onResume();

        // The null check registers the receiver only once across resumes. Broadcasts are delivered
        // only from senders that hold the Manifest.permission.UPLOAD permission.
        if ( broadcastReceiver == null ) {
            broadcastReceiver = new UploadBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.REQUEST_VIDEO_UPLOAD_INITIALING);
            intentFilter.addAction(Constants.REQUEST_VIDEO_UPLOAD_PROGRESS);
            intentFilter.addAction(Constants.REQUEST_VIDEO_PROCESS);
            intentFilter.addAction(Constants.REQUEST_VIDEO_UPLOAD_COMPLETE);
            intentFilter.addAction(Constants.REQUEST_VIDEO_UPLOAD_FAILED);
            registerReceiver(broadcastReceiver, intentFilter, Manifest.permission.UPLOAD, null);
        }
    }

    // Azioni all'ottenimento dei risultati
    @Override
    public void onReload() {
        super.onReload();

        // Reads the result flag kept in gestorePreferenze. A value of 1 opens Success, 0 shows the
        // error and goes back once the dialog is dismissed, and any other value is only logged.
        if(gestorePreferenze.risultatoUploadYoutube == 1) {

            Log.w("ReviewActivity", "1 on Reload");
            goToSuccess();

        } else if(gestorePreferenze.risultatoUploadYoutube == 0) {

            Log.w("ReviewActivity", "0 on Reload");
            // The listener is set before showDialog, so dismissing this dialog runs doBack.
            alert.setOnDismissListener(new Alert.OnDismissListener() {
                @Override
                public void onDismiss() {
                    doBack();
                }
            });
            alert.showDialog("Si e' verificato un errore durante il caricamento del video");
        } else {
            Log.w("ReviewActivity", "else on Reload");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen account so that onCreate reads it back before loadAccount would run.
        outState.putString(Constants.ACCOUNT_KEY, mChosenAccountName);
    }

    // Tenta di ottenere i dati per caricare il video
    private void preparaUpload() {
        // The title is trimmed first, so a title of only spaces counts as empty. Both the title
        // and a comune must be present.
        if(titolo.getText().toString().trim().equals("")||comuneCorrente == null) {
            alert.showDialog("Selezionare un comune e inserire un titolo per il video");
        } else {
            if(mChosenAccountName == null) {
                // The chooser's result comes back through onActivityResult, which calls this
                // method again.
                chooseAccountForUpload();
            } else {
                // Passes the trimmed title together with the comune's name and id.
                uploadVideo(titolo.getText().toString().trim(),comuneCorrente.nomeComune,comuneCorrente.idComune);
            }
        }
    }

    public void uploadVideo(String titolo, String descrizioneComune, String idComune) {
        if ( mFileUri != null ) {

            Intent intent = new Intent(this, UploadService.class);
            intent.setData(mFileUri);
            intent.putExtra(Constants.ACCOUNT_KEY,mChosenAccountName);
            // For example, the title "Festa" and the comune "Alfa" give the title "Festa - Alfa".
            // The same comune name also becomes the keyword.
            intent.putExtra("titolo",titolo + " - " + descrizioneComune);
            intent.putExtra("descrizione",titolo + " - " + descrizioneComune + " - Videocommento alle guide del comune di: " + descrizioneComune);
            intent.putExtra("keyword", descrizioneComune);
            intent.putExtra("idComune", idComune);
            // Also sends the agent id from gestorePreferenze, so the service does not have to read
            // it itself.
            intent.putExtra("idAgente", gestorePreferenze.idAgente);

            // The UI switches to upload mode before the service starts. Only the complete or
            // failed broadcast restores the flags and the menu.
            compilaDatiVideoProgressContainer.setVisibility(View.VISIBLE);
            uploadButton.setVisibility(View.GONE);
            inUpload = true;
            menuButtonEnabled = false;

            startService(intent);
        }
    }

    private void loadAccount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives null when no account has been saved yet.
        mChosenAccountName = sp.getString(Constants.ACCOUNT_KEY, null);
    }
    private void saveAccount() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // This uses the same ACCOUNT_KEY name as the saved state and the service extra. commit
        // writes synchronously.
        sp.edit().putString(Constants.ACCOUNT_KEY, mChosenAccountName).commit();
    }
    private void chooseAccountForUpload() { scegliAccount(Constants.REQUEST_ACCOUNT_PICKER_AND_UPLOAD); }
    /**
     * Opens the credential's account chooser. The request code tells onActivityResult which branch
     * should handle the result.
     */
    private void scegliAccount(int requestCode) { startActivityForResult(credential.newChooseAccountIntent(), requestCode); }

    // Riceve l'elenco di tutti i comuni collegati
    private void scaricaComuniTutti() {

        // Vengono scaricati i comuni con cui si comunica
        String url = "http://comuni-service.example/amministra/ws/" + "comuni_tutti.php";
        AsyncJSONCall.AsyncCallMethod callback = new AsyncJSONCall.AsyncCallMethod(){
            @Override
            public void onPostExecute(String result) {

                // The raw response is saved before the spinner is filled, so popolaTendinaComuni
                // reads this fresh copy and not an older file.
                gestoreFile.save("comuni_tutti.json", result);

                // Determina il giusto comune da preselezionare
                popolaTendinaComuni();
            }
        };
        AsyncJSONCall downloadComuni = new AsyncJSONCall(this,url,callback,gestoreLoading);
        // When eseguiTask returns false, the spinner is filled straight from whatever
        // comuni_tutti.json already holds.
        if(!downloadComuni.eseguiTask()) {
            popolaTendinaComuni();
        }

    }
    /**
     * Rebuilds the spinner from the cached comuni_tutti.json. Each JSON entry must have placeName
     * and id_comune. The display list starts with a placeholder row, and listaComuniStored keeps
     * the same entries without it.
     */
    public final void popolaTendinaComuni() {

        // Recupero la lista di tutti i comuni da cache
        String stringJSONComuni = null;
        try {
            stringJSONComuni = gestoreFile.read("comuni_tutti.json");
        } catch (Exception e) { }
        if(stringJSONComuni!=null){

            // Spinner dei comuni
            ArrayList<String> listaComuni = new ArrayList<String>();
            // The stored list is replaced before parsing starts. A parse error returns early,
            // leaves the list holding only the entries read so far, and leaves the spinner's
            // adapter unchanged.
            listaComuniStored = new ArrayList<Comune>();
            listaComuni.add("Seleziona un comune da associare...");
            int indexSelezione = -1;
            try {
                JSONArray listaComuniJSON = new JSONArray(stringJSONComuni);
                int listSize = listaComuniJSON.length();
                for(int i=0;i<listSize;i++){
                    JSONObject datiComune = listaComuniJSON.getJSONObject(i);
                    listaComuni.add(datiComune.getString("placeName"));
                    // The current comune's id must match exactly. With no match, indexSelezione
                    // stays -1 and the placeholder row is selected.
                    if(datiComune.getString("id_comune").equals(gestorePreferenze.datiComune.idComune)) {
                        indexSelezione = i;
                    }
                    listaComuniStored.add(new Comune(datiComune.getString("placeName"),datiComune.getString("id_comune"),0.0));
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Crea i nomi da mostrare nel menu a tendina
            SpinnerAdapter comuniSpinnerAdapter = new SpinnerAdapter(this, R.layout.template_spinner_text, listaComuni);
            comuniSpinnerAdapter.setDropDownViewResource(R.layout.template_spinner);
            guidaComune.setAdapter(comuniSpinnerAdapter);
            guidaComune.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position<=0) {
                        comuneCorrente = null;
                    } else { // Parte da 1
                        // Row positions are one ahead of the stored list. Row 3 maps to
                        // listaComuniStored.get(2).
                        comuneCorrente = listaComuniStored.get(position - 1);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
            // Shifts the JSON index by one for the placeholder row. For example, a match at i = 2
            // selects row 3, and no match gives -1 + 1 = 0, the placeholder.
            guidaComune.setSelection(indexSelezione+1);
        }
    }

    // Ottiene il path da un oggetto Uri
    public String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI,null,null,null,null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (idx ==-1) {
                cursor.close();
                return contentURI.getPath();
            }
            String value = cursor.getString(idx);
            cursor.close();
            return value;
        }
    }

    // All'avvenuta recezione di avvenuto upload, va al success
    public void goToSuccess() {

        // Opens Success through the history helper and then calls createNewBackKey. The receiver
        // is removed last so that no later broadcast reaches this screen.
        Intent successIntent = new Intent(this,Success.class);
        historyStartActivity(successIntent);
        createNewBackKey();
        rimuoviReceiver();

    }
    private void rimuoviReceiver() {

        // goToSuccess and then onDestroy can both reach this method. A second unregisterReceiver
        // throws IllegalArgumentException, which is caught and printed here.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, its receiver goes with it.
        rimuoviReceiver();
    }

    // Intercetta il tasto back
    @Override
    public void onBackPressed() {

        // While an upload is running, back does nothing. Otherwise the receiver is removed before
        // the activity is left.
        if(!inUpload) {
            rimuoviReceiver();
            super.onBackPressed();
        }

    }

    // Receiver che tiene traccia dei broadcast sull'andamento del caricamento
    private class UploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The start of an upload resets the bar to weight 0 and the text to 0 %.
            if(intent.getAction().equals(Constants.REQUEST_VIDEO_UPLOAD_INITIALING)) {

                (CompilaDatiVideo.this).runOnUiThread(new Runnable() {
                    public void run() {
                        compilaDatiVideoProgressText.setText("Completato: " + 0 + " %");
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        );
                        params.weight = 0;
                        compilaDatiVideoProgressBar.setLayoutParams(params);
                    }
                });

            } else if(intent.getAction().equals(Constants.REQUEST_VIDEO_UPLOAD_PROGRESS)) {

                // A missing extra counts as 0. A value of 40 shows "Completato: 40 %" and gives
                // the bar a weight of 40.
                final int percentage = intent.getExtras().getInt("percentage",0);
                (CompilaDatiVideo.this).runOnUiThread(new Runnable() {
                    public void run() {
                        compilaDatiVideoProgressText.setText("Completato: " + percentage + " %");
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        );
                        params.weight = percentage;
                        compilaDatiVideoProgressBar.setLayoutParams(params);
                    }
                });

            } else if(intent.getAction().equals(Constants.REQUEST_VIDEO_PROCESS)) {

                (CompilaDatiVideo.this).runOnUiThread(new Runnable() {
                    public void run() {
                        // Once the bytes are sent, the bar is set to full width while the service
                        // finishes its last step.
                        String message = "Completamento in corso...";
                        compilaDatiVideoProgressText.setText(message);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        );
                        params.weight = 100;
                        compilaDatiVideoProgressBar.setLayoutParams(params);
                    }
                });

            } else if(intent.getAction().equals(Constants.REQUEST_VIDEO_UPLOAD_COMPLETE)) {

                (CompilaDatiVideo.this).runOnUiThread(new Runnable() {
                    public void run() {
                        // On success the upload button stays hidden, and goToSuccess leaves the
                        // screen.
                        compilaDatiVideoProgressContainer.setVisibility(View.GONE);
                        inUpload = false;
                        menuButtonEnabled = true;
                        goToSuccess();
                    }
                });

            } else if(intent.getAction().equals(Constants.REQUEST_VIDEO_UPLOAD_FAILED)) {

                (CompilaDatiVideo.this).runOnUiThread(new Runnable() {
                    public void run() {
                        compilaDatiVideoProgressContainer.setVisibility(View.GONE);
                        // On failure the upload button is shown again, so the user can retry with
                        // the same title and comune.
                        uploadButton.setVisibility(View.VISIBLE);
                        inUpload = false;
                        menuButtonEnabled = true;
                        alert.showDialog("Caricamento fallito");
                    }
                });

            }

        }
    }

}
