/*
 * Robolectric tests for the About Us, Extras, Contact and social-page tabs, each reached by tab
 * index from a launched app (2 About Us, 3 Extras, 4 Contact, 5 social page). click idles after
 * every click so the posted work it starts runs before the assertions. send and dialog pair a
 * snapshot of the latest alert dialog with a wait for a newer one, and report it as "title:
 * message". Service state is driven through StubService: stopping it for offline and failure paths
 * (always restarted in a finally block so later tests find it running), editing its Branches data
 * before a relaunch, and reading back the calls and feedback it received.
 */
package com.cyverio.gfpropertysales;

import static com.cyverio.gfpropertysales.AppHost.child;
import static com.cyverio.gfpropertysales.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubservice.StubService;

/** Issue 6: About Us, Extras (news, testimonials, feedback), Contact (branches) and the social pages. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

	/**
	 * Idling after the click runs whatever the click posted before the caller asserts.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.idle();
	}

	private static Intent started() {
		// Reads from the application's shadow rather than an activity's, and each call removes the
		// intent it returns, so repeated calls walk through the launches in order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the next dialog after {@code before} and returns its title and message. */
	private static String dialog(AlertDialog before) {
		// waitFor keeps trying until the lambda stops returning null, which happens only once a
		// dialog newer than before exists.
		AlertDialog d = AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before ? ShadowAlertDialog.getLatestAlertDialog() : null);
		// Joined as "title: message", the form every expected string in these tests takes.
		return shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
	}

	private static String aboutUs(MainActivity main) {
		AboutUsActivity about = AppHost.tab(main, 2);
		// The cover is hidden once loading ends, so the text read after this is final.
		AppHost.waitUntil(() -> about.findViewById(R.id.cover_all).getVisibility() == View.GONE);
		return text(about, R.id.about_us_textview);
	}

	@Test
	public void aboutUsShowsTheServiceTextThenTheCachedCopyOffline() {
		String shown = aboutUs(AppHost.launch());
		assertTrue(shown, shown.startsWith("About us\n\nWe are an independent estate agent"));
		StubService.stop();
		try {
			// Relaunched with the service down, the screen must show the same text, taken from the
			// cached copy.
			assertEquals(shown, aboutUs(AppHost.launchAgain()));
		} finally {
			StubService.start();
		}
	}

	@Test
	public void extrasShowsNewsTestimonialsAndSendsFeedback() {
		InfoActivityGroup group = AppHost.tab(AppHost.launch(), 3);
		click(child(group, InfoListActivity.class), R.id.news_button);
		NewsActivity news = child(group, NewsActivity.class);
		LinearLayout items = (LinearLayout) news.findViewById(R.id.news_linearlayout);
		AppHost.waitUntil(() -> items.getChildCount() > 0);
		assertEquals(2, items.getChildCount()); // the item flagged DeleteRecord is left out
		View item = items.getChildAt(0);
		// Title, date and message are joined with single spaces into one string for comparison.
		assertEquals("New Ely branch open 02/04/2012 Our second branch has opened on Market Street, Ely.", text(item, R.id.title_textview)
				+ " " + text(item, R.id.date_created_textview) + " " + text(item, R.id.message_textview));

		click(news, R.id.Back_Button);
		click(child(group, InfoListActivity.class), R.id.testimonials_button);
		TestimonialsActivity testimonials = child(group, TestimonialsActivity.class);
		LinearLayout rows = (LinearLayout) testimonials.findViewById(R.id.testimonials_linearlayout);
		AppHost.waitUntil(() -> rows.getChildCount() > 0);
		assertEquals(2, rows.getChildCount());
		assertEquals("Mr and Mrs Hall", text(rows.getChildAt(0), R.id.blogger_textview));
		assertEquals("Fen Lettings Ltd", text(rows.getChildAt(1), R.id.blogger_textview));

		click(testimonials, R.id.Back_Button);
		click(child(group, InfoListActivity.class), R.id.feedback_button);
		FeedbackActivity feedback = child(group, FeedbackActivity.class);
		assertEquals("Feedback Sent: Thank you for your feedback.", send(feedback, "Ann", "ann@example.com", "Lovely service"));
		// The stub recorded the post as a JSON object with Name, Email and Message.
		assertEquals("{\"Name\":\"Ann\",\"Email\":\"ann@example.com\",\"Message\":\"Lovely service\"}", StubService.feedback().get(0).toString());
		// A successful send clears the form.
		assertEquals("", text(feedback, R.id.namefield));
		click(feedback, R.id.Back_Button);
		click(child(group, InfoListActivity.class), R.id.Back_Button);
		// Back on the Extras list leaves the tab and returns to tab 0.
		assertEquals(0, ((MainActivity) group.getParent()).getTabHost().getCurrentTab());
	}

	/** The user taps a field and types. */
	private static void type(Activity a, int id, String text) {
		TextView field = (TextView) a.findViewById(id);
		// The field must be able to take focus, as a real tap gives it, in case the screen reads
		// the focused view.
		assertTrue(field.requestFocus());
		field.setText(text);
	}

	private static String send(FeedbackActivity feedback, String name, String email, String message) {
		type(feedback, R.id.namefield, name);
		type(feedback, R.id.emailfield, email);
		type(feedback, R.id.messagefield, message);
		// Snapshot taken before the click, so dialog() waits for the new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(feedback, R.id.send_feedback_button);
		return dialog(before);
	}

	@Test
	public void feedbackChecksEachFieldAndReportsAFailedPost() {
		InfoActivityGroup group = AppHost.tab(AppHost.launch(), 3);
		click(child(group, InfoListActivity.class), R.id.feedback_button);
		FeedbackActivity feedback = child(group, FeedbackActivity.class);
		// Each missing or bad field gives its own dialog, and each send waits for a newer one.
		assertEquals("Feedback not valid: Please add a name.", send(feedback, "", "ann@example.com", "Hi"));
		assertEquals("Feedback not valid: Please add an email address.", send(feedback, "Ann", "", "Hi"));
		// An address without a top-level part fails the email check, which has its own title.
		assertEquals("Email not valid: Please add a valid email address.", send(feedback, "Ann", "ann@example", "Hi"));
		assertEquals("Feedback not valid: Please add a message.", send(feedback, "Ann", "ann@example.com", ""));
		// None of the invalid sends reached the service.
		assertFalse(StubService.calls().contains("AddFeedBack"));

		StubService.stop();
		try {
			assertEquals("Oops: Feedback could not be sent. Please try again later.", send(feedback, "Ann", "ann@example.com", "Hi"));
		} finally {
			StubService.start();
		}
		// A failed post keeps what the user typed, unlike a successful one.
		assertEquals("Ann", text(feedback, R.id.namefield));
	}

	@Test
	public void contactListsTheBranchesAndOneOffersCallEmailAndContacts() {
		MainActivity main = AppHost.launch();
		BranchActivityGroup group = AppHost.tab(main, 4);
		ListView list = (ListView) child(group, BranchListActivity.class).findViewById(R.id.options_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Cambridge", list.getAdapter().getItem(0));
		// A null view is enough for the list's click listener. Position 1 is the second branch,
		// Ely.
		list.performItemClick(null, 1, 1);
		BranchActivity branch = child(group, BranchActivity.class);
		assertEquals("Ely", text(branch, R.id.branch_name_textview));
		assertEquals("3 Market Street, Ely, Cambridgeshire, CB7 4LS", text(branch, R.id.address_textView));
		assertEquals("01632 960200", text(branch, R.id.phone_textview));
		assertEquals("ely@example.co.uk", text(branch, R.id.email_textview));
		assertEquals("http://www.example.co.uk/ely", text(branch, R.id.website_textview));
		ImageView logo = (ImageView) branch.findViewById(R.id.branch_image_imageview);
		// The logo arrives asynchronously, so it is waited for.
		AppHost.waitUntil(() -> logo.getDrawable() != null);

		click(branch, R.id.callagent);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01632 960200", call.getDataString());

		click(branch, R.id.emailagent);
		Dialog form = ShadowDialog.getLatestDialog();
		((TextView) form.findViewById(R.id.namefield)).setText("Ann");
		form.findViewById(R.id.send).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ely@example.co.uk", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("Name: Ann\n"));

		click(branch, R.id.phone_textview);
		// Tapping the phone number asks whether to add the branch to contacts, and the positive
		// button does.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// The contacts provider gets a new raw contact, then one data row each (data1 is its value),
		// and last one postal row with each part of the address in its own column.
		List<ContentProviderOperation> ops = shadowOf(branch.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		// A fake result for the raw-contact insert, used to resolve the back-references that later
		// rows make to its id.
		ContentProviderResult[] contact = { new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/1")) };
		String rows = "";
		// Skips the first operation, the raw contact, and the last, the postal row. Each middle
		// row's data1 is collected in order.
		for (ContentProviderOperation op : ops.subList(1, ops.size() - 1))
			rows += op.resolveValueBackReferences(contact, 1).getAsString("data1") + "|";
		assertEquals("Ely|01632 960200|ely@example.co.uk|http://www.example.co.uk/ely|", rows);
		ContentValues postal = ops.get(ops.size() - 1).resolveValueBackReferences(contact, 1);
		assertEquals(StructuredPostal.CONTENT_ITEM_TYPE, postal.getAsString(ContactsContract.Data.MIMETYPE));
		// No country is supplied, so that column reads "null" in the joined string.
		assertEquals("3 Market Street|Ely|Cambridgeshire|CB7 4LS|null", postal.getAsString(StructuredPostal.STREET) + "|" + postal.getAsString(StructuredPostal.CITY)
				+ "|" + postal.getAsString(StructuredPostal.REGION) + "|" + postal.getAsString(StructuredPostal.POSTCODE) + "|" + postal.getAsString(StructuredPostal.COUNTRY));
		assertEquals("Thank you for adding Ely", ShadowToast.getTextOfLatestToast());

		click(branch, R.id.Back_Button);
		// Back from the branch stays in tab 4 and returns to the branch list.
		assertEquals(4, main.getTabHost().getCurrentTab());
		child(group, BranchListActivity.class);
	}

	@Test
	public void contactWithOneBranchOpensItDirectlyAndWithNoneBackLeavesTheTab() throws Exception {
		AppHost.launch();
		// The data edit takes effect at the next launch, when the branches are loaded again.
		StubService.data().getJSONArray("Branches").remove(1);
		BranchActivityGroup group = AppHost.tab(AppHost.launchAgain(), 4);
		// With one branch, the tab opens it directly instead of listing it.
		assertEquals("Cambridge", text(child(group, BranchActivity.class), R.id.branch_name_textview));

		StubService.data().getJSONArray("Branches").remove(0);
		MainActivity main = AppHost.launchAgain();
		AppHost.tab(main, 4);
		// With no branches, the Back key leaves the Contact tab.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, main.getTabHost().getCurrentTab());
	}

	@Test
	public void contactListLeavesOutABranchWithNoNameAndOpensTheTappedOne() throws Exception {
		AppHost.launch();
		// A branch with an empty name is left out of the list, so position 0 is now Ely.
		StubService.data().getJSONArray("Branches").getJSONObject(0).put("Name", "");
		BranchActivityGroup group = AppHost.tab(AppHost.launchAgain(), 4);
		ListView list = (ListView) child(group, BranchListActivity.class).findViewById(R.id.options_listview);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("Ely", text(child(group, BranchActivity.class), R.id.branch_name_textview));
	}

	@Test
	public void aSocialPageTabLoadsItsPageAndBackLeavesIt() {
		MainActivity main = AppHost.launch();
		assertEquals("Facebook", text(main.getTabWidget().getChildTabViewAt(5), R.id.title));
		SocialPageActivity page = AppHost.tab(main, 5);
		assertEquals("Facebook", text(page, R.id.title_text));
		WebView web = (WebView) page.findViewById(R.id.webview);
		String first = "http://localhost:8089/pages/social1.html", second = "http://localhost:8089/pages/social2.html";
		// The tab loads its first page on open.
		assertEquals(first, shadowOf(web).getLastLoadedUrl());

		// The host's web engine: a page loads, joins the history, and a link on it is followed.
		ShadowWebView engine = shadowOf(web);
		// The shadow does not keep history on its own, so entries are pushed by hand to mimic the
		// engine.
		engine.pushEntryToHistory(first);
		engine.performSuccessfulPageLoadClientCallbacks();
		// A link followed on the page is handed to the app's client first.
		engine.getWebViewClient().shouldOverrideUrlLoading(web, second);
		engine.pushEntryToHistory(second);
		AppHost.idle();
		assertEquals(second, engine.getLastLoadedUrl());
		// The cover is hidden once a page has loaded.
		assertEquals(View.GONE, page.findViewById(R.id.cover_all).getVisibility());

		click(page, R.id.Back_Button);
		// The first Back goes back in the page history, and the tab stays open.
		assertEquals(1, engine.getGoBackInvocations());
		assertEquals(5, main.getTabHost().getCurrentTab());
		click(page, R.id.Back_Button);
		// The second Back leaves the tab for tab 0.
		assertEquals(0, main.getTabHost().getCurrentTab());
	}
}
