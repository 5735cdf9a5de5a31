/*
 * Hosts the search tab's child screens and keeps the search state they share: filter and paging
 * properties, the result list, the selected listing, and cached bundles for results and places.
 * Child screens read and write this state through the getters and setters. Navigation is a stack
 * of integer screen ids in mBackList: setBack pushes an id, and goBack pops one and restarts the
 * screen for the new top. Favourites and recent searches are read from and written to their
 * serializers on every call, and each add puts the new entry first and caps the list's length.
 * onCreate must run before any other call, because it builds every shared field and registers this
 * group with the parent MainActivity.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchActivityGroup extends TabGroupActivity
{
	FilterLists mFilterLists;
	SearchFilterProperties mSearchFilterProperties;
	SearchStateProperties mSearchStateProperties;
	Listing mCurrentProperty;
	ArrayList<Listing> mListings;
	RecentSearchSerializer mRecentSearchSerializer;
	FavouritesSerializer mFavouritesSerializer;
	/**
	 * Stack of screen ids, with the top as the last element. goBack maps 0 search, 1 results, 2
	 * map, 3 details, 4 nearest, 5 place contact, 6 recent searches, 10 documents and 11 image. A
	 * top id of 8 only chooses the slide-down animation, and -1 is the bottom entry added in
	 * onCreate.
	 */
	ArrayList<Integer> mBackList;
	MainActivity mMainActivity;
	Context mContext;
	/**
	 * Cached results bundle, cleared when the sort order changes or a recent search is launched,
	 * so a new ordering or filter does not show old results.
	 */
	Bundle mSearchBundle;
	
	Bundle mPlacesBundle;
	
	 String mCurrentDocumentTypeName;
	 ArrayList<String> mCurrentDocumentUrls;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		mRecentSearchSerializer = new RecentSearchSerializer(getString(R.string.app_name_clean), mContext);
		mFavouritesSerializer = new FavouritesSerializer(getString(R.string.app_name_clean), mContext);
		mBackList = new ArrayList<Integer>();
		mFilterLists = new FilterLists();
		// The cast needs the hosting parent to be a MainActivity; any other parent throws
		// ClassCastException here.
		mMainActivity = (MainActivity)this.getParent();
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		getResources();
		String storeKey = getString(R.string.app_name_clean) + "_gorilla_propertytypes";
		// An empty string is passed to populate when no property types have been stored yet.
		String propTypes =  appSharedPrefs.getString(storeKey, "");
		mFilterLists.populate(propTypes);
		mSearchFilterProperties = new SearchFilterProperties("", null, null, 1, 0,0,0,0,0,0);
		mSearchStateProperties = new SearchStateProperties(0, 0,0, 1, 0,0);
		mListings = new ArrayList<Listing>();
		// The -1 entry sits at the bottom of the stack, so onKeyDown's "top > 0" test fails on the
		// first screen and back is passed to the parent instead.
		setBack(-1);
		// Branches are deserialized before the first child screen starts, and the group registers
		// with the parent only after that screen is running.
		mMainActivity.deserializeBranches();
        startSearchActivity();
        mMainActivity.setSearchActivityGroup(this);
	}
	public void startSearchActivity() {

		Intent intent = new Intent(this, PropertySearchActivity.class);
		startChildActivity("PropertySearch", intent, AnimationType.None);
	}
	
	 public String getCurrentDocumentTypeName() {
			return mCurrentDocumentTypeName;
		}
		public void setCurrentDocumentTypeName(String mCurrentDocumentTypeName) {
			this.mCurrentDocumentTypeName = mCurrentDocumentTypeName;
		}
		
		 public ArrayList<String> getCurrentDocumentUrls() {
				return mCurrentDocumentUrls;
			}
		public void setCurrentDocumentUrls(
				ArrayList<String> mCurrentDocumentUrls) {
			this.mCurrentDocumentUrls = mCurrentDocumentUrls;
		}
		 /**
		  * Linear scan of the parent's branches that returns the first one whose id matches, or
		  * null when none does.
		  */
		 public Branch getBranch(int id) {
			Iterator<Branch> branches = mMainActivity.getBranches().iterator();
			//CHECKSTYLE:OFF
			 while (branches.hasNext()) {
				 Branch branch = branches.next();
				 if(branch.getUniqueBranchID() == id)
				 {
					 return branch;
				 }
			}
			 //CHECKSTYLE:ON
			 return null;
		}
	
	public FilterLists getFilterLists() {
		return mFilterLists;
	}
	public void setFilterLists(FilterLists FilterLists) {
		this.mFilterLists = FilterLists;
	}
	public SearchFilterProperties getSearchFilterProperties() {
		return mSearchFilterProperties;
	}
	public ArrayList<Listing> getListings() {
		return mListings;
	}
	public void setListings(ArrayList<Listing> listings) {
		this.mListings = listings;
	}
	public void setSearchFilterProperties(SearchFilterProperties searchFilterProperties) {
		this.mSearchFilterProperties = searchFilterProperties;
	}
	public SearchStateProperties getSearchStateProperties() {
		return mSearchStateProperties;
	}
	public void setSearchStateProperties(SearchStateProperties searchStateProperties) {
		this.mSearchStateProperties = searchStateProperties;
	}
	
	public void setCurrentProperty(Listing listing) {
		this.mCurrentProperty = listing;
		
	}
	public Listing getCurrentProperty() {
		return mCurrentProperty;
	}
	int mlistSortOrder = 0;
	public void resetBackList() 
	{
		// Leaves the stack as [-1, 0]: the bottom entry plus the search screen.
		mBackList.clear();
		mBackList.add(-1);
		mBackList.add(0);
	}
	
	public void setBack(int tabId) 
	{
		// An id is pushed only when it differs from the current top, so repeated calls for one
		// screen add one entry. For example [-1, 0, 1] stays the same after setBack(1) and becomes
		// [-1, 0, 1, 3] after setBack(3).
		if(mBackList.size() == 0)
		{
			mBackList.add(tabId);
		}
		else if(mBackList.get(mBackList.size() - 1) != tabId) 
		{
			mBackList.add(tabId);
		}
	}
	public void goBack()
	{
		// The animation depends on the screen being left, before it is popped. Popping needs at
		// least two entries, because the new top is read right after the removal.
		AnimationType anim = AnimationType.None;
		if(mBackList.get(mBackList.size()- 1) == 8)
		{
			anim = AnimationType.SlideDown;
		}
		mBackList.remove(mBackList.size() - 1);
		// For example [-1, 0, 1, 3] pops 3 and restarts the results screen for id 1. A new top
		// that matches no case, such as -1, starts nothing.
		switch(mBackList.get(mBackList.size() -1))
		{
		case 0:
		{
			startChildActivity("SearchTab", new Intent(this, PropertySearchActivity.class), anim);
			break;
		}
		case 1:
		{
			startChildActivity("SearchResults", new Intent(this, SearchResultsActivity.class), anim);
			break;
		}
		case 2:
		{
			startChildActivity("SearchResultsMap", new Intent(this, SearchResultsMapActivity.class), anim);
			break;
		}
		case 3:
		{
			startChildActivity("PropertyDetails", new Intent(this, PropertyDetailsActivity.class), anim);
			break;
		}
		case 4:
		{
			startChildActivity("NearestTo", new Intent(this, LocalPlacesActivity.class), anim);
			break;
		}
		case 5:
			{
				startChildActivity("PlaceContact", new Intent(this, PlaceContactActivity.class), anim);
				break;
			}
		case 6:
		{
			startChildActivity("RecentSearches", new Intent(this, RecentSearchesActivity.class), anim);
			break;
		}
		case 10:
			{
				startChildActivity("DocumentListActivity", new Intent(this, DocumentListActivity.class), anim);
				break;
			}
		case 11:
		{
			// The image screen always opens without animation, even when leaving screen 8.
			startChildActivity("WebImageViewActivity", new Intent(this, WebImageViewActivity.class), AnimationType.None);
			break;
		}
		default:
		{
			
			break;
		}
		}
		
	}
	public int getSortOrder() 
	{
		
		return mlistSortOrder;
	}
	public void setSortOrder(int sort) 
	{
		// The cache is dropped only on a real change, so setting the same order again keeps the
		// cached results.
		if(mlistSortOrder != sort) {
			clearCacheBundle();
			mlistSortOrder = sort;
		}
	}
	public void launchRecentSearch(SearchFilterProperties recentSearch) {
        clearCacheBundle();
		final Intent intent = new Intent(mContext, SearchResultsActivity.class);
	    // The recent search replaces the current filter, so the results screen it starts runs with
	    // that filter.
	    mSearchFilterProperties = recentSearch;
	    this.startChildActivity("Search Results", intent, AnimationType.None);
	}
	
	public ArrayList<Listing> getFavourites() {
		// Favourites are read fresh from the serializer on each call; this class keeps no
		// in-memory copy.
		return mFavouritesSerializer.GetXml();
	}
	
	public void addFavourite()
	{
		// mCurrentProperty must be set before this call. An id already stored leaves the stored
		// list untouched.
		Listing currentProperty = mCurrentProperty;
		ArrayList<Listing>favourites = getFavourites();
		if(!existsInFavourites(currentProperty.getUniquePropertyID()))
		{
			ArrayList<Listing> newFavourites = new ArrayList<Listing>();
			newFavourites.add(currentProperty);
			//CHECKSTYLE:OFF
			for (int i = 0; i < favourites.size(); i++) {
				// The new favourite goes first and at most 10 older entries follow, so 12 stored
				// favourites become 11.
				if(i < 10)
				{
					newFavourites.add(favourites.get(i));
				}
			}
			//CHECKSTYLE:ON
			favourites = newFavourites;
			mFavouritesSerializer.WriteXml(favourites, new XmlMessageHandler());
		}		
	}
	
	public void removeFavourite(int i, String guid)
	{
		ArrayList<Listing>favourites = getFavourites();
		// A non-empty guid removes the first favourite with that id, and the list is still written
		// back when none matches. An empty guid removes by position i instead.
		if(!guid.equals(""))
		{
			//CHECKSTYLE:OFF
			for (int j = 0; j < favourites.size(); j++) {
				if(favourites.get(j).getUniquePropertyID().equals(guid))
				{
					favourites.remove(j);
					break;
				}
			}
			//CHECKSTYLE:ON
		}
		else
		{
			favourites.remove(i);
		}
		mFavouritesSerializer.WriteXml(favourites, new XmlMessageHandler());

	}
	
	public boolean existsInFavourites(String guid) {
		ArrayList<Listing>favourites = getFavourites();
		boolean exists = false;
		//CHECKSTYLE:OFF
		for (int i = 0; i < favourites.size(); i++) {
			
			// guid is the receiver of equals, so it must not be null, while stored ids may be
			// null.
			if(guid.equals(favourites.get(i).getUniquePropertyID()))
			{
				exists = true;
				break;
			}
		}
		//CHECKSTYLE:ON
		return exists;
	}
	


	public ArrayList<SearchFilterProperties> getRecentSearches() {
		return mRecentSearchSerializer.GetXml();
	}
	public void addRecentSearch(SearchFilterProperties Search){
		ArrayList<SearchFilterProperties>recentSearches = getRecentSearches();
		ArrayList<SearchFilterProperties> newRecentSearches = new ArrayList<SearchFilterProperties>();
			newRecentSearches.add(Search);
			//CHECKSTYLE:OFF
		for (int i = 0; i < recentSearches.size(); i++) {
				// The new search goes first, followed by at most 4 older ones, for a maximum of 5.
				// The same search added twice is stored twice.
				if(i < 4)
				{
					newRecentSearches.add(recentSearches.get(i));
				}
		}
			//CHECKSTYLE:ON
		recentSearches = newRecentSearches;
		mRecentSearchSerializer.WriteXml(recentSearches, new XmlMessageHandler());
	}
	
	/**
	 * Receives the serializers' result messages and shows the "message" string from the message
	 * data as a long toast. The no-argument Handler constructor binds it to the looper of the
	 * thread that creates it.
	 */
	private class XmlMessageHandler extends Handler {

	    @Override
	    public void handleMessage(Message msg) {
	      Bundle message = msg.getData();
	      String text = message.getString("message");
	      Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
	      toast.show();

	    }
	  }

	public void setCacheBundle(Bundle bundle) 
	{
		mSearchBundle = bundle;
	}
	
	public Bundle getCacheBundle()
	{
		return mSearchBundle;
	}
	
	public void clearCacheBundle()
	{
		mSearchBundle = null;
	}
	
	
	public void setPlacesBundle(Bundle bundle) 
	{
		mPlacesBundle = bundle;
	}
	
	public Bundle getPlacesBundle()
	{
		return mPlacesBundle;
	}
	
	public void clearPlacesBundle()
	{
		mPlacesBundle = null;
	}
	
	public void startSearchResultsActivity()
	{
		startChildActivity("ResultsList", new Intent(this, SearchResultsActivity.class), AnimationType.None);
	}
	
	public void startSearchResultsMapActivity()
	{
		startChildActivity("SearchResultsMap", new Intent(this, SearchResultsMapActivity.class), AnimationType.None);
		
	}
	 /**
	  * Only a first, non-repeated back press with a screen id above 0 on top goes through goBack.
	  * Such a back press at the first screen moves the parent task to the background; every key
	  * then gets default handling.
	  */
	 @Override
	    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	        boolean handled;
	        if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0 && 
	                mBackList.get(mBackList.size()- 1) > 0) {
	           goBack();
	            handled = true;
	        } else {
	        	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
	        		getParent().moveTaskToBack(false);
	            handled = super.onKeyDown(keyCode, event);
	        }
	        return handled;
	    }
	 
	 boolean mExitApplication = false;
		@Override 
		public void onBackPressed(){
			// Intentionally does nothing; back navigation is handled in onKeyDown
	    
		}

}
