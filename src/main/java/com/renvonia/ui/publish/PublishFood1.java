/*
 * Collects the first page of a food-business listing (name, category and subcategory, description,
 * location, kosher level, capacity, minimum time, vegetarian and organic flags) into one
 * FoodMarket object before moving on to the dish screen. Choices from lists come back through
 * onActivityResult, typed values come through onAlertEditText and updateObject, and city and
 * street are read from the app's shared object store in onResume. Choosing a category or district
 * starts a background load of the dependent list, and the rows for those lists refuse to open
 * until it arrives. formChecksOut reports the first required field still missing.
 */
package com.renvonia.ui.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.cars.GetSubDistrictsByDistrictId;
import com.renvonia.api.food.GetFoodMarketSubCategoriesbyParent;
import com.renvonia.objects.FoodMarket;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CitySearch;
import com.renvonia.ui.CustomTextView;
import com.renvonia.ui.LoadingProgress;
import com.renvonia.ui.StreetSearch;

import java.util.ArrayList;

public class PublishFood1 extends PublishActivity {
	
	/**
	 * These values serve as request codes for startSingleSelect, as the which argument routed to
	 * updateObject, and as the index formChecksOut reports for a missing field; 6 is unused here
	 * because city has no constant.
	 */
	private static final int SELECT_NAME = 0;
	private static final int SELECT_CATEGORY = 1;
	private static final int SELECT_SUBCATEGORY = 2;
	private static final int SELECT_DISTRICT = 3;
	private static final int SELECT_SUBDISTRICT = 4;
	private static final int SELECT_NUMBER = 5;
	private static final int SELECT_KOSHER = 7;
	private static final int SELECT_MAXIMUM = 8;
	private static final int SELECT_MIN_TIME = 9;
	private static final int SELECT_DESCRIPTION = 10;
	
	/**
	 * Categories and districts come ready-made from the app store in initValues, while the two
	 * sub-lists stay null until a background load fills them.
	 */
	private ArrayList<SearchParam> mCategories;
	private ArrayList<SearchParam> mDistricts;
	private ArrayList<SearchParam> mSubcategories;
	private ArrayList<SearchParam> mSubdistricts;
	/**
	 * Every handler writes into this one object, and the same reference is handed to the continue
	 * listener, so it must not be replaced after initLayout builds that listener.
	 */
	private FoodMarket mFood;
	
	private RenvoNiaApp mApp;

	private LinearLayout mNameLayout;
	private LinearLayout mCategoryLayout;
	private LinearLayout mSubcategoryLayout;
	private LinearLayout mDescriptionLayout;
	private LinearLayout mDesctiptionLayout;
	private LinearLayout mDistrictLayout;
	private LinearLayout mSubdistrictLayout;
	private LinearLayout mCityLayout;
	private LinearLayout mStreetLayout;
	private LinearLayout mNumberLayout;
	private LinearLayout mKosherLayout;
	private LinearLayout mMaxLayout;
	private LinearLayout mMinLayout;
	
	private CustomTextView mNameValue;
	private CustomTextView mCategoryValue;
	private CustomTextView mSubcategoryValue;
	private CustomTextView mDescriptionValue;
	private CustomTextView mDistrictValue;
	private CustomTextView mSubdistrictValue;
	private CustomTextView mCityValue;
	private CustomTextView mStreetValue;
	private CustomTextView mNumberValue;
	private CustomTextView mKosherValue;
	private CustomTextView mMaximumValue;
	private CustomTextView mMinimumValue;
	
	private AlertDialog.Builder mAlertBuilder;
	private EditText mEditText;
	
	/**
	 * Each index is the row to preselect when its list screen opens again, and each starts at 0.
	 */
	private int mSelectedCategory;
	private int mSelectedSubcategory;
	private int mSelectedDistrict;
	private int mSelectedSubdistrict;
	private int mSelectedKosher;
	private int mSelectedMinTime;

	/**
	 * Position in these arrays is stored in mFood as the numeric value, with the text alongside
	 * it, so reordering them changes what is saved.
	 */
	private String[] mKosherLevels;
	private String[] mMinTimes;
	
