/*
 * Turns a push message delivered by a wakeful broadcast receiver into a system notification that
 * opens Home. onHandleIntent asks GoogleCloudMessaging for the message type. For regular messages
 * with extras, it reads the id, type, message and advertiser id strings and passes them to
 * sendNotification. sendNotification puts them on a Home intent, wraps it in a back stack and
 * posts it under a fixed id. The receiver's wake lock is released after the type checks, whether
 * or not a notification was posted.
 */
package it.moko.ilnostrocomune.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.moko.ilnostrocomune.Home;
import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.broadcastReceiver.GcmBroadcastReceiver;

public class GcmIntentService extends IntentService {

    /**
     * Used both as the PendingIntent request code and as the notify id, so each new push replaces
     * the previous notification instead of adding another.
     */
    private static int NOTIFICATION_ID = 1990;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // A bundle with no keys carries no payload, so nothing is posted, but the wake lock is
        // still released below.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Only regular messages are handled; any other message type is ignored.
             * */
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            	
            	
                /**
                 * Post notification of received message.
                 * */
            	String id = extras.getString("id", null);
            	// Any missing key yields null, and the null is passed on to become a null extra on
            	// the Home intent.
            	String type = extras.getString("type", null);
            	String message = extras.getString("message", null);
            	String idInserzionista = extras.getString("id_inserzionista", null);
            	
            	sendNotification(id, type, message, idInserzionista);
                
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String idPush, String type, String message, String idInserzionista) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        
       
        NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(this);
        
    	Intent vaiANotifiche = new Intent(this, Home.class);
    	
    	// CLEAR_TOP with SINGLE_TOP reuses a Home instance already on top of its task, which then
    	// gets these extras through onNewIntent instead of being recreated.
    	vaiANotifiche.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // Passa eventuale idPush
        vaiANotifiche.putExtra("idPush", idPush);
        vaiANotifiche.putExtra("type", type);
        vaiANotifiche.putExtra("idInserzionista", idInserzionista);
        
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(Home.class);
     // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(vaiANotifiche);
        // FLAG_UPDATE_CURRENT with the fixed request code keeps a single PendingIntent whose
        // extras each push overwrites, so a tap always opens Home with the latest message's
        // values.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                    NOTIFICATION_ID,
                    PendingIntent.FLAG_UPDATE_CURRENT
                );
        
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_launcher);
        mBuilder.setContentTitle(getString(R.string.app_name));
        // The big text style shows the whole message when expanded, while setContentText gives the
        // collapsed one-line form.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setContentText(message);
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        
        final Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);
        
        // Removes the notification as soon as the user taps it.
        mBuilder.setAutoCancel(true);
        // NOTIFICATION_ID allows you to update the notification later on.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        
    }
}
