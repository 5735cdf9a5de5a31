/*
 * A vertical LinearLayout that toggle() either shows, by sliding it down from above its own top
 * edge, or hides, by sliding it up while a fade plays alongside. The open state lives only in
 * isOpen, which toggle() flips before it picks a direction. The panel becomes GONE only when the
 * hide movement ends, through collapseListener.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Panel that slides in from the top and slides out with a fade.
 */	
public class SlidingPanel extends LinearLayout {
	/**
	 * Duration in milliseconds, applied to the whole animation set in toggle().
	 */
	private int speed = 300;
	/**
	 * Starts false, so the first toggle() opens the panel.
	 */
	private boolean isOpen = false;
	private Animation fadeOut = null;

	public SlidingPanel(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);
		setOrientation(VERTICAL);
		// Loaded once here and added to the set on every hide.
		fadeOut = AnimationUtils.loadAnimation(ctxt, R.anim.fade);
	}

	/**
	 * Attached only to the hide translation in toggle(), so opening never sets the panel GONE.
	 */
	Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
		// Hides view after animation
		public void onAnimationEnd(Animation animation) {
			setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Toggle the sliding panel.
	 */
	public void toggle() {
		AnimationSet moveAnimationsSet = new AnimationSet(true);
		// Flipped before use, so isOpen already names the state being animated to.
		isOpen = !isOpen;
		TranslateAnimation move = null;
		if (isOpen) {
			// show
			setVisibility(View.VISIBLE);
			// An unmeasured panel (height 0) travels 400 pixels; a measured 250-pixel panel starts
			// 250 pixels above its resting place and slides down to 0.
			move = new TranslateAnimation(0.0f, 0.0f,
					-(getHeight() == 0 ? 400 : getHeight()), 0.0f);
		} else {
			// Kept visible while the hide animation runs; it is set GONE by collapseListener at
			// the end.
			setVisibility(View.VISIBLE);
			// hide
			move = new TranslateAnimation(0.0f, 0.0f, 0.0f,
					-(getHeight() != 0 ? getHeight() : 400));
			move.setAnimationListener(collapseListener);
			// The fade is added only when hiding, so opening is a plain slide.
			moveAnimationsSet.addAnimation(fadeOut);
		}

		moveAnimationsSet.addAnimation(move);

		// Set on the AnimationSet, so it becomes the duration of each child, including the fade
		// loaded from resources.
		moveAnimationsSet.setDuration(speed);
		moveAnimationsSet.setInterpolator(new AccelerateInterpolator(1.0f));
		startAnimation(moveAnimationsSet);
	}

}
