/*
 * Hosts the app's tab screens and follows up on push notifications. On creation it reads the
 * device id stored in default shared preferences and the GCM registration id. It then either
 * starts GCM registration or, for a known device not yet marked registered on the server, sends
 * the id to the server in the background. Next it loads the social pages and builds the tabs. On
 * each resume it consumes any stored push message, fetches the pending push task off the UI
 * thread, and shows a dialog chosen by the task type. Branch and social page lists are parsed from
 * JSON strings kept in preferences under keys prefixed with the app_name_clean string.
 */
package com.cyverio.gfpropertysales;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity {

	
	/**
	 * Filled only by deserializeBranches; getBranches iterates it directly, so deserializeBranches
	 * must run before any getBranches call.
	 */
	ArrayList<Branch> mBranches;
	/**
	 * Built in onCreate before createTabs, which adds one tab per entry; getSocialPage searches it
	 * by UID.
	 */
	ArrayList<SocialPage> mSocialPages;
	/**
	 * Holds -1 when no id was stored under the device-id key; both the push-task fetch and the
	 * registration update send the value as it is.
	 */
	int mDeviceId;
	/**
	 * Text of the push read in the last onResume; the message and property dialogs show it as
	 * their body.
	 */
	String mPushMessage;
	String mRegId;
	TabHost tabHost;
	TabActivity activity;
	/**
	 * Set from outside through setSearchActivityGroup; it must be set before the property dialog's
	 * Show button is pressed, because that handler calls it directly.
	 */
	SearchActivityGroup mSearchActivityGroup;
	Listing mListing;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // setup tabhost views
        setContentView(R.layout.mainactivity_layout);
        // Kept in a field so the property dialog's Show button can switch to tab 0 later.
        tabHost = getTabHost();   
        activity = this;
                    
        //get persisted deviceID since last launch
        String storeKey = getString(R.string.app_name_clean)
                + "_gorilla_deviceid";
        
        SharedPreferences appSharedPrefs = PreferenceManager
        .getDefaultSharedPreferences(getApplicationContext());
        
        // The default -1 stands for a first launch or an id never stored; the registration branch
        // below tests mDeviceId > -1.
        mDeviceId = appSharedPrefs
                .getInt(storeKey, -1);
              
        // An empty string means this device has no GCM registration id yet.
        mRegId = GCMRegistrar.getRegistrationId(getApplicationContext());    
        if (mRegId.equals("")) {
			try {
				// checkDevice throws when the device lacks GCM support; the catch lets startup
				// carry on with no registration.
				GCMRegistrar.checkDevice(getApplicationContext());
				GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
			} catch (Exception e) {
				//skip
			}        		        	
		} else {

			// Only a device id already issued by the server can have its registration updated, so
			// with -1 nothing is sent.
			if (mDeviceId > -1) {
				// we need to update the registration on server

				if (!GCMRegistrar.isRegisteredOnServer(getApplicationContext())) {
					// Runs the update off the UI thread; the task has no post-execute step, so
					// onCreate does not wait for it.
					new UpdateRegAsync().execute();
				}
			}
		}
		         
        // Social pages must be loaded before createTabs, which adds a tab for each of them.
        deserializeSocialPages();
        createTabs();        
    }

    protected void onResume()
    {
    	super.onResume();
    	
    	//check if a push message is awaiting processing
    	SharedPreferences appSharedPrefs =
    	           PreferenceManager.getDefaultSharedPreferences(
    	           getApplicationContext());
    	
    	String storeKey = getApplicationContext().getString(R.string.app_name_clean)
    			+ "_pushmessage";
    	
    	// A null default means no push message is waiting.
    	mPushMessage = appSharedPrefs.getString(storeKey, null);
    	
    	if (mPushMessage != null) {
    		//clear container for future message        	   		        	
    		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
    		// The key is removed before the fetch, so a later resume does not handle the same
    		// message again, whatever the fetch returns.
    		prefsEditor.remove(storeKey);
    		prefsEditor.commit();
    		
    		//go to the server for the full push task
    		getPushTask();
    		
    	}
    	
    }
    
    
