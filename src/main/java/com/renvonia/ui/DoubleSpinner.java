/*
 * Picker activity with two tabs, left and right, listing string arrays from intent extras, plus an
 * optional button that cycles through a third array. A tap in one tab records its index and
 * switches to the other tab. After two taps in total, or after the first if tab_1 is hidden, it
 * returns the left, right and single indexes with RESULT_OK. A touch-down on the background above
 * its bottom 10 pixels cancels. selectTab swaps the adapter and click listener, and the adapter
 * reads mTab and the selected indexes to mark the chosen row.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvonia.R;

import java.util.HashSet;

public class DoubleSpinner extends ListActivity {
	/** Extras */
	public static final String EXTRA_LEFT = "left";
	public static final String EXTRA_RIGHT = "right";
	public static final String EXTRA_SINGLE = "single";
	public static final String EXTRA_LEFT_SELECTED = "left_selected";
	public static final String EXTRA_RIGHT_SELECTED = "right_selected";
	public static final String EXTRA_SINGLE_SELECTED = "single_selected";
	public static final String EXTRA_LEFT_TITLE = "left_title";
	public static final String EXTRA_RIGHT_TITLE = "right_title";
	/**
	 * An int array of row positions to draw in bold.
	 */
	public static final String EXTRA_BOLD_LEFT = "bold_left";
	public static final String EXTRA_BOLD_RIGHT = "bold_right";

	protected Button mTabSingle;
	protected Button mTab1;
	protected Button mTab2;
	/**
	 * Starts at -1 so the first selectTab call always builds an adapter.
	 */
	protected int mTab;
	protected String[] mLeftValues;
	protected String[] mRightValues;
	protected String[] mSingleValues;
	protected int mSelectedLeft;
	protected int mSelectedRight;
	protected int mSelectedSingle;
	/**
	 * Holds positions, not values, and is checked in whichever tab is showing.
	 */
	private HashSet<Integer> mBoldLeftValues;

	protected ItemsListAdapter mAdapter;	
	/**
	 * Counts taps across both tabs; the second tap returns the result.
	 */
	private int mCountSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.double_spinner);		
		View background = findViewById(R.id.background); 
		background.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only touch-down counts; returning false leaves the event unconsumed.
				if(event.getAction()==MotionEvent.ACTION_DOWN && event.getY()<v.getHeight()-10){
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
				return false;
			}
		});
				
		mLeftValues = getIntent().getStringArrayExtra(EXTRA_LEFT);
		mRightValues = getIntent().getStringArrayExtra(EXTRA_RIGHT);
		mSingleValues = getIntent().getStringArrayExtra(EXTRA_SINGLE);
		// -1 means nothing chosen, so no row is marked; the single index defaults to 0.
		mSelectedLeft = getIntent().getIntExtra(EXTRA_LEFT_SELECTED, -1);
		mSelectedRight = getIntent().getIntExtra(EXTRA_RIGHT_SELECTED, -1);
		mSelectedSingle = getIntent().getIntExtra(EXTRA_SINGLE_SELECTED, 0);
		mTab = -1;

		int[] boldLeftValues = getIntent().getIntArrayExtra(EXTRA_BOLD_LEFT);
		if (boldLeftValues != null) {
			mBoldLeftValues = new HashSet<Integer>();
			for (int i=0; i<boldLeftValues.length; i++) {
				mBoldLeftValues.add(boldLeftValues[i]);
			}
		}
		
		mTab1 = (Button) findViewById(R.id.tab_1);		
		mTab1.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				selectTab(0);				
			}
		});
		mTab1.setText(getIntent().getStringExtra(EXTRA_LEFT_TITLE));
		
		mTab2 = (Button) findViewById(R.id.tab_2);
		mTab2.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				selectTab(1);				
			}
		});
		mTab2.setText(getIntent().getStringExtra(EXTRA_RIGHT_TITLE));
		
		mTabSingle = (Button) findViewById(R.id.tab_single);
		mTabSingle.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Wraps around: with 3 values, index 2 becomes (2+1)%3 = 0.
				mSelectedSingle = (mSelectedSingle + 1) % mSingleValues.length;
				mTabSingle.setText(mSingleValues[mSelectedSingle]);
			}
		});
		if (mSingleValues != null) {
			mTabSingle.setText(mSingleValues[mSelectedSingle]);
			mTabSingle.setVisibility(View.VISIBLE);
		} else {
			mTabSingle.setVisibility(View.GONE);
		}
		
		int startTab = 0;
		String rightTabText = getIntent().getStringExtra(EXTRA_RIGHT_TITLE);
		// When the right title equals this literal, the list opens on the right tab.
		if (rightTabText != null && rightTabText.equals("מ-")) {
			startTab = 1;
		}
		selectTab(startTab);
		// Reset after selectTab, so opening the first tab is not counted as a selection.
		mCountSelected = 0;
	}
	
	private void onOk(){
		Intent data = new Intent();
		// The indexes stay -1 for a tab that was never tapped.
		data.putExtra(EXTRA_LEFT, mSelectedLeft);
		data.putExtra(EXTRA_RIGHT, mSelectedRight);
		data.putExtra(EXTRA_SINGLE, mSelectedSingle);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	private void selectTab(int tab){
		// Tapping the tab already shown does nothing, so its adapter and listener stay in place.
		if(mTab!=tab){
			mTab = tab;
			if(mTab==0){
				mAdapter = new ItemsListAdapter(this, mLeftValues);
				mTab1.setTextColor(Color.WHITE);
				mTab2.setTextColor(0xff8e8e8e);
			}
			else if(1==mTab){
				mAdapter = new ItemsListAdapter(this, mRightValues);
				mTab2.setTextColor(Color.WHITE);
				mTab1.setTextColor(0xff8e8e8e);
			}
			setListAdapter(mAdapter);
			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (mTab == 0) {
						// id equals position, because getItemId returns the position.
						mSelectedLeft = (int) id;
						mCountSelected++;
						// onOk finishes the activity, but the rest of this handler still runs.
						if (2 == mCountSelected){
							onOk();
						}
						// With tab_1 visible, a tap moves to the other tab; e.g. left, then right,
						// then onOk on the second tap.
						if(findViewById(R.id.tab_1).getVisibility()!=View.GONE){
							selectTab(1);
						}
					}
					else if(1==mTab){
						mSelectedRight = (int) id;
						mCountSelected++;
						if (2 == mCountSelected){
							onOk();
						}
						if(findViewById(R.id.tab_1).getVisibility()!=View.GONE){
							selectTab(0);
						}
					}
					// A hidden tab_1 means a single list, so one tap returns at once.
					if(findViewById(R.id.tab_1).getVisibility()==View.GONE){
						onOk();
					}
					// Redraws rows so the check mark follows the new selection.
					mAdapter.notifyDataSetChanged();
				}
			});	
		}		
	}
	
	public class ItemsListAdapter extends BaseAdapter{
		private LayoutInflater    mInflater;
		private String[] mValues;
		
		public ItemsListAdapter(Context context, String[] values) {
			mInflater = LayoutInflater.from(context);
			mValues = values;
		}
		
		@Override
		public int getCount() {
			// A null array for this tab shows an empty list.
			return mValues!=null ? mValues.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return mValues[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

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
			
			// The chosen row in the current tab gets the highlight color and a visible check; the
			// rest get black text and a hidden check.
			if(mTab==0){
				if(mSelectedLeft==position){
					holder.text.setTextColor(0xff324f85);
					holder.v.setVisibility(View.VISIBLE);
				}
				else {
					holder.text.setTextColor(Color.BLACK);
					holder.v.setVisibility(View.INVISIBLE);	
				}
			}
			else if(1==mTab){
				if(mSelectedRight==position){
					holder.text.setTextColor(0xff324f85);
					holder.v.setVisibility(View.VISIBLE);
			
				}
				else{
					holder.text.setTextColor(Color.BLACK);
					holder.v.setVisibility(View.INVISIBLE);	
				}
			}

			if (mBoldLeftValues != null) {
				// Bold extras need the item layout's text view to be a CustomTextView, or this
				// cast throws.
				CustomTextView tv = (CustomTextView) holder.text;
				if (mBoldLeftValues.contains(position)) {
					// A default bold or plain face is set first, so updateCustomTypeface reads the
					// bold flag and picks the matching asset face.
					tv.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					tv.setTypeface(Typeface.DEFAULT);
				}
				tv.updateCustomTypeface(DoubleSpinner.this);
			}
			
			return convertView;
		}

		class ViewHolder {
			ImageView v;
			TextView text;
		}
	}
}
