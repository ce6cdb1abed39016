/*
 * Holds one of a user's ads: title, description, image URL, ad type name and id, ad and user ids,
 * and creation and update dates as strings, plus a Bitmap.
 */
package com.renvonia.objects;

import android.graphics.Bitmap;

public class UserAd
{
	public String mTitle;
	public String mDesc;
	public String mImageUrl;
	public String mAdType;
	public String mAdId;
	public String mUserId;
	public String mUpdateDate;
	public String mCreateDate;
	public String mAdTypeId;
	public Bitmap mDBBitmap;
}
