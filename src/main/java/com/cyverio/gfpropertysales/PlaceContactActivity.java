/*
 * Shows one place's details and offers calling it, opening its website, or saving it as a phone
 * contact. The data arrives as string extras in the starting intent, and onCreate copies it into
 * fields, parsing rating and coordinates to doubles. On each resume the activity registers with
 * its hosting group, wires the back button and page buttons, and fills the views. It decides which
 * group hosts it by the parent activity's title, treating "SearchActivityGroup" as search and
 * anything else as FavouritesActivityGroup.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PlaceContactActivity extends Activity implements INavigationBar {
	String phoneNumber = "";
	String address = "";
	String website = "";
	String name = "";
	/**
	 * Parsed from the "rating" extra. It stays 0 when that extra is missing or empty.
	 */
	double rating = 0;
	double lon = 0;
	double lat = 0;	
	/**
	 * The outermost activity in the parent chain, found in onCreate. The add-contact dialog is
	 * built on it.
	 */
	Activity parActivity;
	String icon = "";
	
	 private View.OnClickListener ContactClickListener = new View.OnClickListener()
		{
			public void onClick(View v) 
	        {
				// Confirming closes the dialog and then inserts the contact. Cancelling only
				// closes the dialog.
				new AlertDialog.Builder(parActivity)
		   		
		   		.setTitle("Add as Contact")
		   		.setInverseBackgroundForced(true)
		   		.setCancelable(true)
		   		.setMessage("Would you like to add " + name + " to your contacts?")
		   		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) 
	        	{
	        	    dialog.cancel();
	        	    createContactEntry();
	        	}
		   		})
		   		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		   		{
		   			public void onClick(DialogInterface dialog, int whichButton) 
		   			{
		   				dialog.cancel();
		   			}
		   		})
	        	.show();
	        }
    };
    
	 private View.OnClickListener BackButtonListener = new View.OnClickListener()
		{
			public void onClick(View v) 
	        {			
				// The parent's title selects the group. Any title other than "SearchActivityGroup"
				// is cast to FavouritesActivityGroup.
				String groupType = getParent().getTitle().toString();
				
				if (groupType.equals("SearchActivityGroup"))
				{
					SearchActivityGroup parentActivity = (SearchActivityGroup)getParent();
					parentActivity.goBack();
				}
				else
				{
					FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)getParent();
					parentActivity.GoBack();
				}
	        }		
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.place);
		
		parActivity = this;
		
		while (parActivity.getParent() != null) {
			parActivity = parActivity.getParent();
		}
		
		// Assumes the intent has extras. Any of these strings can be null if the sender left the
		// key out.
		phoneNumber = getIntent().getExtras().getString("phoneNumber");
		address = getIntent().getExtras().getString("address");
		website = getIntent().getExtras().getString("website");
		name = getIntent().getExtras().getString("name");
		icon =  getIntent().getExtras().getString("icon");
		String ratingVar = getIntent().getExtras().getString("rating");
		String lonVar = getIntent().getExtras().getString("lon");
		String latVar = getIntent().getExtras().getString("lat");
		
		// Only a non-empty value is parsed, so "4.5" gives 4.5 and "" keeps 0. A non-numeric value
		// would throw NumberFormatException.
		if (ratingVar != null && !ratingVar.equals(""))
			rating = Double.parseDouble (getIntent().getExtras().getString("rating"));
		if (lonVar != null && !lonVar.equals(""))
			lon =Double.parseDouble (getIntent().getExtras().getString("lon"));
		if (latVar != null && !latVar.equals(""))
			lat = Double.parseDouble (getIntent().getExtras().getString("lat"));
	}
	
    protected void onResume()
    {
    	super.onResume();
    	
    	// Same parent-title rule as the back listener, so both always pick the same group.
    	String groupType = getParent().getTitle().toString();
    	
    	if (groupType.equals("SearchActivityGroup"))
    	{
    		SearchActivityGroup parentActivity = (SearchActivityGroup)getParent();
    		// Registers this page with the search group's back handling, passing the value 5.
    		parentActivity.setBack(5);
    	}
    	else
    	{
    		FavouritesActivityGroup parentActivity = (FavouritesActivityGroup)getParent();
    		parentActivity.SetBack(5);
    	}
    	
    	// Runs on every resume, so listeners and view contents are set again each time the page
    	// returns to the front.
    	setupTopBar();
    	
    	SetupPage();
    }

    private void SetupPage()
    {
    	SetupButtons();
    	FillDetails();
    }

    private void FillDetails()
    {
    	TextView nameTextView = (TextView) findViewById(R.id.Name_TextView);
    	TextView addressTextView = (TextView) findViewById(R.id.Address_TextView);
    	TextView phoneTextView = (TextView) findViewById(R.id.Phone_TextView);
    	TextView websiteTextView = (TextView) findViewById(R.id.Website_TextView);
    	RatingBar ratingBar = (RatingBar) findViewById(R.id.Rating_Bar);
    	ImageView iconImageView = (ImageView) findViewById(R.id.Icon_ImageView);
    	
    	addressTextView.setText(address);
    	phoneTextView.setText(phoneNumber);
    	websiteTextView.setText(website);
    	nameTextView.setText(name);
    	ratingBar.setRating((float) rating);
    	// Disabled so the bar only displays the rating and cannot be changed by touch.
    	ratingBar.setEnabled(false);
    	    	
    	// The icon is fetched only when a URL was passed. Otherwise the image view keeps its
    	// layout default.
    	if (icon != null && !icon.equals(""))
    	{
    		ImageLoader imageLoader = new ImageLoader(getApplicationContext(), 300);
    		imageLoader.DisplayImage(icon, this, iconImageView, false);
    	}
    }
    
    private void SetupButtons()
    {
    	Button callButton = (Button) findViewById(R.id.call);
    	Button openWebsiteButton = (Button) findViewById(R.id.openwebsite);
    	    	
    	TextView addressTextView = (TextView) findViewById(R.id.Address_TextView);
    	TextView phoneTextView = (TextView) findViewById(R.id.Phone_TextView);
    	TextView websiteTextView = (TextView) findViewById(R.id.Website_TextView);
    	
    	// Tapping the address, phone or website text opens the add-contact confirmation.
    	addressTextView.setOnClickListener(ContactClickListener);
    	phoneTextView.setOnClickListener(ContactClickListener);
    	websiteTextView.setOnClickListener(ContactClickListener);
    	
    	// Without a website the open button is hidden. With one, the button opens the address
    	// through ACTION_VIEW, which lets the system pick a browser.
    	if (!website.equals (""))
    	{
	    	openWebsiteButton.setOnClickListener(new View.OnClickListener() {    		
	    		public void onClick(View v) 
	            {
	    			Intent intent = new Intent(Intent.ACTION_VIEW);
	    			intent.setData(Uri.parse(website));
	    			startActivity(intent);
	            }
	    		});
    	}
    	else
    		openWebsiteButton.setVisibility(View.GONE);
    	
    	// Without a phone number the phone text and the call button are hidden.
    	if (!phoneNumber.equals (""))
    	{
	    	callButton.setOnClickListener(new View.OnClickListener() {    		
	    		public void onClick(View v) 
	            {
	    			call();
	            }
	    		});
    	}
    	else
    	{
    		phoneTextView.setVisibility(View.GONE);
    		callButton.setVisibility(View.GONE);
    	}
    }
    
	/**
	 * Saves the place as a new contact by applying one batch of five inserts to the contacts
	 * provider. It adds a success or failure toast.
	 */
	public void createContactEntry()
	{	 
    	int phoneType = Phone.TYPE_MOBILE;
	   
    	ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    	   
    	// A raw contact with null account type and name is stored on the device rather than under
    	// a sync account.
    	ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
    			.withValue(RawContacts.ACCOUNT_TYPE, null)
    			.withValue(RawContacts.ACCOUNT_NAME, null)
    			.build());

    	ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
    			.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
    			.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
    			.withValue(StructuredName.DISPLAY_NAME, name)
    			.build());
    			   
    	ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phoneNumber)
                .withValue(Phone.TYPE, phoneType)
                .build());
    			   
    	ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        		.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
               	.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
               	.withValue(Website.URL, website)
               	.withValue(Website.TYPE, Website.TYPE_CUSTOM)
        		.build());
    			   
    	ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        		.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
               	.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
               	.withValue(StructuredPostal.FORMATTED_ADDRESS, address)
               	.withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK)
        		.build());
    	
    	try 
    	{ 
    		// All five inserts are applied as one batch. Any exception is caught below and shown
    		// as a failure toast.
    		getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    		Context ctx = getApplicationContext(); 
    		int duration = Toast.LENGTH_SHORT;
    		Toast toast = Toast.makeText(ctx, "You've added " + name + " to your contacts.", duration); 
    		toast.show();
    	} 
    	catch (Exception e)  
    	{ 
    		Context ctx = getApplicationContext(); 
    		int duration = Toast.LENGTH_SHORT; 
    		Toast toast = Toast.makeText(ctx, "Contact could not be added to your account", duration); 
    		toast.show();   
    		Log.e("Contact", "Exceptoin encoutered while inserting contact: " + e); 
    	} 
    } 
	
    private void call ()
    {
    	try  
    	{
    		if (!phoneNumber.equals (""))
    		{
		        Intent callIntent = new Intent(Intent.ACTION_CALL);
		        // ACTION_CALL dials at once through a "tel:" URI rather than opening the dialer.
		        // Any exception, such as a refused permission, is swallowed.
		        callIntent.setData(Uri.parse("tel:" + phoneNumber));        
		        startActivity(callIntent);
    		}
    	} 
    	catch (Exception e)
    	{
    	}
    }
	
	/**
     * TopBar Setup Method
     */
    public void setupTopBar()
    {
    	// The back button runs BackButtonListener, which returns through the hosting group.
    	Button backButton = (Button)findViewById(R.id.Back_Button);
    	backButton.setOnClickListener(BackButtonListener);
    }

	@Override
	public void SetupFavouritesButtons() {
		
	}
    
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
	    
		// The first back press is sent to the on-screen back button and reported as handled.
		// Repeats and other keys use default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			Button b = (Button)findViewById(R.id.Back_Button);
			b.performClick();
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * Left empty so the framework's default back action does nothing. Back is handled in
	 * onKeyDown.
	 */
	@Override
	public void onBackPressed()
	{	
	}

	/**
	 * Has no effect here.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
	}

	public void EnableSplitButtons() 
	{
	}

	public void DisableSplitButtons() 
	{
	}
}
