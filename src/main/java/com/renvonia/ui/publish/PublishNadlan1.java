/*
 * Builds the first step of a form for publishing a real-estate listing, held in one shared mNadlan
 * object. Each row of the layout opens a single-choice picker, a city or street search screen, or
 * a text dialog, and the choice returns through onActivityResult or a dialog callback, which
 * writes it both to the row's value text and to mNadlan. Lists that depend on an earlier choice
 * (property types by action, sub-districts by district, neighbourhoods by city) are fetched on
 * background threads behind a loading indicator. formChecksOut reports the first required field
 * still missing, and the continue row hands mNadlan on to PublishNadlan2.
 */
package com.renvonia.ui.publish;

import android.app.Activity;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.cars.GetSubDistrictsByDistrictId;
import com.renvonia.api.re.GetNHoodByCityId;
import com.renvonia.api.re.GetREPropertyTypesByActionId;
import com.renvonia.objects.Nadlan;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CitySearch;
import com.renvonia.ui.CustomTextView;
import com.renvonia.ui.LoadingProgress;
import com.renvonia.ui.StreetSearch;

import java.util.ArrayList;

public class PublishNadlan1 extends PublishActivity {
	public static final String TAG = "test44";
	/**
	 * Static reference to the instance most recently created, set in onCreate.
	 */
	public static Activity sThis;
	
	private LinearLayout mActionLayout;
	private LinearLayout mPrivateLayout, mAgencyLayout;
	private LinearLayout mTypeLayout;
	private LinearLayout mDistrictLayout;
	private LinearLayout mSubDistrictLayout;
	private LinearLayout mCityLayout;
	private LinearLayout mHoodLayout;
	private LinearLayout mStreetLayout;
	private LinearLayout mHouseNumberLayout;
	private LinearLayout mEntranceLayout;
	private LinearLayout mSpaceLayout;
	private LinearLayout mRoomsLayout;
	private LinearLayout mFloorLayout;
	private LinearLayout mConditionLayout;
	private LinearLayout mPriceLayout;
	/**
	 * Currency radio buttons. Their listeners write mCurrency as 1 or 2, and formChecksOut
	 * requires one of them to be checked.
	 */
	RadioButton sheqel;
	RadioButton dollar;
	
	private CustomTextView mActionValue;
	private CustomTextView mPrivateValue, mAgencyValue;
	private CustomTextView mTypeValue;
	private CustomTextView mDistrictValue;
	private CustomTextView mSubDistrictValue;
	private CustomTextView mCityValue;
	private CustomTextView mHoodValue;
	private CustomTextView mStreetValue;
	private CustomTextView mHouseNoValue;
	private CustomTextView mEntranceValue;
	private CustomTextView mSpaceValue;
	private CustomTextView mRoomsValue;
	private CustomTextView mFloorValue;
	private CustomTextView mConditionValue;
	private CustomTextView mPriceValue;
	
	/**
	 * mActions, mDistricts, mFloors and mConditions come from the app's object store in
	 * initValues. mTypes, mSubDistricts and mHoods are replaced whole by the background loaders.
	 * mTypes is volatile because a loader thread writes it and the UI thread reads it.
	 */
	private ArrayList<SearchParam> mActions;
	private String[] mPrivate;
	private volatile ArrayList<SearchParam> mTypes;
	private ArrayList<SearchParam> mDistricts;
	private ArrayList<SearchParam> mSubDistricts;
	private ArrayList<SearchParam> mHoods;
	private String[] mRooms;
	private ArrayList<SearchParam> mFloors;
	private ArrayList<SearchParam> mConditions;
	
	private AlertDialog.Builder mAlertBuilder;
	
	private EditText mEditText;
	
	/**
	 * Codes for the text dialogs, passed as which to updateObject. They share values 0 to 4 with
	 * the picker codes below, but the two sets never meet: these only reach updateObject, and
	 * those only reach onActivityResult.
	 */
	private final static int SELECT_AGENCY = 0;
	private final static int SELECT_HOUSE = 1;
	private final static int SELECT_ENTRANCE = 2;
	private final static int SELECT_SPACE = 3;
	private final static int SELECT_PRICE = 4;
	
