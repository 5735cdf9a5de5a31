/*
 * Keeps rows in memory as title and value pairs and builds their views only in commit, so several
 * addBasicItem calls appear together. All rows report clicks to one shared listener.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A vertical list of title and value rows. Rows are collected by addBasicItem and shown by
 * commit; clear empties both.
 */
public class UITableView extends LinearLayout {
	private ArrayList<String[]> mItems = new ArrayList<String[]>();
	private ClickListener mClickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(String title, String value) {
		mItems.add(new String[] { title, value });
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void clear() {
		mItems.clear();
		removeAllViews();
	}

	/**
	 * Rebuilds the rows from the items. A tap hands the row's value view and position to the
	 * listener.
	 */
	public void commit() {
		// Clears first, so calling commit twice still shows each row once.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < mItems.size(); i++) {
			// Not attached here, so the row gets layout params from this parent and is added once
			// by addView below.
			View row = inflater.inflate(R.layout.list_item_single, this, false);
			((TextView) row.findViewById(R.id.title)).setText(mItems.get(i)[0]);
			final TextView valueView = (TextView) row.findViewById(R.id.subtitle);
			valueView.setText(mItems.get(i)[1]);
			// A per-row copy, because the click handler runs later and needs this row's position.
			final int index = i;
			row.setClickable(true);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Read at click time, so a listener set after commit still gets taps; when
					// none is set, taps are ignored.
					if (mClickListener != null) {
						mClickListener.onClick(valueView, index);
					}
				}
			});
			addView(row);
		}
	}

	public interface ClickListener {
		void onClick(TextView valueView, int index);
	}
}
