/*
 * Shows the results of the app's last search as a list, with a "more" footer row that fetches the
 * next page on a background thread and appends it to the app's shared result list. For real-estate
 * and car searches it splits results into private and agency ads. The filter button swaps which
 * kind is listed and keeps a separate count and page counter for each, and the first switch to
 * agency ads loads their first page. Tapping a row, or getting an ad index back from the map
 * screen, downloads that ad in the background and then opens AdViewer. mFilter, the page counters
 * and the app's result list are shared between the UI callbacks and the loader threads.
 */
package com.renvonia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.SearchMethod;
import com.renvonia.api.cars.CarSearcher;
import com.renvonia.api.re.RESearcher;
import com.renvonia.objects.Ad;
import com.renvonia.objects.Result;

import java.util.ArrayList;

public class Results extends BaseListActivity {

	/**
	 * Request code for the map screen started in onMaps; onActivityResult only acts on a result
	 * with this code and RESULT_OK.
	 */
	public final static int MAP_REQUEST_CODE = 0;

	private static enum SearchType {
		RE, CAR, OTHER
	}

	/**
	 * Filter values passed to getFilterResults; the filter starts as ALL and stays so for searches
	 * that are neither real-estate nor car searches.
	 */
	private static final int FILTER_ALL = 0;
	private static final int FILTER_PRIVATE = 1;
	private static final int FILTER_AGENCY = 2;

	private TextView mResultsCount;
	/**
	 * Count for the filter that is not on screen: the counter view holds the visible filter's
	 * count, and toggling swaps it with the stored one.
	 */
	private int mPrivateCount;
	private int mAgencyCount;
	private Button mFilterButton;
	private int mFilter;
	private ResultsListAdapter mAdapter;
	private View mFooter;
	private SearchType mType = SearchType.OTHER;
	/**
	 * Last page fetched for each ad kind. The agency counter starts at -1 so that the first switch
	 * to agency ads can tell nothing has been loaded and call onMore.
	 */
	private int mPrivatePageNum = 0;
	private int mAgencyPageNum = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp.trackPage("\u05ea\u05d5\u05e6\u05d0\u05d5\u05ea_\u05d7\u05d9\u05e4\u05d5\u05e9");

		setContentView(R.layout.results);

		initBanner();

		RenvoNiaApp.initHomeButton(this);

		mFilterButton = (Button) findViewById(R.id.filter);
		mResultsCount = (TextView) findViewById(R.id.count);
		mFooter = LayoutInflater.from(this).inflate(R.layout.more_results, null);

		mFilter = FILTER_ALL;

		// The search is saved to the database each time this screen is created, before its results
		// are read.
		onSaveSearch();

