/*
 * Adds nothing to ActivityFragment: its onCreate only passes through, so the host and application
 * fields are set exactly as there.
 */
package it.moko.ilnostrocomune.components;

import android.os.Bundle;

public class AnalyticsFragment extends ActivityFragment {
	
	//=============================================================================================
	// CREATOR
	//=============================================================================================
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
	}
}
