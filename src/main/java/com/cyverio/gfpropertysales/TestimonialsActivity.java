/*
 * Shows a list of testimonials inside a tabbed activity group. onCreate finds the root
 * MainActivity, wires the top bar and starts beginLoad, which shows a loading overlay.
 * loadTestimonials runs on the AsyncTask worker thread: it asks GorillaServices for testimonial
 * JSON, caches any non-empty reply in the default SharedPreferences and parses the cached copy
 * into mTestimonials. onPostExecute then inflates one testimonial_item row per entry on the UI
 * thread and hides the overlay. The back button and the back key go to either the
 * InfoActivityGroup parent or the first tab of MainActivity.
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

public class TestimonialsActivity extends Activity implements INavigationBar
{
	/**
	 * Each onCreate sets it before beginLoad uses it.
	 */
	private LayoutInflater mInflater;
	/**
	 * Root of the parent chain, set by getMainActivity. loadTestimonials reads its device id and
	 * the back listener uses its tab host.
	 */
	MainActivity mMainActivity;
	/**
	 * Filled by loadTestimonials on the worker thread and read by onPostExecute only after
	 * doInBackground returns. Entries are only ever appended, never cleared.
	 */
	ArrayList<Testimonial> mTestimonials = new ArrayList<Testimonial>();

	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.testimonials);
        // Must run before beginLoad, since loadTestimonials dereferences mMainActivity.
        getMainActivity();
        
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
        setupTopBar();   
        
        beginLoad();
    }
    
    /**
     * Follows getParent() up to the top-level activity and casts it to MainActivity. The cast
     * throws ClassCastException if the root is another activity type.
     */
    private void getMainActivity()
    {
    	Activity tempActivity = this;
		
		while(tempActivity.getParent() != null)
		{
			tempActivity = tempActivity.getParent();
		}
		
		mMainActivity = (MainActivity)tempActivity;
    }
    
	public void beginLoad()
	{
		ShowLoadingBar("Loading...");
		
		AsyncTask<Object, Void, Void> loadTask = new AsyncTask<Object, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{

			}
		    
		    protected Void doInBackground(Object... params)
		    {
		    	// run() is called directly rather than start(), so loadTestimonials runs
		    	// synchronously on the AsyncTask thread and doInBackground returns only once the
		    	// list is filled. Exceptions are printed and swallowed, which can leave the list
		    	// partial or empty.
		    	new Thread()
		    	{
		    		public void run()
		    		{
		    			try
		    			{
		    				loadTestimonials();
						} 
		    			catch (Exception e)
						{
		    				e.printStackTrace();
						}
		    		}
		    	}.run();
		    	
				return null;
		    }

		    // Runs on the UI thread after doInBackground. With an empty list no rows are added,
		    // but the overlay is still hidden.
		    protected void onPostExecute(Void result)
		    {
		    	LinearLayout testimonialsLinearLayout = (LinearLayout) findViewById(R.id.testimonials_linearlayout);
		    	
		    	for (Testimonial testimonial : mTestimonials)
				{
		    		View v = mInflater.inflate(R.layout.testimonial_item, null);
		    		
		    		TextView bloggerTextView = (TextView)v.findViewById(R.id.blogger_textview);
			    	TextView dateCreatedTextView = (TextView)v.findViewById(R.id.date_created_textview);
			    	TextView messageTextView = (TextView)v.findViewById(R.id.message_textview);
		    		
			    	bloggerTextView.setText(testimonial.getBloggerName());
			    	dateCreatedTextView.setText(testimonial.getCreatedDate());
			    	
			    	// Raw newline, carriage-return and tab characters are removed so only the HTML
			    	// markup shapes the text. For example, "a\n<br>b" becomes "a<br>b" before
			    	// parsing.
			    	messageTextView.setText(Html.fromHtml(testimonial.getMessage().replace("\n", "").replace("\r", "").replace("\t", "")));
			    	
	            	testimonialsLinearLayout.addView(v);
				}
		    	
				HideLoadingBar();
		    }
		};
		
		loadTask.execute(new Object[]{});
	}
	
	/**
	 * The cached JSON under storeKey is sent with the request, and parsing always reads back from
	 * preferences. If the call fails or returns an empty string, the previously cached copy is
	 * shown. If nothing was ever cached, new JSONObject("") throws and the list stays empty.
	 */
	private void loadTestimonials()
	{
		SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		Resources res = this.getResources();
		
		String storeKey = this.getString(R.string.app_name_clean) + "_gorilla_testimonials";
		
		String testimonialJson = "";
		try
		{
			String url = this.getString(R.string.url);
			// A JSONException here leaves testimonialJson empty, so the cache is not overwritten.
			testimonialJson = GorillaServices.getTestimonialsService(url, mMainActivity.getDeviceId(), res.getInteger(R.integer.AppInstanceID), appSharedPrefs.getString(storeKey, ""));
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		
		// Only a non-empty reply replaces the cache. commit() writes synchronously, which runs
		// here off the UI thread.
		if(!testimonialJson.equals(""))
		{
			prefsEditor.putString(storeKey, testimonialJson);
			prefsEditor.commit();
		}
		
		JSONObject testimonialJSONObject;
		try
		{   
			testimonialJSONObject = new JSONObject(appSharedPrefs.getString(storeKey, ""));
			
			// Entries are read only under the key spelled "Testimonals"; any other shape yields no
			// entries.
			if(testimonialJSONObject.has("Testimonals"))
			{
			    JSONArray testimonalsJSONArray = testimonialJSONObject.getJSONArray("Testimonals");
			      
			   for (int i = 0; i < testimonalsJSONArray.length(); i++)
			   {
			       Testimonial testimonial = readTestimonalJson(testimonalsJSONArray.getJSONObject(i));
			        
			       if(testimonial != null)
			       {
			    	   mTestimonials.add(testimonial);
			       }
			   }   
			}
		} 
		catch (JSONException e)
		{
			
		}
	}
    
	/**
	 * Returns null for entries flagged DeleteRecord so the caller skips them; otherwise
	 * CompanyName becomes the blogger name. getBoolean and getString throw JSONException when a
	 * key is missing, and loadTestimonials catches it. That aborts the loop but keeps the entries
	 * added before the bad one.
	 */
	public Testimonial readTestimonalJson(JSONObject testimonalJSONObject) throws JSONException
    {
    	Testimonial testimonial = null;
    	
    	if(testimonalJSONObject.getBoolean("DeleteRecord"))
    	{
    		return testimonial;
    	}
    	
    	String bloggerName = testimonalJSONObject.getString("CompanyName");
    	String message = testimonalJSONObject.getString("Message");
    	String createdDate = testimonalJSONObject.getString("CreatedDate");
    	String versionHash = testimonalJSONObject.getString("VersionHash");
    	
    	testimonial = new Testimonial(bloggerName, message, versionHash, createdDate);
    	
    	return testimonial;
    }
    
    /**
     * Makes the cover_all gesture overlay, progress bar and cover layout visible, with gesture
     * strokes not drawn, and sets the message label text.
     */
    private void ShowLoadingBar(String label)
    {
		GestureOverlayView coverAll = (GestureOverlayView)this.findViewById(R.id.cover_all);
		coverAll.setVisibility(View.VISIBLE);
		coverAll.setGestureVisible(false);
		
		ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
	    progressBar.setVisibility(View.VISIBLE);
		
		RelativeLayout cover = (RelativeLayout) this.findViewById(R.id.cover);
		cover.setVisibility(View.VISIBLE);
		
		TextView loadingLabel_TextView = (TextView) this.findViewById(R.id.message_label);
		loadingLabel_TextView.setText(label);
    }
    
    /**
     * Hides the three views shown by ShowLoadingBar. The label text is left as it was.
     */
    private void HideLoadingBar()
    {
		GestureOverlayView coverAll = (GestureOverlayView)this.findViewById(R.id.cover_all);
		coverAll.setVisibility(View.GONE);
		
		ProgressBar progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
	    progressBar.setVisibility(View.GONE);
		
		RelativeLayout cover = (RelativeLayout) this.findViewById(R.id.cover);
		cover.setVisibility(View.GONE);
    }
    
    private View.OnClickListener BackButtonListener = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{
			// The parent's short class name picks the back action. With any other parent the click
			// does nothing.
			String groupType = getParent().getComponentName().getShortClassName();
			
			if(groupType.equals(".InfoActivityGroup"))
			{
		    	InfoActivityGroup infoActivityGroup = (InfoActivityGroup)TestimonialsActivity.this.getParent();
		    	infoActivityGroup.GoBack();
			}
			else if(groupType.equals(".MainActivity"))
			{
				// When hosted directly in MainActivity, back switches to tab 0.
				mMainActivity.getTabHost().setCurrentTab(0); 
			}
		}
	};
	
    
	@Override
	public void setupTopBar()
	{
		//setup Back Button
		Button backButton = (Button) this.findViewById(R.id.Back_Button);
        backButton.setOnClickListener(BackButtonListener);
        
        //setup Title
        ((TextView)this.findViewById(R.id.title_text)).setText("Testimonials");
	}
	
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis, int customOneRightVis, int customTwoRightVis)
	{
		
	}
	
	/**
	 * Empty override so the default back handling does not finish the activity; back is handled in
	 * onKeyDown instead.
	 */
	@Override
    public void onBackPressed()
    {
		
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
        // Only the first key-down of a back press is acted on, by clicking the on-screen back
        // button so both paths share BackButtonListener. Held-key repeats fall through to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
        {
			Button backButton = (Button) this.findViewById(R.id.Back_Button);
			backButton.performClick();
			return false;
        }

        return super.onKeyDown(keyCode, event);
    } 
	
	@Override
	public void SetupFavouritesButtons()
	{
		
	}
	
	/**
	 * Holder for one parsed entry. VersionHash is stored, but this activity never reads it.
	 */
	class Testimonial
	{
		String BloggerName;
		String Message;
		String VersionHash;
		String CreatedDate;

		public Testimonial(String bloggerName, String message, String versionHash, String createdDate)
		{
			super();
			BloggerName = bloggerName;
			Message = message;
			VersionHash = versionHash;
			CreatedDate = createdDate;
		}

		public String getBloggerName()
		{
			return BloggerName;
		}

		public void setBloggerName(String bloggerName)
		{
			BloggerName = bloggerName;
		}

		public String getMessage()
		{
			return Message;
		}

		public void setMessage(String message)
		{
			Message = message;
		}

		public String getVersionHash()
		{
			return VersionHash;
		}

		public void setVersionHash(String versionHash)
		{
			VersionHash = versionHash;
		}

		public String getCreatedDate()
		{
			return CreatedDate;
		}

		public void setCreatedDate(String createdDate)
		{
			CreatedDate = createdDate;
		}	
	}
}
