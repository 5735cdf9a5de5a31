/*
 * Robolectric tests that drive the search tab the way a user would. They choose or type a
 * location, run a search, page and sort the results, filter them, reopen recent searches and force
 * an app-data refresh. The group's current child changes as screens are pushed, so the helpers
 * always read it again through child() and never keep a screen. click() and the dialog clicks are
 * followed by AppHost.idle() so that posted work runs before the next step. dialog() and status()
 * wait for new state rather than reading at once, because searches and geocoding finish later.
 */
package com.cyverio.gfpropertysales;

import static com.cyverio.gfpropertysales.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubservice.StubService;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts from a fresh launch with the
	 * search tab selected.
	 */
	MainActivity main = AppHost.launch();
	SearchActivityGroup group = AppHost.tab(main, 0);

	Activity child() {
		return group.getCurrentActivity();
	}

	void click(int id) {
		child().findViewById(id).performClick();
		AppHost.idle();
	}

	/**
	 * The last dialog that dialog() returned. Keeping it lets a second wait for the same title
	 * skip the dialog already handled.
	 */
	AlertDialog shown;

	/** Waits for a new dialog with this title. */
	AlertDialog dialog(String title) {
		return shown = AppHost.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != shown && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
		});
	}

	/**
	 * Item 0 is the device's own location, 1 opens the typed-location prompt and 2 picks the
	 * default location, which the tests show as Cambridge.
	 */
	void chooseLocation(int item) {
		click(R.id.location_text_button);
		shadowOf(dialog("Choose Location")).clickOnItem(item);
		AppHost.idle();
	}

	void typeLocation(String town) {
		chooseLocation(1);
		AlertDialog d = dialog("Type My Own Location");
		((EditText) shadowOf(d).getView()).setText(town);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** Waits for the results screen's status line to change from old and returns it. */
	String status(String old) {
		return AppHost.waitFor(() -> {
			if (!(child() instanceof SearchResultsActivity))
				return null;
			TextView t = (TextView) child().findViewById(R.id.TextStatus);
			String s = t.getText().toString();
			return t.getVisibility() == View.VISIBLE && s.length() > 0 && !s.equals(old) ? s : null;
		});
	}

	/** Each row as the list shows it: bedrooms and type | price | address | distance. */
	List<String> rows() {
		ListView list = (ListView) child().findViewById(R.id.ListViewId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			if (list.getAdapter().getItem(i) != null)
				rows.add(text(row, R.id.bedroomlabel) + "|" + text(row, R.id.pricelabel) + "|" + text(row, R.id.addresslabel) + "|" + text(row, R.id.distancelabel));
		}
		return rows;
	}

	@Test
	public void aTypedTownIsGeocodedAndItsListingsShownNearestFirst() {
		typeLocation("Ely");
		click(R.id.search_button);

		assertEquals("Showing 3 of 3 results", status(""));
		assertEquals(Arrays.asList("3 bedroom House|Guide Price £315,000|Fore Hill, Ely|0.1 miles",
				"2 bedroom Flat|Guide Price £210,000|Broad Street, Ely|0.2 miles",
				"2 bedroom Bungalow|Offers over £289,000|Lynn Road, Ely|0.3 miles"), rows());
	}

	@Test
	public void myLocationShowsItsAddressAndSearchesFromTheFix() {
		LocationManager lm = (LocationManager) child().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		chooseLocation(0);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A fix placed at Fore Hill, which is why that listing is 0.0 miles away below, against
		// 0.1 miles from the typed town.
		fix.setLatitude(52.3975);
		fix.setLongitude(0.264);
		shadowOf(lm).simulateLocation(fix);
		// The location button changes to the town name only once the fix has been turned into an
		// address.
		AppHost.waitUntil(() -> "Ely".equals(text(child(), R.id.location_text_button)));
		click(R.id.search_button);

		assertEquals("Showing 3 of 3 results", status(""));
		assertEquals("3 bedroom House|Guide Price £315,000|Fore Hill, Ely|0.0 miles", rows().get(0));
	}

	@Test
	public void aDefaultLocationSearchesItsFooterLoadsTheNextPageAndSortReorders() {
		chooseLocation(2);
		assertEquals("Cambridge", text(child(), R.id.location_text_button));
		click(R.id.search_button);
		// The first page holds 20 of the 22 listings, so the footer offers the remaining 2.
		assertEquals("Showing 20 of 22 results", status(""));

		ListView list = (ListView) child().findViewById(R.id.ListViewId);
		View footer = list.getAdapter().getView(20, null, list);
		assertEquals("Click Here To Load Next 2 Properties...", text(footer, R.id.more_textview));
		list.performItemClick(footer, 20, 0);
		// The footer click loads more rows asynchronously, so the wait must be for the status to
		// move past the old page's text.
		assertEquals("Showing 22 of 22 results", status("Showing 20 of 22 results"));
		assertEquals(22, rows().size());

		// Each sort order runs the search again and returns to the first page of 20, with a
		// different listing first.
		for (int order = 1; order <= 2; order++) {
			click(R.id.sort_uibutton);
			shadowOf(dialog("Sort")).clickOnItem(order);
			assertEquals("Showing 20 of 22 results", status(""));
			assertEquals(order == 1 ? "Studio Flat|Offers over £198,000|Newnham Road, Cambridge|0.6 miles"
					: "5 bedroom House|Guide Price £1,250,000|Trumpington Road, Cambridge|0.9 miles", rows().get(0));
		}
	}

	@Test
	public void theFilterNarrowsTheResultsOnApplyAndBackDropsItsEdits() {
		chooseLocation(2);
		click(R.id.search_button);
		assertEquals("Showing 20 of 22 results", status(""));

		click(R.id.filter_uibutton);
		click(R.id.property_type_uibutton);
		shadowOf(dialog("Property Type")).clickOnItem(1);
		// Back leaves the filter without applying it: the results stay at 20 of 22, and reopening
		// it shows the type as Any again.
		click(R.id.Back_Button);
		assertEquals("Showing 20 of 22 results", status(""));

		click(R.id.filter_uibutton);
		assertEquals("Any", text(child().findViewById(R.id.property_type_uibutton), R.id.title));
		click(R.id.property_type_uibutton);
		shadowOf(dialog("Property Type")).clickOnItem(1);
		ViewGroup prices = (ViewGroup) child().findViewById(R.id.price_tableview);
		prices.getChildAt(0).performClick();
		// Item 13 of the minimum price list is £400,000. The maximum price is left as No Maximum.
		shadowOf(dialog("Minimum Price")).clickOnItem(13);
		assertEquals("£400,000", text(prices.getChildAt(0), R.id.subtitle));
		assertEquals("No Maximum", text(prices.getChildAt(1), R.id.subtitle));
		((ViewGroup) child().findViewById(R.id.bedrooms_tableview)).getChildAt(1).performClick();
		shadowOf(dialog("Maximum Bedrooms")).clickOnItem(5);
		click(R.id.custom_one_right_button);

		// Only 8 listings match the type, minimum price and maximum-bedroom limits, and each is a
		// 3 or 4 bedroom House.
		assertEquals("Showing 8 of 8 results", status(""));
		for (String row : rows())
			assertTrue(row, row.matches("[34] bedroom House\\|.*"));
	}

	@Test
	public void recentSearchesListTheLastSearchesAndOneRunsAgain() {
		typeLocation("Ely");
		click(R.id.search_button);
		status("");
		click(R.id.Back_Button);
		chooseLocation(2);
		click(R.id.search_button);
		status("");
		click(R.id.Back_Button);
		click(R.id.recent_searches_button);

		// The recent-searches screen is pushed first and filled later, so the wait is for its list
		// to have an adapter.
		ListView list = (ListView) AppHost.waitFor(() -> child() instanceof RecentSearchesActivity
				&& ((ListView) child().findViewById(R.id.ListViewId)).getAdapter() != null ? child().findViewById(R.id.ListViewId) : null);
		assertEquals(2, list.getAdapter().getCount());
		// Ely was searched first and sits at position 1, so the newest search comes first.
		View ely = list.getAdapter().getView(1, null, list);
		assertEquals("Buy in Ely within 2 miles", text(ely, R.id.placenamelabel));
		assertEquals("Bedrooms: Studio - No Maximum", text(ely, R.id.bedslabel));
		list.performItemClick(ely, 1, 0);
		assertEquals("Showing 3 of 3 results", status(""));
	}

	@Test
	public void searchingWithNoLocationChosenAsksForOne() {
		click(R.id.search_button);
		assertEquals("Please choose a location first", shadowOf(dialog("Oops")).getMessage());
	}

	@Test
	public void withoutCachedPropertyTypesAButtonRefreshesTheAppData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		String types = "PropertySales_gorilla_propertytypes", id = "PropertySales_gorilla_deviceid";
		// With the cached property types removed, the filter button has nothing to show and starts
		// an app-data update instead.
		prefs.edit().remove(types).commit();
		click(R.id.filter_button);
		assertEquals("Attempting App Update...", text(child(), R.id.LoadingLabel));
		dialog("Update Successful");
		assertTrue(prefs.getString(types, "").contains("House"));

		// Removing the device id as well makes the update fetch a new one from the service, here
		// 2.
		prefs.edit().remove(types).remove(id).commit();
		click(R.id.filter_button);
		dialog("Update Successful");
		assertEquals(2, prefs.getInt(id, -1));

		// With the service down, both refreshes fail with a Poor Connection dialog, whether or not
		// a device id is stored.
		StubService.stop();
		prefs.edit().remove(types).commit();
		click(R.id.filter_button);
		dialog("Poor Connection");
		prefs.edit().remove(types).remove(id).commit();
		click(R.id.filter_button);
		dialog("Poor Connection");
	}

	@Test
	public void onlyBackAtTheSearchFormSendsTheAppToTheBackground() {
		// A non-back key is passed on without effect; only back while the search form is showing
		// moves the task to the background.
		group.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(((ShadowActivity) Shadow.extract(main)).isTaskMovedToBack());
		group.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(((ShadowActivity) Shadow.extract(main)).isTaskMovedToBack());
	}
}
