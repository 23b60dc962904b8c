/*
 * Base activity for the app's screens, built on ActionDrawerActivity. onCreate creates the
 * PreferenceManager, applies the entry transition, fills the right drawer menu with five tabs and
 * wires the logout icon. startComponent creates the helper managers and the menu click listener.
 * It runs either at once in onCreate or, when syncronousInitialization is false, in
 * afterInitialize after AsyncCreate has waited in the background following the first start.
 * Preferences are reloaded after a restart and after any activity result. menuClickHanlder turns a
 * view ID or a tab drawable into navigation to another screen.
 */
package it.moko.ilnostrocomune.custom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import it.moko.ilnostrocomune.Altro;
import it.moko.ilnostrocomune.DirittiESalute;
import it.moko.ilnostrocomune.GastronomiaERicette;
import it.moko.ilnostrocomune.Home;
import it.moko.ilnostrocomune.Login;
import it.moko.ilnostrocomune.MisterNeuro;
import it.moko.ilnostrocomune.NewsComune;
import it.moko.ilnostrocomune.NotizieGenerali;
import it.moko.ilnostrocomune.NumeriUtili;
import it.moko.ilnostrocomune.R;
import it.moko.ilnostrocomune.RicercaInserzionisti;
import it.moko.ilnostrocomune.Rubriche;
import it.moko.ilnostrocomune.SceltaComune;
import it.moko.ilnostrocomune.ServiziComune;
import it.moko.ilnostrocomune.ViviamoIlComune;
import it.moko.ilnostrocomune.adapter.RightMenuAdapter;
import it.moko.ilnostrocomune.classes.Constants;
import it.moko.ilnostrocomune.classes.RightMenuItem;
import it.moko.ilnostrocomune.components.ActionDrawerActivity;
import it.moko.ilnostrocomune.library.Alert;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.FileManager;
import it.moko.ilnostrocomune.library.ImageManager;

import java.util.ArrayList;

public class ViviamoIlComuneActivity extends ActionDrawerActivity {
	
	/**
	 * These are the values for menuClickHanlder's resourceType: ID selects view IDs and DRAWABLE
	 * selects tab drawables.
	 */
	public static int ID = 1;
	public static int DRAWABLE = 2;
	
	/**
	 * The same object as this, typed as ActionDrawerActivity. Inner listeners use it to reach the
	 * activity, and menuClickHanlder uses it in its instanceof checks.
	 */
	protected ActionDrawerActivity self;
	public Alert alert;
	public FileManager gestoreFile;
	/**
	 * Both flags are read in onCreate, so a subclass must change them before super.onCreate runs.
	 */
	public boolean overrideTransition = true;
	public boolean syncronousInitialization = true;
	public AsyncJSONCall.LoaderManager gestoreLoading;
	public ImageManager gestoreImmagini;
	public PreferenceManager gestorePreferenze;
	protected ViviamoIlComuneApplication application;

	private AsyncCreate asyncCreate;
	private ArrayList<RightMenuItem> listaMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		self = this;
		
		// Created first so the listeners and subclasses can use it; its constructor loads the
		// stored preferences.
		gestorePreferenze = new PreferenceManager(ViviamoIlComuneActivity.this);
		
		application = (ViviamoIlComuneApplication) getApplication();
		
