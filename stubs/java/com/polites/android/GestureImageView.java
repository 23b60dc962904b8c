// Stand-in for the gesture-imageview library's GestureImageView: an ImageView (the library adds
// pinch zoom and panning, which this stand-in leaves out).
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
