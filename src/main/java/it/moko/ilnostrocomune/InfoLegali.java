/*
 * Shows the legal information screen and walks every view inside infoLegaliContainer, giving each
 * TextView the DINLight font.
 */
package it.moko.ilnostrocomune;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.moko.ilnostrocomune.custom.AnalyticsActivity;
import it.moko.ilnostrocomune.library.ViewProcessor;
import it.moko.ilnostrocomune.library.ViewProcessor.ViewWalker;

public class InfoLegali extends AnalyticsActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ViewProcessor wp;
		LinearLayout container;
		
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.info_legali);
		
		setTitle("INFO LEGALI");
		
		wp = new ViewProcessor();
		container = (LinearLayout) findViewById(R.id.infoLegaliContainer);
		
		// The walker may hand over views of any kind, so the instanceof check skips non-text views
		// and also catches subclasses of TextView.
		wp.arrayWalk(container, new ViewWalker() {
			
			public void process(View v) {
				TextView testo;
				if (v instanceof TextView) {
					testo = (TextView) v;
					setFontFace(testo, "DINLight");	
				}
			}
		});
	}
}
