/*
 * Shows one list, picked at start-up: the left values with any number of checked rows, or the
 * right values with one marked row. Initial checks come from an int array in the intent and are
 * held in the mSelectedMulti set; the right mark starts from an int extra, default -1. Each click
 * updates that state and calls notifyDataSetChanged, and getView redraws check images and text
 * colours from it. The set and the right position go back under "multi" and "right".
 */
package com.renvonia.ui;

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
 * Single-list picker. The left values allow multiple checked rows, and the right values show one
 * highlighted row. The tab_single button returns the checked positions and the highlighted row,
 * and touching the background cancels.
 */
public class NewMultiSpinner extends ListActivity implements Serializable {

	protected ItemsListAdapter mAdapter;
	protected int mTab;
	public static final String EXTRA_SINGLE_SELECTED = "single_selected";
	public static final String EXTRA_RIGHT_SELECTED = "right_selected";
	public static final String EXTRA_LEFT_SELECTED = "left_selected";
	public static final String EXTRA_SINGLE = "single";
	public static final String EXTRA_RIGHT = "right";
	public static final String EXTRA_LEFT = "left";
	public static final String EXTRA_MULTI = "multi";
	public static final String EXTRA_RIGHT_TITLE = "right_title";
	public static final String EXTRA_LEFT_TITLE = "left_title";
	
	protected String[] mLeftValues;
	protected String[] mRightValues;
	protected String[] mSingleValues;
	/**
	 * Positions checked at start; copied into mSelectedMulti, which is the set the click handler
	 * and getView use afterwards.
	 */
	protected int[] mSelectedLeft;
	protected int mSelectedRight;
	protected int mSelectedSingle;
	private HashSet<Integer> mSelectedMulti;
	protected Button mTabSingle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_spinner);

		// Touching the background outside the list cancels the dialog
		findViewById(R.id.background).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& event.getY() < v.getHeight() - 10) {
					setResult(RESULT_CANCELED);
					finish();
				}
				return false;
			}
		});
		
		
		mSelectedMulti = new HashSet<Integer>();
		mLeftValues = getIntent().getStringArrayExtra(EXTRA_LEFT);
		mRightValues = getIntent().getStringArrayExtra(EXTRA_RIGHT);
		mSingleValues = getIntent().getStringArrayExtra(EXTRA_SINGLE);
		mSelectedLeft = getIntent().getIntArrayExtra(EXTRA_LEFT_SELECTED);
		mSelectedRight = getIntent().getIntExtra(EXTRA_RIGHT_SELECTED, -1);
		mSelectedSingle = getIntent().getIntExtra(EXTRA_SINGLE_SELECTED, 0);
		// Starts at -1 so the first selectTab call is not skipped by its equal-tab check.
		mTab = -1;
		// A missing array leaves the set empty, and repeated positions collapse into one entry.
		if (null != mSelectedLeft)
			for (int i = 0; i < mSelectedLeft.length; i++) {
				mSelectedMulti.add(mSelectedLeft[i]);
			}
	
		mTabSingle = (Button) findViewById(R.id.tab_single);
		mTabSingle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// The HashSet is put in as a Serializable extra, so the caller reads it back with
				// getSerializableExtra and casts it.
				i.putExtra(EXTRA_MULTI, mSelectedMulti);
				i.putExtra(EXTRA_RIGHT, mSelectedRight);
				setResult(RESULT_OK, i);
				NewMultiSpinner.this.finish();
			}
		});

		// Tab 0 shows the left list; tab 1 shows the right list only when the right title extra
		// exactly equals the fixed string below.
		int tab = 0;
		String rightTabText = getIntent().getStringExtra(EXTRA_RIGHT_TITLE);
		if (null != rightTabText && rightTabText.equals("\u05de-"))
			tab = 1;
		selectTab(tab);
	}

	
	private void selectTab(int tab) {
		
		// Calling again with the current tab keeps the existing adapter and listener.
		if (mTab == tab) {
			return;
		}
		mTab = tab;

		if (tab == 0) {
			mAdapter = new ItemsListAdapter(this, mLeftValues);
		} else if (1 == tab) {
			mAdapter = new ItemsListAdapter(this, mRightValues);

		}
		setListAdapter(mAdapter);

		// On the left list clicks toggle positions in mSelectedMulti, and the adapter draws the check
		// marks from that set; on the right list a click marks that one row. remove(position) boxes
		// the int, so it removes by value and not by index.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggle the clicked position in the selection set, or mark it on the right list
				if (1 == mTab)
					mSelectedRight = position;
				else if (mSelectedMulti.contains(position))
					mSelectedMulti.remove(position);
				else if (!mSelectedMulti.contains(position))
					mSelectedMulti.add(position);
				// Rebinding the visible rows is what shows the change, since the check marks come
				// only from the set or mSelectedRight.
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	public class ItemsListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] mValues;

		public ItemsListAdapter(Context context, String[] values) {
			mInflater = LayoutInflater.from(context);
			mValues = values;
		}

		@Override
		public int getCount() {
			return mValues != null ? mValues.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return mValues[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.double_spinner_item, null);
				holder = new ViewHolder();
				holder.v = (ImageView) convertView.findViewById(R.id.v);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			String text = mValues[position];
			holder.text.setText(text);
			// Checked rows get the fixed ARGB text colour and a visible check image; others get
			// black text and an INVISIBLE image, which keeps its space so the text does not shift.
			if (mTab == 0) {
				if (mSelectedMulti.contains(position)) {
					holder.text.setTextColor(0xff324F85);
					holder.v.setVisibility(View.VISIBLE);
				} else {
					holder.text.setTextColor(Color.BLACK);
					holder.v.setVisibility(View.INVISIBLE);
				}
			} else if (1 == mTab) {
				if (mSelectedRight == position) {
					holder.text.setTextColor(0xff324F85);
					holder.v.setVisibility(View.VISIBLE);
				} else {
					holder.text.setTextColor(Color.BLACK);
					holder.v.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}

		/**
		 * Caches the two child views per row so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView text;
			ImageView v;
		}
	}
}
