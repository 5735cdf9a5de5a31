/*
 * Shows one shared balloon view for whichever marker was tapped last. onTap records the index and
 * builds the balloon on the first tap. It then fills the balloon with the item, its image url from
 * imageUrls and the title style, attaches or moves it onto the map at the item's point, and pans
 * there. The balloon's click listener reads currentIndex when clicked, so onBalloonTap always gets
 * the latest tapped item. hideBalloon hides the balloon without detaching it, so the next tap
 * reuses it.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Itemized overlay whose tapped item shows a BalloonOverlayView above its marker. A tap on the
 * balloon goes to onBalloonTap with the item's index.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	/**
	 * Says how a balloon reads its item's title: "price:type" for a property, "name:address" for
	 * a place.
	 */
	public enum eMapBaloonType {
		PropertyType,
		PlaceType
	}

	private MapView mapView;
	private ArrayList<String> imageUrls;
	private Activity activity;
	private eMapBaloonType mapBaloonType;
	private BalloonOverlayView<Item> balloonView;
	private int balloonBottomOffset;
	/**
	 * Set before the balloon is filled, because the single click listener reads it at click time
	 * rather than capturing an index.
	 */
	private int currentIndex;

	/**
	 * imageUrls holds one image address per item, in the items' order.
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView,
			ArrayList<String> imageUrls, Activity activity, eMapBaloonType mapBaloonType) {
		super(defaultMarker);
		this.mapView = mapView;
		this.imageUrls = imageUrls;
		this.activity = activity;
		this.mapBaloonType = mapBaloonType;
		// the balloon sits on top of the marker
		balloonBottomOffset = Math.max(0, defaultMarker.getIntrinsicHeight());
	}

	/**
	 * The default does nothing and returns false; a subclass overrides it to act on a balloon tap.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected boolean onTap(int index) {
		currentIndex = index;
		Item item = getItem(index);
		if (balloonView == null) {
			balloonView = new BalloonOverlayView<Item>(mapView.getContext(), balloonBottomOffset, activity);
			balloonView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentIndex, getItem(currentIndex));
				}
			});
		}
		// A url list shorter than the items gives null rather than an index error: with three
		// urls, index 3 gets null.
		String url = index < imageUrls.size() ? imageUrls.get(index) : null;
		balloonView.setData(item, url, mapBaloonType);
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		// The first tap adds the balloon to the map, and later taps only move it with new layout
		// params, so it is never added twice.
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		balloonView.setVisibility(View.VISIBLE);
		mapView.getController().animateTo(item.getPoint());
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}
}
