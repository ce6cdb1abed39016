/*
 * Collects the details of a found animal on one form screen: kind, breed, gender, date, place and
 * description. Kind and gender come from a single-select screen started for a result, the date
 * from a date-picker dialog, and the three free-text fields from an edit dialog; each path writes
 * both the visible label and the matching field of the AnimalLostFound object. formChecksOut
 * reports the first field still empty. The next button is given that object, the key
 * "animal_missing" and an intent for the contact screen with the found-pets category. initValues
 * must run before initLayout, which may swap in an animal already held by the app.
 */
package com.renvonia.ui.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.AnimalLostFound;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class PublishAnimalFound1 extends PublishActivity {
	
	/**
	 * Request and dialog ids. Kind and gender are request codes matched in onActivityResult, date
	 * is the dialog id for showDialog and onCreateDialog, and breed, place and description are the
	 * which values that updateObject switches on.
	 */
	private final static int SELECT_KIND			= 1;
	private final static int SELECT_BREED			= 2;
	private final static int SELECT_GENDER			= 3;
	private final static int SELECT_DATE			= 5;
	private final static int SELECT_PLACE			= 6;
	private final static int SELECT_DESC			= 7;
	private AlertDialog.Builder mAlertBuilder;
	/**
	 * Edit box of the open text dialog, kept in a field so the button listeners can read it and
	 * detach it from its parent.
	 */
	private EditText mEditText;
	
	private LinearLayout mKindLayout,
						 mBreedLayout,
						 mGenderLayout,
						 mDateLayout,
						 mPlaceLayout,
						 mDescriptionLayout;

	private CustomTextView mKindValue,
						   mBreedValue,
						   mGenderValue,
						   mDateValue,
						   mPlaceValue,
						   mDescriptionValue;
	
	private RenvoNiaApp      mApp;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static Activity sThis;
	private ArrayList<SearchParam> mKinds;
	private String[] 	  mGenders;
	/**
	 * mSelectedKind and mSelectedGender are indexes into mKinds and mGenders, passed to the select
	 * screen as the current choice. mYear, mMonth (zero-based, as Calendar gives it) and mDay seed
	 * the date picker and feed updateDisplay.
	 */
	private int 	      mSelectedKind,		  
						  mSelectedGender,
						  mYear, mMonth, mDay;
	/**
	 * The report being built; every input path writes here, and formChecksOut reads it.
	 */
	private AnimalLostFound mAnimal;
	private Calendar mCal;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_animal_found);
        
		scrollView    = (ScrollView) findViewById(R.id.scrollView);
		subScrollView = (LinearLayout) findViewById(R.id.subScrollView);
		
		mApp = RenvoNiaApp.getInstance(this);
		sThis = this;
		
        // initValues must run first: it creates mAnimal, fills mKinds and mGenders and sets the
        // date, and initLayout and its listeners rely on all of these.
        initValues();
        initLayout();
	}
	
	@Override
    public void onResume() { 
       super.onResume(); 
    }
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		
		Logger.l ( "onActivityResult " + requestCode + ", " + resultCode);
		
		if (resultCode == RESULT_OK) {

			// The select screen returns the chosen row under "left", or -1 when it is absent. The
			// bounds checks below reject -1 and any out-of-range index, so the label, field and
			// selection stay unchanged.
			int index = data.getIntExtra("left", -1);
			
			if (SELECT_KIND == requestCode) {
				if (index >= 0 && index < mKinds.size()) {
					mSelectedKind = index;
					mAnimal.mKind = mKinds.get(index);
					mKindValue.setText(mKinds.get(index).mName);
				}
				
			} else if (SELECT_GENDER == requestCode){
				if (index >= 0 && index < mGenders.length) {
					mSelectedGender = index;
					mGenderValue.setText(mGenders[index]);
					mAnimal.mGender = mGenders[index];
				}
			}
		}
	}
	
	/**
	 * Builds the dialog for showDialog(SELECT_DATE), seeded with the current mYear, mMonth and
	 * mDay; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SELECT_DATE:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            break;             
		} 
		return dialog;
		
	 }
	        
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
		new DatePickerDialog.OnDateSetListener() {    
			// Stores the picked date and refreshes both the label and mAnimal.mDateLost;
			// monthOfYear is zero-based, like mMonth.
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDisplay();
			}
		};
	
	private void initValues() {
		mAnimal = new AnimalLostFound();
		// The photo step before this screen keeps its pictures in the app; the first goes with the
		// report, as on the lost-pet screen.
		Iterator<char[]> photos = mApp.getBitmapBases().values().iterator();
		if (photos.hasNext()) {
			mAnimal.mPhoto64_1 = photos.next();
		}
		
		// Today's date only seeds the picker. mDateLost stays unset until a date is actually
		// picked, so the form check still asks for it.
		mCal = Calendar.getInstance();
		mYear  = mCal.get(Calendar.YEAR);
		mMonth = mCal.get(Calendar.MONTH);
		mDay   = mCal.get(Calendar.DAY_OF_MONTH);
		
		// Kind options come from the app's object store under "animal_kinds"; the cast assumes an
		// ArrayList of SearchParam was stored there.
		mKinds = (ArrayList<SearchParam>)mApp.getObject("animal_kinds"); 
		// Two fixed gender labels; the chosen string itself goes into mAnimal.mGender.
		mGenders = new String[]{"זכר", "נקבה"};
	}
	
	/**
	 * Checks the fields in screen order and stops at the first that is null or an empty string,
	 * returning its label resource and an index from 0 to 5 in that order. resId is FORM_COMPLETE
	 * only when all six are set; index is not set in that case. For example, kind and breed set
	 * but gender null gives animal_gender with index 2.
	 */
	public FormObject formChecksOut() {
		FormObject obj = new FormObject();
		
		if (null == mAnimal.mKind) {
			obj.resId = R.string.animal_type;
			obj.index = 0;
		} else if (null == mAnimal.mBreed || mAnimal.mBreed.equals("")) {
			obj.resId = R.string.race;
			obj.index = 1;
		} else if (null == mAnimal.mGender || mAnimal.mGender.equals("")) {
			obj.resId = R.string.animal_gender;
			obj.index = 2;
		} else if (null == mAnimal.mDateLost || mAnimal.mDateLost.equals("")) {
			obj.resId = R.string.find_date;
			obj.index = 3;
		} else if (null == mAnimal.mPlace || mAnimal.mPlace.equals("")) {
			obj.resId = R.string.find_location;
			obj.index = 4;
		} else if (null == mAnimal.mDescription || mAnimal.mDescription.equals("")) {
			obj.resId = R.string.description;
			obj.index = 5;
		} else {
			obj.resId = PublishActivity.FORM_COMPLETE;
		}
		
		return obj;
	}
	
	private void initLayout() {
		LinearLayout next = (LinearLayout)findViewById(R.id.next);
        
        Button reset = (Button)findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reset finishes this screen and starts a new instance, so every field starts over
				// from initValues.
				PublishAnimalFound1.this.finish();
				PublishAnimalFound1.this.startActivity(new Intent(mApp, PublishAnimalFound1.class));
			}
		});
        
        mKindLayout 	 = (LinearLayout)findViewById(R.id.animal_kind);
        mBreedLayout 	 = (LinearLayout)findViewById(R.id.animal_breed);
        mGenderLayout 	 = (LinearLayout)findViewById(R.id.gender);
        mDateLayout 	 = (LinearLayout)findViewById(R.id.date);
        mPlaceLayout 	 = (LinearLayout)findViewById(R.id.place);
        mDescriptionLayout = (LinearLayout)findViewById(R.id.description);
                
        mKindValue 		 = (CustomTextView)mKindLayout.findViewById(R.id.value);
        mBreedValue 	 = (CustomTextView)mBreedLayout.findViewById(R.id.value);
        mGenderValue 	 = (CustomTextView)mGenderLayout.findViewById(R.id.value);
        mDateValue 	 	 = (CustomTextView)mDateLayout.findViewById(R.id.value);
        mPlaceValue 	 = (CustomTextView)mPlaceLayout.findViewById(R.id.value);
        mDescriptionValue= (CustomTextView)mDescriptionLayout.findViewById(R.id.value);
        
        // When the app already holds an animal, it replaces the one built in initValues, and its
        // saved values fill the labels. The call with false is used here only for the null test.
        if (mApp.getLostFoundAnimal(false) != null) {
        	mAnimal = mApp.getLostFoundAnimal(true);
        	
        	mApp.setValueEditParam(mKindValue, mAnimal.mKind);
        	mApp.setValueEdit(mBreedValue, mAnimal.mBreed);
        	mApp.setValueEdit(mGenderValue, mAnimal.mGender);
        	mApp.setValueEdit(mDateValue, mAnimal.mDateLost);
        	mApp.setValueEdit(mPlaceValue, mAnimal.mPlace);
        	mApp.setValueEdit(mDescriptionValue, mAnimal.mDescription);
        }
        // Built after the possible swap above, so the listener receives the animal that is current
        // at this point. Later breed, place and description edits change that same object.
        next.setOnClickListener(new ContinueClickListener("animal_missing", mAnimal, new Intent(this, PublishContact.class).putExtra("publish_type", RenvoNiaApp.CATEGORY_PETS_FOUND)));
        
        initButtons();
	}
	
	private void initButtons() {
		mKindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The select screen returns through onActivityResult with SELECT_KIND and the
				// chosen index.
				RenvoNiaApp.startSingleSelect(PublishAnimalFound1.this, SELECT_KIND, mKinds, mSelectedKind);
			}
		});
		
		mGenderLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				RenvoNiaApp.startSingleSelect(PublishAnimalFound1.this, SELECT_GENDER, mGenders, mSelectedGender);
			}
		});
		
		mBreedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Breed, place and description share one single-line text dialog; the which
				// argument tells updateObject which field to set.
				onAlertEditText(mBreedValue, "גזע / סוג", true, SELECT_BREED, false);
			}
		});
		
		mDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showDialog calls onCreateDialog with this id.
				showDialog(SELECT_DATE);
			}
		});
		
		mPlaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onAlertEditText(mPlaceValue, "מקום האבידה", true, SELECT_PLACE, false);
			}
		});
		
		mDescriptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onAlertEditText(mDescriptionValue, "תיאור", true, SELECT_DESC, false);
			}
		});
		
	}
	
	/**
	 * Opens a text dialog. Its confirm button copies the entry into textview and, through
	 * updateObject, into mAnimal; cancel changes nothing. Each call makes a fresh EditText,
	 * single-line when is_single is set and with a digits-only keyboard when num is set.
	 */
	private void onAlertEditText(CustomTextView textview, String title, boolean is_single, int which, boolean num) { 
		mEditText = new EditText(this);
		InputMethodManager imm = (InputMethodManager)getSystemService (INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the dialog appears; the confirm button hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);  
		if (is_single) mEditText.setSingleLine();
		if (num) mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		
        mAlertBuilder = new AlertDialog.Builder(this);
        mAlertBuilder.setTitle(title);
        mAlertBuilder.setView(mEditText);
        
        mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                
            	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            	imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
            	
            	String strValue = mEditText.getText().toString();
            	// An empty entry is still copied, which leaves the field empty for formChecksOut.
            	textview.setText(strValue);
            	
            	dialog.dismiss();
            	
            	// Removes the edit box from its parent view once the dialog is dismissed.
            	ViewGroup Viewgroup = (ViewGroup)mEditText.getParent();
      			Viewgroup.removeView(mEditText);
      			
      			// Runs last, after the label update, with the which value captured from the call.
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
	 * Shows the date as day-month-year without padding and stores it in mDateLost as zero-padded
	 * year-month-day with a zero time, shifting the month up from zero-based. With mMonth 2 and
	 * mDay 7, the label reads 7-3-<year> and mDateLost reads <year>-03-07T00:00:00.0000.
	 */
	private void updateDisplay() { 
		mDateValue.setText(new StringBuilder().append(mDay).append("-").append(mMonth + 1).append("-").append(mYear));
		
		String mMonthStr = (new StringBuilder().append(mMonth + 1)).toString();
		String mDayStr =   (new StringBuilder().append(mDay)).toString();
		
		if (mMonthStr.length() == 1)
			mMonthStr = "0" + mMonthStr;
		if (mDayStr.length() == 1)
			mDayStr = "0" + mDayStr;
		
		mAnimal.mDateLost = (new StringBuilder().append(mYear).append("-").append(mMonthStr).append("-")
								.append(mDayStr).append("T00:00:00.0000")).toString();
	}
	
	/**
	 * Maps the which value from onAlertEditText to its field; any other value is ignored.
	 */
	private void updateObject(int index, String value) {
		if (SELECT_BREED == index)
			mAnimal.mBreed = value;
		else if (SELECT_PLACE == index)
			mAnimal.mPlace = value;
		else if (SELECT_DESC == index)
			mAnimal.mDescription = value;
	}
}
