/*
 * TextView that swaps in Arial faces from the app assets and can mirror a top-left or top-right
 * gravity according to the "flip_rtl" preference. The faces are static, loaded on first use and
 * shared by every instance of this class. The two-argument constructor mirrors when the preference
 * is false; the three-argument one mirrors when it is true. DoubleSpinner calls
 * updateCustomTypeface after setting a default bold or plain face, to swap in the matching asset
 * face.
 */
package com.renvonia.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.renvonia.RenvoNiaApp;

public class CustomTextView extends TextView {
	final String TAG = "CustomTextView";
	
	private static final String TYPEFACE_NAME = "ARIAL.TTF";
	private static final String TYPEFACE_BOLD_NAME = "ARIALBD.TTF";

	/**
	 * Shared across instances; created on first construction and never reloaded.
	 */
	private static Typeface sTypeface = null;
	private static Typeface sTypefaceBold = null;
	
	public CustomTextView(Context context) {
		super(context);

		updateCustomTypeface(context);
	}
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// isInEditMode is true in layout previews, and there the typeface and preference steps are
		// skipped.
		if (!isInEditMode()) {
			updateCustomTypeface(context);

			// fix RTL
			int gravity = getGravity();
			boolean rtl = RenvoNiaApp.getInstance(context).getPrefBoolean("flip_rtl");
			if (!rtl) {
				// Only exact LEFT|TOP or RIGHT|TOP gravities are swapped; anything else is kept.
				if (gravity == (Gravity.LEFT | Gravity.TOP)) {
					setGravity(Gravity.RIGHT | Gravity.TOP);
					Log.d(TAG, "rtl="+rtl+"  gravity="+(Gravity.RIGHT | Gravity.TOP));
				} else if (gravity == (Gravity.RIGHT | Gravity.TOP)) {
					setGravity(Gravity.LEFT | Gravity.TOP);
					Log.d(TAG, "rtl="+rtl+"  gravity="+(Gravity.LEFT | Gravity.TOP));
				}
			} else {
				Log.d(TAG, "rtl="+rtl+"  gravity="+getGravity());
			}
		}
	}
	
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		updateCustomTypeface(context);

		// fix RTL
		int gravity = getGravity();
		boolean rtl = RenvoNiaApp.getInstance(context).getPrefBoolean("flip_rtl");
		if (rtl) {
			if (gravity == (Gravity.LEFT | Gravity.TOP)) {
				setGravity(Gravity.RIGHT | Gravity.TOP);				
				Log.d(TAG, "rtl="+rtl+"  gravity="+(Gravity.RIGHT | Gravity.TOP));
			} else if (gravity == (Gravity.RIGHT | Gravity.TOP)) {
				setGravity(Gravity.LEFT | Gravity.TOP);
				Log.d(TAG, "rtl="+rtl+"  gravity="+(Gravity.LEFT | Gravity.TOP));
			}
		} else {
			Log.d(TAG, "rtl="+rtl+"  gravity="+getGravity());
		}
	}

	public void updateCustomTypeface(Context context) {
		// Uses the current face's bold flag to choose between the two asset faces; a null face
		// counts as not bold.
		Typeface orgTypeface = getTypeface();
		boolean isBold = false;
		if (orgTypeface != null) {
			isBold = orgTypeface.isBold();
		}
		
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(context.getAssets(),
					TYPEFACE_NAME);
		}
		
		if (sTypefaceBold == null) {
			sTypefaceBold = Typeface.createFromAsset(context.getAssets(),
					TYPEFACE_BOLD_NAME);
		}
		
		// Bold keeps bold: a bold current face gets the bold asset face, any other gets the
		// regular one.
		if (isBold) {
			setTypeface(sTypefaceBold);
		} else {
			setTypeface(sTypeface);
		}
	}
}
