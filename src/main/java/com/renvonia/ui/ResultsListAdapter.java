/*
 * Turns a list of Result objects into list rows for display. Each new row is inflated once and its
 * views are cached in a ViewHolder kept in the row's tag, so recycled rows skip the lookups. Every
 * bind sets the position-parity background, then updateHolder fills the title, a shortened
 * description, the description's alignment and the image. refreshValues swaps in a new list and
 * asks the list to redraw.
 */
package com.renvonia.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.SearchString;
import com.renvonia.objects.Result;

import java.util.ArrayList;

/**
 * The rows of the results list, as in MyAds but without the edit mode. Ids are positions, which
 * Results relies on.
 */
public class ResultsListAdapter extends BaseAdapter {

	/**
	 * Used twice by truncDesc: as the length that triggers shortening, and as the length at which
	 * it stops adding words, so the last word can run past it.
	 */
	private static final int TXT_MAX_LEN = 70;

	private LayoutInflater mInflater;
	/**
	 * Kept as given; a null list gives zero rows through getCount.
	 */
	private ArrayList<Result> mResults;

	public ResultsListAdapter(Context context, ArrayList<Result> results) {
		mInflater = LayoutInflater.from(context);
		mResults = results;
	}

	public int getCount() {
		return mResults != null ? mResults.size() : 0;
	}

	public Object getItem(int position) {
		return mResults.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflates one of two row layouts, chosen by RenvoNiaApp.getLayout, with no parent;
			// only new rows reach here.
			convertView = mInflater.inflate(RenvoNiaApp.getLayout(R.layout.result_item, R.layout.result_item_2), null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			// Saves the layout's own gravity before any row changes it, so updateHolder can put it
			// back on a recycled row.
			holder.descGravity = holder.desc.getGravity();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.remove = (ImageView) convertView.findViewById(R.id.remove);
			holder.arrow = convertView.findViewById(R.id.arrow);
			// This list never shows the remove button and always shows the arrow; updateHolder
			// leaves both alone, so setting them once at inflate time holds for the row's whole
			// life.
			holder.remove.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			// A recycled row brings its holder along, so its views are not looked up again.
			holder = (ViewHolder) convertView.getTag();
		}
		// Results restores these by the same parity when the selection moves.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.result_dark);
		} else {
			convertView.setBackgroundResource(R.drawable.result_light);
		}
		updateHolder(holder, mResults.get(position));
		return convertView;
	}

	private void updateHolder(ViewHolder holder, Result r) {
		holder.title.setText(r.mTitle);
		holder.desc.setText(truncDesc(r.mDesc));
		// Digits or English under a non-Hebrew title are aligned right; recycled rows get the
		// layout's gravity back otherwise.
		if (!SearchString.hasHebLetters(r.mTitle) && (SearchString.startsWithDigits(r.mDesc) || SearchString.startsWithEnglish(r.mDesc))) {
			holder.desc.setGravity(Gravity.RIGHT);
		} else {
			holder.desc.setGravity(holder.descGravity);
		}
		// A bitmap already held on the Result is shown directly; otherwise the image loader
		// fetches mImageUrl into the view.
		if (r.mDBBitmap != null) {
			holder.image.setImageBitmap(r.mDBBitmap);
		} else {
			ImageLoader.getInstance().displayImage(r.mImageUrl, holder.image);
		}
	}

	public void refreshValues(ArrayList<Result> results) {
		mResults = results;
		notifyDataSetChanged();
	}

	/**
	 * Whole words up to about 70 characters, then "...".
	 */
	private String truncDesc(String desc) {
		// Example: nine 9-letter words joined by spaces (89 characters) gain 10 characters per
		// word, the loop stops at 70 after seven words, and 73 characters with "..." are shown.
		if (desc != null && desc.length() > TXT_MAX_LEN) {
			StringBuilder sb = new StringBuilder();
			String[] tokens = desc.split(" ");
			for (int i = 0; sb.length() < TXT_MAX_LEN && i < tokens.length; ++i) {
				sb.append(tokens[i]).append(" ");
			}
			sb.append("...");
			desc = sb.toString();
		}
		return desc;
	}

	/**
	 * The views of one row, found once when it is inflated.
	 */
	class ViewHolder {
		TextView title;
		TextView desc;
		int descGravity;
		ImageView image;
		ProgressBar progress;
		View arrow;
		ImageView remove;
	}
}
