/*
 * Drives the property search screen hosted inside a SearchActivityGroup, where the user picks buy
 * or rent, a location, a radius and filters before moving on to results. Every control writes into
 * the SearchFilterProperties object taken from the parent group, and beginSearch hands that same
 * object back to the group. Location choices clear the stored latitude and longitude. startSearch
 * uses that to choose between searching at once and forward-geocoding the button text first. Each
 * button checks isOnline and refreshServices. When property types are not cached, refreshServices
 * starts RefreshTask, which fetches service data into shared preferences and reports back through
 * a dialog.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.cyverio.gfpropertysales.TabGroupActivity.AnimationType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the radio group listener itself, so onCheckedChanged receives the buy or rent toggle
 * changes once bindToggleControl registers this activity on the group.
 */
public class PropertySearchActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * This activity, kept as the context for intents, resources and the geocoding helpers.
	 */
	private Context mCxt;
	private RadioGroup mBuyOrRentToggle;
	/**
	 * Set in onCreate by casting getParent; supplies the filter and search state objects and
	 * starts the child screens.
	 */
	private SearchActivityGroup mParentActivityGroup;
	/**
	 * Top-level activity found by getMainActivity in onResume; every dialog uses it as its
	 * context, and RefreshTask calls its deserialize methods after storing fresh data.
	 */
	private MainActivity mMainActivity;
	private GetCurrentLocation mCurrentLocation;
	/**
	 * Obtained from the parent group in onCreate; the toggle, slider, location menu and geocoding
	 * handlers all write into it.
	 */
	private SearchFilterProperties mSearchFilterProperties;
	final Handler mLocationTextHandler = new Handler();
	
	// Custom dialog options
	private static final String DEFAULT_LOCATION_TEXT = "Choose Location";
	/**
	 * getDefaultLocations puts this at index 0 and the next constant at index 1, and
	 * openLocationMenu's click handler tests exactly those indices.
	 */
	private static final String USE_CURRENT_TEXT = "Use My Location";
	private static final String TYPE_LOCATION_TEXT = "Type My Own Location";
	
	//--------------------- LIFECYCLE METHODS ---------------------//
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // An integer resource selects one of three layouts; each layout must provide every view id
        // looked up later, because findViewById results are cast and used without null checks.
        int layout_id = this.getResources().getInteger(R.integer.layout_id);
        
        switch (layout_id) {
        	case 1:
        		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.property_search_1, null);
                this.setContentView(viewToLoad);
        		break;
        		
        	case 2: 
        		viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.property_search_2, null);
        		this.setContentView(viewToLoad);
        		break;
        		
        	case 3: 
        		viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.property_search_3, null);
        		this.setContentView(viewToLoad);
        		break;        		
        }   	
        
        mCxt = this;
        mCurrentLocation = new GetCurrentLocation();
		// The cast requires this activity to be started inside a SearchActivityGroup; any other
		// parent throws ClassCastException here.
		mParentActivityGroup = (SearchActivityGroup)this.getParent();
		mSearchFilterProperties = mParentActivityGroup.getSearchFilterProperties();
		// Creating this screen clears earlier listings and resets paging to page 1, position 0,
		// with zero results, so results from a previous search start over.
		mParentActivityGroup.setListings(new ArrayList<Listing>());
		mParentActivityGroup.getSearchStateProperties().setCurrentPage(1);
		mParentActivityGroup.getSearchStateProperties().setCurrentPosition(0);
		mParentActivityGroup.getSearchStateProperties().setResults(0);
		mParentActivityGroup.getSearchStateProperties().setTop(0);
		mParentActivityGroup.getSearchStateProperties().setTotalPages(0);
		mParentActivityGroup.getSearchStateProperties().setTotalResults(0);
		mParentActivityGroup.setListings(new ArrayList<Listing>());
    }
	
    
    protected void onResume() {
		super.onResume();
		// getMainActivity runs first because the handlers bound below show dialogs that need
		// mMainActivity.
		getMainActivity();
		setupControlState();
		bindToggleControl();
		bindButtons();		
		mParentActivityGroup.setBack(0);
    }
    
    /**
     * Returns true when the property types are cached; otherwise starts a background refresh and returns false
     */
    private boolean refreshServices() {    
    	
    	// Looks for cached property types under a key built from app_name_clean plus a suffix, the
    	// same key RefreshTask writes. A non-empty value returns true. Otherwise the loading
    	// overlay is shown, RefreshTask starts, and false returns at once, before the update
    	// finishes.
    	boolean IsOk = true;    	
    	SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    	String storeKey = getString(R.string.app_name_clean)+"_gorilla_propertytypes";  
    	
    	if (appSharedPrefs.getString(storeKey, "").length() > 0) {
    		IsOk = true;	    		
    	}
    	else {
    		IsOk = false;
    		this.ShowLoadingBar("Attempting App Update...");
    		new RefreshTask().execute();
    	}
    	return IsOk;
    }    
    
    /**
     * This routine sets the initial state of the location button and the
     * buy or rent toggle from the current search filter properties
     */
    private void setupControlState() {
    	
    	// Any new text
    	((Button)findViewById(R.id.location_text_button)).setText(DEFAULT_LOCATION_TEXT);
    	// The placeholder set just above stays on the button unless the filter already holds a
    	// non-empty location, which replaces it below.
    	Button locationButton = (Button)findViewById(R.id.location_text_button);
    	SeekBar bar = (SeekBar)findViewById(R.id.radius_slider);
    		
    	// Setup initial visual state based on when the activity got created
    	if(mSearchFilterProperties.listingType  == 0) {
    		final RadioButton typeBuyRadioButton = (RadioButton)findViewById(R.id.type_buy);
    		typeBuyRadioButton.setChecked(true);
    	} else {    			
    		final RadioButton typeRentRadioButton = (RadioButton)findViewById(R.id.type_rent);
    		typeRentRadioButton.setChecked(true);
    	}
    	
    	// Set the selected location text
    	if(!"".equals(mSearchFilterProperties.location))
    		locationButton.setText(mSearchFilterProperties.location);
    	
    }
    
    protected void onPause() {
    	super.onPause();
    	// Saves the raw slider step count, not miles, which bindButtons restores with setProgress
    	// on the next resume.
    	mSearchFilterProperties.radius = getRadius();
    }
    
    // This method walks up the chain of parents and keeps the top level one.
    private void getMainActivity() {
    	Activity tempActivity = this;    
    	
    	// Follows getParent until it returns null; the outermost activity must be a MainActivity,
    	// or the cast below throws.
    	while(tempActivity.getParent() != null)
    	{
    		tempActivity = tempActivity.getParent();
    	}
    	 
    	mMainActivity = (MainActivity)(tempActivity);
    }
    
    //--------------------- UI Control methods ---------------------//
    
    /**
     * Get the buy or rent toggle ready to catch the click event
     */
    private void bindToggleControl() {    	
    	mBuyOrRentToggle = (RadioGroup)findViewById(R.id.buy_or_rent);
    	mBuyOrRentToggle.setOnCheckedChangeListener(this);
    	
    }
    
    /**
     * Setup the button event listeners
     */
    private void bindButtons() {
    	Button searchButton = (Button)findViewById(R.id.search_button);
    	searchButton.setOnClickListener(
    		new OnClickListener() {
				public void onClick(View v) {
					// Unlike the other three buttons, search goes on to startSearch whatever
					// refreshServices returns, so a background update may be starting while the
					// search proceeds.
					if (isOnline()) {
						refreshServices();
						startSearch();
					}
					else {
						displayError("Poor Connection", getResources().getString(R.string.no_connection));
					}  
				}
			}
    	);
    	
    	Button recentSearchesButton = (Button)findViewById(R.id.recent_searches_button);
    	recentSearchesButton.setOnClickListener(
        		new OnClickListener() {
    				public void onClick(View v) {
    					if (isOnline()) {
	    					// Recent searches, location and filter go ahead only when
	    					// refreshServices reports cached data. Otherwise the click is dropped
	    					// while the update runs.
	    					boolean IsOK = refreshServices();
	    					if (IsOK) {
	    						launchRecentSearches();
	    					}
    					}
    					else {
    						displayError("Poor Connection", getResources().getString(R.string.no_connection));
    					}    					
    				}
    			}
        	);
    	
    	Button locationTextButton = (Button)findViewById(R.id.location_text_button);
    	locationTextButton.setOnClickListener(
        		new OnClickListener() {
    				public void onClick(View v) {
    					if (isOnline()) {
    						boolean IsOK = refreshServices();
    						if (IsOK) {
    							openLocationMenu();
    						}
    					}
    					else {
    						displayError("Poor Connection", getResources().getString(R.string.no_connection));
    					}    					
    				}
    			}
        	);
    	
    	Button filterButton = (Button)findViewById(R.id.filter_button);
    	filterButton.setOnClickListener(
        		new OnClickListener() {
    				public void onClick(View v) {
    					if (isOnline()) {
	    					boolean IsOK = refreshServices();
	    					if (IsOK) {
	    						launchFilterActivity();
	    					}
    					}
    					else {
    						displayError("Poor Connection", getResources().getString(R.string.no_connection));
    					}    					
    				}
    			}
    		);
    	
    	SeekBar radiusSeekBar = (SeekBar)findViewById(R.id.radius_slider);
    	// The listener is registered before setProgress, so a restored value that differs from the
    	// bar's current one updates the radius label through onProgressChanged.
    	radiusSeekBar.setOnSeekBarChangeListener(radiusBarChangeListener);
    	radiusSeekBar.setProgress(mSearchFilterProperties.radius);
    }
    
    /**
     * Update the radius label tied to the radius seek bar
     */
    private OnSeekBarChangeListener radiusBarChangeListener = new OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) { }
		public void onStartTrackingTouch(SeekBar seekBar) { }
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// No 0 mile radius allowed otherwise no results
			if(progress == 0) {
				seekBar.setProgress(1);
				updateRadiusText(1);
			} else {
				updateRadiusText(progress);
			}
		}
    };
    
    /**
     * Private method for updating the display logic on the radius text label which changes with slider
     * @param progress - the slider position, each step being two miles
     */
    private void updateRadiusText(int progress) {
    	final TextView radiusTextView = (TextView)findViewById(R.id.RadiusTextView);
		// Each slider step is two miles, so progress 5 shows "(10 miles)" while the filter stores
		// the step count 5.
		radiusTextView.setText("(" + progress * 2 + " miles)");
		mSearchFilterProperties.setRadius(progress);
    }
    
    private void getCurrentLocation() {
    	String labelText = mCxt.getResources().getString(R.string.findlocation);
    	// The overlay stays up until a geocoding handler or displayError hides it. A fix arrives
    	// in locationResult, and failures go to UpdateLocationHandler.
    	ShowLoadingBar(labelText);
    	mCurrentLocation.getLocation(this, locationResult, new UpdateLocationHandler(),false);
    }
    
    public GetCurrentLocation.LocationResult locationResult = new GetCurrentLocation.LocationResult(){
        @Override
        public void gotLocation(Location location){
        	//Got the location!
        	if(location != null) {
	        	// With a fix, the coordinates are stored first, so startSearch later skips forward
	        	// geocoding. Reverse geocoding then turns the position into address text for the
	        	// button through ReverseGeocoderHandler.
	        	mSearchFilterProperties.setLat(location.getLatitude());
				mSearchFilterProperties.setLon(location.getLongitude());
				ReverseGeocode.getAddressFromLocation(location, mCxt, new ReverseGeocoderHandler(), new UpdateLocationHandler());
        	} else {
        		// displayError also hides the loading overlay. Clearing the coordinates and
        		// restoring the placeholder makes startSearch ask for a location again.
        		displayError("Oops", mCxt.getResources().getString(R.string.error_gps_failed));
        		mSearchFilterProperties.setLat(null);
        		mSearchFilterProperties.setLon(null);
        		// Set the location display to default state
        		final Button locationTextButton = (Button)findViewById(R.id.location_text_button);
        		locationTextButton.setText(DEFAULT_LOCATION_TEXT);
        	}
        }
    };    
    
    
    /**
     * Display Error Message Dialog
     * @param header - the header for the dialog
     * @param message - the error message to display
     */
    private void displayError(String header, String message) {
        
		// Hide the loading bar in case its up
    	HideLoadingBar();
        
    	// The dialog is built on mMainActivity, so displayError works only after onResume has set
    	// that field. RefreshTask also uses this method for its success message.
    	AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
    	builder.setTitle(header);
    	builder.setMessage(message);
    	builder.setCancelable(true);
    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	    	dialog.dismiss();
    	    }
    	});
    	builder.show();
    	
    }
    
    //--------------------- Event Listener Callback methods ---------------------//
    
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Reacts only to the buy or rent group, which is the only group this activity registers
		// on.
		if(group == mBuyOrRentToggle) {
			switch(checkedId) {
				case R.id.type_buy:
	    			mSearchFilterProperties.setListingType(0);
	    			break;
	    			
				case R.id.type_rent:
	    			mSearchFilterProperties.setListingType(1);
	    			break;
			}
			
			// Reset the min and max price to 0 again
			mSearchFilterProperties.setMaxPrice(0);
			mSearchFilterProperties.setMinPrice(0);
		}
	}
	 
	private void startSearch() {
		// Validity is judged from the button text, not the filter's location field. Empty text or
		// the placeholder triggers the warning path.
		final Button locationTextButton = (Button)findViewById(R.id.location_text_button);
		
		// Check if valid location data is selected
		if(locationTextButton.getText().toString().equals("") || locationTextButton.getText().toString().equals("Choose Location")) {
			
			UpdateLocationHandler warning_handler = new UpdateLocationHandler();
			// The warning is posted as a message to an UpdateLocationHandler on this thread, which
			// later shows an "Oops" dialog with the bundled message and clears the coordinates.
			Message msg = Message.obtain();
			msg.setTarget(warning_handler);
			Bundle b = new Bundle();
			b.putBoolean("iswarning", true);
			b.putString("message", "Please choose a location first");
			msg.setData(b);
			msg.sendToTarget();
			
		} else {
			// If it is "current" type location, then we already have lat and lon, otherwise,
			// we've got a text based location to geocode to find the lat/lon
			if(mSearchFilterProperties.getLat() != null && mSearchFilterProperties.getLon() != null) {
				beginSearch();
			} else {
				// The overlay stays up while DefaultGeocoderHandler waits for coordinates; on
				// success it calls beginSearch, and geocoding errors reach UpdateLocationHandler.
				this.ShowLoadingBar("Loading");
				DefaultGeocode.getGeoCodeFromLocation(locationTextButton.getText().toString(), mCxt, new DefaultGeocoderHandler(), new UpdateLocationHandler());
			}
		}
	}
	
	private int getRadius() {
    	final SeekBar radiusSeekBar = (SeekBar)findViewById(R.id.radius_slider);
		// Returns the raw step count; onPause stores it as the radius.
		return radiusSeekBar.getProgress();
	}
	
	
	private void ShowLoadingBar(String label) {
	    // Shows the full-screen cover views, the progress bar and the label text. HideLoadingBar
	    // hides the same three views and leaves the label text unchanged.
	    GestureOverlayView coverAll = (GestureOverlayView)findViewById(R.id.cover_all);
		coverAll.setVisibility(View.VISIBLE);
	    coverAll.setGestureVisible(false);
	    
	    ProgressBar progressBar = (ProgressBar)findViewById(R.id.ProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		RelativeLayout cover = (RelativeLayout)findViewById(R.id.cover);
		cover.setVisibility(View.VISIBLE);
		
		TextView loadingLabel_TextView = (TextView) findViewById(R.id.LoadingLabel);
		loadingLabel_TextView.setText(label);
	}
	
	private void HideLoadingBar() {
	    GestureOverlayView coverAll = (GestureOverlayView)findViewById(R.id.cover_all);
		coverAll.setVisibility(View.GONE);
		
	    ProgressBar progressBar = (ProgressBar)findViewById(R.id.ProgressBar);
		progressBar.setVisibility(View.GONE);
		
		RelativeLayout cover = (RelativeLayout)findViewById(R.id.cover);
		cover.setVisibility(View.GONE);
	}
	
	/**
	 * Hit the search button, go to SearchResultsActivity
	 */
	private void beginSearch() {
		final Intent intent = new Intent(mCxt, SearchResultsActivity.class);
		SearchActivityGroup parentActivity = (SearchActivityGroup)this.getParent();
		// The current filters are recorded as a recent search and the parent's cached bundle is
		// cleared before the results screen starts as a child with no animation.
		parentActivity.addRecentSearch(mSearchFilterProperties);
		parentActivity.clearCacheBundle();
		parentActivity.startChildActivity("Search Results", intent, AnimationType.None);
	}
	
    /**
     * Starts up RecentSearchesActivity view
     */
    private void launchRecentSearches() {
    	final Intent intent = new Intent(mCxt, RecentSearchesActivity.class);
		mParentActivityGroup.startChildActivity("RecentSearches", intent, AnimationType.SlideUp);
    }
    
    /**
     * Moves to the FilterPropertiesActivity view via parent activity group
     */
    private void launchFilterActivity() {
    	Intent intent = new Intent(mCxt, FilterPropertiesActivity.class);
    	mParentActivityGroup.startChildActivity("FilterPropertiesActivity", intent, AnimationType.SlideUp);
    }
    
    /**
     * Filled only on the first menu open of this activity instance. Later opens reuse it, so
     * default locations stored by a later RefreshTask appear only in a new instance.
     */
    ArrayList<String> defaultLocationList = new ArrayList<String>();
    /**
     * This method opens up the custom dialog list
     */
    private void openLocationMenu() {
    	
    	// Item 0 is the current-location option, item 1 is free text, and every later item is a
    	// stored default location.
    	final String[] items = getDefaultLocations();
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
    	builder.setTitle("Choose Location");
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			
    			// Get the content of this click
    			AlertDialog alertDialog = (AlertDialog) dialog;
    			ListView dialoglistView = alertDialog.getListView();
    			
    			// Check if the use current location is selected
    			if(item == 0) {
    				// Coordinates are cleared before the location request, so a failed fix leaves
    				// no stale coordinates from an earlier choice.
    				mSearchFilterProperties.setLat(null);
    				mSearchFilterProperties.setLon(null);
    				getCurrentLocation();
    				dialog.cancel();
    			} 
    			// Check if type my own location is selected
    			else if (item == 1) {
    				
    				dialog.cancel();
    				final EditText input = new EditText(mMainActivity);
			    	input.setBackgroundResource(R.drawable.edit_text_custom);
			    	
			    	final AlertDialog customDialog = new AlertDialog.Builder(mMainActivity)
    					.setTitle("Type My Own Location")
    					.setInverseBackgroundForced(true)
    					.setCancelable(true)
						.setView(input)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// OK always clears the coordinates and stores the typed text, even
								// when empty. Non-empty text goes on the button for startSearch to
								// geocode. Empty text restores the placeholder, so the search
								// warns instead.
								mSearchFilterProperties.setLat(null);
			    				mSearchFilterProperties.setLon(null);
								mSearchFilterProperties.setLocation(input.getText().toString());
								if(!input.getText().toString().equals("")) {
									
									final Button locationTextButton = (Button)findViewById(R.id.location_text_button);
									locationTextButton.setText(input.getText().toString());
									dialog.cancel();
									
								} else {
									
					    	    	Button locationButton = (Button)findViewById(R.id.location_text_button);
					    	    	locationButton.setText(DEFAULT_LOCATION_TEXT);
					    	    	dialog.cancel();
									
								}
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Cancelled.
							}
						}).show();
			    	
			    	// Let the keyboard "Enter" key confirm the dialog
					input.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Only ACTION_DOWN is handled, so one key press clicks OK once. Enter
							// falls through to the D-pad centre case, and both click the positive
							// button of the dialog that show() already returned.
							if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					            switch (keyCode) {
					            case KeyEvent.KEYCODE_ENTER:
					            	
					            case KeyEvent.KEYCODE_DPAD_CENTER:
					                Button okButton = customDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					                okButton.performClick();
					                return true;
					            default:
					                break;
					            }
					        }
					        return false;
						}
					});
					
					// Show the soft keyboard when the input gets focus
			        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			            public void onFocusChange(View v, boolean hasFocus) {
			                if (hasFocus) {
			                    customDialog.getWindow().setSoftInputMode(
			                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			                }
			            }
			        });
			        
				} 
    			// Defaults
    			else {
    				final Button locationButton = (Button)findViewById(R.id.location_text_button);
    				// The label is read back from the dialog's list at the clicked position, which
    				// is the same string as items[item].
    				final String locationText = dialoglistView.getItemAtPosition(item).toString();
    				locationButton.setText(locationText);
    				mSearchFilterProperties.setLat(null);
    				mSearchFilterProperties.setLon(null);
    				mSearchFilterProperties.setLocation(locationText);
    				dialog.cancel();
    			}
			}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();    	
    }
    
    
    private String[] getDefaultLocations() {
    	
    	// Runs only while the list is empty. Once the two fixed options are added, the list is
    	// never rebuilt for this instance.
    	if (defaultLocationList.size()==0) {
    		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    		defaultLocationList.add(USE_CURRENT_TEXT);
    		defaultLocationList.add(TYPE_LOCATION_TEXT);
    		
    		String storeKey = getString(R.string.app_name_clean)+"_gorilla_defaultlocations";
    		JSONObject currentJsonObj;
    		
    		try {
    			// Stored JSON holds the defaults in a "Names" array. If nothing is stored, or the
    			// value cannot be parsed, the JSONException is caught and the menu keeps only the
    			// two fixed options.
    			currentJsonObj = new JSONObject(appSharedPrefs.getString(storeKey, ""));
    			
    			if (currentJsonObj.has("Names")) {
    				JSONArray defaultNames = (JSONArray) currentJsonObj.get("Names");
    				for (int i=0;i<defaultNames.length();i++) {
    					defaultLocationList.add(defaultNames.getString(i));
    				}
    			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	String[] defaultsArr = new String[defaultLocationList.size()];
		return defaultLocationList.toArray(defaultsArr);
    }

    
    // Only used for when text location search returns with lat/lon for moving to Search Results view
    private class DefaultGeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
        	if(message != null) {
        	
	        	Bundle bundle = message.getData();        	
	        	// Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate fails
	        	// the check below the same way a real zero does.
	        	Double lon = bundle.getDouble("lon");
	        	Double lat = bundle.getDouble("lat");
	        	
	        	    // If valid lat/lon set them and begin the search
	        		if(lat != null && lon != null && lat != 0.0 && lon != 0.0) {
	        			mSearchFilterProperties.setLat(lat);
						mSearchFilterProperties.setLon(lon);
						beginSearch();
	        		} else {
	        			mSearchFilterProperties.setLat(null);
						mSearchFilterProperties.setLon(null);
	        		}
        	}
        }    	
    }
    
    private class ReverseGeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {        	
        	
        	// what 1 carries the address under "address", which becomes both the button text and
        	// the filter location. Every message, success or not, hides the overlay.
        	switch (message.what) {
            case 1:
                Bundle bundle = message.getData();
                String result = bundle.getString("address");
                Button locationButton = (Button)findViewById(R.id.location_text_button);
            	locationButton.setText(result);
            	mSearchFilterProperties.setLocation(result);
                break;
            default:
                break;
        	}
        	HideLoadingBar();
        }
    }
    
    private class UpdateLocationHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Used for location errors and for startSearch's missing-location warning; each
            // message shows a dialog and leaves the filter without coordinates.
            Bundle bundle = message.getData();
            displayError("Oops", bundle.getString("message"));
        	mSearchFilterProperties.setLat(null);
			mSearchFilterProperties.setLon(null);
        }
    }
   
    
    
    /**
     * Runs the refresh off the UI thread. doInBackground stores each result in shared preferences,
     * and onPostExecute judges success only from those stored values.
     */
    private class RefreshTask extends AsyncTask<Integer, Integer, Void> {
	    
	     protected Void doInBackground(Integer... params){
	    	 try {
	    		Thread.sleep(1500);
	    		Resources res = getResources();
	    		int mDeviceId = -1;
	    		// get application context
	    		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
 		

	    		String storeKey = getString(R.string.app_name_clean)+"_gorilla_deviceid";
				// A stored device id of -1 means none is known yet. Only then is one requested
				// from GorillaServices using the app instance id and saved push key.
				mDeviceId =appSharedPrefs.getInt(storeKey,-1);         
	    		
				if (mDeviceId == -1) {
		    		try {
		    			String url = getString(R.string.url);
		    			String pushKey = appSharedPrefs.getString(getString(R.string.app_name_clean)+"_pushkey", "");
		                mDeviceId = GorillaServices.getDeviceId(url,res.getInteger(R.integer.AppInstanceID),pushKey);	                
							// The GCM "registered on server" flag is set true only when a device
							// id came back and GCM registration exists; otherwise it is set false.
							if (mDeviceId >-1&& GCMRegistrar.isRegistered(getApplicationContext())) {
								GCMRegistrar.setRegisteredOnServer(getApplicationContext(), true);
							} else {
								GCMRegistrar.setRegisteredOnServer(getApplicationContext(), false);
							}                
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    			// We got a deviceID update the preferences
	                    prefsEditor = appSharedPrefs.edit();
	    	    		// A failed request leaves -1, which is not stored, so the next refresh
	    	    		// asks again.
	    	    		if (mDeviceId!=-1) {
	    	    			prefsEditor.putInt(storeKey, mDeviceId);
	    	    			prefsEditor.commit();
	    	    		}
				}
	    		
	    		
	    		
				storeKey = getString(R.string.app_name_clean)+"_gorilla_propertytypes"; 
                String propertyTypesJson="";
                
                try {
                	String url = getString(R.string.url);
                	// Each fetch passes the JSON currently stored under its key along with the
                	// device id. A result is stored only when non-empty, so an empty reply keeps
                	// the earlier cached value.
                	propertyTypesJson = GorillaServices.getPropertyTypes(url, mDeviceId,res.getInteger(R.integer.AppInstanceID),appSharedPrefs.getString(storeKey, ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}                
                
	    		if (!propertyTypesJson.equals("")) {
    				prefsEditor.putString(storeKey, propertyTypesJson);
    				prefsEditor.commit(); 
    			}
	    		
	    		
                storeKey = getString(R.string.app_name_clean)+"_gorilla_defaultlocations";                                
                String defaultLocationsJson ="";
                
                try {
                	String url = getString(R.string.url);
                	defaultLocationsJson =  GorillaServices.getDefaultLocations(url,mDeviceId,res.getInteger(R.integer.AppInstanceID),appSharedPrefs.getString(storeKey, ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}                         
                
	    		if (!defaultLocationsJson.equals("")) {
    				prefsEditor.putString(storeKey, defaultLocationsJson);
    				prefsEditor.commit(); 
    			}
	    	
	    		
	    		
                storeKey = getString(R.string.app_name_clean)+"_gorilla_branches"; 
                String branchesJson="";
                try {
                	String url = getString(R.string.url);
                	branchesJson = GorillaServices.getBranches(url, mDeviceId,res.getInteger(R.integer.AppInstanceID),appSharedPrefs.getString(storeKey, ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}                
                
                
	    		if (!branchesJson.equals("")) {
    				prefsEditor.putString(storeKey, branchesJson);
    				prefsEditor.commit(); 
    			}
	    		
	    		
	    		
               storeKey = getString(R.string.app_name_clean)+"_gorilla_social_pages";               
                String socialPagesJson="";
                
                try {
                	String url = getString(R.string.url);
                	socialPagesJson = GorillaServices.getSocialPages(url, mDeviceId,res.getInteger(R.integer.AppInstanceID),appSharedPrefs.getString(storeKey, ""));
				} catch (JSONException e) {
					e.printStackTrace();
				}                
                
	    		if (!socialPagesJson.equals("")) {
    				prefsEditor.putString(storeKey, socialPagesJson);
    				prefsEditor.commit(); 
    			}

                
	    		// After storing, the main activity re-reads social pages and branches. The filter
	    		// lists are rebuilt from this run's property types JSON, not the stored value.
	    		mMainActivity.deserializeSocialPages();
	    		mMainActivity.deserializeBranches();
				mParentActivityGroup.mFilterLists = new FilterLists();
				mParentActivityGroup.mFilterLists.populate(propertyTypesJson);	    		

	    	 } catch (Exception e) {}

	    	 return null;
	     }
	     
	
	     protected void onProgressUpdate(Integer... progress) {
	     }
	
	    /**
	     * Once the background refresh has finished the result will be shown
	     * on the UI thread.
	     */
	     protected void onPostExecute(Void result) {
	    	 HideLoadingBar();
	    	 SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    	 String storeKey = getString(R.string.app_name_clean)+"_gorilla_deviceid";                
	    	 // Without a device id or cached property types the update failed, whether the service
	    	 // was unreachable or doInBackground stopped on an error.
	    	 if (appSharedPrefs.getInt(storeKey, -1) == -1 || appSharedPrefs.getString(getString(R.string.app_name_clean)+"_gorilla_propertytypes", "").length() == 0) {
	    		 displayError("Poor Connection", getResources().getString(R.string.no_connection));
	    	 }
	    	 else {
	    		 displayError("Update Successful", "Your app has been updated successful.");
	    	 }   		    	 
	     }

     }

     
     public boolean isOnline() {
    	    ConnectivityManager cm =
    	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	    // Reports true only when an active network exists and is connected.
    	    if (netInfo != null && netInfo.isConnected()) {
    	        return true;
    	    }
    	    return false;
     }    
    
}
