/*
 * One lookup entry with id, name, parent id and sort order, all strings. Its natural order, used
 * by Collections.sort in the sub-category lookup, ignores mSortOrder and orders by name with two
 * special cases.
 */
package com.renvonia.objects;

import java.io.Serializable;

public class SearchParam implements Comparable<SearchParam>, Serializable {
	public String mId;
	public String mName;
	public String mParentId;
	public String mSortOrder;

	@Override
	public String toString() {
		return "{" +
				"id=" + mId +
				", name=" + mName +
				", parentId=" + mParentId +
				", sortOrder=" + mSortOrder +
				"}";
	}
	
	@Override
	public int compareTo(SearchParam param)
	{
		// A name equal to the default literal sorts first and the other fixed name sorts last;
		// otherwise names compare ignoring case. Example: "Beds" against "apples" gives a positive
		// result, so "apples" comes first.
		if(mName.equals("הכל") || param.mName.equals("אחר"))
			return -1;
		if(param.mName.equals("הכל") || mName.equals("אחר"))
			return 1;
		
		return mName.compareToIgnoreCase(param.mName);
	}
}
