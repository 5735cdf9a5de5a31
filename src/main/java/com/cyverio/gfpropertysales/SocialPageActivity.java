/*
 * Shows one social page, chosen by the "UID" int extra, in a WebView under a title bar with a back
 * button. onCreate finds the root MainActivity by walking up getParent(), wires the back button,
 * and then beginLoad() asks MainActivity for the page. A missing page or an empty URL brings up an
 * error dialog, and otherwise the WebView loads the URL. A loading overlay is shown at the start
 * of each load, and MyWebViewClient hides it when the page finishes or fails. Back, from either
 * the button or the hardware key, first steps through WebView history and only then leaves through
 * the hosting group or the tab host.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.gesture.GestureOverlayView;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*
 * Displays the social page in what can only be described as a browser view
 */

public class SocialPageActivity extends Activity implements INavigationBar {

	WebView webview;
	private LayoutInflater mInflater;
	int mId;
	MainActivity mMainActivity;
	MainActivity.SocialPage mSocialPage;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser_layout);

		// Must run before beginLoad(), which reads the page through mMainActivity.
		getMainActivity();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setupTopBar();
		// getExtras() is used without a null check, so an intent with no extras throws a
		// NullPointerException here.
		mId = getIntent().getExtras().getInt("UID");
		beginLoad();
	}

	/**
	 * Climbs to the outermost parent activity; the cast throws ClassCastException if that root is
	 * not a MainActivity.
	 */
	private void getMainActivity() {
		Activity activity = this;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		mMainActivity = (MainActivity) activity;
	}

	/**
	 * Loads the current social page.
	 */
	public void beginLoad() {
		// The overlay is shown first, so each of the three branches below must end in a path that
		// hides it again.
		ShowLoadingBar("Loading...");

		mSocialPage = mMainActivity.getSocialPage(mId);

		if (mSocialPage == null) {
			HideLoadingBar();
			displayError("Oops", "There was a problem loading this page. Please try again later.");
		} else if ("".equals(mSocialPage.getUrl())) {
			HideLoadingBar();
			displayError("Oops", "There was a problem loading this page. Please try again later.");
		} else {
			TextView titleTextView = (TextView) findViewById(R.id.title_text);
			titleTextView.setText(mSocialPage.name);
			webview = (WebView) findViewById(R.id.webview);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(mSocialPage.getUrl());
			webview.setWebViewClient(new MyWebViewClient());
			webview.getSettings().setDomStorageEnabled(true);
			webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setLoadWithOverviewMode(true);
			webview.getSettings().setUseWideViewPort(true);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every followed link inside this same WebView and returns true, so navigation
			// stays in this activity instead of going to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// All three callbacks only hide the overlay; a failed load or certificate error shows
			// the user nothing more.
			HideLoadingBar();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			HideLoadingBar();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			HideLoadingBar();
		}
	}



	private void displayError(String header, String message) {
		HideLoadingBar();
		// The dialog is built on the root MainActivity rather than on this child activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
		builder.setTitle(header);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Shows the loading bar to user
	 * 
	 * @param message
	 *            - Text to be displayed below loading bar
	 */
	private void ShowLoadingBar(String message) {
		// cover_all, progress_bar and cover are all made visible together, with gesture strokes
		// drawn invisibly, and the message goes into message_label.
		GestureOverlayView coverAll = (GestureOverlayView) findViewById(R.id.cover_all);
		coverAll.setVisibility(RelativeLayout.VISIBLE);
		coverAll.setGestureVisible(false);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(ProgressBar.VISIBLE);

		RelativeLayout cover = (RelativeLayout) findViewById(R.id.cover);
		cover.setVisibility(RelativeLayout.VISIBLE);

		TextView loadingLabel_TextView = (TextView) findViewById(R.id.message_label);
		loadingLabel_TextView.setText(message);
	}

	/**
	 * Hides the loading bar from the user
	 */
	private void HideLoadingBar() {
		// Hides only the three containers; message_label keeps the last text set by
		// ShowLoadingBar.
		GestureOverlayView coverAll = (GestureOverlayView) findViewById(R.id.cover_all);
		coverAll.setVisibility(RelativeLayout.GONE);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(ProgressBar.GONE);

		RelativeLayout cover = (RelativeLayout) findViewById(R.id.cover);
		cover.setVisibility(RelativeLayout.GONE);
	}

	/**
	 * The empty body stops the system back action from finishing this activity; onKeyDown routes
	 * back to the top bar button instead.
	 */
	@Override
	public void onBackPressed() {
		// disabling back button because the toppanel menu
		// functions as back button
	}



	@Override
	public void setupTopBar() {
		// activate button listeners
		Button backButton = (Button) findViewById(R.id.Back_Button);
		backButton.setOnClickListener(BackButtonListener);
	}

	private android.view.View.OnClickListener BackButtonListener = new android.view.View.OnClickListener() {

		public void onClick(View v) {
			// webview stays null when beginLoad() took an error branch, so this check then falls
			// through to leaving the page.
			if (webview != null && webview.canGoBack()) {
				webview.goBack();
			} else {
				// The way out is chosen by the parent's short class name: ".InfoActivityGroup"
				// steps back in that group, ".MainActivity" switches to tab 0, and any other
				// parent does nothing. getParent() must be non-null here.
				String groupType = getParent().getComponentName().getShortClassName();

				if (groupType.equals(".InfoActivityGroup")) {
					InfoActivityGroup infoActivityGroup = (InfoActivityGroup) getParent();
					infoActivityGroup.GoBack();
				} else if (groupType.equals(".MainActivity")) {
					mMainActivity.getTabHost().setCurrentTab(0);
				}
			}
		}
	};

	@Override
	public void ShowHideRightButtons(int faveVis, int customOneLeftVis, int customOneRightVis, int customTwoRightVis) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back first walks WebView history, the same as the top bar button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview != null && webview.canGoBack()) {
			webview.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Button backButton = (Button) findViewById(R.id.Back_Button);
			backButton.performClick();
		}

		// Returns false even when back was handled, so the key event is not reported as consumed.
		return false;
	}

	@Override
	public void SetupFavouritesButtons() {
	}

}
