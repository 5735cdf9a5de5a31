/*
 * Robolectric tests that drive the app from its start: a location-based search on the Search tab,
 * then a listing opened by id from the results, checking what its details screen, options,
 * documents and favourites show. search sets the shared main and group fields, so it must run
 * before open, tap, started or opened. Failures are produced through StubService, by dropping
 * listings from its live data, cutting a download off, or stopping and restarting it. A new dialog
 * is told apart from an old one by comparing the latest alert dialog with the one seen before the
 * action.
 */
package com.cyverio.gfpropertysales;

import static com.cyverio.gfpropertysales.AppHost.child;
import static com.cyverio.gfpropertysales.AppHost.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubservice.StubService;

/** Issue 4: a listing's details and documents, and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * The launched app. started() pops intents from its shadow, and tests that relaunch must
	 * reassign it.
	 */
	MainActivity main;
	/**
	 * The Search tab's activity group, set by search. tap, open and opened find their screens
	 * through it, so it must be set first.
	 */
	SearchActivityGroup group;

	/** The host's location fix, from GPS. */
	static void fix(Context c, double lat, double lon) {
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The fix reaches listeners registered on the shadowed LocationManager, so it has to come
		// after the screen has asked for location.
		shadowOf(lm).simulateLocation(fix);
	}

	/** From the app's start: Search tab, "Use My Location" at the host's fix, Search. */
	void search(double lat, double lon) {
		main = AppHost.launch();
		group = AppHost.tab(main, 0);
		PropertySearchActivity form = child(group, PropertySearchActivity.class);
		form.findViewById(R.id.location_text_button).performClick();
		// The fix is simulated only after the dialog's first item is clicked, so the location
		// request that choice starts is in place to receive it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		fix(form, lat, lon);
		// The button shows a town once the geocoder shadow resolves the fix. For example,
		// 52.3985,0.263 is within 0.05 degrees of Ely's entry, so it shows "Ely".
		AppHost.waitUntil(() -> text(form, R.id.location_text_button).matches("Ely|Cambridge"));
		form.findViewById(R.id.search_button).performClick();
		ListView list = (ListView) child(group, SearchResultsActivity.class).findViewById(R.id.ListViewId);
		// Rows must be present before any test taps one.
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
	}

	/** Taps the listing's row in the results and waits for its details (or their failure). */
	PropertyDetailsActivity open(String id) {
		tap(id);
		return loaded(group);
	}

	void tap(String id) {
		ListView list = (ListView) child(group, SearchResultsActivity.class).findViewById(R.id.ListViewId);
		AppHost.waitUntil(() -> list.getAdapter() != null);
		// Linear scan for the row whose listing has this id. There is no end check, so the id must
		// be among the results.
		int row = 0;
		while (!((Listing) list.getAdapter().getItem(row)).getUniquePropertyID().equals(id))
			row++;
		// The row's view is built fresh from the adapter, and its position and id are both the row
		// index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/**
	 * Takes the group as a parameter, because favourites open details inside the Favourites tab's
	 * group rather than the Search group.
	 */
	static PropertyDetailsActivity loaded(Activity group) {
		PropertyDetailsActivity details = child(group, PropertyDetailsActivity.class);
		AppHost.waitUntil(() -> details.findViewById(R.id.scrollView1).getVisibility() == View.VISIBLE);
		return details;
	}

	/**
	 * Every row whose label equals the text exactly is clicked. A missing label clicks nothing, so
	 * labels must match the app's spelling.
	 */
	static void option(Activity a, String label) {
		ListView options = (ListView) a.findViewById(R.id.options_listview);
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			if (label.equals(options.getAdapter().getItem(i)))
				options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
	}

	Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call gives the next
		// launch, and waitFor waits until there is one.
		return AppHost.waitFor(() -> shadowOf((Activity) main).getNextStartedActivity());
	}

	static void back(Activity a) {
		a.findViewById(R.id.Back_Button).performClick();
	}

	/** The agent takes a listing off: the service no longer holds it. */
	static void drop(String id) throws Exception {
		// Edits the stub's live JSON in place, so every later request to the service stops
		// returning the listing without a restart.
		JSONArray listings = StubService.data().getJSONArray("Listings");
		for (int i = 0; i < listings.length(); i++)
			if (listings.getJSONObject(i).getString("Id").equals(id))
				listings.remove(i);
	}

	/** The Favourites tab's list once it shows the given count. */
	static ListView favourites(Activity faves, int count) {
		FavouritesResultsActivity screen = child(faves, FavouritesResultsActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.ListViewId);
		// Requiring the child count as well as the adapter count means the rows are laid out, so
		// getChildAt(0) in address and the remove button lookups find a view.
		AppHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
		// The status text depends only on whether the count is zero.
		assertEquals(count == 0 ? "No Favourites Added" : "Select a Favourite to View:", text(screen, R.id.TextStatus));
		return list;
	}

	static String address(ListView list) {
		// Reads only the first laid-out row.
		return ((TextView) list.getChildAt(0).findViewById(R.id.addresslabel)).getText().toString();
	}

	static long served(String file) {
		// Path relative to the working directory. A missing file gives length 0.
		return new File("stubs/data/files", file).length();
	}

	/** The image viewer that a document option opened, holding the whole served file. */
	WebImageViewActivity opened(String file) {
		WebImageViewActivity image = child(group, WebImageViewActivity.class);
		// A download that stopped early leaves a shorter file, which this size comparison catches.
		assertEquals(served(file), new File(image.getIntent().getStringExtra("filepath")).length());
		return image;
	}

	/** The option's download breaks off, then cannot start (each says "Oops"); the next try opens the whole file. */
	WebImageViewActivity failsThenOpens(Activity a, String label, String file) {
		// First failure: the stub breaks the download off partway.
		StubService.cutOff(file);
		fails(a, label);
		// Second failure: with the service stopped, the download cannot start.
		StubService.stop();
		fails(a, label);
		StubService.start();
		// Clearing the cut-off after restarting lets the third try fetch the whole file.
		StubService.cutOff(null);
		option(a, label);
		return opened(file);
	}

	/** Picks an option that downloads a document, and waits for the "Oops" its failure gives. */
	static void fails(Activity a, String label) {
		// Captured first, so an older "Oops" still on record cannot satisfy the wait.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		option(a, label);
		AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& "Oops".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void aListingFromTheResultsShowsItsDetailsGalleryAndDescription() {
		search(52.3985, 0.263);
		PropertyDetailsActivity details = open("GF1001");
		assertEquals("Guide Price £315,000", text(details, R.id.pricelabel));
		assertEquals("Fore Hill, Ely", text(details, R.id.addresslabel));
		assertEquals("3 Bedroom House", text(details, R.id.typelabel));
		assertEquals("A period town house a short walk from the cathedral.", text(details, R.id.Summary_TextView));
		// A listing with no status hides the label, unlike GF1008's " (Under Offer)" later.
		assertEquals(View.GONE, details.findViewById(R.id.statuslabel).getVisibility());
		assertEquals("( 1 of 3 )", text(details, R.id.imagecounter));

		SlowGallery gallery = (SlowGallery) details.findViewById(R.id.gallery);
		// Gallery index 1 is the second image, and the full-screen counter is 1-based, so it reads
		// "2 of 3".
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		PropertyGalleryActivity full = AppHost.startActivity(PropertyGalleryActivity.class, started());
		assertEquals("2 of 3\nTap to close", text(full, R.id.imagecounter));

		option(details, "Full Desciption");
		String description = text(child(group, FullDecriptionActivity.class), R.id.description_textview);
		assertTrue(description, description.startsWith("Fore Hill, Ely") && description.contains("A 3 bedroom house for sale."));
	}

	@Test
	public void documentsAreDownloadedToTheCacheAndOpened() throws Exception {
		search(52.3985, 0.263);
		PropertyDetailsActivity details = open("GF1001");
		option(details, "View EPC");
		// With no activity able to view PDFs, the app reports this in a dialog rather than
		// starting anything.
		AppHost.waitUntil(() -> "No PDF Viewer".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		// Registers a viewer activity for ACTION_VIEW, the default category and the PDF MIME type,
		// so the next view intent resolves and is started.
		ComponentName viewer = new ComponentName("org.example.pdf", "org.example.pdf.Viewer");
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		IntentFilter pdfs = new IntentFilter(Intent.ACTION_VIEW);
		pdfs.addCategory(Intent.CATEGORY_DEFAULT);
		pdfs.addDataType(PropertyDetailsActivity.MIME_TYPE_PDF);
		pm.addIntentFilterForActivity(viewer, pdfs);
		option(details, "View EPC");
		Intent view = started();
		assertEquals(PropertyDetailsActivity.MIME_TYPE_PDF, view.getType());
		assertTrue(view.getData().getPath().endsWith(".pdf"));
		// The view intent points at the downloaded cache file, which must be the full served size.
		assertEquals(served("epc_a.pdf"), new File(view.getData().getPath()).length());

		back(details);
		// GF1002's floor plan is an image, so it opens in the image viewer inside the group.
		option(open("GF1002"), "Floor Plan");
		back(opened("floorplan_a.png"));
		back(child(group, PropertyDetailsActivity.class));
		option(open("GF1003"), "View EPC");
		// GF1003 has more than one EPC, so a document list opens and one entry is picked from it.
		DocumentListActivity documents = child(group, DocumentListActivity.class);
		assertEquals("EPC", text(documents, R.id.title_text));
		option(documents, "EPC 2");
		opened("epc_chart.png");
	}

	@Test
	public void aDownloadThatBreaksOffOrCannotStartSaysOopsAndTheNextTryFetchesTheWholeFile() {
		search(52.3985, 0.263);
		// After the failures and the good try, Back returns from the viewer to the details.
		back(failsThenOpens(open("GF1002"), "Floor Plan", "floorplan_a.png"));
		back(child(group, PropertyDetailsActivity.class));
		option(open("GF1003"), "View EPC");
		failsThenOpens(child(group, DocumentListActivity.class), "EPC 2", "epc_chart.png");
	}

	@Test
	public void leavingTheDetailsBeforeTheyLoadAndComingBackShowsThem() {
		search(52.3985, 0.263);
		// The phone has not yet run the details screen's background work when the user leaves.
		List<Runnable> held = new ArrayList<Runnable>();
		// Tasks handed to AsyncTask are held here instead of run, so the details screen is left
		// with its load still pending.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		tap("GF1001");
		child(group, PropertyDetailsActivity.class);
		// Switching to the Favourites tab is how the user leaves.
		child(AppHost.tab(main, 1), FavouritesResultsActivity.class);
		// Restores normal execution before the held loads run on the real pool.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable r : held)
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		AppHost.tab(main, 0);
		// Coming back to the Search tab, the pending load has finished and the details show.
		assertEquals("Guide Price £315,000", text(loaded(group), R.id.pricelabel));
	}

	@Test
	public void theAgentIsCalledAndEmailedAFriendEmailedAndDirectionsGiven() {
		// A device account lets the email form prefill the sender.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.org", "com.google"));
		// A fix near Cambridge gives results that include GF1008.
		search(52.195, 0.133);
		PropertyDetailsActivity details = open("GF1008");
		assertEquals(" (Under Offer)", text(details, R.id.statuslabel));

		details.findViewById(R.id.callagent).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01632 960100", call.getDataString());

		details.findViewById(R.id.emailagent).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("me@example.org", ((EditText) form.findViewById(R.id.emailfield)).getText().toString());
		((EditText) form.findViewById(R.id.messagefield)).setText("A viewing, please");
		form.findViewById(R.id.send).performClick();
		// The send goes through a chooser, and the mail itself is its EXTRA_INTENT.
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "cambridge@example.co.uk" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Message: A viewing, please"));

		details.findViewById(R.id.emailfriend).performClick();
		mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Found a property", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Hills Road, Cambridge"));

		option(details, "Directions");
		// The fix comes after choosing Directions, so the request that option makes receives it.
		// saddr is the fix and daddr is the listing's position.
		fix(details, 52.2, 0.12);
		assertEquals("http://maps.google.com/maps?saddr=52.2,0.12&daddr=52.195,0.133", started().getDataString());
	}

	@Test
	public void aFavouriteIsAddedThenShownOpenedAndRemovedInTheFavouritesTab() {
		search(52.3985, 0.263);
		PropertyDetailsActivity details = open("GF1001");
		details.findViewById(R.id.fave_Button).performClick();
		// Once added, the remove button shows in place of add.
		assertEquals(View.VISIBLE, details.findViewById(R.id.fave_remove_Button).getVisibility());

		FavouritesActivityGroup faves = AppHost.tab(main, 1);
		ListView list = favourites(faves, 1);
		assertEquals("Fore Hill, Ely", address(list));
		// Clicks the first laid-out row to open the favourite's details inside the Favourites
		// group.
		list.performItemClick(list.getChildAt(0), 0, 0);
		PropertyDetailsActivity favourite = loaded(faves);
		assertEquals("Guide Price £315,000", text(favourite, R.id.pricelabel));

		back(favourite);
		favourites(faves, 1).getChildAt(0).findViewById(R.id.removefave).performClick();
		// Removing asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		favourites(faves, 0);
	}

	@Test
	public void atTheNextStartADeletedFavouriteIsDroppedAndTheOnesAfterItKept() throws Exception {
		search(52.3985, 0.263);
		open("GF1001").findViewById(R.id.fave_Button).performClick();
		back(child(group, PropertyDetailsActivity.class));
		open("GF1003").findViewById(R.id.fave_Button).performClick();
		// GF1003 is gone from the service before the next start refreshes the favourites.
		drop("GF1003");

		main = AppHost.launchAgain();
		// Only GF1001 is left after the refresh.
		ListView list = favourites(AppHost.tab(main, 1), 1);
		assertEquals("Fore Hill, Ely", address(list));
	}

	@Test
	public void inOneProcessASecondRefreshDropsAFavouriteAndAFailedSearchSaysOops() throws Exception {
		search(52.3985, 0.263);
		open("GF1001").findViewById(R.id.fave_Button).performClick();
		back(child(group, PropertyDetailsActivity.class));
		open("GF1003").findViewById(R.id.fave_Button).performClick();
		// The first relaunch refreshes while both listings still exist, so nothing is dropped yet.
		AppHost.launchAgain();
		drop("GF1003");

		// A second relaunch in the same process must still refresh and drop GF1003.
		main = AppHost.launchAgain();
		assertEquals("Fore Hill, Ely", address(favourites(AppHost.tab(main, 1), 1)));

		// With the service stopped, the search fails.
		StubService.stop();
		group = AppHost.tab(main, 0);
		PropertySearchActivity form = child(group, PropertySearchActivity.class);
		form.findViewById(R.id.location_text_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		form.findViewById(R.id.search_button).performClick();
		SearchResultsActivity results = child(group, SearchResultsActivity.class);
		AppHost.waitUntil(() -> "No Properties Found".equals(text(results, R.id.TextStatus)));
		// Advances the main looper's clock by 50 ms so messages due in that time run before the
		// latest dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Oops", shadowOf(oops).getTitle());
		assertEquals("There has been a problem connecting to the property search. Please try again later", shadowOf(oops).getMessage());
	}

	@Test
	public void aListingThatCannotLoadSaysOops() throws Exception {
		search(52.3985, 0.263);
		// The listing stays in the loaded results, but loading its details from the service now
		// fails.
		drop("GF1001");
		PropertyDetailsActivity details = open("GF1001");
		AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Oops", shadowOf(oops).getTitle());
		// On failure, the details layout is hidden rather than shown half-filled.
		assertEquals(View.GONE, details.findViewById(R.id.propdetailslayout).getVisibility());
		// Dismissing the "Oops" takes the user back to the results.
		oops.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		child(group, SearchResultsActivity.class);
	}
}
