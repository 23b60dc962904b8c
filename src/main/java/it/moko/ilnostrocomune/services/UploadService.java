/*
 * Uploads a video from a content Uri to YouTube on the service's worker thread, then registers the
 * new video id with a web service. onHandleIntent reads the account, title, description, keywords
 * and two ids from the intent. It builds an OAuth2 credential and a YouTube client, then calls
 * tryUpload, which hands the stream, size and file path to UploadProcessor. On success it
 * broadcasts that processing has started, and caricaSuServer sends a GET request whose JSON reply
 * decides the outcome. Outcomes are reported through setResult, which stores a code in
 * preferences, broadcasts success or failure and posts a notification.
 */
package it.moko.ilnostrocomune.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.area_riservata.CompilaDatiVideo;
import it.moko.ilnostrocomune.area_riservata.Success;
import it.moko.ilnostrocomune.classes.Auth;
import it.moko.ilnostrocomune.classes.Constants;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.UploadProcessor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONObject;

public class UploadService extends IntentService {

	NotificationManager mNotificationManager;
	
	GoogleAccountCredential credential;
	
	/**
	 * Created anew for each intent in onHandleIntent; tryUpload and controllaVideoProcessato read
	 * it, so they need onHandleIntent to have set it first.
	 */
	UploadProcessor uploadProcessor;
	
	/**
	 * Assigned in onHandleIntent; setResult needs it to be set before it runs.
	 */
	SharedPreferences prefs;
    
    /** Global instance of the HTTP transport. */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();

    /** Global instance of the JSON factory. */
    final JsonFactory jsonFactory = new GsonFactory();
	
	public UploadService() {
	      super("YTUploadService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Context c = getApplicationContext();
	    // A preferences file named after the package, opened with mode 0 (private); setResult
	    // writes the outcome there under youtubeUploadResult.
	    prefs = c.getSharedPreferences(c.getPackageName(), 0);
	    
	    Uri mFileUri = intent.getData();
	    
	    String chosenAccountName = intent.getStringExtra(Constants.ACCOUNT_KEY);
	    String titolo = intent.getStringExtra("titolo");
	    String descrizione = intent.getStringExtra("descrizione");
	    String keyword = intent.getStringExtra("keyword");
	    
	    String idComune = intent.getStringExtra("idComune");
	    String idAgente = intent.getStringExtra("idAgente");
	    
	    uploadProcessor = new UploadProcessor(titolo, descrizione, keyword);
	    
	    credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(Auth.SCOPES));
	    // The backoff makes token requests retry with growing delays, and the selected account
	    // decides whose channel receives the upload.
	    credential.setBackOff(new ExponentialBackOff());
	    
	    credential.setSelectedAccountName(chosenAccountName);

	    // This object is used to make YouTube Data API requests.
	    String appName = getResources().getString(R.string.app_name);
	    YouTube youtube = new YouTube.Builder(transport, jsonFactory, credential)
	            .setApplicationName(appName)
	            .build();
	    
	    // Blocks this worker thread until the upload ends; a null id means some step failed, and
	    // that is reported at once as result 0.
	    String idYT = tryUpload(mFileUri, youtube);
	    
	    if(idYT != null) {
	    	
	    	// Notifica alla progress bar che ora inizia a far vedere l'elaborazione
	    	Intent localIntent = new Intent();
    		// The broadcast carries no extras, so receivers can only act on its action.
    		localIntent.setAction(Constants.REQUEST_VIDEO_PROCESS);
    		sendBroadcast(localIntent);
    		
	    	// Registra il video sul server
	    	caricaSuServer(idComune, idYT, idAgente, titolo);
	    }
	    else {
	    	setResult(0);
	    }
	}

	
	/**
	 * Builds each query parameter URL-encoded as ISO-8859-1 with spaces as %20 and sends the
	 * request through AsyncJSONCall. A reply whose risposta field equals OK gives result 1. Any
	 * other reply, a parse error or a failed start gives 0.
	 */
	private void caricaSuServer(String idComune, String idYT, String idAgente, String titolo) {
		
		String id_comune = "id_comune=";
		// A null, empty or literal "null" id sends the key with no value, as id_comune= .
		if(idComune == null || idComune.equals("") || idComune.equals("null"))
			id_comune += "";
		else
			id_comune += encodeParam(idComune);
		
		String id_video_youtube = "codice_yt="+encodeParam(idYT);
		String titolo_video_res;
		try {
			// URLEncoder turns spaces into plus signs, so they are swapped for %20: "Piazza Roma"
			// becomes Piazza%20Roma. A null title makes encode throw, and the fixed fallback title
			// is used instead.
			titolo_video_res = "titolo="+URLEncoder.encode(titolo, "iso-8859-1").replace("+", "%20");
		} catch (Exception e2) {
			try {
				titolo_video_res = "titolo="+URLEncoder.encode("Videocommento alle guide del comune", "iso-8859-1").replace("+", "%20");
			} catch (Exception e) {
				// If even the fallback fails, the title segment is empty, leaving two ampersands
				// side by side in the query.
				titolo_video_res = "";
			}
		}
		
		String id_agente = "id_agente="+encodeParam(idAgente);
		
		try {
			String postString = "http://videoportal.example/amministra/ws/salva_video.php?"+id_comune+"&"+id_video_youtube+"&"+titolo_video_res+"&"+id_agente;
			AsyncJSONCall caricaVideo = new AsyncJSONCall(getApplicationContext(), postString, new AsyncJSONCall.AsyncCallMethod(){
			
				@Override
				public void onPostExecute(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if(json.getString("risposta").equals("OK"))
							setResult(1);
						else
							setResult(0);
					} catch(Exception e) {
						setResult(0);
					}
				}
				
			}, null);
			
			// A false return is treated as a failed request and reported as result 0 here.
			if(!caricaVideo.eseguiTask()) {
				setResult(0);
			}
		} catch (Exception e) {
			setResult(0);
			e.printStackTrace();
		}
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns null into the text "null", so a missing id is sent as that word
			// rather than as an empty value.
			return URLEncoder.encode(String.valueOf(value), "iso-8859-1").replace("+", "%20");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Calls checkIfProcessed and sleeps between attempts until it reports true or the elapsed time
	 * reaches Constants.MAX_EXECUTION_TIME. The check runs before the time test, so at least one
	 * poll is made even when the limit is zero. Any exception, including an interrupt during
	 * sleep, returns false.
	 */
	private boolean controllaVideoProcessato(String idYT, YouTube youtube) {
	    long start = System.currentTimeMillis();
	    
	    boolean returnVal = false;
	    
	    try {
	    	boolean process = false;
	    	// Polls every 7 seconds, for at most one hour
	    	do {
	    		process = uploadProcessor.checkIfProcessed(idYT, youtube);
	    		if(process != true)
	    			Thread.sleep(Constants.SLEEP_TIME);
	    	} while((process != true) && ((System.currentTimeMillis() - start) < Constants.MAX_EXECUTION_TIME));
	    	
	    	if(process)
	    		returnVal = true;
	    	else
	    		returnVal = false;
	    	
	    } catch(Exception e) {
	    	returnVal = false;
	    }
	    
	    return returnVal;
	}
	
