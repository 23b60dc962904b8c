package it.moko.ilnostrocomune;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.shutterbug.utils.ShutterbugManager;

import it.moko.ilnostrocomune.adapter.AdapterPromozioni;
import it.moko.ilnostrocomune.classes.InserzionistaClass;
import it.moko.ilnostrocomune.classes.Promozione;
import it.moko.ilnostrocomune.custom.AnalyticsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Advertiser detail. The whole advertiser arrives as one JSON string in the "JSON" extra, with its
 * promotions, when it has any, under "promozioni" as {struttura, ordine}. A tapped promotion opens
 * PromozioneDettaglio. The "idPromozione" extra (from a push) marks that promotion with the star and
 * opens it at once; the "idChiamata" extra (from the offers list) opens that offer in
 * OfferteDettaglio at once.
 */
public class DettaglioInserzionista extends AnalyticsActivity{

	InserzionistaClass inserzionista;
	ArrayList<Promozione> listaPromozioni;
	/**
	 * The JSON string of each promotion, in the same order as listaPromozioni, handed on to
	 * PromozioneDettaglio.
	 */
	ArrayList<String> listaJSONPromozioni;
	ListView lista;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		syncronousInitialization=false;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void afterInitialize() {
		super.afterInitialize();
		
		inflateContent(R.layout.dettaglio_inserzionista);
		setTitle("DETTAGLIO INSERZIONISTA");
		
		String idPromozione=getIntent().getStringExtra("idPromozione");
		String idChiamata=getIntent().getStringExtra("idChiamata");
		
		// A missing extra, bad JSON or a missing required key leaves inserzionista null, which
		// shows the dialog below. "logo" and "vetrina" are optional, as in the search results.
		JSONObject datiInserzionistaJSON=null;
		try{
			datiInserzionistaJSON=new JSONObject(getIntent().getStringExtra("JSON"));
			inserzionista=new InserzionistaClass(
						0,
						datiInserzionistaJSON.toString(),
						datiInserzionistaJSON.getString("id"),
						datiInserzionistaJSON.getString("codice_cliente"),
						datiInserzionistaJSON.getString("titolo"),
						datiInserzionistaJSON.getString("descrizione"),
						datiInserzionistaJSON.getString("email"),
						datiInserzionistaJSON.getString("indirizzo"),
						datiInserzionistaJSON.getString("localita"),
						datiInserzionistaJSON.getString("cap"),
						datiInserzionistaJSON.getString("provincia"),
						datiInserzionistaJSON.getString("piva"),
						datiInserzionistaJSON.getString("telefono"),
						datiInserzionistaJSON.getString("cellulare"),
						datiInserzionistaJSON.getString("sito"),
						(datiInserzionistaJSON.has("logo")) ? datiInserzionistaJSON.getString("logo") : "",
						(datiInserzionistaJSON.has("vetrina")) ? datiInserzionistaJSON.getString("vetrina").equals("1") : false
					);
		}
		catch(Exception err){err.printStackTrace(); inserzionista=null;}
		
		if(inserzionista!=null){
			compila();
			popolaPromozioni(datiInserzionistaJSON, idPromozione);
			
			if(idChiamata!=null){
				// The offer is read by OfferteDettaglio from the saved offer results, keyed by the
				// advertiser's client code.
				Intent vaiOfferteDettaglio=new Intent(DettaglioInserzionista.this, OfferteDettaglio.class);
				vaiOfferteDettaglio.putExtra("idOfferta", idChiamata);
				vaiOfferteDettaglio.putExtra("idCliente", inserzionista.codiceCliente);
				historyStartActivity(vaiOfferteDettaglio);
			}
			else if(idPromozione!=null){
				// The push promotion opens at once; a push id that is not among the promotions
				// leaves the list on screen.
				for(int i=0; i<listaPromozioni.size(); i++){
					if(listaPromozioni.get(i).promozionePush){
						apriPromozione(i);
						break;
					}
				}
			}
		}
		else{
			alert.showDialog("Al momento non e' possibile leggere i dati dell'inserzionista");
		}
		
		ImageView placeholder=(ImageView)findViewById(R.id.placeholderDettaglioInserzionista);
		ShutterbugManager.getSharedImageManager(DettaglioInserzionista.this).download(gestorePreferenze.datiComune.immagine, placeholder); 
	}
	
