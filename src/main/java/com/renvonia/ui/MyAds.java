/*
 * Shows the user's saved ads, read from the app database, as a list with a header count, an
 * empty-state text and an edit toggle. refreshUI reloads the list on every resume. Tapping a row
 * outside edit mode stores the list and the chosen result in the shared app object, then fetches
 * the full ad on a worker thread and opens AdViewer. In edit mode, each row shows a remove icon
 * that deletes the ad from the database and from the adapter's list. The edit flag is read by the
 * inner adapter when it draws each row.
 */
package com.renvonia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.SearchString;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetAd;
import com.renvonia.objects.Ad;
import com.renvonia.objects.Result;

import java.util.ArrayList;

public class MyAds extends BaseListActivity {
	private MyAdsListAdapter mAdapter;
	private ArrayList<Result> mMyAds;
	private ImageLoader mILoader;
	private Button mEditButton;
	/**
	 * Shared with MyAdsListAdapter.getView, which shows the remove icon instead of the arrow while
	 * this is true.
	 */
	private boolean mEditMode;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ads);
		initBanner();
		RenvoNiaApp.initHomeButton(this);
		mILoader = ImageLoader.getInstance();
		mApp.trackPage("המודעות_שלי");
		mEditButton=(Button) findViewById(R.id.edit);
		// Flipping the flag alone changes nothing on screen; notifyDataSetChanged makes the
		// adapter redraw every row with the new icon set, and the button label switches between
		// its two texts.
		mEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditMode=!mEditMode;
				mAdapter.notifyDataSetChanged();
				if(mEditMode) {
					mEditButton.setText("סיים");
				} else {
					mEditButton.setText("ערוך");
				}
			}
		});
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// When the app flags a return home, this activity closes itself.
		if(mApp.isReturningHome()) {
			finish();
		}
		refreshUI();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Rebuilds the adapter from a fresh database read, so removals and changes made elsewhere show
	 * on resume; it also sets the visibility of the list, the empty text, the header and the edit
	 * button from whether the list is empty.
	 */
	private void refreshUI() {
		mMyAds = mApp.getDB().getMyAds();
		mAdapter = new MyAdsListAdapter(MyAds.this, mMyAds);
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!mEditMode) {
					// The adapter's getItemId returns the position, so id equals the row position
					// here.
					Result r = (Result) parent.getItemAtPosition((int) id);
					// The app's result list and current result are set before loadAd, because
					// callGetAd reads the zone from app.getResult().
					mApp.clearResults();
					mApp.addToResults(mMyAds);
					mApp.setResult(r);
					loadAd(r.mId, (int) id);
				}
			}

		});
		// Highlights the selected row and restores the previously selected one with the same
		// even/odd dark/light rule that getView uses.
		getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			private View mOldSelection;
			private int mOldIndex;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (mOldSelection != null) {
					if (mOldIndex % 2 == 0) {
						mOldSelection.setBackgroundResource(R.drawable.result_dark);
					} else {
						mOldSelection.setBackgroundResource(R.drawable.result_light);
					}
				}
				view.setBackgroundResource(R.drawable.result_selected);
				mOldSelection = view;
				mOldIndex = (int) id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// An empty list hides the list view, the header and the edit button, and shows only the
		// empty text.
		TextView emptyText = (TextView) findViewById(R.id.empty_text);
		if (mMyAds.isEmpty()) {
			emptyText.setVisibility(View.VISIBLE);
			getListView().setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.GONE);
			getListView().setVisibility(View.VISIBLE);
		}
		View header = findViewById(R.id.header);
		if (mMyAds != null && !mMyAds.isEmpty()) {
			TextView count = (TextView) header.findViewById(R.id.count);
			count.setText("(" + mMyAds.size() + ")");
		} else {
			header.setVisibility(View.GONE);
		}
		if(mMyAds.isEmpty()) {
			mEditButton.setVisibility(View.GONE);
		} else {
			mEditButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows a toast and does nothing more without network; otherwise runs callGetAd off the UI
	 * thread while a loading indicator shows, and passes index on to onLoadAdDone as the ad_index
	 * extra.
	 */
	private void loadAd(final String id, final int index) {
		if (!RenvoNiaApp.getInstance(this).isNetworkAvail()) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		} else {
			Logger.l("Start load ad");
			// Clears any earlier ad, so a stale ad from a previous load is not left in the app
			// while this one loads.
			RenvoNiaApp.getInstance(this).setAd(null);

			final LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable() {
				public void run() {
					onLoadAdDone(index);
				}
			}, getString(R.string.loading));
			Thread thread = new Thread(new Runnable() {

				public void run() {
					Ad ad = callGetAd(id);
					// The ad is stored before progress.done(), so it is already in the app when
					// the loading is marked done.
					RenvoNiaApp.getInstance(MyAds.this).setAd(ad);
					progress.done();
				}
			});
			thread.start();
		}
	}

	/**
	 * Calls the correspondent GetAd function on the server.
	 */
	private Ad callGetAd(String id) {
		// Selects a service category and function name from the current result's zone, records the
		// zone in the app, and returns the ad from a synchronous GetAd call.
		RenvoNiaApp app = RenvoNiaApp.getInstance(this);
		String cat = "";
		String funcName = "";
		// A zone outside these six cases leaves cat and funcName at their initial values.
		switch (app.getResult().mZone) {
		case RenvoNiaApp.CATEGORY_NADLAN:
			cat = "IphoneRenvoNiaRealEstate";
			funcName = "GetRealEstateAdById";
			break;
		case RenvoNiaApp.CATEGORY_CARS:
			cat = "IphoneRenvoNiaCars";
			funcName = "GetCarAdById";
			break;
		case RenvoNiaApp.CATEGORY_YAD2:
			cat = "IphoneRenvoNiaSecondHand";
			funcName = "GetSecondHandAdById";
			break;
		case RenvoNiaApp.CATEGORY_PROS:
			cat = "IphoneRenvoNiaSpecialists";
			funcName = "GetSpecialistAdById";
			break;
		case RenvoNiaApp.CATEGORY_PETS:
			cat = "IphoneRenvoNiaAnimals";
			funcName = "GetAnimalAdById";
			break;
		case RenvoNiaApp.CATEGORY_FOOD:
			cat = "IphoneRenvoNiaFoodMarket";
			funcName = "GetAdsByIdArray";
			break;
		}
		mApp.setZone(app.getResult().mZone);
		GetAd getAd = new GetAd(app, cat, funcName, id);
		getAd.call();
		return getAd.getAd();
	}
	
	/**
	 * Called when loading ad from RenvoNia server is complete. Starts the {@link AdViewer}.
	 */
	private void onLoadAdDone(int index) {
		// A null ad or one with no values counts as a failed download, shown as a toast; otherwise
		// AdViewer opens with the row index and is_fav set to true.
		Ad ad = RenvoNiaApp.getInstance(this).getAd();
		if (ad == null || ad.mValues.isEmpty()) {
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, AdViewer.class);
			intent.putExtra("ad_index", index);
			intent.putExtra("is_fav", true);
			startActivity(intent);
		}
	}	
	
	/**
	 * Exceptions from the delete are only printed, so the caller still removes the row from the
	 * list.
	 */
	private void removeAd(Result r) {
		try {
			mApp.getDB().deleteResult(r.mId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Row adapter over the list it is given, which is the same list object as mMyAds, so removals
	 * here also change the activity's list.
	 */
	public class MyAdsListAdapter extends BaseAdapter {

		public MyAdsListAdapter(Context context, ArrayList<Result> results) {
			// mApp is not declared in the adapter, so this assigns the enclosing activity's field.
			mApp = RenvoNiaApp.getInstance(context);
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
				convertView = mInflater.inflate(R.layout.result_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
				holder.remove = (ImageView) convertView.findViewById(R.id.remove);
				// The listener is attached once per inflated row and finds its Result through the
				// tag, so a recycled row removes whichever result was last bound to it.
				holder.remove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Result r = (Result)v.getTag();
						removeAd(r);
						mResults.remove(r);
						// Removing the last ad calls refreshUI to switch to the empty state;
						// otherwise the rows are only redrawn.
						if(mResults.isEmpty()) {
							refreshUI();
						} else {
							notifyDataSetChanged();
						}
					}
				});
				holder.arrow = convertView.findViewById(R.id.arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Alternating dark/light backgrounds follow the row position, e.g. position 3 is
			// light.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.result_dark);
			} else {
				convertView.setBackgroundResource(R.drawable.result_light);
			}
			Result r = mResults.get(position);
			updateHolder(holder, r);
			if(mEditMode) {
				holder.arrow.setVisibility(View.GONE);
				holder.remove.setVisibility(View.VISIBLE);
				// The Result tag is set only in edit mode, which is the only time the remove icon
				// is visible and clickable.
				holder.remove.setTag(r);
			} else {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.remove.setVisibility(View.GONE);
			}
			return convertView;
		}

		private void updateHolder(ViewHolder holder, Result r) {
			holder.title.setText(r.mTitle);
			holder.desc.setText(truncDesc(r.mDesc));
			// Right gravity is applied when the title has no Hebrew letters and the description
			// starts with digits or English.
			if (!SearchString.hasHebLetters(r.mTitle) && (SearchString.startsWithDigits(r.mDesc) || SearchString.startsWithEnglish(r.mDesc))) {
				holder.desc.setGravity(Gravity.RIGHT);
			}
			// A bitmap stored in the database wins; otherwise the image loads from its URL.
			if (r.mDBBitmap != null) {
				holder.image.setImageBitmap(r.mDBBitmap);
			} else {
				mILoader.displayImage(r.mImageUrl, holder.image);
			}
		}

		/**
		 * Swaps in a new list and redraws.
		 */
		public void refreshValues(ArrayList<Result> results) {
			mResults = results;
			notifyDataSetChanged();
		}

		/**
		 * Over TXT_MAX_LEN characters, whole space-separated words are appended until the length
		 * reaches the limit, then "..." is added, so the result can run past it: with 9-character
		 * words of 8 letters plus a space, 8 words give 72, plus "..." gives 75.
		 */
		private String truncDesc(String desc) {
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

		class ViewHolder {
			TextView title;
			TextView desc;
			ImageView image;
			ProgressBar progress;
			View arrow;
			ImageView remove;
		}

		private LayoutInflater mInflater;
        private static final int TXT_MAX_LEN = 70;
		private ArrayList<Result> mResults;
	}
}
