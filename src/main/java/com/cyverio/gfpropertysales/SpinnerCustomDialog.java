/*
 * A Spinner whose performClick() only returns true, and which also serves as a dialog click
 * listener: the positive button calls mListener.onAdd(this), any other which value becomes the
 * selected position, and the dialog is then dismissed.
 */
package com.cyverio.gfpropertysales;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;

/**
 * 
 * A customized spinner which allows addition of a custom 
 * dialog view with options.
 * 
 */
public class SpinnerCustomDialog extends Spinner implements DialogInterface.OnClickListener {
	public interface OnAddListener {
		void onAdd(Spinner spinner);
	}

	protected OnAddListener mListener = null;

	public SpinnerCustomDialog(Context context) {
		super(context);
	}

	public boolean performClick() {
		return true;
	}

	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (null != mListener) {
				mListener.onAdd(this);
			}
		} else {
			setSelection(which);
		}

		dialog.dismiss();
	}
}
