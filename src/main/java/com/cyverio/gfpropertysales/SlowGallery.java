package com.cyverio.gfpropertysales;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The gallery that does not allow gallery-style 'flinging' of images
 * - requires user to drag the gallery
 */
public class SlowGallery extends Gallery {
	
	public SlowGallery(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Items are 15 px apart whichever constructor builds the gallery.
		setSpacing(15);
	}
	
	public SlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(15);
	}

	public SlowGallery(Context context) {
		super(context);
		setSpacing(15);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Returning false leaves the fling unused, so the gallery moves only as far as the finger
		// drags it.
		return false;
	}
}