		if(overrideTransition) {
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
		
		// Order matters: the drawer position picks the item, and the item's drawable serves as the
		// tab's identifier in menuClickHanlder.
		listaMenu = new ArrayList<RightMenuItem>();
		listaMenu.add(new RightMenuItem("Home",R.drawable.tab_home));
		listaMenu.add(new RightMenuItem("Comuni",R.drawable.tab_comuni));
		listaMenu.add(new RightMenuItem("Attivita'",R.drawable.tab_attivita));
		listaMenu.add(new RightMenuItem("Notizie",R.drawable.tab_notizie));
		listaMenu.add(new RightMenuItem("Altro",R.drawable.tab_altro));
		
		RightMenuAdapter adapter = new RightMenuAdapter(ViviamoIlComuneActivity.this, getLayoutInflater(),listaMenu);
		setRightMenuAdapter(adapter);
		
		// When this is false, alert, gestoreFile, gestoreImmagini, gestoreLoading and the menu
		// listener stay unset until afterInitialize runs.
		if(syncronousInitialization) {
			startComponent();
		}
		
		actionBarLogoutIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(self);
				// The dialog cannot be cancelled, so only Si' or No closes it. Si' clears the
				// stored login, opens Login through historyStartActivity and then calls
				// createNewBackKey.
				builder.setMessage("Si desidera effettuare il logout?")
					   .setCancelable(false)
					   .setPositiveButton("Si'", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
						           gestorePreferenze.logout();
						           
						           historyStartActivity(new Intent(self,Login.class));
						           createNewBackKey();
						    }
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
						    	dialog.cancel();
						    }
						});
				AlertDialog alert = builder.create();
				
				alert.show();
				
				
			}
		});
	}
	
	protected final void startComponent() {
		setRightMenuItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long id) {	
				// For example, position 2 maps to tab_attivita, which opens RicercaInserzionisti
				// unless this activity already is one.
				menuClickHanlder(listaMenu.get(position).imageResourceID, DRAWABLE);
				createNewBackKey();
			}
		});
		
		
		alert = new Alert(ViviamoIlComuneActivity.this);
		gestoreFile = new FileManager(ViviamoIlComuneActivity.this);
		gestoreImmagini = new ImageManager(ViviamoIlComuneActivity.this);
		gestoreLoading = new AsyncJSONCall.LoaderManager(ViviamoIlComuneActivity.this);
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		
		// onLoad runs only on the first start, so the delayed initialization happens once per
		// activity instance. onPostExecute runs on the main thread, where afterInitialize can
		// touch views.
		asyncCreate = new AsyncCreate() {
			@Override
			protected void onPostExecute(Void result) {
				afterInitialize();
			}
		};
		// doInBackground ignores the three null arguments.
		asyncCreate.execute(new Void[] {null,null,null});
	}
	
	protected void afterInitialize() {
		// Skipped when startComponent already ran in onCreate, so the components are not created
		// twice.
		if(!syncronousInitialization) {
			startComponent();
		}
	}
	
	@Override
	protected void onReload() {
		super.onReload();
		
		// Each activity has its own PreferenceManager, so reloading picks up changes written
		// through another activity's instance.
		gestorePreferenze.loadPreferences();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		gestorePreferenze.loadPreferences();
	}
	
	@Override
	protected final void inflateContent(int layoutID) {
		super.inflateContent(layoutID);

		// Needs gestoreLoading, which exists only after startComponent; with deferred
		// initialization this call must come after afterInitialize.
		gestoreLoading.setLoadingImage((ImageView)findViewById(R.id.loading),(RelativeLayout) findViewById(R.id.loadingContainer));
	}
	
	public final boolean menuClickHanlder(int incomingID, int resourceType) {
		// Returns true when the ID matches a case, even if no navigation happens because the
		// current screen is already the target. Returns false for unknown IDs or resource types.
		boolean handled = true;
		
		if(resourceType == ViviamoIlComuneActivity.ID) {
			switch(incomingID) {
				case R.id.fragmentBoxAzioniVisitaComune:
					historyStartActivity(new Intent(self,ViviamoIlComune.class));
					break;
					
				case R.id.fragmentBoxAzioniServizi:
					historyStartActivity(new Intent(self,ServiziComune.class));
					break;
					
				case R.id.fragmentBoxAzioniNumeriUtili:
					historyStartActivity(new Intent(self,NumeriUtili.class));
					break;
		
				case R.id.fragmentBoxAzioniInfoComune:
					historyStartActivity(new Intent(self,NewsComune.class));
					break;
					
				case R.id.fragmentBoxAzioniDiritti:
					historyStartActivity(new Intent(self,DirittiESalute.class));
					break;
					
				case R.id.fragmentBoxAzioniMisterNeuro:
					historyStartActivity(new Intent(self,MisterNeuro.class));
					break;
					
				case R.id.fragmentBoxAzioniRubriche:
					historyStartActivity(new Intent(self,Rubriche.class));
					break;
					
				case R.id.fragmentBoxAzioniGastronomiaERicette:
					historyStartActivity(new Intent(self,GastronomiaERicette.class));
					break;
						
				default:
					handled = false;
			}
		} else if(resourceType == ViviamoIlComuneActivity.DRAWABLE) {
			switch(incomingID) {
				case R.drawable.tab_home:
					if(!(self instanceof Home)) {
						Intent goToHome = new Intent(self,Home.class);
						// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing Home
						// in the task instead of stacking a new copy on top.
						goToHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						historyStartActivity(goToHome);
					}
					break;
					
				case R.drawable.tab_comuni:
					if(!(self instanceof SceltaComune)) {
						Intent goToSceltaComune = new Intent(self,SceltaComune.class);
						goToSceltaComune.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						historyStartActivity(goToSceltaComune);
					}
					break;
					
				case R.drawable.tab_attivita:
					if(!(self instanceof RicercaInserzionisti)) {
						Intent goToRicercaInserzionisti = new Intent(self,RicercaInserzionisti.class);
						goToRicercaInserzionisti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						historyStartActivity(goToRicercaInserzionisti);
					}
					break;
					
				case R.drawable.tab_notizie:
					if(!(self instanceof NotizieGenerali)) {
						Intent goToNotizieGenerali = new Intent(self,NotizieGenerali.class);
						goToNotizieGenerali.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						historyStartActivity(goToNotizieGenerali);
					}
					break;
					
				case R.drawable.tab_altro:
					if(!(self instanceof Altro)) {
						Intent goToAltro = new Intent(self,Altro.class);
						goToAltro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						historyStartActivity(goToAltro);
					}
					break;
					
				default:
					handled = false;
			}
		} else {
			handled = false;
		}
		
		return handled;
	}
	
	// Short background delay before the deferred initialization runs
	private class AsyncCreate extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg) {
			// Runs on the background thread, so the wait of Constants.ASYNC_RUN_TIME does not
			// block the main thread.
			SystemClock.sleep(Constants.ASYNC_RUN_TIME);
			
			return null;
		}
		
	}

	

}
