/*
 * Shows a full-screen, swipeable gallery of the image strings passed in the launching intent's
 * extras under "images", opening at the index given under "current". onCreate reads the extras,
 * builds an ImageLoader from the application context and the display width, and attaches an
 * ImageAdapter. The adapter builds a fresh view for each position and asks the shared loader to
 * fill its image. Tapping any item finishes the activity, and onPause clears the loader's cache.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PropertyGalleryActivity extends Activity {

	/**
	 * Read once by ImageAdapter's field initializer, so it must be assigned before the adapter is
	 * constructed.
	 */
	ArrayList<String> images = null;
	Activity mCxt;
	public ImageLoader mImageLoader;
	int startingPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.propertygallery);

		mCxt = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			images = extras.getStringArrayList("images");
			startingPosition = extras.getInt("current");
		}

		Display display = getWindowManager().getDefaultDisplay();
		int displayWidth = display.getWidth();

		mImageLoader = new ImageLoader(mCxt.getApplicationContext(),
				displayWidth);

		SlowGallery gallery = (SlowGallery) findViewById(R.id.gallery);
		// The adapter is created only after the extras are read, so it captures the intent's list
		// rather than null.
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setFadingEdgeLength(0);
		// Tapping an image closes the gallery
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				mCxt.finish();
			}
		});

		// Called after setAdapter so that the requested position exists in the gallery.
		gallery.setSelection(startingPosition);

	}

	

	@Override
	protected void onPause() {
		// The cache is cleared on every pause, so images are loaded again if the activity resumes.
		mImageLoader.clearCache();
		super.onPause();
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	public class ImageAdapter extends BaseAdapter {
		/**
		 * Copies the outer list reference when the adapter is constructed; reassigning images
		 * later does not reach the adapter.
		 */
		private ArrayList<String> mImageIds = images;

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;

		}

		public int getCount() {
			return mImageIds.size();
		}

		public Object getItem(int position) {
			return position;
		}

		// Also updates the image counter label for the given position
		public long getItemId(int position) {

			// Updates the shared counter label with a one-based position, so position 0 of 5
			// images shows "1 of 5" and "Tap to close" on a second line.
			TextView imageCount = (TextView) findViewById(R.id.imagecounter);
			imageCount.setText((position + 1) + " of " + mImageIds.size()
					+ "\nTap to close");
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is ignored, so every call builds a new layout and image view.
			RelativeLayout relLayout = new RelativeLayout(mContext);
			relLayout.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			ImageViewNoLayout imageView = new ImageViewNoLayout(mContext);

			ProgressBar progress = new ProgressBar(mContext);
			progress.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(
					50, 50);
			lpProgress.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
			lpProgress.addRule(RelativeLayout.CENTER_VERTICAL);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);

			mImageLoader.DisplayImage(mImageIds.get(position), mCxt, imageView,
					false);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			relLayout.addView(progress, lpProgress);
			// The image is added after the 50x50 progress bar, so it draws on top and covers the
			// spinner once it is filled.
			relLayout.addView(imageView, lp);

			return relLayout;
		}
	}
}
