/*
 * Builds the shared screen frame on top of the fragment back stack and the font helpers. onCreate
 * replaces the action bar with a custom view, sets the base layout and locks the orientation. It
 * then wires a right-hand drawer list, the menu icon and the back icon, and finally styles the
 * title. The menu icon, the hardware menu key and taps on the list all go through toggleDrawer,
 * which obeys menuButtonEnabled. Back presses end in doBack, which does nothing while
 * doBackButtonEnabled is false unless the screen is marked main. Subclasses fill the content area
 * with inflateContent and feed the drawer through setRightMenuAdapter and
 * setRightMenuItemClickListener.
 */
package it.moko.ilnostrocomune.components;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.adapter.RightMenuAdapter;

public class ActionDrawerActivity extends FragmentHistoryActivity {
	
	//=============================================================================================
	// VARIABLES
	//=============================================================================================

	/* private */private AdapterView.OnItemClickListener localOnItemClickListener=null;
	
	/* protected */protected RelativeLayout actionBarLogoutIcon;
    
	/* protected */protected boolean doBackButtonEnabled=true;
	/* protected */protected boolean menuButtonEnabled=true;
	/* public */public boolean forceOrientation = true;

	/* public */public TextView actionBarTitle;
	
    /* private */private RelativeLayout actionBarMenuIcon; 
    /* private */private RelativeLayout actionBarBackIcon; 
    /* private */private RelativeLayout rightMenuLogo;
    
    /* private */private ActionBar actionBar;
    
    /* private */private DrawerLayout drawerLayout;
    
    /* private */private ListView rightMenuContainer;
    
    /**
     * Copied from the portrait_only boolean resource in onCreate. isTablet returns its negation,
     * so a device where the resource is false counts as a tablet.
     */
    private boolean portrait;	
	
	//=============================================================================================
	// CREATOR
	//=============================================================================================
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        // Runs first so that the typefaces from FontActivity and the back key from HistoryActivity
        // exist before setFontFace and any back handling below.
        super.onCreate(savedInstanceState);
        
        //-----------------------------------------------
        // customizza action bar
        //-----------------------------------------------
        
	    actionBar = getActionBar();
	    //change action bar content 
	    actionBar.setDisplayShowHomeEnabled(false);
	    // The home icon and the built-in title are hidden so that only the custom action_bar
	    // layout shows; the title text goes to actionBarTitle instead.
	    actionBar.setDisplayShowTitleEnabled(false);
	    actionBar.setCustomView(R.layout.action_bar);
	    actionBar.setDisplayShowCustomEnabled(true);
      
		//-----------------------------------------------
        // customizza struttura base activity
        //-----------------------------------------------

        setContentView(R.layout.base_structure); 
        
        // Must be read before setOrientation, because isTablet depends on it.
        portrait = getResources().getBoolean(R.bool.portrait_only);
        
        setOrientation();
        
        drawerLayout = (DrawerLayout) this.findViewById(R.id.masterDrawer);
        
        rightMenuLogo = (RelativeLayout) this.findViewById(R.id.rightMenuLogo);
        
        //-----------------------------------------------
        // inizializza right menu
        //-----------------------------------------------

        rightMenuContainer = (ListView) this.findViewById(R.id.rightMenuContainer);
        
