/*
 * Runs the reserved-area login: the button reads both fields and sends them to the agent login
 * service, and on a valid reply the agent id and code are stored through gestorePreferenze.login
 * before ScegliVideo opens. A user already marked as logged in skips the form and is sent there at
 * once. That case is recorded in wasAutoLogged, so a later reload backs out of this screen instead
 * of showing it.
 */
package it.moko.ilnostrocomune;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.area_riservata.ScegliVideo;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.AsyncJSONCall.AsyncCallMethod;
import it.moko.ilnostrocomune.library.ViewProcessor;
import it.moko.ilnostrocomune.library.ViewProcessor.ViewWalker;

import org.json.JSONObject;

public class Login extends AnalyticsActivity {
	String username = "",
		   password = "";
	
	EditText editTextUsername;
	EditText editTextPassword;
	
	/**
	 * Set only by the automatic login in onCreate, and read by onReload.
	 */
	boolean wasAutoLogged = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.area_riservata_login);
		
		setTitle("LOGIN");
				
		LinearLayout container = (LinearLayout) findViewById(R.id.templateAreaRiservataLoginContainer);
		ViewProcessor wp = new ViewProcessor();
		
		wp.arrayWalk(container, new ViewWalker() {
			
			public void process(View v) {
				TextView testo;
				EditText campo;
				
				if (v instanceof TextView) {
					testo = (TextView) v;
					setFontFace(testo, "DINLight");	
				}
				
				// EditText extends TextView, so fields already got the font from the first check
				// and this call sets it again.
				if (v instanceof EditText) {
					campo = (EditText) v;
					setFontFace(campo, "DINLight");	
				}
			}
		});
		
		LinearLayout bottone = (LinearLayout) findViewById(R.id.templateAreaRiservataLoginAccedi);
		
		editTextPassword = (EditText) findViewById(R.id.templateAreaRiservataLoginPassword);
		editTextUsername = (EditText) findViewById(R.id.templateAreaRiservataLoginUsername);
		
		bottone.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				username = editTextUsername.getText().toString();
				password = editTextPassword.getText().toString();
				
				eseguiLogin();
			}
		});
		
		ImageView placeholder = (ImageView) findViewById(R.id.placeholderAreaRiservataLogin);
		
		ShutterbugManager.getSharedImageManager(this).download(gestorePreferenze.datiComune.immagine, placeholder);
		
		if (gestorePreferenze.loggato) {
			vaiAdAreaRiservata("AutoLogin");
			wasAutoLogged = true;
		}
	}
	
	@Override
    public void onReload(){
		super.onReload();
		
		// After an automatic login the form was never needed, so a reload steps back past it
		// rather than showing it.
		if (wasAutoLogged){
			super.onBackPressed();
		}
		
	}
	
	private void vaiAdAreaRiservata(String sorgente){
		Intent goToAreaRiservata = new Intent(this, ScegliVideo.class);
		
		goToAreaRiservata.putExtra("sorgente", sorgente);

		historyStartActivity(goToAreaRiservata);
	}
	
	private void eseguiLogin(){
		
		AsyncJSONCall loginUtente;
		String url;
		
		// Uri.encode percent-escapes each credential, so characters such as & or = cannot break
		// the query string.
		url = "http://municipality-app.example/amministra/ws/login_agente.php?user="+Uri.encode(username)+"&password="+Uri.encode(password);

        AsyncCallMethod callMethod = new AsyncCallMethod() {
            @Override
            public void onPostExecute(String result) {
                JSONObject utenteJSON;
                String idAgente, codiceAgente;

                boolean errore;

                idAgente = codiceAgente = null;

                errore = true;
                try {
                    // The reply must hold a utente object with both id and codice, since a missing
                    // key throws and keeps errore true. A JSON null id is read back as the text
                    // null, which the check also treats as failure.
                    utenteJSON = new JSONObject(result).getJSONObject("utente");
                    idAgente = utenteJSON.getString("id");
                    codiceAgente = utenteJSON.getString("codice");
                    if(idAgente!=null && !idAgente.equals("null")){
                        errore=false;
                    }
                } catch (Exception e) {
                }
                if(errore){
                    alert.showDialog("Impossibile effettuare il login. Verificare le credenziali e riprovare");
                } else {
                    gestorePreferenze.login(idAgente, codiceAgente);
                    vaiAdAreaRiservata("Login");
                }
            }
        };
		
		loginUtente = new AsyncJSONCall(this, url, callMethod, gestoreLoading);
		
		// A call that cannot start gets a connection message, separate from the credentials
		// message shown for a rejected reply.
		if (!loginUtente.eseguiTask()) {
    		alert.showDialog("Impossibile effettuare il login. Verificare la connessione e riprovare");
    	}
	}
}