	/**
	 * Request codes for startSingleSelect and startActivityForResult, which onActivityResult
	 * dispatches on.
	 */
	private final static int SELECT_ACTION = 0;
	private final static int SELECT_PRIVATE = 1;
	private final static int SELECT_TYPE = 2;
	private final static int SELECT_DISTRICT = 3;
	private final static int SELECT_SUBDISTRICT = 4;
	private final static int SELECT_HOOD = 5;
	private final static int SELECT_STREET = 6;
	private final static int SELECT_ROOMS = 7;
	private final static int SELECT_FLOOR = 8;
	private final static int SELECT_CONDITION = 9;
	private final static int SELECT_CITY = 10;
	
	/**
	 * Index of the last choice in each list, passed back to the picker as its preselected row.
	 * mPrivateSelected starts at -1 for no choice, while the others start at 0.
	 */
	private int mActionSelected;
	private int mPrivateSelected = -1;
	private int mTypeSelected;
	private int mDistrictSelected;
	private int mSubDistrictSelected;
	private int mHoodSelected;
	private int mRoomsSelected;
	private int mFloorSelected;
	private int mConditionSelected;
	
	/**
	 * The listing being built. initLayout may replace it with the app's stored listing before the
	 * continue listener takes the reference.
	 */
	private Nadlan mNadlan;

