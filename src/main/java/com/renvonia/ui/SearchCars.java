/*
 * Car search screen built on the Search base class, with rows for area, manufacturer, model, years
 * and free text. Each row keeps its click handler in its view tag, and the base class turns these
 * into click listeners. Area, manufacturer and model lists are downloaded on a worker thread
 * behind a LoadingProgress, whose runnable then opens a picker through RenvoNiaApp. The picker's
 * result arrives in onActivityResult, which stores the chosen indices, clears selections that
 * depend on the changed one, and redraws the labels with refreshValues. doSearch turns the indices
 * into ids, with "0" wherever a list was never loaded, then runs a CarSearcher and stores it for
 * the results screen.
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
import com.renvonia.SearchString;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.cars.CarSearcher;
import com.renvonia.api.cars.GetCarsManufacturesbyTypeId;
import com.renvonia.api.cars.GetCarsModelsByManufactureId;
import com.renvonia.api.cars.GetDistricts;
import com.renvonia.api.cars.GetSubDistricts;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SearchCars extends Search {

	/**
	 * Request codes for the pickers; onActivityResult uses them to decide which selection the
	 * returned indices update.
	 */
	private static final int SELECT_AREA = 0;
	private static final int SELECT_MAN = 1;
	private static final int SELECT_MODEL = 2;
	private static final int SELECT_YEARS = 3;

	private TextView mArea;
	private TextView mMan;
	private TextView mModel;
	private TextView mYears;
	private TextView mFreeText;

	/**
	 * Each value list stays null until its row is first tapped, and clearParams sets it back to
	 * null. Its selected index points into that list and is 0 after clearing.
	 */
	private ArrayList<SearchParam> mAreaValues;
	/**
	 * Positions in mAreaValues that hold a district rather than a sub-district; they are passed to
	 * the area picker.
	 */
	private int[] mAreaBoldValues;
	private int mAreaSelected;

	private ArrayList<SearchParam> mManValues;
	private int mManSelected;

	private ArrayList<SearchParam> mModelValues;
	private int mModelSelected;

	/**
	 * Indices into mYearsValues, where index 0 is the "all" entry and means no bound on that side.
	 */
	private ArrayList<SearchParam> mYearsValues;
	private int mYearsFromSelected;
	private int mYearsToSelected;

	/**
	 * The order of the returned list matters: the base class gives index 0 the top-row background
	 * and the last index the bottom-row background.
	 */
	@Override
	protected ArrayList<View> initParams(LinearLayout container,
			LayoutInflater inflater) {
		ArrayList<View> retVal = new ArrayList<View>();

		View params = inflater.inflate(
				RenvoNiaApp.getLayout(R.layout.search_cars, 0), null);
		container.addView(params);

		// init the area param

		View area = params.findViewById(R.id.area);

		mArea = (TextView) area.findViewById(R.id.value);

		retVal.add(area);

		// Stored as a tag rather than set directly, so the base class can attach it as the click
		// listener and can also call it itself.
		area.setTag(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDistricts();
			}
		});

		// init the manufactor param

		View man = params.findViewById(R.id.man);

		mMan = (TextView) man.findViewById(R.id.value);

		retVal.add(man);

		man.setTag(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadManufacturers();
			}
		});

		// init the model param

		View model = params.findViewById(R.id.model);

		mModel = (TextView) model.findViewById(R.id.value);

		retVal.add(model);

		model.setTag(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadModels();
			}
		});

		// init the years param

		View years = params.findViewById(R.id.years);

		mYears = (TextView) years.findViewById(R.id.value);

		retVal.add(years);
		years.setTag(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadYears();
			}
		});
		

		// init the free text
		
		View freeText = params.findViewById(R.id.free_text);

		mFreeText = (TextView) freeText.findViewById(R.id.value);

		retVal.add(freeText);
		freeText.setTag(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Free text has no list; the dialog writes straight into mFreeText, and doSearch
				// reads it from there.
				onAlertEditText(mFreeText, R.string.free_text_title);
			}
		});


		return retVal;
	}

	@Override
	protected void clearParams() {
		// Indices are reset before the lists are nulled, so refreshValues shows the default
		// labels. The next tap on each row then downloads or rebuilds its list.
		mAreaSelected = 0;
		mManSelected = 0;
		mModelSelected = 0;

		mYearsFromSelected = 0;
		mYearsToSelected = 0;

		mFreeText.setText("");
		
		mAreaValues = null;
		mManValues = null;
		mModelValues = null;
		mYearsValues = null;

		refreshValues();
	}

	@Override
	protected void doSearch() {
		// Runs on the worker thread that Search.onSearch starts, so the network call here does not
		// block the screen.
		Logger.l("Start car search");

		SearchParam type = mApp.getCategory();

		// get the area value

		String areaId = "0";
		String subAreaId = null;
		// An entry whose parent is "0" is a district and is sent as the area. Otherwise it is a
		// sub-district: its parent becomes the area and its own id the sub-area. For example, id
		// "12" with parent "3" gives area "3" and sub-area "12".
		if (mAreaValues != null) {
			SearchParam area = mAreaValues.get(mAreaSelected);
			if (area.mParentId.equals("0")) {
				areaId = area.mId;				
			} else {
				areaId = area.mParentId;
				subAreaId = area.mId;
			}
		}

		// get the man value

		String manId = "0";
		// A failed download leaves an empty list, which counts as "all".
		if (mManValues != null && !mManValues.isEmpty()) {
			SearchParam man = mManValues.get(mManSelected);
			manId = man.mId;
		}

		// get the model value

		String modelId = "0";
		// Manufacturer, model and year ids fall back to "0" when their list was never loaded.
		if (mModelValues != null) {
			SearchParam model = mModelValues.get(mModelSelected);
			modelId = model.mId;
		}

		// get the years

		String yearsFromId = "0";
		String yearsToId = "0";

		if (mYearsValues != null) {
			SearchParam yearsFrom = mYearsValues.get(mYearsFromSelected);
			yearsFromId = yearsFrom.mId;
			SearchParam yearsTo = mYearsValues.get(mYearsToSelected);
			yearsToId = yearsTo.mId;
		}

		// get the free text
		
		String freeText = mFreeText.getText().toString().replace(" ", "+");
		
		// do the search
		



		
		RenvoNiaApp app = RenvoNiaApp.getInstance(this);

		// Called synchronously; the searcher's results are read later from the stored method, not
		// returned here.
		CarSearcher method = new CarSearcher(app, 0, type.mId, manId, modelId,
				areaId, subAreaId, yearsFromId, yearsToId, freeText, null, "true");
		method.call();

		// Search.onSearchDone reads this back and opens Results only when the result list is
		// non-empty.
		app.setLastSearchMethod(method);

		// The saved description uses the category name and the manufacturer, model and years
		// labels as they are shown; area and free text are left out.
		StringBuilder queryDesc = new StringBuilder();
		queryDesc.append("זירת רכב");
		queryDesc.append(", ");
		queryDesc.append(type.mName);
		queryDesc.append(", ");
		queryDesc.append(mMan.getText());
		queryDesc.append(", ");
		queryDesc.append(mModel.getText());
		queryDesc.append(", ");
		queryDesc.append(mYears.getText());
		
		// The ids are saved in the same order and with the same values that were sent to
		// CarSearcher.
		app.getDB().prepareQueryToSave(RenvoNiaApp.CATEGORY_CARS, new String[] { type.mId,
				manId, modelId, areaId, subAreaId, yearsFromId, yearsToId, freeText }, queryDesc.toString());
		
		mApp.trackPage("חיפוש_רכב/" + mApp.getCategory().mName);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.l("onActivityResult " + requestCode + ", " + resultCode);

		if (resultCode == RESULT_OK) {

			// A missing extra gives -1. The range checks below then ignore it and keep the current
			// selection, as they do when the screen was recreated while the picker was open and
			// its lists are null.
			int leftIndex = data.getIntExtra("left", -1);
			int rightIndex = data.getIntExtra("right", -1);

			// manage the area selection
			if (requestCode == SELECT_AREA) {
				if (leftIndex >= 0 && mAreaValues != null && leftIndex < mAreaValues.size()) {
					mAreaSelected = leftIndex;
				}
			}
			// manage the manufactor selection
			else if (SELECT_MAN == requestCode) {
				// A new manufacturer drops the cached models and their selection, because models
				// are downloaded per manufacturer; the next model tap downloads them again.
				if (leftIndex >= 0 && mManValues != null && leftIndex < mManValues.size()) {
					mManSelected = leftIndex;
					mModelSelected = 0;
					mModelValues = null;
				}
			}
			// manage the model selection
			else if (SELECT_MODEL == requestCode) {
				// A new model also clears the years selection and list, so the next years tap
				// builds the list again.
				if (leftIndex >= 0 && mModelValues != null && leftIndex < mModelValues.size()) {
					mModelSelected = leftIndex;
					mYearsFromSelected = 0;
					mYearsToSelected = 0;
					mYearsValues = null;
				}
			}
			// manage the years from and to selection
			else if (SELECT_YEARS == requestCode) {
				// The picker's left side is "to" and its right side "from" (see startDoubleSelect below).
				if (leftIndex >= 0 && mYearsValues != null && leftIndex < mYearsValues.size()) {
					mYearsToSelected = leftIndex;
				}
				if (rightIndex >= 0 && mYearsValues != null && rightIndex < mYearsValues.size()) {
					mYearsFromSelected = rightIndex;
				}
				// The years list runs from the newest year down, so a higher index is an older
				// year. The swap keeps "from" as the older year. For example, picking from 10 and
				// to 3 is kept as is, while picking from 3 and to 10 is swapped. Index 0 ("all")
				// is no bound and is never swapped.
				if (mYearsFromSelected != 0 && mYearsFromSelected < mYearsToSelected) {
					int temp = mYearsToSelected;
					mYearsToSelected = mYearsFromSelected;
					mYearsFromSelected = temp;
				}
			}

			// Runs for every successful result, even when no index changed, so the labels always
			// match the stored indices.
			refreshValues();

		}
	}

	/**
	 * Writes each row label from its list and selected index, or uses the default label when the
	 * list is null or empty. The indices must lie within their lists.
	 */
	private void refreshValues() {

		// get the area value
		if (mAreaValues != null && !mAreaValues.isEmpty()) {
			SearchParam area = mAreaValues.get(mAreaSelected);
			mArea.setText(area.mName);
		} else {
			mArea.setText("כל האזורים");
		}

		// get the man value
		if (mManValues != null && !mManValues.isEmpty()) {
			SearchParam man = mManValues.get(mManSelected);
			mMan.setText(man.mName);
		} else {
			mMan.setText(R.string.all);
		}

		// get the model value
		if (mModelValues != null && !mModelValues.isEmpty()) {
			SearchParam model = mModelValues.get(mModelSelected);
			mModel.setText(model.mName);
		} else {
			mModel.setText(R.string.all);
		}

		// get the years

		if (mYearsValues != null && !mYearsValues.isEmpty()) {

			String left = null;
			String right = null;

			// Index 0 is the "all" entry, so it gives no bound and leaves that side null.
			if (mYearsFromSelected != 0) {
				SearchParam yearsFrom = mYearsValues.get(mYearsFromSelected);
				left = yearsFrom.mName;
			}

			if (mYearsToSelected != 0) {
				SearchParam yearsTo = mYearsValues.get(mYearsToSelected);
				right = yearsTo.mName;
			}

			// With both bounds the label reads from-year, the "to" marker, then to-year. With only
			// one bound that side gets its own marker, passed through SearchString.reverseDigits.
			if (left != null && right != null) {
				mYears.setText(left + " עד- " + right);
			} else if (left == null && right != null) {
				mYears.setText(SearchString.reverseDigits("עד- " + right));
			} else if (left != null && right == null) {
				mYears.setText(SearchString.reverseDigits("מ- " + left));
			} else {
				mYears.setText(R.string.all);
			}
		} else {
			mYears.setText(R.string.all);
		}

	}

	/**
	 * A cached list is reused only when it has more than one entry; otherwise the districts are
	 * downloaded again.
	 */
	private void loadDistricts() {
		if (mAreaValues != null && mAreaValues.size() > 1) {
			RenvoNiaApp.startSingleSelect(this, SELECT_AREA, mAreaValues,
					mAreaSelected, mAreaBoldValues);
		} else {
			RenvoNiaApp app = RenvoNiaApp.getInstance(this);

			// test for the network

			if (!app.isNetworkAvail()) {
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			Logger.l("Start loading districts");

			final LoadingProgress progress = new LoadingProgress(this);

			// Opens the area picker with the downloaded list, or shows a download failure toast
			// when the list is still null or empty.
			progress.start(new Runnable() {
				public void run() {
					if (mAreaValues == null || mAreaValues.isEmpty()) {
						Toast.makeText(SearchCars.this,
								R.string.download_fail, Toast.LENGTH_LONG)
								.show();
						return;
					}
					RenvoNiaApp.startSingleSelect(SearchCars.this, SELECT_AREA,
							mAreaValues, mAreaSelected, mAreaBoldValues);
				}
			}, getString(R.string.loading));

			// Districts and sub-districts are downloaded one after the other on this thread, then
			// merged into one flat list.
			Thread thread = new Thread(new Runnable() {
				public void run() {

					GetDistricts method = new GetDistricts(mApp, false);
					method.call();

					GetSubDistricts subMethod = new GetSubDistricts(mApp);
					subMethod.call();

					HashMap<String, ArrayList<SearchParam>> map = new HashMap<String, ArrayList<SearchParam>>();
					
					ArrayList<SearchParam> areaValues = method.getValues();				
					// The map is keyed by district id, and each value starts with that district.
					// Sub-districts whose parent id is not a known district are dropped.
					for (int i = 0; i < areaValues.size(); i++) {
						SearchParam area = areaValues.get(i);
						ArrayList<SearchParam> areaParams = new ArrayList<SearchParam>();
						areaParams.add(area);
						map.put(area.mId, areaParams);
					}
					
					ArrayList<SearchParam> subAreaValues = subMethod.getValues();
					for (int i = 0; i < subAreaValues.size(); i++) {
						SearchParam subArea = subAreaValues.get(i);
						ArrayList<SearchParam> areaParams = map.get(subArea.mParentId);
						if (areaParams != null) {
							areaParams.add(subArea);
						}						
					}					
					
					// each district is followed by its sub districts; the
					// district positions are shown bold
					ArrayList<Integer> boldValues = new ArrayList<Integer>();
					ArrayList<SearchParam> totalAreaValues = new ArrayList<SearchParam>(); 
					// Keeps the district order from the server. For example, districts A (id 1)
					// and B (id 2), with a1 under 1 and b1 and b2 under 2, give [A, a1, B, b1, b2]
					// with bold positions [0, 2].
					for (int i = 0; i < areaValues.size(); i++) {
						SearchParam area = areaValues.get(i);
						ArrayList<SearchParam> values = map.get(area.mId);
						if (values != null) {
							boldValues.add(totalAreaValues.size());
							totalAreaValues.addAll(values);
						}
					}
					
					mAreaBoldValues = new int[boldValues.size()];
					for (int i = 0; i < boldValues.size(); i++) {
						mAreaBoldValues[i] = boldValues.get(i);
					}					

					// Assigned after mAreaBoldValues and just before progress.done, so the picker
					// step reads both arrays from the same download.
					mAreaValues = totalAreaValues;
										
					progress.done();
				}
			});

			thread.start();
		}
	}

	/**
	 * Same caching rule as the districts: a list with one entry or fewer is downloaded again.
	 */
	private void loadManufacturers() {
		if (mManValues != null && mManValues.size() > 1) {
			RenvoNiaApp.startSingleSelect(this, SELECT_MAN, mManValues,
					mManSelected);
		} else {
			RenvoNiaApp app = RenvoNiaApp.getInstance(this);

			// test for the network

			if (!app.isNetworkAvail()) {
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			Logger.l("Start loading manufactors");

			final LoadingProgress progress = new LoadingProgress(this);

			// Opens the manufacturer picker, or shows a download failure toast when the download
			// left the list null or empty.
			progress.start(new Runnable() {
				public void run() {
					if (mManValues == null || mManValues.isEmpty()) {
						Toast.makeText(SearchCars.this,
								R.string.download_fail, Toast.LENGTH_LONG)
								.show();
						return;
					}
					RenvoNiaApp.startSingleSelect(SearchCars.this, SELECT_MAN,
							mManValues, mManSelected);
				}
			}, getString(R.string.loading));

			// Manufacturers are requested for the current category's id.
			Thread thread = new Thread(new Runnable() {
				public void run() {

					SearchParam cat = mApp.getCategory();

					GetCarsManufacturesbyTypeId method = new GetCarsManufacturesbyTypeId(
							mApp, cat.mId);
					method.call();

					mManValues = method.getValues();

					progress.done();
				}
			});

			thread.start();
		}
	}

	private void loadModels() {

		// Models depend on the manufacturer. "Not loaded", a failed (empty) download and id "0"
		// stop the load here.
		if (mManValues == null || mManValues.isEmpty()) {
			Toast.makeText(this, "יש לבחור יצרן תחילה", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		SearchParam man = mManValues.get(mManSelected);

		if (man.mId.equals("0")) {
			Toast.makeText(this, "יש לבחור יצרן תחילה", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Unlike areas and manufacturers, any non-empty cached model list is reused, and it stays
		// until a new manufacturer is chosen or the search is cleared.
		if (mModelValues != null && !mModelValues.isEmpty()) {
			RenvoNiaApp.startSingleSelect(this, SELECT_MODEL, mModelValues,
					mModelSelected);
		} else {

			RenvoNiaApp app = RenvoNiaApp.getInstance(this);

			// test for the network

			if (!app.isNetworkAvail()) {
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			Logger.l("Start loading models");

			final LoadingProgress progress = new LoadingProgress(this);

			progress.start(new Runnable() {
				public void run() {
					if (mModelValues == null || mModelValues.isEmpty()) {
						Toast.makeText(SearchCars.this, R.string.download_fail,
								Toast.LENGTH_LONG).show();
						return;
					}
					RenvoNiaApp.startSingleSelect(SearchCars.this, SELECT_MODEL,
							mModelValues, mModelSelected);
				}
			}, getString(R.string.loading));

			Thread thread = new Thread(new Runnable() {
				public void run() {

					// The manufacturer is read again on this thread from the same list and index
					// that were checked above.
					SearchParam man = mManValues.get(mManSelected);

					SearchParam cat = mApp.getCategory();

					GetCarsModelsByManufactureId method = new GetCarsModelsByManufactureId(
							mApp, cat.mId, man.mId);
					method.call();

					mModelValues = method.getValues();

					progress.done();
				}
			});
			thread.start();
		}
	}

	/**
	 * The years list is built locally with no network call. Entry 0 is "all" with id "0", followed
	 * by the years from newest to oldest.
	 */
	private void loadYears() {
		if (mYearsValues == null || mYearsValues.isEmpty()) {

			mYearsValues = new ArrayList<SearchParam>();

			SearchParam spAll = new SearchParam();
			spAll.mId = "0";
			spAll.mName = "הכל";
			mYearsValues.add(spAll);
			
			Calendar cal = Calendar.getInstance();
			int thisYear = cal.get(Calendar.YEAR);
			// from October on, the next year is included too
			if (cal.get(Calendar.MONTH) >= 9) {
				thisYear++;
			}

			// Covers thisYear down to 1960 inclusive, which is thisYear minus 1959 year entries
			// after "all". Calendar.MONTH counts from zero, so the check above starts in October.
			for (int i = thisYear; i >= 1960; i--) {
				SearchParam sp = new SearchParam();
				// some old years have special ids
				int id = i;
				switch (i) {
				case 1960:
					id = 10009;
					break;
				case 1961:
					id = 10008;
					break;
				case 1962:
					id = 10007;
					break;
				case 1963:
					id = 10006;
					break;
				case 1964:
					id = 10005;
					break;
				case 1965:
					id = 10004;
					break;
				case 1966:
					id = 10001;
					break;
				case 1967:
					id = 10002;
					break;
				case 1969:
					id = 10003;
					break;
				}
				sp.mId = "" + id;
				sp.mName = "" + i;
				mYearsValues.add(sp);
			}

			// The "to" side is passed before the "from" side. In onActivityResult, "left" is read
			// as to and "right" as from.
			RenvoNiaApp.startDoubleSelect(this, SELECT_YEARS, "עד-", "מ-",
					mYearsValues, mYearsToSelected, mYearsFromSelected);
		} else {

			// Reuses the list built earlier and the current indices, so the picker opens with the
			// last choice selected.
			RenvoNiaApp.startDoubleSelect(this, SELECT_YEARS, "עד-", "מ-",
					mYearsValues, mYearsToSelected, mYearsFromSelected);
		}

	}

}
