/*
 * Collects the first page of a car listing. Each row opens a single-choice picker, a text dialog
 * or a date dialog, and each answer is written both into mCar and into that row's label. Picker
 * results arrive in onActivityResult, which stores the index and value, then calls refreshValues
 * to update the label. For type, make, model and district, refreshValues also clears the dependent
 * choices and starts a background fetch of the next list. formChecksOut reports the first missing
 * field in form order, and the next button passes mCar on toward PublishCar2.
 */
package com.renvonia.ui.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.cars.GetCarsManufacturesbyTypeId;
import com.renvonia.api.cars.GetCarsModelsByManufactureIdPublish;
import com.renvonia.api.cars.GetCarsSubModelsByModelIdforPublish;
import com.renvonia.api.cars.GetSubDistrictsByDistrictId;
import com.renvonia.objects.Car;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CitySearch;
import com.renvonia.ui.CustomTextView;
import com.renvonia.ui.LoadingProgress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PublishCar1 extends PublishActivity {
	/**
	 * Set to the current instance in onCreate, so it holds the most recently created screen of
	 * this class.
	 */
	public static Activity sThis;
	/**
	 * Tag used by the Log.d call in onActivityResult.
	 */
	String TAG = "PublishCar1";

	/**
	 * Request codes passed to startSingleSelect and matched again in onActivityResult and
	 * refreshValues, so each value must stay distinct from the others.
	 */
	private final static int SELECT_PRIVATE = 0;
	private final static int SELECT_AGENCY = 1;
	private final static int SELECT_TYPE = 2;
	private final static int SELECT_MAKE = 3;
	private final static int SELECT_MODEL = 4;
	private final static int SELECT_HAND = 5;
	private final static int SELECT_YEAR = 6;
	private final static int SELECT_GEAR = 7;
	private final static int SELECT_TEST = 8;
	private final static int SELECT_DISTRICT = 9;
	private final static int SELECT_SUB_DISTRICT = 10;
	private final static int SELECT_ENGINE_TYPE = 11;
	private final static int SELECT_OWNERSHIP = 12;
	private final static int SELECT_SUBMODEL = 13;

	private RenvoNiaApp mApp;

	private LinearLayout mCarSubmodel;
	private CustomTextView mCarPrivateValue;
	private CustomTextView mCarAgencyValue;
	/**
	 * Last confirmed agency name, used to prefill the agency dialog when it is opened again.
	 */
	private String mAgencySelected;
	private CustomTextView mCarTypeValue;
	private CustomTextView mCarMakeValue;
	private CustomTextView mCarModelValue;
	private CustomTextView mCarSubmodelValue;
	private CustomTextView mCarEngineVolumeValue;
	private CustomTextView mCarEngineTypeValue;
	private CustomTextView mCarOwnershipValue;
	private CustomTextView mCarHandValue;
	private CustomTextView mCarYearValue;
	private CustomTextView mCarGearValue;
	private CustomTextView mCarNextTestValue;
	private CustomTextView mCarDistrictValue;
	private CustomTextView mCarSubDistrictValue;
	private CustomTextView mCarCityValue;
	private CustomTextView mCarPriceValue;

	/**
	 * Holds -1 until the user chooses, 0 for private and 1 for agency; formChecksOut treats -1 as
	 * missing and 1 as needing an agency name.
	 */
	private int mPrivateSelected;
	private String mPrivateValues[];
	private int mTypeSelected;
	/**
	 * Gates the make picker. It is set when a type is picked and also when an existing car is
	 * loaded.
	 */
	private boolean mIsTypeSelected;
	private ArrayList<SearchParam> mTypeValues;
	private int mMakeSelected;
	/**
	 * Gates the model picker; refreshValues resets it whenever a new type is chosen.
	 */
	private boolean mIsMakeSelected;
	/**
	 * Starts as a one-entry list holding a placeholder with id "0", until loadMakers replaces it
	 * with the fetched makers.
	 */
	private ArrayList<SearchParam> mMakeValues;
	private int mEngineTypeSelected;
	private int mModelSelected;
	/**
	 * Gates the submodel picker together with a non-empty mSubmodelsValues.
	 */
	private boolean mIsModelSelected;
	private ArrayList<SearchParam> mModelValues;
	private int mSubmodelSelected;
	/**
	 * Null or empty means the car has no submodels; the submodel row is then hidden and
	 * formChecksOut does not ask for one.
	 */
	private ArrayList<SearchParam> mSubmodelsValues;
	private int mHandSelected;
	private String mHandValues[];
	private int mYearSelected;
	/**
	 * Built by loadYears on a worker thread, newest year first, and still null until that thread
	 * assigns it.
	 */
	private ArrayList<SearchParam> mYearValues;
	private int mGearSelected;
	private ArrayList<SearchParam> mGearValues;
	/**
	 * Taken once at creation. It seeds the date picker defaults and decides where the year list
	 * starts.
	 */
	private Calendar mCal;
	/**
	 * Date picker state; mMonth is zero-based as in Calendar, and updateDisplay adds one when
	 * formatting.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mDistrictSelected;
	private boolean mIsDistrictSelected;
	private ArrayList<SearchParam> mDistrictsValues;
	private int mSubDistrictSelected;
	/**
	 * Null until a district's sub-districts are fetched; while null or empty, formChecksOut does
	 * not require a sub-district.
	 */
	private ArrayList<SearchParam> mSubDistrictsValues;
	private LinearLayout mSubDistricts;
	private ArrayList<SearchParam> mCarEngineTypeValues;
	private ArrayList<SearchParam> mCarOwnershipValues;
	private int mOwnershipSelected;
	private EditText mEngineVolumeEdit;
	private EditText mAgencyValueEdit;
	private EditText mPriceEdit;

	/**
	 * Rebuilt each time the agency, volume or price dialog is opened.
	 */
	private AlertDialog.Builder mAlertBuilder;

	/**
	 * The listing being filled in. initLayout replaces it with the app's stored car when one
	 * exists.
	 */
	private Car mCar;

	/**
	 * Dialog id for showDialog and onCreateDialog. It shares the value 8 with SELECT_TEST, but
	 * dialog ids and activity request codes are separate spaces.
	 */
	private static final int SELECT_NEXT_TEST_DIALOG = 8;

	/**
	 * Stores the picked date in mYear, mMonth and mDay, then lets updateDisplay write both the
	 * label and mCar.mNextTest.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_car1);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		subScrollView = (LinearLayout) findViewById(R.id.subScrollView);

		mApp = RenvoNiaApp.getInstance(this);
		sThis = this;

		// The Car must exist before initValues, because getPhotos inside it writes photo fields
		// into mCar.
		mCar = new Car();

		// mCal is read by initValues for the date defaults and by the loadYears thread, so it must
		// be set first.
		mCal = Calendar.getInstance();

		// initValues must run before initLayout: loading an existing car indexes mPrivateValues,
		// which initValues creates.
		initValues();
		initLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads the city stored in the app under "selected_city". A city with an empty name is
		// skipped, so the label keeps its earlier text.
		SearchParam city = (SearchParam) mApp.getObject("selected_city");
		if (city != null) {
			if (!TextUtils.isEmpty(city.mName)) {
				mCar.mCity = city;
				mCarCityValue.setText(city.mName);
			}
		}
	}

	/**
	 * Only the next-test id builds a dialog. The platform caches dialogs created this way, so the
	 * first open starts at today's date and later opens keep the dialog's own state.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case SELECT_NEXT_TEST_DIALOG:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Nothing changes unless the picker returned RESULT_OK.
		Logger.l("onActivityResult " + requestCode + ", " + resultCode);
		if (resultCode == RESULT_OK) {
			// The chosen index comes back in the "left" extra, or -1 if it is absent. Each branch
			// range-checks it, so an out-of-range index keeps the previous choice.
			int index = data.getIntExtra("left", -1);
			if (requestCode == SELECT_PRIVATE) {
				if (index >= 0 && index < mPrivateValues.length) {
					mPrivateSelected = index;
					Log.d(TAG, "mPrivateSelected=" + mPrivateSelected);
				}
			} else if (SELECT_AGENCY == requestCode) {
				mAgencySelected = "";
				mCar.mAgency = mAgencySelected;
			} else if (SELECT_TYPE == requestCode) {
				if (index >= 0 && index < mTypeValues.size()) {
					mTypeSelected = index;
					mCar.mType = mTypeValues.get(index);
					mIsTypeSelected = true;
				}
			} else if (SELECT_MAKE == requestCode) {
				if (index >= 0 && index < mMakeValues.size()) {
					mMakeSelected = index;
					mCar.mMaker = mMakeValues.get(index);
					mIsMakeSelected = true;
				}
			} else if (SELECT_MODEL == requestCode) {
				if (index >= 0 && index < mModelValues.size()) {
					mModelSelected = index;
					mCar.mModel = mModelValues.get(index);
					mIsModelSelected = true;
				}
			} else if (SELECT_HAND == requestCode) {
				if (index >= 0 && index < mHandValues.length) {
					mHandSelected = index;
					// Hand values are the strings "1" to "10", so index 2 stores mHand 3.
					mCar.mHand = Integer.parseInt(mHandValues[index]);
				}
			} else if (SELECT_YEAR == requestCode) {
				if (index >= 0 && index < mYearValues.size()) {
					mYearSelected = index;
					// Uses the year's name, not its id, so the 1960 row, whose id is "10009",
					// still stores mYear 1960.
					mCar.mYear = Integer.parseInt(mYearValues.get(index).mName);
				}
			} else if (SELECT_GEAR == requestCode) {
				if (index >= 0 && index < mGearValues.size()) {
					mGearSelected = index;
					mCar.mGear = mGearValues.get(index);
				}
			} else if (SELECT_DISTRICT == requestCode) {
				if (index >= 0 && index < mDistrictsValues.size()) {
					mDistrictSelected = index;
					mCar.mDistrict = mDistrictsValues.get(index);
					mIsDistrictSelected = true;
				}
			} else if (SELECT_SUB_DISTRICT == requestCode) {
				if (index >= 0 && index < mSubDistrictsValues.size()) {
					mSubDistrictSelected = index;
					mCar.mSubDistrict = mSubDistrictsValues.get(index);
				}
			} else if (SELECT_ENGINE_TYPE == requestCode) {
				if (index >= 0 && index < mCarEngineTypeValues.size()) {
					mEngineTypeSelected = index;
					mCar.mEngineType = mCarEngineTypeValues.get(index);
				}
			} else if (SELECT_OWNERSHIP == requestCode) {
				if (index >= 0 && index < mCarOwnershipValues.size()) {
					mOwnershipSelected = index;
					mCar.mOwnership = mCarOwnershipValues.get(index);
				}
			} else if (SELECT_SUBMODEL == requestCode) {
				if (index >= 0 && index < mSubmodelsValues.size()) {
					mSubmodelSelected = index;
					mCar.mSubmodel = mSubmodelsValues.get(index);
				}
			}
			// Runs for every RESULT_OK return, even when the index was rejected, in which case the
			// label shows the previous choice again.
			refreshValues(requestCode);
		}
	}

	private void initValues() {
		// -1 makes formChecksOut report the private/agency row first.
		mPrivateSelected = -1;
		mPrivateValues = new String[] { "פרטי", "סוכנות" };
		// Type, submodel, gear and district lists are objects held by the app under these keys,
		// cast to lists of SearchParam.
		mTypeValues = (ArrayList<SearchParam>) mApp
				.getObject("car_types");
		mSubmodelsValues = (ArrayList<SearchParam>) mApp
				.getObject("car_submoel");

		// Placeholder make list whose single entry has id "0". It is shown if the make picker
		// opens before loadMakers has replaced the list.
		mMakeValues = new ArrayList<SearchParam>();
		SearchParam mMakeNull = new SearchParam();
		mMakeNull.mId = "0";
		mMakeNull.mName = "עליך לבחור סוג רכב";
		mMakeValues.add(mMakeNull);
		mHandValues = new String[] { "1", "2", "3", "4", "5", "6", "7", "8",
				"9", "10" };
		// Starts a worker thread, so mYearValues is filled some time after initValues returns.
		loadYears();
		mGearValues = (ArrayList<SearchParam>) mApp
				.getObject("car_gear_types");
		// Date picker defaults are today's year, month and day from mCal.
		mYear = mCal.get(Calendar.YEAR);
		mMonth = mCal.get(Calendar.MONTH);
		mDay = mCal.get(Calendar.DAY_OF_MONTH);

		mDistrictsValues = (ArrayList<SearchParam>) mApp
				.getObject("districts");

		mCarEngineTypeValues = new ArrayList<SearchParam>();
		mCarOwnershipValues = new ArrayList<SearchParam>();
		// Both lists are created empty just above and then filled here; they are appended to, not
		// replaced.
		initEngineTypes();
		initOwnershipValues();
		getPhotos();
	}

	/**
	 * Takes the first entry the app's bitmap map yields and stores it as mPhoto. The char array
	 * held under the same key in getBitmapBases goes into the first empty mPhoto64 slot, which on
	 * a new Car is mPhoto64_1. Only one entry is read, and HashMap iteration has no fixed order.
	 * Any exception, such as a null map, is printed and leaves the photo fields unset.
	 */
	private void getPhotos() {
		try {
			HashMap<Integer, Bitmap> bitmaps = mApp.getBitmaps();
			HashMap<Integer, char[]> bases = mApp.getBitmapBases();

			Iterator<Map.Entry<Integer, Bitmap>> it = bitmaps.entrySet().iterator();

			boolean preview = false;

			if (it.hasNext()) {
				Map.Entry<Integer, Bitmap> entry = it.next();
				int key = entry.getKey();
				char[] bmp64 = bases.get(key);
				if (!preview) {
					mCar.mPhoto = bitmaps.get(key);
				}
				if (mCar.mPhoto64_1 == null) {
					mCar.mPhoto64_1 = bmp64;
				} else if (mCar.mPhoto64_2 == null) {
					mCar.mPhoto64_2 = bmp64;
				} else if (mCar.mPhoto64_3 == null) {
					mCar.mPhoto64_3 = bmp64;
				} else if (mCar.mPhoto64_4 == null) {
					mCar.mPhoto64_4 = bmp64;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the row for requestCode from the index onActivityResult has already stored. For
	 * SELECT_PRIVATE it does nothing while the choice is still -1.
	 */
	private void refreshValues(int requestCode) {
		if (requestCode == SELECT_PRIVATE && mPrivateSelected >= 0) {
			// Index 0 means private and hides the agency row; index 1 means agency and shows it so
			// a name can be entered. While none is chosen (-1) nothing is shown.
			mCarPrivateValue.setText(mPrivateValues[mPrivateSelected]);
			if (mPrivateSelected == 0) {
				((LinearLayout) findViewById(R.id.agency)).setVisibility(View.GONE);
				mCar.mPrivateAgency = true;
			} else if (mPrivateSelected == 1) {
				((LinearLayout) findViewById(R.id.agency)).setVisibility(View.VISIBLE);
				mCar.mPrivateAgency = false;
			}
		} else if (SELECT_AGENCY == requestCode) {
			mCarAgencyValue.setText(mAgencySelected);
			mCar.mAgency = null;
		} else if (SELECT_TYPE == requestCode) {
			// Choosing a type clears make, model and submodel, in mCar and on their labels, and
			// reloads makers for the new type.
			mCarTypeValue.setText(mTypeValues.get(mTypeSelected).mName);
			mCarMakeValue.setText("בחר");
			mCarModelValue.setText("בחר");
			mCarSubmodelValue.setText("בחר");
			mCar.mMaker = mCar.mModel = mCar.mSubmodel = null;
			// Dependent indices go back to 0 so their pickers open on the first row of the new
			// list.
			mMakeSelected = mModelSelected = 0;
			mIsMakeSelected = mIsModelSelected = false;
			loadMakers();
		} else if (SELECT_MAKE == requestCode) {
			// Choosing a make clears model and submodel and reloads models for the type and make
			// in mCar.
			mCarMakeValue.setText(mMakeValues.get(mMakeSelected).mName);
			mCarModelValue.setText("בחר");
			mCarSubmodelValue.setText("בחר");
			mCar.mModel = mCar.mSubmodel = null;
			mModelSelected = 0;
			mIsModelSelected = false;
			loadModels();
		} else if (SELECT_MODEL == requestCode) {
			// Choosing a model clears the submodel and fetches submodels; the submodel row is
			// shown only when that fetch returns entries.
			mCarModelValue.setText(mModelValues.get(mModelSelected).mName);
			mCarSubmodelValue.setText("בחר");
			mCar.mSubmodel = null;
			loadSubmodels();
		} else if (SELECT_HAND == requestCode) {
			// Hand, year, gear, sub-district, engine type, ownership and submodel only refresh
			// their label; their value was already written into mCar in onActivityResult.
			mCarHandValue.setText(mHandValues[mHandSelected]);
		} else if (SELECT_YEAR == requestCode) {
			mCarYearValue.setText(mYearValues.get(mYearSelected).mName);
		} else if (SELECT_GEAR == requestCode) {
			mCarGearValue.setText(mGearValues.get(mGearSelected).mName);
		} else if (SELECT_DISTRICT == requestCode) {
			mCarDistrictValue.setText(mDistrictsValues.get(mDistrictSelected).mName);
			// A new district clears the chosen sub-district. The publish list of districts has no
			// "all" row, so every district loads its sub-districts.
			mCar.mSubDistrict = null;
			loadSubDistricts();
			// The sub-district row is shown at once, before loadSubDistricts has finished
			// fetching.
			mSubDistricts.setVisibility(View.VISIBLE);
		} else if (SELECT_SUB_DISTRICT == requestCode) {
			mCarSubDistrictValue.setText(mSubDistrictsValues.get(mSubDistrictSelected).mName);
		} else if (SELECT_ENGINE_TYPE == requestCode) {
			mCarEngineTypeValue.setText(mCarEngineTypeValues.get(mEngineTypeSelected).mName);
		} else if (SELECT_OWNERSHIP == requestCode) {
			mCarOwnershipValue.setText(mCarOwnershipValues.get(mOwnershipSelected).mName);
		} else if (SELECT_SUBMODEL == requestCode) {
			mCarSubmodelValue.setText(mSubmodelsValues.get(mSubmodelSelected).mName);
		}
	}

	/**
	 * Shows a loading message and fetches submodels for the selected model's id on a worker
	 * thread. Row visibility is then switched on the UI thread, because views may only be touched
	 * there.
	 */
	private void loadSubmodels() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
			}
		}, getString(R.string.loading));

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetCarsSubModelsByModelIdforPublish method = new GetCarsSubModelsByModelIdforPublish(
						mApp,
						mModelValues.get(mModelSelected).mId);
				method.call();
				// Assigned on the worker thread and read afterwards by the UI-thread runnable, the
				// submodel click handler and formChecksOut.
				mSubmodelsValues = method.getValues();
				runOnUiThread(new Runnable() {
					public void run() {
						if (mSubmodelsValues == null || mSubmodelsValues.size() == 0) {
							mCarSubmodel.setVisibility(View.GONE);
							// Clearing mCar.mSubmodel when no submodels exist keeps a stale value
							// from an earlier model out of the car.
							mCar.mSubmodel = null;
						} else {
							mCarSubmodel.setVisibility(View.VISIBLE);
						}
					}
				});
				progress.done();
			}
		});
		thread.start();
	}

	/**
	 * Fetches the sub-districts of the selected district on a worker thread and replaces
	 * mSubDistrictsValues when the call returns.
	 */
	private void loadSubDistricts() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
			}
		}, getString(R.string.loading));

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetSubDistrictsByDistrictId method = new GetSubDistrictsByDistrictId(
						mApp,
						mDistrictsValues.get(mDistrictSelected).mId, true);
				method.call();
				mSubDistrictsValues = method.getValues();
				progress.done();
			}
		});
		thread.start();
	}

	/**
	 * Needs mCar.mType to be set; it is called after a type is picked or when an existing car is
	 * loaded. The result replaces the placeholder make list.
	 */
	private void loadMakers() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
			}
		}, getString(R.string.loading));

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetCarsManufacturesbyTypeId method = new GetCarsManufacturesbyTypeId(
						mApp, mCar.mType.mId);
				method.call();
				mMakeValues = method.getValues();
				progress.done();
			}
		});
		thread.start();
	}

	/**
	 * Needs both mCar.mType and mCar.mMaker. In initLayout it starts right after loadMakers, and
	 * each runs on its own thread.
	 */
	private void loadModels() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
			}
		}, getString(R.string.loading));

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				GetCarsModelsByManufactureIdPublish method = new GetCarsModelsByManufactureIdPublish(
						mApp, mCar.mType.mId, mCar.mMaker.mId);
				method.call();
				mModelValues = method.getValues();
				progress.done();
			}
		});
		thread.start();
	}

	/**
	 * Lists years from the start year down to 1960 inclusive. When mCal's month is October or
	 * later, the list starts at the following year. For example, a clock in November of year Y
	 * gives Y+1 down to 1960.
	 */
	private void loadYears() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
			}
		}, getString(R.string.loading));

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				mYearValues = new ArrayList<SearchParam>();
				int currentYear = mCal.get(Calendar.YEAR);
				if (mCal.get(Calendar.MONTH) >= Calendar.OCTOBER) {
					currentYear++;
				}
				for (int i = currentYear; i >= 1960; i--) {
					SearchParam sp = new SearchParam();
					// The id defaults to the year itself and is replaced only for the years listed
					// below. 1966 becomes "10001", while 1968 keeps "1968". The name is always the
					// year.
					int id = i;
					// some early years are sent with special ids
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
					default:
						break;
					}
					sp.mId = "" + id;
					sp.mName = "" + i;
					mYearValues.add(sp);
				}
				progress.done();
			}
		});
		thread.start();
	}

	/**
	 * Checks the fields in form order and returns the first missing one, with its label string and
	 * row index, or FORM_COMPLETE when none is missing. Hand, year, engine volume and price count
	 * as missing when they are 0, so a price of 0 never passes.
	 */
	public FormObject formChecksOut() {
		FormObject obj = new FormObject();
		if (-1 == mPrivateSelected) {
			obj.resId = R.string.private_agency;
			obj.index = 0;
		} else if (1 == mPrivateSelected && mCar.mAgency == null) {
			obj.resId = R.string.agency_name;
			obj.index = 1;
		} else if (mCar.mType == null) {
			obj.resId = R.string.car_type;
			obj.index = 2;
		} else if (mCar.mMaker == null) {
			obj.resId = R.string.manufacturer;
			obj.index = 3;
		} else if (mCar.mModel == null) {
			obj.resId = R.string.model;
			obj.index = 4;
		} else if (mCar.mSubmodel == null && mSubmodelsValues != null && mSubmodelsValues.size() != 0) {
			obj.resId = R.string.submodel;
			obj.index = 5;
		} else if (mCar.mHand == 0) {
			obj.resId = R.string.hand;
			obj.index = 6;
		} else if (mCar.mYear == 0) {
			obj.resId = R.string.year;
			obj.index = 7;
		} else if (mCar.mGear == null) {
			obj.resId = R.string.gear;
			obj.index = 8;
		} else if (mCar.mEngineVolume == 0) {
			obj.resId = R.string.volume;
			obj.index = 9;
		} else if (mCar.mEngineType == null) {
			obj.resId = R.string.engine;
			obj.index = 10;
		} else if (mCar.mOwnership == null) {
			obj.resId = R.string.ownership;
			obj.index = 11;
		} else if (mCar.mNextTest == null || mCar.mNextTest.equals("")) {
			obj.resId = R.string.next_test;
			obj.index = 12;
		} else if (mCar.mDistrict == null) {
			obj.resId = R.string.district;
			obj.index = 13;
		} else if (mSubDistrictsValues != null
				&& mSubDistrictsValues.size() != 0 && mCar.mSubDistrict == null) {
			obj.resId = R.string.sub_district;
			obj.index = 14;
		} else if (mCar.mCity == null) {
			obj.resId = R.string.city;
			obj.index = 15;
		} else if (mCar.mSubmodel == null && mSubmodelsValues != null && mSubmodelsValues.size() != 0) {
			obj.resId = R.string.submodel;
			obj.index = 16;
		} else if (mCar.mPrice == 0) {
			obj.resId = R.string.price;
			obj.index = 17;
		} else {
			obj.resId = FORM_COMPLETE;
		}
		return obj;
	}

	private void initLayout() {
		LinearLayout next = (LinearLayout) findViewById(R.id.next);

		Button reset = (Button) findViewById(R.id.reset);
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		LinearLayout carPrivate = (LinearLayout) findViewById(R.id.private_or_agency);
		LinearLayout carAgency = (LinearLayout) findViewById(R.id.agency);
		LinearLayout carType = (LinearLayout) findViewById(R.id.type);
		LinearLayout carMake = (LinearLayout) findViewById(R.id.make);
		LinearLayout carModel = (LinearLayout) findViewById(R.id.model);
		mCarSubmodel = (LinearLayout) findViewById(R.id.submodel);
		LinearLayout carHand = (LinearLayout) findViewById(R.id.hand);
		LinearLayout carYear = (LinearLayout) findViewById(R.id.year);
		LinearLayout carGear = (LinearLayout) findViewById(R.id.gear);
		LinearLayout carVolume = (LinearLayout) findViewById(R.id.engine_volume);
		LinearLayout carEngineType = (LinearLayout) findViewById(R.id.engine_type);
		LinearLayout carOwnership = (LinearLayout) findViewById(R.id.ownership);
		LinearLayout carNextTest = (LinearLayout) findViewById(R.id.next_test);
		LinearLayout carArea = (LinearLayout) findViewById(R.id.area);
		mSubDistricts = (LinearLayout) findViewById(R.id.subdistrict);
		LinearLayout carCity = (LinearLayout) findViewById(R.id.city);
		LinearLayout carPrice = (LinearLayout) findViewById(R.id.price);

		// Every row layout holds a child with id value. Searching inside the row, not the whole
		// screen, returns that row's own label.
		mCarPrivateValue = (CustomTextView) carPrivate.findViewById(R.id.value);
		mCarAgencyValue = (CustomTextView) carAgency.findViewById(R.id.value);
		mCarTypeValue = (CustomTextView) carType.findViewById(R.id.value);
		mCarMakeValue = (CustomTextView) carMake.findViewById(R.id.value);
		mCarModelValue = (CustomTextView) carModel.findViewById(R.id.value);
		mCarSubmodelValue = (CustomTextView) mCarSubmodel.findViewById(R.id.value);
		mCarHandValue = (CustomTextView) carHand.findViewById(R.id.value);
		mCarYearValue = (CustomTextView) carYear.findViewById(R.id.value);
		mCarGearValue = (CustomTextView) carGear.findViewById(R.id.value);
		mCarEngineVolumeValue = (CustomTextView) carVolume.findViewById(R.id.value);
		mCarEngineTypeValue = (CustomTextView) carEngineType.findViewById(R.id.value);
		mCarNextTestValue = (CustomTextView) carNextTest.findViewById(R.id.value);
		mCarDistrictValue = (CustomTextView) carArea.findViewById(R.id.value);
		mCarSubDistrictValue = (CustomTextView) mSubDistricts.findViewById(R.id.value);
		mCarCityValue = (CustomTextView) carCity.findViewById(R.id.value);
		mCarPriceValue = (CustomTextView) carPrice.findViewById(R.id.value);
		mCarOwnershipValue = (CustomTextView) carOwnership.findViewById(R.id.value);

		// When the app holds a car, it replaces the new mCar and every label is filled from it.
		if (mApp.getCar(false) != null) {
			mCar = mApp.getCar(true);
			// mPrivateAgency true maps to index 0 (private), the same mapping refreshValues uses
			// when it writes the flag.
			int privateIndex = 0;
			if (mCar.mPrivateAgency) {
				privateIndex = 0;
				mPrivateSelected = 0;
			} else {
				privateIndex = 1;
				mPrivateSelected = 1;
			}
			mApp.setValueEdit(mCarPrivateValue, mPrivateValues[privateIndex]);
			mApp.setValueEdit(mCarAgencyValue, mCar.mAgency);
			mApp.setValueEditParam(mCarTypeValue, mCar.mType);
			mApp.setValueEditParam(mCarMakeValue, mCar.mMaker);
			mApp.setValueEditParam(mCarModelValue, mCar.mModel);
			mApp.setValueEditParam(mCarSubmodelValue, mCar.mSubmodel);
			mApp.setValueEdit(mCarHandValue, "" + mCar.mHand);
			mApp.setValueEdit(mCarYearValue, "" + mCar.mYear);
			// Reads mCar.mGear.mName directly instead of going through setValueEditParam, so the
			// loaded car must carry a gear.
			mApp.setValueEdit(mCarGearValue, mCar.mGear.mName);
			mApp.setValueEdit(mCarEngineVolumeValue, "" + mCar.mEngineVolume);
			mApp.setValueEditParam(mCarEngineTypeValue, mCar.mEngineType);
			mApp.setValueEdit(mCarNextTestValue, mCar.mNextTest);
			mApp.setValueEditParam(mCarDistrictValue, mCar.mDistrict);
			mApp.setValueEditParam(mCarSubDistrictValue, mCar.mSubDistrict);
			mApp.setValueEditParam(mCarCityValue, mCar.mCity);
			mApp.setValueEdit(mCarPriceValue, "" + mCar.mPrice);
			mApp.setValueEditParam(mCarOwnershipValue, mCar.mOwnership);
			// Marking type, make and model as chosen opens their pickers. The two loads then fetch
			// the make and model lists for the loaded type and maker.
			mIsTypeSelected =  mIsMakeSelected = mIsModelSelected= true;
			loadMakers();
			loadModels();
		}
		// Bound after mCar may have been replaced, so the listener receives the car actually being
		// edited.
		next.setOnClickListener(new ContinueClickListener("car_publish", mCar,
				new Intent(this, PublishCar2.class)));

		carPrivate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishCar1.this, SELECT_PRIVATE,
						mPrivateValues, mPrivateSelected);
			}
		});
		carAgency.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh EditText is built on each open and prefilled with the last confirmed
				// name, and the soft keyboard is forced up.
				mAgencyValueEdit = new EditText(PublishCar1.this);
				mAgencyValueEdit.setSingleLine();
				mAgencyValueEdit.setText(mAgencySelected);
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

				mAlertBuilder = new AlertDialog.Builder(PublishCar1.this);

				mAlertBuilder.setTitle("שם הסוכנות");
				mAlertBuilder.setView(mAgencyValueEdit);
				mAlertBuilder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										mAgencyValueEdit.getWindowToken(), 0);
								// Whatever was typed, even an empty string, becomes mCar.mAgency.
								// An empty string is not null, so formChecksOut accepts it.
								String val = mAgencyValueEdit.getText()
										.toString();
								mCarAgencyValue.setText(val);
								mCar.mAgency = val;
								mAgencySelected = val;
								dialog.dismiss();
								// The EditText is removed from its parent after the dialog is
								// dismissed, so it is not left attached to the dialog's layout.
								ViewGroup Viewgroup = (ViewGroup) mAgencyValueEdit
										.getParent();
								Viewgroup.removeView(mAgencyValueEdit);
							}
						});

				mAlertBuilder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								dialog.dismiss();
								ViewGroup Viewgroup = (ViewGroup) mAgencyValueEdit
										.getParent();
								Viewgroup.removeView(mAgencyValueEdit);
							}
						});

				AlertDialog SearchWindow = mAlertBuilder.create();
				SearchWindow.show();
			}
		});
		carType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishCar1.this, SELECT_TYPE,
						mTypeValues, mTypeSelected);
			}
		});
		carMake.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The make picker opens only after a type is chosen; otherwise a short message is
				// shown.
				if (mIsTypeSelected) {
					RenvoNiaApp.startSingleSelect(PublishCar1.this, SELECT_MAKE,
							mMakeValues, mMakeSelected);
				} else {
					Toast.makeText(PublishCar1.this, "נא לבחור סוג רכב", Toast.LENGTH_SHORT).show();
				}
			}
		});
		carModel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsMakeSelected) {
					RenvoNiaApp.startSingleSelect(PublishCar1.this, SELECT_MODEL,
							mModelValues, mModelSelected);
				} else {
					Toast.makeText(PublishCar1.this, "נא לבחור יצרן", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mCarSubmodel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The submodel picker needs a chosen model and a non-empty submodel list;
				// otherwise it shows the same message as when no model is chosen.
				if ((!mIsModelSelected || mSubmodelsValues == null || mSubmodelsValues.size() == 0)) {
					Toast.makeText(PublishCar1.this, "נא לבחור דגם", Toast.LENGTH_SHORT).show();
				} else {
					RenvoNiaApp.startSingleSelect(PublishCar1.this,
							SELECT_SUBMODEL, mSubmodelsValues, mSubmodelSelected);
				}
			}
		});
		carHand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishCar1.this, SELECT_HAND,
						mHandValues, mHandSelected);
			}
		});
		carYear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 is moved to the last index, the 1960 row, before the picker opens. This
				// happens whether nothing has been picked yet or the newest year was picked.
				if (mYearSelected == 0) {
					mYearSelected = mYearValues.size() - 1;
				}
				RenvoNiaApp.startSingleSelect(PublishCar1.this, SELECT_YEAR,
						mYearValues, mYearSelected);
			}
		});
		carGear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishCar1.this, SELECT_GEAR,
						mGearValues, mGearSelected);
			}
		});
		carVolume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mEngineVolumeEdit = new EditText(PublishCar1.this);
				mEngineVolumeEdit.setSingleLine();
				// Number input is requested for the engine volume, which is stored as an int.
				mEngineVolumeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				mEngineVolumeEdit.setHint("הזן את נפח המנוע בסמ\"ק");
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

				mAlertBuilder = new AlertDialog.Builder(PublishCar1.this);

				mAlertBuilder.setTitle("נפח המנוע");
				mAlertBuilder.setView(mEngineVolumeEdit);
				mAlertBuilder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										mEngineVolumeEdit.getWindowToken(), 0);
								// If parsing fails, for example on empty input, mEngineVolume
								// keeps its previous value, yet the label still shows the typed
								// text.
								try {
									mCar.mEngineVolume = Integer
											.parseInt(mEngineVolumeEdit
													.getText().toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								mCarEngineVolumeValue
										.setText(mEngineVolumeEdit.getText()
												.toString());
								dialog.dismiss();
								ViewGroup Viewgroup = (ViewGroup) mEngineVolumeEdit
										.getParent();
								Viewgroup.removeView(mEngineVolumeEdit);
							}
						});

				mAlertBuilder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								dialog.dismiss();
								ViewGroup Viewgroup = (ViewGroup) mEngineVolumeEdit
										.getParent();
								Viewgroup.removeView(mEngineVolumeEdit);
							}
						});

				AlertDialog SearchWindow = mAlertBuilder.create();
				SearchWindow.show();
			}
		});
		carEngineType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishCar1.this,
						SELECT_ENGINE_TYPE, mCarEngineTypeValues,
						mEngineTypeSelected);
			}
		});
		carOwnership.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishCar1.this,
						SELECT_OWNERSHIP, mCarOwnershipValues,
						mOwnershipSelected);
			}
		});
		carNextTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the dialog that onCreateDialog builds for this id.
				showDialog(SELECT_NEXT_TEST_DIALOG);
			}
		});
		carArea.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishCar1.this, SELECT_DISTRICT,
						mDistrictsValues, mDistrictSelected);
			}
		});
		// The sub-district row stays hidden until a district is chosen.
		mSubDistricts.setVisibility(View.GONE);
		mSubDistricts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sub-districts can be picked only after a district has been chosen.
				if (mIsDistrictSelected) {
					RenvoNiaApp.startSingleSelect(PublishCar1.this,
							SELECT_SUB_DISTRICT, mSubDistrictsValues,
							mSubDistrictSelected);
				} else {
					Toast.makeText(PublishCar1.this, "נא לבחור אזור", Toast.LENGTH_SHORT).show();
				}
			}
		});
		carCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The city is not returned here; onResume reads it back from the app when this
				// screen comes to the front again.
				startActivity(new Intent(PublishCar1.this, CitySearch.class));
			}
		});
		carPrice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mPriceEdit = new EditText(PublishCar1.this);
				mPriceEdit.setSingleLine();
				mPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				mPriceEdit.setHint("הזן מחיר");
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

				mAlertBuilder = new AlertDialog.Builder(PublishCar1.this);

				mAlertBuilder.setTitle(R.string.price);
				mAlertBuilder.setView(mPriceEdit);
				mAlertBuilder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										mPriceEdit.getWindowToken(), 0);
								// Any parse failure, such as empty input or a number too large for
								// an int, sets the price to 0, which formChecksOut then reports as
								// missing.
								try {
									mCar.mPrice = Integer.parseInt(mPriceEdit
											.getText().toString());
								} catch (Exception e) {
									e.printStackTrace();
									mCar.mPrice = 0;
								}
								mCarPriceValue.setText(mPriceEdit.getText()
										.toString());

								dialog.dismiss();
								ViewGroup Viewgroup = (ViewGroup) mPriceEdit
										.getParent();
								Viewgroup.removeView(mPriceEdit);
							}
						});

				mAlertBuilder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								dialog.dismiss();
								ViewGroup Viewgroup = (ViewGroup) mPriceEdit
										.getParent();
								Viewgroup.removeView(mPriceEdit);
							}
						});

				AlertDialog SearchWindow = mAlertBuilder.create();
				SearchWindow.show();
			}
		});
	}

	/**
	 * The label shows day-month-year without padding. mCar.mNextTest gets year-month-day,
	 * zero-padded, followed by a fixed time. For year Y, mMonth 2 and day 5, the label reads
	 * "5-3-Y" and the stored value is "Y-03-05T00:00:00.0000".
	 */
	private void updateDisplay() {
		mCarNextTestValue.setText(new StringBuilder().append(mDay).append("-")
				.append((mMonth + 1)).append("-").append(mYear));
		String mMonthStr = new StringBuilder().append((mMonth + 1)).toString();
		String mDayStr = new StringBuilder().append(mDay).toString();
		if (mMonthStr.length() == 1) {
			mMonthStr = "0" + mMonthStr;
		}
		if (mDayStr.length() == 1) {
			mDayStr = "0" + mDayStr;
		}
		mCar.mNextTest = new StringBuilder().append(mYear).append("-")
				.append(mMonthStr).append("-").append(mDayStr)
				.append("T00:00:00.0000").toString();
	}

	/**
	 * Fixed engine types with ids "0" to "5". formChecksOut checks only for null, so choosing the
	 * first entry, id "0", counts as an answer.
	 */
	private void initEngineTypes() {
		SearchParam p1 = new SearchParam(), p2 = new SearchParam(), p3 = new SearchParam(), p4 = new SearchParam(), p5 = new SearchParam(), p6 = new SearchParam();
		p1.mId = "0";
		p1.mName = "לא צויין";
		mCarEngineTypeValues.add(p1);
		p2.mId = "1";
		p2.mName = "בנזין";
		mCarEngineTypeValues.add(p2);
		p3.mId = "2";
		p3.mName = "דיזל";
		mCarEngineTypeValues.add(p3);
		p4.mId = "3";
		p4.mName = "חשמלי";
		mCarEngineTypeValues.add(p4);
		p5.mId = "4";
		p5.mName = "היברידי";
		mCarEngineTypeValues.add(p5);
		p6.mId = "5";
		p6.mName = "גפ\"מ-גז";
		mCarEngineTypeValues.add(p6);
	}

	/**
	 * Pairs two resource arrays by position: names become labels and values become ids. The names
	 * array sets the length, so the values array needs at least as many entries.
	 */
	private void initOwnershipValues() {
		String names[] = getResources().getStringArray(R.array.carOwnershipNames);
		String vals[] = getResources().getStringArray(R.array.carOwnershipValues);
		for (int i = 0; i < names.length; i++) {
			SearchParam p = new SearchParam();
			p.mId = vals[i];
			p.mName = names[i];
			mCarOwnershipValues.add(p);
		}
	}
}
