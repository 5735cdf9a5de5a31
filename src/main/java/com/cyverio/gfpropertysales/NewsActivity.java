/*
 * Shows a news feed screen inside the app's tab or group hierarchy. onCreate finds the root
 * MainActivity, wires the back button and starts beginLoad. On a worker thread, loadNews fetches
 * news JSON through GorillaServices, caches any non-empty reply in SharedPreferences, then parses
 * the cached copy into mNewsItems. Because the cached copy is parsed, the last saved feed is still
 * shown when a fetch returns nothing. After loading, onPostExecute runs on the UI thread and
 * inflates one row per item.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity implements INavigationBar
{
	private LayoutInflater mInflater;
	/**
	 * The top-most activity in the parent chain. It supplies the device id and the tab host.
	 */
	MainActivity mMainActivity;
	/**
	 * Filled by loadNews on the background thread and read in onPostExecute only after the loading
	 * work has finished.
	 */
	ArrayList<News> mNewsItems = new ArrayList<News>();
		
    private View.OnClickListener BackButtonListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// getShortClassName gives the class name relative to the package, with a leading dot,
			// such as ".InfoActivityGroup".
			String groupType = getParent().getComponentName().getShortClassName();
			
			if (groupType.equals(".InfoActivityGroup"))
			{
				InfoActivityGroup infoActivityGroup = (InfoActivityGroup)getParent();
				infoActivityGroup.GoBack();
			}
			else if (groupType.equals(".MainActivity"))
			{
				// When hosted directly by MainActivity, going back means switching to the first
				// tab.
				mMainActivity.getTabHost().setCurrentTab(0);
			}
        }
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news);
        
        getMainActivity();
        
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    	setupTopBar();
        beginLoad();
    }
    
    /**
     * Follows getParent() up to the outermost activity and expects that activity to be a
     * MainActivity. If it is not, the cast throws.
     */
    private void getMainActivity()
    {
        Activity tempActivity = this;
        
        while (tempActivity.getParent() != null) {
        	tempActivity = tempActivity.getParent();
        }
        
        mMainActivity = (MainActivity)tempActivity;
    }
    
	public void beginLoad()
	{
		// Paired with HideLoadingBar in onPostExecute, so the overlay covers the screen for the
		// whole load.
		ShowLoadingBar("Loading...");
		
		new AsyncTask<Object, Void, Void>()
		{
            @Override
            protected void onPreExecute() 
            {
            }

            @Override
            protected Void doInBackground(Object... params) 
            {
            	// run() is called directly rather than start(), so loadNews runs on the
            	// AsyncTask's worker thread and returns before doInBackground does. That is why
            	// mNewsItems is complete when onPostExecute reads it.
            	new Thread()
	    		{
					@Override
	    			public void run()
	    			{
	        			try {
	        				loadNews();
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        			}
	    			}
	    		}.run();
	    		
	            return null;
            }
            
            @Override
            protected void onPostExecute(Void result)
            {
            	// Runs on the UI thread. Each item is added under any rows already in the layout.
            	LinearLayout newsLinearLayout = (LinearLayout)findViewById(R.id.news_linearlayout);
            	
            	for (News newsItem : mNewsItems)
            	{
            		View v = mInflater.inflate(R.layout.news_item, null);
            		
            		TextView titleTextView = (TextView)v.findViewById(R.id.title_textview);
            		TextView dateCreatedTextView = (TextView)v.findViewById(R.id.date_created_textview);
            		TextView messageTextView = (TextView)v.findViewById(R.id.message_textview);
            		
            		titleTextView.setText(newsItem.getTitle());
            		dateCreatedTextView.setText(newsItem.getCreatedDate());
            		// Newlines, carriage returns and tabs are removed before the HTML is rendered.
            		// For example, "Hi\n<b>all</b>" becomes "Hi<b>all</b>".
            		messageTextView.setText(Html.fromHtml(newsItem.getMessage().replace("\n", "").replace("\r", "").replace("\t", "")));
            		
            		newsLinearLayout.addView(v);
            	}
            	
            	HideLoadingBar();
            }
		}.execute();
	}

	private void loadNews()
	{
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
	    
		Resources res = getResources();
		// Cache key in the default shared preferences, built from the app's clean name plus
		// "_gorilla_news".
		String storeKey = getString(R.string.app_name_clean) + "_gorilla_news";
		String newsJson = "";
		
		try
		{
			String url = getString(R.string.url);
			// The previously cached JSON, or "" on first run, is sent with the request. A
			// JSONException leaves newsJson as "".
			newsJson = GorillaServices.getNewsItemsService(url, mMainActivity.getDeviceId(), res.getInteger(R.integer.AppInstanceID), appSharedPrefs.getString(storeKey, ""));
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		
		// An empty reply leaves the earlier cached feed untouched, so the screen falls back to it.
		if (!newsJson.equals(""))
		{
	    	prefsEditor.putString(storeKey, newsJson);
	    	prefsEditor.commit();
		}
		
        try
		{
			// Parses the cached copy, not newsJson directly. An empty cache makes the constructor
			// throw, which the empty catch below absorbs, leaving no items.
			JSONObject newsJSONObject = new JSONObject(appSharedPrefs.getString(storeKey, ""));
			
	        if (newsJSONObject.has("NewsItems"))
	        {
	        	JSONArray newsItemsJSONArray = newsJSONObject.getJSONArray("NewsItems"); 
	        	
	        	for (int i = 0; i < newsItemsJSONArray.length(); i++)
	        	{
	        		News newsItem = readNewsItemJson(newsItemsJSONArray.getJSONObject(i));
	        		
	        		// Entries marked for deletion come back as null and are skipped.
	        		if (newsItem != null)
	        			mNewsItems.add(newsItem);
	        	}
	        }
		} 
        catch (JSONException e) 
		{
		}
	}
	
	/**
	 * Returns null when DeleteRecord is true. Otherwise it builds a News from the four string
	 * fields. A missing key throws JSONException, which ends the loop in loadNews and keeps only
	 * the items added before it.
	 */
	public News readNewsItemJson(JSONObject newsItemJSONObject) throws JSONException
	{
		News news;
		
		if (newsItemJSONObject.getBoolean("DeleteRecord"))
			news = null;
		else
		{
			String title = newsItemJSONObject.getString("Title");
			String message = newsItemJSONObject.getString("Message");
			String createdDate = newsItemJSONObject.getString("CreatedDate");
			String versionHash = newsItemJSONObject.getString("VersionHash");
			
			news = new News(title, message, versionHash, createdDate);
		}
			
		return news;
	}
	
	private void ShowLoadingBar(String label)
    {
		GestureOverlayView coverAll = (GestureOverlayView)findViewById(R.id.cover_all);
    	coverAll.setVisibility(View.VISIBLE);
    	// Hides the gesture trail so the full-screen overlay just blocks touches while loading.
    	coverAll.setGestureVisible(false);
    	
    	ProgressBar pb = (ProgressBar)findViewById(R.id.progress_bar);
    	pb.setVisibility(View.VISIBLE);

    	RelativeLayout cover = (RelativeLayout)findViewById(R.id.cover);
    	cover.setVisibility(View.VISIBLE);

    	TextView loadingLabel_TextView = (TextView)findViewById(R.id.message_label);
    	loadingLabel_TextView.setText(label);
    }
    
    private void HideLoadingBar()
    {
    	GestureOverlayView coverAll = (GestureOverlayView)findViewById(R.id.cover_all);
    	coverAll.setVisibility(View.GONE);
    	
    	ProgressBar pb = (ProgressBar)findViewById(R.id.progress_bar);
    	pb.setVisibility(View.GONE);

    	RelativeLayout cover = (RelativeLayout)findViewById(R.id.cover);
    	cover.setVisibility(View.GONE);
    }
    
    /**
     * TopBar Setup Method
     */
    public void setupTopBar()
    {
    	Button backButton = (Button)findViewById(R.id.Back_Button);
    	backButton.setOnClickListener(BackButtonListener);
    	
    	TextView titleText = (TextView)findViewById(R.id.title_text);
    	titleText.setText("News Feed");
    }

	/**
	 * Required by INavigationBar. This screen has no favourites buttons.
	 */
	@Override
	public void SetupFavouritesButtons()
	{
		
	}
    
	/**
	 * Required by INavigationBar and does nothing here.
	 */
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis, int customOneRightVis, int customTwoRightVis)
    {
    }
	
	/** 
	 * Action handler when user presses the hardware back button
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
	    boolean result = true;
	    
		// Only the first back event is handled, and held-key repeats are ignored. The press is
		// routed through the on-screen back button's listener, and all other keys get default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			Button b = (Button)findViewById(R.id.Back_Button);
			b.performClick();
			result = false;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	    
	}
	
	/**
	 * Left empty so the framework's default back action does not finish this activity. Back is
	 * handled in onKeyDown instead.
	 */
	@Override
	public void onBackPressed()
	{	
	}
	
	/**
	 * Holds one news entry as read from the service JSON.
	 */
	class News
	{
		String Title;
		String Message;
		String VersionHash;
		String CreatedDate;
		
		public News(String title, String message, String versionHash, String createdDate)
		{
			Title = title;
			Message = message;
			VersionHash = versionHash;
			CreatedDate = createdDate;
		}
		
		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public String getMessage() {
			return Message;
		}

		public void setMessage(String message) {
			Message = message;
		}

		public String getVersionHash() {
			return VersionHash;
		}

		public void setVersionHash(String versionHash) {
			VersionHash = versionHash;
		}

		public String getCreatedDate() {
			return CreatedDate;
		}

		public void setCreatedDate(String createdDate) {
			CreatedDate = createdDate;
		}
	}
}
