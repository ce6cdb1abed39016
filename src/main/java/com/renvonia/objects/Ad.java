/*
 * Holds one ad's type id, a free-form name-to-value map, its media items, dishes and accessories.
 * getAdAccessoryValue turns accessory membership into a display value.
 */
package com.renvonia.objects;

import java.util.ArrayList;
import java.util.HashMap;

public class Ad
{
	public static class AdMedia
	{
		public String mURL;
		public boolean mIsVideo;
	}

	public String mTypeId;
	public HashMap<String, String> mValues = new HashMap<String, String>();
	public ArrayList<AdMedia> mMedia = new ArrayList<AdMedia>();
	public ArrayList<Dish> mDishes = new ArrayList<Dish>();

	public static class AdAccessory
	{
		public String mId;
		public String mName;
		public boolean mIsInShortList;
	}

	public ArrayList<AdAccessory> mAdAccessories = new ArrayList<AdAccessory>();

	public String getAdAccessoryValue(String name)
	{
		String retVal = "";
		for(int i = 0; i < mAdAccessories.size(); i++)
		{
			AdAccessory acc = mAdAccessories.get(i);
			if(acc.mName.equals(name))
			{
				// Returns a fixed non-empty literal when any accessory's mName equals name, and ""
				// otherwise. The loop keeps scanning after a match, and an accessory with a null
				// mName throws.
				retVal = "כן";
			}
		}

		return retVal;
	}
}