	/**
	 * Opens the Uri twice, first as a file descriptor only to read its size and then as a stream
	 * for the data. It also queries the MediaStore DATA column for a file path. All of these go to
	 * UploadProcessor.upload, whose return value is the video id. Any exception leaves the result
	 * null, and the stream is closed afterwards in either case.
	 */
	private String tryUpload(Uri mFileUri, YouTube youtube) {
	    long fileSize;
	    InputStream fileInputStream = null;
	    String returnVal = null;
	    try {
	      ParcelFileDescriptor descrittore = getContentResolver().openFileDescriptor(mFileUri, "r");
	      // getStatSize gives -1 when the size is unknown, and that value is passed on unchanged.
	      fileSize = descrittore.getStatSize();
	      descrittore.close();
	      
	      fileInputStream = getContentResolver().openInputStream(mFileUri);

	      String[] proj = { MediaStore.Images.Media.DATA };
          Cursor cursor = getContentResolver().query(mFileUri, proj, null, null, null);
          int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          // Only the first row is read; the path it holds is passed to the upload alongside the
          // stream.
          cursor.moveToFirst();
	      
	      returnVal = uploadProcessor.upload(youtube, fileInputStream, fileSize, mFileUri, cursor.getString(column_index), getApplicationContext());
	      cursor.close();
	    
	    } catch (Exception e) {
	      // e.g. a provider with no DATA column: the upload fails with its result and broadcast
	      e.printStackTrace();
	    }

	    try {
	    	if (fileInputStream != null)
	    		fileInputStream.close();
		} catch (IOException e) {}
		
	    return returnVal;
	}
	
	/**
	 * Writes the code with commit, which is synchronous, before broadcasting, so a receiver that
	 * reads youtubeUploadResult sees the new value. Code 0 maps to the failure action and a
	 * notification leading to CompilaDatiVideo. Any other code maps to the complete action and
	 * Success.
	 */
	private void setResult(int esito) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
  	    prefsEditor.putInt("youtubeUploadResult", esito);
  		prefsEditor.commit();
  		
  		Intent localIntent;
    	localIntent = new Intent();
    	
    	if(esito == 0) {
    		localIntent.setAction(Constants.REQUEST_VIDEO_UPLOAD_FAILED);
    		sendNotification("Caricamento fallito", false);
    	}
    	else {
    		localIntent.setAction(Constants.REQUEST_VIDEO_UPLOAD_COMPLETE);
    		sendNotification("Caricamento completato con successo", true);
    	}
    	
    	sendBroadcast(localIntent);
    	
	}
    
    private void sendNotification(String msg, boolean toSuccess) {
        mNotificationManager = (NotificationManager)
               getSystemService(Context.NOTIFICATION_SERVICE);
        
        Intent vaiANotifiche;
        if(toSuccess == false)
        	vaiANotifiche = new Intent(this, CompilaDatiVideo.class);
        else
        	vaiANotifiche = new Intent(this, Success.class);
        
        vaiANotifiche.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        
        // Request code 0 with no flags reuses any existing PendingIntent for the same activity;
        // these intents carry no extras, so reusing one changes nothing.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        		vaiANotifiche, 0);
        
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(getString(R.string.app_name));
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        mBuilder.setContentText(msg);

        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        
        final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setAutoCancel(true);
        // Both outcomes post under Constants.NOTIFICATION_SUCCESS_ID, so a later result replaces
        // an earlier one.
        mNotificationManager.notify(Constants.NOTIFICATION_SUCCESS_ID, mBuilder.build());
        
    }

}
