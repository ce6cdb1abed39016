/*
 * Builds the real estate search form and turns the user's picks into a search. Each row tap either
 * opens a picker at once (city, currency, or an option list already loaded) or first downloads the
 * option list on a worker thread under a LoadingProgress. The pickers answer through
 * onActivityResult with indexes, which are kept in the selected fields and shown by refreshValues.
 * doSearch maps those indexes to server ids, runs RESearcher, keeps it as the app's last search,
 * and saves the query for later replay. clearParams drops every list and selection, so the next
 * taps download again.
 */
package com.renvonia.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.SearchString;
import com.renvonia.api.re.GetDistricts;
import com.renvonia.api.re.GetREPrices;
import com.renvonia.api.re.GetREPropertyTypesByActionId;
import com.renvonia.api.re.GetRERooms;
import com.renvonia.api.re.GetSubDistricts;
import com.renvonia.api.re.RESearcher;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The real estate search (zone 0). The category is the action (sale, rent...).
 */
public class SearchNadlan extends Search {

	/**
	 * Request codes passed to the select screens.
	 */
	private static final int SELECT_TYPE = 0;
	private static final int SELECT_AREA = 1;
	private static final int SELECT_CITY = 2;
	private static final int SELECT_ROOMS = 3;
	private static final int SELECT_PRICE = 4;
	/**
	 * Also the request code checked in onActivityResult; the currency picker uses the fixed
	 * CURRENCIES list and never downloads.
	 */
	private static final int SELECT_CURRENCY = 5;

	/** Position 1 is shekels and 2 is dollars, as the server expects; 0 sends no currency. **/
	private static final String[] CURRENCIES = { "הכל", "₪", "$" };

	/**
	 * The value text of each row, filled only by refreshValues.
	 */
	private TextView mType;
	private TextView mArea;
	private TextView mCity;
	private TextView mRooms;
	private TextView mPrice;
	private TextView mCurrency;
	private TextView mFreeText;

	/**
	 * The selected fields are indexes into the matching value lists; 0 is "all". A null list was
	 * never loaded and sends "0".
	 */
	private ArrayList<SearchParam> mTypeValues;
	/**
	 * Reset to 0 whenever its list is downloaded again, so it never points past the new list.
	 */
	private int mTypeSelected;

	private ArrayList<SearchParam> mAreaValues;
	/** Positions in mAreaValues that hold a district; the select screen shows them bold. **/
	private int[] mAreaBoldValues;
	/**
	 * Index into the merged list of districts and sub districts built by loadDistricts.
	 */
	private int mAreaSelected;

	/**
	 * Kept as the picked object rather than an index, since CitySearch returns the city itself;
	 * null sends "0" and shows "all".
	 */
	private SearchParam mCityValue;

	private ArrayList<SearchParam> mRoomsValues;
	/**
	 * Both are indexes into mRoomsValues; 0 means no bound on that side.
	 */
	private int mRoomsFromSelected;
	private int mRoomsToSelected;

	private ArrayList<SearchParam> mPriceValues;
	private int mPriceFromSelected;
	private int mPriceToSelected;

	/**
	 * Index into CURRENCIES, also sent to the server as is ("0", "1" or "2").
	 */
	private int mCurrencySelected;

