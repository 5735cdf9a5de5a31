/*
 * An ActivityGroup that hosts one child at a time. startChildActivity clears any running children
 * from the LocalActivityManager, starts the new one under the given id, and makes the child's
 * decor view this group's content. The back key is swallowed on key-down and acted on at key-up
 * through onBackPressed().
 */
package com.cyverio.gfpropertysales;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Activity group that shows one child activity at a time.
 */
public class TabGroupActivity extends ActivityGroup {

	private ArrayList<String> mIdList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Removes any current child activities, starts the given one and shows its window.
	 */
	public void startChildActivity(String Id, Intent intent, AnimationType animationType) {
		LocalActivityManager manager = getLocalActivityManager();

		// Removing every existing child leaves only the new one alive in the manager.
		if (manager.getCurrentActivity() != null) {
			manager.removeAllActivities();
		}

		// addFlags changes the caller's intent object as well as the one passed on.
		Window localActivityWindow = getLocalActivityManager().startActivity(Id,
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		// With a null window the group keeps its current content view.
		final View view = localActivityWindow != null ? localActivityWindow.getDecorView() : null;
		if (view != null) {
			AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			Animation animation = null;
			if (animationType.equals(AnimationType.Fade))
				animation = AnimationUtils.loadAnimation(this, R.anim.splashfadeout);
			else if (animationType.equals(AnimationType.SlideUp))
				animation = AnimationUtils.loadAnimation(this, R.anim.slideup);
			else if (animationType.equals(AnimationType.SlideDown))
				animation = AnimationUtils.loadAnimation(this, R.anim.slidedown);
			else if (animationType.equals(AnimationType.SlideLeft))
				animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
			else if (animationType.equals(AnimationType.SlideRight))
				animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
				
			if (!animationType.equals(AnimationType.None)) {
			}
			setContentView(view); 
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back on key-down keeps anything else from acting before onKeyUp runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// do nothing
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// The real back action happens on release, through whatever onBackPressed does in this
			// class or a subclass.
			onBackPressed();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}

	}
	
	enum AnimationType {
		None,
		SlideLeft,
		SlideRight,
		SlideUp,
		SlideDown,
		Fade
	}
}
