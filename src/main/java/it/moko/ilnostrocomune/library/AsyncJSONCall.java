package it.moko.ilnostrocomune.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.moko.ilnostrocomune.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP GET per eseguiTask call. prepareBackground and executeBackground run on the worker
 * thread, and onPostExecute runs on the UI thread afterwards.
 */
public class AsyncJSONCall
{
	AsyncTask<Void, Void, String> call;
	URL classURL;
	Context context;
	LoaderManager loaderController;
	AsyncCallMethod classMethod;
	CommonFunction function;
	
	public AsyncJSONCall(Context context, String callURL, AsyncCallMethod callMethod, LoaderManager callLoader)
	{
		/* provo a trasformare la stringa in un' URL per procedere alla chiamata asincrona */
		try
		{
			// A malformed URL leaves classURL null, so eseguiTask never starts a call and returns
			// false.
			classURL = new URL(callURL);
		}
		catch (Exception e)
		{
			classURL = null;
		}
		
		classMethod = callMethod;
		
		loaderController = callLoader;
		
		this.context = context;
		
		function = new CommonFunction();
	}

	/**
	 * Returns true only when a task was started. It returns false for a bad URL or no connected
	 * network. Any previous task is cancelled first.
	 */
	public boolean eseguiTask()
	{
		boolean result = false;
		
		/* stoppo la call */
		if(call != null) call.cancel(true);
		
		/* se c'e' una connessione provvedo a lanciare la chiamata asincrona */
		if((classURL != null) && (connectionAvailable() == true))
		{
			call = new AsyncTask<Void, Void, String>()
			{
				@Override
				protected String doInBackground(Void... arg0)
				{
					try
					{
						/* metodo da "lanciare" prima di procedere con la richiesta */
						classMethod.prepareBackground();
					}
					catch (Exception e) {}

					/* creo le variabili per procedere con l'invio della richiesta */
					BufferedInputStream bufferedInputStream = null;
					HttpURLConnection urlConnection = null;
					/* provo a generare la chiamata http */
					String result = "";
					try 
					{
						urlConnection = (HttpURLConnection) classURL.openConnection();
						bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
						result = function.InputStreamToString(bufferedInputStream);
					} 
					catch (Exception e) {}
		              
		            try
		            {
			            // dichiarazione del metodo da eseguire successivamente alla chiamata asincrona
		            	classMethod.executeBackground(result);
		            }
		            catch (Exception e) {}
		            
					// restituisco il responso della chiamata http
					return result;
				}
	
				/* ricevo il risultato del task asincrono */
				protected void onPostExecute(String result)
				{
					/* stoppo il loader */
					try
					{
						// This stop balances the start made before execute, keeping the loader
						// counter in step.
						if(loaderController != null) loaderController.stop();
						// dichiarazione del metodo da eseguire successivamente alla chiamata asincrona
						classMethod.onPostExecute(result);
					}
					catch (Exception e) {}
	
					// Clearing the reference leaves the next eseguiTask nothing to cancel.
					call = null;
				}

				/* un task annullato non arriva a onPostExecute: qui stoppo il suo loader */
				protected void onCancelled(String result)
				{
					if(loaderController != null) loaderController.stop();
				}
	
			};
			
			/* avvio il workers */
			if(loaderController != null) loaderController.start();
			call.execute(null, null, null);
			
			result = true;
		}

		return result;
	}
	
	/**
	 * Spinner overlay shared by several calls. It appears on the first start and hides only once
	 * every start has had its stop. For example, start, start, stop leaves it visible with the
	 * counter at 1. setLoadingImage must be called before start or stop, since both use those
	 * views.
	 */
	public static class LoaderManager
	{
		private RelativeLayout loadingContainer;
		private ImageView loading;
		Context context;
		Animation animation;
		private boolean isRunningFlag;
		private int waitingCounter;
		
		public LoaderManager(Context context)
		{
			this.context = context;
			animation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_around_point);
			isRunningFlag = false;
			waitingCounter = 0;
		}
		
		public void start()
		{
			if(isRunningFlag == true)
			{
				
			}
			else
			{
                /* mostro il loader */
				loadingContainer.setVisibility(View.VISIBLE);
				loading.setVisibility(View.VISIBLE);
                loading.startAnimation(animation);
                
                /* setto il flag che segnala l'avvenuto avvio del loader */
                isRunningFlag = true;
			}
			
			/* aggiorno il contatore per le istanze di workers che richiedono il loader */
            waitingCounter++;
		}
		
		public void stop()
		{
            /* stoppo il loader */
			waitingCounter--;
			
			// Extra stop calls cannot leave the counter negative, because it is reset to 0 when
			// the overlay hides.
			if(waitingCounter <= 0)
			{
				loading.clearAnimation();
                loading.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);
                isRunningFlag = false;
                waitingCounter = 0;
			}
		}

	    
	    /* setto il comportamento del loader quando avviato */
		public final void setLoadingImage(ImageView loadingImage, RelativeLayout loadingContainer)
	    {
			this.loading = loadingImage;
			this.loadingContainer = loadingContainer;
			/* il contenitore del loader intercetta i click */
			this.loadingContainer.setOnClickListener(new View.OnClickListener()
			{

				// The empty handler makes the container consume taps, so views underneath cannot
				// be clicked while loading.
				@Override
				public void onClick(View arg0)
				{
					
				}
				
			});
	    }
		
		/* segnalo se un loader e' in esecuzione */
		public final boolean isRunning()
		{
			return isRunningFlag;
		}
	}
	
	/**
	 * Only onPostExecute must be implemented; the other two hooks default to doing nothing.
	 */
	public static abstract class AsyncCallMethod
	{
		/* metodo da sovrascrivere in caso di necessita' */
		public void prepareBackground() {}

		/* metodo da sovrascrivere in caso di necessita' */
		public void executeBackground(String result) {}
		
		/* metodo da sovrascrivere per lanciare il metodo una volta terminata la chiamata */
		public abstract void onPostExecute(String result);
	}

	/* ritorno l'esito della connessione */
	private boolean connectionAvailable()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected())
			return true;

		return false;
	}
}
