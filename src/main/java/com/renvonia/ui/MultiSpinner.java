/*
 * Runs a full-screen list that acts as a selection dialog. It reads its option arrays, titles and
 * starting selections from Intent extras. The left tab toggles any number of rows in
 * mSelectedMulti, the right tab marks one row in mSelectedRight, and an optional button cycles
 * through the single values. The tab buttons are hidden once the starting tab is chosen, so only
 * that tab's list can be used. A touch on the background returns the multi set and the right index
 * to the caller.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonia.R;

import java.io.Serializable;
import java.util.HashSet;

/**
 * A dialog with multi selection options 
 */
public class MultiSpinner extends ListActivity implements Serializable {

	/**
	 * These extra keys are shared with the caller. EXTRA_RIGHT carries the right-hand array on the
	 * way in and the chosen right index on the way out.
	 */
	public static final String EXTRA_LEFT = "left"; 
	public static final String EXTRA_RIGHT = "right"; 
	public static final String EXTRA_SINGLE = "single";
	public static final String EXTRA_LEFT_SELECTED = "left_selected"; 
	public static final String EXTRA_RIGHT_SELECTED = "right_selected";
	public static final String EXTRA_SINGLE_SELECTED = "single_selected";
	public static final String EXTRA_MULTI = "multi"; 
	public static final String EXTRA_LEFT_TITLE = "left_title"; 
	public static final String EXTRA_RIGHT_TITLE = "right_title"; 

	protected Button mTab1, mTab2;
	protected Button mTabSingle;
	protected String [] mLeftValues, mRightValues;
	protected String [] mSingleValues;
	/**
	 * Only used to seed mSelectedMulti in onCreate.
	 */
	protected int [] mSelectedLeft;
	/**
	 * -1 means no row is marked, which is the default when the extra is absent.
	 */
	protected int mSelectedRight;
	protected int mSelectedSingle;

	/**
	 * Positions checked in the left list. Because it is a set, duplicates in EXTRA_LEFT_SELECTED
	 * collapse into one.
	 */
	private HashSet<Integer> mSelectedMulti;
			
	/**
	 * Starts at -1 so that the first selectTab call always builds an adapter.
	 */
	protected int mTab;