		// Without a last search there is nothing to show, so the else branch logs and finishes the
		// activity.
		SearchMethod method = mApp.getLastSearchMethod();
		if (method != null) {
			int totalCount = method.getTotalCount();

			if (method instanceof RESearcher) {
				// Real-estate results start on private ads, and the map button is shown only for
				// this search type.
				mFilter = FILTER_PRIVATE;
				mType = SearchType.RE;
				mFilterButton.setText("\u05d4\u05e6\u05d2 \u05de\u05d5\u05d3\u05e2\u05d5\u05ea \u05ea\u05d9\u05d5\u05d5\u05da");
				mFilterButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						toggleREFilter();
					}
				});

				View mapButton = findViewById(R.id.map);
				mapButton.setVisibility(View.VISIBLE);
				mapButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						onMaps();
					}
				});

				RESearcher reSearcher = (RESearcher) method;
				// A makam search keeps the private filter but hides the button, so its agency list
				// can't be reached.
				if (reSearcher.isMakamSearch()) {
					mFilterButton.setVisibility(View.GONE);
				}
			} else if (method instanceof CarSearcher) {
				mFilter = FILTER_PRIVATE;
				mType = SearchType.CAR;
				mFilterButton.setText("  \u05d4\u05e6\u05d2 \u05de\u05d5\u05d3\u05e2\u05d5\u05ea \u05de\u05e1\u05d5\u05db\u05e0\u05d5\u05d9\u05d5\u05ea  ");
				mFilterButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						toggleCarsFilter();
					}
				});
			} else {
				mFilterButton.setVisibility(View.INVISIBLE);
			}
			mFilterButton.setTag(mFilter);

			// The first page is listed with the private filter, so the search's total count is
			// taken as the private count.
			mPrivateCount = totalCount;
			setCounter(totalCount);

			mApp.clearResults();
			mApp.addToResults(method.getResults());
			// The footer is shown only when a full first page came back and more exist: 20 results
			// out of 35 keep it, while 12 results or a total of 20 remove it.
			if (method.getResults().size() < 20 || method.getTotalCount() <= 20) {
				getListView().removeFooterView(mFooter);
			} else {
				if (getListView().getFooterViewsCount() == 0) {
					getListView().addFooterView(mFooter);
				}
			}

			mAdapter = new ResultsListAdapter(this, getFilterResults(method.getResults(), mFilter));

			setListAdapter(mAdapter);

			getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// the footer ("more results") row has id -1
					if (-1 == id) {
						onMore();
					} else {
						Result r = (Result) parent.getItemAtPosition((int) id);
						mApp.setResult(r);
						// AdViewer pages through the unfiltered results, so it gets the ad's place there.
						loadAd(r.mId, mApp.getResults().indexOf(r));
					}
				}
			});

			getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				private View mOldSelection;
				private int mOldIndex;

				// Restores the previous row's striped background by the parity of its id (even
				// dark, odd light) before highlighting the new row.
				public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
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

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			Logger.l("Search method not found");
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MAP_REQUEST_CODE && resultCode == RESULT_OK) {
			Log.d("test33", "result_ok");
			// The key is the same string as ResultsMap.EXTRA_SELECTED_AD_INDEX. The ad id comes
			// from the result the app currently holds, not from the returned index.
			int index = data.getIntExtra("selected_ad_index", -1);
			loadAd(mApp.getResult().mId, index);
		}
	}

	private void setCounter(int count) {
		mResultsCount.setText("" + count);
	}

	/**
	 * Reads back the number shown by setCounter; text that is not an integer yields 0.
	 */
	private int getCounter() {
		int retVal = 0;

		try {
			retVal = Integer.parseInt(mResultsCount.getText().toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return retVal;
	}

	private void onMaps() {
		Logger.l("OnMaps");
		Intent i = new Intent(this, GoogleMapActivity.class);
		startActivityForResult(i, MAP_REQUEST_CODE);
	}

	private void onSaveSearch() {
		mApp.getDB().saveQuery();
	}

	/**
	 * Loads the next page on a background thread; LoadingProgress runs onMoreDone once the thread
	 * calls done. Without network it only shows a toast.
	 */
	private void onMore() {
		Logger.l("on more results");

		if (mApp.isNetworkAvail() == false) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		} else {
			Logger.l("Start search more");

			final LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable() {
				public void run() {
					onMoreDone();
				}
			}, "מחפש");

			Thread thread = new Thread(new Runnable() {
				public void run() {
					SearchMethod method = mApp.getLastSearchMethod();
					int page;

					if (mType == SearchType.RE || mType == SearchType.CAR) {
						// private and agency ads are paged separately
						boolean isPrivate = (mFilter == FILTER_PRIVATE);
						if (isPrivate) {
							// Post-increment means the first private "more" requests page 1. The
							// first agency load (counter -1) requests page 0 and moves the counter
							// to 0, so later toggles no longer trigger a load.
							page = mPrivatePageNum++;
						} else {
							page = mAgencyPageNum++;
						}
						if (mType == SearchType.RE) {
							((RESearcher) method).setIsPrivate(isPrivate);
						} else {
							((CarSearcher) method).setIsPrivate(isPrivate);
						}

					} else {
						// Other searches track their own page, so the request is for the page
						// after it.
						page = method.getPage();

					}

					Logger.l("load page " + (page + 1));
					method.setPage(page + 1);
					method.call();
					progress.done();
				}
			});

			thread.start();
		}
	}

	/**
	 * The counter is replaced with the total reported by the last call. An empty page means there
	 * is nothing more to load, so the footer is dropped.
	 */
	private void onMoreDone() {
		SearchMethod lastSearch = mApp.getLastSearchMethod();

		if (lastSearch == null) {
			Logger.l("search method not found");
		} else {
			setCounter(lastSearch.getTotalCount());

			ArrayList<Result> results = lastSearch.getResults();
			if (results == null || results.isEmpty()) {
				Logger.l("no more views - remove footer");
				getListView().removeFooterView(mFooter);
			} else {
				mApp.addToResults(results);
				// The whole accumulated list is filtered again: rows of both kinds stay in the app
				// list, and only the shown kind reaches the adapter.
				mAdapter.refreshValues(getFilterResults(mApp.getResults(), mFilter));
			}
		}

	}

	/**
	 * Swaps between private and agency ads for a real-estate search. The count on screen is saved
	 * for the kind being left, and the other kind's stored count is shown; agency shows 0 until
	 * its first page arrives.
	 */
	public void toggleREFilter() {
		if (FILTER_PRIVATE == mFilter) {
			mFilter = FILTER_AGENCY;
			mFilterButton.setText("\u05d4\u05e6\u05d2 \u05de\u05d5\u05d3\u05e2\u05d5\u05ea \u05e4\u05e8\u05d8\u05d9\u05d5\u05ea");
			mPrivateCount = getCounter();
			setCounter(mAgencyCount);
			if (mAgencyPageNum == -1) {
				onMore();
			}
		} else {
			mFilter = FILTER_PRIVATE;
			mFilterButton.setText("\u05d4\u05e6\u05d2 \u05de\u05d5\u05d3\u05e2\u05d5\u05ea \u05ea\u05d9\u05d5\u05d5\u05da");
			mAgencyCount = getCounter();
			setCounter(mPrivateCount);
		}

		// The footer test counts every loaded result of both kinds, not just the filtered ones;
		// more than 15 shows it.
		if (mApp.getResults().size() > 15) {
			if (getListView().getFooterViewsCount() == 0) {
				getListView().addFooterView(mFooter);
			}
		} else {
			getListView().removeFooterView(mFooter);
		}
		// A fresh adapter over the filtered app list replaces the old one.
		mAdapter = new ResultsListAdapter(this, getFilterResults(mApp.getResults(), mFilter));
		setListAdapter(mAdapter);
	}

	/**
	 * Same swap as toggleREFilter; only the label restored for private ads differs.
	 */
	public void toggleCarsFilter() {
		if (FILTER_PRIVATE == mFilter) {
			mFilter = FILTER_AGENCY;
			mFilterButton.setText("\u05d4\u05e6\u05d2 \u05de\u05d5\u05d3\u05e2\u05d5\u05ea \u05e4\u05e8\u05d8\u05d9\u05d5\u05ea");
			mPrivateCount = getCounter();
			setCounter(mAgencyCount);
			if (mAgencyPageNum == -1) {
				onMore();
			}
		} else {
			mFilter = FILTER_PRIVATE;
			mFilterButton.setText("  \u05d4\u05e6\u05d2 \u05de\u05d5\u05d3\u05e2\u05d5\u05ea \u05de\u05e1\u05d5\u05db\u05e0\u05d5\u05d9\u05d5\u05ea  ");
			mAgencyCount = getCounter();
			setCounter(mPrivateCount);
		}

		if (mApp.getResults().size() > 15) {
			if (getListView().getFooterViewsCount() == 0) {
				getListView().addFooterView(mFooter);
			}
		} else {
			getListView().removeFooterView(mFooter);
		}

		mAdapter = new ResultsListAdapter(this, getFilterResults(mApp.getResults(), mFilter));
		setListAdapter(mAdapter);
	}

	/**
	 * ALL returns the given list itself. PRIVATE and AGENCY return a new list in the same order,
	 * split on mIsPrivateAd. Any other value gives an empty list.
	 */
	private ArrayList<Result> getFilterResults(ArrayList<Result> results, int filterType) {
		Log.i(TAG, "Filter Result type: " + filterType);

		if (FILTER_ALL != filterType) {
			ArrayList<Result> retVal = new ArrayList<Result>();
			for (int i = 0; i < results.size(); i++) {
				Result r = results.get(i);
				if (FILTER_PRIVATE == filterType) {
					if (r.mIsPrivateAd) {
						retVal.add(r);
					}
				} else {
					if (FILTER_AGENCY == filterType) {
						if (!r.mIsPrivateAd) {
							retVal.add(r);
						}
					}
				}
			}
			results = retVal;

		}

		return results;
	}

	/**
	 * Clears the app's ad before fetching, so onLoadAdDone never sees an ad left from an earlier
	 * tap. The ad is then fetched on a background thread, and onLoadAdDone runs when progress is
	 * done.
	 */
	private void loadAd(final String id, final int index) {
		final RenvoNiaApp app = RenvoNiaApp.getInstance(this);

		if (app.isNetworkAvail() == false) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		} else {

			Logger.l("Start load ad");

			app.setAd(null);

			final LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable() {

				public void run() {
					onLoadAdDone(index);
				}
			}, getString(R.string.loading));

			Thread thread = new Thread(new Runnable() {
				public void run() {
					Ad ad = app.callGetAd(id);
					app.setAd(ad);

					progress.done();
				}
			});

			thread.start();
		}
	}

	private void onLoadAdDone(int index) {
		RenvoNiaApp app = RenvoNiaApp.getInstance(this);

		Ad ad = app.getAd();

		// A missing ad, or one with no values, counts as a failed download; otherwise AdViewer
		// gets the index to start from.
		if (ad == null || ad.mValues.isEmpty()) {
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, AdViewer.class);
			intent.putExtra("ad_index", index);

			startActivity(intent);
		}
	}
}
