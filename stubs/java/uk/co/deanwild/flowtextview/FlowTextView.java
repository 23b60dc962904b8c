// Stand-in for the FlowTextView library's FlowTextView: a RelativeLayout whose text is laid out
// around its child views. Here the text is a TextView child placed below the other children.
package uk.co.deanwild.flowtextview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FlowTextView extends RelativeLayout {
	private final TextView textView;

	public FlowTextView(Context context) {
		this(context, null);
	}

	public FlowTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textView = new TextView(context);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}

	/** Size in scaled pixels (sp). */
	public void setTextSize(float size) {
		textView.setTextSize(size);
	}

	public void setColor(int color) {
		textView.setTextColor(color);
	}

	public void setTypeface(Typeface typeface) {
		textView.setTypeface(typeface);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unlike the library, no text wraps beside a child: the text's top padding becomes the
		// tallest non-GONE child's height plus its vertical margins, so all text starts below
		// them.
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == textView || child.getVisibility() == GONE) continue;
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			top = Math.max(top, lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin);
		}
		if (textView.getPaddingTop() != top) {
			textView.setPadding(textView.getPaddingLeft(), top, textView.getPaddingRight(), textView.getPaddingBottom());
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