	protected ItemsListAdapter mAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_spinner);
                
		findViewById(R.id.background).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_DOWN && me.getY() < view.getHeight() - 10) {
					// a touch on the background above the bottom edge closes the list and hands
					// back the checked rows (and the right tab's row), as NewMultiSpinner's button does
					Intent i = new Intent();
					// HashSet is Serializable, so it goes into the result Intent as a serializable
					// extra.
					i.putExtra(EXTRA_MULTI, mSelectedMulti);
					i.putExtra(EXTRA_RIGHT, mSelectedRight);
					setResult(Activity.RESULT_OK, i);
					finish();
				}
				// Returning false leaves the touch for other handlers.
				return false;
			}
		});

		mSelectedMulti = new HashSet<Integer>();
		
        mLeftValues = getIntent().getStringArrayExtra(EXTRA_LEFT);
        mRightValues = getIntent().getStringArrayExtra(EXTRA_RIGHT);
        mSingleValues = getIntent().getStringArrayExtra(EXTRA_SINGLE);
        mSelectedLeft = getIntent().getIntArrayExtra(EXTRA_LEFT_SELECTED);
        mSelectedRight = getIntent().getIntExtra(EXTRA_RIGHT_SELECTED, -1);
        // The single button starts on its first value when no selection is passed.
        mSelectedSingle = getIntent().getIntExtra(EXTRA_SINGLE_SELECTED, 0);
		mTab = -1;
		
		if (mSelectedLeft != null) {
			for (int i = 0; i < mSelectedLeft.length; ++i)
				mSelectedMulti.add(mSelectedLeft[i]);
		}

		mTab1 = (Button)findViewById(R.id.tab_1);
		mTab1.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTab(0);
			}
		});
		mTab1.setText(getIntent().getStringExtra(EXTRA_LEFT_TITLE));

		mTab2 = (Button)findViewById(R.id.tab_2);
		mTab2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				selectTab(1);
			}
		});
		mTab2.setText(getIntent().getStringExtra(EXTRA_RIGHT_TITLE));

		mTabSingle = (Button)findViewById(R.id.tab_single);
		mTabSingle.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Wraps around. With three values and index 2, (2 + 1) % 3 = 0.
				mSelectedSingle = (mSelectedSingle + 1) % mSingleValues.length;
				mTabSingle.setText(mSingleValues[mSelectedSingle]);
			}
		});
		
		// With no single values the button is hidden, so its click handler never runs against a
		// null array.
		if (mSingleValues != null) {
			mTabSingle.setText(mSingleValues[mSelectedSingle]);
			mTabSingle.setVisibility(View.VISIBLE);
		} else {
			mTabSingle.setVisibility(View.GONE);
		}
				
		int tab = 0;
		
		// start on the right tab when its title is "\u05de-"
		String rightTabText = getIntent().getStringExtra(EXTRA_RIGHT_TITLE);
		// Compares against this fixed title; any other title or a missing one keeps the left tab.
		if (rightTabText != null && rightTabText.equals("\u05de-")) 
			tab = 1;
		
		// selectTab runs before the tab buttons are hidden, because it sets their text colours.
		selectTab(tab);
		
		findViewById(R.id.tab_1).setVisibility(View.GONE);
		findViewById(R.id.tab_2).setVisibility(View.GONE);
		findViewById(R.id.tab_div).setVisibility(View.GONE);

    }
    
	private void selectTab(int tab) {
		// Selecting the tab that is already shown does nothing, so the adapter and listener are
		// not rebuilt.
		if (mTab != tab) {
			mTab = tab;
			
			if (tab == 0) {
				mAdapter = new ItemsListAdapter(this, mLeftValues);
				mTab1.setTextColor(Color.WHITE);
				mTab2.setTextColor(0xff8e8e8e);
			} else if (1 == tab) {
				mAdapter = new ItemsListAdapter(this, mRightValues);
				mTab2.setTextColor(Color.WHITE);
				mTab1.setTextColor(0xff8e8e8e);
			}
			
			setListAdapter(mAdapter);
			
			// Rows are marked by getView from mSelectedMulti or mSelectedRight, not from the
			// ListView's own checked state.
			getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// The right tab marks the one tapped row; the left tab toggles membership.
					if (1 == mTab) {
						mSelectedRight = position;
					} else if (mSelectedMulti.contains(position)) {
						mSelectedMulti.remove(position);
					} else {
						if (!mSelectedMulti.contains(position)) 
							mSelectedMulti.add(position);
					}
					// Redraws the rows so that getView repaints the check marks after the change.
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}
    
    /**
     * Adapter for one tab's values. It reads the outer mTab and the selection fields to colour
     * each row.
     */
    public class ItemsListAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    private String[] mValues;

		public ItemsListAdapter(Context context, String[] values) {
	    	mInflater = LayoutInflater.from(context);
	    	mValues = values;
	    }
	    
		public int getCount() {
			// A missing array gives an empty list instead of failing.
			return mValues != null ? mValues.length : 0; 
		}
		public Object getItem(int position) {
			return mValues[position];
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its ViewHolder, which avoids repeated findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.double_spinner_item, null);
				holder = new ViewHolder();
				holder.v = (ImageView) convertView.findViewById(R.id.v);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView .getTag();
			}
			String text = mValues[position];
			holder.text.setText(text);
			
			// A selected row gets blue text and a visible check image, while others get black text
			// and a hidden image. INVISIBLE keeps the image's space so the text stays aligned.
			if (mTab == 0) {
				if (mSelectedMulti.contains(position)) {
					holder.text.setTextColor(0xff324f85);
					holder.v.setVisibility(View.VISIBLE);
				} else {
					holder.text.setTextColor(Color.BLACK);
					holder.v.setVisibility(View.INVISIBLE);
				}
			} else if (1 == mTab) {
				if (mSelectedRight == position) {
					holder.text.setTextColor(0xff324f85);
					holder.v.setVisibility(View.VISIBLE);
				} else {
					holder.text.setTextColor(Color.BLACK);
					holder.v.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
		class ViewHolder {
			ImageView v;
			TextView text;
		}
	}

}