	/**
	 * A new listing counts as private until the private/agency row is changed. scrollView and
	 * subScrollView are superclass fields that are assigned here. The currency buttons are found
	 * before initButtons attaches listeners to them, and initLayout runs before initButtons
	 * because the listeners go on the layouts that initLayout finds.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_nadlan1);
		sThis = this;

		mNadlan = new Nadlan();
		mNadlan.mPrivate=true;
		sheqel=(RadioButton)findViewById(R.id.shekels);
		dollar=(RadioButton)findViewById(R.id.dollars);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		subScrollView = (LinearLayout) findViewById(R.id.subScrollView);

		initLayout();
		initButtons();
		initValues();
	}
	

	/**
	 * Only RESULT_OK results are handled. Picker results carry the chosen position in the "left"
	 * extra, which defaults to -1. City and street screens instead leave their choice in the app's
	 * object store.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == RESULT_OK) {
	        int index = data.getIntExtra("left",-1);

	        if (requestCode == SELECT_ACTION) {
	        	mActionValue.setText(mActions.get(index).mName);
	        	// Property types depend on the chosen action, so the type chosen before is cleared
	        	// and the types are fetched on a background thread. mTypes stays stale until that
	        	// fetch finishes, and the type picker reads mTypes directly.
	        	mTypeValue.setText(R.string.choose);
	        	mNadlan.mType = null;
	        	loadPropertyTypes(mActions.get(index).mId);
	        	mActionSelected= index;
				mNadlan.mAction= mActions.get(index);
				
				// Furniture is enabled only for action ids "2", "4", "5" and "6". For example, id
				// "1" sets mFurnitureEnabled to false.
				if (!mNadlan.mAction.mId.equals("2") && !mNadlan.mAction.mId.equals("4") && 
						!mNadlan.mAction.mId.equals("5") && !mNadlan.mAction.mId.equals("6")){
					mNadlan.mFurnitureEnabled=false;
				}
				else{
					mNadlan.mFurnitureEnabled=true;
				}
	        }
	        else if (SELECT_CITY == requestCode){
	        	// A new city invalidates the street and neighbourhood chosen for the old one, so
	        	// both are reset before the city is stored. A street found in the store is then
	        	// read in the same pass, so one return from the city screen can set both.
	        	SearchParam city = (SearchParam)mApp.getObject("selected_city"); 
	        	if (null!=city && !TextUtils.isEmpty(city.mName)){
					mStreetValue.setText(R.string.choose);
					mNadlan.mStreet = null;
					mHoodValue.setText(R.string.choose);
					mNadlan.mHood = null;
					mCityValue.setText(city.mName);
					// Neighbourhoods are fetched on a background thread, as the type and
					// sub-district lists are.
					loadHoods(city.mId);
					mNadlan.mCity=city;
	        	}	
	        	SearchParam street = (SearchParam)mApp.getObject("selected_street"); 
	        	if (null!=street && !TextUtils.isEmpty(street.mName)){
	        		mStreetValue.setText(street.mName);	
	        		mNadlan.mStreet = street;
	        	}	
	        }
	        else if (SELECT_STREET == requestCode){        	
	        	SearchParam street = (SearchParam)mApp.getObject("selected_street"); 
	        	if (null!=street && !TextUtils.isEmpty(street.mName)){
	        		mStreetValue.setText(street.mName);	
	        		mNadlan.mStreet = street;
	        	}	
			}
			else if (SELECT_PRIVATE == requestCode) {
				// Index 0 means private and clears any agency name. Index 1 shows the agency row,
				// and any other index hides it.
				mPrivateValue.setText(mPrivate[index]);
				if(index==0){
					mNadlan.mPrivate=true;
	        		mNadlan.mAgency="";
	        	}
					else
						mNadlan.mPrivate=false;
				if (1==index)					
					mAgencyLayout.setVisibility(View.VISIBLE);				
				else mAgencyLayout.setVisibility(View.GONE);	
				
				mPrivateSelected=index;
			} 
			else if (SELECT_TYPE == requestCode) {
				mTypeValue.setText(mTypes.get(index).mName);
				mNadlan.mType = mTypes.get(index);
				mTypeSelected = index;
	        }
			else if (SELECT_DISTRICT == requestCode) {
				mDistrictValue.setText(mDistricts.get(index).mName);
				// Sub-districts are loaded for the new district before the sub-district row is
				// shown. The sub-district chosen before belongs to the earlier district, so it is
				// cleared.
				mSubDistrictValue.setText(R.string.choose);
				mNadlan.mSubDistrict = null;
				loadSubDistricts(mDistricts.get(index).mId);
				mNadlan.mDistrict = mDistricts.get(index);
				mDistrictSelected=index;
				mSubDistrictLayout.setVisibility(View.VISIBLE);
			}
			else if (SELECT_SUBDISTRICT == requestCode) {
				mSubDistrictValue.setText(mSubDistricts.get(index).mName);
				mNadlan.mSubDistrict = mSubDistricts.get(index);
				mSubDistrictSelected=index;
			}
			else if (SELECT_HOOD == requestCode) {
				Log.d("test1", "2) mHoods.size=" + mHoods.size());
				mHoodValue.setText(mHoods.get(index).mName);
				mNadlan.mHood = mHoods.get(index);
				mHoodSelected=index;
			}
			
			else if (SELECT_ROOMS == requestCode) {
				// Rooms are kept as text. For example, index 3 stores "2.5".
				mRoomsValue.setText(mRooms[index]);
				mNadlan.mRooms = mRooms[index];
				mRoomsSelected=index;
			}
			else if (SELECT_FLOOR == requestCode) {
				mFloorValue.setText(mFloors.get(index).mName);
				mNadlan.mFloor = mFloors.get(index);
				mFloorSelected=index;
			}
			else if (SELECT_CONDITION == requestCode) {
				mConditionValue.setText(mConditions.get(index).mName);
				mNadlan.mCondition = mConditions.get(index);
				mConditionSelected=index;
			}
	    }
	}	

	/**
	 * The object-store lists are cast unchecked to ArrayList<SearchParam>. mRooms holds 15 fixed
	 * values: half steps from 1 to 6, then whole numbers up to 10.
	 */
	private void initValues() {
		mActions = (ArrayList<SearchParam>) mApp.getObject("real_estate_actions");
		mPrivate = new String[] {"פרטי", "תיווך"};
		mDistricts = (ArrayList<SearchParam>) mApp.getObject("districts");
		mRooms = new String[] {"1", "1.5", "2", "2.5", "3", "3.5", "4", "4.5", "5", "5.5", "6", "7", "8", "9", "10"};
		mFloors = (ArrayList<SearchParam>) mApp.getObject("floors");
		mConditions = (ArrayList<SearchParam>) mApp.getObject("conditions");
	}
	
