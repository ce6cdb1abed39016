/*
 * Drives a form for publishing a second-hand item ad: each row of the layout opens a single-select
 * list, a text-entry dialog or a city search, and each choice is written both to the row's value
 * view and to a shared Yad2 model. onCreate loads lookup lists from the app, binds the rows
 * (restoring a draft if the app holds one) and, for non-general launches, preselects a fixed
 * category. Choices come back through onActivityResult keyed by the SELECT_ request codes.
 * Choosing a category, subcategory or district resets the fields that depend on it and starts a
 * worker thread that rebuilds the dependent list. formChecksOut reports the first required field
 * still empty.
 */
package com.renvonia.ui.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.cars.GetSubDistrictsByDistrictId;
import com.renvonia.api.yad2.GetSecondHandSubCategoriesByCategoryId;
import com.renvonia.objects.SearchParam;
import com.renvonia.objects.Yad2;
import com.renvonia.ui.CitySearch;
import com.renvonia.ui.CustomTextView;
import com.renvonia.ui.LoadingProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PublishSecondHand extends PublishActivity{
	/**
	 * Two-item arrays for the action and trade rows; onActivityResult maps index 0 to true and
	 * index 1 to false for each.
	 */
	private String[] mActions, mTrades;
	/**
	 * Currently chosen positions, passed to startSingleSelect as the current selection and updated
	 * in onActivityResult when a valid index comes back.
	 */
	private int mActionSelected, mConditionSelected, mDistrictSelected, mSubdistrictSelected,mCategorySelected,mSubcategorySelected,mTradeSelected,mTypeSelected,mManufactureSelected;
	private LinearLayout mActionLayout, mNameLayout,mCategoryLayout,mSubcategoryLayout,mTypeLayout,mManufactureLayout,mConditionLayout,mDistrictLayout,mSubdistrictLayout,mCityLayout,mPriceLayout,mTradeLayout,mDescLayout;	
	private CustomTextView mActionValue, mNameValue,mCategoryValue,mSubcategoryValue,mTypeValue, mManufactureValue,mConditionValue,mDistrictValue,mSubdistrictValue,mCityValue,mPriceValue,mTradeValue, mDescriptionValue;
	private RenvoNiaApp mApp;
	private EditText mEditText;	
	private AlertDialog.Builder mAlertBuilder;	
	/**
	 * Model the form fills; built in initValues, possibly swapped for a stored draft in
	 * initLayout, and handed to the continue listener.
	 */
	private Yad2 mYad2;
	private boolean mActionBool,mTradeBool;
	/**
	 * Request codes for the single-select screens and the keys updateObject uses for the text
	 * dialogs; onActivityResult branches on the same values.
	 */
	private static final int SELECT_ACTION = 0,SELECT_NAME = 1,SELECT_CATEGORY = 2,SELECT_SUBCATEGORY = 3,SELECT_TYPE = 4,SELECT_MANUFACTURE = 5,SELECT_CONDITION = 6,SELECT_DISTRICT = 7,SELECT_SUBDISTRICT = 8,SELECT_TRADE = 9,SELECT_PRICE = 10,SELECT_DESCRIPTION = 11;
	/**
	 * Launch type read from the "type" extra and compared against Publish constants in initChoice.
	 */
	private int  mCat; 
	/**
	 * Categories, subcategories, conditions and districts come from app-held objects; types and
	 * manufacturers are filtered copies rebuilt per subcategory; subdistricts are fetched per
	 * district and stay null until a district is chosen.
	 */
	private ArrayList<SearchParam> mCategories, mSubcategories,mTypes,mManufactures,mConditions,mDistricts,mSubdistricts;

    /**
     * Static reference set in onCreate to the most recently created instance of this screen.
     */
    public static Activity sThis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.publish_secondhand);
        scrollView = (ScrollView)findViewById(R.id.scrollView);
    	subScrollView = (LinearLayout) findViewById(R.id.subScrollView);
		mApp = RenvoNiaApp.getInstance(this);
        sThis = this;
		try{
			// A missing extra yields 0.
			mCat = getIntent().getIntExtra("type", 0);
		}catch(Exception ex){ex.printStackTrace();}
        
		// initValues must run first because initLayout and initChoice read mYad2 and the lookup
		// lists; initChoice runs last because it writes to the views that initLayout binds.
		initValues();
		initLayout();
    	initChoice();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The city row starts CitySearch with startActivity rather than for a result, so the
		// chosen city is picked up here from the app's "selected_city" object each time the screen
		// returns; a missing or unnamed city leaves the current one.
		SearchParam city = (SearchParam) mApp.getObject("selected_city");
		if(city != null && !TextUtils.isEmpty(city.mName)){
			mYad2.mCity = city;
			mCityValue.setText(city.mName);	
		}
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.l( "onActivityResult " + requestCode + ", " + resultCode);
		 if(resultCode == RESULT_OK){
			// A result with no "left" extra gives -1, which fails every range check below, so
			// nothing changes.
			int index = data.getIntExtra("left", -1);
	    	 if(requestCode == SELECT_ACTION){
	    		if(index >= 0 && index < mActions.length){
	    			mActionSelected = index;
	    			// Example: choosing the first action string gives index 0, so mAction is true;
	    			// the second gives false.
	    			if (index == 0) mActionBool = true;
	    			else mActionBool = false;
	    			mActionValue.setText(mActions[index]);
	    			mYad2.mAction = mActionBool;
	    			mYad2.mActionString = mActions[index];
	    		}
	    	 } else if(SELECT_TRADE == requestCode){
	    			if(index >= 0 && index < mTrades.length){
	    				mTradeSelected = index;
	    				// Index 0 is the R.string.yes entry, so choosing yes sets mTrade to true.
	    				if (index == 0) mTradeBool = true;
	    				else mTradeBool = false;
	    				mYad2.mTrade = mTradeBool;
	    				mYad2.mTradeString = mTrades[index];
	    				mTradeSelected = index;
	    				mTradeValue.setText(mTrades[index]);
	    			}
	    	 } else if(SELECT_CATEGORY == requestCode){
	    		 if(index >= 0 && index < mCategories.size()){
	    			 	mCategorySelected = index;
	    			 	mCategoryValue.setText(mCategories.get(index).mName);
	    				mYad2.mCategory = mCategories.get(index);
	    				// loadSubCategories reads mYad2.mCategory, so it is called only after the
	    				// new category is stored.
	    				loadSubCategories();
	    			}
	    	 } else if(SELECT_SUBCATEGORY == requestCode){
	    		 if(index >= 0 && index < mSubcategories.size()){
	    			 	mSubcategorySelected = index;
	    			 	mSubcategoryValue.setText(mSubcategories.get(index).mName);
	    			 	mYad2.mSubcategory = mSubcategories.get(index);
	    				// Manufacturers and types are both filtered by the chosen subcategory's
	    				// id, so they must be rebuilt whenever it changes, and the ones chosen
	    				// for the previous subcategory are dropped.
	    				mTypeSelected = 0;
	    				mYad2.mType = null;
	    				mTypeValue.setText(R.string.choose);
	    				mManufactureSelected = 0;
	    				mYad2.mManufacture = null;
	    				mManufactureValue.setText(R.string.choose);
	    				initManufactures();
	    				initTypes();
	    			}
	    	 }  else if(SELECT_TYPE == requestCode){
	    		if(index >= 0 && index < mTypes.size()){
	    				mTypeSelected = index;
	    				mTypeValue.setText(mTypes.get(index).mName);
	    				mYad2.mType = mTypes.get(index);
	    			}
	    	 } else if(SELECT_MANUFACTURE == requestCode){
	    		 if(index >= 0 && index < mManufactures.size()){
	    			 	mManufactureSelected = index;
	    			 	mManufactureValue.setText(mManufactures.get(index).mName);
	    				mYad2.mManufacture = mManufactures.get(index);
	    			}
	    	 } else if(SELECT_CONDITION == requestCode){
	    		 if(index >= 0 && index < mConditions.size()){
	    			 	mConditionSelected = index;
	    			 	mConditionValue.setText(mConditions.get(index).mName);
	    				mYad2.mCondition = mConditions.get(index);
	    			}
	    	 } else if(SELECT_DISTRICT == requestCode){
	    		 if(index >= 0 && index < mDistricts.size()){
	    				mDistrictSelected = index;
	    				mDistrictValue.setText(mDistricts.get(index).mName);
	    				mYad2.mDistrict = mDistricts.get(index);
	    				// The subdistrict list depends on the chosen district and is fetched again
	    				// here, and the subdistrict of the previous district is dropped. Until that
	    				// load fills mSubdistricts, the subdistrict row only shows a toast.
	    				mSubdistrictSelected = 0;
	    				mYad2.mSubdistrict = null;
	    				mSubdistrictValue.setText(R.string.choose);
	    				mSubdistricts = null;
	    				initSubdistricts();
	    		 }
	    	 } else if(SELECT_SUBDISTRICT == requestCode){
	    		 if(index >= 0 && index < mSubdistricts.size()){
	    			 	mSubdistrictSelected = index;
	    			 	mSubdistrictValue.setText(mSubdistricts.get(index).mName);
	    				mYad2.mSubdistrict = mSubdistricts.get(index);
	    		 }
	    	 }
		 }		
	}
	
	// Preselects the category that matches the launch type and hides the category row
	private void initChoice(){
        if (mCat != Publish.GENERAL){
        // Each case finds the category whose numeric id matches a fixed value, marks it chosen,
        // retitles the screen, hides the category row and loads that category's subcategories; any
        // other launch type skips the switch body.
        switch (mCat){
        case Publish.HOUSE: for (int i=0;i<mCategories.size();i++){
       		 	        // mId is parsed as an int on every entry, and the loop does not stop at a
       		 	        // match, so a later entry with the same id would win.
       		 	        if (Integer.parseInt(mCategories.get(i).mId) == 292){
        		 		mCategorySelected = i;
        	 			mCategoryValue.setText(mCategories.get(i).mName);
        	 			mYad2.mCategory = mCategories.get(i);
        		 		}
        		   }
        		   TextView title = (TextView) findViewById(R.id.title);
        		   title.setText(R.string.home_garden);
        		   mCategoryLayout.setVisibility(View.GONE);
        		   // Called after the category is stored because the subcategory request reads its
        		   // id.
        		   loadSubCategories();
        		   break;
        case Publish.BABY: for (int i=0;i<mCategories.size();i++){
		 			if (Integer.parseInt(mCategories.get(i).mId) == 228){
		 				mCategorySelected = i;
	 			 		mCategoryValue.setText(mCategories.get(i).mName);
	 				  	mYad2.mCategory = mCategories.get(i);
		 			}
		 		}
		 		TextView title2 = (TextView) findViewById(R.id.title);
		 		title2.setText(R.string.baby);
		 		mCategoryLayout.setVisibility(View.GONE);
		 		loadSubCategories();
		 		break;
        case Publish.GADGET: for (int i=0;i<mCategories.size();i++){
	 				if (Integer.parseInt(mCategories.get(i).mId) == 241){
	 					mCategorySelected = i;
				 		mCategoryValue.setText(mCategories.get(i).mName);
					  	mYad2.mCategory = mCategories.get(i);		
	 				}
        		}
        		TextView title3 = (TextView) findViewById(R.id.title);
        		title3.setText(R.string.gadget);
        		mCategoryLayout.setVisibility(View.GONE);
        		loadSubCategories();
        		break;

        }
        }
	}

	/**
	 * Shows a progress indicator, then fetches the subdistricts of the district at
	 * mDistrictSelected on a worker thread and stores them in mSubdistricts; the progress is
	 * closed from that worker thread.
	 */
	private void initSubdistricts(){
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			public void run() {
			}
		}, getString(R.string.loading));
		final Thread thread = new Thread(new Runnable() {
			public void run() {	
				// mDistrictSelected was set by onActivityResult before this method started the
				// thread.
				GetSubDistrictsByDistrictId getSub = new GetSubDistrictsByDistrictId(mApp, mDistricts.get(mDistrictSelected).mId,true);
				getSub.call();
				mSubdistricts = getSub.getValues();
		        progress.done();	
			}
		});
		thread.start();
	}
		
	/**
	 * Rebuilds mManufactures on a worker thread from the app-wide "yad2_manufactures" list,
	 * keeping only the entries whose parent is the chosen subcategory.
	 */
	private void initManufactures(){
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			public void run() {
			}
		}, getString(R.string.loading));
		final Thread thread = new Thread(new Runnable() {
			public void run() {	
				ArrayList<SearchParam> manufactures = (ArrayList<SearchParam>) mApp.getObject("yad2_manufactures");
				mManufactures= new ArrayList<SearchParam>();
				for  (int i = 0;i < manufactures.size();i++){
					// Example: with subcategory id "5", only entries whose mParentId equals "5"
					// are kept; if none match, the list ends up empty and the row is hidden.
					if (manufactures.get(i).mParentId.equals(mSubcategories.get(mSubcategorySelected).mId)){
							mManufactures.add(manufactures.get(i));
					}
				}
				// View visibility has to be changed on the UI thread, so the show/hide step is
				// posted there from the worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mManufactures.size() == 0){
							mManufactureLayout.setVisibility(View.GONE);
						}
						else  mManufactureLayout.setVisibility(View.VISIBLE);
					 }
			    });
				progress.done();	
			}});
		thread.start();
	}
	
	/**
	 * Same pattern as initManufactures, filtering the app-wide "yad2_types" list into mTypes by
	 * parent id and hiding the type row when nothing matches.
	 */
	private void initTypes(){
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			public void run() {
			}
		}, getString(R.string.loading));
		final Thread thread = new Thread(new Runnable() {
			public void run() {
				ArrayList<SearchParam> types = (ArrayList<SearchParam>) mApp.getObject("yad2_types");
				mTypes = new ArrayList<SearchParam>();
				for  (int i = 0;i < types.size();i++){
					// Filters by mYad2.mSubcategory, which onActivityResult stores before it calls
					// this method.
					if (types.get(i).mParentId.equals(mYad2.mSubcategory.mId)){
							mTypes.add(types.get(i));
					}
				} 
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mTypes.size() == 0){
							mTypeLayout.setVisibility(View.GONE);	
						}
						else  mTypeLayout.setVisibility(View.VISIBLE);
						}
				    });
				progress.done();	
			}
		});
		thread.start();
	}
	
	/**
	 * Clears the chosen subcategory (index, shown text and model field) and then replaces
	 * mSubcategories on a worker thread with the subcategories of mYad2.mCategory.
	 */
	private void loadSubCategories() {
		// -1 marks that no subcategory in the new list is chosen yet.
		mSubcategorySelected = -1;
		mSubcategoryValue.setText(R.string.choose);	
		mYad2.mSubcategory = null;
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			public void run() {
			}
		}, getString(R.string.loading));
		final Thread thread = new Thread(new Runnable() {
			public void run() {	
				// Requires mYad2.mCategory to be set; both callers store it before calling.
				GetSecondHandSubCategoriesByCategoryId method = new GetSecondHandSubCategoriesByCategoryId(mApp, mYad2.mCategory.mId,true);
				method.call();
				mSubcategories = method.getCategories();
		        progress.done();		
			}
		});
		thread.start();
	}

	/**
	 * Creates a fresh model, copies photo data held by the app into it, and loads the fixed option
	 * arrays and the lookup lists the rows offer.
	 */
	private void initValues(){
		mYad2 = new Yad2();
		try {
			HashMap<Integer, Bitmap> bitmaps = mApp.getBitmaps();
			HashMap<Integer, char[]> bases = mApp.getBitmapBases();
			Iterator<HashMap.Entry<Integer, Bitmap>> iter = bitmaps.entrySet().iterator();
			boolean preview = false;
			// Only the first entry of the bitmap map is read, if there is one.
			if (iter.hasNext()) {
				HashMap.Entry<Integer, Bitmap> entry = iter.next();
				int key = entry.getKey();
				char[] bmp64 =  bases.get(key);
				if(preview == false){
					mYad2.mPhoto = bitmaps.get(key);
				}
				// The model is new, so its photo slots are empty and this entry's encoded data
				// goes into the first slot.
				if (mYad2.mPhoto64_1 == null){
					mYad2.mPhoto64_1 = bmp64;
	                } 
				else if (mYad2.mPhoto64_2 == null){
					mYad2.mPhoto64_2 = bmp64;
	                } 
				else if (mYad2.mPhoto64_3 == null){
					mYad2.mPhoto64_3 = bmp64;
	                }
				else if (mYad2.mPhoto64_4 == null){
					mYad2.mPhoto64_4 = bmp64;
				}					                
			}			
		} catch (Exception e) { e.printStackTrace(); }  

		mActions = new String[]{ "מעוניין למכור", "מעוניין לקנות" };
		// Lists are looked up in the app by key; the subcategory list here is the general one
		// until loadSubCategories replaces it.
		mCategories = (ArrayList<SearchParam>) mApp.getObject("yad2_cat");
		mSubcategories = (ArrayList<SearchParam>) mApp.getObject("yad2_subcat");
		mConditions = (ArrayList<SearchParam>) mApp.getObject("yad2_condition");
		mDistricts = (ArrayList<SearchParam>) mApp.getObject("districts");
		mTrades = new String[]{ getString(R.string.yes), getString(R.string.no) };
	}
		
	@Override
	public FormObject formChecksOut() {
		FormObject obj = new FormObject();

		// The order decides which field is reported when several are missing: action, name,
		// category, subcategory, condition, district, subdistrict, city, then trade.
		if (mYad2.mActionString == null){
			obj.resId = R.string.action_type;
			obj.index = SELECT_ACTION;}
		else if (mYad2.mName == null) {
			obj.resId = R.string.product_name;
			obj.index = SELECT_NAME;	
		} else if (mYad2.mCategory == null) {
			obj.resId = R.string.category;
			obj.index = SELECT_CATEGORY;	
		} else if (mYad2.mSubcategory == null) {
			obj.resId = R.string.subcategory;
			obj.index = SELECT_SUBCATEGORY;	
		} else if (mYad2.mCondition == null) {
			obj.resId = R.string.condition_;
			obj.index = SELECT_CONDITION;
		} else if (mYad2.mDistrict == null) {
				obj.resId = R.string.district;
				obj.index = SELECT_DISTRICT;
		} else if (mYad2.mSubdistrict == null) {
					obj.resId = R.string.sub_district;
					obj.index = SELECT_SUBDISTRICT;
		} else if (mYad2.mCity == null) {
						obj.resId = R.string.city;
						// City and trade use literal index values rather than SELECT_ constants.
						obj.index = 9;
		} else if (mYad2.mTradeString == null) {
					obj.resId = R.string.is_exchanging;
					obj.index = 10;
		} else	obj.resId = FORM_COMPLETE;
		Log.d("publishActivity", "obj.resId="+obj.resId+"  obj.index="+ obj.index);
		return obj;
	}
		
	/**
	 * Binds every row's layout and value view, restores a stored draft when the app holds one, and
	 * wires the reset and continue buttons before the row handlers.
	 */
	private void initLayout(){

        LinearLayout next = (LinearLayout)findViewById(R.id.next);

    	Button reset = (Button)findViewById(R.id.reset);
    	// Reset finishes this screen and starts a new one; the new intent carries no "type" extra,
    	// so the restarted screen reads mCat as 0.
    	reset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
				startActivity(new Intent(mApp, PublishSecondHand.class));
			}
    	});
    
    	mActionLayout = (LinearLayout)findViewById(R.id.action);
    	mNameLayout = (LinearLayout)findViewById(R.id.product_name);
    	mCategoryLayout = (LinearLayout)findViewById(R.id.category);
    	mSubcategoryLayout = (LinearLayout)findViewById(R.id.subcategory);
    	mTypeLayout = (LinearLayout)findViewById(R.id.type);
    	mManufactureLayout = (LinearLayout)findViewById(R.id.maker);
    	mConditionLayout = (LinearLayout)findViewById(R.id.condition);
    	mDistrictLayout = (LinearLayout)findViewById(R.id.district);
    	mSubdistrictLayout = (LinearLayout)findViewById(R.id.subdistrict);
    	mCityLayout = (LinearLayout)findViewById(R.id.city);
    	mPriceLayout = (LinearLayout)findViewById(R.id.price);
    	mTradeLayout = (LinearLayout)findViewById(R.id.trade);
    	mDescLayout = (LinearLayout)findViewById(R.id.description);
 
    	// Each row layout holds its own child with id value, so the lookup is done within that row
    	// rather than the whole screen.
    	mActionValue = (CustomTextView)mActionLayout.findViewById(R.id.value);
    	mNameValue = (CustomTextView)mNameLayout.findViewById(R.id.value);
    	mCategoryValue = (CustomTextView)mCategoryLayout.findViewById(R.id.value);
    	mSubcategoryValue = (CustomTextView)mSubcategoryLayout.findViewById(R.id.value);
    	mTypeValue = (CustomTextView)mTypeLayout.findViewById(R.id.value);
    	mManufactureValue = (CustomTextView)mManufactureLayout.findViewById(R.id.value);
    	mConditionValue = (CustomTextView)mConditionLayout.findViewById(R.id.value);
    	mDistrictValue = (CustomTextView)mDistrictLayout.findViewById(R.id.value);
    	mSubdistrictValue = (CustomTextView)mSubdistrictLayout.findViewById(R.id.value);
    	mCityValue = (CustomTextView)mCityLayout.findViewById(R.id.value);
    	mPriceValue = (CustomTextView)mPriceLayout.findViewById(R.id.value);
    	mTradeValue = (CustomTextView)mTradeLayout.findViewById(R.id.value);
    	mDescriptionValue = (CustomTextView)mDescLayout.findViewById(R.id.value);
    	// When a draft exists it replaces the model created in initValues, including the photo set
    	// there, and its fields are shown in the rows.
    	if(mApp.getYad2(false) != null){
    		mYad2 = mApp.getYad2(true);
    		mApp.setValueEdit(mActionValue, mYad2.mActionString);
    		mApp.setValueEdit(mNameValue, mYad2.mName);
    		mApp.setValueEditParam(mCategoryValue, mYad2.mCategory);
    		mApp.setValueEditParam(mSubcategoryValue, mYad2.mSubcategory);
    		mApp.setValueEditParam(mTypeValue, mYad2.mType);
    		mApp.setValueEditParam(mManufactureValue, mYad2.mManufacture);
    		// A draft without a type or manufacturer (none was chosen before continuing) or with a
    		// null id hides the row, as an empty filter result does.
    		if (mYad2.mType == null || mYad2.mType.mId == null) mTypeLayout.setVisibility(View.GONE);
    		if (mYad2.mManufacture == null || mYad2.mManufacture.mId == null) mManufactureLayout.setVisibility(View.GONE);
    		mApp.setValueEditParam(mConditionValue, mYad2.mCondition);
    		mApp.setValueEditParam(mDistrictValue, mYad2.mDistrict);
    		mApp.setValueEditParam(mSubdistrictValue, mYad2.mSubdistrict);
    		mApp.setValueEditParam(mCityValue, mYad2.mCity);	
    		// mPrice is an int, so a draft with no price entered shows "0".
    		mApp.setValueEdit(mPriceValue,String.valueOf(mYad2.mPrice));
    		mApp.setValueEdit(mTradeValue,mYad2.mTradeString);
    	}
        // Created after the draft check, so the listener receives the mYad2 reference that the
        // form now edits.
        next.setOnClickListener(new ContinueClickListener("yad2", mYad2, new Intent(this, PublishContact.class).putExtra("publish_type", RenvoNiaApp.CATEGORY_YAD2)));
    	
    	initButtons();
	}
		
	/**
	 * Attaches one click handler per row; list rows launch startSingleSelect with their SELECT_
	 * code so the result lands in the matching onActivityResult branch.
	 */
	private void initButtons(){
			
			mActionLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RenvoNiaApp.startSingleSelect(PublishSecondHand.this, SELECT_ACTION, mActions, mActionSelected);			    }
			});
			
			mNameLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onAlertEditText(mNameValue,"הזן שם מוצר", true, SELECT_NAME,false);
				}
			});
			
			mCategoryLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RenvoNiaApp.startSingleSelect(PublishSecondHand.this, SELECT_CATEGORY, mCategories, mCategorySelected);
			    }
			});
			
			mSubcategoryLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Subcategories are only offered once a category is set; otherwise a toast is
					// shown.
					if (mYad2.mCategory != null)
		    		  RenvoNiaApp.startSingleSelect(PublishSecondHand.this, SELECT_SUBCATEGORY, mSubcategories, mSubcategorySelected);
					else Toast.makeText(PublishSecondHand.this, "הזן קטגוריה", Toast.LENGTH_SHORT).show();
			    }
			});
			
			mTypeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mYad2.mSubcategory != null)
					{
						// Types need a chosen subcategory and a non-empty filtered list; an empty
						// or not yet built list gives a toast instead.
						if ((mTypes == null) || (mTypes.size() ==0 )) Toast.makeText(PublishSecondHand.this, "אין סוגים", Toast.LENGTH_SHORT).show();
						else if  ((mTypes != null) || (mTypes.size() !=0 ))
				    		  RenvoNiaApp.startSingleSelect(PublishSecondHand.this, SELECT_TYPE, mTypes, mTypeSelected);
					}
					
					else Toast.makeText(PublishSecondHand.this, "הזן תת-קטגוריה", Toast.LENGTH_SHORT).show();
			    }
			});
			
			mManufactureLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mYad2.mSubcategory != null)
					{
						// Same rule as the type row, applied to the filtered manufacturer list.
						if ((mManufactures == null) || (mManufactures.size() ==0)) Toast.makeText(PublishSecondHand.this, "אין יצרנים", Toast.LENGTH_SHORT).show();
						else 
				    		  RenvoNiaApp.startSingleSelect(PublishSecondHand.this, SELECT_MANUFACTURE, mManufactures, mManufactureSelected);
					} else Toast.makeText(PublishSecondHand.this, "הזן תת-קטגוריה", Toast.LENGTH_SHORT).show();
			    }
			});

			mConditionLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RenvoNiaApp.startSingleSelect(PublishSecondHand.this, SELECT_CONDITION, mConditions, mConditionSelected);
			    }
			});
		
			mDistrictLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RenvoNiaApp.startSingleSelect(PublishSecondHand.this, SELECT_DISTRICT, mDistricts, mDistrictSelected);
			    }
			});
		
			mSubdistrictLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// mSubdistricts is null before any district is chosen and is set to null again
					// on each district change until the fetch finishes, so the toast covers both
					// cases.
					if (mSubdistricts != null && mSubdistricts.size() != 0 ) {
						RenvoNiaApp.startSingleSelect(PublishSecondHand.this, SELECT_SUBDISTRICT, mSubdistricts, mSubdistrictSelected);
					}
					else  Toast.makeText(PublishSecondHand.this, R.string.fill_district_first, Toast.LENGTH_SHORT).show();
			    }
			});
		
			mCityLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 // Started without a request code; onResume reads the chosen city back.
					 startActivity(new Intent(PublishSecondHand.this, CitySearch.class));
				}
			});
			
			mPriceLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The last flag makes the dialog's field numeric-only.
					onAlertEditText(mPriceValue,"הזן מחיר", true, SELECT_PRICE,true);
				}
			});
			
			mTradeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					RenvoNiaApp.startSingleSelect(PublishSecondHand.this, SELECT_TRADE, mTrades, mTradeSelected);
			    }
			});
			
			mDescLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onAlertEditText(mDescriptionValue,"הזן שם מוצר", true, SELECT_DESCRIPTION,false);
				}
			});
		}
		
		/**
		 * Shows a dialog with a new EditText; on confirm the text goes to the given row's value
		 * view and, via updateObject, to the model field selected by which; cancel changes
		 * nothing.
		 */
		private void onAlertEditText(final CustomTextView textview, String title,boolean is_single,final int which,boolean num) {
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				// Forces the soft keyboard open so the user can type straight away.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				mEditText = new EditText(this);
			    if(is_single) mEditText.setSingleLine();
			    if(num) mEditText.setInputType(InputType.TYPE_CLASS_NUMBER );
			    mAlertBuilder = new AlertDialog.Builder(this);
					
			    mAlertBuilder.setTitle(title);
			    mAlertBuilder.setView(mEditText);
			    mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
			    	public void onClick(DialogInterface dialog, int item) {
			    		InputMethodManager imm =
			    				(InputMethodManager)getSystemService(
			    				      Context.INPUT_METHOD_SERVICE);
			    				  // Hides the keyboard on confirm, since it was forced open when
			    				  // the dialog was built.
			    				  imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			    		String strValue = mEditText.getText().toString();
			    		textview.setText(strValue);
			    		dialog.dismiss(); 
			    		ViewGroup Viewgroup = (ViewGroup) mEditText.getParent();
			    		Viewgroup.removeView(mEditText);
			    		// Only the name, price and description codes change the model; other codes
			    		// leave it as it was.
			    		updateObject(which, strValue);
			    	}
			    });
			    mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {	
			    	public void onClick(DialogInterface dialog, int item) {
			    		dialog.dismiss();
			    		ViewGroup Viewgroup = (ViewGroup) mEditText.getParent();
			    		Viewgroup.removeView(mEditText);
				    }
			    });
				      	
			    AlertDialog SearchWindow = mAlertBuilder.create();
			    SearchWindow.show();
		}
		
		/**
		 * Writes dialog text into the model field picked by the SELECT_ code.
		 */
		private void updateObject(int index, String value) {
	        if(SELECT_NAME == index)mYad2.mName = value;
	        else if(SELECT_PRICE == index){
	        	try{
	        		// A value that doesn't parse, such as an empty entry or "99999999999", which
	        		// overflows an int, throws and is caught, so mPrice keeps its old value while
	        		// the row still shows the typed text.
	        		mYad2.mPrice = Integer.parseInt(value);
	        	}catch(Exception e){e.printStackTrace();}
	        }
	        else if(SELECT_DESCRIPTION == index)mYad2.mDescription = value;
		}
		


}
