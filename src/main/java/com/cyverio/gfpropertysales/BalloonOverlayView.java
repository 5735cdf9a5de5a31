/*
 * A frame that holds an inflated map balloon showing up to three text lines and a thumbnail for
 * one overlay item. The constructor inflates the layout once and keeps references to its views.
 * setData then fills them from the item's colon-separated title, choosing the fields by balloon
 * type, and starts the image load. The close image only hides the inner layout, and the next
 * setData call shows it again.
 */
package com.cyverio.gfpropertysales;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	
	// displayed balloon details
	public BalloonOverlayView(Context context, int balloonBottomOffset, Activity activity) {
		super(context);
		// set our padding
		setPadding(10, 0, 10, balloonBottomOffset);
		// the balloon view layout
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		this.activity = activity;
		
		imageLoader = new ImageLoader(activity.getApplicationContext(), 250);
		
		// xml inflater to get layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// inflate ballon_overlay.xml
		View v = inflater.inflate(R.layout.balloon_overlay, layout);
		// get all ui in this layout
		price = (TextView) v.findViewById(R.id.balloon_item_price);
		type = (TextView) v.findViewById(R.id.balloon_item_type);
		address = (TextView) v.findViewById(R.id.balloon_item_address);
		image = (ImageView) v.findViewById(R.id.thumbimage);
		
		ImageView closeImageButton = (ImageView)v.findViewById(R.id.close_img_button);
		closeImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				// Hides only the inner layout. The frame itself stays attached, so setData can
				// reuse it.
				layout.setVisibility(GONE);
			}
		});

		
		// add it to the base layout
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}
	// elements
	private TextView price;
	private TextView type;
	private TextView address;
	private ImageView image;
	private LinearLayout layout;
	private Activity activity;
	public ImageLoader imageLoader;
	// populate balloon
	public void setData(Item item, String url, BalloonItemizedOverlay.eMapBaloonType mapBaloonType) {
		// show balloon
		layout.setVisibility(VISIBLE);
		// balloon has a title
		if (item.getTitle() != null) {
			try {
				// title parts are separated by ':'
				String titleParts[] = item.getTitle().toString().split(":");					
				// PropertyType shows price, type and the snippet as the address. Any other type
				// shows a name and an address and hides the third line.
				if (mapBaloonType.equals(BalloonItemizedOverlay.eMapBaloonType.PropertyType)) {
					String priceText = (titleParts[0].trim());
					price.setVisibility(VISIBLE);
					price.setText(priceText);
					type.setVisibility(VISIBLE);
					type.setText(titleParts[1].trim());
					address.setVisibility(VISIBLE);
					address.setText(item.getSnippet());
				}
				else {
					String name = (titleParts[0]);
					String fullAddress = (titleParts[1]);
					price.setVisibility(VISIBLE);
					price.setText(name);
					type.setVisibility(VISIBLE);
					type.setText(fullAddress);
					address.setVisibility(GONE);
				}	
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e("split error", e.toString());
			}
		}
		// no title
		else {
			// Only the price is hidden. The type and address views keep whatever the previous call
			// set.
			price.setVisibility(GONE);
		}
		// Runs even when there is no title, so the thumbnail always reflects the given URL.
		imageLoader.DisplayImage(url, activity, image, true);
		
	}
}
