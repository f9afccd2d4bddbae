/*
 * Swaps two views with a sliding transition as soon as it is constructed. currentView moves left
 * out of the container while nextView moves in from the right, each over 500 ms with an
 * accelerating curve. Both views and the container must be non-null when the constructor runs.
 */
package com.solmevia.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;

public class SlideAnimator {
	public View currentView;
	public View nextView;
	public ViewGroup container;
	public Animation slideInAnimation;
	public Animation slideOutAnimation;

	public SlideAnimator(ViewGroup container, View currentView, View nextView) {
		this.currentView = currentView;
		this.nextView = nextView;
		this.container = container;
		
		// X goes from one parent width to zero, so the view enters from the right edge.
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
				0, Animation.RELATIVE_TO_PARENT, 0);
		slideInAnimation.setDuration(500L);
		slideInAnimation.setInterpolator(new AccelerateInterpolator());

		// X goes from zero to minus one parent width, so the view leaves past the left edge.
		slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT,
				0, Animation.RELATIVE_TO_PARENT, 0);
		slideOutAnimation.setDuration(500L);
		slideOutAnimation.setInterpolator(new AccelerateInterpolator());
		
		startSlideOut();
	}
	
	private void startSlideOut() {
		slideOutAnimation.setAnimationListener(new SlideStartListener());
		currentView.startAnimation(slideOutAnimation);
	}
	
	private final class SlideStartRunnable implements Runnable {
		@Override
		public void run() {
			System.out.println("RUNRUNRUN");
			try {
				nextView.startAnimation(slideInAnimation);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private final class SlideStartListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
			 // Posting to the container starts the slide-in just after the slide-out begins, so
			 // the two run together rather than one after the other.
			 container.post(new SlideStartRunnable());
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
