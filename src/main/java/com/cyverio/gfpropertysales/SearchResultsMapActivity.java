/*
 * onCreate builds the screen inside the search activity group and calls ShowListings once.
 * ShowListings turns each listing into a marker on a balloon overlay, passes the thumbnail urls in
 * the same order, and fits the map to the markers. The back button and the hardware back key both
 * hand navigation to the group.
 */
package com.cyverio.gfpropertysales;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Shows the search group's loaded listings as pins on a map. A pin's balloon shows price, type,
 * address and thumbnail, and a tap on the balloon opens the listing's details.
 */
public class SearchResultsMapActivity extends MapActivity implements INavigationBar
{
	private SearchActivityGroup mParentActivityGroup;
	private MapView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window's features are fixed once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchresults_map);
		// Works only when the activity is hosted by a SearchActivityGroup; any other parent fails
		// this cast.
		mParentActivityGroup = (SearchActivityGroup) getParent();
		mMapView = (MapView) findViewById(R.id.mapview);
		setupTopBar();
		ShowListings();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mParentActivityGroup.setBack(2);
	}

	/**
	 * One pin per listing, in the group's order, so a balloon's index is the listing's index.
	 */
	private void ShowListings()
	{
		ArrayList<Listing> listings = mParentActivityGroup.getListings();
		ArrayList<String> thumbnails = new ArrayList<String>();
		for (Listing listing : listings)
		{
			// Same order as the listings, so the overlay's imageUrls index matches the pin index.
			thumbnails.add(listing.getThumbnailURL());
		}
		MyItemizedOverlay overlay = new MyItemizedOverlay(getResources().getDrawable(R.drawable.map_marker), mMapView,
				listings, thumbnails, this, BalloonItemizedOverlay.eMapBaloonType.PropertyType, new Handler());

		int minLat = Integer.MAX_VALUE;
		int minLon = Integer.MAX_VALUE;
		int maxLat = Integer.MIN_VALUE;
		int maxLon = Integer.MIN_VALUE;
		for (Listing listing : listings)
		{
			// Converts degrees to microdegrees, so a latitude of 51.5 becomes 51500000; the cast
			// truncates toward zero.
			GeoPoint point = new GeoPoint((int)(listing.getLatitude() * 1E6), (int)(listing.getLongitude() * 1E6));
			minLat = Math.min(point.getLatitudeE6(), minLat);
			minLon = Math.min(point.getLongitudeE6(), minLon);
			maxLat = Math.max(point.getLatitudeE6(), maxLat);
			maxLon = Math.max(point.getLongitudeE6(), maxLon);
			// The title has the "price:type" form that PropertyType tells the balloon to read.
			overlay.addOverlay(new OverlayItem(point, listing.getPriceQualifier() + ":" + listing.getPropertyType(),
					listing.getDisplayAddress()));
		}
		overlay.populateNow();
		mMapView.getOverlays().add(overlay);

		// With no listings the bounds stay at the int extremes, so zooming and centring are
		// skipped. A single listing gives a zero span.
		if (listings.size() > 0)
		{
			mMapView.getController().zoomToSpan(maxLat - minLat, maxLon - minLon);
			// The sums cannot overflow. Latitudes lie within ±90000000 and longitudes within
			// ±180000000, so a sum is at most 360000000 in size.
			mMapView.getController().setCenter(new GeoPoint((maxLat + minLat) / 2, (maxLon + minLon) / 2));
		}
	}

	@Override
	protected boolean isRouteDisplayed()
	{
		// No route is drawn on this map.
		return false;
	}

	private View.OnClickListener BackButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			mParentActivityGroup.goBack();
		}
	};

	public void setupTopBar()
	{
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("Map Display");
	}

	/**
	 * setupTopBar wires only the back button and the title, so these bar calls do nothing here.
	 */
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis, int customOneRightVis, int customTwoRightVis)
	{
	}

	@Override
	public void SetupFavouritesButtons()
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first event of a held key acts; repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			Button backButton = (Button) findViewById(R.id.Back_Button);
			backButton.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty so the default finish never runs; back goes through the back button to the group
	 * instead.
	 */
	@Override
	public void onBackPressed()
	{
	}
}
