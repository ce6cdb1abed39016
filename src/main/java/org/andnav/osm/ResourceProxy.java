/*
 * Looks up resources through enum keys instead of numeric ids. A string constant is turned into
 * text by getString. A bitmap constant is turned into an image, returned either as a Bitmap or,
 * from the same key, as a Drawable.
 */
package org.andnav.osm;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ResourceProxy {
	// ===========================================================
	// Methods
	// ===========================================================

	public String getString(final string pResId);

	public Bitmap getBitmap(final bitmap pResId);

	public Drawable getDrawable(final bitmap pResId);

	// ===========================================================
	// Nested Classes
	// ===========================================================

	public enum string {
		osmarender, mapnik, cyclemap, openareal_sat, base, topo, hills, cloudmade_small, cloudmade_standard, unknown
	}

	public enum bitmap {
		unknown, center, direction_arrow, marker_default, marker_default_focused_base, navto_small, next, previous, person
	}
}