	/**
	 * Package-private, unlike the other views; they are read only inside this class.
	 */
	CheckBox veg;
	CheckBox organic;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_food1);
        
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        subScrollView = (LinearLayout)findViewById(R.id.subScrollView);
        
        mApp = RenvoNiaApp.getInstance(this);
        
        // initValues must run before initLayout, since initLayout may swap in a restored
        // FoodMarket and then passes mFood to the continue listener.
        initValues();
        initLayout();
    }
    
    @Override 
    public void onResume() {
    	super.onResume();
    	
    	// Runs each time the screen returns, so a city or street stored under these keys while
    	// another screen was open is copied into the form; an entry that is missing or has an
    	// empty name leaves the current value in place.
    	SearchParam city = (SearchParam)mApp.getObject("selected_city");
    	if (city != null && !TextUtils.isEmpty(city.mName)) {
    		mFood.mCity = city;
    		mCityValue.setText(city.mName);
    	}
    	SearchParam street = (SearchParam)mApp.getObject("selected_street");
    	if (street != null && !TextUtils.isEmpty(street.mName)) {
    		mStreetValue.setText(street.mName);
    		mFood.mStreet = street;
    	}
    }
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK, such as a cancelled picker, leaves the form untouched. A
		// missing "left" extra yields -1, which every bounds check below rejects.
		Logger.l("onActivityResult " + requestCode + ", " + resultCode);
		if (resultCode == RESULT_OK) {
			// Form elements are selected.
			int index = data.getIntExtra("left", -1);
			// mSelectedCategory is set before loadSubcategories because the background thread
			// reads it to choose which parent id to request; the old subcategory is then cleared
			// so it cannot pair with the new category.
			if (SELECT_CATEGORY == requestCode) {
				if (index >= 0 && index < mCategories.size()) {
					mSelectedCategory = index;
					mCategoryValue.setText(
							mCategories.get(index).mName);
					mFood.mCategory = mCategories.get(index);
					// Load subcategories
					loadSubcategories();
					mFood.mSubcategory = null;
					mSubcategoryValue.setText("בחר");
				}
			} else if (SELECT_SUBCATEGORY == requestCode) {
				if (index >= 0 && index < mSubcategories.size()) {
					mSelectedSubcategory = index;
					mSubcategoryValue.setText(
							mSubcategories.get(index).mName);
					mFood.mSubcategory = mSubcategories.get(index);
				}
			} else if (SELECT_DISTRICT == requestCode) {
				// As with category, choosing a district reloads the subdistrict list and clears
				// the stored mSubdistrict and its label.
				if (index >= 0 && index < mDistricts.size()) {
					mSelectedDistrict = index;
					mDistrictValue.setText(
							mDistricts.get(index).mName);
					mFood.mDistrict = mDistricts.get(index);
					// Load subdistricts.
					loadSubdistricts();
					mSelectedSubdistrict = 0;
					mFood.mSubdistrict = null;
					mSubdistrictValue.setText("בחר");
				}
			} else if (SELECT_SUBDISTRICT == requestCode) {
				if (index >= 0 && index < mSubdistricts.size()) {
					mSelectedSubdistrict = index;
					mSubdistrictValue.setText(
							mSubdistricts.get(index).mName);
					mFood.mSubdistrict = mSubdistricts.get(index);
				}
			}else if (SELECT_KOSHER == requestCode) {
					// For kosher and minimum time the index itself is stored as the code, and the
					// label is stored too so initLayout can show it again; for example picking row
					// 2 of mKosherLevels stores mKosher = 2 and its third label.
					if (index >= 0 && index < mKosherLevels.length) {
						mSelectedKosher = index;
						mKosherValue.setText(
									mKosherLevels[index]);
						mFood.mKosher = index;
						mFood.mKosherString = mKosherLevels[index];
					}
				}else if (SELECT_MIN_TIME == requestCode) {
					if (index >= 0 && index < mMinTimes.length) {
						mSelectedMinTime = index;
						mMinimumValue.setText(
								mMinTimes[index]);
						mFood.mMinTime = index;
						mFood.mMinTimeString = mMinTimes[index];
					}
				}
		}
	}	
	
	private void initValues() {
		// Starts from an empty FoodMarket; initLayout may replace it with a saved one held by the
		// app.
		mFood = new FoodMarket();
		mCategories =  (ArrayList<SearchParam>)mApp.getObject("food_categories");
		mDistricts =  (ArrayList<SearchParam>)mApp.getObject("districts");

		// Three kosher levels; their positions 0 to 2 are the codes saved in mKosher.
		mKosherLevels = new String[] {
				"כשר", 
				"מהדרין",
				"לא כשר",
		};
		mMinTimes = new String[] {
				"מיידי",
				"יום אחד",
		};
	}
	
	private void loadSubcategories() {
		
		// Loading progress.
		final LoadingProgress progress = 
			new LoadingProgress(this);
		// The progress indicator is started with an empty runnable and closed by done() from the
		// worker thread once the request returns.
		progress.start(new Runnable() {
			public void run() {
			}
		}, getString(R.string.loading));
		
		// The service call runs off the UI thread. Until it finishes mSubcategories keeps its
		// previous value or null, so a tap on the subcategory row in that window shows the old
		// list or the prompt toast.
		Thread displayThread = new Thread(new Runnable() {
			public void run() {

				GetFoodMarketSubCategoriesbyParent getSub = 
					new GetFoodMarketSubCategoriesbyParent(mApp, true,
							mCategories.get(mSelectedCategory).mId);
				getSub.call();
				mSubcategories = getSub.getCategories();
				// The fresh list is also stored under "food_subcats" in the app store for use
				// outside this screen.
				mApp.setObject("food_subcats", mSubcategories);
				progress.done();
			}
		});
		displayThread.start();
		
	}

	private void loadSubdistricts() {
		
		// Loading progress.
		final LoadingProgress progress = 
			new LoadingProgress(this);
		progress.start(new Runnable() {
			public void run() {
			}
		}, getString(R.string.loading));
		
		// Same pattern as loadSubcategories, keyed by the district at mSelectedDistrict; unlike
		// subcategories, the result is kept only in mSubdistricts.
		Thread displayThread = new Thread(new Runnable() {
			public void run() {

				GetSubDistrictsByDistrictId service = 
					new GetSubDistrictsByDistrictId(mApp, 
							mDistricts.get(mSelectedDistrict).mId,
							true);
				service.call();
				mSubdistricts = service.getValues();
				progress.done();
			}
		});
		displayThread.start();
		
	}
	
	@Override 
	public FormObject formChecksOut() {
		FormObject obj = new FormObject();
		// Checks run in form order and stop at the first gap, so the caller gets one field at a
		// time. Name must be non-empty, but description, district, subdistrict and city only need
		// to be non-null, so an empty typed description passes. Street, number, kosher, maximum
		// and minimum time are not required.
		if (mFood.mName == null ||
				TextUtils.isEmpty(mFood.mName)) {
			obj.resId = R.string.business_name;
			obj.index = SELECT_NAME;
		} else if (mFood.mCategory == null) {
			obj.resId = R.string.category;
			obj.index = SELECT_CATEGORY;
		} else if (mFood.mSubcategory == null) {
			obj.resId = R.string.subcategory;
			obj.index = SELECT_SUBCATEGORY;
		} else if (mFood.mDescription == null) {
			obj.resId = R.string.description;
			obj.index = 3;
		} else if (mFood.mDistrict == null) {
			obj.resId = R.string.district;
			obj.index = SELECT_DISTRICT;
		} else if (mFood.mSubdistrict == null) {
			obj.resId = R.string.sub_district;
			obj.index = SELECT_SUBDISTRICT;
		} else if (mFood.mCity == null) {
			obj.resId = R.string.city;
			obj.index = 6;
		} else {
			// FORM_COMPLETE in resId is the signal that every required field is present; index is
			// then left at its default.
			obj.resId = PublishActivity.FORM_COMPLETE;
		}
		return obj;
	}
	
	private void initLayout() {
		LinearLayout next = (LinearLayout) findViewById(R.id.next);
		
		Button reset = (Button) findViewById(R.id.reset);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset closes this screen and opens a fresh instance, whose initValues builds a
				// new empty FoodMarket unless initLayout finds a saved one in the app.
				finish();
				startActivity(new Intent(mApp, PublishFood1.class));
			}
		});
		
		mNameLayout = (LinearLayout)findViewById(R.id.name);
		mCategoryLayout 	= (LinearLayout)findViewById(R.id.category);
		mSubcategoryLayout 	= (LinearLayout)findViewById(R.id.subcategory);
		mDescriptionLayout 	= (LinearLayout)findViewById(R.id.description);
		mDistrictLayout 	= (LinearLayout)findViewById(R.id.district);
		mSubdistrictLayout 	= (LinearLayout)findViewById(R.id.subdistrict);
		mCityLayout 		= (LinearLayout)findViewById(R.id.city);
		mStreetLayout 		= (LinearLayout)findViewById(R.id.street);
		mNumberLayout 		= (LinearLayout)findViewById(R.id.housenumber);
		mKosherLayout 		= (LinearLayout)findViewById(R.id.kosher);
		mMaxLayout			= (LinearLayout)findViewById(R.id.max_people);
		mMinLayout			= (LinearLayout)findViewById(R.id.minimum_time);
		
		mNameValue 			= (CustomTextView)mNameLayout.findViewById(R.id.value);
		mCategoryValue 		= (CustomTextView)mCategoryLayout.findViewById(R.id.value);
		mSubcategoryValue 	= (CustomTextView)mSubcategoryLayout.findViewById(R.id.value);
		mDescriptionValue 	= (CustomTextView)mDescriptionLayout.findViewById(R.id.value);
		mDistrictValue 		= (CustomTextView)mDistrictLayout.findViewById(R.id.value);
		mSubdistrictValue 	= (CustomTextView)mSubdistrictLayout.findViewById(R.id.value);
		mCityValue 			= (CustomTextView)mCityLayout.findViewById(R.id.value);
		mStreetValue 		= (CustomTextView)mStreetLayout.findViewById(R.id.value);
		mNumberValue 		= (CustomTextView)mNumberLayout.findViewById(R.id.value);
		mKosherValue 		= (CustomTextView)mKosherLayout.findViewById(R.id.value);
		mMaximumValue		= (CustomTextView)mMaxLayout.findViewById(R.id.value);
		mMinimumValue		= (CustomTextView)mMinLayout.findViewById(R.id.value);
		
		veg 		= (CheckBox) findViewById(R.id.vegeterian);
		organic 		= (CheckBox) findViewById(R.id.organic);
		// When the app holds a FoodMarket, it replaces the empty one and every row and checkbox is
		// filled from it. This must happen before the listeners below are set, so that setChecked
		// does not go through them and the continue listener receives the restored object.
		if(mApp.getFoodMarket(false) !=null){
			mFood=mApp.getFoodMarket(true);
			Log.d("test0","mFood.mCategory="+mFood.mSubcategory.mId);
			mNameValue.setText(mFood.mName);
			mApp.setValueEditParam(mCategoryValue,mFood.mCategory);
			mApp.setValueEditParam(mSubcategoryValue,mFood.mSubcategory);
			mApp.setValueEdit(mDescriptionValue,mFood.mDescription);
			if(mFood.mDistrict==null){
				mDistrictValue.setText(R.string.chosen);
			}
			else {
				mApp.setValueEditParam(mDistrictValue,mFood.mDistrict);	
			}
			mApp.setValueEditParam(mSubdistrictValue,mFood.mSubdistrict);
			mApp.setValueEditParam(mCityValue,mFood.mCity);
			mApp.setValueEditParam(mStreetValue,mFood.mStreet);
			mApp.setValueEdit(mNumberValue,mFood.mNumber);
			mApp.setValueEditParam(mCityValue,mFood.mCity);
			mApp.setValueEdit(mKosherValue,mFood.mKosherString);
			mApp.setValueEdit(mMaximumValue,mFood.mMax);
			mApp.setValueEdit(mMinimumValue,mFood.mMinTimeString);
			veg.setChecked(mFood.mVegetarian);
			organic.setChecked(mFood.mOrganic);
			mDistrictValue.setText(R.string.chosen);
		}
		// The continue listener is built only here, after mFood has its final value, and it
		// carries the intent for PublishFoodDish along with the "food_publish" key.
		next.setOnClickListener(
				new ContinueClickListener(
						"food_publish", 
						mFood,
						new Intent(this, PublishFoodDish.class)));
		initButtons();	
	}
	
	private void initButtons() {

		mNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Free text, single line, general keyboard; the result goes to mFood.mName via
				// updateObject.
				onAlertEditText(mNameValue, "הזן שם", 
						true, SELECT_NAME, false);
			}
		});
		mCategoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(
						PublishFood1.this, SELECT_CATEGORY,
						mCategories, mSelectedCategory);
			}
		});
		mSubcategoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subcategory list exists only after a category was chosen and its background
				// load finished, so a null or empty list gets a toast instead of an empty picker.
				if (mSubcategories == null ||
						mSubcategories.size() == 0) {
					Toast.makeText(PublishFood1.this, 
							"בחר קטגוריה", Toast.LENGTH_SHORT).show();
				} else {
					RenvoNiaApp.startSingleSelect(
							PublishFood1.this, SELECT_SUBCATEGORY,
							mSubcategories, mSelectedSubcategory);	
				}
				
			}
		});
		mDescriptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlertEditText(mDescriptionValue, 
						"הזן תאור", 
						true, SELECT_DESCRIPTION, false);
			}
		});
		mDistrictLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(
						PublishFood1.this, SELECT_DISTRICT,
						mDistricts, mSelectedDistrict);
			}
		});
		// Same guard as for subcategories, keyed on the district load.
		mSubdistrictLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSubdistricts == null ||
						mSubdistricts.size() == 0) {
					Toast.makeText(PublishFood1.this, 
							R.string.fill_district_first, Toast.LENGTH_SHORT).show();
				} else {
					RenvoNiaApp.startSingleSelect(
							PublishFood1.this, SELECT_SUBDISTRICT,
							mSubdistricts, mSelectedSubdistrict);	
				}
				
			}
		});
		mCityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PublishFood1.this, CitySearch.class);
				startActivity(intent);
			}
		});
		mStreetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A street can only be searched once a city is set, whether it was picked this
				// session or restored in initLayout.
				if (mFood.mCity != null) {
					Intent intent = new Intent(PublishFood1.this, StreetSearch.class);
					startActivity(intent);
				} else {
					Toast.makeText(PublishFood1.this, 
							"נא לבחור יישוב", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mNumberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last argument switches the editor to a numeric keyboard; the value is still
				// kept as a String in mNumber, and likewise for the maximum below.
				onAlertEditText(mNumberValue, 
						"הזן מספר", 
						true, SELECT_NUMBER,true);
			}
		});
		mKosherLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(
						PublishFood1.this, SELECT_KOSHER,
						mKosherLevels, mSelectedKosher);
			}
		});
		mMaxLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlertEditText(mMaximumValue, 
						"מס' סועדים מקסימלי", 
						true, SELECT_MAXIMUM,true);
			}
		});
		mMinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(
						PublishFood1.this, SELECT_MIN_TIME,
						mMinTimes, mSelectedMinTime);
			}
		});
		// Checkboxes write straight into mFood on every change, with no dialog and no entry in
		// updateObject.
		veg.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mFood.mVegetarian = isChecked; 
			}
        });
		organic.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mFood.mOrganic = isChecked; 
			}
        });
	}
	
	/**
	 * Opens a one-field text dialog whose result is shown in textview and stored through
	 * updateObject under which; is_single limits input to one line and num asks for digits.
	 */
	private void onAlertEditText(final CustomTextView textview,
			String title, boolean is_single, final int which, boolean num) {
		// subScrollViewChild comes from PublishActivity; when it is set, its background is reset
		// before the dialog opens.
		if (subScrollViewChild != null) {
			subScrollViewChild.setBackgroundResource(R.drawable.center_line);
		}
		// A new EditText is made for each dialog and kept in a field so both button callbacks read
		// and detach the same view.
		mEditText = new EditText(this);
		if (is_single) {
			mEditText.setSingleLine();
		}
		if(num){
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The keyboard is forced open before the dialog appears and is hidden again from each
		// button handler.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 

		mAlertBuilder = new AlertDialog.Builder(this);

		mAlertBuilder.setTitle(title);
		mAlertBuilder.setView(mEditText);
		mAlertBuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int whichButton) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); 
				String strValue = mEditText.getText().toString(); 

				textview.setText(strValue);
				dialog.dismiss();
				// The EditText is detached from its parent after dismiss. On the confirm path this
				// is unguarded, while the cancel path below wraps the same step in a try.
				ViewGroup viewGroup = (ViewGroup) mEditText.getParent();
				viewGroup.removeView(mEditText);

				// Confirm writes even an empty string, so clearing a field this way stores ""
				// rather than null.
				updateObject(which, strValue);
			}
		});
		mAlertBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 
					int whichButton) {
				dialog.dismiss();
				try {
					ViewGroup viewGroup = (ViewGroup) mEditText.getParent();
					viewGroup.removeView(mEditText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); 
			}
		});

		AlertDialog SearchWindow = mAlertBuilder.create();
		SearchWindow.show();	
	}
	
	private void updateObject(int index, String value) {
		// Only name, number, maximum and description are typed values; any other which value
		// changes nothing.
		if (index == SELECT_NAME) {
			mFood.mName = value; 
		} else if (SELECT_NUMBER == index) {
			mFood.mNumber = value;
		} else if (SELECT_MAXIMUM == index) {
			mFood.mMax = value;
		} else if (SELECT_DESCRIPTION == index) {
			mFood.mDescription = value;
		}
	}
}
