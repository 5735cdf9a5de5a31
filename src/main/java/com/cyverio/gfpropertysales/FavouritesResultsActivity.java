/*
 * Shows the saved favourite listings inside a FavouritesActivityGroup tab. SetupListTask fetches
 * the list from the group on a background thread, then binds it to the ListView through
 * ItemAdapter on the UI thread. Tapping a row stores that listing on the group and opens a
 * PropertyDetails child activity. A row's remove icon asks for confirmation, has the group remove
 * that position, and reloads the list. The on-screen Back button and the hardware back key both
 * end in the group's GoBack, and mParentActivityGroup must be set before any SetupListTask runs
 * because SetupList reads from it.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FavouritesResultsActivity extends Activity implements INavigationBar {
	/**
	 * Shared by every adapter row to load thumbnails into that row's image view.
	 */
	public ImageLoader mImageLoader;
	/**
	 * Replaced on each SetupListTask run: written on the background thread, then read in
	 * onPostExecute, where it becomes the adapter's backing list; null until the first load
	 * completes.
	 */
	ArrayList<Listing> mListings = null;
	Activity mCxt = null;
	FavouritesActivityGroup mParentActivityGroup = null;
	/**
	 * Top-most ancestor activity, found in onCreate by climbing getParent(); used as the owner of
	 * the delete confirmation dialog.
	 */
	Activity mMainActivity = null;
	SlidingPanel panel = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		setContentView(R.layout.searchresults_layout);	
		
		// Kept for ItemAdapter.getView, which inflates rows through it.
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	    mCxt = this;
	    mMainActivity = this;
	    
	    // Climbs the parent chain until an activity has no parent; e.g. this screen inside the
	    // favourites group inside a tab host ends at the tab host.
	    while (mMainActivity.getParent() != null)
		{
	    	mMainActivity = mMainActivity.getParent();
		}
		
		mImageLoader=new ImageLoader(this.mCxt.getApplicationContext(), 0);
		
		// Set before the load task, which reads the favourites from the group.
		mParentActivityGroup = (FavouritesActivityGroup)getParent();
		new SetupListTask().execute();   
	}
    
	@Override
	protected void onResume() {

	    super.onResume();

	    // Re-read from getParent() on every resume, so the Back listener and the loads that follow
	    // talk to the current group.
	    mParentActivityGroup = (FavouritesActivityGroup)getParent();
	    mParentActivityGroup.SetBack(0);
	    setupTopBar();
	    
	    // Reloads on each resume so that favourites changed on other screens appear on return; on
	    // first start this runs in addition to the load from onCreate.
	    new SetupListTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private LayoutInflater mInflater = null;
	
	private View.OnClickListener OptionsButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
        	panel.toggle();
        }
    };
    
    private View.OnClickListener BackButtonListener = new View.OnClickListener() {
        public void onClick(View v) {           	
        	// Back navigation is delegated to the group, which owns the stack of child activities.
        	mParentActivityGroup.GoBack();
        }
    };
	
	/**
	 * Two-step load: doInBackground only copies the group's favourites into mListings, and
	 * onPostExecute, on the UI thread, builds the status text and the adapter; exceptions on
	 * either side are logged rather than rethrown.
	 */
	private class SetupListTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			  			  		  
			try
			{
				SetupList();
			}
			catch (Exception ex)
			{
				Log.e("Background Error", "", ex);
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
				t.setVisibility(View.VISIBLE);
				// An empty favourites list shows "No Favourites Added"; otherwise the prompt to
				// pick one.
				if (mListings.size() == 0)
					t.setText("No Favourites Added");
				else 
					t.setText("Select a Favourite to View:");
				ProgressBar pBar = (ProgressBar)findViewById(R.id.SearchResultsProgressBar);		
				pBar.setVisibility(View.GONE);
				
        		final ListView listView = (ListView)findViewById(R.id.ListViewId);
  	          
        		// A new adapter is made on every run, so the list always reflects the mListings
        		// just fetched.
        		listView.setAdapter(new ItemAdapter(FavouritesResultsActivity.this, R.layout.favouriteresult_item, mListings));
        		
        		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              	  	
        		    @Override
        		    public void onItemClick (AdapterView<?> a, View v, int position, long id) {	
        		    	
        		    	Listing listing = (Listing)listView.getItemAtPosition(position);
        		    	if (listing != null)
        		    	{
        		    		// The listing is placed on the group before the details child starts,
        		    		// so it is already set when that screen opens.
        		    		mParentActivityGroup.setCurrentProperty(listing);
        		    		Intent intent = new Intent(v.getContext(), PropertyDetailsActivity.class);
        		    		mParentActivityGroup.startChildActivity("PropertyDetails", intent, TabGroupActivity.AnimationType.None);
        		    	}
        		    }
        		});
        		
        		listView.setVisibility(View.VISIBLE);			                		
        		pBar.setVisibility(View.GONE);
        	}
			catch (Exception ex)
			{
				Log.e("PostExecute Error", "", ex);
			} 
		}	
	}
	
	/**
	 * pos is the list position found from the clicked row; after the group removes it, the whole
	 * list is reloaded rather than edited in place.
	 */
	private void DeleteFavourite(int pos)
	{
		mParentActivityGroup.RemoveFavourite(pos, "");
		new SetupListTask().execute();
	}

	private void SetupList()
	{				
		// Runs on the background thread; it only swaps the reference, the UI is touched later in
		// onPostExecute.
		mListings = mParentActivityGroup.GetFavourites();
	}
	
	public void setupTopBar()
	{
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
		
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("Favourites");
	}
	
	public class ItemAdapter extends ArrayAdapter<Listing> {
		 
	    private ArrayList<Listing> listings;
	 
	    /**
	     * The same list is handed to ArrayAdapter and kept here, so getView reads the rows the
	     * adapter counts.
	     */
	    public ItemAdapter(Context context, int textViewResourceId, ArrayList<Listing> listings) {
	            super(context, textViewResourceId, listings);
	            this.listings = listings;
	    }
	 
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	            View v = convertView;
	            // A recycled row view is reused as is; only a missing one is inflated.
	            if (v == null) {
	                v = mInflater.inflate(R.layout.favouriteresult_item, null);
	            }

	            Listing listing = listings.get(position);

	            if (listing != null) {

	                    TextView bedroomlabel = (TextView) v.findViewById(R.id.bedroomlabel);
	                    TextView pricelabel = (TextView) v.findViewById(R.id.pricelabel);
	                    TextView addresslabel = (TextView) v.findViewById(R.id.addresslabel);	                    
	                    TextView distancelabel = (TextView) v.findViewById(R.id.distancelabel);
	                    ImageView image = (ImageView) v.findViewById(R.id.avatar);
	                    
	                    if (bedroomlabel != null) {
	                    	String bedstring = "";	           
	                    	// Builds the type label: 0 bedrooms with "Flat" gives "Studio Flat", 0
	                    	// with "House" gives "House", and 3 with "House" gives "3 bedroom
	                    	// House".
	                    	if (listing.getBedrooms() == 0)
	                    	{
	                    		if (listing.getPropertyType().contains("Flat") || listing.getPropertyType().contains("Apartment"))
	                    		{
	                    			bedstring = "Studio ";
	                    		}
	                    	}
	                    	else
	                    	{
	                    		bedstring = listing.getBedrooms() + " bedroom ";
	                    	}
	                    	bedstring = bedstring + listing.getPropertyType();
	                    	
	                    	bedroomlabel.setText(bedstring);
	                    }
	                    
	                    if (!listing.getDistanceFromOrigin().equals(""))
	                    {
		                    try
		                    {
		                    	Double distance =  Double.parseDouble(listing.getDistanceFromOrigin());
		                    	DecimalFormat oneDForm = new DecimalFormat("#.#");
		                    	String s = Double.valueOf(oneDForm.format(distance)) + " miles";
		                    }
		                    catch (Exception ex)
		                    {
		                    }
	                    }
	                    
	                    if (pricelabel != null) {
	                    	// The price label shows the price qualifier text, not the numeric
	                    	// price.
	                    	pricelabel.setText(listing.getPriceQualifier());
	                    }
	                    
	                    if (addresslabel != null) {
	                    	addresslabel.setText(listing.getDisplayAddress());
	                    }
	                    
	                    if(image!=null) {
							mImageLoader.DisplayImage(listing.getThumbnailURL(), mCxt, image, true);
						}        
	                    
	                    ImageView remove = (ImageView) v.findViewById(R.id.removefave);	

	                    // Set on every bind, so a recycled row's icon replaces the listener it had
	                    // for its earlier position.
	                    remove.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								final ListView listView = (ListView)findViewById(R.id.ListViewId);
								final View listitem = v;
								
								AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
				    			// Not cancelable, so only Yes or No dismisses it.
				    			builder.setMessage("Are you sure you would like to delete this property from your favourites?")
				    			       .setCancelable(false)
				    			       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				    			           public void onClick(DialogInterface dialog, int id) {				    			               
				    			        	   // The position is looked up when Yes is pressed,
				    			        	   // from the clicked view, so it matches the row the
				    			        	   // icon sits in at that moment.
				    			        	   int pos = listView.getPositionForView(listitem);
				    			   			   DeleteFavourite(pos);				    			           }
				    			       })
				    			       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				    			           public void onClick(DialogInterface dialog, int id) {
				    			                // No only closes the dialog; the list is left
				    			                // unchanged.
				    			                dialog.cancel();
				    			           }
				    			       });
				    			AlertDialog alert = builder.create();
				    			alert.show();
											
							}						
	                    });	             
	            }
	            return v;
	    }
	}
	
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean handledKeyCode = false;
		
		// Only the first back event is handled, by clicking the Back button so it follows the same
		// GoBack path; repeats from a held key and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {			
			Button backButton = (Button) findViewById(R.id.Back_Button);
			backButton.performClick();
			handledKeyCode = true;
		}
		if (handledKeyCode == false) {
			handledKeyCode = super.onKeyDown(keyCode, event);
		}
		return handledKeyCode;
	}
	
	@Override
	public void onBackPressed(){
		//We stop it from doing anything with this when using a tab group
	}

	

	/**
	 * Navigation-bar callbacks that do nothing on this screen.
	 */
	@Override
	public void SetupFavouritesButtons() {
		
	}


	@Override
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis,
			int customOneRightVis, int customTwoRightVis) {
		
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

	public void EnableSplitButtons() {
		
	}

	public void DisableSplitButtons() {
		
	}
}
