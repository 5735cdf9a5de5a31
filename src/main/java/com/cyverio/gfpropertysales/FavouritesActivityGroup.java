/*
 * Hosts the favourites tab as a group of child screens and holds the state they share: the
 * selected property, a places bundle, the document type and URLs read by DocumentListActivity, and
 * a back history of screen codes. onCreate sets up the favourites serializer, records code -1 and
 * starts the results screen. Each child pushes its own code with SetBack, and GoBack pops the top
 * code and restarts the screen named by the one beneath. Favourites are read from and written back
 * to the serializer as whole lists, and messages from a write are shown as toasts.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class FavouritesActivityGroup extends TabGroupActivity {
	
	RecentSearchSerializer mRecentSearchSerializer;
	FavouritesSerializer mFavouritesSerializer;
	Context cxt = null;
	Listing currentProperty = null;
	Bundle placesBundle = null;
	
	/**
	 * Stack of screen codes, newest last; SetBack keeps two adjacent entries from being equal.
	 */
	ArrayList<Integer> backList;
	
	MainActivity mMainActivity = null;
	
	String mCurrentDocumentTypeName = null;
	ArrayList<String> mCurrentDocumentUrls;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        cxt = this;

        mFavouritesSerializer = new FavouritesSerializer(getString(R.string.app_name_clean), cxt);
        
        backList = new ArrayList<Integer>();
              

    	// The parent is cast to MainActivity; the -1 at the bottom of the history stands for
    	// switching it to its first tab.
    	mMainActivity = (MainActivity) getParent();
    	SetBack(-1);
	
        startChildActivity("FavouritesActivity", new Intent(this, FavouritesResultsActivity.class), AnimationType.None );
    }

	/**
	 * Linear search of MainActivity's branches by ID; returns null when none matches.
	 */
	public Branch getBranch(int uniqueBranchID) {
		ArrayList<Branch> branches = mMainActivity.getBranches();
		Branch branch = null;
		
		for (Iterator<Branch> iterator = branches.iterator(); iterator.hasNext();) {
			branch = iterator.next();
			
			if (branch.getUniqueBranchID() == uniqueBranchID) {
				return branch;
			}			
		}
		
		return null;
	}
	
	public void SetBack(int num) {
    	// Pushes num unless it equals the top, so a recreated screen calling SetBack again adds no
    	// duplicate: calls with -1, 0, 0, 10 give [-1, 0, 10].
    	if (backList.size() == 0) {
    		backList.add(num);
    	} else {
	    	int previousActivity = backList.get(backList.size()-1); 
	    	
	    	if (previousActivity != num) {
	    		backList.add(num);
	    	}
    	}
    }
	
	
	/**
	 * Pops the current code and restarts the screen for the code now on top, leaving that code in
	 * place: [-1, 0, 10] becomes [-1, 0] and FavouritesResultsActivity starts. Needs at least two
	 * entries, or the get throws; codes without a case do nothing.
	 */
	public void GoBack() {

		backList.remove(backList.size()-1);

		int previousActivity = backList.get(backList.size()-1);

		switch (previousActivity) {
            case -1:
            	MainActivity parentActivity = (MainActivity)getParent();
                parentActivity.getTabHost().setCurrentTab(0);
                break;
            case 0:
            	startChildActivity("FavouritesResults", new Intent(this, FavouritesResultsActivity.class), AnimationType.None );
                break;
            case 10:
            	startChildActivity("DocumentListActivity", new Intent(this, DocumentListActivity.class), AnimationType.None );
                break;
            case 4:
            	startChildActivity("NearestTo", new Intent(this, LocalPlacesActivity.class), AnimationType.None );
                break;
            case 5:
                startChildActivity("PlaceContact", new Intent(this, PlaceContactActivity.class), AnimationType.None );
                break;
            case 11:
            	startChildActivity("WebImageViewActivity", new Intent(this, WebImageViewActivity.class), AnimationType.None );
                break;
            case 3:
            	startChildActivity("PropertyDetails", new Intent(this, PropertyDetailsActivity.class), AnimationType.None );
                break;
        }

    }
	
	public String getCurrentDocumentTypeName() {
		return mCurrentDocumentTypeName;
	}
	
	public void setCurrentDocumentTypeName(String currentDocumentTypeName) {
		mCurrentDocumentTypeName = currentDocumentTypeName;
	}	
	
	public ArrayList<String> getCurrentDocumentUrls() {
		return mCurrentDocumentUrls;
	}
	
	public void setCurrentDocumentUrls(ArrayList<String> currentDocumentUrls) {
		mCurrentDocumentUrls = currentDocumentUrls;
	}	
	
	/**
	 * Reads the whole list from the serializer on every call.
	 */
	public ArrayList<Listing> GetFavourites() {
		
		return mFavouritesSerializer.GetXml();
	}
	
	/**
	 * Removes the first favourite with the given ID, or the one at position when the ID is empty,
	 * then writes the full list back; an ID that matches nothing leaves the list unchanged, and it
	 * is still written.
	 */
	public void RemoveFavourite(int position, String UniquePropertyID) {
		ArrayList<Listing> favourites = GetFavourites();
		
		if (!UniquePropertyID.equals("")) {
			for (int i=0; i<favourites.size(); i++) {
				if (favourites.get(i).getUniquePropertyID().equals(UniquePropertyID)) {
					favourites.remove(i);
					break;
				}
			}
		}
		else {
			favourites.remove(position);
		}
					
		mFavouritesSerializer.WriteXml(favourites, new XmlMessageHandler());
	}
		
	/**
	 * The argument is the receiver of equals, so a null argument throws, while a null stored ID
	 * simply does not match.
	 */
	public boolean ExistsInFavourites(String UniquePropertyID) {
		ArrayList<Listing> favourites = GetFavourites();
		boolean exists = false;
		
		for (int i=0; i<favourites.size(); i++) {
			if (UniquePropertyID.equals(favourites.get(i).getUniquePropertyID())) {
				exists = true;
				break;
			}
		}
		
		return exists;		
	}

	public void setCurrentProperty(Listing property) {
		currentProperty = property;
    }
   
    public Listing getCurrentProperty() {
    	return currentProperty;
    }
    
    public void SetPlacesBundle(Bundle bundle) {
    	placesBundle = bundle;
    }
    
    public Bundle GetPlacesBundle() {
    	return placesBundle;
    }
    
    public void ClearPlacesBundle() {
    	placesBundle = null;
    }
    
	/**
	 * A first back press, not a repeat, walks the history instead of leaving the group.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	GoBack();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {		
	}	
	
	private class RecentSearchXmlHandler extends Handler {
        @Override
        public void handleMessage(Message message) {		
        }
	}

	/**
	 * Shows the "message" string of each message as a long toast.
	 */
	private class XmlMessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
        	
        	CharSequence text = message.getData().getString("message");
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(getApplicationContext(), text, duration);
            toast.show();
        }
	}
}