	@Override
	protected ArrayList<View> initParams(LinearLayout container,
			LayoutInflater inflater) {
		// Every row view goes into the returned list, with its click handler stored as the view's
		// tag.
		ArrayList<View> retVal = new ArrayList<View>();

		View params = inflater.inflate(
				RenvoNiaApp.getLayout(R.layout.search_nadlan, 0), null);
		container.addView(params);

		mType = initParam(params, R.id.type, SELECT_TYPE, retVal);
		mArea = initParam(params, R.id.area, SELECT_AREA, retVal);
		mCity = initParam(params, R.id.city, SELECT_CITY, retVal);
		mRooms = initParam(params, R.id.rooms, SELECT_ROOMS, retVal);
		mPrice = initParam(params, R.id.price, SELECT_PRICE, retVal);
		mCurrency = initParam(params, R.id.currency, SELECT_CURRENCY, retVal);

		// init the free text

		View freeText = params.findViewById(R.id.free_text);
		mFreeText = (TextView) freeText.findViewById(R.id.value);
		retVal.add(freeText);
		// The free text row opens a text dialog that writes into mFreeText.
		freeText.setTag(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlertEditText(mFreeText, R.string.free_text_title);
			}
		});

		// No list is loaded yet, so every row starts with its "all" text.
		refreshValues();

		return retVal;
	}

	/**
	 * Adds the row with the given id; a tap opens the picker of the request code.
	 */
	private TextView initParam(View params, int id, final int requestCode,
			ArrayList<View> retVal) {
		View param = params.findViewById(id);
		retVal.add(param);
		param.setTag(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onParamClick(requestCode);
			}
		});
		// The row's value text, which refreshValues fills.
		return (TextView) param.findViewById(R.id.value);
	}

	@Override
	protected void clearParams() {
		mTypeSelected = 0;
		mAreaSelected = 0;
		mCityValue = null;
		mRoomsFromSelected = 0;
		mRoomsToSelected = 0;
		mPriceFromSelected = 0;
		mPriceToSelected = 0;
		mCurrencySelected = 0;

		mFreeText.setText("");

		// With the lists dropped, isLoaded turns false, so the next tap downloads again for the
		// category current at that time.
		mTypeValues = null;
		mAreaValues = null;
		mRoomsValues = null;
		mPriceValues = null;

		refreshValues();
	}

	@Override
	protected void doSearch() {
		Logger.l("Start real estate search");

		// The category is the action, whose id and name feed the search, the saved query and the
		// tracked page.
		SearchParam action = mApp.getCategory();

		// getId sends "0" for a list that was never loaded.
		String typeId = getId(mTypeValues, mTypeSelected);

		String areaId = "0";
		String subAreaId = null;
		if (mAreaValues != null) {
			SearchParam area = mAreaValues.get(mAreaSelected);
			// Example: an entry with parent "0" is a district and sends its own id with no sub
			// area; an entry with id "12" and parent "5" sends area "5" and sub area "12".
			if (area.mParentId.equals("0")) {
				areaId = area.mId;
			} else {
				areaId = area.mParentId;
				subAreaId = area.mId;
			}
		}

		String cityId = mCityValue != null ? mCityValue.mId : "0";

		String fromRooms = getId(mRoomsValues, mRoomsFromSelected);
		String toRooms = getId(mRoomsValues, mRoomsToSelected);

		String fromPrice = getId(mPriceValues, mPriceFromSelected);
		String toPrice = getId(mPriceValues, mPriceToSelected);

		String currency = "" + mCurrencySelected;

		// Spaces become '+', e.g. "big garden" is sent as "big+garden".
		String freeText = mFreeText.getText().toString().replace(" ", "+");

		// do the search

		RenvoNiaApp app = RenvoNiaApp.getInstance(this);

		RESearcher method = new RESearcher(app, 0, action.mId, typeId, areaId,
				subAreaId, cityId, fromRooms, toRooms, fromPrice, toPrice,
				currency, freeText, null, "true");
		method.call();

		// The method object is kept on the app after call(), as the last search.
		app.setLastSearchMethod(method);

		// The label saved with the query joins the zone name, the action name and the type, area
		// and city texts as shown.
		StringBuilder queryDesc = new StringBuilder();
		queryDesc.append("זירת נדל\"ן");
		queryDesc.append(", ");
		queryDesc.append(action.mName);
		queryDesc.append(", ");
		queryDesc.append(mType.getText());
		queryDesc.append(", ");
		queryDesc.append(mArea.getText());
		queryDesc.append(", ");
		queryDesc.append(mCity.getText());

		// The saved values must keep the order MySearches replays: action, type, area, sub area,
		// city, rooms from, price from, price to, currency, free text (rooms to is not saved).
		app.getDB().prepareQueryToSave(RenvoNiaApp.CATEGORY_NADLAN, new String[] { action.mId, typeId,
				areaId, subAreaId, cityId, fromRooms, fromPrice, toPrice,
				currency, freeText }, queryDesc.toString());

		mApp.trackPage("חיפוש_נדלן/" + action.mName);
	}

	private static String getId(ArrayList<SearchParam> values, int selected) {
		// Index 0 is the list's "all" entry, so an untouched row sends that entry's id; a null
		// list sends "0".
		return values != null ? values.get(selected).mId : "0";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.l("onActivityResult " + requestCode + ", " + resultCode);

		// A cancelled picker leaves every selection as it was.
		if (resultCode != RESULT_OK) {
			return;
		}

		// A missing extra gives -1, which the range checks ignore.
		int left = data.getIntExtra("left", -1);
		int from = data.getIntExtra("from", -1);
		int to = data.getIntExtra("to", -1);

		if (SELECT_TYPE == requestCode) {
			// An index outside the current list is ignored, e.g. 3 for a list of three entries.
			if (left >= 0 && left < mTypeValues.size()) {
				mTypeSelected = left;
			}
		} else if (SELECT_AREA == requestCode) {
			if (left >= 0 && left < mAreaValues.size()) {
				mAreaSelected = left;
			}
		} else if (SELECT_CITY == requestCode) {
			// CitySearch hands back its choice through the app object store.
			SearchParam city = (SearchParam) mApp.getObject(RenvoNiaApp.OBJ_SELECTED_CITY);
			if (city != null) {
				mCityValue = city;
			}
		} else if (SELECT_ROOMS == requestCode) {
			// From and to are checked apart, so a result carrying only one of them changes only
			// that side.
			if (from >= 0 && from < mRoomsValues.size()) {
				mRoomsFromSelected = from;
			}
			if (to >= 0 && to < mRoomsValues.size()) {
				mRoomsToSelected = to;
			}
		} else if (SELECT_PRICE == requestCode) {
			if (from >= 0 && from < mPriceValues.size()) {
				mPriceFromSelected = from;
			}
			if (to >= 0 && to < mPriceValues.size()) {
				mPriceToSelected = to;
			}
		} else if (SELECT_CURRENCY == requestCode) {
			if (left >= 0 && left < CURRENCIES.length) {
				mCurrencySelected = left;
			}
		}

		// Runs for every accepted result, so the row shows the new pick.
		refreshValues();
	}

	private void refreshValues() {
		// Rows whose list is not loaded show the generic "all" text and area shows its own "all
		// districts" text.
		mType.setText(mTypeValues != null ? mTypeValues.get(mTypeSelected).mName : getString(R.string.all));
		mArea.setText(mAreaValues != null ? mAreaValues.get(mAreaSelected).mName : getString(R.string.all_districts));
		mCity.setText(mCityValue != null ? mCityValue.mName : getString(R.string.all));
		setRange(mRooms, mRoomsValues, mRoomsFromSelected, mRoomsToSelected);
		setRange(mPrice, mPriceValues, mPriceFromSelected, mPriceToSelected);
		mCurrency.setText(CURRENCIES[mCurrencySelected]);
	}

	/**
	 * Shows a from/to pick; index 0 is "all", so it counts as no bound on that side.
	 */
	private void setRange(TextView view, ArrayList<SearchParam> values, int from, int to) {
		// Example: from 2 and to 0 gives only a left value, so the from-only text with entry 2's
		// name is shown; digits pass through reverseDigits for devices that mirror them.
		String left = values != null && from != 0 ? values.get(from).mName : null;
		String right = values != null && to != 0 ? values.get(to).mName : null;
		if (left != null && right != null) {
			view.setText(SearchString.reverseDigits(left + " עד- " + right));
		} else if (right != null) {
			view.setText(SearchString.reverseDigits("עד- " + right));
		} else if (left != null) {
			view.setText(SearchString.reverseDigits("מ- " + left));
		} else {
			view.setText(R.string.all);
		}
	}

	/**
	 * Opens the picker of the row; lists not loaded yet (or holding only "all") are downloaded
	 * first.
	 */
	private void onParamClick(final int requestCode) {
		// City is picked by search in CitySearch rather than from a downloaded list.
		if (SELECT_CITY == requestCode) {
			startActivityForResult(new Intent(this, CitySearch.class), SELECT_CITY);
			return;
		}
		if (SELECT_CURRENCY == requestCode) {
			RenvoNiaApp.startSingleSelect(this, SELECT_CURRENCY, CURRENCIES, mCurrencySelected);
			return;
		}
		// A list already downloaded opens its picker with no network call.
		if (isLoaded(requestCode)) {
			showSelect(requestCode);
			return;
		}

		// Without a network nothing is started, and the row stays not loaded.
		if (!mApp.isNetworkAvail()) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}

		Logger.l("Start loading values " + requestCode);

		final LoadingProgress progress = new LoadingProgress(this);

		// The runnable runs once the worker calls progress.done(); it checks isLoaded again,
		// because a failed or one-entry download leaves the row not loaded, and then shows the
		// failure toast instead of a picker.
		progress.start(new Runnable() {
			public void run() {
				if (!isLoaded(requestCode)) {
					Toast.makeText(SearchNadlan.this, R.string.download_fail,
							Toast.LENGTH_LONG).show();
					return;
				}
				showSelect(requestCode);
			}
		}, getString(R.string.loading));

		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Read at run time, so the type and price lists match the current action.
				String actionId = mApp.getCategory().mId;
				if (SELECT_TYPE == requestCode) {
					GetREPropertyTypesByActionId method = new GetREPropertyTypesByActionId(mApp, actionId);
					method.call();
					// The index is reset before the list is replaced, so it is valid for the new
					// list.
					mTypeSelected = 0;
					mTypeValues = method.getTypes();
				} else if (SELECT_AREA == requestCode) {
					loadDistricts();
				} else if (SELECT_ROOMS == requestCode) {
					GetRERooms method = new GetRERooms(mApp);
					method.call();
					mRoomsFromSelected = 0;
					mRoomsToSelected = 0;
					mRoomsValues = method.getValues();
				} else if (SELECT_PRICE == requestCode) {
					// Sale and rent have their own price ranges, listed under the action id.
					GetREPrices method = new GetREPrices(mApp);
					method.call();
					mPriceFromSelected = 0;
					mPriceToSelected = 0;
					mPriceValues = method.getValues(actionId);
				}
				// Called for every request code, whether or not a list arrived, so the waiting
				// screen always ends.
				progress.done();
			}
		});
		thread.start();
	}

	/**
	 * A list holding only the "all" entry counts as not loaded.
	 */
	private boolean isLoaded(int requestCode) {
		ArrayList<SearchParam> values = null;
		if (SELECT_TYPE == requestCode) {
			values = mTypeValues;
		} else if (SELECT_AREA == requestCode) {
			values = mAreaValues;
		} else if (SELECT_ROOMS == requestCode) {
			values = mRoomsValues;
		} else if (SELECT_PRICE == requestCode) {
			values = mPriceValues;
		}
		// More than one entry is needed, since entry 0 is "all".
		return values != null && values.size() > 1;
	}

	private void showSelect(int requestCode) {
		if (SELECT_TYPE == requestCode) {
			// The current index is passed so the picker opens on it.
			RenvoNiaApp.startSingleSelect(this, SELECT_TYPE, mTypeValues, mTypeSelected);
		} else if (SELECT_AREA == requestCode) {
			RenvoNiaApp.startSingleSelect(this, SELECT_AREA, mAreaValues,
					mAreaSelected, mAreaBoldValues);
		} else if (SELECT_ROOMS == requestCode) {
			// The double select gets the "to" label and index before the "from" ones; its answer
			// comes back as the "from" and "to" extras.
			RenvoNiaApp.startNewDoubleSelect(this, SELECT_ROOMS, R.string.to, R.string.from,
					mRoomsValues, mRoomsToSelected, mRoomsFromSelected);
		} else if (SELECT_PRICE == requestCode) {
			RenvoNiaApp.startNewDoubleSelect(this, SELECT_PRICE, R.string.to_price, R.string.from_price,
					mPriceValues, mPriceToSelected, mPriceFromSelected);
		}
	}

	/**
	 * Runs on the worker thread: each district is followed by its sub districts, and the
	 * district positions are shown bold, as in SearchCars.
	 */
	private void loadDistricts() {
		GetDistricts method = new GetDistricts(mApp);
		method.call();

		GetSubDistricts subMethod = new GetSubDistricts(mApp);
		subMethod.call();

		// District id to its entries; the first entry of each list is the district itself.
		HashMap<String, ArrayList<SearchParam>> map = new HashMap<String, ArrayList<SearchParam>>();

		ArrayList<SearchParam> areaValues = method.getValues();
		for (int i = 0; i < areaValues.size(); i++) {
			SearchParam area = areaValues.get(i);
			ArrayList<SearchParam> areaParams = new ArrayList<SearchParam>();
			areaParams.add(area);
			map.put(area.mId, areaParams);
		}

		// a sub district whose parent is unknown is dropped
		ArrayList<SearchParam> subAreaValues = subMethod.getValues();
		for (int i = 0; i < subAreaValues.size(); i++) {
			SearchParam subArea = subAreaValues.get(i);
			// A sub district joins the district whose id equals its mParentId.
			ArrayList<SearchParam> areaParams = map.get(subArea.mParentId);
			if (areaParams != null) {
				areaParams.add(subArea);
			}
		}

		// Example: districts A (subs a1, a2) and B (none) flatten to A, a1, a2, B with bold
		// positions 0 and 3.
		ArrayList<Integer> boldValues = new ArrayList<Integer>();
		ArrayList<SearchParam> totalAreaValues = new ArrayList<SearchParam>();
		for (int i = 0; i < areaValues.size(); i++) {
			ArrayList<SearchParam> values = map.get(areaValues.get(i).mId);
			if (values != null) {
				// The district's position is taken before its entries are added, so it is the
				// district's own index.
				boldValues.add(totalAreaValues.size());
				totalAreaValues.addAll(values);
			}
		}

		mAreaBoldValues = new int[boldValues.size()];
		for (int i = 0; i < boldValues.size(); i++) {
			mAreaBoldValues[i] = boldValues.get(i);
		}

		mAreaSelected = 0;
		// Assigned last, so the completion callback sees the finished list.
		mAreaValues = totalAreaValues;
	}
}
