/*
 * Shows an About Us screen whose HTML text comes from a remote service and is cached in the
 * default shared preferences. onCreate finds the outermost hosting activity, wires the top bar,
 * then starts a background load. loadAboutUs runs off the UI thread, stores any non-empty reply
 * under an app-specific key, and then parses whatever the cache holds, so an earlier copy is shown
 * when the fetch returns nothing. onPostExecute renders the parsed text and removes the loading
 * overlay. The back key and the top-bar back button share one handler that depends on which
 * activity hosts this one.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends Activity implements INavigationBar {
	/**
	 * The root of the parent chain, cast to MainActivity. loadAboutUs reads the device id through
	 * it, and the back listener reaches the tab host through it.
	 */
	MainActivity mMainActivity;
	/**
	 * Starts empty, so the view is blank if nothing could be parsed. It is written on the
	 * background thread and read in onPostExecute.
	 */
	String mAboutUsText = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		// Must run before beginLoad, because loadAboutUs reads the device id through
		// mMainActivity.
		getMainActivity();
		setupTopBar();
		beginLoad();
	}
	
	private void getMainActivity(){ // obtain reference to the top level MainActivity
		Activity activity = this;
		// Climbs getParent() until it is null, so the outermost activity is found at any nesting
		// depth.
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		mMainActivity = (MainActivity) activity;
	}
	
	public void beginLoad() { 
		// Shown on the UI thread before the task starts and left up until onPostExecute hides it,
		// which blocks touches during the load.
		ShowLoadingBar("Loading...");
		new AsyncTask<Object, Void, Void>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Object... params) {
				
				Thread loadThread = new Thread() {
					@Override
					public void run() {
						try {
							loadAboutUs();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// run() is called rather than start(), so loadAboutUs executes synchronously on
				// the AsyncTask worker thread, and onPostExecute fires only after it finishes.
				loadThread.run();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				TextView aboutUsTextView = (TextView) findViewById(R.id.about_us_textview);
				aboutUsTextView.setText(Html.fromHtml(mAboutUsText));
				HideLoadingBar();
			}

		}.execute();
	}

	private void loadAboutUs() {
		// get About Us Text

		// check local cache
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		Resources res = this.getResources();
		String storeKey = getString(R.string.app_name_clean) + "_gorilla_aboutus";
		String aboutUsJson = "";

		try {
			String url = getString(R.string.url);
			// The currently cached JSON, or an empty string if there is none, is sent along with
			// the device id and the instance id. A JSONException leaves aboutUsJson empty.
			aboutUsJson = GorillaServices.getAboutUsText(url, mMainActivity.getDeviceId(), res.getInteger(R.integer.AppInstanceID), appSharedPrefs.getString(storeKey, ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// save
		
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		// Only a non-empty reply overwrites the cache, so a failed fetch keeps the last good copy.
		if (!aboutUsJson.equals("")){
			prefsEditor.putString(storeKey, aboutUsJson);
			prefsEditor.commit();
		}
		try {			
			// Parses the stored value rather than aboutUsJson so the cached fallback applies. An
			// empty cache makes the JSONObject constructor throw, and the empty catch then leaves
			// mAboutUsText unchanged.
			JSONObject aboutUsJSONObject  = new JSONObject(appSharedPrefs.getString(storeKey, ""));
			// html formatted text
			if (aboutUsJSONObject.has("AboutUsText")) {
				mAboutUsText = aboutUsJSONObject.getString("AboutUsText");
			}
		} catch (JSONException e) {
			
		}
		
	}		
	
	private void ShowLoadingBar(String LabelText){
		// show layer to prevent the user from clicking anything
		GestureOverlayView coverAll = (GestureOverlayView) findViewById(R.id.cover_all);
		coverAll.setVisibility(View.VISIBLE);
		// Keeps the overlay from drawing gesture strokes while it swallows touches.
		coverAll.setGestureVisible(false);

		// show loading bar
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
	
		// show the rounded corner grey layer
		RelativeLayout cover = (RelativeLayout) findViewById(R.id.cover);
		cover.setVisibility(View.VISIBLE);
	
		// set up loading bar text
		TextView loadingLabel_TextView = (TextView) findViewById(R.id.message_label);
		loadingLabel_TextView.setText(LabelText);
	}
	
	private void HideLoadingBar() {
		// remove layer which prevents the user from clicking anything
		GestureOverlayView coverAll = (GestureOverlayView) findViewById(R.id.cover_all);
		coverAll.setVisibility(View.GONE);
	
		// hide loading bar
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);
	
		// hide the rounded corner grey layer
		RelativeLayout cover = (RelativeLayout) findViewById(R.id.cover);
		cover.setVisibility(View.GONE);
	}
	
	private View.OnClickListener BackButtonListener = new View.OnClickListener() {
		public void onClick(View v) {		
			// The parent's short class name picks the back action. Any other parent makes the
			// click do nothing.
			String groupType = getParent().getComponentName().getShortClassName();
			if (groupType.equals(".InfoActivityGroup")) {
				InfoActivityGroup infoActivityGroup = (InfoActivityGroup)getParent();
				infoActivityGroup.GoBack();
			}
			else if (groupType.equals(".MainActivity")) {
				// With MainActivity as the direct parent, back means switching to the first tab.
				mMainActivity.getTabHost().setCurrentTab(0);
			}
		}
	};
	
	@Override
	public void setupTopBar() {
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("About Us");		
	}
	
	@Override
	public void SetupFavouritesButtons() {
	}
	
	@Override
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis,	int customOneRightVis, int customTwoRightVis) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
	    // Only the first press of the back key is handled, so held-key repeats fall through to the
	    // default handling. It is routed through the button so both share one path.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	Button backButton = (Button) findViewById(R.id.Back_Button);
	    	backButton.performClick();
	    	ret = false;
	    }
	    else {
	    	ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	
	/**
	 * Left empty so the framework's default back action does nothing. Back navigation goes through
	 * onKeyDown instead.
	 */
	@Override 
    public void onBackPressed() {
		
	}
	
}
