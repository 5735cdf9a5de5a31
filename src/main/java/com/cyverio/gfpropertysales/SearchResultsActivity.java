/*
 * Shows paged property search results in a list, hosted by a SearchActivityGroup that holds the
 * listings and a SearchStateProperties with page, totals, sort order and scroll position. Each
 * resume, sort change and footer tap starts a SetupListTask. Its SetupList runs off the UI thread
 * and either fetches the first page through SearchFactory when the stored list is empty, appends
 * the next page when mAddMore is set, or reuses what is stored. onPostExecute then rebuilds the
 * adapter, the load-more footer, the status text and the scroll position on the UI thread. Failed
 * searches are posted through a Handler as a dialog on the root MainActivity.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class SearchResultsActivity  extends Activity implements INavigationBar
{
	private MainActivity mMainActivity;
	private SearchActivityGroup mParentActivityGroup;
	/**
	 * Set true only by a tap on the footer and read by SetupList on the background thread, which
	 * resets it at its end; it picks the append branch over a plain reuse of the stored listings.
	 */
	private boolean mAddMore = false;
	/**
	 * Set in onCreate. ItemAdapter.getView inflates rows through it.
	 */
	private LayoutInflater mInflater=null;
	private Activity mCxt;
	/**
	 * Footer row inflated once in onCreate, then removed and re-added by each onPostExecute; its
	 * text says how many more results a tap will load.
	 */
	private View mLoadMoreView = null;
	/**
	 * Written by SetupList off the UI thread and read by onPostExecute to choose between showing
	 * the list and the "No Properties Found" text.
	 */
	private boolean mResultsFound = false;
	private String mSearchUrl;
	public ImageLoader mImageLoader;

	/**
	 * Created with the activity on the UI thread, so runnables posted to it from the background
	 * task run on the UI thread, where the dialog can be shown.
	 */
	Handler errorHandler = new Handler();    
	/**
	 * Title and text for the next error dialog, set by displayError and read by errorRunnable when
	 * it runs; a second call before then overwrites the first.
	 */
	private String header;
	private String message;

	final Runnable errorRunnable = new Runnable() 
	{
	    public void run() 
	    {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
	    	builder.setTitle(header);
		    builder.setMessage(message);
		    builder.setCancelable(true);
		    builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() 
		    {
	    	    public void onClick(DialogInterface dialog, int id) 
	    	    {
	    	    	  dialog.dismiss();
	    	    }
	    	});
		    
		    builder.show();
	    }
	};
	

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
               
		// Must come before setContentView, because Android throws if a window feature is requested
		// after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.searchresults_layout);
		// Runs after setContentView because it looks up the bar's views by id.
		setupTopBar();
	
		mInflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		mCxt = this;

		mLoadMoreView = mInflater.inflate(
				R.layout.loadmoreitem, null); 
		// The cast requires this activity to be hosted directly by a SearchActivityGroup; all
		// listings and paging state are read from and written to it.
		mParentActivityGroup = (SearchActivityGroup) this.getParent();

		mImageLoader = new ImageLoader(mCxt.getApplicationContext(),0);
		 Resources res = getResources();
		 // Base address handed to SearchFactory for every search request.
		 mSearchUrl = res.getString(R.string.url);
		
		 getMainActivity();
		
    }		
	
	/**
	 * Walks up the getParent chain to the outermost activity and stores it as MainActivity; the
	 * cast fails if the root is any other type. The root supplies the device id for searches and
	 * the context for error dialogs.
	 */
	private void getMainActivity()
	{
		Activity tempActivity = this;
		while (tempActivity.getParent() != null)
		{
			tempActivity = tempActivity.getParent();	
		}
		
		mMainActivity = (MainActivity) tempActivity;			
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		mParentActivityGroup.setBack(1);

		// Starts a load on every resume; when listings are already stored and no page was
		// requested, SetupList makes no request and the task only rebuilds the list and restores
		// the scroll position.
		new SetupListTask().execute();
	}
	@Override
	protected void onPause()
	{
		super.onPause();

		ListView listView = (ListView)findViewById(R.id.ListViewId);
		// Saves the first visible row and its pixel offset from the list top, which onPostExecute
		// restores with setSelectionFromTop; an empty list has no child, so the offset falls back
		// to 0.
		View view = listView.getChildAt(0);
		mParentActivityGroup.getSearchStateProperties().setTop((view == null ? 0 : view.getTop()));
		mParentActivityGroup.getSearchStateProperties().setCurrentPosition(listView.getFirstVisiblePosition());


	}
	@Override
	protected void onDestroy()
	{
		if (mImageLoader != null)
		{
		}
		super.onDestroy();
	}
    
    /**
     * Restarts the search under a new sort order: a new SearchStateProperties carrying value as
     * its last argument replaces the stored one, discarding the old page and scroll values, and
     * the emptied listings make SetupList fetch from scratch. The list and status stay hidden
     * behind the progress bar until onPostExecute swaps them back.
     */
    public void ChangeSortOrder(int value)
	{
		mParentActivityGroup.setSearchStateProperties(new SearchStateProperties(0,0,0,1,0,value));
		mParentActivityGroup.setListings(new ArrayList<Listing>());
		ListView listView = (ListView)findViewById(R.id.ListViewId);
		listView.setVisibility(View.GONE);
		

		
		TextView t = (TextView) findViewById(R.id.TextStatus);
		t.setVisibility(View.GONE);		
		ProgressBar pBar = (ProgressBar) findViewById(R.id.SearchResultsProgressBar);
		pBar.setVisibility(View.VISIBLE);
		
		new SetupListTask().execute();
	}
	
	
	/**
	 * Runs on the SetupListTask background thread and touches no views; it only updates the
	 * group's listings and state and mResultsFound. Empty stored listings mean a new search,
	 * otherwise mAddMore picks between loading the next page and reusing the stored listings.
	 * After a failed first search mResultsFound keeps its earlier value.
	 */
	private void SetupList()
	{		
		Resources res = getResources(); 
		SearchFactory sf = new SearchFactory();		
		if (mParentActivityGroup.getListings().size() == 0)
		{
			boolean success = sf.searchListings(mParentActivityGroup.getSearchFilterProperties(), mParentActivityGroup.getSearchStateProperties(), mParentActivityGroup.getFilterLists(), mSearchUrl, mMainActivity.getDeviceId(), res.getInteger(R.integer.AppInstanceID));
			if (success)
			{
				mParentActivityGroup.setListings(sf.getListings());
				// A successful search with zero listings still stores the empty list and leaves
				// mResultsFound false, which shows "No Properties Found".
				if (sf.getListings().size() > 0)
				{
					mParentActivityGroup.getSearchStateProperties().setTotalPages(sf.getTotalPages());
					mParentActivityGroup.getSearchStateProperties().setTotalResults(sf.getTotalResults());
					mResultsFound = true;
				}
				else
				{
					mResultsFound = false;
				}
				
			}
			else
			{
				this.displayError("Oops", "There has been a problem connecting to the property search. Please try again later");				
			}

		}
		else
		{
			if (mAddMore == true)
			{
				// Requests the page that the footer tap has already advanced currentPage to.
				boolean success = sf.searchListings(mParentActivityGroup.getSearchFilterProperties(), mParentActivityGroup.getSearchStateProperties(), mParentActivityGroup.getFilterLists(), mSearchUrl, mMainActivity.getDeviceId(), res.getInteger(R.integer.AppInstanceID));	
				if (success)
				{
					// Appends to a copy, so earlier pages stay in the list and the list that the
					// shown adapter holds is not changed off the UI thread.
					ArrayList<Listing> listings = new ArrayList<Listing>(mParentActivityGroup.getListings());
					for (int i = 0; i < sf.getListings().size(); i++)
					{
						listings.add(sf.getListings().get(i));
					}
					mParentActivityGroup.setListings(listings);
					mParentActivityGroup.getSearchStateProperties().setTotalPages(sf.getTotalPages());
					mParentActivityGroup.getSearchStateProperties().setTotalResults(sf.getTotalResults());
					mResultsFound = true;					
				}
				else
				{
					// Undoes the page increment made by the footer tap, so the next tap asks for
					// the same page. Example: loading page 3 fails, currentPage goes back to 2,
					// and the next tap moves it to 3 again.
					mParentActivityGroup.getSearchStateProperties().setCurrentPage(mParentActivityGroup.getSearchStateProperties().getCurrentPage()-1);
					this.displayError("Oops", "There has been a problem connecting to the property search. Please try again later");				
				}



			}
			else
			{
				if (mParentActivityGroup.getListings().size() > 0)
				{
					mResultsFound = true;
				}
				else 
				{
					mResultsFound = false;
				}
			}
		}

		// Cleared on every path that reaches here, so a later resume does not load another page.
		mAddMore = false;

	}
	/**
	 * Can be called from the background thread: it only stores the text and posts errorRunnable to
	 * errorHandler 50 ms later, so the dialog is built on the UI thread.
	 */
	private void displayError(String headerIn, String messageIn)
	{
		header = headerIn;
		message = messageIn;
		
	    errorHandler.postDelayed(errorRunnable, 50); 
	}
	
	private class SetupListTask  extends AsyncTask<Integer, Integer, Void> 
	{
	     /**
	      * Any exception from SetupList is logged and swallowed, so onPostExecute still runs and
	      * shows whatever state SetupList left.
	      */
	     protected Void doInBackground(Integer... params) 
	     {
             try 
             {  
            	 
            	 SetupList();
            
             } 
             catch (Exception e) 
             {
            	 Log.e("Background Error","", e);
             }
             return null;
	     }

	     protected void onProgressUpdate(Integer... progress) 
	     {

	     }
	     protected void onPostExecute(Void result) 
	     {

	    	try
	    	{
				TextView t = (TextView) findViewById(R.id.TextStatus);
				t.setVisibility(View.VISIBLE);		
				ProgressBar pBar = (ProgressBar) findViewById(R.id.SearchResultsProgressBar);
				pBar.setVisibility(View.GONE);
		    	
				 ListView listView = (ListView)findViewById(R.id.ListViewId);
				 listView.setVisibility(View.VISIBLE);
		    	if (mResultsFound)
		    	{
		    		// Removes the footer before it may be added again below, so the list never
		    		// carries two copies of it.
		    		if (listView.getFooterViewsCount() > 0)
		    		{
		    			listView.removeFooterView(mLoadMoreView);
		    		}
		    		// Example: with 53 total results and 40 loaded, 13 remain. The footer then
		    		// reads "Load Next 13" and setResults(13) limits the next request. With 20 or
		    		// more remaining, the footer reads "Load Next 20".
		    		int amountNeeded = mParentActivityGroup.getSearchStateProperties().getTotalResults() - mParentActivityGroup.getListings().size();
		    		if (amountNeeded > 0)
		    		{
		    			if (amountNeeded >= 20)
		    			{
		    				// Added before setAdapter below, as older Android versions only allow
		    				// footers to be added before the adapter is set. The null data makes
		    				// getItemAtPosition return null for this row, which is how the click
		    				// listener tells it from a listing.
		    				listView.addFooterView(mLoadMoreView, null, true);
		    				((TextView) mLoadMoreView.findViewById(R.id.more_textview)).setText("Click Here To Load Next 20 Properties...");
		    			}
		    			else
		    			{
							listView.addFooterView(mLoadMoreView, null, true);
							TextView moreTextView = (TextView) mLoadMoreView.findViewById(R.id.more_textview);
							moreTextView.setText("Click Here To Load Next " + amountNeeded + " Properties...");
							// Only a short last page sets the request size; with 20 or more left
							// the stored value is not changed here.
							mParentActivityGroup.getSearchStateProperties().setResults(amountNeeded);
			    		}
		    		}
		    		
			    	// A new adapter over the group's current listings is set every time, which
			    	// resets the scroll; the saved position is restored further down.
			    	listView.setAdapter(new ItemAdapter(SearchResultsActivity.this,R.layout.searchresult_item, mParentActivityGroup.getListings()));
      	
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
					{
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
						{
							// Detached at the first tap, so repeated taps do nothing until the
							// next onPostExecute sets a new listener.
							listView.setOnItemClickListener(null);		
							Listing listing = (Listing) listView.getItemAtPosition(position);
							if (listing != null)
							{
								// The chosen listing is stored on the group before the details
								// screen is started as its child.
								mParentActivityGroup.setCurrentProperty(listing);
				    			Intent intent = new Intent(v.getContext(), PropertyDetailsActivity.class);
				    			mParentActivityGroup.startChildActivity("PropertyDetails", intent, TabGroupActivity.AnimationType.None);	
							}
							else
							{
								// The footer ("load more") item was tapped: fetch the next page
								View view = listView.getChildAt(0);
								// Saves the scroll position so the rebuilt list reopens where the
								// user was.
								mParentActivityGroup.getSearchStateProperties().setTop((view == null ? 0 : view.getTop()));
								mParentActivityGroup.getSearchStateProperties().setCurrentPosition(listView.getFirstVisiblePosition());
								mAddMore = true;
								// Advances the page before the task runs; SetupList takes it back
								// by one if the request fails.
								mParentActivityGroup.getSearchStateProperties().setCurrentPage(mParentActivityGroup.getSearchStateProperties().getCurrentPage() + 1);
								new SetupListTask().execute();
								
							}
			
			
						}
					});
					
					listView.setVisibility(View.VISIBLE);
					pBar.setVisibility(View.GONE);
						
					int showing = 0;

					// The footer counts as a list item, so it is taken off the total. Example: 40
					// listings plus the footer give getCount 41, shown as "Showing 40 of 53
					// results".
					if (listView.getFooterViewsCount() > 0)
					{
						showing = -1;
					}
					t.setText("Showing " + (listView.getCount() + showing) + " of " + mParentActivityGroup.getSearchStateProperties().getTotalResults() + " results");
					listView.setSelectionFromTop(mParentActivityGroup.getSearchStateProperties().getCurrentPosition(), mParentActivityGroup.getSearchStateProperties().getTop());
					// Of the four values only the third and fourth take effect: this shows the
					// Options button and hides the second right button.
					ShowHideRightButtons(View.GONE, View.GONE, View.VISIBLE, View.GONE);
		    	}
		    	else
		    	{
		    		t.setText("No Properties Found");
		    		ShowHideRightButtons(View.GONE, View.GONE, View.GONE, View.GONE);
		    	}
	    	}
             catch (Exception e) 
             {
            	 Log.e("PostExecute Error","", e);
             }
	     }
	}
	/**
	 * Renders listings into searchresult_item rows from the list it was built with; SetupList
	 * never changes that list in place, since appends go into a new list.
	 */
	public class ItemAdapter extends ArrayAdapter<Listing> 
	{
		private ArrayList<Listing> listings;

		public ItemAdapter(Context context, int textViewResourceId, ArrayList<Listing> listings) 
		{
			super(context, textViewResourceId, listings);
			
			this.listings = listings;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
	
			// Reuses a recycled row when the ListView offers one; otherwise inflates a new one
			// with the inflater set in onCreate.
			if (v == null) 
			{

				v = mInflater.inflate(R.layout.searchresult_item, null);
			}
			
			Listing listing = listings.get(position);
			if (listing != null) 
			{
				TextView bedroomlabel = (TextView) v.findViewById(R.id.bedroomlabel);
				TextView pricelabel = (TextView) v.findViewById(R.id.pricelabel);
				TextView addresslabel = (TextView) v.findViewById(R.id.addresslabel);
				TextView distancelabel = (TextView) v.findViewById(R.id.distancelabel);
				ImageView image = (ImageView) v.findViewById(R.id.avatar);

				// Each label is null-checked, so a row layout may leave any of these views out.
				if (bedroomlabel != null) 
				{
					String typeLabel ="";
					// Example: 0 bedrooms with type "Flat" gives "Studio Flat", 0 with "House"
					// gives just "House", and 3 with "House" gives "3 bedroom House"; tabs are
					// then stripped from the text.
					if (listing.getBedrooms() == 0)
					{
						if (listing.getPropertyType().contains("Flat") || listing.getPropertyType().contains("Apartment"))
						{
							typeLabel = "Studio ";
						}
					}
					else
					{	
						typeLabel = listing.getBedrooms() + " bedroom ";
					}
					bedroomlabel.setText((typeLabel + listing.getPropertyType()).replace("\t", ""));
				}
				
				String distanceText = "";
				if (!listing.getDistanceFromOrigin().equals(""))
				{
					// Example: "2.345" formats to "2.3", is parsed back to 2.3 and shows "2.3
					// miles"; "4.04" formats to "4" and shows "4.0 miles", since a Double prints
					// with a decimal. Text that does not parse lands in the empty catch, leaving
					// distanceText empty so the label is hidden.
					try
					{
						Double distance = Double.parseDouble(listing.getDistanceFromOrigin());
						// The point as separator in any locale, so the text parses back.
						DecimalFormat oneDForm = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));  
					     distanceText = Double.valueOf(oneDForm.format(distance)) + " miles";						
					}
					catch (Exception ex){}

				}
				
				if (distancelabel != null) 
				{
					if (!distanceText.equals(""))
					{
						distancelabel.setText(distanceText);
						distancelabel.setVisibility(View.VISIBLE);
					}
					else
					{
						distancelabel.setVisibility(View.GONE);
					}
				}
					
				if (pricelabel != null) 
				{
					pricelabel.setText(listing.getPriceQualifier());
				}
				if (addresslabel != null) 
				{
					addresslabel.setText(listing.getDisplayAddress());
				}
			
				if (image != null) 
				{		
					// Runs on every bind, recycled rows included, so the image view is pointed at
					// the current listing's thumbnail.
					mImageLoader.DisplayImage(listing.getThumbnailURL(), mCxt, image, true);
					
				}				
			}
			
			return v;
		}
	}	
	
	/**
	 * Options panel found in setupTopBar; the Options button and each option handler toggle it.
	 */
	SlidingPanel panel = null;
	
	private View.OnClickListener OptionsButtonListener = new View.OnClickListener() 
    { 
        public void onClick(View v) 
        {        
        	panel.toggle();       		
        }
    };  
    
    private View.OnClickListener BackButtonListener = new View.OnClickListener() 
    { 
        public void onClick(View v) 
        {    
        	mParentActivityGroup.goBack();
        }
    }; 
    
    private View.OnClickListener FilterButtonListener = new View.OnClickListener() 
    { 
        public void onClick(View v) 
        {        
        	Intent intent = new Intent(mParentActivityGroup, FilterPropertiesActivity.class);
        	mParentActivityGroup.startChildActivity("FilterPropertiesActivity", intent, TabGroupActivity.AnimationType.SlideUp);
        	
        }
    }; 
    
	/**
	 * Called from onCreate right after setContentView; hides the right-hand buttons until
	 * onPostExecute shows the Options button once results exist.
	 */
	public void setupTopBar() 
	{ 
		ShowHideRightButtons(View.GONE, View.GONE, View.GONE, View.GONE);
		
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
		Button optionsButton = (Button) findViewById(R.id.custom_one_right_button);		
        optionsButton.setText("Options");
        optionsButton.setOnClickListener(OptionsButtonListener);

        panel = (SlidingPanel) findViewById(R.id.panel);
        setupOptionButtons();
        
        TextView titleText = (TextView) findViewById(R.id.title_text);
 	    titleText.setText("List Display"); 	    
	}
	
	private void setupOptionButtons()
	{
		  // Each option is a UIButton whose child view with id title holds its label; clicks go to
		  // one of the inner listener classes below.
		  UIButton mapDisplayUiButton = (UIButton)findViewById(R.id.map_display_uibutton);
		  TextView mapDisplayTv = (TextView)mapDisplayUiButton.findViewById(R.id.title);
		  mapDisplayTv.setText("Map Display");
		  SearchResultsActivity.MapDisplayClickListener mapDisplayClickListener = new SearchResultsActivity.MapDisplayClickListener();
		  mapDisplayUiButton.addClickListener(mapDisplayClickListener);

		  UIButton sortUiButton = (UIButton)findViewById(R.id.sort_uibutton);
		  TextView sortTv = (TextView)sortUiButton.findViewById(R.id.title);
		  sortTv.setText("Sort");
		  SearchResultsActivity.SortClickListener sortClickListener= new SearchResultsActivity.SortClickListener();
		  sortUiButton.addClickListener(sortClickListener);
		  
		  UIButton filterUiButton = (UIButton)findViewById(R.id.filter_uibutton);
		  TextView filterTv = (TextView)filterUiButton.findViewById(R.id.title);
		  filterTv.setText("Filter");
		  SearchResultsActivity.FilterClickListener filterClickListener= new SearchResultsActivity.FilterClickListener();
		  filterUiButton.addClickListener(filterClickListener);
	}
	    
	/**
	 * Toggles the options panel and opens the filter screen as a child of the group, with no
	 * animation.
	 */
	public class FilterClickListener implements UIButton.ClickListener 
	{
		public void onClick(TextView view) 
		{
			panel.toggle();       		

    		Intent intent = new Intent(mParentActivityGroup, FilterPropertiesActivity.class);
        	mParentActivityGroup.startChildActivity("FilterPropertiesActivity", intent, TabGroupActivity.AnimationType.None);	
		}
	}
	    
	/**
	 * Offers the three sort orders as a single-choice dialog; an option's index is the sort order
	 * value stored in SearchStateProperties, so the list order must match those values. Picking
	 * the current option only closes the dialog, while picking another restarts the search through
	 * ChangeSortOrder.
	 */
	public class SortClickListener implements UIButton.ClickListener
	{
		public void onClick(TextView view) 
		{
			panel.toggle();       		
			final CharSequence[] options = {"Closest to Location","Price (Low to High)","Price (High to Low)"};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivityGroup);
			builder.setTitle("Sort");
			builder.setSingleChoiceItems(options,mParentActivityGroup.getSearchStateProperties().getSortorder() , new DialogInterface.OnClickListener() 
			{
			    public void onClick(DialogInterface dialog, int item) 
			    {
			        if (item != mParentActivityGroup.getSearchStateProperties().getSortorder())
			        {
			        	ChangeSortOrder(item);
			        }
			        dialog.cancel();
			    }
			    
			});
			builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
			{
			      public void onClick(DialogInterface dialog, int whichButton) 
			      {
			    	  dialog.cancel();
			      }
			});
			
			final AlertDialog alert = builder.create();
			alert.show();
			final Button b = (Button) alert.findViewById(android.R.id.button1);
			b.setMaxWidth(20);
		}
		
	}
	    
	/**
	 * Toggles the options panel and calls the group's startSearchResultsMapActivity.
	 */
	public class MapDisplayClickListener implements UIButton.ClickListener 
	{
		public void onClick(TextView view) 
		{
			panel.toggle();       		
    		mParentActivityGroup.startSearchResultsMapActivity();	
		}
	}
	/**
	 * Only customOneRightVis and customTwoRightVis are applied; faveVis and customOneLeftVis are
	 * ignored here.
	 */
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis, int customOneRightVis, int customTwoRightVis)
	{
		Button sortButton = (Button) findViewById(R.id.custom_one_right_button);
		Button filterButton = (Button) findViewById(R.id.custom_two_right_button);

		sortButton.setVisibility(customOneRightVis);
		filterButton.setVisibility(customTwoRightVis);
		
	}	
	
	/**
	 * A first Back press is routed through the top bar's back button, so it follows the same
	 * goBack path; repeated Back events are consumed with no action, and other keys get the
	 * default handling.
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
	 * Left empty so that no call to it finishes the activity; Back is handled in onKeyDown.
	 */
	@Override
	public void onBackPressed()
	{ 
	}

	@Override
	public void SetupFavouritesButtons() {
		
	}
}
