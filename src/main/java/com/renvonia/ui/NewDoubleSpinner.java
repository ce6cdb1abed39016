/*
 * Shows up to three side-by-side lists (from, to and an optional currency list) filled from string
 * arrays in the launching intent, and returns the tapped position of each. The click listener and
 * the adapter share the mSelected* positions: the listener writes them and paints the tapped row,
 * and getView repaints recycled rows from them. When every shown list has a position, onOk returns
 * them under the same keys that carried the arrays. Touching the background cancels.
 */
package com.renvonia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonia.R;

import java.util.HashSet;

public class NewDoubleSpinner extends Activity {
	
	public static final String EXTRA_FROM = "from";
	public static final String EXTRA_TO = "to";
	public static final String EXTRA_CURRENCIES = "currencies";
	public static final String EXTRA_CURRENCY = "currency";
	public static final String EXTRA_FROM_TITLE = "from_title";
	public static final String EXTRA_TO_TITLE = "to_title";
	public static final String EXTRA_CURRENCY_TITLE = "currency_title";
	public static final String EXTRA_FROM_SELECTED = "from_selected";
	public static final String EXTRA_TO_SELECTED = "to_selected";
	public static final String EXTRA_CURRENCY_SELECTED = "currency_selected";
	
	/**
	 * Item arrays read from the intent in onCreate; mCurrencyValues may be null, which hides the
	 * currency column and switches the completion rule.
	 */
	protected String[] mFromValues;
	protected String[] mToValues;
	protected String[] mCurrencyValues;
	/**
	 * Selected positions, -1 meaning no pick yet; these are the values sent back, so -1 can only
	 * reach the caller for the currency when that list is hidden.
	 */
	protected int mSelectedCurrency=-1;
	protected int mSelectedFrom =-1;;
	protected int mSelectedTo =-1;;

