/*
 * Calls onReload on the start that follows a destroyed view; overrides of onReload must call super
 * so the flag is cleared.
 */
package it.moko.ilnostrocomune.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ReloadFragment extends Fragment {

	private boolean onReloadFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		onReloadFlag = false;
	}
	
	@Override
	public void onDestroyView() {
		onReloadFlag = true;
		
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		if(onReloadFlag) {
			onReload();
		}
		
		super.onStart();
	}

	public void onReload() {
		onReloadFlag = false;
	}

}
