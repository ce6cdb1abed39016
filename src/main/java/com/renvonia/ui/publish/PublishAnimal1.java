/*
 * Builds the first page of a pet listing. Each form row opens either a single-choice picker or a
 * price dialog, and every answer is written both into one Animal object and into that row's text.
 * onCreate fills the Animal with photos and option lists held by the app (initValues), then wires
 * up the rows (initLayout, then initButtons). onActivityResult sends each picker result, by
 * request code, to the matching field. Choosing a kind or a district starts a background load of
 * breeds or subdistricts. formChecksOut reports the first empty field in form order, and the next
 * row passes mAnimal to PublishContact through a ContinueClickListener.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.animals.GetAnimalsBreedsByKinds;
import com.renvonia.api.cars.GetSubDistrictsByDistrictId;
import com.renvonia.objects.Animal;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CitySearch;
import com.renvonia.ui.CustomTextView;
import com.renvonia.ui.LoadingProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * scrollView, subScrollView, FormObject, FORM_COMPLETE and ContinueClickListener are not declared
 * in this class but are used as members of it.
 */
public class PublishAnimal1 extends PublishActivity {
	
	/**
	 * Request codes passed to startSingleSelect and matched again in onActivityResult.
	 * SELECT_PRICE never starts an activity; it only tags the price dialog's result for
	 * updateObject.
	 */
	private static final int SELECT_ACTION			= 0x0000;
	private static final int SELECT_KIND			= 0x0001;
	private static final int SELECT_BREED			= 0x0002;
	private static final int SELECT_PEDIGREE		= 0x0003;
	private static final int SELECT_GENDER			= 0x0004;
	private static final int SELECT_AGES			= 0x0005;
	private static final int SELECT_DISTRICT		= 0x0006;
	private static final int SELECT_SUBDISTRICT		= 0x0007;
	private static final int SELECT_PRICE			= 0x0008;
	
	// Objects
	private ArrayList<SearchParam> mActions;
	/**
	 * mActions, mKinds, mPedigrees, mAges and mDistricts come from the app object store in
	 * initValues. mBreeds and mSubdistricts are filled by worker threads after a kind or district
	 * is chosen.
	 */
	private ArrayList<SearchParam> mKinds;
	private ArrayList<SearchParam> mBreeds;
	private ArrayList<SearchParam> mPedigrees;
	private String[] mGenders;
	private ArrayList<SearchParam> mAges;
	private ArrayList<SearchParam> mDistricts;
	private ArrayList<SearchParam> mSubdistricts;
	
	/**
	 * The listing being built. Photos, picker results and the price all land here, and
	 * formChecksOut checks this object.
	 */
	private Animal mAnimal;
	
	// Selected
	private int mSelectedAction = -1;
	/**
	 * Position of the last pick in each list, passed to startSingleSelect as the current choice.
	 * The breed and subdistrict positions go back to 0 whenever their parent list changes.
	 */
	private int mSelectedKind;
	private int mSelectedBreed;
	private int mSelectedPedigree;
	private int mSelectedGender;
	private int mSelectedAge;
	private int mSelectedDistrict;
	private int mSelectedSubdistrict;
	
	/**
	 * Each row layout holds a child with id value, which the matching Value field below displays.
	 */
	private LinearLayout mActionLayout;
	private LinearLayout mKindLayout;
	private LinearLayout mBreedLayout;
	private LinearLayout mPedigreeLayout;
	private LinearLayout mGenderLayout;
	private LinearLayout mAgeLayout;
	private LinearLayout mDistrictLayout;
	private LinearLayout mSubdistrictLayout;
	private LinearLayout mCityLayout;
	private LinearLayout mPriceLayout;
	
	private CustomTextView mActionValue;
	private CustomTextView mKindValue;
	private CustomTextView mBreedValue;
	private CustomTextView mPedigreeValue;
	private CustomTextView mGenderValue;
	private CustomTextView mAgeValue;
	private CustomTextView mDistrictValue;
	private CustomTextView mSubdistrictValue;
	private CustomTextView mCityValue;
	private CustomTextView mPriceValue;