        // A tap on the list first toggles the drawer, then passes the same arguments on to the
        // subclass listener if one is set.
        rightMenuContainer.setOnItemClickListener(
        		
        		// if an entry is selected, hide the menu
	            new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					toggleDrawer();
					
					if(localOnItemClickListener!=null) {
						localOnItemClickListener.onItemClick(parent, view, position, id);
					}
	            }
        });

        //-----------------------------------------------
        // task per action bar buttons
        //-----------------------------------------------
        
        actionBarMenuIcon=(RelativeLayout) this.findViewById(R.id.actionBarMenuIcon);
        actionBarBackIcon=(RelativeLayout) this.findViewById(R.id.actionBarBackIcon);
        actionBarLogoutIcon=(RelativeLayout) this.findViewById(R.id.actionBarLogoutIcon);
        
        rightMenuLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
        });
        
        actionBarMenuIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleDrawer();
			}
        });

        // The back icon follows the same path as the device back key, so fragment pops and the
        // doBack rules apply to it equally.
        actionBarBackIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
        });
 
        //-----------------------------------------------
        // applica il font "DINLight" al titolo
        //-----------------------------------------------
        
        actionBarTitle=(TextView) this.findViewById(R.id.actionBarTitle); 
        // Depends on super.onCreate having already loaded the typefaces; called any earlier, it
        // would pass a null face.
        setFontFace(actionBarTitle, "DINLight");
    }
    
    /**
     * Tablets are always locked to landscape. Phones are locked to portrait only while
     * forceOrientation is true; otherwise the requested orientation is left unchanged.
     */
    public void setOrientation() {
    	if(isTablet()) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	} else {
    		if(forceOrientation) {
    			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
    	}
    }
     
	//=============================================================================================
	// DRAW METHODS
	//=============================================================================================
    
    /* protected */protected final void hideActionBar() {
    	actionBar.hide();
    }
    
    /* protected */protected final void hideBackButton() {
    	// Clearing doBackButtonEnabled together with hiding the icon also makes doBack ignore the
    	// device back key.
    	actionBarBackIcon.setVisibility(View.GONE);
    	doBackButtonEnabled=false;
    }
    
    /* protected */protected final void hideMenuButton() {
    	// Only hides the icon. menuButtonEnabled is left unchanged, so the hardware menu key still
    	// toggles the drawer.
    	actionBarMenuIcon.setVisibility(View.GONE);
    }
    
    /* protected */protected final void hideTitle() {
    	actionBarTitle.setVisibility(View.GONE);
    }
    
    /* protected */protected final void toggleDrawer() {
    	// Works on the drawer at the END edge: a closed drawer opens and an open one closes. With
    	// menuButtonEnabled false, nothing happens.
    	if(menuButtonEnabled) {
	    	if(!drawerLayout.isDrawerOpen(GravityCompat.END)) {
	    		drawerLayout.openDrawer(GravityCompat.END);
	    	} else {
	    		drawerLayout.closeDrawer(GravityCompat.END);
	    	}
    	}
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean ret=false;
        
        switch(keycode) {
            // The menu key is reported as handled by returning true; every other key goes to the
            // parent handler.
            case KeyEvent.KEYCODE_MENU:
                toggleDrawer();
                ret=true;
            break;
            default:
                ret = super.onKeyDown(keycode, e);
            break;
        }
        
        return ret;
    }
    
	//=============================================================================================
	// SETTER METHODS
	//=============================================================================================
    	
	public void setTitle(String newTitle) {
		// Writes to the custom title view rather than the action bar's own title, which stays
		// hidden.
		actionBarTitle.setText(newTitle);
	}
	
	//=============================================================================================
	// FRAGMENT LOGIC
	//=============================================================================================
	
	@Override protected void onStart() {
		super.onStart();
	};
	
	@Override
	public void doBack() {
		// Back is honoured when the back button is enabled or this is the main screen; otherwise
		// the press is dropped and the screen stays.
		if(doBackButtonEnabled || mainActivity) super.doBack();	
	}
	
	protected void inflateContent(int currentLayoutID) {
		// Adds the inflated layout as one more child of content_frame; earlier children are not
		// removed. Because no parent is passed, layout attributes on the layout's root are not
		// applied.
		FrameLayout currentContainer=(FrameLayout)findViewById(R.id.content_frame);		
		currentContainer.addView(getLayoutInflater().inflate(currentLayoutID, null));
	}

	//=============================================================================================
	// OTHER METHODS
	//=============================================================================================
	
	public boolean isTablet() { return !portrait; }
	
	/* protected */protected final void setRightMenuAdapter(RightMenuAdapter currentAdapter) {
		rightMenuContainer.setAdapter(currentAdapter);
	}
	
	/* protected */protected final void setRightMenuItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		localOnItemClickListener=onItemClickListener;
	}
}
