// Stand-in for the AnimationFactory library's AnimationFactory: flips a ViewAnimator to its next
// (LEFT_RIGHT) or previous (RIGHT_LEFT) child like a card, the shown view shrinking to its
// vertical centre line in the first half of the duration and the new one growing in the second.
package com.tekle.oss.android.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

public final class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT,
		RIGHT_LEFT
	}

	private AnimationFactory() {
	}

	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction, long duration) {
		long half = duration / 2;
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(half);
		out.setInterpolator(new AccelerateInterpolator());
		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(duration - half);
		in.setStartOffset(half);
		in.setInterpolator(new DecelerateInterpolator());
		viewAnimator.setOutAnimation(out);
		viewAnimator.setInAnimation(in);
		if (direction == FlipDirection.LEFT_RIGHT) viewAnimator.showNext();
		else viewAnimator.showPrevious();
	}
}
