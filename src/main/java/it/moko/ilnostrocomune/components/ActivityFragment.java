/*
 * Base fragment that, on creation, stores its host as an AnalyticsActivity and the application as
 * a ViviamoIlComuneApplication for subclasses to use. It also holds a click listener and an
 * item-click listener that the host can hand in for subclasses to attach to their views.
 */
package it.moko.ilnostrocomune.components;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.custom.ViviamoIlComuneApplication;

public class ActivityFragment extends ReloadFragment {
	
	//=============================================================================================
	// VARIABLES
	//=============================================================================================
	
	/* protected */protected AnalyticsActivity activity;
	/* protected */protected ViviamoIlComuneApplication application;
	/* public */public View.OnClickListener localOnClickListener;
	/* public */public AdapterView.OnItemClickListener localOnItemClickListener;
	
	//=============================================================================================
	// CREATOR
	//=============================================================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails with ClassCastException if the host activity is not an AnalyticsActivity.
		// activity and application stay null until this line runs.
		activity = (AnalyticsActivity) getActivity();
		application = (ViviamoIlComuneApplication) activity.getApplication();
	}
	
	//=============================================================================================
	// INTERFACE EVENT METHODS
	//=============================================================================================
	
	public final void setOnClickListener(View.OnClickListener currentOnClickListner) {
		// Only stores the listener; nothing here attaches it to a view.
		localOnClickListener = currentOnClickListner;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
	{
		localOnItemClickListener = onItemClickListener;
	}
}