	private ListView mFromList;
	private ListView mToList;
	private ListView mCurrencyList;
	protected ItemsListAdapter mFromAdapter;
	protected ItemsListAdapter mToAdapter;
	protected ItemsListAdapter mCurrencyAdapter;
	private int mCountSelected;
	private HashSet<Integer> mBoldLeftValues;
	int mFromTitle;
	int mToTitle;
	int mCurrencyTitle; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_double_spinner);
		
		// Touching the background outside the lists cancels the dialog
		findViewById(R.id.background).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches in the bottom 10 pixels of the background are ignored, and returning
				// false lets the touch carry on to other handlers.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& event.getY() < v.getHeight() - 10) {
					setResult(RESULT_CANCELED);
					finish();
				}
				return false;
			}
		});
		
		
		// The literal "to" is the same key as EXTRA_TO.
		mToValues = getIntent().getStringArrayExtra("to");
		mFromValues = getIntent().getStringArrayExtra(EXTRA_FROM);
		mCurrencyValues = getIntent().getStringArrayExtra(EXTRA_CURRENCIES);
		// Titles are string resource ids with 0 as the default; from and to are passed straight to
		// setText(int), so they must be valid ids, while the currency title is only set when
		// non-zero.
		mFromTitle = getIntent().getIntExtra(EXTRA_FROM_TITLE,0);
		mToTitle = getIntent().getIntExtra(EXTRA_TO_TITLE,0);
		mCurrencyTitle = getIntent().getIntExtra(EXTRA_CURRENCY_TITLE,0);
		
		
		((TextView) findViewById(R.id.right_title)).setText(mFromTitle);
		((TextView) findViewById(R.id.mid_title)).setText(mToTitle);
		if(mCurrencyTitle != 0)
			((TextView) findViewById(R.id.left_title)).setText(mCurrencyTitle);
		if(mCurrencyValues == null)
			findViewById(R.id.leftFrame).setVisibility(View.GONE);
		
		mFromList = (ListView) findViewById(R.id.fromList);
		mToList = (ListView) findViewById(R.id.toList);
		mCurrencyList = (ListView) findViewById(R.id.currencyList);

		// The currency adapter is built even when its array is null, since getCount then reports 0
		// rows.
		mFromAdapter = new ItemsListAdapter(this, mFromValues);
		mToAdapter = new ItemsListAdapter(this, mToValues);
		mCurrencyAdapter = new ItemsListAdapter(this, mCurrencyValues);
		mFromList.setAdapter(mFromAdapter);
		mToList.setAdapter(mToAdapter);
		mCurrencyList.setAdapter(mCurrencyAdapter);

		mFromList.setOnItemClickListener(new MyOnItemClickListener());
		mToList.setOnItemClickListener(new MyOnItemClickListener());
		mCurrencyList.setOnItemClickListener(new MyOnItemClickListener());
	}

	/**
	 * Sends positions, not strings: for example from index 2 and to index 0 with no currency list
	 * give from=2, to=0, currency=-1.
	 */
	private void onOk() {
		Intent result = new Intent();
		result.putExtra(EXTRA_TO, mSelectedTo);
		result.putExtra(EXTRA_FROM, mSelectedFrom);
		result.putExtra(EXTRA_CURRENCY, mSelectedCurrency);
		setResult(Activity.RESULT_OK, result);
		finish();
		return;
	}
	
	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			Log.d("test44", "position=" + pos);
			// Each row view carries the ViewHolder set in getView, so the tag is never missing
			// here.
			ViewHolder holder = (ViewHolder) v.getTag();
			holder.text.setBackgroundColor(getResources().getColor(R.color.item_selected));
			// The three lists share one listener class and are told apart by view id, so the ids
			// in the layout must differ.
			if (av.getId() == mFromList.getId()) {
				mSelectedFrom = pos;
				// Before the first tap in a list there is no earlier view to clear.
				if(prevFromV != null)
					prevFromV.setBackgroundColor(NewDoubleSpinner.this.getResources().getColor(R.color.transparent));
				prevFromV = holder.text;
			} else if (av.getId() == mToList.getId()) {
				mSelectedTo = pos;
				if(prevToV != null)
					prevToV.setBackgroundColor(NewDoubleSpinner.this.getResources().getColor(R.color.transparent));
				prevToV = holder.text;
			} else if (av.getId() == mCurrencyList.getId()) {
				mSelectedCurrency = pos;
				if(prevCurrencyV != null)
					prevCurrencyV.setBackgroundColor(NewDoubleSpinner.this.getResources().getColor(R.color.transparent));
				prevCurrencyV = holder.text;
			}
			// Close as soon as every visible list has a selection
			if(mCurrencyValues != null){
				// With a currency list, all three picks are needed; a second tap in the same list
				// only moves that list's highlight.
				if(mSelectedFrom != -1 && mSelectedTo != -1 && mSelectedCurrency != -1)
					onOk();
			}else{
				if(mSelectedFrom != -1 && mSelectedTo != -1)
					onOk();
			}
		}
	}

	/**
	 * Last highlighted text view of each list, so the next tap can clear it; getView still
	 * repaints rows from the positions because views are recycled.
	 */
	View prevCurrencyV;
	View prevFromV;
	View prevToV;

	/**
	 * One adapter class serves all three lists; getView picks which selected position to compare
	 * by the id of the parent list.
	 */
	public class ItemsListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] mValues;

		public ItemsListAdapter(Context context, String[] values) {
			mInflater = LayoutInflater.from(context);
			mValues = values;
		}

		@Override
		public int getCount() {
			// A null array gives an empty list instead of a crash.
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
				convertView = mInflater.inflate(R.layout.new_double_spinner_item,null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String text = mValues[position];
			holder.text.setText(text);
			// For a ListView adapter the parent is the list itself, which is why its id identifies
			// the column.
			if (parent.getId() == mFromList.getId()) {
				if (mSelectedFrom == position) {
					holder.text.setBackgroundColor(getResources().getColor(R.color.item_selected));
				} else {
					holder.text.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			} else if (parent.getId() == mToList.getId()) {
				if (mSelectedTo == position) {
					holder.text.setBackgroundColor(getResources().getColor(R.color.item_selected));
				} else {
					holder.text.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			}else if (parent.getId() == mCurrencyList.getId()) {
				if (mSelectedCurrency == position) {
					holder.text.setBackgroundColor(getResources().getColor(R.color.item_selected));
				} else {
					holder.text.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
			}
			return convertView;
		}
	}

	class ViewHolder {
		TextView text;
	}
}
