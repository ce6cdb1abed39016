/*
 * Pairs a zone with its ad count, both kept as strings.
 */
package com.renvonia.objects;

public class AdCount {
	public String mZone;
	public String mAdCount;
}
