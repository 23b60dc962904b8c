/*
 * Links screens started through historyStartActivity into a chain that shares a back key, so one
 * call can close several screens at once. Each screen takes its key from the starting intent or
 * makes a new one. doBack finishes with result 333 and the current key. A parent that receives 333
 * stays open when the key matches its own. When the key differs, it adopts the new key and runs
 * doBack itself, passing the close up the chain until it reaches a screen marked main.
 */
package it.moko.ilnostrocomune.components;

import android.content.Intent;
import android.os.Bundle;

import it.moko.ilnostrocomune.R;

public class HistoryActivity extends FontActivity {
	
	//=============================================================================================
	// VARIABLES
	//=============================================================================================
	
	/* private */private boolean started=false;
	
	/* protected */ protected String backKey;
	
	/**
	 * Set by setMainActivity. Such a screen never finishes itself on a key change, though it still
	 * adopts the new key.
	 */
	boolean mainActivity;
	
	//=============================================================================================
	// CREATOR
	//=============================================================================================
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBackManager();
    }
    
	//=============================================================================================
	// BACK STACK MANAGER
	//=============================================================================================
	
    @Override
    public void onBackPressed() {
    	doBack();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	
    	if(!started) {
    		started=true;
    	}
    	
	};

    // Implementazione del passaggio al ritorno di questa activity
    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent sourceIntent) {
    	
    	boolean finishActivity = false;
    	
    	// Only results with code 333 are examined. Other results, and 333 results without a key,
    	// go straight to the parent handler.
    	if (aResultCode == 333){
    		
    		boolean containsKey = false;
    		
    		if(sourceIntent.getExtras() != null) 
    			if(sourceIntent.getExtras().containsKey("backKey")) 
    				containsKey = true;
    		
    		if(containsKey) {
    		
    			String sourceBackKey = sourceIntent.getExtras().getString("backKey");
    		
	    		// Example: the parent's key is "100". If the child returns "100", the parent
	    		// stays. If the child returns "250", made by backToMain, the parent takes "250"
	    		// and finishes; its own parent then compares "250" with its "100" and finishes
	    		// too.
	    		if(backKey.compareTo(sourceBackKey)==0) {
	    			// allora e' una transizione soft, non uscire
	    		} else {
	    			// allora e' una transizione hard! uscire!
	    			backKey=sourceBackKey;
	    			finishActivity=true;
	    		};
	    		
	    		// eseguo l'animazione
		        this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
    		}    		
    	};

	    if (finishActivity && !mainActivity){
	        doBack();
	    } else {
	        super.onActivityResult(aRequestCode, aResultCode, sourceIntent);
	    };	    	
	}
	
	//=============================================================================================
	// INIT BACK MANAGER
	//=============================================================================================
	
    private final void initBackManager() {
    	    
    	// Reset on every creation, so setMainActivity must be called after this class's onCreate
    	// for the flag to stay set.
    	mainActivity=false;
    	
    	Intent callerIntent = getIntent();
    	
    	boolean containsKey = false;
		
		if(callerIntent.getExtras() != null) if(callerIntent.getExtras().containsKey("backKey")) containsKey = true;
		
		// Reusing the caller's key makes this screen part of the caller's chain; with no key, the
		// screen starts a chain of its own.
		if(containsKey)	{
			backKey=callerIntent.getExtras().getString("backKey"); 
    	} else { 
    		createNewBackKey();
    	};
		
    }
    
	//=============================================================================================
	// DO BACK METHODS
	//=============================================================================================
    
    /* protected */protected void doBack() {    
    	Intent currentIntent = new Intent();    	
    	Bundle b=new Bundle();
    	b.putString("backKey", backKey);   
    	currentIntent.putExtras(b);
    	// Result 333 is the code that onActivityResult in the parent screen checks for.
    	setResult(333,currentIntent);
    	finish();
    }
    
    /* protected */protected final void setMainActivity() { mainActivity=true; }
    		
	//=============================================================================================	    
	// ALTERNATIVE LAUNCHERS for startActivityForResult
	//=============================================================================================
    
    /* protected */protected final void createNewBackKey() { 
    	// Millisecond resolution: 1234567 ms gives "1234567", so a key made by backToMain differs
    	// from the one the chain started with.
    	Long tsLong = System.currentTimeMillis();   			
		backKey=tsLong.toString();	
    }
	
	/* protected */protected final void backToMain() {	
    	// A fresh key makes every ancestor that is not main see a mismatch and close, so control
    	// returns to the main screen.
    	createNewBackKey(); 	
		doBack();
    }
	
	/* public */public final void historyStartActivity(Intent currentIntent) {
		// 333 is also used as the request code. The child inherits this key and so joins this
		// chain.
		currentIntent.putExtra("backKey", backKey); 
	    startActivityForResult(currentIntent, 333);
	}

 }