	private RenvoNiaApp mApp;
	
	/**
	 * A new builder and EditText are made each time the price dialog opens, so the dialog
	 * listeners always read the field of the latest dialog.
	 */
	private AlertDialog.Builder mAlertBuilder;
	private EditText mEditText;
	
	/**
	 * Set in onCreate to the most recently created instance.
	 */
	public static Activity sThis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including those in initLayout.
        setContentView(R.layout.publish_animal1);
        
        scrollView = (ScrollView)findViewById(R.id.scrollView);
        subScrollView = (LinearLayout)findViewById(R.id.subScrollView);
        
        // mApp is needed by initValues and initLayout, so it must be set before they are called.
        mApp = RenvoNiaApp.getInstance(this);
        sThis = this;
        
        // initValues must come first: it creates mAnimal and the lists, which initLayout may
        // replace with a stored Animal and which initButtons hands to the pickers.
        initValues();
        initLayout();
        
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Runs after returning from CitySearch, which the city row starts. The city chosen there
		// is read from the app store, and a missing entry or one with an empty name leaves the
		// current city unchanged.
		SearchParam city = (SearchParam)mApp.getObject("selected_city");
		if(city != null && !TextUtils.isEmpty(city.mName)) {
			mAnimal.mCity = city;
			mCityValue.setText(city.mName);
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    	Logger.l("onActivityResult " + requestCode + ", " + resultCode);
    	
    	// A cancelled picker changes nothing. The chosen position arrives under the extra "left".
    	// A missing extra gives -1, which fails every range check below.
    	if(resultCode == RESULT_OK) {
    		
    		int index = data.getIntExtra("left", -1);
    		if(requestCode == SELECT_ACTION) {
    		
    			if(index >= 0 && index < mActions.size()) {
    				mSelectedAction = index;
    				mActionValue.setText(mActions.get(index).mName);
    				mAnimal.mAction = mActions.get(index);
    			}
    			
    		} else if(SELECT_KIND == requestCode) {
    			
    			if(index >= 0 && index < mKinds.size()) {
    				
    				mSelectedKind = index;
    				mAnimal.mKind = mKinds.get(index);
    				
    				mKindValue.setText(mKinds.get(index).mName);
    				
    				// The breed list depends on the chosen kind, so it is fetched again on every
    				// kind selection, and a breed of the previous kind is dropped. mBreeds is
    				// replaced on a worker thread once the call finishes, not right away.
    				mSelectedBreed = 0;
    				mAnimal.mBreed = null;
    				mBreedValue.setText(R.string.choose);
    				loadBreeds();
    				mBreedLayout.setVisibility(View.VISIBLE);
    				
    			}
    			
    		} else if(SELECT_BREED == requestCode) {
    			
    			if(index >= 0 && index < mBreeds.size()) {
    				mSelectedBreed = index;
    				mBreedValue.setText(mBreeds.get(index).mName);
    				mAnimal.mBreed = mBreeds.get(index);
    			}
    			
    		} else if(SELECT_PEDIGREE == requestCode) {
    			if(index >= 0 && index < mPedigrees.size()) {
    				mSelectedPedigree = index;
    				mPedigreeValue.setText(mPedigrees.get(index).mName);
    				mAnimal.mPedigree = mPedigrees.get(index);
    			}
    		} else if(SELECT_GENDER == requestCode) {
    			// Gender is stored as the label string itself, not as a SearchParam.
    			if(index >= 0 && index < mGenders.length) {
    				mSelectedGender = index;
    				mGenderValue.setText(mGenders[index]);
    				mAnimal.mGender = mGenders[index];
    			}
    		} else if(SELECT_AGES == requestCode) {
    			if(index >= 0 && index < mAges.size()) {
    				mSelectedAge = index;
    				mAgeValue.setText(mAges.get(index).mName);
    				mAnimal.mAge = mAges.get(index);
    			}
    		} else if(SELECT_DISTRICT == requestCode) {
    			if(index >= 0 && index < mDistricts.size()) {
    				mSelectedDistrict = index;
    				mDistrictValue.setText(mDistricts.get(index).mName);
    				mAnimal.mDistrict = mDistricts.get(index);
    				// Choosing a district drops the subdistrict of the previous one and reloads
    				// mSubdistricts for that district. Until the load finishes, the subdistrict row
    				// keeps showing its "fill district first" message.
    				mSelectedSubdistrict = 0;
    				mAnimal.mSubdistrict = null;
    				mSubdistrictValue.setText(R.string.choose);
    				mSubdistricts = null;
    				loadSubdistricts();
    			}
    		} else if(SELECT_SUBDISTRICT == requestCode) {
    			// This request code only comes back after the subdistrict row has opened the
    			// picker, and the row does that only when mSubdistricts is non-empty.
    			if(index >= 0 && index < mSubdistricts.size()) {
    				mSelectedSubdistrict = index;
    				mSubdistrictValue.setText(mSubdistricts.get(index).mName);
    				mAnimal.mSubdistrict = mSubdistricts.get(index);
    			}
    		}
    		
    	}
    }
	
