// Stand-in for the osmdroid tile renderer factory (its early org.andnav.osm package): only
// the name of the cycle map renderer, which the stand-in map view ignores.
package org.andnav.osm.views.util;

public class OpenStreetMapRendererFactory {
	public static final String CYCLEMAP = "CycleMap";
}