	private void initLayout(){
		// Reset finishes this screen and starts a new instance of it, so every field starts again
		// from onCreate.
		Button resetButton = (Button) findViewById(R.id.reset); 
        resetButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				startActivity(new Intent(mApp, PublishNadlan1.class));
			}
		});		
		mActionLayout = (LinearLayout) findViewById(R.id.action);
		mPrivateLayout = (LinearLayout) findViewById(R.id.private_or_agency);
		mAgencyLayout = (LinearLayout) findViewById(R.id.agency);
		mTypeLayout = (LinearLayout) findViewById(R.id.type);
		mDistrictLayout = (LinearLayout) findViewById(R.id.district);
		mSubDistrictLayout = (LinearLayout) findViewById(R.id.subdistrict);
		mCityLayout = (LinearLayout) findViewById(R.id.city);
		mHoodLayout = (LinearLayout) findViewById(R.id.neighborhood);
		mStreetLayout = (LinearLayout) findViewById(R.id.street);
		mHouseNumberLayout = (LinearLayout) findViewById(R.id.house_no);
		mEntranceLayout = (LinearLayout) findViewById(R.id.entrance);
		mSpaceLayout = (LinearLayout) findViewById(R.id.space);
		mRoomsLayout = (LinearLayout) findViewById(R.id.rooms);
		mFloorLayout = (LinearLayout) findViewById(R.id.floor);
		mConditionLayout = (LinearLayout) findViewById(R.id.condition);
		mPriceLayout = (LinearLayout) findViewById(R.id.price);
        LinearLayout continueLayout = (LinearLayout) findViewById(R.id.next);

		// Every row layout has a child with id value. Searching inside each row makes the same id
		// find a different view per row.
		mActionValue = (CustomTextView) mActionLayout.findViewById(R.id.value);
		mPrivateValue = (CustomTextView) mPrivateLayout.findViewById(R.id.value);
		mAgencyValue = (CustomTextView) mAgencyLayout.findViewById(R.id.value);
		mTypeValue = (CustomTextView) mTypeLayout.findViewById(R.id.value);
		mDistrictValue= (CustomTextView) mDistrictLayout.findViewById(R.id.value);
		mSubDistrictValue= (CustomTextView) mSubDistrictLayout.findViewById(R.id.value);
		mCityValue= (CustomTextView) mCityLayout.findViewById(R.id.value);
		mHoodValue = (CustomTextView) mHoodLayout.findViewById(R.id.value);
		mStreetValue = (CustomTextView) mStreetLayout.findViewById(R.id.value);
		mHouseNoValue = (CustomTextView) mHouseNumberLayout.findViewById(R.id.value);
		mEntranceValue = (CustomTextView) mEntranceLayout.findViewById(R.id.value);
		mSpaceValue = (CustomTextView) mSpaceLayout.findViewById(R.id.value);
		mRoomsValue = (CustomTextView) mRoomsLayout.findViewById(R.id.value);
		mFloorValue = (CustomTextView) mFloorLayout.findViewById(R.id.value);
		mConditionValue = (CustomTextView) mConditionLayout.findViewById(R.id.value);
		mPriceValue = (CustomTextView) mPriceLayout.findViewById(R.id.value);
		
			
		// When the app holds a listing, it replaces the new one and each row's text is filled from
		// it. getNadlan(false) is the probe and getNadlan(true) supplies the object.
		if (mApp.getNadlan(false) != null) {
			mNadlan = mApp.getNadlan(true);
			
			mApp.setValueEditParam(mActionValue, mNadlan.mAction);
			if(mNadlan.mPrivate){
				mPrivateValue.setText(R.string.private1);
				mPrivateSelected=0;
			}
			else {
				mPrivateValue.setText(R.string.agency);
				mPrivateSelected=1;
			}
			mApp.setValueEdit(mAgencyValue, mNadlan.mAgency);
			mApp.setValueEditParam(mTypeValue, mNadlan.mType);
			mApp.setValueEditParam(mSubDistrictValue, mNadlan.mSubDistrict);
			mApp.setValueEditParam(mDistrictValue, mNadlan.mDistrict);
			mApp.setValueEditParam(mCityValue, mNadlan.mCity);
			mApp.setValueEditParam(mHoodValue, mNadlan.mHood);
			mApp.setValueEditParam(mStreetValue, mNadlan.mStreet);
			mApp.setValueEditParam(mTypeValue, mNadlan.mType);
			mApp.setValueEditParam(mTypeValue, mNadlan.mType);
			// Numbers become text by concatenation. For example, mHouse 12 shows as "12".
			mApp.setValueEdit(mHouseNoValue, ""+mNadlan.mHouse);
			mApp.setValueEdit(mEntranceValue, ""+mNadlan.mEntrance);
			mApp.setValueEdit(mSpaceValue, ""+mNadlan.mSpace);
			mApp.setValueEdit(mRoomsValue, mNadlan.mRooms);
			mApp.setValueEditParam(mFloorValue, mNadlan.mFloor);
			mApp.setValueEditParam(mConditionValue, mNadlan.mCondition);
			mApp.setValueEdit(mPriceValue, ""+mNadlan.mPrice);
			
			// A currency of 1 checks shekels, and any other value checks dollars. Checking either
			// fires the listeners set in initButtons, which rewrite the same value.
			if(mNadlan.mCurrency==1){
				sheqel=(RadioButton)findViewById(R.id.shekels);
				sheqel.setChecked(true);
			}
			else{
				dollar=(RadioButton)findViewById(R.id.dollars);
				dollar.setChecked(true);
        	}	
			
			Log.d("test0", "2) street="+mNadlan.mStreet.mId+" "+mNadlan.mStreet.mName);
			// The lists of the restored action, district and city are loaded, as picking them
			// loads them, so their rows can be picked again.
			loadPropertyTypes(mNadlan.mAction.mId);
			loadSubDistricts(mNadlan.mDistrict.mId);
			loadHoods(mNadlan.mCity.mId);
		}
		
		// The listener receives mNadlan only here, after the restore above may have replaced it,
		// so it gets the same object that the rows go on editing.
		continueLayout.setOnClickListener(new ContinueClickListener("nadlan_publish", mNadlan, new Intent(this, PublishNadlan2.class)));
	}

	/**
	 * The checks run in a fixed order and the first missing field wins. index is a fixed number
	 * per field that rises in form order, from 0 for action to 17 for currency. House number and
	 * area must be non-zero, and price must not be -1, so a price of 0 passes. Agency, entrance,
	 * neighbourhood and condition are not checked. For example, with action and type set but no
	 * district, the result is R.string.district with index 4.
	 */
	@Override
	public FormObject formChecksOut() {
		FormObject result = new FormObject();
		
		if (null == mNadlan.mAction) {
			result.resId = R.string.action_type;
			result.index = 0; 
		}
		else if (null == mNadlan.mType) {
			result.resId = R.string.estate_type;
			result.index = 3; 
		}  
		else if (null == mNadlan.mDistrict) {
			result.resId = R.string.district;
			result.index = 4; 
		}	
		else if (null == mNadlan.mSubDistrict) {
			result.resId = R.string.sub_district;
			result.index = 5; 
		} 
		else if (null == mNadlan.mCity) {
			result.resId = R.string.city;
			result.index = 6; 
		} 	
		else if (null == mNadlan.mStreet) {
			result.resId = R.string.street;
			result.index = 8; 
		} 	
		else if (0 == mNadlan.mHouse) {
			result.resId = R.string.number;
			result.index = 9;  
		}
		else if (0 == mNadlan.mSpace) {
			result.resId = R.string.area;
			result.index = 11; 
		} 
		else if (null == mNadlan.mRooms) {
			result.resId = R.string.rooms;
			result.index = 12; 
		}
		else if (null == mNadlan.mFloor) {
			result.resId = R.string.floor;
			result.index = 13; 
		} 
		else if (-1 == mNadlan.mPrice) {
			result.resId = R.string.price;
			result.index = 15; 
		} 
		
		else if (!dollar.isChecked() && !sheqel.isChecked()) {
			result.resId = R.string.currency;
			result.index = 17; 
		}
		
		
		
		else result.resId = FORM_COMPLETE;
		
		return result;
	}
	
	/**
	 * Wires every row. Type, sub-district, neighbourhood and street refuse to open, with a toast,
	 * until the choice they depend on is made. The city row opens with no precondition.
	 */
	private void initButtons() {

		mActionLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishNadlan1.this, SELECT_ACTION, mActions, mActionSelected);
			}
		});
		
		mPrivateLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishNadlan1.this, SELECT_PRIVATE, mPrivate, mPrivateSelected);
			}
		});
		
		mAgencyLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onAlertEditText(mAgencyValue, "שם הסוכנות", false, SELECT_AGENCY);
			}
		});
	
		mTypeLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (mNadlan.mAction != null) {
					RenvoNiaApp.startSingleSelect(PublishNadlan1.this, SELECT_TYPE, mTypes, mTypeSelected);
				}
				else Toast.makeText(PublishNadlan1.this, "נא לבחור סוג פעולה", Toast.LENGTH_SHORT).show();
			}
		});
		
		mDistrictLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishNadlan1.this, SELECT_DISTRICT, mDistricts, mDistrictSelected);
			}
		});
		
		mSubDistrictLayout.setOnClickListener(new View.OnClickListener() {
				
			public void onClick(View v) {
				if (mNadlan.mDistrict != null) {
					RenvoNiaApp.startSingleSelect(PublishNadlan1.this, SELECT_SUBDISTRICT, mSubDistricts, mSubDistrictSelected);
				}
				else Toast.makeText(PublishNadlan1.this, "נא לבחור אזור", Toast.LENGTH_SHORT).show();
			}
		});
		mCityLayout.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View view) {
				startActivityForResult(new Intent(PublishNadlan1.this, CitySearch.class), SELECT_CITY);
			}
		});
		mHoodLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (mNadlan.mCity != null) {
					RenvoNiaApp.startSingleSelect(PublishNadlan1.this, SELECT_HOOD, mHoods, mHoodSelected);
				}
				else Toast.makeText(PublishNadlan1.this, R.string.select_city_first, Toast.LENGTH_SHORT).show();
			}
		});	
		
		mStreetLayout.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View view) {
				if (mNadlan.mCity != null) {
					startActivityForResult(new Intent(PublishNadlan1.this, StreetSearch.class), SELECT_STREET);
				} else {
					Toast.makeText(PublishNadlan1.this, R.string.select_city_first, Toast.LENGTH_SHORT).show();
				}
			}			
		}); 
		mHouseNumberLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onAlertEditText(mHouseNoValue, "מס' הבית", true, SELECT_HOUSE);
			}
		});
		
		mEntranceLayout.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View view) {
				onAlertEditText(mEntranceValue, "מס' כניסה", true, SELECT_ENTRANCE);
			}
		});
		
		mSpaceLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				onAlertEditText(mSpaceValue, "שטח במ\"ר", true, SELECT_SPACE);
			}
		});
		
		mRoomsLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishNadlan1.this, SELECT_ROOMS, mRooms, mRoomsSelected);
			}
		});		
		mFloorLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishNadlan1.this, SELECT_FLOOR, mFloors, mFloorSelected);
			}
		});
		mConditionLayout.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View view) {
				RenvoNiaApp.startSingleSelect(PublishNadlan1.this, SELECT_CONDITION, mConditions, mConditionSelected);
			}
		});
		
		 mPriceLayout.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					onAlertEditText(mPriceValue, "מחיר בש\"ח", true, SELECT_PRICE);
				}
			});
		 
		 
		 // Only a change to checked is acted on, so the other button being unchecked does not
		 // touch mCurrency.
		 sheqel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					  if (isChecked) {
						  mNadlan.mCurrency=1;
					  }
				 }
		});
		 dollar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				  if (isChecked) {
					  mNadlan.mCurrency=2;
				  }
			 }
	});
		 

	}

	/**
	 * Text from a dialog is written into the listing. Agency is kept as typed. The numeric fields
	 * go through Integer.parseInt, and text it rejects (empty, non-numeric, or beyond int range)
	 * only prints a stack trace and leaves the earlier number in place, even though the row
	 * already shows the new text. For example, "" for house number leaves mHouse unchanged.
	 */
	private void updateObject(int index, String value){
		if(index==SELECT_AGENCY){
			mNadlan.mAgency=value;
		}
		else if(SELECT_HOUSE == index) {
				try {
					mNadlan.mHouse=Integer.parseInt(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		else if(SELECT_ENTRANCE == index) {
			try {
				mNadlan.mEntrance=Integer.parseInt(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(SELECT_SPACE == index) {			
			try {
				mNadlan.mSpace=Integer.parseInt(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		else if(SELECT_PRICE == index) {
			try {
				mNadlan.mPrice=Integer.parseInt(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Each call makes a new EditText and keeps it in mEditText, which the button callbacks read.
	 * Numeric fields get a number keyboard, and the keyboard is forced open as the dialog is
	 * built. Confirm shows the text in the row, hides the keyboard, dismisses the dialog, detaches
	 * the EditText from its parent, and only then passes the text to updateObject. The text is
	 * still readable at that point, since the view object keeps it after removal. Cancel only
	 * dismisses and detaches, so the listing is left as it was.
	 */
	private void onAlertEditText(final CustomTextView value, String title, boolean isNumeric, final int which){
		mEditText = new EditText(this);
		mEditText.setSingleLine();
		if (isNumeric) mEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);  
		
		mAlertBuilder = new AlertDialog.Builder(this);
		mAlertBuilder.setTitle(title);
		mAlertBuilder.setView(mEditText);

		mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				value.setText(mEditText.getText().toString());
				
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				
				dialog.dismiss();
				
					
				ViewGroup viewgroup = (ViewGroup) mEditText.getParent();
				viewgroup.removeView(mEditText);
				
				updateObject(which, mEditText.getText().toString());
			}
		});

		mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				
				ViewGroup viewgroup = (ViewGroup) mEditText.getParent();
				viewgroup.removeView(mEditText);
			}
		});

		AlertDialog SearchWindow = mAlertBuilder.create();
		SearchWindow.show();
	}
	/**
	 * Shows the loading indicator with an empty follow-up task, then runs the network call on a
	 * new thread. mTypes is assigned only after the removal, so the picker never sees the list
	 * with its first entry still present.
	 */
	private void loadPropertyTypes(final String actionId) {
		final LoadingProgress progress = new LoadingProgress(PublishNadlan1.this);
		progress.start(new Runnable() {
			
			public void run() {

			}
		}, getString(R.string.loading));
				
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				GetREPropertyTypesByActionId method = new GetREPropertyTypesByActionId(mApp, actionId);
				method.call();
				ArrayList<SearchParam> types = method.getTypes();
				// The first entry of the returned list, the "הכל" row that getTypes puts first
				// even on an empty or failed answer, is dropped, so the picker starts from the
				// second entry. The list is handed over only when complete.
				types.remove(0);
				mTypes = types;
				progress.done();
			}
		});
		
		thread.start();
	}
	
	/**
	 * Same pattern as loadPropertyTypes. mSubDistricts is replaced by the new list once the call
	 * returns, and progress.done() is called after that assignment.
	 */
	private void loadSubDistricts(final String districtId) {
		final LoadingProgress progress = new LoadingProgress(PublishNadlan1.this);
		progress.start(new Runnable() {
			
			public void run() {

			}
		}, getString(R.string.loading));
				
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				GetSubDistrictsByDistrictId method = new GetSubDistrictsByDistrictId(mApp, districtId, true);
				method.call();
				mSubDistricts = method.getValues();
				progress.done();
			}
		});
		
		thread.start();
	}

	/**
	 * The task given to progress.start reads mHoods, which the thread assigns before calling
	 * progress.done(), so it runs on the newly loaded list. When a city has exactly one
	 * neighbourhood, that one is selected and shown without the user picking it. For example, a
	 * list of size 1 sets mHoodSelected to 0.
	 */
	private void loadHoods(final String cityId) {
		final LoadingProgress progress = new LoadingProgress(PublishNadlan1.this);
		progress.start(new Runnable() {
			
			public void run() {
				if(mHoods.size()==1){
					mHoodValue.setText(mHoods.get(0).mName);
					mNadlan.mHood = mHoods.get(0);
					mHoodSelected=0;
				}
			}
		}, getString(R.string.loading));
				
		Thread thread = new Thread(new Runnable() {
			
			public void run() {
				GetNHoodByCityId getHood = new GetNHoodByCityId(mApp, cityId);
				getHood.call();
				mHoods = getHood.getValues();
				progress.done();
			}
		});
		
		thread.start();
	}
}