	/**
	 * Starts a blank Animal and copies the photos the app holds. The first bitmap reached becomes
	 * the preview mPhoto. For each key, the char[] stored under that key in getBitmapBases fills
	 * the first free slot of mPhoto64_1 to mPhoto64_4, and a fifth entry or later is ignored. The
	 * order follows HashMap iteration, not key order. Any exception is printed and skipped, which
	 * keeps the photos copied so far, and the option lists are still loaded.
	 */
	private void initValues() {
		
		mAnimal = new Animal();
		 
		// Copy image Bitmap objects
		try {
			
			HashMap<Integer, Bitmap> bitmaps = mApp.getBitmaps();
			HashMap<Integer, char[]> bases = mApp.getBitmapBases();
			
			Iterator iterator = bitmaps.entrySet().iterator();
			
			boolean preview = false;
			
			while(iterator.hasNext()) {
				
				Map.Entry<Integer, Bitmap> entry = (Map.Entry<Integer, Bitmap>)iterator.next();
				
				int key = entry.getKey();
				char[] bmp64 = bases.get(key);
				// Example: with keys 0, 1 and 2, the first entry reached sets mPhoto, and the
				// three char arrays fill slots 1 to 3.
				if(!preview) {
					Bitmap bmp = bitmaps.get(key);
					mAnimal.mPhoto = bmp;
					preview = true;
				}
				
				if(mAnimal.mPhoto64_1 == null) {
					mAnimal.mPhoto64_1 = bmp64;
				} else if(mAnimal.mPhoto64_2 == null) {
					mAnimal.mPhoto64_2 = bmp64;
				} else if(mAnimal.mPhoto64_3 == null) {
					mAnimal.mPhoto64_3 = bmp64;
				} else if(mAnimal.mPhoto64_4 == null) {
					mAnimal.mPhoto64_4 = bmp64;
				}
				
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Each list is read by its key from the app object store. A key the store lacks leaves
		// that list null.
		mActions = (ArrayList<SearchParam>)mApp.getObject("real_estate_actions");
        mKinds = (ArrayList<SearchParam>)mApp.getObject("animal_kinds");
        
        mPedigrees = (ArrayList<SearchParam>)mApp.getObject("animal_pedigrees");
        // Two fixed gender labels. The chosen label becomes mAnimal.mGender, and formChecksOut
        // treats an empty one as missing.
        mGenders = new String[]{ "זכר", "נקבה" };
        mAges = (ArrayList<SearchParam>)mApp.getObject("animal_ages");
        mDistricts = (ArrayList<SearchParam>)mApp.getObject("districts");
        
	}
	
	/**
	 * Shows a loading indicator, then asks for the breeds of the kind at mSelectedKind on a new
	 * thread. The caller must set mSelectedKind first, as onActivityResult does. progress.done()
	 * is called only after mBreeds has been replaced.
	 */
	private void loadBreeds() {
		
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			public void run() {
			}
		},
		getString(R.string.loading));
		
		Thread thread = new Thread(new Runnable() { 
    		@Override 
    		public void run() { 
    			
    			// mSelectedKind is read when the thread runs, not when loadBreeds is called.
    			GetAnimalsBreedsByKinds getBreeds = new GetAnimalsBreedsByKinds(mApp, mKinds.get(mSelectedKind).mId, true);
    			getBreeds.call();
    			mBreeds = getBreeds.getBreeds();
    			progress.done();
    			
    		} 
		});
		
		thread.start();
		
	}
	
