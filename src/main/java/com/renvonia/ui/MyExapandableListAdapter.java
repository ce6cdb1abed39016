/*
 * Adapter for an expandable list of the user's ads grouped by ad type: the constructor splits the
 * given ads into one list per mAdType value and builds a table from type names to display names
 * using two string arrays. Groups render the display name; children render title, description and
 * image, with a type name and a formatted creation date as fallbacks. Group and child positions in
 * ads and groups come from the constructor and never change afterward.
 */
package com.renvonia.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvonia.R;
import com.renvonia.objects.UserAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A custom adapter to support user's ads list, grouped by ad type.
 */
public class MyExapandableListAdapter implements ExpandableListAdapter{
    ArrayList<ArrayList<UserAd>> ads;     //two dimensions (the first is for the type, the second -the list of ads from this type)
    /**
     * Temporary grouping keyed by type; ads and groups are filled from it.
     */
    HashMap<String, ArrayList<UserAd>> map;
    /**
     * Parallel to ads: groups.get(i) is the type of every ad in ads.get(i).
     */
    ArrayList<String> groups;
    Context mContext;
    private ArrayList<UserAd> mResults;     
    private LayoutInflater mInflater;    
    private Map<String, String> mTypeMap;   //maps English type names to Hebrew ones
    private ImageLoader mILoader;
    
    public MyExapandableListAdapter(Context context, ArrayList<UserAd> results) {
    	ads=new ArrayList<ArrayList<UserAd>>();
    	groups=new ArrayList<String>();
    	mContext=context;
    	map=new HashMap<String,ArrayList<UserAd>>();
		mInflater = LayoutInflater.from(context);
		mResults = results;
		mILoader = ImageLoader.getInstance();
		//put all the ads of each type in a list
		for (UserAd ad:results) {
			// Ads with the same type share one list, in their input order; a type seen for the
			// first time starts a new list.
			String type=ad.mAdType;
			if (map.containsKey(type)){
				map.get(type).add(ad);
			} else {
				ArrayList<UserAd> list=new ArrayList<UserAd>();
				list.add(ad);
				map.put(type, list);
				Log.d("test33","type="+type);
			}
		}
		// Both lists are filled in the same loop so their indexes match; group order follows
		// HashMap iteration, not input order.
		Iterator<String> it=map.keySet().iterator();
		while (it.hasNext()) {
			String s=it.next();
			ads.add(map.get(s));
			groups.add(s);
		}
		
		// Entries are paired by index between the two arrays, so the arrays must stay the same
		// length and order.
		mTypeMap = new HashMap<String, String>();
		String types[] = context.getResources().getStringArray(R.array.adType_name);
		String typesHeb[] = context.getResources().getStringArray(R.array.adType_name_hebrew);
		for (int i=0; i<types.length; ++i) {
			mTypeMap.put(types[i], typesHeb[i]);
		}		
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public UserAd getChild(int groupPosition, int childPosition) {
		return ads.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
				convertView = mInflater.inflate(R.layout.result_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		// Alternate dark and light backgrounds by position within the group.
		if (childPosition % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.list_bg_dark);
		} else {
			convertView.setBackgroundResource(R.drawable.list_bg_light);
		}
		UserAd ad = getChild(groupPosition, childPosition);	
		updateHolder(holder, ad);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ads.get(groupPosition).size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// The multiplier, total ads plus group count, is larger than any child index plus one, so
		// child ids fall strictly between their group id and the next: with 5 ads in 2 groups,
		// group 1 is 7, its child 2 is 10, group 2 would be 14.
		return (mResults.size()+ads.size())*groupId+childId+1;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return (mResults.size()+ads.size())*groupId;
	}

	@Override
	public ArrayList<UserAd> getGroup(int groupPosition) {
		return ads.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return ads.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The tag holds the group's TextView, so recycled group views skip the lookup.
		if (convertView==null) {
			convertView = mInflater.inflate(R.layout.group_item, null);
			TextView tv=(TextView)convertView.findViewById(R.id.text);
			convertView.setTag(tv);
		}
		TextView tv=(TextView)convertView.getTag();
		// The group label is the type looked up in mTypeMap; a type missing from the arrays yields
		// null text.
		tv.setText(mTypeMap.get(groups.get(groupPosition)));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Empty means no groups, which only happens when the input list is empty.
		return ads.size()==0;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}
	
	/**
	 * Creates string representing date in dd.mm.yyyy format out of user's ad.
	 * 
	 * @param ad the user's ad
	 * @return string representing date in dd.mm.yyyy format
	 */
	String getDateString(UserAd ad) {
		// Takes the part before the first space, splits it on dashes and reverses the three parts,
		// e.g. "a-b-c rest" becomes "c.b.a"; any parse failure returns null.
		String s = null;
		try {
			String[] d = ad.mCreateDate.split(" ")[0].split("-");
			s = d[2]+"."+d[1]+"."+d[0];
		} catch (Exception e) {}
		return s;
	}

	
	/**
	 * Updates Ad ViewHolder. All values shown in the list are defined in {@link ViewHolder} class.
	 * 
	 * @param holder the ViewHolder holds ad's attributes: title, description, image.
	 * @param ad the ad
	 */
	private void updateHolder(ViewHolder holder, UserAd ad) {
		// A null title falls back to the type's display name, and a null description to the
		// formatted creation date.
		if (ad.mTitle!=null) {
			holder.title.setText(ad.mTitle);
		} else {
			holder.title.setText(mTypeMap.get(ad.mAdType));
		}
		if (ad.mDesc!=null) {
			holder.desc.setText(ad.mDesc);
		} else {
			holder.desc.setText(getDateString(ad));
		}
		if (ad.mDBBitmap!=null) {
			holder.image.setImageBitmap(ad.mDBBitmap);
		} else {
			mILoader.displayImage(ad.mImageUrl, holder.image);
		}
	}

	/**
	 * View holder class, all ad values previously stored here for speedup.
	 */
	class ViewHolder {
        TextView title;
        TextView desc;
        ImageView image;
        ProgressBar progress;
    }
	
}
