/*
 * Confirmation screen opened after a successful upload. On creation it cancels the notification
 * posted with Constants.NOTIFICATION_SUCCESS_ID, so that notification does not stay once the user
 * has seen this page.
 */
package it.moko.ilnostrocomune.area_riservata;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.classes.Constants;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;

public class Success extends AnalyticsActivity {

    // Azioni al caricamento della view del Template
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.success_caricamento_video);
        setTitle("AREA RISERVATA");

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Constants.NOTIFICATION_SUCCESS_ID);

    }
}