	/**
	 * Same pattern as loadBreeds, keyed by mSelectedDistrict. mSubdistricts stays null, and the
	 * subdistrict row stays closed, until the thread assigns the result.
	 */
	private void loadSubdistricts() {
		
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			public void run() {
			}
		},
		getString(R.string.loading));
		
		Thread thread = new Thread(new Runnable() { 
    		@Override 
    		public void run() { 
    			
    			GetSubDistrictsByDistrictId getSub = new GetSubDistrictsByDistrictId(mApp, mDistricts.get(mSelectedDistrict).mId, true);
    			getSub.call();
    			mSubdistricts = getSub.getValues();
    			progress.done();
    			
    		} 
		});
		
		thread.start();
		
	}
	
	/**
	 * Tests the fields in form order and reports the first empty one: resId names its label and
	 * index is its row position, from 0 to 9. When nothing is missing, resId is FORM_COMPLETE.
	 * Example: action and kind are set but breed is null, giving R.string.race with index 2.
	 */
	@Override
    public FormObject formChecksOut() {
    
    	FormObject obj = new FormObject();
		
		if(mAnimal.mAction == null) {
			obj.resId = R.string.action_type;
			obj.index = 0;
		} else if(mAnimal.mKind == null) {
			obj.resId = R.string.animal_type;
			obj.index = 1;
		} else if(mAnimal.mBreed == null) {
			obj.resId = R.string.race;
			obj.index = 2;
		} else if(mAnimal.mPedigree == null) {
			obj.resId = R.string.is_pure;
			obj.index = 3;
		} else if(mAnimal.mGender == null || mAnimal.mGender.equals("")) {
			obj.resId = R.string.animal_gender;
			obj.index = 4;
		} else if(mAnimal.mAge == null) {
			obj.resId = R.string.age;
			obj.index = 5;
		} else if(mAnimal.mDistrict == null) {
			obj.resId = R.string.district;
			obj.index = 6;
		} else if(mAnimal.mSubdistrict == null) {
			obj.resId = R.string.sub_district;
			obj.index = 7;
		} else if(mAnimal.mCity == null) {
			obj.resId = R.string.city;
			obj.index = 8;
		} else if(mAnimal.mPrice == 0 && mAnimal.mAction.mId.equals("1")) {
			obj.resId = R.string.price;
			obj.index = 9;
		} else {
			obj.resId = FORM_COMPLETE;
		}
		
		return obj;
		
    }

	private void initLayout() {
		
		// Reset finishes this screen and starts a new instance, whose onCreate rebuilds the form
		// through initValues and initLayout.
		Button btn = (Button)findViewById(R.id.reset);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				PublishAnimal1.this.finish();
				PublishAnimal1.this.startActivity(new Intent(mApp, PublishAnimal1.class));
			} 
		});
		
		LinearLayout next = (LinearLayout)findViewById(R.id.next);
		
		mActionLayout = (LinearLayout)findViewById(R.id.action);
		mKindLayout = (LinearLayout)findViewById(R.id.animal_kind);
		mBreedLayout = (LinearLayout)findViewById(R.id.breed);
		mPedigreeLayout = (LinearLayout)findViewById(R.id.pedigree);
		mGenderLayout = (LinearLayout)findViewById(R.id.gender);
		mAgeLayout = (LinearLayout)findViewById(R.id.age);
		mDistrictLayout = (LinearLayout)findViewById(R.id.district);
		mSubdistrictLayout = (LinearLayout)findViewById(R.id.subdistrict);
		mCityLayout = (LinearLayout)findViewById(R.id.city);
		mPriceLayout = (LinearLayout)findViewById(R.id.price);
		
		mActionValue = (CustomTextView)mActionLayout.findViewById(R.id.value);
		mKindValue = (CustomTextView)mKindLayout.findViewById(R.id.value);
		mBreedValue = (CustomTextView)mBreedLayout.findViewById(R.id.value);
		mPedigreeValue = (CustomTextView)mPedigreeLayout.findViewById(R.id.value);
		mGenderValue = (CustomTextView)mGenderLayout.findViewById(R.id.value);
		mAgeValue = (CustomTextView)mAgeLayout.findViewById(R.id.value);
		mDistrictValue = (CustomTextView)mDistrictLayout.findViewById(R.id.value);
		mSubdistrictValue = (CustomTextView)mSubdistrictLayout.findViewById(R.id.value);
		mCityValue = (CustomTextView)mCityLayout.findViewById(R.id.value);
		mPriceValue = (CustomTextView)mPriceLayout.findViewById(R.id.value);
		
        // When the app holds an Animal, getAnimal(true) is called and its result replaces the
        // Animal built in initValues, and each row shows its stored value. This must happen before
        // the next listener is built, so that the listener gets the object actually in use.
        if(mApp.getAnimal(false) != null) {
        	mAnimal = mApp.getAnimal(true);
        	mApp.setValueEditParam(mActionValue, mAnimal.mAction);
        	mApp.setValueEditParam(mKindValue, mAnimal.mKind);
        	mApp.setValueEditParam(mBreedValue, mAnimal.mBreed);
        	mApp.setValueEditParam(mPedigreeValue, mAnimal.mPedigree);
        	mApp.setValueEdit(mGenderValue, mAnimal.mGender);
        	mApp.setValueEditParam(mAgeValue, mAnimal.mAge);
        	mApp.setValueEdit(mGenderValue, mAnimal.mGender);
        	mApp.setValueEditParam(mDistrictValue, mAnimal.mDistrict);
        	mApp.setValueEditParam(mSubdistrictValue, mAnimal.mSubdistrict);
        	mApp.setValueEditParam(mCityValue, mAnimal.mCity);
        	mApp.setValueEdit(mPriceValue, mAnimal.mPrice + "");
            mGenderValue.setText(R.string.chosen);
        }
		// The next row sends mAnimal under "animal_publish" and continues to PublishContact,
		// tagged with the pets category.
		next.setOnClickListener(new ContinueClickListener("animal_publish",
				mAnimal, 
				new Intent(this, PublishContact.class).putExtra("publish_type", RenvoNiaApp.CATEGORY_PETS)));
		
        initButtons();
        
	}
	
	private void initButtons() {
		
		mActionLayout.setOnClickListener(new OnClickListener() { 
    		@Override
    		public void onClick(View v) { 
    			RenvoNiaApp.startSingleSelect(PublishAnimal1.this, SELECT_ACTION, mActions, mSelectedAction);
    		}
		});
		
		mKindLayout.setOnClickListener(new OnClickListener() {
			@Override
    		public void onClick(View v) { 
				RenvoNiaApp.startSingleSelect(PublishAnimal1.this, SELECT_KIND, mKinds, mSelectedKind);
    		}
		});
		
		// Breeds depend on the kind, so without a kind the row shows a short message instead of a
		// picker.
		mBreedLayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(mAnimal.mKind != null) {
    				RenvoNiaApp.startSingleSelect(PublishAnimal1.this, SELECT_BREED, mBreeds, mSelectedBreed);
    			} else {
    				Toast.makeText(PublishAnimal1.this, "הזן סוג בעל חיים", Toast.LENGTH_SHORT).show();
    			}
    		} 
		});
		
		mPedigreeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				RenvoNiaApp.startSingleSelect(PublishAnimal1.this, SELECT_PEDIGREE, mPedigrees, mSelectedPedigree);
			}
		});
		
		mGenderLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				RenvoNiaApp.startSingleSelect(PublishAnimal1.this, SELECT_GENDER, mGenders, mSelectedGender);
			}
		});
		
		mAgeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				RenvoNiaApp.startSingleSelect(PublishAnimal1.this, SELECT_AGES, mAges, mSelectedAge);
			}
		});
		
		mDistrictLayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) { 
    			RenvoNiaApp.startSingleSelect(PublishAnimal1.this, SELECT_DISTRICT, mDistricts, mSelectedDistrict);
    		}
		});
		
		// Opens the picker only when the loaded list is non-empty. Before a district is chosen, or
		// while the load is running, the fill_district_first message shows instead.
		mSubdistrictLayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(mSubdistricts == null || mSubdistricts.size() == 0) {
    				Toast.makeText(PublishAnimal1.this, R.string.fill_district_first, Toast.LENGTH_SHORT).show();
    			} else {
    				RenvoNiaApp.startSingleSelect(PublishAnimal1.this, SELECT_SUBDISTRICT, mSubdistricts, mSelectedSubdistrict);
    			}
    		} 
		});
		
		// CitySearch returns its choice through the app store, which onResume reads, not through
		// onActivityResult.
		mCityLayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			PublishAnimal1.this.startActivity(new Intent(PublishAnimal1.this, CitySearch.class));
    			
    		}
		});
		
		// The price is typed in a single-line numeric dialog. SELECT_PRICE routes the confirmed
		// text to updateObject.
		mPriceLayout.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			onAlertEditText(mPriceValue, "הזן מחיר", true, SELECT_PRICE, true);
    			
    		}
		});
		
	}
	
	/**
	 * Creates a fresh EditText and dialog on every call and forces the soft keyboard open.
	 * is_single limits the field to one line, and num restricts it to digits. Confirm hides the
	 * keyboard, copies the text into textview, dismisses the dialog, removes the field from its
	 * parent and calls updateObject with which. Cancel dismisses and removes the field but leaves
	 * the value unchanged.
	 */
	private void onAlertEditText(final CustomTextView textview, String title, boolean is_single, final int which, boolean num) {
		
		mEditText = new EditText(this);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		if(is_single) {
			mEditText.setSingleLine();
		}
		
		if(num) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		mAlertBuilder = new AlertDialog.Builder(this);
		mAlertBuilder.setTitle(title);
		mAlertBuilder.setView(mEditText);
		mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			
			@Override 
        	public void onClick(DialogInterface dialog, int item) {
				
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                
            	String strValue = mEditText.getText().toString();
            	textview.setText(strValue);
            	
            	dialog.dismiss();
            	
            	ViewGroup Viewgroup = (ViewGroup)mEditText.getParent();
                Viewgroup.removeView(mEditText);
                
                // The row already shows the raw text, even if updateObject cannot parse it.
                updateObject(which, strValue);
                
        	}
        	
		});
		
		mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 
        	
			public void onClick(DialogInterface dialog, int item) { 
            	dialog.dismiss();
            	ViewGroup Viewgroup = (ViewGroup)mEditText.getParent();
                Viewgroup.removeView(mEditText);
        	} 
        	
		}); 
		
		AlertDialog SearchWindow = mAlertBuilder.create(); 
		SearchWindow.show();
		
	}
	
	/**
	 * Handles only SELECT_PRICE and parses the text as an int. Empty input, non-numeric input or a
	 * number too large for an int throws, and the exception is caught and printed. Example: "1500"
	 * sets mPrice to 1500, while "" or "9999999999" leaves the previous price in place even though
	 * the row shows the new text.
	 */
	private void updateObject(int index, String value) {
		
		if(SELECT_PRICE == index) {
			try {
				mAnimal.mPrice = Integer.parseInt(value);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
	}

}
