/*
 * Map overlay whose balloons open details for either a property listing or a nearby place, as
 * chosen by the balloon type given at construction. Items are added with addOverlay and become
 * visible after populateNow. A balloon tap first signals the loading-bar handler. A background
 * task then takes the listing from its list or fetches the place details. Finally, on the UI
 * thread, the details screen is started inside the parent tab group, either search or favourites.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {
	/**
	 * Backing list for createItem and size; items added through addOverlay appear only after
	 * populateNow.
	 */
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private Context mCxt;
	/**
	 * Only one of the two lists is set, by whichever constructor runs; the balloon type must match
	 * it, since LoadTask indexes the list that type implies.
	 */
	private ArrayList<Listing> mPropertyList;
	private ArrayList<Place> mPlaceList;
	private eMapBaloonType mMapBaloonType;
	/**
	 * Receives Bundles with message and iswarning: an empty non-warning one when a tap starts, and
	 * a warning when place details fail.
	 */
	public Handler mLoadingBarHandler;
	private Place mPlace;
	private Activity mActivity;
	private Listing mListing;

	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView,
			ArrayList<Listing> listings, ArrayList<String> imageUrls,
			Activity activity, eMapBaloonType mapBaloonType,
			Handler loadingBarHandler) {
		// boundCenterBottom anchors the marker at its bottom centre, so the pin tip sits on the
		// point.
		super(boundCenterBottom(defaultMarker), mapView, imageUrls,
				activity, mapBaloonType);
		mCxt = mapView.getContext();
		mPropertyList = listings;
		mMapBaloonType = mapBaloonType;
		mLoadingBarHandler = loadingBarHandler;
		mActivity = activity;
	}

	public MyItemizedOverlay(Drawable defaultMarker,
			SuperMapView mapView, ArrayList<Place> places,
			ArrayList<String> imageUrls, Activity activity,
			eMapBaloonType mapBaloonType, Handler loadingBarHandler) {
		super(boundCenterBottom(defaultMarker), mapView, imageUrls,
				activity, mapBaloonType);
		mCxt = mapView.getContext();
		mPlaceList = places;
		mMapBaloonType = mapBaloonType;
		mLoadingBarHandler = loadingBarHandler;
		mActivity = activity;
	}

	public void addOverlay(OverlayItem overlay) {
		m_overlays.add(overlay);
	}

	/**
	 * populate is protected in ItemizedOverlay and must run after items are added so the overlay
	 * reads size and createItem; this wrapper lets callers trigger it.
	 */
	public void populateNow() {
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	@Override
	public int size() {
		return m_overlays.size();
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {

		// Sends an empty, non-warning message to the loading-bar handler before the lookup starts.
		Message msg = Message.obtain(); // Creates an new Message instance
		msg.setTarget(mLoadingBarHandler); // Sets the Handler
		Bundle bundle = new Bundle();
		bundle.putString("message", "");
		bundle.putBoolean("iswarning", false);
		msg.setData(bundle);
		msg.sendToTarget();

		// Passes the tapped index to the background task, where it indexes the property or place
		// list.
		new LoadTask().execute(index);

		// Returning true marks the tap as handled.
		return true;
	}

	/**
	 * Copies the place's display fields into extras for PlaceContactActivity.
	 */
	private Intent CreatePlaceIntent(Place place) {

		Intent intent = new Intent(mCxt, PlaceContactActivity.class);

		
		
		intent.putExtra("phoneNumber",place.getFormattedPhoneNumber());
		intent.putExtra("address",place.getFormattedAddress());
		intent.putExtra("website",place.getWebsite());
		intent.putExtra("name",place.getName());
		intent.putExtra("icon", place.getIcon());
		intent.putExtra("rating",place.getRating());
		intent.putExtra("lon",place.getLon());
		intent.putExtra("lat",place.getLat());

		return intent;

	}

	private void GetPlaceDetails(int index) {
		
		// Runs on LoadTask's background thread. The earlier tap's place is cleared first, so a null
		// result or a failure leaves mPlace null, and launchPlaceDetails only reports it.
		mPlace = null;
		mPlace = new NearestToFactory(mActivity.getString(R.string.places_url)).getPlaceDetails(mPlaceList.get(index));
		
		
	}
	
	private void launchPlaceDetails() {
		
		// The map screen's handler ends its loading bar and shows the warning.
		if (mPlace == null) {
			Message msg = Message.obtain();
			msg.setTarget(mLoadingBarHandler);
			Bundle bundle = new Bundle();
			bundle.putString("message", "This place's details could not be loaded. Please try again later.");
			bundle.putBoolean("iswarning", true);
			msg.setData(bundle);
			msg.sendToTarget();
			return;
		}
		
		// The parent group is identified by its title; any parent whose title is not
		// SearchActivityGroup is treated as the favourites group.
		if (mActivity.getParent().getTitle().toString().equals("SearchActivityGroup")) {
			SearchActivityGroup parentActivity = (SearchActivityGroup) mActivity.getParent();
			if (mPlace != null) {

				Intent intent = CreatePlaceIntent(mPlace);
				parentActivity.startChildActivity("PropertyDetails", intent,
						TabGroupActivity.AnimationType.SlideUp);
			}
		} else {
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) mActivity.getParent();
			if (mPlace != null) {

				Intent intent = CreatePlaceIntent(mPlace);
				parentActivity.startChildActivity("PropertyDetails", intent,
						TabGroupActivity.AnimationType.SlideUp);
			}
		}
	}
	
	
	/**
	 * Makes no network call: the listing is taken from the list given at construction, and an
	 * out-of-range index throws, which LoadTask catches and logs.
	 */
	private void GetPropertyDetails(int index) {
		
		mListing = mPropertyList.get(index);
		
		
	}
	
	/**
	 * Only the search group receives the listing as its current property before the details
	 * activity starts; the favourites branch starts the activity directly.
	 */
	private void launchPropertyDetails() {
		
		
		if (mActivity.getParent().getTitle().toString().equals("SearchActivityGroup")) {
			SearchActivityGroup parentActivity = (SearchActivityGroup) mActivity.getParent();
			if (mListing != null) {
				parentActivity.setCurrentProperty(mListing);
				Intent intent = new Intent(mCxt, PropertyDetailsActivity.class);
				parentActivity.startChildActivity("PropertyDetails", intent,
						TabGroupActivity.AnimationType.None);
			}
		} else {
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) mActivity.getParent();
			if (mListing != null) {
				
				Intent intent = new Intent(mCxt, PropertyDetailsActivity.class);
				parentActivity.startChildActivity("PropertyDetails", intent,
						TabGroupActivity.AnimationType.None);
			}
		}
	}

	/**
	 * Splits tap handling into a lookup in doInBackground and a screen launch in onPostExecute on
	 * the UI thread; exceptions in either part are caught and logged.
	 */
	private class LoadTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... order) {
			try {

				// The balloon type decides which list the tapped index refers to.
				if (mMapBaloonType.equals(eMapBaloonType.PropertyType)) {
					GetPropertyDetails(order[0]);
				} else {
					GetPlaceDetails(order[0]);
				}

			} catch (Exception e) {
				Log.e("Background Error", "", e);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... eProgressTask) {

		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				if (mMapBaloonType.equals(eMapBaloonType.PropertyType)) {
					launchPropertyDetails();
				} else {
					launchPlaceDetails();
				}
				
			} catch (Exception e) {
				Log.d("BLAAA", e.toString());
			}

		}

	}
}