	private void compila(){
		ImageView topColor=(ImageView)findViewById(R.id.dettaglioInserzionistaTopColor);
		topColor.setBackgroundColor(getResources().getColor(R.color.fascia_inserzionista));
		
		// A blank logo hides the image.
		ImageView logo=(ImageView)findViewById(R.id.dettaglioInserzionistaLogo);
		if(inserzionista.urlLogo.trim().equals("")){
			logo.setVisibility(View.GONE);
		}
		else{
			ShutterbugManager.getSharedImageManager(DettaglioInserzionista.this).download(inserzionista.urlLogo, logo);
		}
		
		// The place line joins cap, localita and provincia, skipping the blank parts.
		String luogo=
				(inserzionista.cap.equals("") ? "" : inserzionista.cap+" ") +
				(inserzionista.localita.equals("") ? "" : inserzionista.localita+" ") +
				(inserzionista.provincia.equals("") ? "" : "("+inserzionista.provincia+")");
		
		mostraTesto(R.id.dettaglioInserzionistaTitolo, inserzionista.titolo);
		mostraTesto(R.id.dettaglioInserzionistaDescrizione, inserzionista.descrizione);
		mostraTesto(R.id.dettaglioInserzionistaIndirizzo, inserzionista.indirizzo);
		mostraTesto(R.id.dettaglioInserzionistaLocalita, luogo.trim());
		mostraTesto(R.id.dettaglioInserzionistaTelefono, inserzionista.telefono.equals("") ? "" : "Tel. "+inserzionista.telefono);
		mostraTesto(R.id.dettaglioInserzionistaCellulare, inserzionista.cellulare.equals("") ? "" : "Cell. "+inserzionista.cellulare);
		mostraTesto(R.id.dettaglioInserzionistaEmail, inserzionista.email);
		mostraTesto(R.id.dettaglioInserzionistaSito, inserzionista.sito);
	}
	
	/**
	 * A blank text hides its view.
	 */
	private void mostraTesto(int idTesto, String testo){
		TextView campo=(TextView)findViewById(idTesto);
		campo.setText(testo);
		setFontFace(campo, "DINLight");
		if(testo.equals("")){
			campo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Walks "promozioni" in the order of its "ordine" keys. Without the key the list stays empty; a
	 * malformed block stops the walk before an adapter is set.
	 */
	private void popolaPromozioni(JSONObject datiInserzionistaJSON, String idPromozione){
		listaPromozioni=new ArrayList<Promozione>();
		listaJSONPromozioni=new ArrayList<String>();
		
		lista=(ListView)findViewById(R.id.dettaglioInserzionistaPromozioni);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				apriPromozione(position);
			}
		});
		
		try{
			if(datiInserzionistaJSON.has("promozioni")){
				JSONObject promozioniJSON=datiInserzionistaJSON.getJSONObject("promozioni");
				JSONObject strutturaPromozioni=promozioniJSON.getJSONObject("struttura");
				JSONArray ordinePromozioni=promozioniJSON.getJSONArray("ordine");
				
				for(int i=0; i<ordinePromozioni.length(); i++){
					JSONObject itemPromo=strutturaPromozioni.getJSONObject(ordinePromozioni.getString(i));
					
					ArrayList<String> listaImmagini=new ArrayList<String>();
					JSONArray immaginiJSON=itemPromo.getJSONArray("immagini");
					for(int ii=0; ii<immaginiJSON.length(); ii++){
						listaImmagini.add(immaginiJSON.getString(ii));
					}
					
					String idPromo=itemPromo.getString("id");
					listaPromozioni.add(new Promozione(idPromo, itemPromo.getString("data"), itemPromo.getString("titolo"), itemPromo.getString("descrizione"), listaImmagini, idPromo.equals(idPromozione)));
					listaJSONPromozioni.add(itemPromo.toString());
				}
			}
		}
		catch(Exception err){
			err.printStackTrace();
			listaPromozioni.clear();
			listaJSONPromozioni.clear();
			return;
		}
		
		AdapterPromozioni adapter=new AdapterPromozioni(DettaglioInserzionista.this, getLayoutInflater(), listaPromozioni);
		lista.setAdapter(adapter);
	}
	
	private void apriPromozione(int posizione){
		Intent vaiPromozioneDettaglio=new Intent(DettaglioInserzionista.this, PromozioneDettaglio.class);
		vaiPromozioneDettaglio.putExtra("datiPromozione", listaJSONPromozioni.get(posizione));
		historyStartActivity(vaiPromozioneDettaglio);
	}
}
