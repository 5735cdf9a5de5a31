/*
 * Splash screen that refreshes cached server data before it hands over to MainActivity. A
 * background task first makes sure a device id exists, then fetches default locations, branches,
 * property types and social pages into SharedPreferences, and then refreshes the stored
 * favourites. Every step reads mDeviceId, so getDeviceIdService() must run first. When the task
 * ends, a ConnectivityWorker is started with a SettingsHandler, and each message to that handler
 * either launches MainActivity or warns the user about a poor or missing connection.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

public class SplashActivity extends Activity {

	private ConnectivityWorker connectivityWorker;
	private Context cxt;
	FavouritesSerializer mFavouritesSerializer;
	/**
	 * -1 means no device id; if registration fails, the later service calls receive -1 as it
	 * stands.
	 */
	int mDeviceId = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		cxt = this;
		
		// Keyed by app_name_clean; processFavourites() reads and writes the stored favourites
		// through it.
		mFavouritesSerializer = new FavouritesSerializer(getString(R.string.app_name_clean), cxt);		

		new AsyncTask<Object, Void, Void>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Void doInBackground(Object... params) {
				Thread thread = new Thread() {
					public void run() {
						try{
							// Order matters: each later call uses the mDeviceId set here.
							getDeviceIdService();
							getDefaultLocationsService();
							getBranchesService();
							getPropertyTypesService();
							getSocialPagesService();
							processFavourites();
						}
						catch (Exception ex){
							ex.printStackTrace();
						}
					}
				};
				thread.run();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				connectivityWorker = new ConnectivityWorker(getApplicationContext());
				// Created in onPostExecute on the main thread, so launching can only happen after
				// the data steps have run.
				connectivityWorker.StartSignalListener(new SettingsHandler());
			}

		}.execute();
	}
	
	private void deleteOldCache() {
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				File cacheDirectory = new File(
						Environment.getExternalStorageDirectory(),
						"GorillaCache");
				if (cacheDirectory.exists()) {
					Calendar currentCalendar = Calendar.getInstance();
					Date today = new Date();
					Calendar yesterdayCalendar = Calendar.getInstance();
					yesterdayCalendar.setTime(today);
					yesterdayCalendar.add(Calendar.DAY_OF_MONTH, 30);
					long yesterday = yesterdayCalendar.getTimeInMillis();
					java.io.File[] files = cacheDirectory.listFiles();
					for (int i = 0; i < cacheDirectory.listFiles().length; i++) {
						java.io.File file = files[i];
					}
				}
			}
		} catch (Exception ex) {
		}
	}
	
	private void getDefaultLocationsService(){
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    Resources res = getResources(); 
	    
	    // Each data set has its own preference key: app_name_clean followed by a fixed suffix.
	    String storeKey = getString(R.string.app_name_clean) + "_gorilla_defaultlocations";
	    
	    
		try {
			String url = getString(R.string.url);
			// The currently cached string, or "" when nothing is stored yet, is passed to the
			// service together with the device and app instance ids.
			String newData = GorillaServices.getDefaultLocations(url, mDeviceId, res.getInteger(R.integer.AppInstanceID), appSharedPrefs.getString(storeKey, ""));
			
			
		    // Extract needed key-value pairs
		    Editor prefsEditor = appSharedPrefs.edit();

		    // An empty reply keeps the previous cached value instead of blanking it.
		    if (!newData.equals("")) {
				// Write needed key-value pairs to sharedPrefs
				prefsEditor.putString(storeKey, newData);
				prefsEditor.commit();
		    }
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same fetch-and-cache steps as getDefaultLocationsService(), stored under the
	 * _gorilla_propertytypes key.
	 */
	private void getPropertyTypesService(){
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    Resources res = getResources(); 
	    
	    String storeKey = getString(R.string.app_name_clean) + "_gorilla_propertytypes";
	    
	    
		try {
			String url = getString(R.string.url);
			String newData = GorillaServices.getPropertyTypes(url, mDeviceId, res.getInteger(R.integer.AppInstanceID), appSharedPrefs.getString(storeKey, ""));
			
			
		    // Extract needed key-value pairs
		    Editor prefsEditor = appSharedPrefs.edit();

		    if (!newData.equals("")) {
				// Write needed key-value pairs to sharedPrefs
				prefsEditor.putString(storeKey, newData);
				prefsEditor.commit();
		    }
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same fetch-and-cache steps, stored under the _gorilla_branches key; an empty reply keeps the
	 * old value.
	 */
	private void getBranchesService(){
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    Resources res = getResources(); 
	    
	    String storeKey = getString(R.string.app_name_clean) + "_gorilla_branches";
	    
	    
		try {
			String url = getString(R.string.url);
			String newData = GorillaServices.getBranches(url, mDeviceId, res.getInteger(R.integer.AppInstanceID), appSharedPrefs.getString(storeKey, ""));
			
			
		    // Extract needed key-value pairs
		    Editor prefsEditor = appSharedPrefs.edit();

		    if (!newData.equals("")) {
				// Write needed key-value pairs to sharedPrefs
				prefsEditor.putString(storeKey, newData);
				prefsEditor.commit();
		    }
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same fetch-and-cache steps, stored under the _gorilla_social_pages key; an empty reply keeps
	 * the old value.
	 */
	private void getSocialPagesService(){
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    Resources res = getResources(); 
	    
	    String storeKey = getString(R.string.app_name_clean) + "_gorilla_social_pages";
	    
	    
		try {
			String url = getString(R.string.url);
			String newData = GorillaServices.getSocialPages(url, mDeviceId, res.getInteger(R.integer.AppInstanceID), appSharedPrefs.getString(storeKey, ""));
			
			
		    // Extract needed key-value pairs
		    Editor prefsEditor = appSharedPrefs.edit();

		    if (!newData.equals("")) {
				// Write needed key-value pairs to sharedPrefs
				prefsEditor.putString(storeKey, newData);
				prefsEditor.commit();
		    }
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private void processFavourites(){
		try{
			ArrayList<Listing> currentFavourites;
			currentFavourites = mFavouritesSerializer.GetXml();
			// Only the unique property ids of the stored favourites are sent to the server.
			ArrayList<String> ids = new ArrayList<String>();
			
			for (Listing l : currentFavourites){
				ids.add(l.getUniquePropertyID());
			}
			Resources res = getResources();
			ArrayList<Listing> updatedFavourites = SearchFactory.processFavourites(ids, getString(R.string.url), mDeviceId, res.getInteger(R.integer.AppInstanceID));
			ArrayList<Listing> newFavourites = new ArrayList<Listing>();
			
			if (updatedFavourites != null)//bypass if there was an error
			{		
				// For each stored favourite, the first returned listing with the same id
				// overwrites seven display fields, and the favourite is kept; favourites missing
				// from the reply are left out. For example, stored A, B, C and a reply of A, C
				// gives newFavourites A, C.
				for (int i=0; i< currentFavourites.size(); i++)
				{
					Listing currentFavourite = currentFavourites.get(i);
					for (int ii=0; ii < updatedFavourites.size(); ii++)
					{
						
						Listing updatedFavourite = updatedFavourites.get(ii);
						if (currentFavourite.getUniquePropertyID().equals(updatedFavourite.getUniquePropertyID())){
							currentFavourite.setBedrooms(updatedFavourite.getBedrooms());
							currentFavourite.setPropertyType(updatedFavourite.getPropertyType());
							currentFavourite.setDisplayAddress(updatedFavourite.getDisplayAddress());
							currentFavourite.setCurrencySymbol(updatedFavourite.getCurrencySymbol());
							currentFavourite.setThumbnailURL(updatedFavourite.getThumbnailURL());
							currentFavourite.setStatus(updatedFavourite.getStatus());
							currentFavourite.setPriceQualifier(updatedFavourite.getPriceQualifier());
							newFavourites.add(currentFavourite);
							break;
						}
					}
				}
			}
			// Nothing is written when no favourite matched, so a null or empty reply never
			// replaces the stored list with an empty one.
			if (newFavourites.size() > 0){
				// The Handler runs on the main Looper, as this background thread has none.
				mFavouritesSerializer.WriteXml(newFavourites, new Handler(Looper.getMainLooper()));
			}
		}
		catch (Exception ex){
		}
	}
	
	
	
	private void getDeviceIdService(){
		try{
			Resources res = getResources(); 
			
			SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			String storeKey = getString(R.string.app_name_clean) + "_gorilla_deviceid";
			// The key is absent on first launch, so the default -1 leads into registration.
			mDeviceId = appSharedPrefs.getInt(storeKey, -1);

			if (mDeviceId <= -1){
				try {
					// Looks like we lost our deviceID, start GCM over again...
					GCMRegistrar.setRegisteredOnServer(getApplicationContext(), false);
					String url = getString(R.string.url);
					String userIdentifier = "";// Immediately available user identifier (if known) 
					mDeviceId = GorillaServices.getDeviceId(url, res.getInteger(R.integer.AppInstanceID), userIdentifier);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Editor prefsEditor = appSharedPrefs.edit();
				// Only a real id is stored; after a failed call the key stays absent, and the next
				// launch tries to register again.
				if (mDeviceId != -1){
					prefsEditor.putInt(storeKey, mDeviceId);
					prefsEditor.commit();
				}
			}
		}
		catch (Exception ex){
		}
	}
	

	public class SettingsHandler extends Handler {
		Handler mHandler = new Handler();

		@Override
		public void handleMessage(Message message) {
			// Each message reads the worker's current connection; WIFI and MOBILE_GOOD fall
			// through to the same immediate launch.
			switch (connectivityWorker.GetConnection()) {
			case WIFI:
			case MOBILE_GOOD:
				continueWithLaunch();
				break;
			case MOBILE_BAD:
				// A poor mobile signal still lets the user continue.
				WarnUser(
						"Your signal strength is poor. This may cause your Application to perform unexpectedly if you choose to continue",
						true);
				break;
			case NO_CONNECTION:
				// With no connection the dialog offers only Close.
				WarnUser(
						"No Wifi or Mobile connection can be found, please gain a data connection and try again.",
						false);
				break;
			}
		}

		/**
		 * Not cancelable, so the user must press Close, which finishes the splash, or Continue
		 * when allowContinue is true.
		 */
		private void WarnUser(String warningMsg, boolean allowContinue) {
			AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
			builder.setTitle("Connection Warning")
					.setMessage(warningMsg)
					.setCancelable(false)
					.setNegativeButton("Close",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									finish();
								}
							});
			if (allowContinue) {
				builder.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								continueWithLaunch();
							}
						});
			}
			AlertDialog alert = builder.create();
			alert.show();
		}

		private Runnable ContinueWithLaunchRunnable = new Runnable() {
			public void run() {
				continueWithLaunch();
			}
		};

		/**
		 * Starts MainActivity, finishes the splash, and then overridePendingTransition plays
		 * splashfadeout as the exit animation with no enter animation.
		 */
		private void continueWithLaunch() {
			Intent mainIntent = new Intent(SplashActivity.this,
					MainActivity.class);
			SplashActivity.this.startActivity(mainIntent);
			SplashActivity.this.finish();
			overridePendingTransition(0, R.anim.splashfadeout);
		}
	}

}
