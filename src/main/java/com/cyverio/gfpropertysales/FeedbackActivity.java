/*
 * Shows a feedback form, checks the name, email and message fields, and posts them through
 * GorillaServices on an AsyncTask. A click on the send button runs the checks in order and calls
 * postFeedback only when all of them pass. postFeedback shows a covering loading overlay, and the
 * background step reads the fields and stores the service result in the shared success flag.
 * onPostExecute then reads that flag, shows a dialog (which also hides the overlay) and resets the
 * flag. The top-level MainActivity found in onCreate supplies the device id, the dialog context
 * and the tab host used by the back button.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import org.json.JSONException;

public class FeedbackActivity extends Activity implements INavigationBar{
	
	/**
	 * Root of the parent chain, set by getMainActivity in onCreate; used for the device id, as the
	 * dialog context and for switching tabs.
	 */
	MainActivity mMainActivity;
	/**
	 * Written by the background post and read in onPostExecute; reset to false after every result
	 * so a later failed post is not reported as sent.
	 */
	boolean success = false;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
            "\\@" +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
            "(" +
            "\\." +
            "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
            ")+"
            );
    private LayoutInflater mInflater;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);
     
        // Must run before any click can reach postFeedback or displayMessage, since both use
        // mMainActivity.
        getMainActivity();
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        setupTopBar();
        
        Button feedbackButton = (Button)findViewById(R.id.send_feedback_button);
        feedbackButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText nameField = (EditText)findViewById(R.id.namefield);
				EditText emailField = (EditText)findViewById(R.id.emailfield);
				EditText messageField = (EditText)findViewById(R.id.messagefield);
				
				// Checks run in this order and stop at the first failure, so only one dialog
				// appears and focus moves to that field; the checks only test length, so a name of
				// a single space still passes.
				if(nameField.getText().toString().length() < 1){
					displayMessage("Feedback not valid", "Please add a name.");
					nameField.requestFocus();
				}
				else if(emailField.getText().toString().length() < 1){
					displayMessage("Feedback not valid", "Please add an email address.");
					emailField.requestFocus();
				}
				else if(!EMAIL_ADDRESS_PATTERN.matcher(emailField.getText().toString()).matches()){
					displayMessage("Email not valid", "Please add a valid email address.");
					emailField.requestFocus();
				}
				else if(messageField.getText().toString().length() < 1){
					displayMessage("Feedback not valid", "Please add a message.");
					messageField.requestFocus();
				}else{
					postFeedback();
				}
				
			}});
		
	}

	/**
	 * Follows getParent() until it returns null, so a child hosted in nested groups still reaches
	 * the outermost activity; the cast throws ClassCastException if that root is not a
	 * MainActivity.
	 */
	private void getMainActivity(){
		Activity tempActivity = this;

		//Walk up to the top-level activity
		while(tempActivity.getParent() != null){
			tempActivity = tempActivity.getParent();
		}

		mMainActivity = (MainActivity)tempActivity;
	}
	
	public void postFeedback(){
    	ShowLoadingBar("Loading...");
    	new AsyncTask<Object, Void, Void>() {
    		
    		protected void onPreExecute() {
    			
    		}
    	 
    		// run() is called directly rather than start(), so createJsonPostPackage executes on
    		// this AsyncTask worker thread and finishes before doInBackground returns, which is
    		// what lets onPostExecute see the success value it wrote. Any exception is printed and
    		// leaves success false.
    		protected Void doInBackground(Object... args) {
    			
        		Thread t = new Thread(){
    				 public void run(){
    					 try{
    						 createJsonPostPackage();
    					 }
    					 catch(Exception e){
    						 e.printStackTrace();
    					 }
    				 }
    			 };
    			 t.run();
    			 
    			return null;
    		
    		}
    	 
    		// Runs on the UI thread after the background step; displayMessage also hides the
    		// loading overlay shown by postFeedback.
    		protected void onPostExecute(Void aVoid) {
	    		if(success){
	    			clearFields();
	    			displayMessage("Feedback Sent", "Thank you for your feedback.");	    			
	    		}
	    		else{
	    			displayMessage("Oops", "Feedback could not be sent. Please try again later.");
	    		}
	    		
	    		success = false;
    		}
    	 
    	}.execute();
    }
	
	/**
	 * Reads the three fields again at send time rather than reusing the values checked in the
	 * click handler, then passes them with the device id and the AppInstanceID integer resource to
	 * the service; a JSONException leaves success unchanged.
	 */
	private void createJsonPostPackage(){

		InputMethodManager inputManager = 
	            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
	    inputManager.hideSoftInputFromWindow
	    (this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		EditText nameField = (EditText)findViewById(R.id.namefield);
		EditText emailField = (EditText)findViewById(R.id.emailfield);
		EditText messageField = (EditText)findViewById(R.id.messagefield);
		Resources res = getResources();
		
		String posterName = nameField.getText().toString();
		String posterEmail = emailField.getText().toString();
		String message = messageField.getText().toString();
		
		try {
			String url = this.getString(R.string.url);
			success = GorillaServices.postFeedbackService(url, mMainActivity.getDeviceId(), res.getInteger(R.integer.AppInstanceID), posterName, posterEmail, message);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Called only after a successful send, so a failed post keeps the user's text for a retry.
	 */
	private void clearFields(){
		EditText nameField = (EditText)findViewById(R.id.namefield);
		EditText emailField = (EditText)findViewById(R.id.emailfield);
		EditText messageField = (EditText)findViewById(R.id.messagefield);
		
		nameField.setText("");
		emailField.setText("");
		messageField.setText("");
	}
	
	private void displayMessage(String header, String message){
		//Hide loading bar
		HideLoadingBar();
		
		// Built on mMainActivity rather than this activity, so the dialog is attached to the
		// top-level activity's window.
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
    	builder.setTitle(header);
    	builder.setMessage(message);
    	builder.setCancelable(true);
    	builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.dismiss();
    		}
    	});
    	builder.show();
	}
	
	/**
	 * Shows the full-screen gesture overlay with its gesture trail turned off, the progress bar
	 * and the cover layout, and sets the label text; HideLoadingBar hides the same three views but
	 * leaves the label as it was.
	 */
	private void ShowLoadingBar(String label){
		
		GestureOverlayView coverAll = (GestureOverlayView)findViewById(R.id.cover_all);
		coverAll.setVisibility(View.VISIBLE);
		coverAll.setGestureVisible(false);
		
		//Show Progress bar
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		RelativeLayout cover = (RelativeLayout)findViewById(R.id.cover);
		cover.setVisibility(View.VISIBLE);
		
		TextView loadingLabel_TextView = (TextView)findViewById(R.id.message_label);
		loadingLabel_TextView.setText(label);
	}
	
	private void HideLoadingBar(){
		
		GestureOverlayView coverAll = (GestureOverlayView)findViewById(R.id.cover_all);
		coverAll.setVisibility(View.GONE);
		
		//Hide Progress bar
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		RelativeLayout cover = (RelativeLayout)findViewById(R.id.cover);
		cover.setVisibility(View.GONE);
	}
	
	@Override
	public void setupTopBar(){
	    //Set up back button
        Button backButton = (Button)findViewById(R.id.Back_Button);
        backButton.setOnClickListener(BackButtonListener);
        
        //Set title text
        TextView titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText("Feedback");
    }
	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
    	// Only the first, non-repeated back key press is forwarded as a click on the on-screen
    	// back button, so holding the key does not fire it again; returning false leaves the event
    	// unconsumed, and onBackPressed below does nothing.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	Button backButton = (Button)findViewById(R.id.Back_Button);
        	backButton.performClick();
        	return false;
		}

        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onBackPressed() {
    	
    }
	
	private OnClickListener BackButtonListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Chooses the action from the parent's short class name: inside InfoActivityGroup it
			// asks the group to go back, directly under MainActivity it switches to the first tab,
			// and any other parent does nothing.
			String groupType = getParent().getComponentName().getShortClassName();
			
			if(groupType.equals(".InfoActivityGroup")){
				InfoActivityGroup infoActivityGroup = (InfoActivityGroup)getParent();
				infoActivityGroup.GoBack();	
			}
			else if(groupType.equals(".MainActivity")){
				mMainActivity.getTabHost().setCurrentTab(0);
			}
			

		}};

	@Override
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis, 
			int customOneRightVis, int customTwoRightVis) {
		
		
	}

	@Override
	public void SetupFavouritesButtons() {
		

	
	}


	
}
