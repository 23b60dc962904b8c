package it.moko.ilnostrocomune.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;

/**
 * Full-screen translucent dialog showing one message with a close button. The listener is called
 * only when that button closes the dialog.
 */
public class Alert {
	Dialog dialog;
	TextView testoAlert;
	
	/** Callback interface notified when the alert is closed.
	*/
	public interface OnDismissListener
	{
		public void onDismiss();
	}
    	
    // Reference to the callback listener instance
    OnDismissListener mListener;

	public Alert(Context context) {
		/* carico i vari font utilizzati */
		Typeface DINMedium = Typeface.createFromAsset(context.getAssets(), "fonts/DIN Medium.ttf");
		
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.alert);
		
		testoAlert = (TextView) dialog.findViewById(R.id.textAlert);
		testoAlert.setTypeface(DINMedium);
		
		/* configuro bottone chiusura */
        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.alertButtonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so the listener always sees it
				// already closed.
				dialog.dismiss();
    			// Send the event to the listener
		        if(mListener!=null) mListener.onDismiss();
			}
		});
	}

	/**
	 * Each call replaces the text of the same dialog instance rather than building a new one.
	 */
	public void showDialog(String messaggioAlert)
	{
		/* set message and show */
		testoAlert.setText(messaggioAlert);
		dialog.show();
	}
	
	public void setOnDismissListener(OnDismissListener eventListener)
	{
		this.mListener = eventListener;
	}
}
