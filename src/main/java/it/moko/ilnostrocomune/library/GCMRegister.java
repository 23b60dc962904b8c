package it.moko.ilnostrocomune.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Obtains the GCM registration id and caches it in shared preferences together with the app
 * version code. The callback only ever receives a non-empty id. Registration starts from the
 * constructor.
 */
public class GCMRegister {
	
	/* variabili necessarie per la gestione del GCMRegister */
	private Context context;
	private GoogleCloudMessaging gcm;
	private String projectNumber;
	private OnGCMIDAvailable onGCMIDAvailable;
	
	/* chiave per la memorizzazione del GCMID all'interno del dispositivo */
	public String gcmIdKey = "GCM_ID";
	private String appVersionKey = "APP_VERSION";
	
	public GCMRegister(Context context, OnGCMIDAvailable currentOnGCMIDAvailable, String projectNumber)
	{
		this.context = context;
		onGCMIDAvailable = currentOnGCMIDAvailable;
		this.projectNumber = projectNumber;
		registraDevice();
	}
	
	
	public void registraDevice()
    {
		/* verifico prima la disponibilita' del servizio di google per le regitrazioni */
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		
		/* controllo che google play service sia disponibile */
		if (resultCode == ConnectionResult.SUCCESS)
		{
			gcm = GoogleCloudMessaging.getInstance(context);
			shareGCMId();
		}
	    /* se google play service e' presente ma non in grado di rispondere provvedo ad far correggere la
	     * problematica */
		else if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
		{
		    // The cast requires context to be an Activity whenever Play services reports a
		    // recoverable error.
		    GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context, 9000).show();
		}
    	
    }
	
	
	private void registerInBackground()
	{
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params)
			{
				boolean result = false;
				try
				{
					if(gcm == null)
					{
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					// register does network I/O, which is why it runs in doInBackground.
					String regid = gcm.register(projectNumber);
					
					/* salvo il regid all'interno del tell */
					storeRegistrationId(regid);
					result = true;
				}
				catch (IOException ex)
				{

				}
				
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// shareGCMId re-reads the stored id and passes it to the callback. After an
				// IOException the callback is never called.
				if(result)shareGCMId();
			}
		}.execute();
	}
	
	private void shareGCMId()
	{
		String regid = getRegistrationId();
		
		/* ritorno il gcmid */
		if(regid.equals(""))
		{
			registerInBackground();
		}
		else
		{
			onGCMIDAvailable.execute(regid);
		}
	}
	
	/* salvo il gcmId all'interno del device */
	private void storeRegistrationId(String regId)
	{
		SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(gcmIdKey, regId);
		editor.putInt(appVersionKey, appVersion);
		editor.commit();
	}
	
	/* controllo la versione attuale dell 'app installata sul device */
	private int getAppVersion()
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/* recupero il registrationId all'interno del device */
	private String getRegistrationId()
	{
		SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(gcmIdKey, "");
		String result = "";
		
		/* controllo che ci sia il gcmId all'interno del dispositivo */
		if ((registrationId == null) || (registrationId.compareTo("") == 0))
		{
		    return result;
		}
		
		/* problemi se l'app e' stata aggiornatas */
		int registeredVersion = prefs.getInt(appVersionKey, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion)
		{
		    return result;
		}
		
		/* dichiaro registrato il device poiche' e' presente il gcmId all'interno */
		result = registrationId;
		return result;
	}
	
	private SharedPreferences getGCMPreferences()
	{
	    // The preferences file is named after the package.
	    return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
}
