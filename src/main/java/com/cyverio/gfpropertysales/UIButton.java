/*
 * Inflates a single-row layout into itself and makes the whole row clickable. addClickListener
 * wraps a listener that receives the row's title view.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable row with a title (R.id.title), used in layouts as a custom view.
 */
public class UIButton extends LinearLayout {

	/**
	 * Layout inflation calls this two-argument constructor, so the view can be declared in XML.
	 */
	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.list_item_single, this, true);
		setClickable(true);
	}

	/**
	 * The listener gets the title view, so it can write the chosen value into it.
	 */
	public void addClickListener(final ClickListener listener) {
		// Replaces any earlier listener, since a view keeps only one click listener.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick((TextView) findViewById(R.id.title));
			}
		});
	}

	public interface ClickListener {
		void onClick(TextView view);
	}
}
