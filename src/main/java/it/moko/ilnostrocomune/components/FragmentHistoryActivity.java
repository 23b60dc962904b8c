/*
 * Adds a support-library fragment back stack to the back-key chain of screens. addFragment swaps a
 * fragment into a container and, by default, records it under a name. Back presses pop fragments
 * until one entry remains and then hand over to the activity-level back handling. popFragment and
 * backToFragment pop immediately, the latter back to a named entry.
 */
package it.moko.ilnostrocomune.components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import it.moko.ilnostrocomune.R;

public class FragmentHistoryActivity extends HistoryActivity {
	
	//=============================================================================================
	// VARIABLES
	//=============================================================================================	
	
	FragmentManager fragmentManager;
	
	//=============================================================================================
	// CREATOR
	//=============================================================================================
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No fragment is restored when the system makes the screen anew: each screen adds its
        // own in afterInitialize, once its layout exists, and a restored one would find neither
        // that layout nor the arguments it was given.
        super.onCreate(null);
        // Used by the helpers below, so it must be set before any addFragment call, that is, after
        // onCreate.
        fragmentManager=getSupportFragmentManager();
    }
        
	//=============================================================================================
	// BACK PRESS MANAGER
	//=============================================================================================
    	        
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // pop fragment ...
        if(fragmentManager.getBackStackEntryCount()<=1) {
        	super.onBackPressed();
        } else {
        	fragmentManager.popBackStackImmediate();
        }
    }	
	
	//=============================================================================================
	// PROTECTED FUNCTIONS
	//=============================================================================================	
        
    protected final void addFragment(int fragmentContainer, Fragment newFragment, String fragmentTransactionName) {
        // Defaults to an animated change that is recorded on the back stack.
        addFragment(fragmentContainer, newFragment, fragmentTransactionName, true, true);
    }
       
    protected final void addFragment(int fragmentContainer, Fragment newFragment, String fragmentTransactionName, boolean customAnimation) {
        addFragment(fragmentContainer, newFragment, fragmentTransactionName, customAnimation, true);
    }
    
    protected final void addFragment(int fragmentContainer, Fragment newFragment, String fragmentTransactionName, boolean customAnimation, boolean toStack) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if(customAnimation) {
        	// Entering and exiting use the left animations, and the right pair runs when this
        	// entry is popped.
        	fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        }
        	// replace removes the fragments already in the container, so only newFragment is shown
        	// there.
        	fragmentTransaction.replace(fragmentContainer, newFragment);
        	// Without a stack entry, back cannot return to the previous fragment, and the count
        	// that onBackPressed checks does not grow.
        	if(toStack) 
        		fragmentTransaction.addToBackStack(fragmentTransactionName);
        	
        fragmentTransaction.commit();
        // Carries out the commit at once, so the new fragment's views exist by the time this
        // method returns.
        fragmentManager.executePendingTransactions();
    }
    
    protected final void popFragment() {
    	fragmentManager.popBackStackImmediate();
    }
    
    protected final void backToFragment(String fragmentTransactionName) {
    	backToFragment(fragmentTransactionName, false);
    }
    
    protected final void backToFragment(String fragmentTransactionName, boolean removeSearched) {
    	// Pops every entry above the named one; with removeSearched set, the named entry is popped
    	// too.
    	fragmentManager.popBackStackImmediate(fragmentTransactionName, removeSearched?FragmentManager.POP_BACK_STACK_INCLUSIVE:0);
    }
    
}
