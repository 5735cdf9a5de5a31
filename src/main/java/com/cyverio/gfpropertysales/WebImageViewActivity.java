/*
 * Shows one local image file, passed as the "filepath" intent extra, in a WebView by wrapping the
 * path in an img tag. It also sets up the shared back-button top bar. The parent activity's title
 * decides whether setBack and back navigation go to SearchActivityGroup or
 * FavouritesActivityGroup.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class WebImageViewActivity extends Activity implements INavigationBar {
	WebView webview;
	
	public void onCreate(Bundle savedInstanceState) {       
		
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.document_gallery_layout);
	    
	    webview=(WebView)findViewById(R.id.webview);
	 
	    webview.setWebViewClient(new MyWebViewClient());
	    	       
	    String html = "<img src=\"file:///" + getIntent().getStringExtra("filepath") + "\" />";
	    webview.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
	    

	    setupTopBar();
	}
	
	private class MyWebViewClient extends WebViewClient 
	{  
	    /**
	     * Returning true after loadUrl keeps link navigation inside this WebView instead of
	     * passing it to another app.
	     */
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {  
	        view.loadUrl(url);
	        return true;
	    }
	 
	    /**
	     * Zoom, wide-viewport, overview, scrollbar, JavaScript and plugin settings are applied
	     * only when a page finishes, so the first load runs with the defaults.
	     */
	    public void onPageFinished(WebView view, String url)
	    {
	    	webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
			
			webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webview.setScrollbarFadingEnabled(false);
			
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setPluginsEnabled(true);
	    }
	}
	

	
	public void setupTopBar()
	{
    	ShowHideRightButtons(View.GONE, View.GONE, View.GONE, View.GONE);
    	
    	//setup Back Button
		Button backButton = (Button) this.findViewById(R.id.Back_Button);
        backButton.setOnClickListener(BackButtonListener);
        
        // Any parent not titled SearchActivityGroup is cast to FavouritesActivityGroup; another
        // parent type throws ClassCastException.
        if(this.getParent().getTitle().toString().equals("SearchActivityGroup"))
        {
        	SearchActivityGroup parentActivity = (SearchActivityGroup)this.getParent();
        	parentActivity.setBack(11);
        }
        else
        {
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)this.getParent();
        	parentActivity.SetBack(11);
        }
	}
	private View.OnClickListener BackButtonListener = new View.OnClickListener() 
    {
		public void onClick(View v) 
		{
			if(WebImageViewActivity.this.getParent().getTitle().toString().equals("SearchActivityGroup"))
			{
	        	SearchActivityGroup parentActivity = (SearchActivityGroup)WebImageViewActivity.this.getParent();
	        	parentActivity.goBack();
			}
			else
			{
				FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)WebImageViewActivity.this.getParent();
	        	parentActivity.GoBack();
			}
		
		}
	};
	
	public void ShowHideRightButtons(int faveVis, int sortVis, int nextPageVis, int backPageVis)
	{
		
	}
	
	
    
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    
    /**
     * The first back key-down clicks the on-screen back button and returns true, consuming the
     * key. Repeats go to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
        {
        	Button backButton = (Button) this.findViewById(R.id.Back_Button);
			backButton.performClick();
			return true;
        }

        return super.onKeyDown(keyCode, event);
    } 
    
	/**
	 * Empty override keeps the framework from finishing the activity on back.
	 */
	@Override
    public void onBackPressed()
    {
		
    }
	public void SetupFavouritesButtons()
	{
		
		
	}
	

}
