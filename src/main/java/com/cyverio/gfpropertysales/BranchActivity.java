/*
 * Shows one branch's contact details, read from the parent BranchActivityGroup, with actions to
 * call, email, view on a map or save as a device contact. onCreate sizes the logo by screen
 * density, fetches the current branch and then calls setupButtons. setupButtons hides controls for
 * missing data, fills the text views and wires the listeners. Tapping any detail view asks for
 * confirmation, and createContactEntry then writes the branch as one batch of ContactsContract
 * inserts. The back key and the back button both return through the group's goBack.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class BranchActivity extends Activity implements INavigationBar {
	/**
	 * Read once in onCreate. The map button instead re-reads the group's current branch at click
	 * time.
	 */
	Branch mBranch;
	BranchActivityGroup mBranchActivityGroup;
	
    public ImageLoader mImageLoader;
	/**
	 * The outermost activity. It is the context for the dialogs, the system services and the image
	 * loader.
	 */
	Activity mMainActivity = null;
	/**
	 * The logo height in pixels, chosen from the screen density in onCreate.
	 */
	int mImageHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.branch);
		getMainActivity();
		Display d = getWindowManager().getDefaultDisplay();
	    int width = d.getWidth();
	    // The screen width in pixels is passed to the loader.
	    mImageLoader = new ImageLoader(mMainActivity.getApplicationContext(), width);
	    
	    // Control the height of the logo image by screen density
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int density = metrics.densityDpi;
	    // High density and any unlisted density, such as extra-high, get 170; medium gets 140; low
	    // gets 100.
	    if (density == DisplayMetrics.DENSITY_HIGH) {
	    	mImageHeight = 170;
	    }
	    else if (density == DisplayMetrics.DENSITY_MEDIUM) {
	    	mImageHeight = 140;
	    }
	    else if (density == DisplayMetrics.DENSITY_LOW) {
	    	mImageHeight = 100;
	    }
	    else {
	    	mImageHeight = 170;
	    }
	    
	    // The parent must be a BranchActivityGroup. This has to run before setupTopBar, which
	    // calls back into the group.
	    mBranchActivityGroup = (BranchActivityGroup) getParent();
	    mBranch = mBranchActivityGroup.getCurrentBranch();
	    setupTopBar();
		setupButtons();
	}
	
	private void getMainActivity(){ // obtain reference to the top level MainActivity
		mMainActivity = this;
		while (mMainActivity.getParent() != null) {
			mMainActivity = mMainActivity.getParent();
		}
	}
	
	private void setupButtons() {
		Button phonePhoto = (Button) findViewById(R.id.callagent);
		Button email = (Button) findViewById(R.id.emailagent);
		Button seeOnMap = (Button) findViewById(R.id.seeonmap);
		TextView address = (TextView) findViewById(R.id.address_textView);
		TextView phone = (TextView) findViewById(R.id.phone_textview);
		TextView emailView = (TextView) findViewById(R.id.email_textview);
		TextView name = (TextView) findViewById(R.id.branch_name_textview);
		TextView website = (TextView) findViewById(R.id.website_textview);
		ImageView image = (ImageView) findViewById(R.id.branch_image_imageview);

		// add to contacts
		address.setOnClickListener(ContactClickListener);
		phone.setOnClickListener(ContactClickListener);
		emailView.setOnClickListener(ContactClickListener);
		image.setOnClickListener(ContactClickListener);
		website.setOnClickListener(ContactClickListener);
		name.setOnClickListener(ContactClickListener);
		
		// hide any controls if required
		if (mBranch.getEmailAddress().length()<1){
			email.setVisibility(View.GONE);
			emailView.setVisibility(View.GONE);
		}
		if (mBranch.getPhoneNumber().length()<1){
			phonePhoto.setVisibility(View.GONE);
			phone.setVisibility(View.GONE);
		}
		// Only the latitude is tested. A latitude of exactly 0 is taken to mean the branch has no
		// location.
		if (mBranch.getLatitude()==0)
			seeOnMap.setVisibility(View.GONE);
		
		// setup events for buttons
		email.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				emailBranch();
			}
		});		
		
		phonePhoto.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				call();
			}
		});

		// format address
		String addressForMap = "";
		if (mBranch.getStreet().length() > 0)
			addressForMap += mBranch.getStreet() + ", ";
		if (mBranch.getCity().length() > 0)
			addressForMap += mBranch.getCity() + ", ";
		if (mBranch.getCounty().length() > 0)
			addressForMap += mBranch.getCounty() + ", ";
		if (mBranch.getPostcode().length() > 0)
			addressForMap += mBranch.getPostcode() + ", ";
		// More than 2 characters means at least one part was added. With no parts the address
		// stays empty.
		if (addressForMap.length() > 2)
			addressForMap = addressForMap.substring(0, addressForMap.length() - 2);
		// A final copy so the anonymous map listener can capture it.
		final String fullAddress = addressForMap;
		
		// show the branch details
		name.setText(mBranch.getName());
		address.setText (addressForMap);
		phone.setText(mBranch.getPhoneNumber());
		website.setText(mBranch.getWebsite());
		emailView.setText(mBranch.getEmailAddress());

		seeOnMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String titleString = getParent().getTitle().toString();
				Intent mapIntent = new Intent(getApplicationContext(), SimpleMapActivity.class);
				// The coordinates come from the group at click time, and the map opens as a child
				// of the group without animation.
				mapIntent.putExtra("lat", mBranchActivityGroup.getCurrentBranch().getLatitude());
				mapIntent.putExtra("lon", mBranchActivityGroup.getCurrentBranch().getLongitude());
				mapIntent.putExtra("address", fullAddress);				
				mBranchActivityGroup.startChildActivity("SimpleMap", mapIntent, TabGroupActivity.AnimationType.None);	
			}
		});
	
		// show the branch logo
		try {
			// The height is fixed before loading, and adjustViewBounds lets the width follow the
			// image's aspect ratio. Any exception here, for example from a null logo URL, hides
			// the image.
			image.getLayoutParams().height = mImageHeight;
			image.setAdjustViewBounds(true);
			if (mBranch.getLogoURL().length() > 0)
				mImageLoader.DisplayImage(mBranch.getLogoURL(), mMainActivity, image, false);
			else
				image.setVisibility(View.GONE);
		} 
		catch (Exception e) {
			image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a list of inserts. Operation 0 creates a raw contact with a null account, and each
	 * later data row uses withValueBackReference to index 0 so that it receives that new raw
	 * contact id. The name row is always added. The phone, email and website rows are added only
	 * when non-empty. The postal row holds only the non-empty address columns. The whole list is
	 * applied in one applyBatch call.
	 */
	public  void createContactEntry() {
		String name = mBranch.getName();
		String phone = mBranch.getPhoneNumber();
		String email = mBranch.getEmailAddress();
		String website = mBranch.getWebsite();
				
		// Phone numbers are saved as mobile. Email is saved with the custom type and no label.
		int phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		int emailType = ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM;

        // Creates a new array of ContentProviderOperation objects.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                 .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                 .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                 .build());

        // Add the contact name
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                 .build());
        
        if (phone.length()>0){
            // Add the contact number
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                .build());
        }
        
        if (email.length()>0){
            //add the email address
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType)
                .build());
        }
        
        if (website.length()>0){
        	//add website
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Website.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Website.URL, website)
                .build());
        }

        // address begins: one postal row, each part in its own column
        ContentProviderOperation.Builder address = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

        if (mBranch.getStreet().length()>0){
        	//add street
            address.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, mBranch.getStreet());
        }
        
        if (mBranch.getCity().length()>0){
        	//add city
            address.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, mBranch.getCity());
        }
        
        if (mBranch.getCounty().length()>0){
        	//add county
            address.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, mBranch.getCounty());
        }
        
        if (mBranch.getPostcode().length()>0){
        	//add postcode
            address.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, mBranch.getPostcode());
        }

        // Concatenating the four parts tests whether any is non-empty. If all four are empty, no
        // postal row is added.
        if ((mBranch.getStreet() + mBranch.getCity() + mBranch.getCounty() + mBranch.getPostcode()).length()>0)
            ops.add(address.build());

        Context context;
        CharSequence text;
        int duration;
        
        try {
            // Ask the Contact provider to create a new contact
            getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            context = getApplicationContext();
            text = "Thank you for adding " + mBranch.getName();
            duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        } catch (Exception e)  {
            context = getApplicationContext();
            text = "Branch could not be added to your account";
            duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
	}

	private View.OnClickListener BackButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			mBranchActivityGroup.goBack();
		}
	};
	
	private View.OnClickListener ContactClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Built on the root activity, because mMainActivity is the context passed to the
			// builder. The same listener serves all six detail views.
			AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity) 
			.setTitle("Add as Contact")
			.setInverseBackgroundForced(true)
			.setCancelable(true)
			.setMessage("Would you like to add " + mBranch.getName() + " to your contacts?")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
		
        			// The dialog is dismissed first, and only then does the contact write run, on
        			// the UI thread.
        			dialog.cancel();
        			
	            	// add to contact
	            	createContactEntry();
	            }
			})
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
        			dialog.cancel();
	            }
			});
        builder.show();
		}
	};

	// email the branch
	private void emailBranch() {
		// get current email address and phone number
		TelephonyManager tMgr =(TelephonyManager)mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
        // The device's line number and an email from UserEmailFetcher prefill the form so the user
        // can edit them.
        final String currentPhoneNumber = tMgr.getLine1Number();
		final String currentEmail = UserEmailFetcher.getEmail(mMainActivity);
		
		// create dialog form for the email
		final Dialog dialog = new Dialog(mMainActivity);
		dialog.setContentView(R.layout.requestviewing);
		dialog.setTitle("Email Agent");
		
		final EditText nameField = (EditText) dialog.findViewById(R.id.namefield);
		final EditText emailField = (EditText) dialog.findViewById(R.id.emailfield);
		final EditText phoneField = (EditText) dialog.findViewById(R.id.phonefield);
		final EditText messageField = (EditText) dialog.findViewById(R.id.messagefield);

	    //tie the device email and phone number to the request
		emailField.setText(currentEmail);
        phoneField.setText(currentPhoneNumber);
        
		// Widens the dialog to the full window width. It is applied before show().
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		
		Button sendToAgentButton = (Button) dialog.findViewById(R.id.send);
		sendToAgentButton.setOnClickListener(new android.view.View.OnClickListener() {				
			public void onClick(View v) {				
				// Each field becomes an HTML line ending in <br />. Html.fromHtml then turns the
				// joined text into styled text for the email body.
				String name = "Name: " + nameField.getText().toString() + "<br />";
				String email = "Email: " + emailField.getText().toString() + "<br />";
				String phone = "Phone: " + phoneField.getText().toString() + "<br />";
				String message = "Message: " + messageField.getText().toString() + "<br />";
		
				String text = name + email + phone + message;
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
						mBranch.getEmailAddress()});			
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Email from App User");	
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text));
				// The chooser lets the user pick which app sends the message. The recipient is the
				// branch address.
				startActivity(Intent.createChooser(emailIntent, "Send an Email:")); 
				dialog.cancel();
			}
		});
		
		Button cancelSendToAgentButton = (Button) dialog.findViewById(R.id.cancel);
		cancelSendToAgentButton.setOnClickListener(new android.view.View.OnClickListener() {									
			public void onClick(View v) {					
				dialog.cancel();
			}
		});
	}	
	
	private void call() {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// ACTION_CALL dials immediately rather than opening the dialer. If no app handles the
			// intent, the exception is silently ignored.
			callIntent.setData(Uri.parse("tel:" + mBranch.getPhoneNumber())); 
			startActivity(callIntent);
		}
		catch (ActivityNotFoundException e) {
		}
	}
	
	
	@Override
	public void setupTopBar() {
		ShowHideRightButtons(View.GONE, View.GONE, View.GONE, View.GONE);
			
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
		
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("Contact");
		
		mBranchActivityGroup.setBack(1);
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
	    // Unlike the About Us screen, this returns true, so the first back press is consumed after
	    // it is routed through the button.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	    	Button backButton = (Button) findViewById(R.id.Back_Button);
	    	backButton.performClick();
	    	ret = true;
	    }
	    else {
	    	ret = super.onKeyDown(keyCode, event);
	    }
	    return ret;
	}
	
	/**
	 * Left empty so the default back action does nothing. onKeyDown handles back instead.
	 */
	@Override 
    public void onBackPressed() {
		
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
	
	public void EnableSplitButtons() {
		
	}
	
	public void DisableSplitButtons() {
		
	}


}
