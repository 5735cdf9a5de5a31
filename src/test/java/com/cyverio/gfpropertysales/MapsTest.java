/*
 * Robolectric tests for the map screens: the results map, a listing's or a branch's single-pin
 * map, Places Nearby, and a place's contact screen. search enables GPS, runs a location-based
 * search and sets the shared main and group fields, which the other helpers and the
 * current-property checks read. tap projects an overlay item's geo point to screen pixels and
 * sends a touch down and up there, then idles, so balloons and toasts appear before assertions.
 * Place-detail failures come from stopping the stub service or removing the place from its data,
 * and StubService.reset restores it.
 */
package com.cyverio.gfpropertysales;

import static com.cyverio.gfpropertysales.AppHost.child;
import static com.cyverio.gfpropertysales.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.List;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubservice.StubService;

/** Issue 5: the results map, Show on Map, See on Map, Places Nearby and a place's contact screen. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	MainActivity main;
	/**
	 * Set by search. details, places and every child lookup here go through it.
	 */
	SearchActivityGroup group;

	/** From the app's start: Search tab, "Use My Location" at the host's fix, Search. */
	SearchResultsActivity search(double lat, double lon) {
		main = AppHost.launch();
		group = AppHost.tab(main, 0);
		PropertySearchActivity form = child(group, PropertySearchActivity.class);
		LocationManager lm = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled explicitly before the location choice, so the fix simulated
		// afterwards is delivered.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		form.findViewById(R.id.location_text_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		shadowOf(lm).simulateLocation(fix);
		AppHost.waitUntil(() -> text(form, R.id.location_text_button).matches("Ely|Cambridge"));
		form.findViewById(R.id.search_button).performClick();
		SearchResultsActivity results = child(group, SearchResultsActivity.class);
		// Waits on the group's listing list, which the map tests also read, rather than on the
		// results adapter.
		AppHost.waitUntil(() -> group.getListings().size() > 0);
		return results;
	}

	/** The shown details, once their options are listed. */
	PropertyDetailsActivity details() {
		PropertyDetailsActivity details = child(group, PropertyDetailsActivity.class);
		// Options are listed only once the details are loaded, so their adapter marks readiness.
		AppHost.waitUntil(() -> ((ListView) details.findViewById(R.id.options_listview)).getAdapter() != null);
		return details;
	}

	/** The details of the nearest listing found at the fix. */
	PropertyDetailsActivity nearest(double lat, double lon) {
		ListView list = (ListView) search(lat, lon).findViewById(R.id.ListViewId);
		AppHost.waitUntil(() -> list.getAdapter() != null);
		// Row 0 is taken as the nearest listing to the fix.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return details();
	}

	static void option(Activity a, String label) {
		ListView options = (ListView) a.findViewById(R.id.options_listview);
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			if (label.equals(options.getAdapter().getItem(i)))
				options.performItemClick(null, i, i);
	}

	/** Places Nearby for the dialog's type; waits for the search to end. */
	LocalPlacesActivity places(int type) {
		option(details(), "Places Nearby");
		// The dialog's item index chooses the place type. The tests use 0 for a school, 2 for
		// doctors and 4 for airports.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		LocalPlacesActivity places = child(group, LocalPlacesActivity.class);
		// The status reads "Loading" while the search runs, and the wait ends when it changes.
		AppHost.waitUntil(() -> !text(places, R.id.TextStatus).startsWith("Loading"));
		return places;
	}

	static MapView map(Activity a) {
		return (MapView) a.findViewById(R.id.mapview);
	}

	static ItemizedOverlay<?> pins(Activity a) {
		// The pins are the first overlay on the map.
		return (ItemizedOverlay<?>) map(a).getOverlays().get(0);
	}

	/** A finger down and up on the item's marker. */
	static void tap(Activity a, OverlayItem item) {
		MapView map = map(a);
		// The touch lands 10 pixels above the item's projected point. Down at time 0 and up at 50
		// ms form one tap.
		Point p = map.getProjection().toPixels(item.getPoint(), null);
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
		AppHost.idle();
	}

	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void resultsMapShowsPinsWhoseBalloonOpensTheListing() {
		search(52.3985, 0.263).findViewById(R.id.map_display_uibutton).performClick();
		SearchResultsMapActivity mapScreen = child(group, SearchResultsMapActivity.class);
		// One pin per listing in the results.
		assertEquals(group.getListings().size(), pins(mapScreen).size());

		Listing second = group.getListings().get(1);
		// Pin index 1 matches listing 1, and its balloon shows that listing's price qualifier,
		// type and address.
		tap(mapScreen, pins(mapScreen).getItem(1));
		assertEquals(second.getPriceQualifier(), text(mapScreen, R.id.balloon_item_price));
		assertEquals(second.getPropertyType(), text(mapScreen, R.id.balloon_item_type));
		assertEquals(second.getDisplayAddress(), text(mapScreen, R.id.balloon_item_address));

		// The balloon is the map's first child, and clicking it opens that listing's details.
		map(mapScreen).getChildAt(0).performClick();
		details().findViewById(R.id.Back_Button).performClick();
		// Going Back from the details leaves the group's current property as the tapped listing.
		assertEquals(second.getUniquePropertyID(), group.getCurrentProperty().getUniquePropertyID());
		child(group, SearchResultsMapActivity.class).findViewById(R.id.Back_Button).performClick();
		child(group, SearchResultsActivity.class);
	}

	@Test
	public void showOnMapCentresTheListingAndATapShowsItsAddress() {
		option(nearest(52.3985, 0.263), "Show on Map");
		Listing listing = group.getCurrentProperty();
		SimpleMapActivity mapScreen = child(group, SimpleMapActivity.class);
		// The centre is in microdegrees, taken by truncating the cast. For example, 52.3985
		// becomes 52398500.
		assertEquals((int) (listing.getLatitude() * 1E6), map(mapScreen).getMapCenter().getLatitudeE6());
		assertEquals((int) (listing.getLongitude() * 1E6), map(mapScreen).getMapCenter().getLongitudeE6());
		tap(mapScreen, pins(mapScreen).getItem(0));
		assertEquals(listing.getDisplayAddress(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void seeOnMapShowsTheBranch() {
		main = AppHost.launch();
		BranchActivityGroup branches = AppHost.tab(main, 4);
		ListView list = (ListView) child(branches, BranchListActivity.class).findViewById(R.id.options_listview);
		// Position 1 is the second branch.
		list.performItemClick(null, 1, 1);
		child(branches, BranchActivity.class).findViewById(R.id.seeonmap).performClick();
		SimpleMapActivity mapScreen = child(branches, SimpleMapActivity.class);
		Branch branch = branches.getCurrentBranch();
		assertEquals((int) (branch.getLatitude() * 1E6), map(mapScreen).getMapCenter().getLatitudeE6());
		tap(mapScreen, pins(mapScreen).getItem(0));
		// The toast begins with the branch's street and city.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(branch.getStreet() + ", " + branch.getCity()));
	}

	@Test
	public void placesNearbyShowPinsWhoseBalloonOpensThePlaceContactScreen() {
		nearest(52.3985, 0.263);
		LocalPlacesActivity places = places(0);
		// This status shows when places were found.
		assertEquals("Closest Places Shown below:", text(places, R.id.TextStatus));
		assertEquals(1, pins(places).size());
		tap(places, pins(places).getItem(0));
		assertEquals("Cathedral Primary School", text(places, R.id.balloon_item_price));
		assertEquals("Market Street, Ely", text(places, R.id.balloon_item_type));

		// The place's balloon opens its contact screen.
		map(places).getChildAt(0).performClick();
		PlaceContactActivity place = child(group, PlaceContactActivity.class);
		assertEquals("Cathedral Primary School", text(place, R.id.Name_TextView));
		assertEquals("Market Street, Ely", text(place, R.id.Address_TextView));
		assertEquals("01632 960309", text(place, R.id.Phone_TextView));
		assertTrue(text(place, R.id.Website_TextView).endsWith("/pages/place.html"));
		// The rating is compared with a 0.01 tolerance.
		assertEquals(4.3f, ((RatingBar) place.findViewById(R.id.Rating_Bar)).getRating(), 0.01);

		place.findViewById(R.id.call).performClick();
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01632 960309", call.getDataString());
		place.findViewById(R.id.openwebsite).performClick();
		assertEquals(text(place, R.id.Website_TextView), started().getDataString());
		place.findViewById(R.id.Address_TextView).performClick();
		// The positive button confirms adding the place to contacts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		List<ContentProviderOperation> ops = shadowOf(place.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		// Five operations, with the postal row last.
		assertEquals(5, ops.size());
		ContentValues postal = ops.get(4).resolveValueBackReferences(new ContentProviderResult[] { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/1")) }, 5);
		assertEquals(StructuredPostal.CONTENT_ITEM_TYPE, postal.getAsString(ContactsContract.Data.MIMETYPE));
		// The place's address goes in whole as the formatted address, so the street column stays
		// unset.
		assertEquals("Market Street, Ely", postal.getAsString(StructuredPostal.FORMATTED_ADDRESS));
		assertEquals((Integer) StructuredPostal.TYPE_WORK, postal.getAsInteger(StructuredPostal.TYPE));
		assertNull(postal.get(StructuredPostal.STREET));
		assertEquals("You've added Cathedral Primary School to your contacts.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPlaceWhoseDetailsCannotBeHadSaysSoAndTheMapStaysInUse() throws Exception {
		nearest(52.3985, 0.263);
		LocalPlacesActivity places = places(0);
		tap(places, pins(places).getItem(0));
		String failed = "This place's details could not be loaded. Please try again later.";
		// With the service down, opening the place's details fails.
		StubService.stop();
		map(places).getChildAt(0).performClick();
		AppHost.waitUntil(() -> failed.equals(text(places, R.id.TextStatus)));
		// The cover is hidden after the failure, so the map can still be used.
		assertEquals(View.GONE, places.findViewById(R.id.cover).getVisibility());

		// The service answers again, but no longer knows the place.
		StubService.start();
		JSONArray known = StubService.data().getJSONArray("Places");
		// Iterates backwards so removing an entry does not skip the one after it.
		for (int i = known.length() - 1; i >= 0; i--)
			if (known.getJSONObject(i).getString("name").equals("Cathedral Primary School"))
				known.remove(i);
		map(places).getChildAt(0).performClick();
		AppHost.waitUntil(() -> failed.equals(text(places, R.id.TextStatus)));
		assertEquals(View.GONE, places.findViewById(R.id.cover).getVisibility());

		// Restores the stub's data, so the next click opens the place.
		StubService.reset();
		map(places).getChildAt(0).performClick();
		assertEquals("Cathedral Primary School", text(child(group, PlaceContactActivity.class), R.id.Name_TextView));
	}

	@Test
	public void placeTypesFollowTheirRules() {
		nearest(52.3985, 0.263);
		// No doctors are near the Ely fix.
		assertEquals("No Local Places Found", text(places(2), R.id.TextStatus));

		// Doctors leave out other health places (a pharmacy is near too); airports match by name.
		nearest(52.195, 0.133);
		LocalPlacesActivity places = places(2);
		assertEquals(1, pins(places).size());
		// A pin's title is the place's name and address joined by a colon.
		assertEquals("Hills Road Surgery:Hills Road, Cambridge", pins(places).getItem(0).getTitle());
		places.findViewById(R.id.Back_Button).performClick();
		assertEquals("Cambridge City Airport:Newmarket Road, Cambridge", pins(places(4)).getItem(0).getTitle());
	}
}
