/*
 * Shows one location on a MapView: onCreate reads lat, lon and address from the intent extras,
 * centres the map there and adds a one-item marker overlay plus a MyLocationOverlay. The location
 * overlay's compass is turned on in onResume and off in onPause. The hosting activity group is
 * told apart by its title string, both to call its setBack on resume and to send the back button
 * to its goBack.
 */
package com.cyverio.gfpropertysales;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class SimpleMapActivity  extends MapActivity implements INavigationBar
{
	private MapController mMapController;
	private MapView map = null;
	private MyLocationOverlay me = null;
	private double lon = 0;
	private double lat = 0;
	private String address;

	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.simplemap);
		map = (MapView) findViewById(R.id.mapview);
		
		// getExtras() must not be null; a missing lat or lon reads as 0.0.
		lat = getIntent().getExtras().getDouble("lat");
		lon = getIntent().getExtras().getDouble("lon");    
		address = getIntent().getExtras().getString("address");
		      
		map.getController().setCenter(getPoint(lat,lon));
		map.setBuiltInZoomControls(true); 
		
		// The marker needs bounds before the overlay uses it; boundCenterBottom in SitesOverlay
		// then shifts them so the bottom centre of the image sits on the point.
		Drawable marker=getResources().getDrawable(R.drawable.map_marker);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		
		map.getOverlays().add(new SitesOverlay(marker));
		me=new MyLocationOverlay(this, map);
		map.getOverlays().add(me);  
		
    }		

	@Override
	public void onResume() 
	{
		super.onResume();
		 setupTopBar();		
		   
		  // A parent whose title matches none of the three names gets no setBack call.
		  String groupType = this.getParent().getTitle().toString();
			if (groupType.equals("SearchActivityGroup"))
			{
				SearchActivityGroup parentActivity = (SearchActivityGroup)this.getParent();
				parentActivity.setBack(7); 
			}	
			else if (groupType.equals("FavouritesActivityGroup"))
			{
				FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)this.getParent();
				parentActivity.SetBack(7); 
			}	
			else if (groupType.equals("BranchActivityGroup"))
			{
				BranchActivityGroup parentActivity = (BranchActivityGroup)this.getParent();
				parentActivity.setBack(3); 
			}	
  
		// Paired with disableCompass in onPause, so the compass sensor is only used while this
		// screen is in the foreground.
		me.enableCompass();
	}
	@Override
	public void onPause() 
	{
		super.onPause();      
		me.disableCompass();

	}
	/**
	 * Required by MapActivity.
	 */
	protected boolean isRouteDisplayed() 
	{
		return(true);
	}
	
   	/**
   	 * GeoPoint takes integer microdegrees. Example: 51.5 becomes 51500000; the cast drops any
   	 * digits past the sixth decimal place.
   	 */
   	private GeoPoint getPoint(double lat,double lon) 
   	{
   		return(new GeoPoint((int)(lat * 1000000.0),(int)(lon * 1000000.0)));
   	}

 
	/**
	 * Holds the single point read in onCreate, with the address as its snippet; it reads the
	 * activity's lat, lon and address, so it must be built after they are set.
	 */
	private class SitesOverlay extends ItemizedOverlay<OverlayItem> 
	{		
		private List<OverlayItem> items=new ArrayList<OverlayItem>();
			
		public SitesOverlay(Drawable marker) 
		{
			super(marker);
			boundCenterBottom(marker);
			
			items.add(new OverlayItem(getPoint(lat,lon),"",address));
			
			// Must run after the items are added, because it reads size and createItem to build
			// the overlay's items.
			populate();
			
			map.getController().setZoom(16);
			// Queues 14 redraws, one every half second from 0.5 s to 7 s after construction.
			map.postInvalidateDelayed(500);
			map.postInvalidateDelayed(1000);
			map.postInvalidateDelayed(1500);
			map.postInvalidateDelayed(2000);
			map.postInvalidateDelayed(2500);
			map.postInvalidateDelayed(3000);
			map.postInvalidateDelayed(3500);
			map.postInvalidateDelayed(4000);
			map.postInvalidateDelayed(4500);
			map.postInvalidateDelayed(5000);
			map.postInvalidateDelayed(5500);
			map.postInvalidateDelayed(6000);
			map.postInvalidateDelayed(6500);
			map.postInvalidateDelayed(7000);
		}
			
		@Override
		protected OverlayItem createItem(int i) 
		{
			return(items.get(i));
		}
			
		/**
		 * Shows the tapped item's address and returns true to consume the tap.
		 */
		protected boolean onTap(int i) 
		{
			 Toast.makeText(SimpleMapActivity.this, items.get(i).getSnippet(),
				      Toast.LENGTH_SHORT).show();
	   		return true;
	   	}
			
	   	public int size() 
	   	{
	   		return(items.size());
	   	}
	 }
	 
	 public void setupTopBar() 
	 { 		
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener); 
	}	 
	 
	 /**
	  * Dispatches on the parent's title like onResume; the favourites group's method is GoBack,
	  * the other two use goBack, and an unknown title does nothing.
	  */
	 private View.OnClickListener BackButtonListener = new View.OnClickListener() 
	 { 
        public void onClick(View v) 
        {    	
          	String groupType = SimpleMapActivity.this.getParent().getTitle().toString();
   			if (groupType.equals("SearchActivityGroup"))
   			{
   				SearchActivityGroup parentActivity = (SearchActivityGroup) SimpleMapActivity.this.getParent();
   				parentActivity.goBack();
   			}	
   			else if (groupType.equals("FavouritesActivityGroup"))
   			{
   				FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) SimpleMapActivity.this.getParent();
   				parentActivity.GoBack();
    			}	
   			else if (groupType.equals("BranchActivityGroup"))
   			{
   				BranchActivityGroup parentActivity = (BranchActivityGroup) SimpleMapActivity.this.getParent();
   				parentActivity.goBack();
    			}	
        }
	 }; 
		
	@Override
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis,
			int customOneRightVis, int customTwoRightVis) {
		
	}


	/**
	 * A first Back press clicks the top bar's back button, so it follows BackButtonListener;
	 * repeats are consumed, and other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			Button backButton = (Button) findViewById(R.id.Back_Button);
			backButton.performClick();		
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
		
	}
	
	/**
	 * Left empty so that no call to it finishes the activity; Back goes through onKeyDown.
	 */
	@Override
	public void onBackPressed()
	{ 
	}

	@Override
	public void SetupFavouritesButtons() {
		
	}

}
