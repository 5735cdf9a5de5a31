/*
 * Shows one property listing inside a tab group whose parent is either the search group or the
 * favourites group, chosen each time by comparing the parent's title with "SearchActivityGroup".
 * onResume binds the top bar, picks an image height from screen density and starts
 * PropertyDetailsTask, which fetches full details in the background when the listing has no branch
 * id yet and then fills labels, the image gallery, contact buttons and an options list on the UI
 * thread. Options open child screens through the parent group, download a single EPC or floor plan
 * document into a cache folder, or ask for the device location to start directions. The fields
 * mFileType, mFileToOpen and cacheDir carry state from an option click into DownloadFileAsync and
 * the display methods, which reset the type afterwards.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.gesture.GestureOverlayView;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyverio.gfpropertysales.GetCurrentLocation.LocationResult;
import com.cyverio.gfpropertysales.TabGroupActivity.AnimationType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class PropertyDetailsActivity extends Activity implements INavigationBar {

	/**
	 * Used both to open a downloaded PDF and, in canDisplayPdf, to ask the package manager whether
	 * any viewer for this type is installed.
	 */
	public static final String MIME_TYPE_PDF = "application/pdf";

	MainActivity mMainActivity = null;

	Toast mToast = null;

	final String FAVOURITE_BUTTON_YES = "Remove Favourite";
	final String FAVOURITE_BUTTON_NO = "Add to Favourite";

	/**
	 * Set to Yes when the add-favourite button is pressed.
	 */
	eFavourite mIsFavourite;

	GetCurrentLocation mMyLocation = new GetCurrentLocation();

	/**
	 * Written by PropertyDetailsTask from the result of setupPropertyDetails. If that call throws,
	 * the catch leaves the earlier value, which starts as true.
	 */
	private boolean mSuccessfulSetup = true;
	/**
	 * Set on each single-document click, to a "PropertyCacheDocuments" folder on external storage
	 * when it is mounted and to the app cache folder otherwise. DownloadFileAsync reads it to
	 * place its output, so it must be set before that task starts.
	 */
	private File cacheDir;

	/**
	 * Pixel height of each gallery image, set in onResume from screen density: 320 for high, 170
	 * for medium, 90 for low and 320 for any other density.
	 */
	int mImageHeight;

	/**
	 * Both are filled by setupButtons from the branch; call() and the send button in EmailBranch
	 * read them and stay at "" when the branch has no value.
	 */
	String mBranchPhoneNumber = "";
	String mBranchEmail = "";

	/**
	 * Labels in display order. The click handler matches the clicked label against the constants
	 * below, so the label text, not the position, decides the action.
	 */
	ArrayList<String> mOptions = new ArrayList<String>();
	ListView mOptionsListView = null;
	final String FULL_DESCIPTION_TEXT = "Full Desciption";
	final String PLACES_NEARBY = "Places Nearby";
	final String VIEW_EPC_TEXT = "View EPC";
	final String FLOOR_PLAN_TEXT = "Floor Plan";
	final String SHOW_ON_MAP_TEXT = "Show on Map";
	final String DIRECTIONS_TEXT = "Directions";

	// Location Finding Variables

	final Handler locationHandler = new Handler();
	/**
	 * Callback handed to GetCurrentLocation by GetMyLocation. It first hides the "Finding
	 * Location" overlay, then builds a directions address with the device position as start
	 * (saddr) and the listing position as destination (daddr).
	 */
	public LocationResult locationResult = new LocationResult() {
		@Override
		public void gotLocation(Location location) {
			HideLoadingBar();
			if (location != null) {
				// it worked, launch google maps with directions to the property.
				Intent mapIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?saddr="
								+ location.getLatitude() + ","
								+ location.getLongitude() + "&daddr="
								+ mListing.getLatitude() + ","
								+ mListing.getLongitude()));
				// Names the maps app component explicitly, so the intent goes straight to that app
				// instead of through a chooser.
				mapIntent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				startActivity(mapIntent);
			} else {
				// A null location means the lookup gave up, so the user is told to check
				// connection and location services.
				displayMessage("Cannot get your location",
						"Please make sure you have a connection and you have location services turned on.");
			}
		}
	};

	/**
	 * Created in setupPropertyDetails with the display width, used by ImageAdapter for every
	 * gallery image and emptied in onPause.
	 */
	public ImageLoader mImageLoader;

	/**
	 * Made fresh for each download by showDownloadingDialog, then updated and dismissed by
	 * DownloadFileAsync.
	 */
	ProgressDialog mProgress;

	/**
	 * The bracketed prefix from splitUrl, such as ".pdf". It is compared lower-cased to pick PDF
	 * or image display and is appended to the cache file name; the display methods reset it to "".
	 */
	String mFileType;
	/**
	 * Absolute path set in DownloadFileAsync.doInBackground and read in onPostExecute, which then
	 * clears it.
	 */
	String mFileToOpen;

	/**
	 * Starts as the parent group's current property and is replaced by the fully fetched record
	 * when its branch id is 0.
	 */
	Listing mListing;
	UITableView mOptionsTableView;
	Context mCxt;

	/**
	 * Only sets up the window and layout; all data loading happens in onResume so it runs again
	 * each time the screen returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, as the platform
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.propertydetails);

	}

	/**
	 * Runs on the PropertyDetailsTask background thread. It finds MainActivity, builds the image
	 * loader, takes the current listing from the parent group, fetches full details over the
	 * network when the branch id is 0, and returns true when a listing is available. A failed
	 * fetch sets mListing to null and returns false, which makes onPostExecute show the error
	 * path.
	 */
	private boolean setupPropertyDetails() {
		mCxt = this;

		// Must come first: the fetch below needs mMainActivity.getDeviceId().
		getMainActivity();

		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();

		mImageLoader = new ImageLoader(mCxt.getApplicationContext(),
				displayWidth);

		// The parent is known only by its title; any title other than "SearchActivityGroup" is
		// treated as the favourites group and cast to it.
		if (getParent().getTitle().toString().equals("SearchActivityGroup")) {
			SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
			mListing = parentActivity.getCurrentProperty();
		} else {
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
			mListing = parentActivity.getCurrentProperty();
		}

		// This method is off the UI thread, so the overlay is shown through runOnUiThread. It
		// appears only when details still have to be fetched, and any exception while showing it
		// is ignored.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mListing == null || mListing.getBranchId() == 0) {
						ShowLoadingBar("Loading");
					}
				} catch (Exception e) {

				}
			}
		});

		// A branch id of 0 marks a listing that lacks full details; the record is fetched from the
		// server address in the url resource, with the device id and the AppInstanceID integer
		// resource.
		if (mListing.getBranchId() == 0) {

			Resources res = getResources();
			SearchFactory sf = new SearchFactory();
			try {
				mListing = sf.getListingDetails(mListing, getResources()
						.getString(R.string.url), mMainActivity.getDeviceId(),
						res.getInteger(R.integer.AppInstanceID));
			} catch (Exception e) {
				mListing = null;
			}
		}

		if (mListing != null) {
			// Only a successful setup clears the places data held by the parent group.
			ClearPlacesBundle();
			return true;
		} else {
			return false;
		}
	}

	// When starting a normal activity, just getParent() can be used to retrieve
	// the mainActivity.
	// For activities inside the tab Activity group, the parents have to be
	// traversed in order to get to the mainActivity
	private void getMainActivity() {

		// Climbs parent links to the top; for example this screen, then its tab group, then the
		// main activity. The topmost activity has to be a MainActivity, or the cast throws
		// ClassCastException.
		Activity tempActivity = this;
		while (tempActivity.getParent() != null) {
			tempActivity = tempActivity.getParent();
		}
		mMainActivity = (MainActivity) tempActivity;
	}

	/**
	 * Each resume rebinds the top bar, recomputes the image height and reloads the listing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Bound before the task runs, so the back button works while details are still loading.
		setupTopBar();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int density = metrics.densityDpi;

		// Only the three exact density constants are matched; any other value, including higher
		// densities, falls to 320.
		if (density == DisplayMetrics.DENSITY_HIGH) {
			mImageHeight = 320;
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			mImageHeight = 170;
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			mImageHeight = 90;
		} else {
			mImageHeight = 320;
		}

		try {
			// An AsyncTask instance can run only once, so a new task is made on every resume; any
			// exception from starting it is ignored.
			new PropertyDetailsTask().execute();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		// The loader's cache is emptied whenever the screen leaves the foreground; the loader is
		// made by the details task, which may not have run yet.
		if (mImageLoader != null)
			mImageLoader.clearCache();
		super.onPause();
	}

	/**
	 * The two group types name this method differently, so each is cast and called on its own.
	 */
	private void ClearPlacesBundle() {
		if (getParent().getTitle().toString().equals("SearchActivityGroup")) {
			SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
			parentActivity.clearPlacesBundle();
		} else {
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
			parentActivity.ClearPlacesBundle();
		}
	}

	/**
	 * ACTION_CALL with a tel: URI dials the branch number without a confirmation step; a missing
	 * handler is silently ignored.
	 */
	private void call() {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + mBranchPhoneNumber));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Opens a form dialog on the main activity, prefilled with the device line number and account
	 * email. Send turns the four fields into one "Label: value<br />" line each, for example
	 * "Name: Ann<br />", converts the HTML with Html.fromHtml and offers the result through a
	 * chooser addressed to mBranchEmail with the subject "App Query".
	 */
	private void EmailBranch() {

		TelephonyManager tMgr = (TelephonyManager) mMainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Either value may come back empty; the fields are only a starting point and stay
		// editable.
		String currentPhoneNumber = tMgr.getLine1Number();
		String currentEmail = UserEmailFetcher.getEmail(mMainActivity);

		final Dialog dialog = new Dialog(mMainActivity);
		dialog.setContentView(R.layout.requestviewing);
		dialog.setTitle("Email Agent");

		final EditText nameField = (EditText) dialog
				.findViewById(R.id.namefield);
		final EditText emailField = (EditText) dialog
				.findViewById(R.id.emailfield);
		final EditText phoneField = (EditText) dialog
				.findViewById(R.id.phonefield);
		final EditText messageField = (EditText) dialog
				.findViewById(R.id.messagefield);

		emailField.setText(currentEmail);
		phoneField.setText(currentPhoneNumber);

		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);

		dialog.show();
		Button sendToAgentButton = (Button) dialog.findViewById(R.id.send);
		sendToAgentButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String nameLine = "Name: " + nameField.getText().toString()
						+ "<br />";
				String emailLine = "Email: " + emailField.getText().toString()
						+ "<br />";
				String phoneLine = "Phone: " + phoneField.getText().toString()
						+ "<br />";
				String messageLine = "Message: "
						+ messageField.getText().toString() + "<br />";

				String body = nameLine + emailLine + phoneLine + messageLine;

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { mBranchEmail });

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"App Query");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						Html.fromHtml(body));

				startActivity(android.content.Intent.createChooser(emailIntent,
						"Send an Email:"));
				// The dialog closes as soon as the chooser is started, whether or not a mail is
				// actually sent.
				dialog.cancel();
			}
		});

		Button cancelSendToAgentButton = (Button) dialog
				.findViewById(R.id.cancel);
		cancelSendToAgentButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}

		});
	}

	/**
	 * Looks up the branch by the listing's branch id in whichever group is the parent.
	 */
	private Branch getBranch() {

		Branch branch;
		if (getParent().getTitle().toString().equals("SearchActivityGroup")) {
			SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
			branch = parentActivity.getBranch(mListing.getBranchId());
		} else {
			FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
			parentActivity.getBranch(mListing.getBranchId());
			branch = parentActivity.getBranch(mListing.getBranchId());
		}

		return branch;
	}

	/**
	 * Called from PropertyDetailsTask.onPostExecute once mListing holds full details. It hides the
	 * call and email-agent buttons when the branch lacks a number or address, rebuilds the option
	 * list and wires every click handler.
	 */
	private void setupButtons() {

		Button callAgentButton = (Button) findViewById(R.id.callagent);
		Button emailAgentButton = (Button) findViewById(R.id.emailagent);
		Button emailFriendButton = (Button) findViewById(R.id.emailfriend);

		Branch branch = getBranch();

		// A null or empty address hides the button and leaves mBranchEmail at "".
		if (branch.getEmailAddress() != null
				&& !branch.getEmailAddress().equals("")) {
			mBranchEmail = branch.getEmailAddress();
		} else {
			emailAgentButton.setVisibility(View.GONE);
		}

		if (branch.getPhoneNumber() != null
				&& !branch.getPhoneNumber().equals("")) {
			mBranchPhoneNumber = branch.getPhoneNumber();
			callAgentButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					call();

				}
			});
		} else {
			callAgentButton.setVisibility(View.GONE);
		}

		// Full Description, Show on Map and Directions are always listed; Places Nearby needs a
		// non-zero latitude, and EPC and Floor Plan need at least one URL. For example, latitude
		// 51.5, no EPC and two floor plans give Full Description, Places Nearby, Floor Plan, Show
		// on Map, Directions.
		mOptions = new ArrayList<String>();
		mOptions.add(FULL_DESCIPTION_TEXT);
		if (mListing.getLatitude() != null
				&& mListing.getLatitude().doubleValue() != 0) {
			mOptions.add(PLACES_NEARBY);
		}
		if (mListing.getEpcUrls().size() > 0)
			mOptions.add(VIEW_EPC_TEXT);
		if (mListing.getFloorPlanURLS().size() > 0)
			mOptions.add(FLOOR_PLAN_TEXT);
		mOptions.add(SHOW_ON_MAP_TEXT);
		mOptions.add(DIRECTIONS_TEXT);

		OptionsAdapter adapter = new OptionsAdapter(this,
				R.layout.option_list_item, mOptions);
		mOptionsListView = (ListView) findViewById(R.id.options_listview);
		mOptionsListView.setAdapter(adapter);
		mOptionsListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position,
					long id) {

				if (mOptions.get(position).equals(FULL_DESCIPTION_TEXT)) {

					// Started as a child of the parent group, so it opens inside the same tab; the
					// intent carries no extras.
					Intent intent = new Intent(getApplicationContext(),
							FullDecriptionActivity.class);

					if (getParent().getTitle().toString()
							.equals("SearchActivityGroup")) {
						SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
						parentActivity.startChildActivity(
								"FullDecriptionActivity", intent,
								AnimationType.None);
					} else {
						FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
						parentActivity.startChildActivity(
								"FullDecriptionActivity", intent,
								AnimationType.None);
					}

				} else if (mOptions.get(position).equals(PLACES_NEARBY)) {
					// The dialog shows one array while the type comes from another by the same
					// index, so both arrays must list places in the same order.
					final String[] options = mMainActivity.getResources()
							.getStringArray(R.array.arr_place_options);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mMainActivity);
					builder.setTitle("Select a Type");
					// -1 starts with nothing checked; tapping an entry acts at once without an OK
					// button.
					builder.setSingleChoiceItems(
							R.array.arr_place_options_display, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int choice) {

									// Spaces become underscores and the text is lower-cased; for
									// example "Bus Stop" becomes "bus_stop".
									String type = options[choice].replace(" ",
											"_").toLowerCase();

									Bundle nearestToExtras = new Bundle();

									nearestToExtras.clear();
									nearestToExtras.putDouble("lon",
											mListing.getLongitude());
									nearestToExtras.putDouble("lat",
											mListing.getLatitude());
									nearestToExtras.putString("type", type);

									Intent ntIntent = new Intent(
											getApplicationContext(),
											LocalPlacesActivity.class);
									ntIntent.putExtras(nearestToExtras);

									if (getParent()
											.getTitle()
											.toString()
											.equals("SearchActivityGroup")) {
										SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
										parentActivity.startChildActivity(
												"NearestTo", ntIntent,
												AnimationType.None);
									} else {
										FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
										parentActivity.startChildActivity(
												"NearestTo", ntIntent,
												AnimationType.None);
									}

									dialog.cancel();
								}
							}).setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.cancel();
								}
							});

					final AlertDialog alert = builder.create();
					alert.show();

				} else if (mOptions.get(position).equals(VIEW_EPC_TEXT)) {
					Intent intent = new Intent(v.getContext(),
							DocumentListActivity.class);

					// Exactly one EPC is opened directly; with more, the parent group stores the
					// type name "EPC" and the URL list and shows DocumentListActivity to choose
					// from.
					if (mListing.getEpcUrls().size() == 1) {
						try {

							// Each entry has the form "[type]address"; splitUrl gives the type at
							// index 0 and the address at index 1.
							mFileType = splitUrl(mListing.getEpcUrls().get(0))
									.get(0);
							String url = splitUrl(mListing.getEpcUrls().get(0))
									.get(1);

							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								cacheDir = new File(
										Environment
												.getExternalStorageDirectory(),
										"PropertyCacheDocuments");
							} else {
								cacheDir = mMainActivity.getCacheDir();
							}

							if (!cacheDir.exists())
								cacheDir.mkdirs();

							// The name is the URL's hash code followed by the lower-cased type,
							// for example -12345 and ".PDF" give "-12345.pdf". DownloadFileAsync
							// builds the same name, so a document fetched once is opened from disk
							// on later clicks.
							String filename = String.valueOf(url.hashCode()
									+ mFileType.toLowerCase());
							File f = new File(cacheDir, filename);

							if (f.exists()) {
								if (mFileType.toLowerCase().equals(".pdf")) {
									displayPDF(f);
								} else {
									displayImage(f);
								}
							} else {
								// The task relies on cacheDir and mFileType set just above.
								new DownloadFileAsync().execute(url);
							}
						} catch (Exception e) {
							// Reached for example when an entry has no ']', since splitUrl then
							// throws.
							displayMessage("Oops",
									"This document cannot be opened. Please try again later.");
						}
					} else {

						if (getParent().getTitle().toString()
								.equals("SearchActivityGroup")) {
							SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
							parentActivity.setCurrentDocumentTypeName("EPC");
							parentActivity.setCurrentDocumentUrls(mListing
									.getEpcUrls());
							parentActivity.startChildActivity(
									"DocumentListActivity", intent,
									AnimationType.None);
						} else {
							FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
							parentActivity.setCurrentDocumentTypeName("EPC");
							parentActivity.setCurrentDocumentUrls(mListing
									.getEpcUrls());
							parentActivity.startChildActivity(
									"DocumentListActivity", intent,
									AnimationType.None);
						}
					}
				} else if (mOptions.get(position).equals(FLOOR_PLAN_TEXT)) {
					// Same flow as EPC: one plan opens directly, several go to the list screen
					// with the type name "Floor Plan".
					if (mListing.getFloorPlanURLS().size() == 1) {
						try {
							mFileType = splitUrl(
									mListing.getFloorPlanURLS().get(0)).get(0);
							String url = splitUrl(
									mListing.getFloorPlanURLS().get(0)).get(1);

							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								cacheDir = new File(
										Environment
												.getExternalStorageDirectory(),
										"PropertyCacheDocuments");
							} else {
								cacheDir = mMainActivity.getCacheDir();
							}

							if (!cacheDir.exists())
								cacheDir.mkdirs();

							// Built in two steps, but the result matches the EPC name and the name
							// DownloadFileAsync writes.
							String filename = String.valueOf(url.hashCode());
							File f = new File(cacheDir, filename
									+ mFileType.toLowerCase());

							if (f.exists()) {
								if (mFileType.toLowerCase().equals(".pdf")) {
									displayPDF(f);
								} else {
									displayImage(f);
								}
							} else {
								new DownloadFileAsync().execute(url);
							}
						} catch (Exception e) {
							displayMessage("Oops",
									"This document cannot be opened. Please try again later.");
						}
					} else {
						Intent intent = new Intent(v.getContext(),
								DocumentListActivity.class);

						if (getParent().getTitle().toString()
								.equals("SearchActivityGroup")) {
							SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
							parentActivity.setCurrentDocumentTypeName("Floor Plan");
							parentActivity.setCurrentDocumentUrls(mListing
									.getFloorPlanURLS());
							parentActivity.startChildActivity(
									"DocumentListActivity", intent,
									AnimationType.None);
						} else {
							FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
							parentActivity.setCurrentDocumentTypeName("Floor Plan");
							parentActivity
									.setCurrentDocumentUrls(mListing
											.getFloorPlanURLS());
							parentActivity.startChildActivity(
									"DocumentListActivity", intent,
									AnimationType.None);
						}
					}

				} else if (mOptions.get(position).equals(SHOW_ON_MAP_TEXT)) {

					// Passes the coordinates and display address as extras to the map screen.
					String groupType = getParent().getTitle().toString();

					Intent intent = new Intent(getApplicationContext(),
							SimpleMapActivity.class);
					intent.putExtra("lat", mListing.getLatitude());
					intent.putExtra("lon", mListing.getLongitude());
					intent.putExtra("address", mListing.getDisplayAddress());

					if (groupType.equals("SearchActivityGroup")) {
						SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
						parentActivity.startChildActivity("SimpleMap", intent,
								AnimationType.None);
					} else {
						FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
						parentActivity.startChildActivity("SimpleMap", intent,
								AnimationType.None);
					}

				} else if (mOptions.get(position).equals(DIRECTIONS_TEXT)) {
					// The lookup runs asynchronously; its result arrives in locationResult.
					GetMyLocation();
				}
			}
		});

		emailAgentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				EmailBranch();
			}
		});

		// Both branches build the same HTML table of address, price, type, bedrooms and summary
		// and differ only in the subject line. No recipient is set, so the user chooses one in the
		// email app.
		emailFriendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (getParent().getTitle().toString()
						.equals("SearchActivityGroup")) {

					String priceLabel = mListing.getPriceQualifier();

					StringBuilder sb = new StringBuilder();
					sb.append("<p>Hi</p>")
							.append("<p>I found this property using the "
									+ getResources().getString(R.string.app_name)
									+ " mobile app and I wanted to share it with you.</p>")
							.append("<table>")
							.append("<tr>")
							.append("<td><span style='font-weight:bold'><b>Title:</b> </span></td>")
							.append("<td><span> "
									+ mListing.getDisplayAddress()
									+ "</span></td><br />\n")
							.append("<td><span style='font-weight:bold'><b>Price:</b> </span></td>")
							.append("<td><span> " + priceLabel
									+ "</span></td><br />\n")
							.append("<td><span style='font-weight:bold'><b>Type:</b> </span></td>")
							.append("<td><span> " + mListing.getPropertyType()
									+ "</span></td><br />\n")
							.append("<td><span style='font-weight:bold'><b>Bedrooms:</b> </span></td>")
							.append("<td><span> " + mListing.getBedrooms()
									+ "</span></td><br />\n")
							.append("<td><span style='font-weight:bold'><b>Description:</b> </span></td>")
							.append("<td><span> " + mListing.getSummary()
									+ "</span></td><br />\n")
							.append("</tr>").append("</table>");

					String body = sb.toString();

					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Found a property");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(body));

					startActivity(android.content.Intent.createChooser(
							emailIntent, "Send an Email:"));
				} else {

					String priceLabel = mListing.getPriceQualifier();

					StringBuilder sb = new StringBuilder();
					sb.append("<p>Hi</p>")
							.append("<p>I found this property using the "
									+ getResources().getString(R.string.app_name)
									+ " mobile app and I wanted to share it with you.</p>")
							.append("<table>")
							.append("<tr>")
							.append("<td><span style='font-weight:bold'><b>Title:</b> </span></td>")
							.append("<td><span> "
									+ mListing.getDisplayAddress()
									+ "</span></td><br />\n")
							.append("<td><span style='font-weight:bold'><b>Price:</b> </span></td>")
							.append("<td><span> " + priceLabel
									+ "</span></td><br />\n")
							.append("<td><span style='font-weight:bold'><b>Type:</b> </span></td>")
							.append("<td><span> " + mListing.getPropertyType()
									+ "</span></td><br />\n")
							.append("<td><span style='font-weight:bold'><b>Bedrooms:</b> </span></td>")
							.append("<td><span> " + mListing.getBedrooms()
									+ "</span></td><br />\n")
							.append("<td><span style='font-weight:bold'><b>Description:</b> </span></td>")
							.append("<td><span> " + mListing.getSummary()
									+ "</span></td><br />\n")
							.append("</tr>").append("</table>");

					String body = sb.toString();

					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Check out this property");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(body));

					startActivity(android.content.Intent.createChooser(
							emailIntent, "Send an Email:"));

				}

			}
		});

		// Again, call event listener for call agent
		callAgentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				call();

			}
		});

	}

	/**
	 * Shows the overlay before the request so the user sees "Finding Location" until
	 * locationResult hides it.
	 */
	private void GetMyLocation() {

		ShowLoadingBar("Finding Location");

		mMyLocation.getLocation(this, locationResult,
				new UpdateLocationHandler(), false);
	}

	/**
	 * Passed to GetCurrentLocation; it ignores every message it receives.
	 */
	private class UpdateLocationHandler extends Handler {
		@Override
		public void handleMessage(Message message) {

		}
	};

	/**
	 * Shows the full-screen gesture overlay with its gesture trail hidden, plus the progress bar
	 * and cover, and sets the label text.
	 */
	private void ShowLoadingBar(String label) {

		GestureOverlayView coverAll = (GestureOverlayView) findViewById(R.id.cover_all);
		coverAll.setVisibility(View.VISIBLE);
		coverAll.setGestureVisible(false);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		RelativeLayout cover = (RelativeLayout) findViewById(R.id.cover);
		cover.setVisibility(View.VISIBLE);

		TextView loadingLabel_TextView = (TextView) findViewById(R.id.message_label);
		loadingLabel_TextView.setText(label);
	}

	/**
	 * Hides the same three views ShowLoadingBar shows; the label text is left as it was.
	 */
	private void HideLoadingBar() {

		GestureOverlayView coverAll = (GestureOverlayView) findViewById(R.id.cover_all);
		coverAll.setVisibility(View.GONE);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.GONE);

		RelativeLayout cover = (RelativeLayout) findViewById(R.id.cover);
		cover.setVisibility(View.GONE);
	}

	/**
	 * Skips the first character and splits at the first ']', so "[.jpg]abc" gives ".jpg" and
	 * "abc". With no ']' the index stays -1 and substring throws StringIndexOutOfBoundsException,
	 * which the callers catch.
	 */
	private ArrayList<String> splitUrl(String url) {

		int splitIndex = -1;
		ArrayList<String> returnArray = new ArrayList<String>();

		for (int i = 0; i < url.length(); i++) {
			if (url.toCharArray()[i] == ']') {
				splitIndex = i;
				break;
			}
		}
		returnArray.add(url.substring(1, splitIndex));
		returnArray.add(url.substring(splitIndex + 1, url.length()));
		return returnArray;
	}

	/**
	 * Horizontal style shows the percentage sent by onProgressUpdate. Cancelling the dialog only
	 * dismisses it; the task keeps running.
	 */
	private void showDownloadingDialog() {

		mProgress = new ProgressDialog(mMainActivity);
		mProgress.setMessage("Downloading file..");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setCancelable(true);
		mProgress.show();
	}

	/**
	 * Opens the file through a file URI only when canDisplayPdf finds a viewer, otherwise explains
	 * that one is needed. mFileType is reset either way.
	 */
	private void displayPDF(File file) {

		if (canDisplayPdf(mMainActivity)) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, MIME_TYPE_PDF);

			startActivity(intent);
		} else {
			displayMessage("No PDF Viewer",
					"Please install a PDF Viewer to display this document.");
		}
		mFileType = "";
	}

	/**
	 * Downloads one URL into cacheDir under the hash-and-type name. doInBackground returns null on
	 * success or the exception text on failure, and onPostExecute uses that to report or open the
	 * file.
	 */
	public class DownloadFileAsync extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			showDownloadingDialog();
		}

		@Override
		protected String doInBackground(String... aurl) {

			File outputFile = null;
			InputStream input = null;
			OutputStream output = null;
			try {
				// Has to match the name built in the option click so later clicks find the cached
				// copy.
				String filename = String.valueOf(aurl[0].hashCode()
						+ mFileType.toLowerCase());
				outputFile = new File(cacheDir, filename);
				mFileToOpen = outputFile.getAbsolutePath();
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();
				input = new BufferedInputStream(url.openStream());
				output = new FileOutputStream(outputFile);

				byte data[] = new byte[1024];

				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Progress is the share of the reported content length; for example 512 of
					// 2048 bytes publishes "25".
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));
					output.write(data, 0, count);
				}

				output.flush();
			} catch (Exception e) {
				// A failed or broken-off download is not left under the cache name, and
				// onPostExecute reports it instead of opening the file.
				if (outputFile != null)
					outputFile.delete();
				// The exception text serves as the failure signal for onPostExecute.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (Exception e) {
				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread; a value that fails to parse is ignored.
		 */
		protected void onProgressUpdate(String... progress) {
			try {
				mProgress.setProgress(Integer.parseInt(progress[0]));
			} catch (Exception e) {
			}
		}

		@Override
		protected void onPostExecute(String error) {
			// Dismiss the ProgressDialog after the file has been downloaded
			try {
				mProgress.dismiss();
				File file = new File(mFileToOpen);

				// A failed download is reported. Otherwise any type other than ".pdf", compared
				// without case, is opened as an image.
				if (error != null) {
					displayMessage("Oops",
							"This document cannot be opened. Please try again later.");
				} else if (mFileType.toLowerCase().equals(".pdf")) {
					displayPDF(file);
				} else {
					displayImage(file);
				}
				// Clears the shared state so the next document does not reuse this type or path.
				mFileType = "";
				mFileToOpen = "";
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Opens WebImageViewActivity with the file's absolute path as a child of the parent group,
	 * under the id "SimpleMap". Any failure shows a message, and mFileType is reset either way.
	 */
	private void displayImage(File file) {
		try {

			if (getParent().getTitle().toString()
					.equals("SearchActivityGroup")) {
				SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
				Intent intent = new Intent(mMainActivity,
						WebImageViewActivity.class);
				intent.putExtra("filepath", file.getAbsolutePath());
				parentActivity.startChildActivity("SimpleMap", intent,
						AnimationType.None);
			} else {
				FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
				Intent intent = new Intent(mMainActivity,
						WebImageViewActivity.class);
				intent.putExtra("filepath", file.getAbsolutePath());
				parentActivity.startChildActivity("SimpleMap", intent,
						AnimationType.None);
			}
		} catch (Exception e) {
			displayMessage("Oops",
					"There has been a problem displaying this document. Please try again later");
		}
		mFileType = "";
	}

	/**
	 * Indicates if an installed app can display pdf files.
	 */
	public static boolean canDisplayPdf(Context context) {
		// queryIntentActivities with MATCH_DEFAULT_ONLY lists activities that can take an implicit
		// view intent for this type; a non-empty list means a viewer is installed.
		PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType(MIME_TYPE_PDF);
		return packageManager.queryIntentActivities(testIntent,
				PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * Shows a dismissible one-button alert on the main activity.
	 */
	private void displayMessage(String header, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
		builder.setTitle(header);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.show();
	}

	/**
	 * One gallery page for each image URL of the listing.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {

			return mListing.getImageURLs().size();
		}

		public Object getItem(int position) {

			return position;
		}

		/**
		 * Also updates the "( n of m )" counter as a side effect; position 2 of 5 images shows "(
		 * 3 of 5 )".
		 */
		public long getItemId(int position) {
			TextView imageCount = (TextView) findViewById(R.id.imagecounter);
			imageCount.setText("( " + (position + 1) + " of "
					+ mListing.getImageURLs().size() + " )");
			return position;
		}

		/**
		 * Builds a new page every call: a 50 by 50 spinner centred in a full-size layout, with the
		 * image view added after it so it is drawn on top. The image view uses the density-based
		 * height from onResume, and the loader is asked to fill it from the URL at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			RelativeLayout relLayout = new RelativeLayout(mContext);
			relLayout.setLayoutParams(new Gallery.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			ImageViewNoLayout imageView = new ImageViewNoLayout(mContext);

			ProgressBar progress = new ProgressBar(mContext);

			RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(
					50, 50);
			lpProgress.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
			lpProgress.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, mImageHeight);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);

			mImageLoader.DisplayImage(mListing.getImageURLs().get(position),
					mMainActivity, imageView, false);

			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			relLayout.addView(progress, lpProgress);
			relLayout.addView(imageView, lp);

			return relLayout;
		}
	}

	/**
	 * Inflates a fresh row for every position and puts the option label in txtTitle. The context
	 * must be an Activity because of the cast in getView.
	 */
	public class OptionsAdapter extends ArrayAdapter<String> {
		int layoutResourceId;
		Context context;
		ArrayList<String> options = null;

		public OptionsAdapter(Context context, int layoutResourceId,
				ArrayList<String> options) {
			super(context, layoutResourceId, options);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.options = options;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			View row = inflater.inflate(layoutResourceId, parent, false);

			TextView optionText = (TextView) row.findViewById(R.id.txtTitle);
			optionText.setText(options.get(position));

			return row;
		}
	}

	/**
	 * Runs setupPropertyDetails off the UI thread, then fills the screen or shows the failure path
	 * in onPostExecute.
	 */
	private class PropertyDetailsTask extends
			AsyncTask<Integer, Integer, Void> {


		@Override
		protected Void doInBackground(Integer... params) {

			try {
				mSuccessfulSetup = setupPropertyDetails();
			} catch (Exception e) {
				;
			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Void result) {
			HideLoadingBar();

			// On failure the details layout is hidden, the parent's back state is set and an alert
			// is shown. Its OK button goes back only when the parent is the search group.
			if (!mSuccessfulSetup) {
			
					RelativeLayout propertyDetailsLayout = 
							(RelativeLayout)findViewById(R.id.propdetailslayout);
					propertyDetailsLayout.setVisibility(View.GONE);
					
					if (getParent().getTitle().toString()
							.equals("SearchActivityGroup")) {
						SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
						parentActivity.setBack(3);
					} else {
						FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
						parentActivity.SetBack(3);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mMainActivity);

					builder.setTitle("Oops");
					builder.setMessage("This property could not be loaded. Please try again later.");

					builder.setCancelable(true);
					builder.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (getParent()
											.getTitle()
											.toString()
											.equals("SearchActivityGroup")) {
										SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
										parentActivity.goBack();
									}
								}
							});
					builder.show();
					
				
			} else {

				TextView pricelabel = (TextView) findViewById(R.id.pricelabel);
				TextView addresslabel = (TextView) findViewById(R.id.addresslabel);
				TextView typelabel = (TextView) findViewById(R.id.typelabel);
				TextView summaryTV = (TextView) findViewById(R.id.Summary_TextView);
				TextView statusTv = (TextView) findViewById(R.id.statuslabel);

				pricelabel.setText(mListing.getPriceQualifier());

				addresslabel.setText(mListing.getDisplayAddress());

				summaryTV.setText(Html.fromHtml(mListing.getSummary()));

				String bedroomText = "";

				// Zero bedrooms gives "Studio" only when the type contains "Flat" or "Apartment",
				// for example "Studio Flat"; other zero-bedroom types get an empty prefix, and 3
				// bedrooms give "3 Bedroom House".
				if (mListing.getBedrooms() == 0) {
					if (mListing.getPropertyType().contains("Flat")
							|| mListing.getPropertyType().contains("Apartment")) {
						bedroomText = "Studio";
					}
				} else {
					bedroomText = mListing.getBedrooms() + " Bedroom";
				}

				typelabel.setText(bedroomText + " "
						+ mListing.getPropertyType());

				// Non-empty status is shown in brackets, for example " (Sold)"; empty status hides
				// the label.
				if (!mListing.getStatus().equals("")) {
					statusTv.setText(" (" + mListing.getStatus() + ")");
				} else {
					statusTv.setVisibility(View.GONE);
				}

				// With images the gallery is filled and a tap opens PropertyGalleryActivity
				// directly, outside the group, with the URL list and tapped index; without images
				// the gallery wrapper is hidden.
				if (mListing.getImageURLs().size() > 0) {
					SlowGallery gallery = (SlowGallery) findViewById(R.id.gallery);
					gallery.setAdapter(new ImageAdapter(mCxt));

					gallery.setOnItemClickListener(new OnItemClickListener() {

						public void onItemClick(AdapterView parent, View v,
								int position, long id) {

							Bundle extras = new Bundle();
							extras.putStringArrayList("images",
									mListing.getImageURLs());
							extras.putInt("current", position);
							Intent intent = new Intent(v.getContext(),
									PropertyGalleryActivity.class);
							intent.putExtras(extras);
							startActivity(intent);
						}
					});
				} else {
					FrameLayout galleryWrapper = (FrameLayout) findViewById(R.id.gallery_wrapper);
					galleryWrapper.setVisibility(View.GONE);
				}

				// Needs the loaded listing and its branch, so it runs only on the success path.
				setupButtons();

				// In the search group the favourite buttons are made visible and
				// SetupFavouritesButtons then keeps just one of them; in the favourites group both
				// are hidden.
				if (getParent().getTitle().toString()
						.equals("SearchActivityGroup")) {
					SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
					parentActivity.setBack(3);
					ShowHideRightButtons(View.VISIBLE, View.GONE, View.GONE,
							View.GONE);

					SetupFavouritesButtons();

				} else {
					FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
					parentActivity.SetBack(3);
					ShowHideRightButtons(View.GONE, View.GONE, View.GONE,
							View.GONE);

				}

			}

			// The scroll view is shown whether setup succeeded or failed.
			ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
			sv.setVisibility(View.VISIBLE);
			sv.invalidate();
		}

	}

	/**
	 * Goes back through the parent group; the two group types name the method differently.
	 */
	private ImageButton.OnClickListener BackButtonListener = new ImageButton.OnClickListener() {

		public void onClick(View v) {

			if (getParent().getTitle().toString()
					.equals("SearchActivityGroup")) {
				SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
				parentActivity.goBack();
			} else {
				FavouritesActivityGroup parentActivity = (FavouritesActivityGroup) getParent();
				parentActivity.GoBack();
			}

		}

	};

	/**
	 * Only the search group records the favourite; the button swap and toast happen whichever
	 * group is the parent.
	 */
	private ImageButton.OnClickListener AddFavouritesButtonListener = new ImageButton.OnClickListener() {

		public void onClick(View v) {

			if (getParent().getTitle().toString()
					.equals("SearchActivityGroup")) {
				SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
				parentActivity.addFavourite();
			}

			ImageButton faveImageView = (ImageButton) findViewById(R.id.fave_Button);
			ImageButton removeFaveImageView = (ImageButton) findViewById(R.id.fave_remove_Button);

			faveImageView.setVisibility(View.GONE);
			removeFaveImageView.setVisibility(View.VISIBLE);

			mIsFavourite = eFavourite.Yes;

			Toast.makeText(mMainActivity,
					"You've added this property to your favourites", Toast.LENGTH_SHORT).show();

		}

	};

	/**
	 * Only the search group removes the favourite, passing -1 and the listing's unique id, then
	 * swaps the buttons back and shows a toast.
	 */
	OnClickListener RemoveFavouritesButtonListener = new ImageButton.OnClickListener() {

		public void onClick(View v) {

			if (getParent().getTitle().toString()
					.equals("SearchActivityGroup")) {
				SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
				parentActivity.removeFavourite(-1, mListing.getUniquePropertyID());
			}

			ImageButton faveImageView = (ImageButton) findViewById(R.id.fave_Button);
			ImageButton removeFaveImageView = (ImageButton) findViewById(R.id.fave_remove_Button);

			faveImageView.setVisibility(View.VISIBLE);
			removeFaveImageView.setVisibility(View.GONE);

			Toast.makeText(mMainActivity,
					"You've removed this property from your favourites", Toast.LENGTH_SHORT).show();

		}

	};

	/**
	 * Attaches the back, add and remove listeners; onResume calls it each time the screen returns.
	 */
	@Override
	public void setupTopBar() {

		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);

		ImageButton addFavouritesButton = (ImageButton) findViewById(R.id.fave_Button);
		addFavouritesButton.setOnClickListener(AddFavouritesButtonListener);

		ImageButton removeFavouritesButton = (ImageButton) findViewById(R.id.fave_remove_Button);
		removeFavouritesButton
				.setOnClickListener(RemoveFavouritesButtonListener);
	}

	/**
	 * Applies faveVis to both the add and remove buttons; the other three arguments have no effect
	 * on this screen.
	 */
	@Override
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis,
			int customOneRightVis, int customTwoRightVis) {

		ImageButton faveImageButton = (ImageButton) findViewById(R.id.fave_Button);
		ImageButton removeFaveImageButton = (ImageButton) findViewById(R.id.fave_remove_Button);

		faveImageButton.setVisibility(faveVis);
		removeFaveImageButton.setVisibility(faveVis);
	}

	public void EnableSplitButtons() {
		// No Split Buttons on this screen
	}

	public void DisableSplitButtons() {
		// No Split Buttons on this screen
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// No Split Buttons on this screen
	}

	enum eFavourite {
		Yes, No
	}

	/**
	 * Only in the search group: shows remove when the listing's unique id is already a favourite
	 * and add otherwise, so exactly one of the two is visible.
	 */
	@Override
	public void SetupFavouritesButtons() {

		if (getParent().getTitle().toString()
				.equals("SearchActivityGroup")) {
			ImageButton faveImageView = (ImageButton) findViewById(R.id.fave_Button);
			ImageButton removeFaveImageView = (ImageButton) findViewById(R.id.fave_remove_Button);

			SearchActivityGroup parentActivity = (SearchActivityGroup) getParent();
			
			if (parentActivity.existsInFavourites(mListing.getUniquePropertyID())) {
				faveImageView.setVisibility(View.GONE);
				removeFaveImageView.setVisibility(View.VISIBLE);
			
			} else {
				faveImageView.setVisibility(View.VISIBLE);
				removeFaveImageView.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * The first back key press, with repeat count 0, clicks the on-screen back button so both
	 * routes share one path; repeats and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Button Backbutton = (Button) findViewById(R.id.Back_Button);
			Backbutton.performClick();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// Kills onBackPressed event to prevent application destruction
	@Override
	public void onBackPressed() {
	}

}
