/*
 * DisplayImage first records which url a view wants, then serves the image from memory if it is
 * there. Otherwise it shows the stub and starts a thread that gets the image from the file cache
 * or the network. The thread decodes it scaled, stores it in memory, and posts it to the view only
 * if the view still wants that url. Both caches are keyed by url: the memory map directly, the
 * folder through a file name made from the url's hash code.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images off the UI thread and sets them on their views on the UI thread. Images are kept in
 * memory and as files in the app's cache folder, and are scaled down by powers of two to about
 * size pixels wide (0 keeps the full size).
 */
public class ImageLoader {
	private Map<String, Bitmap> mMemoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * The url each view last asked for, so a recycled row never shows an older image.
	 */
	private Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * A folder named images under the app's cache directory, created by the constructor.
	 */
	private File mCacheDir;
	private int mSize;

	public ImageLoader(Context context, int size) {
		mSize = size;
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	/**
	 * With showStub, R.drawable.stub shows until the image arrives.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView, boolean showStub) {
		// Recorded first, even for a null url, so a load still running for the view's previous url
		// finds a mismatch and does not overwrite it.
		mViews.put(imageView, url);
		Bitmap bitmap = url == null ? null : mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (showStub) {
			imageView.setImageResource(R.drawable.stub);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				mMemoryCache.put(url, loaded);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Checked on the UI thread, because the view may have been given another
						// url while the load ran.
						if (url.equals(mViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Leaves mViews alone, so loads already running still set their views.
	 */
	public void clearCache() {
		mMemoryCache.clear();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private Bitmap getBitmap(String url) {
		File f = new File(mCacheDir, String.valueOf(url.hashCode()));
		try {
			if (!f.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				// Downloaded under a .part name and renamed only when complete, so a broken
				// download never passes the exists check above as a cached image.
				File tmp = new File(mCacheDir, f.getName() + ".part");
				OutputStream os = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = is.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
				os.close();
				is.close();
				conn.disconnect();
				tmp.renameTo(f);
			}
			return decodeFile(f);
		} catch (Exception e) {
			Log.e("ImageLoader", "Could not load " + url, e);
			return null;
		}
	}

	private Bitmap decodeFile(File f) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), bounds);
		int width = bounds.outWidth;
		int scale = 1;
		// Halves while the next halving stays at or above mSize. Width 800 with mSize 100 gives
		// 400, 200, 100 and scale 8, so the image decodes about 100 wide. A width the bounds pass
		// could not read stays at scale 1.
		while (mSize > 0 && width / 2 >= mSize) {
			width /= 2;
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getPath(), options);
	}
}
