package com.cyverio.gfpropertysales;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

/**
 * Map view that passes touch events to the gesture and double-tap
 * listeners of its hosting context first.
 */
public class SuperMapView extends MapView {	
	
	private GestureDetector gestureDetector;
	private Context context;

	public SuperMapView(Context aContext, AttributeSet attrs) {
		super(aContext, attrs);
		this.context = aContext;		
		// The hosting context must implement both gesture listener interfaces, or these casts
		// throw.
		gestureDetector = new GestureDetector((GestureDetector.OnGestureListener) context);
		gestureDetector.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) context);		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
	    // The map gets the event only when the gesture detector does not consume it.
	    return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);	    
	}
	
}
