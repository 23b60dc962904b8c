package it.moko.ilnostrocomune.library;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * Delivers one location through LocationResult. That is either the first fix whose accuracy is
 * within the accepted radius in meters, or, when the timer expires, the best found so far,
 * possibly null.
 */
public class LocationManager {
	
	private LocationResult localResult;
	private int localMaxElapsedTime;
	private float localAcceptedAccuracy;
	private Location foundLocation;
	private Context classContext;
	/* dichiaro le variabili utilizzate per determinare le location */
	private LocationRequest locationRequest;
	private LocationClient locationClient;
	private CountDownTimer timer;
	
	public LocationManager(Context currentContext, LocationResult currentResult, int currentMaxElapsedTime, float currentAcceptedAccuracy)
	{
		classContext = currentContext;
		localResult = currentResult;
		localMaxElapsedTime = currentMaxElapsedTime;
		localAcceptedAccuracy = currentAcceptedAccuracy;
		foundLocation = null;
		/* se il feedacker non e' stato impostato dal chiamate innjetto un esecutore vuoto */
		if(currentResult == null)
		{
			localResult = new LocationResult() {

				@Override
				public void gotLocation(Location location)
				{
					Log.i("LocationResult", "gotLocation - nothing to do");
				}
				
			};
		}
		else
		{
			localResult = currentResult;
		}
		
		// Create the LocationRequest object 
        locationRequest = LocationRequest.create();
        // Use high accuracy 
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Set the update interval to 5 seconds 
        locationRequest.setInterval(5000);
        // Set the fastest update interval to 1 second 
        locationRequest.setFastestInterval(1000);		
		
        locationClient =  new LocationClient(
                classContext,
                new GooglePlayServicesClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle bundle)
					{
						Log.w("ConnectionCallbacks", "onConnected");
						locationClient.requestLocationUpdates(locationRequest, 
								new LocationListener()
						{
						    @Override
						    public void onLocationChanged(Location location)
						    {
						    	if(location == null) return;
								// getAccuracy is a radius in meters, so a larger value means a
								// worse fix and is skipped.
								if(location.getAccuracy() > localAcceptedAccuracy) return;
						    	
								/* memorizzo la locazione sufficientemente precisa */
								foundLocation = location;
								
								/* stoppo l'ascoltatore e i timer */
						    	locationClient.disconnect();
								// Cancelling the timer stops onFinish from calling gotLocation a
								// second time.
								if(timer != null)
								{
									timer.cancel();
									timer = null;
								}
								
								/* eseguo il metodo passandogli il bestlocation */
								localResult.gotLocation(foundLocation);
						    }
						}); 	
					}

					@Override
					public void onDisconnected()
					{
						Log.w("ConnectionCallbacks", "onDisconnected");
						/* eseguo il metodo passandogli il bestlocation */
						localResult.gotLocation(foundLocation);
					}
                },
                new GooglePlayServicesClient.OnConnectionFailedListener()
                {
                	@Override
					public void onConnectionFailed(ConnectionResult arg0)
					{
                		Log.w("OnConnectionFailed", "onConnectionFailed");
					}
                }
        );
	}
	

    /**
     * Returns false and reports null at once when Play services is unavailable. Otherwise it
     * returns true and the result arrives later.
     */
    public boolean getLocation()
	{
    	/* ritorno l'operativita' */
    	boolean result = false;

		/* verifico prima la disponibilita' del servizio di google */
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(classContext);
		
		/* controllo che google play service sia disponibile */
		if (resultCode == ConnectionResult.SUCCESS)
		{
			result = true;
		    locationClient.connect();
			avviaTimer();
		}
		else
		{
			localResult.gotLocation(null);
		}
	    
	    /* reitorno l'operativita' */
	    return result;
	}
    
    private void avviaTimer()
	{
		// localMaxElapsedTime is in seconds, so 30 gives a 30000 ms countdown ticking every
		// second.
		timer = new CountDownTimer(localMaxElapsedTime * 1000, 1000)
		{

			public void onTick(long millisUntilFinished)
			{
				Log.i("CountDownTimer", "" + millisUntilFinished / 1000);
			}

			public void onFinish()
			{
		    	locationClient.disconnect();
				// Passes null if no fix was accurate enough before the timeout.
				localResult.gotLocation(foundLocation);
			}
		};

		timer.start();
	}

}
