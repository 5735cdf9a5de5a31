/*
 * Shows the current listing's description, rendered from HTML, inside either the search or the
 * favourites activity group. A parent whose title is "SearchActivityGroup" is treated as the
 * search group, and any other parent is cast to FavouritesActivityGroup. On each resume the
 * activity reads the listing from the host and sets its back state, then fills the text. Both the
 * Back button and the hardware back key return through the host's go-back method.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

public class FullDecriptionActivity extends Activity implements INavigationBar {
	
	Listing mListing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fulldescription);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The listing is read from the host on every resume, before FillDetails uses it.
		if (this.getParent().getTitle().toString().equals("SearchActivityGroup")){
			SearchActivityGroup parentActivity = (SearchActivityGroup)this.getParent();
			parentActivity.setBack(9);
		    mListing = parentActivity.getCurrentProperty();
		}
		else{
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)this.getParent();
			parentActivity.SetBack(9);
		    mListing = parentActivity.getCurrentProperty();
		}
		
		setupTopBar();
		
		FillDetails();
	}
	
	private void FillDetails(){
		TextView descriptionTextView = (TextView) findViewById(R.id.description_textview);
		
		// Html.fromHtml turns the markup in the description into styled text.
		descriptionTextView.setText(Html.fromHtml(mListing.getDescription()));
	}
	 
	// Nav bar
	
	@Override
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis, int customOneRightVis, int customTwoRightVis) {}
	
	@Override
	public void setupTopBar()
	{
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
			
		TextView title = (TextView)findViewById(R.id.title_text);
		title.setText("Full Description");
	}

	@Override
	public void SetupFavouritesButtons() {
		
	}
	@Override
	public void onBackPressed() {
		
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

	private View.OnClickListener BackButtonListener = new View.OnClickListener() 
    {
	    public void onClick(View v) 
	    {
	    	// Uses the same title test as onResume to choose which host's go-back method to call.
	    	if (getParent().getTitle().toString().equals("SearchActivityGroup")){	    		
	    		SearchActivityGroup parentActivity = (SearchActivityGroup)getParent();
	    		parentActivity.goBack();
	    	}
	    	else{
	    		FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)getParent();
	    		parentActivity.GoBack();
	    	}
	    }
	};
	
	public void EnableSplitButtons() {}
	
	public void DisableSplitButtons() {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first event of a held Back key becomes a Back_Button click and is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
	    {
			Button button = (Button) findViewById(R.id.Back_Button);
			button.performClick();
			return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
}
