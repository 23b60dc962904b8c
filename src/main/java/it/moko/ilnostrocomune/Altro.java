package it.moko.ilnostrocomune;

import android.os.Bundle;

import it.moko.ilnostrocomune.custom.AnalyticsActivity;

public class Altro extends AnalyticsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.altro);
		
		setTitle("ALTRO");
	}
}