public void setSearchActivityGroup(SearchActivityGroup searchActivityGroup) {
		mSearchActivityGroup = searchActivityGroup;
	}
    
	/**
	 * Starts the background fetch; its result reaches evalPushTask on the UI thread through
	 * onPostExecute.
	 */
	public void getPushTask() {
        GetPushTaskAsync task =
                new GetPushTaskAsync();
        task.execute();
    }
    
    /**
     * Fetches the pending push task for this app instance and device id in doInBackground, then
     * hands the result, which may be null, to evalPushTask.
     */
    private class GetPushTaskAsync extends AsyncTask<Integer, Integer, Void> {
        
        PushTask mPushTask;
                
        @Override
        protected Void doInBackground(Integer... order) {
                                    
        	// The server URL and app instance id come from resources; mDeviceId may still be -1 if
        	// no id was stored.
        	mPushTask = GorillaServices.getPendingPushTask(getString(R.string.url),  getResources().getInteger(R.integer.AppInstanceID), mDeviceId);
              
            return null;
        }
        
 
        @Override
        protected void onPostExecute(Void result)
        {
        	// Runs on the UI thread, so the dialogs chosen here can be shown directly.
        	evalPushTask(mPushTask);
        }
   
    }
	
	/**
	 * Maps the task type to a dialog. Type 1 shows the stored message, 2 offers to open property
	 * ctxId, and 3 shows nothing. Any other type, or a null task, shows the connection error
	 * dialog.
	 */
	private void evalPushTask(PushTask pushTask) {
		
		
		if (pushTask != null) {
			switch (pushTask.taskType) {
			case 1: {
				displayMessageNotification();
				break;
			}                        
			case 2: {
				displayPropertyNotification(pushTask.ctxId);
				break;
			}                        
			case 3: {
				break;
			}
			default: {
				displayPushErrorNotification();					
				break;
			}
			}
		} else {
			displayPushErrorNotification();		
		}
			

	}
	
	/**
	 * Decodes the app icon and scales it to 100 by 100 pixels, stretching it when the source is
	 * not square; for example, a 48 by 72 icon gets scale factors of about 2.08 and 1.39.
	 */
	private BitmapDrawable getSmallIconSize() {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		int width = bm.getWidth();
        int height = bm.getHeight();
        int newWidth = 100;
        int newHeight = 100;
        
        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
                          width, height, matrix, true);
        
        // make a Drawable from Bitmap to allow to set the BitMap
        // to the ImageView, ImageButton or what ever
        return new BitmapDrawable(resizedBitmap);
	}
	
	/**
	 * Shows mPushMessage under the app name with an Ok button that only dismisses the dialog.
	 */
	private void displayMessageNotification() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(mPushMessage);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				
				dialog.dismiss();
			}
		});
				
		builder.show();
	}

	
	private void displayPushErrorNotification() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("Could not connect to the notification service. Apologies for the inconvenience");

		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});
				
		builder.show();
	}

	/**
	 * Shows the push text; Show opens the given property in the search tab and Dismiss just closes
	 * the dialog.
	 */
	private void displayPropertyNotification(String propertyId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(mPushMessage);

		builder.setPositiveButton("Show", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// Connectivity is checked when the button is tapped, not when the dialog was
				// built.
				if (isOnline()) {
					
					//switch to the search view group
					tabHost.setCurrentTab(0);
					// The listing carries only the property id and becomes the search group's
					// current property before the details activity starts.
					Listing pushListing = new Listing();
					pushListing.setUniquePropertyID(propertyId);
					mSearchActivityGroup.setCurrentProperty(pushListing);
					// The search screen is restarted and the group's back list reset before the
					// details screen is pushed as a child with no animation.
					mSearchActivityGroup.startSearchActivity();
					mSearchActivityGroup.resetBackList();
					Intent intent = new Intent(getApplicationContext(),PropertyDetailsActivity.class);
					mSearchActivityGroup.startChildActivity("PropertyDetails", intent, TabGroupActivity.AnimationType.None);
			
					
				} else {
					displayError("Poor Connection",
					"Sorry, your connection is not strong enough to display this property.");
				} 
				
				
			}
		});
		
		builder.setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
		
	/**
	 * Returns true only when an active network exists and reports itself connected; null network
	 * info, as with no network, gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}
	
	/**
	 * Generic cancelable dialog with one OK button that dismisses it.
	 */
	private void displayError(String header, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(header);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});

		builder.show();

	}
			
	public int getDeviceId() {
		return mDeviceId;
	}
				
	/**
	 * Sends the device id and current GCM registration id to the server, passing the application
	 * context along; there is no result handling.
	 */
	private class UpdateRegAsync extends AsyncTask<Integer, Integer, Void> {
        
               
        @Override
        protected Void doInBackground(Integer... order) {
                          
        	 GorillaServices.updateMobileDeviceId(getString(R.string.url),  getResources().getInteger(R.integer.AppInstanceID), mDeviceId, mRegId,getApplicationContext());   
            
             return null;
        }
   
    }
	
	/**
	 * Adds five fixed tabs in order, so Search sits at index 0, which the property dialog relies
	 * on. Then it adds one tab per social page, with the page UID in the UID extra.
	 */
	private void createTabs() {
	
		Intent intent;  // Reusable Intent for each tab
	    
	    //search
		intent = new Intent(this, SearchActivityGroup.class);
		addTab("Search",intent,R.drawable.tab_search);
		
		
		//favourites
		intent = new Intent(this, FavouritesActivityGroup.class);
		addTab("Favourites",intent,R.drawable.tab_favourites);

		//about us
		intent = new Intent(this, AboutUsActivity.class);
		addTab("About Us",intent,R.drawable.tab_aboutus);
		
		//extras
		intent = new Intent(this, InfoActivityGroup.class);
		addTab("Extras",intent,R.drawable.tab_extras);
		
		//branch 
		intent = new Intent(this, BranchActivityGroup.class);
		addTab("Contact",intent,R.drawable.tab_branch);

		//social pages
		for (SocialPage socialPage : mSocialPages)
			addTab(socialPage.getName(),new Intent(this, SocialPageActivity.class).putExtra("UID", socialPage.getUID()),R.drawable.tab_extras);
			
	
	}
	
	/**
	 * Each tab gets an inflated tab_indicator view carrying the label and icon; the spec tag is
	 * "tab" plus the label, so Search gets the tag tabSearch.
	 */
	private void addTab(String label, Intent intent,int tabIcon) {
    	TabHost tabHost = getTabHost();
        
    	// Create the tabspec keyed by the tab label
        TabHost.TabSpec spec = tabHost.newTabSpec("tab" + label);
        // Inflated with attachToRoot false so the TabHost attaches the indicator itself.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(label);
        
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(tabIcon);
        
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        tabHost.addTab(spec);
    }
	
	
	
	/**
	 * Replaces mBranches with a fresh list, then fills it from the array under Branches in the
	 * stored JSON. An empty string or a missing key leaves the list empty. A JSONException stops
	 * parsing, and the branches read before it are kept.
	 */
	public void deserializeBranches() {
		
		String storeKey = getString(R.string.app_name_clean)
				+ "_gorilla_branches";
		mBranches = new ArrayList<Branch>(); 
		
		

		String branchesJSON = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
		.getString(storeKey, "");
    	
    	try
    	{
    			
    	 if (!branchesJSON.equals("")){
    		
    	   JSONObject branchesJSONObject = new JSONObject(branchesJSON);
    	   if (branchesJSONObject.has("Branches")) {
    			
    		   JSONArray branchesJSONArray = branchesJSONObject.getJSONArray("Branches");

    		   if (branchesJSONArray != null) {
    			   for (int i=0;i<branchesJSONArray.length();i++){ 
    				   if (readBranchJson(branchesJSONArray.getJSONObject(i)) != null) {
    					   mBranches.add(readBranchJson(branchesJSONArray.getJSONObject(i)));
    				   }
    			   } 

    		   }
    			   
    			}
    		}
    	} catch (JSONException e) {
        	
            e.printStackTrace();
        }    
		
		
	}
	
	
	/**
	 * Reads every field with a get method, so a missing key or a wrong type throws JSONException
	 * instead of taking a default; Longitude and Latitude are autoboxed to Double.
	 */
	public Branch readBranchJson(JSONObject branchJSON) throws JSONException {
		int uniqueBranchID = branchJSON.getInt("Id");
		String name = branchJSON.getString("Name");
		String phoneNumber = branchJSON.getString("PhoneNumber");
		String emailAddress = branchJSON.getString("EmailAddress");
		String website = branchJSON.getString("WebSite");
		String county = branchJSON.getString("County");	
		String street = branchJSON.getString("Street");
		String city = branchJSON.getString("City");
		String postcode = branchJSON.getString("PostCode");
		Double longitude = branchJSON.getDouble("Longitude");
		Double latitude = branchJSON.getDouble("Latitude");	
		String logoURL = branchJSON.getString("LogoURL");

		return new Branch(uniqueBranchID,
				name, phoneNumber, emailAddress, website, county, street, city,
				postcode, longitude, latitude, logoURL);
    }
	
	/**
	 * Returns a new list with null entries dropped, so callers can change it without touching
	 * mBranches.
	 */
	public ArrayList<Branch> getBranches(){
	
		ArrayList<Branch> branches = new  ArrayList<Branch>();
		Iterator<Branch> it = mBranches.iterator();
    	while (it.hasNext()) {
    		Branch branch = it.next();
    		
    		if (branch != null) {
    			branches.add(branch);
    		}
    	}
    	

		return branches;  	
	}
	
	/**
	 * One social page tab: its numeric id, URL and display name as read from the stored JSON.
	 */
	public class SocialPage {
		
		int UID;
		String url;
		String name;
		
		public int getUID() {
			return UID;
		}
		public void setUID(int uID) {
			UID = uID;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		public SocialPage(int uID, String url, String name) {
			
			UID = uID;
			this.url = url;
			this.name = name;
		}
	}

	
	/**
	 * Rebuilds mSocialPages from the array under SocialPages in the stored JSON; each entry needs
	 * Id, URL and Name. A bad entry throws and ends the loop, and the pages added before it are
	 * kept.
	 */
	public void deserializeSocialPages() {
		
		mSocialPages = new ArrayList<SocialPage>(); 
		getResources();
		
		String storeKey = getString(R.string.app_name_clean)
				+ "_gorilla_social_pages";
		
		

		String socialPagesJSON = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
		.getString(storeKey, "");
    	
    	try
    	{
    			
    	 if (!socialPagesJSON.equals("")){
    		
    	   JSONObject socialPagesJSONObject = new JSONObject(socialPagesJSON);
    	   if (socialPagesJSONObject.has("SocialPages")) {
    			
    		   JSONArray socialPagesJSONArray = socialPagesJSONObject.getJSONArray("SocialPages");

    		   if (socialPagesJSONArray != null) {
    			   for (int i=0;i<socialPagesJSONArray.length();i++){ 
    				  
    				   JSONObject socialPageJSONObject = socialPagesJSONArray.getJSONObject(i);
    				   SocialPage socialPage = new SocialPage(socialPageJSONObject.getInt("Id"),socialPageJSONObject.getString("URL"),socialPageJSONObject.getString("Name"));
    				   mSocialPages.add(socialPage);
    				  
    			   } 

    		   }
    			   
    		}
    	} 
    	} catch (JSONException e) {
        	
            e.printStackTrace();
        }    
		
		
	}
	
	/**
	 * Linear search that returns the first page with a matching UID, or null when none matches.
	 */
	public SocialPage getSocialPage(int uid) {
		
		Iterator<SocialPage> it = mSocialPages.iterator();
    	while (it.hasNext()) {
    		
    		SocialPage socialPage = it.next();
    		
    		if (socialPage.getUID() == uid) {
    			return socialPage;
    		}
    		
    	}
    	
    	return null;
	}
}
