/*
 * Info tab's menu screen. Three buttons open the news, testimonials and feedback screens through
 * the enclosing InfoActivityGroup's startChildActivity. Both the on-screen Back button and the
 * hardware back key switch to the first tab.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class InfoListActivity extends Activity implements INavigationBar{
	
	InfoActivityGroup mInfoActivityGroup;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_list);
		
		// The parent must be an InfoActivityGroup, because all three menu listeners and the Back
		// listener call it.
		mInfoActivityGroup = (InfoActivityGroup)this.getParent();
		
		setupTopBar();
		
		
		Button newsButton = (Button) findViewById(R.id.news_button);
        newsButton.setOnClickListener(NewsButtonListener);
        
        Button testimonialsButton = (Button) findViewById(R.id.testimonials_button);
        testimonialsButton.setOnClickListener(TestimonialsButtonListener);
        
        Button feedbackButton = (Button) findViewById(R.id.feedback_button);
        feedbackButton.setOnClickListener(FeedbackButtonListener);
	}
	
	 /**
	  * Listener fields are built with the activity object, before onCreate, but they read
	  * mInfoActivityGroup only when clicked, by which time onCreate has set it.
	  */
	 private View.OnClickListener NewsButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent (getApplicationContext(), NewsActivity.class);
		            mInfoActivityGroup.startChildActivity("NewsActivity", i, TabGroupActivity.AnimationType.None);
				
			}
		};
		
	 private View.OnClickListener TestimonialsButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent (getApplicationContext(), TestimonialsActivity.class);
		            mInfoActivityGroup.startChildActivity("TestimonialsActivity", i, TabGroupActivity.AnimationType.None);
				
			}
		};
		
	 private View.OnClickListener FeedbackButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent (getApplicationContext(), FeedbackActivity.class);
		            mInfoActivityGroup.startChildActivity("FeedbackActivity", i, TabGroupActivity.AnimationType.None);
				
			}
		};
	
	@Override
	public void setupTopBar() {
		Button backButton = (Button) findViewById(R.id.Back_Button);
        backButton.setOnClickListener(BackButtonListener);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("Info");
	}
	
	private View.OnClickListener BackButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mInfoActivityGroup.GoToTabOne();
		}
	};
	
	@Override
	public void ShowHideRightButtons(int Favourites, int customLeftOne, int customRightOne,
			int customRightTwo) {
		
	}
	
	 @Override
	 public void onBackPressed() {
	      return;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		
		// Only the first event of a held key acts. performClick sends it through
		// BackButtonListener, so the key and the on-screen button share one handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			
			
			Button backButton = (Button) findViewById(R.id.Back_Button);
			backButton.performClick();
			returnValue = false; // don't propagate event
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		
		return returnValue;
	}

	@Override
	public void SetupFavouritesButtons() {
		
	}
}
