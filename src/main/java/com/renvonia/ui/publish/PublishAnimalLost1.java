/*
 * Builds the first screen of a lost-pet report, where the user fills a shared AnimalLostFound
 * record one field at a time. onCreate runs initValues, which makes a fresh record, copies a photo
 * and today's date into it and loads the kind and gender choices, and then initLayout. initLayout
 * either keeps that record or swaps in one held by the app, then wires each row to its editor.
 * Kind and gender open a single-select activity whose result comes back through onActivityResult.
 * The date uses a date-picker dialog, and the text rows use an alert with an EditText whose
 * confirm step goes through updateObject. formChecksOut tells the base class which required field
 * is still empty before the Next row moves on to the contact screen.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PublishAnimalLost1 extends PublishActivity {

	/**
	 * The SELECT_ codes do three jobs. They are request codes for the pickers (kind, gender), the
	 * managed dialog id (date), and the field selector that updateObject receives from the text
	 * alert (the rest).
	 */
	private static final int SELECT_KIND = 1;
	private static final int SELECT_BREED = 2;
	private static final int SELECT_GENDER = 3;
	private static final int SELECT_NAME = 4;
	private static final int SELECT_DATE = 5;
	private static final int SELECT_PLACE = 6;
	private static final int SELECT_DESC = 7;
	private static final int SELECT_PRIZE = 8;
	
	private RenvoNiaApp mApp;
	
	/**
	 * Static reference to the latest created instance, set in onCreate.
	 */
	public static Activity sThis = null;

	private LinearLayout mKindLayout;
	private CustomTextView mKindValue;
	private LinearLayout mBreedLayout;
	private CustomTextView mBreedValue;
	private LinearLayout mGenderLayout;
	private CustomTextView mGenderValue;
	private LinearLayout mNameLayout;
	private CustomTextView mNameValue;
	private LinearLayout mDateLayout;
	private CustomTextView mDateValue;
	private LinearLayout mPlaceLayout;
	private CustomTextView mPlaceValue;
	private LinearLayout mDescriptionLayout;
	private CustomTextView mDescriptionValue;
	private LinearLayout mPrizeLayout;
	private CustomTextView mPrizeValue;
	
	private AnimalLostFound mAnimal;
	
	private Calendar mCal;
	
	/**
	 * Index of the current choice, passed to the single-select picker so it can preselect it. It
	 * starts at 0 until a valid result arrives.
	 */
	private int mSelectedKind;
	private int mSelectedGender;

	private ArrayList<SearchParam> mKinds;
	private String[] mGenders;

	/**
	 * Shared by onAlertEditText and its button listeners. Each new alert replaces it, so the
	 * listeners read the EditText of the most recent alert.
	 */
	private EditText mEditText = null;
	
	private AlertDialog.Builder mAlertBuilder;
	
	/**
	 * Date shown by the picker and written by it. mMonth is zero-based like Calendar.MONTH, so
	 * updateDisplay adds 1.
	 */
	private	int mYear;
	private	int mMonth;
	private	int mDay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_animal_lost);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		subScrollView = (LinearLayout) findViewById(R.id.subScrollView);
		
		mApp = RenvoNiaApp.getInstance(this);

		sThis = this;
		
		// initValues must run first: it creates mAnimal and mKinds, which initLayout and the click
		// handlers use.
		initValues();		
		initLayout();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.l("onActivityResult " + requestCode + ", " + resultCode);
		// Only the index under the "left" extra is used. An index outside the list is dropped, so
		// the field and mAnimal stay as they were.
		if (Activity.RESULT_OK == resultCode) {
            int index = data.getIntExtra("left", -1);
            if (SELECT_KIND == requestCode) {
            	if (index >= 0 && index < mKinds.size()) {
            		mSelectedKind = index;
                    mAnimal.mKind = mKinds.get(index);
                    mKindValue.setText(mKinds.get(index).mName);
            	}
            } else if (SELECT_GENDER == requestCode) {
            	if (index >= 0 && index < mGenders.length) {
            		mSelectedGender = index;
            		mGenderValue.setText(mGenders[index]);
            		mAnimal.mGender = mGenders[index];
            	}
            }
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {	    
        	case SELECT_DATE:
        		// showDialog manages this dialog, so it is built once from the current
        		// mYear/mMonth/mDay and reused on later opens.
        		dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	            break;
	        default:
	            dialog = null;
	    }
	    return dialog;
	}
	
	private void initValues() {
		mAnimal = new AnimalLostFound();
		getPhotos();
		mCal = Calendar.getInstance();
	    mYear = mCal.get(Calendar.YEAR);
	    mMonth = mCal.get(Calendar.MONTH);
	    mDay = mCal.get(Calendar.DAY_OF_MONTH);
		// The kind list is read from the app's object store under "animal_kinds". The gender list
		// is a fixed pair of labels, and its position in the array is the index the picker
		// returns.
		mKinds = (ArrayList<SearchParam>)mApp.getObject("animal_kinds");
		mGenders = new String[]{"זכר", "נקבה"};
	}
	
	/**
	 * Takes the first entry the iterator yields from the app's bitmap map. It stores that Bitmap
	 * as the preview and puts the matching char[] from the bases map into the first mPhoto64 slot
	 * that is still null. Any exception, for example from a missing map, is printed and leaves the
	 * record without a photo.
	 */
	private void getPhotos() {
		try {
			HashMap<Integer,Bitmap> bitmaps = mApp.getBitmaps();
			HashMap<Integer,char[]> bases = mApp.getBitmapBases();
			boolean preview = false;
			Iterator<Map.Entry<Integer,Bitmap>> it = bitmaps.entrySet().iterator();
			if (it.hasNext()) {
				Map.Entry<Integer,Bitmap> entry = it.next();
				int key = entry.getKey();
				char[] bmp64 = bases.get(key);
				if (!preview) {
					Bitmap bmp = bitmaps.get(key);
					mAnimal.mPhoto = bmp;
				}
				if (mAnimal.mPhoto64_1 == null) {
					mAnimal.mPhoto64_1 = bmp64;
				} else if (mAnimal.mPhoto64_2 == null) {
					mAnimal.mPhoto64_2 = bmp64;
				} else if (mAnimal.mPhoto64_3 == null) {
					mAnimal.mPhoto64_3 = bmp64;
				} else if (mAnimal.mPhoto64_4 == null) {
					mAnimal.mPhoto64_4 = bmp64;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public FormObject formChecksOut() {
		FormObject obj = new FormObject();
		if (mAnimal.mKind == null) {
			obj.resId = R.string.animal_type;
			obj.index = 0;
		} else if (mAnimal.mBreed == null || mAnimal.mBreed.equals("")) {
			obj.resId = R.string.race;
			obj.index = 1;
		}  else if (mAnimal.mGender == null || mAnimal.mGender.equals("")) {
			obj.resId = R.string.animal_gender;
			obj.index = 2;
		} else if (mAnimal.mName == null || mAnimal.mName.equals("")) {
			obj.resId = R.string.animal_name;
			obj.index = 3;
		} else if (mAnimal.mDateLost == null || mAnimal.mDateLost.equals("")) {
			obj.resId = R.string.lost_date;
			obj.index = 4;
		} else if (mAnimal.mPlace == null || mAnimal.mPlace.equals("")) {
			obj.resId = R.string.lost_location;
			obj.index = 5;
		} else if (mAnimal.mDescription == null || mAnimal.mDescription.equals("")) {
			obj.resId = R.string.description;
			obj.index = 6;
		} else 
			obj.resId = PublishActivity.FORM_COMPLETE;
		
		return obj;
	}
		
	private void initLayout() {
		LinearLayout next = (LinearLayout) findViewById(R.id.next);
		Button reset = (Button) findViewById(R.id.reset);
		// Reset closes this screen and starts a new instance, which runs onCreate again and makes
		// a fresh record.
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				startActivity(new Intent(mApp, PublishAnimalLost1.class));
			}});
		
		mKindLayout = (LinearLayout) findViewById(R.id.animal_kind);
		mBreedLayout = (LinearLayout) findViewById(R.id.animal_breed);
		mGenderLayout = (LinearLayout) findViewById(R.id.gender);
		mNameLayout = (LinearLayout) findViewById(R.id.name);
		mDateLayout = (LinearLayout) findViewById(R.id.date);
		mPlaceLayout = (LinearLayout) findViewById(R.id.place);
		mDescriptionLayout = (LinearLayout) findViewById(R.id.description);
		mPrizeLayout = (LinearLayout) findViewById(R.id.prize);
		
		// Each row layout holds its own child with id value, so the lookup is made inside the row,
		// not on the whole screen.
		mKindValue = (CustomTextView) mKindLayout.findViewById(R.id.value);
		mBreedValue = (CustomTextView) mBreedLayout.findViewById(R.id.value);
		mGenderValue = (CustomTextView) mGenderLayout.findViewById(R.id.value);
		mNameValue = (CustomTextView) mNameLayout.findViewById(R.id.value);
		mDateValue = (CustomTextView) mDateLayout.findViewById(R.id.value);
		mPlaceValue = (CustomTextView) mPlaceLayout.findViewById(R.id.value);
		mDescriptionValue = (CustomTextView) mDescriptionLayout.findViewById(R.id.value);
		mPrizeValue = (CustomTextView) mPrizeLayout.findViewById(R.id.value);
		
		// If the app already holds a record, it replaces the one from initValues, so any photo
		// gathered there is dropped in favour of the held record. Each row's text is then filled
		// from the held record's fields.
		if (mApp.getLostFoundAnimal(false) != null) {
			mAnimal = mApp.getLostFoundAnimal(true);
			mApp.setValueEditParam(mKindValue, mAnimal.mKind);
			mApp.setValueEdit(mBreedValue, mAnimal.mBreed);
			mApp.setValueEdit(mGenderValue, mAnimal.mGender);
			mApp.setValueEdit(mNameValue, mAnimal.mName);
			mApp.setValueEdit(mDateValue, mAnimal.mDateLost);
			mApp.setValueEdit(mPlaceValue, mAnimal.mPlace);
			mApp.setValueEdit(mDescriptionValue, mAnimal.mDescription);
			mApp.setValueEdit(mPrizeValue, mAnimal.mPrize);
		}
		// Built after mAnimal is settled, so the listener gets the same object that later edits
		// change. The intent carries CATEGORY_PETS_LOST to the contact screen.
		next.setOnClickListener(new ContinueClickListener("animal_missing", mAnimal, new Intent(this, PublishContact.class).putExtra("publish_type", RenvoNiaApp.CATEGORY_PETS_LOST)));
		
		initButtons();
	}
	
	private void initButtons() {
		// Kind and gender launch an activity for a result. Date uses the managed dialog. Every
		// other row opens the text alert, with the SELECT_ code that updateObject uses to pick the
		// field.
		mKindLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishAnimalLost1.this, SELECT_KIND, mKinds, mSelectedKind);
			}});
		
		mGenderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RenvoNiaApp.startSingleSelect(PublishAnimalLost1.this, SELECT_GENDER, mGenders, mSelectedGender);
			}});
				
		mBreedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAlertEditText(mBreedValue, "גזע / סוג", true, SELECT_BREED, false);
			}});

		mNameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAlertEditText(mNameValue, "הזן שם", true, SELECT_NAME, false);
			}});
		
		mDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(SELECT_DATE);
			}});
		
		mPlaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAlertEditText(mPlaceValue, "מקום האבידה", true, SELECT_PLACE, false);
			}});
		
		mDescriptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAlertEditText(mDescriptionValue, "תיאור", true, SELECT_DESC, false);
			}});

		mPrizeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAlertEditText(mPrizeValue, "פרס למוצא", true, SELECT_PRIZE, false);
			}});
	}

	/**
	 * Builds a fresh single-line EditText alert for one text row. num switches the input to
	 * digits, but every caller here passes false. The soft keyboard is forced open before the
	 * dialog shows.
	 */
	private void onAlertEditText(final CustomTextView textview,
			final String title, final boolean is_single, final int which, boolean num) {

		mEditText = new EditText(this);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		if (is_single)
			mEditText.setSingleLine();
		if (num) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		mAlertBuilder = new AlertDialog.Builder(this);
		mAlertBuilder.setTitle(title);
		mAlertBuilder.setView(mEditText);
		mAlertBuilder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// On confirm, the keyboard is hidden, the typed text is shown in the row,
						// the EditText is detached from its parent, and only then is the value
						// stored in mAnimal through which. Confirming an empty box stores "",
						// which formChecksOut treats as missing.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
						String strValue = mEditText.getText().toString();
						textview.setText(strValue);
						dialog.dismiss();
						ViewGroup Viewgroup = (ViewGroup) mEditText.getParent();
						Viewgroup.removeView(mEditText);
						updateObject(which, strValue);
					}
				});
		mAlertBuilder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Cancel only detaches the EditText. Neither the row text nor mAnimal
						// changes.
						dialog.dismiss();
						ViewGroup Viewgroup = (ViewGroup) mEditText.getParent();
						Viewgroup.removeView(mEditText);
					}
				});
		AlertDialog SearchWindow = mAlertBuilder.create();
		SearchWindow.show();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDisplay();
            }
        };

	/**
	 * Writes the date twice in two formats. The row shows day-month-year without padding, while
	 * mAnimal.mDateLost gets a zero-padded year-month-day value with a fixed midnight time. For
	 * example, mMonth 2 and mDay 5 display as 5-3-year and are stored as year-03-05T00:00:00.0000.
	 */
	private void updateDisplay() {
		mDateValue.setText(	
	            new StringBuilder()
	            	.append(mDay).append("-")
	                .append(mMonth + 1).append("-")
	                .append(mYear));
		String mMonthStr = String.valueOf(mMonth+1);
		String mDayStr = String.valueOf(mDay);
		// The check is on length 1 so that single-digit months and days become two digits. Values
		// 10 and up are left as they are.
		if (mMonthStr.length() == 1) {
			mMonthStr = "0" + mMonthStr;
		}
		if (mDayStr.length() == 1) {
			mDayStr = "0" + mDayStr;
		}
		mAnimal.mDateLost = new StringBuilder()
		.append(mYear).append("-")
		.append(mMonthStr).append("-")
		.append(mDayStr).append("T00:00:00.0000").toString();
	}
			 
	/**
	 * Maps a SELECT_ code from the text alert to its field on mAnimal. Any other code, such as
	 * KIND, GENDER or DATE, is ignored here because those fields are set elsewhere.
	 */
	private void updateObject(int index, String value) {
		if (SELECT_BREED == index) {
			mAnimal.mBreed = value;
		} else if (SELECT_NAME == index) {
			mAnimal.mName = value;
		} else if (SELECT_PLACE == index) {
			mAnimal.mPlace = value;
		} else if (SELECT_DESC == index) {
			mAnimal.mDescription = value;
		} else if (SELECT_PRIZE == index) {
			mAnimal.mPrize = value;
		}
	}
	
}
