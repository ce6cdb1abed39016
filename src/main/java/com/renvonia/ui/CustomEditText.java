/*
 * EditText that swaps in Arial faces loaded from the app assets and can mirror a top-left or
 * top-right gravity according to the "flip_rtl" preference. Both faces are cached in static fields
 * on first use and shared by every instance. The two-argument constructor mirrors when the
 * preference is false; the three-argument one mirrors when it is true. Only the exact LEFT|TOP and
 * RIGHT|TOP gravities are swapped; any other gravity is kept.
 */
package com.renvonia.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;

import com.renvonia.RenvoNiaApp;

public class CustomEditText extends EditText {
	final String TAG = "CustomEditText";

	private static final String TYPEFACE_NAME = "ARIAL.TTF";
	private static final String TYPEFACE_BOLD_NAME = "ARIALBD.TTF";

	/**
	 * Loaded once and reused, so later instances skip the asset read.
	 */
	private static Typeface sTypeface = null;
	private static Typeface sTypefaceBold = null;

	public CustomEditText(Context context) {
		super(context);

		updateCustomTypeface(context);
	}
	
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Nothing is changed while isInEditMode is true, as in layout previews.
		if (!isInEditMode()){
			updateCustomTypeface(context);

			// fix RTL
			int gravity = getGravity();
			boolean rtl = RenvoNiaApp.getInstance(context).getPrefBoolean("flip_rtl");
			if (!rtl) {
				// Exact comparison: a gravity with extra bits, such as a vertical-center flag, is
				// left unchanged.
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
	
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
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
		// Boldness is read before the face is replaced, so a bold style from XML maps to the bold
		// asset face.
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

		if (isBold) {
			setTypeface(sTypefaceBold);
		} else {
			setTypeface(sTypeface);
		}		
	}
}
