package it.moko.ilnostrocomune;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.fragments.FragmentBoxSchedeRubriche;
import it.moko.ilnostrocomune.fragments.FragmentGuide;
import it.moko.ilnostrocomune.fragments.FragmentTemplateDettaglio;
import it.moko.ilnostrocomune.library.AsyncJSONCall;
import it.moko.ilnostrocomune.library.Downloader;

import java.io.File;
import java.io.IOException;

public class Guide extends AnalyticsActivity{


	FragmentGuide fragmentGuide;
	FragmentBoxSchedeRubriche fragmentBoxSchedeRubriche;
	FragmentTemplateDettaglio fragmentTemplateDettaglio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		syncronousInitialization = false;
		
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void afterInitialize() {
		super.afterInitialize();
		
		inflateContent(R.layout.guide);		
		
		//Fragment: inizializzazione
		fragmentGuide = new FragmentGuide();
		
		//Scarico i dati delle guide
		scaricaDatiGuide(gestorePreferenze.comune.idComune);

		//Fragment: definisce il listener qualora l'utente seleziono un determinato elemento della lista
		fragmentGuide.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String urlToOpen = (String) v.getTag();
				
				String root = Environment.getExternalStorageDirectory().toString(); //Trova il percorso della sdcard
				File folder = new File(root, "pdf"); //Trova la sottocartella pdf
				folder.mkdir(); //Se non esiste la crea
				File file = new File(folder, "Read.pdf");  //File in cui salvare il pdf
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				//Scarico e mostro il pdf
				scaricaPDF(urlToOpen, file);
				
			}
		});
		

		//Mostro il Fragment scelto
		addFragment(R.id.boxGuide, fragmentGuide, "addFragmentGuide", false, true);
	
		
	}
	
	@Override
	protected void onLoad() {		
		super.onLoad();
	}
	
    public void showPdf(File file)
    {
        Intent intent = new Intent(); 
        intent.setAction(Intent.ACTION_VIEW);
        
        Uri uri = Uri.fromFile(file);
        
        intent.setDataAndType(uri, "application/pdf");
        startActivity(intent);       
        
    }
    
    public void scaricaPDF(final String urlToDownload, final File file){
    	
		AsyncTask<Void, Void, Object> downPDF = new AsyncTask<Void, Void, Object>() {

            /**
             * Eseguita al completamento del Task
             */
            @Override
            public void onPostExecute(Object result) {
                if (result != null)
                    showPdf(file);
                else
                    alert.showDialog("Impossibile scaricare la guida. Verificare la connessione e riprovare");
            }

            
            @Override
            protected Object doInBackground(Void... params) {
                // Parametro passato a onPostExecute: null se il download non riesce
                return Downloader.DownloadFile(urlToDownload, file) ? file : null;
                
            }
   
            
            
        };
        
	
        downPDF.execute();
		
    }   	
	
	
	private void scaricaDatiGuide(String idComune){
		
		AsyncJSONCall downloadGuide = new AsyncJSONCall(this, "http://www.guides.example/guide/amministra/ws_app/guide_comune_new.php?id_comune="+idComune, new AsyncJSONCall.AsyncCallMethod() {
			
			@Override
			public void onPostExecute(String result) {
				gestoreFile.save("guide.json", result); //Salva il nuovo archivio				
				fragmentGuide.popolaGuide(); //Popola il Fragment con i dati appena scaricati
			}
		}, gestoreLoading);
		
		downloadGuide.eseguiTask();
		
	}




}
