/*
 * An ImageView that never asks its parents to measure and lay out again.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewNoLayout extends ImageView {

      /**
       * Because this is empty, a new image of a different size won't resize the view until
       * something else triggers layout.
       */
      @Override
      public void requestLayout() {}

      public ImageViewNoLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
      }

      public ImageViewNoLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
      }

      public ImageViewNoLayout(Context context) {
            super(context);
      }

}
