package it.moko.ilnostrocomune;

import android.os.Bundle;

import it.moko.ilnostrocomune.custom.AnalyticsActivity;

public class DettaglioInserzionista extends AnalyticsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.dettaglio_inserzionista);
	}
}
