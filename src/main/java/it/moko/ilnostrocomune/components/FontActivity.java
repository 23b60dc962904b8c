/*
 * Loads a fixed set of typefaces from the app's fonts asset folder in onCreate and lets any
 * subclass apply one by short name to a TextView or a FlowTextView. The two setFontFace overloads
 * use the same name-to-face table. Callers, such as the action bar title setup, rely on onCreate
 * having run first.
 */
package it.moko.ilnostrocomune.components;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import uk.co.deanwild.flowtextview.FlowTextView;

public class FontActivity extends ReloadActivity {

	//=============================================================================================
	// VARIABLES
	//=============================================================================================	

	Typeface DINLight, DINbeLight, Janda, OSBoldItalic, OSLight, OSLightItalic, OSRegular, OSSemiboldItalic, MyriadProBold, MyriadProRegular;
	
	//=============================================================================================
	// CREATOR
	//=============================================================================================	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
        
        //----------------------------------------------------
        // carica font
        //----------------------------------------------------
        
        DINLight=Typeface.createFromAsset(getAssets(), "fonts/DIN Light.ttf");
		DINbeLight=Typeface.createFromAsset(getAssets(), "fonts/DINbeLig.ttf");
		Janda=Typeface.createFromAsset(getAssets(), "fonts/JandaCurlygirlChunky.ttf");

		OSBoldItalic=Typeface.createFromAsset(getAssets(), "fonts/OpenSans-BoldItalic.ttf");
		OSLight=Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Light.ttf");
		OSLightItalic=Typeface.createFromAsset(getAssets(), "fonts/OpenSans-LightItalic.ttf");
		OSRegular=Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
		OSSemiboldItalic=Typeface.createFromAsset(getAssets(), "fonts/OpenSans-SemiboldItalic.ttf");
		
		MyriadProBold=Typeface.createFromAsset(getAssets(), "fonts/MYRIADAB.TTF");
		MyriadProRegular=Typeface.createFromAsset(getAssets(), "fonts/MYRIADAT.TTF");
        
    }    
	
    //=============================================================================================
	// METHODS
	//=============================================================================================	
        
    public final void setFontFace(TextView currentTextView, String fontFace) {
		
    	// Names must match exactly and by case, since compareTo must return 0. An unknown name
    	// leaves the view's typeface unchanged, and a null name throws NullPointerException.
    	if(fontFace.compareTo("DINLight")==0)
    		currentTextView.setTypeface(DINLight);
    	else if(fontFace.compareTo("DINbeLight")==0)
    		currentTextView.setTypeface(DINbeLight);
    	else if(fontFace.compareTo("Janda")==0)
    		currentTextView.setTypeface(Janda);
    	else if(fontFace.compareTo("OSBoldItalic")==0)
    		currentTextView.setTypeface(OSBoldItalic);
    	else if(fontFace.compareTo("OSLight")==0)
    		currentTextView.setTypeface(OSLight);
    	else if(fontFace.compareTo("OSLightItalic")==0)
    		currentTextView.setTypeface(OSLightItalic);
    	else if(fontFace.compareTo("OSRegular")==0)
    		currentTextView.setTypeface(OSRegular);
    	else if(fontFace.compareTo("OSSemiboldItalic")==0)
    		currentTextView.setTypeface(OSSemiboldItalic);
    	else if(fontFace.compareTo("MyriadProBold")==0)
    		currentTextView.setTypeface(MyriadProBold);
    	else if(fontFace.compareTo("MyriadProRegular")==0)
    		currentTextView.setTypeface(MyriadProRegular);

	}
        
    /**
     * Keep this list in step with the TextView overload; a face added to only one of them cannot
     * be reached through the other.
     */
    public final void setFontFace(FlowTextView currentTextView, String fontFace) {
    		
    	if(fontFace.compareTo("DINLight")==0)
    		currentTextView.setTypeface(DINLight);
    	else if(fontFace.compareTo("DINbeLight")==0)
    		currentTextView.setTypeface(DINbeLight);
    	else if(fontFace.compareTo("Janda")==0)
    		currentTextView.setTypeface(Janda);
    	else if(fontFace.compareTo("OSBoldItalic")==0)
    		currentTextView.setTypeface(OSBoldItalic);
    	else if(fontFace.compareTo("OSLight")==0)
    		currentTextView.setTypeface(OSLight);
    	else if(fontFace.compareTo("OSLightItalic")==0)
    		currentTextView.setTypeface(OSLightItalic);
    	else if(fontFace.compareTo("OSRegular")==0)
    		currentTextView.setTypeface(OSRegular);
    	else if(fontFace.compareTo("OSSemiboldItalic")==0)
    		currentTextView.setTypeface(OSSemiboldItalic);
    	else if(fontFace.compareTo("MyriadProBold")==0)
    		currentTextView.setTypeface(MyriadProBold);
    	else if(fontFace.compareTo("MyriadProRegular")==0)
    		currentTextView.setTypeface(MyriadProRegular);

	}
    
}
