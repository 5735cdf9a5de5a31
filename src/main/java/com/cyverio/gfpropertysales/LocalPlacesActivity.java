/*
 * Shows places near a search position on a map inside a parent activity group, which is
 * SearchActivityGroup or, for any other parent title, FavouritesActivityGroup. onCreate first
 * tries to restore the position, place type and place list cached in the parent's bundle, and
 * falls back to intent extras only when no list was cached. Each onResume shows the loading cover
 * and starts LoadPropertiesTask. Its background step searches through NearestToFactory only if no
 * places are held and caches the result in the parent; its UI step either draws pins, bounds and a
 * circle through DisplayPlaces or shows a no-results message.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Of the gesture callbacks, only onDoubleTap acts; every callback returns false so no gesture is
 * consumed here.
 */
public class LocalPlacesActivity extends MapActivity implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener,INavigationBar {


	private SuperMapView mapView; 
	private MapController mapController; 
	private MyItemizedOverlay itemizedOverlay; 
	private List<Overlay> mapOverlays;
	private Drawable drawable;
	public ImageLoader imageLoader;

	String type;
	/**
	 * The bounds start at the opposite extremes so the first Math.min or Math.max in DisplayPlaces
	 * replaces them; all four are in microdegrees (degrees times 1E6) to match GeoPoint.
	 */
	int minLat = Integer.MAX_VALUE;
	int minLong = Integer.MAX_VALUE;
	int maxLat = Integer.MIN_VALUE;
	int maxLong = Integer.MIN_VALUE;
	/**
	 * Search position in degrees; stays 0 until read from the parent bundle or the intent extras.
	 */
	Double lon = new Double(0);
	Double lat = new Double(0);
	/**
	 * Null means nothing is loaded yet; LoadProperties searches only while this is null, so a list
	 * cached in the parent is reused instead of fetched again.
	 */
	ArrayList<Place> places = null;
	Activity activity = null;
	CircleOverlay circleOverlay = null;
	boolean isLoading = false;
	boolean resultsFound = false;
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android refuses the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.placeresults_map);
		activity=this;
		
		// Runs before the extras check so that a list cached in the parent takes priority over the
		// intent.
		GetPlacesBundle();
		
		setupTopBar();
		
		
		//get the passed in search position and place type
		if(places==null)
		{
			// Only reached when the parent held no cached list, so the launching intent must then
			// carry lon, lat and type extras or getExtras() can return null here.
			lon = getIntent().getExtras().getDouble("lon");
			lat = getIntent().getExtras().getDouble("lat");	
			type = getIntent().getExtras().getString("type");	
		}
		
		//  setup the map
		mapView = (SuperMapView) findViewById(R.id.mapview); 	
		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);
		mapView.setStreetView(true);
		mapController= mapView.getController(); 

		// show the status text
		TextView t =(TextView)findViewById(R.id.TextStatus);
		t.setVisibility(View.VISIBLE);

		
	}
	
	@Override 
	protected void onResume()
	{
		super.onResume();		
		// setBack(4) or SetBack(4) is sent to the parent on every resume, before loading begins.
		if(getParent().getTitle().toString().equals("SearchActivityGroup"))
		{
			SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
			parentActivity.setBack(4);
		}
		else
		{		
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
			parentActivity.SetBack(4);
		}

		ShowLoadingBar();	
		// A new task runs on each resume; when places are already held, the background step skips
		// the search and only recomputes resultsFound.
		new LoadPropertiesTask().execute();	
	}
	
	//get places from parent activity
	@SuppressWarnings("unchecked")
	private void GetPlacesBundle()
	{
		// The parent is told apart only by its title; any title other than SearchActivityGroup is
		// cast to FavouritesActivityGroup, so hosting this activity elsewhere throws
		// ClassCastException.
		if(getParent().getTitle().toString().equals("SearchActivityGroup"))
		{
			SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
			Bundle placesBundle = parentActivity.getPlacesBundle();	
			if(placesBundle!=null)
			{
				// lon and lat travel as strings and are parsed back, so a missing or non-numeric
				// value throws here.
				lon=Double.parseDouble(placesBundle.getString("lon"));
				lat = Double.parseDouble(placesBundle.getString("lat"));	
				type = placesBundle.getString("type");	
				places = placesBundle.getParcelableArrayList("places");
			}
		}
		else
		{		
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
			Bundle placesBundle = parentActivity.GetPlacesBundle();	
			if(placesBundle!=null)
			{
				lon=Double.parseDouble(placesBundle.getString("lon"));
				lat = Double.parseDouble(placesBundle.getString("lat"));	
				type = placesBundle.getString("type");	
				places = placesBundle.getParcelableArrayList("places");
			}
			
		}
		
	}
	
	//set places to parent activity
	@SuppressWarnings("unchecked")
	private void SetPlacesBundle()
	{
		// Builds a fresh bundle under the same four keys GetPlacesBundle reads, so the next
		// creation of this activity under the same parent restores these places instead of
		// searching again.
		if(getParent().getTitle().toString().equals("SearchActivityGroup"))
		{
			SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
			Bundle placesBundle = new Bundle();
			placesBundle.putString("lon",lon.toString());
			placesBundle.putString("lat",lat.toString());
			placesBundle.putString("type",type);
			placesBundle.putParcelableArrayList("places", places);
			
			lat = Double.parseDouble(placesBundle.getString("lat"));	
			type = placesBundle.getString("type");	
			places = placesBundle.getParcelableArrayList("places");
			
			parentActivity.setPlacesBundle(placesBundle);
		}
		else
		{		
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
			Bundle placesBundle = new Bundle();
			placesBundle.putString("lon",lon.toString());
			placesBundle.putString("lat",lat.toString());
			placesBundle.putString("type",type);
			placesBundle.putParcelableArrayList("places", places);
			
			lat = Double.parseDouble(placesBundle.getString("lat"));	
			type = placesBundle.getString("type");	
			places = placesBundle.getParcelableArrayList("places");
			
			parentActivity.SetPlacesBundle(placesBundle);
		}
		
	}
	
	
	/*
	 *  Add circle overlay to map at the search position, replacing any previous one.
	 */
	private void AddCircleOverlay()
	{

		// Any previous circle is removed first so the map holds at most one; when called from
		// DisplayPlaces the overlay list was just cleared, so nothing is found to remove.
		mapOverlays = mapView.getOverlays(); 

		if (mapOverlays.contains(circleOverlay)){
			mapOverlays.remove(circleOverlay);
		}	 	
		// Degrees become microdegrees, e.g. lat 51.5 gives 51500000; the int cast truncates toward
		// zero.
		GeoPoint cirPoint=new GeoPoint((int)(lat*1E6),(int)(lon*1E6));
		circleOverlay = new CircleOverlay(cirPoint, 0, lon);
		mapOverlays.add(circleOverlay);
		
		

	}
	
	private void ShowLoadingBar()
	{
		TextView t = (TextView)findViewById(R.id.TextStatus);
		t.setText("Loading Properties, Please Wait...");
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.SearchResultsProgressBar);;
		progressBar.setVisibility(View.VISIBLE);
		RelativeLayout cover = (RelativeLayout)findViewById(R.id.cover);
		cover.setVisibility(View.VISIBLE);
		// isLoading is cleared in onPostExecute's finally block, not in HideLoadingBar.
		isLoading=true;
	}
	
	private void HideLoadingBar()
	{
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.SearchResultsProgressBar);;
		progressBar.setVisibility(View.GONE);
		RelativeLayout cover = (RelativeLayout)findViewById(R.id.cover);
		cover.setVisibility(View.GONE);
	}
		
	//add place pin urls
		public ArrayList<String> getUrls(ArrayList<Place> places){
			
			// One icon URL per place, in the same order as places, with no filtering; a null list
			// throws NullPointerException at size().
			ArrayList<String> urls = new ArrayList<String>();
			
			for (int i=0;i<places.size();i++) {
				
				urls.add(places.get(i).getIcon());
				
			}
			
			return urls;
		
		}
	
		
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Called before the overlays are cleared in DisplayPlaces so that no open balloon is left
	 * behind.
	 */
	private void hideOtherBalloons(List<Overlay> overlays) {
	    for (Overlay overlay : overlays) {
	        if (overlay instanceof BalloonItemizedOverlay<?>) {
	            ((BalloonItemizedOverlay<?>) overlay).hideBalloon();
	        }
	    }
	}
	
	private void DisplayPlaces()
	{
		// reset the bounds of the shown places
			minLat = Integer.MAX_VALUE;
			minLong = Integer.MAX_VALUE;
			maxLat = Integer.MIN_VALUE;
			maxLong = Integer.MIN_VALUE;

			hideOtherBalloons(mapView.getOverlays());
			mapView.getOverlays().clear();
			mapOverlays = mapView.getOverlays(); 
						
			drawable = getResources().getDrawable(R.drawable.place_pin);
			// The ShowLoadingBarHandler passed here lets the overlay show the loading cover, or a
			// warning message in the status text, on this screen.
			itemizedOverlay = new MyItemizedOverlay(drawable,mapView,places,getUrls(places),activity,BalloonItemizedOverlay.eMapBaloonType.PlaceType,new ShowLoadingBarHandler());
			mapView.invalidate();
						
			for (Place po:places)
			{
				// Places whose lat or lon string is empty get no pin and do not affect the bounds.
				if(!po.getLat().equals("") && !po.getLon().equals(""))
				{
					Double latPoint = Double.parseDouble(po.getLat());
					Double lonPoint = Double.parseDouble(po.getLon());
					GeoPoint gp = new GeoPoint((int)(latPoint*1E6),(int)(lonPoint*1E6));
					
					minLat = Math.min(gp.getLatitudeE6(), minLat);
					minLong = Math.min(gp.getLongitudeE6(), minLong);
					maxLat = Math.max(gp.getLatitudeE6(), maxLat);
					maxLong = Math.max(gp.getLongitudeE6(), maxLong);
								
					String name = po.getName();
					String address = po.getFormattedAddress();
					
					// The title is name and address joined by a colon; the snippet is left empty.
					OverlayItem overlayItem = new OverlayItem(gp, name + ":" + address, "");
		
					itemizedOverlay.addOverlay(overlayItem);
				}
			}

			// The search point is folded into the bounds so it stays in view even when every place
			// lies on one side of it.
			minLat = Math.min((int)(lat*1E6), minLat);
			minLong = Math.min((int)(lon*1E6), minLong);
			maxLat = Math.max((int)(lat*1E6), maxLat);
			maxLong = Math.max((int)(lon*1E6), maxLong);
			itemizedOverlay.populateNow();
			mapOverlays.add(itemizedOverlay);
									
			mapController.zoomToSpan(Math.abs(minLat - maxLat), Math.abs(minLong - maxLong));
			mapController.setCenter(new GeoPoint((int)(lat*1E6), (int)(lon*1E6)));
			// setCenter jumps to the search point, then animateTo moves to the middle of the
			// bounds. E.g. places at lat 51500000 and 51520000 with the search at 51510000 give a
			// span of 20000 for zoomToSpan and a midpoint of 51510000.
			mapController.animateTo(new GeoPoint((maxLat + minLat)/2, (maxLong + minLong)/2 )); 
			// Added after the pin overlay, so the circle is last in the overlay list.
			AddCircleOverlay();//draw circle on map
			// Schedules 14 redraws at 500 ms steps up to 7 seconds, so the map is repainted
			// repeatedly after the places are first shown.
			mapView.postInvalidateDelayed(500);
			mapView.postInvalidateDelayed(1000);
			mapView.postInvalidateDelayed(1500);
			mapView.postInvalidateDelayed(2000);
			mapView.postInvalidateDelayed(2500);
			mapView.postInvalidateDelayed(3000);
			mapView.postInvalidateDelayed(3500);
			mapView.postInvalidateDelayed(4000);
			mapView.postInvalidateDelayed(4500);
			mapView.postInvalidateDelayed(5000);
			mapView.postInvalidateDelayed(5500);
			mapView.postInvalidateDelayed(6000);
			mapView.postInvalidateDelayed(6500);
			mapView.postInvalidateDelayed(7000);
				
	}
	
	private void LoadProperties()
	{		
			try {
				if(places==null)
				{
					// Runs on the background thread; this network search is the only slow step in
					// LoadProperties.
					places = new NearestToFactory(getString(R.string.places_url)).Search(lon.toString(), lat.toString(), type);
					Bundle placesBundle = new Bundle();
					placesBundle.putString("lon",lon.toString());
					placesBundle.putString("lat",lat.toString());
					placesBundle.putString("type",type);
					placesBundle.putParcelableArrayList("places",places);
					// Caches the new list and search position in the parent so a later creation of
					// this activity can skip the search.
					SetPlacesBundle();					
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// resultsFound is what onPostExecute checks to choose between drawing pins and showing
			// the empty message.
			if(places.size()>0)
			{
				resultsFound = true;
			}
			else
			{
				resultsFound = false;
			}
	}

	
	/**
	 * Held as a field so ShowLoadingBarHandler can post it whenever the overlay asks for the
	 * loading cover.
	 */
	final Runnable ShowLoadingBarRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			ShowLoadingBar();
		}
	};
	
	private class LoadPropertiesTask extends AsyncTask<Integer, Integer, Void> {
	    
	    /**
	     * Every exception is caught and logged, so onPostExecute still runs and clears isLoading
	     * after a failed load.
	     */
	    @Override
	    protected Void doInBackground(Integer... params) {

    		try {
    			LoadProperties();
    		} catch (Exception e) {
    			Log.e("Background Error", "", e);
    		}
    		
    		return null;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	
    		
	    }

	    @Override
	    protected void onPostExecute(Void result) {
    		
	    	try
	    	{
	    		TextView t = (TextView)findViewById(R.id.TextStatus);
	    		if(resultsFound)
	    		{
	    			HideLoadingBar();
	    			DisplayPlaces();
	    			t.setText("Closest Places Shown below:");
	    		}
	    		else
	    		{
	    			HideLoadingBar();
	    			t.setText("No Local Places Found");
	    		}

	    		
	    	} catch (Exception e) {
	    		Log.e("PostExecute Error", "", e);
	    	}
	    	finally
	    	{
	    		isLoading=false;
	    	}
	    }
	}
	/**
	 * Passed to the place overlay. A message shows the loading bar by posting
	 * ShowLoadingBarRunnable through mHandler; a warning hides it and shows its text as the status.
	 */
	private class ShowLoadingBarHandler extends Handler
    {
         /**
          * The no-argument Handler binds to the looper of the thread that builds
          * ShowLoadingBarHandler; DisplayPlaces builds it on the UI thread, so the posted runnable
          * touches views there.
          */
         final Handler mHandler = new Handler();
         @Override
         public void handleMessage(Message message) 
         {
                 // A message is a warning only when its data bundle has iswarning set to true;
                 // otherwise it shows the loading cover.
                 if (message.getData().getBoolean("iswarning"))
                 {
                	 HideLoadingBar();
                	 ((TextView)findViewById(R.id.TextStatus)).setText(message.getData().getString("message"));
                 }
                 else
                	 mHandler.post(ShowLoadingBarRunnable);
         }
    }

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Zooms one level per double tap; returning false lets other listeners still see the
		// event.
		mapController.zoomIn();
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	//Back listener for the back button
	private View.OnClickListener BackButtonListener= new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{	
			// The two parent groups name their back method differently, goBack and GoBack, so each
			// branch calls its own.
			if(getParent().getTitle().toString().equals("SearchActivityGroup"))
			{
				SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
				parentActivity.goBack();
			}
			else
			{		
				FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
				parentActivity.GoBack();
			}
		}
	};	


	@Override
	public void setupTopBar() 
	{

		// Only the back button is wired; SetupFavouritesButtons and ShowHideRightButtons are left
		// empty.
		Button backButton = (Button)findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
	}

	@Override
	public void SetupFavouritesButtons() {
		
	}

	@Override
	public void ShowHideRightButtons(int faveVis,int customOneLeftVis, int customOneRightVis,
			int customTwoRightVis) {
		
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first press is turned into a back-button click; repeats and other keys fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Button backButton = (Button)findViewById(R.id.Back_Button);
			backButton.performClick();			
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
	}
	
	/**
	 * The empty override stops the framework's default finish from running as well as the
	 * back-button click.
	 */
	@Override
	public void onBackPressed() {
		// back key is handled in onKeyDown
		return;
	}
	

}
