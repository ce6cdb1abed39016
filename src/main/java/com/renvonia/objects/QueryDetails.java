/*
 * Describes a stored query: a zone number, its parameter strings, a description and a long time
 * value.
 */
package com.renvonia.objects;

public class QueryDetails
{
	public int mZone;
	public String[] mParams;
	public String mDesc;
	public long mTime;
}
