/*
 * Second step of publishing a Nadlan listing: the listing object is read from the app store under
 * "nadlan_publish", and the screen closes at once if it is absent. onCreate attaches the first
 * stored photo, then runs initLayout, initButtons and initValues in that order, since the click
 * handlers use the row views found by initLayout. Each row opens a dialog or a selection activity,
 * and the result is written into the shared mNadlan and into that row's value view. The continue
 * row hands mNadlan to PublishContact through ContinueClickListener, and formChecksOut blocks it
 * until an entrance option is chosen.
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
import com.renvonia.objects.Nadlan;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CustomTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PublishNadlan2 extends PublishActivity{
	
	/**
	 * Dialog id for showDialog, and request codes for startActivityForResult. They sit in separate
	 * spaces, so SELECT_DATE is only matched in onCreateDialog and SELECT_EXTRAS only in
	 * onActivityResult.
	 */
	private static final int SELECT_DATE = 0;
	private static final int SELECT_EXTRAS = 0;
	private static final int SELECT_FURNITURE = 1;
	private static final int SELECT_PAYMENTS= 2;
	/**
	 * Keys for updateObject, saying which text field of mNadlan an edit dialog writes to.
	 */
	private static final int SELECT_NOTES = 0;
	private static final int SELECT_FURNITURE_DESC = 1;
	
	private Calendar mCal; 
	private LinearLayout mDateLayout, mExtrasLayout,mFurnitureLayout,mNotesLayout, mPaymentsLayout,mFurnitureDescLayout;
	
	/**
	 * Index of the last chosen row in mPayments or mFurnitureValues. It starts at 0 and is passed
	 * to the single-select screen as the preselected row.
	 */
	private int mPaymentsSelected;
	private int mFurnitureSelected;
	private AlertDialog.Builder mAlertBuilder;
	private EditText mEditText;

	private ArrayList<SearchParam> mFurnitureValues;
	private ArrayList<SearchParam> mExtras;
	private ArrayList<SearchParam> mExtrasValuesSelected;

	/**
	 * Date seed for the picker. initValues sets it to today, and onDateSet overwrites it with the
	 * picked date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	
	private ArrayList<SearchParam> mPayments;

	private CustomTextView mDateValue, mNotesValue,mFurnitureValue ,
	mExtrasValue, mPaymentsValue , mFurnitureDescValue;

	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year,
		int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	private Nadlan mNadlan;
	private boolean mFurnitureEnabled;
	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static Activity sThis;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_nadlan2);
		mApp = RenvoNiaApp.getInstance(this);
		sThis = this;
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		subScrollView = (LinearLayout) findViewById(R.id.subScrollView);
		mCal = Calendar.getInstance();

	
		mNadlan = (Nadlan)mApp.getObject("nadlan_publish"); 



		if (mNadlan == null){

			finish();
		}
		else{
			
			try{


				HashMap<Integer, Bitmap> bitmaps = mApp.getBitmaps();
				HashMap<Integer, char[]> bases = mApp.getBitmapBases();
				boolean preview = false;
				
				// only the first stored photo is taken
				for(Map.Entry<Integer, Bitmap> entry : bitmaps.entrySet()){

					int key = entry.getKey();


					char[] bmp64 = bases.get(key);

					
					// The photo is set on the first pass only. The loop always breaks after one
					// entry, so only one bitmap/base64 pair from the maps is used.
					if (!preview) mNadlan.mPhoto = bitmaps.get(key);
					
					
					// The base64 photo goes into the first of the four slots that is still null.
					// If all four are filled, or a slot already holds it (the screen opened again
					// on the same listing), nothing is stored.
					if (bmp64 == mNadlan.mPhoto64_1 || bmp64 == mNadlan.mPhoto64_2 || bmp64 == mNadlan.mPhoto64_3 || bmp64 == mNadlan.mPhoto64_4) break;
					if (mNadlan.mPhoto64_1==null){
						mNadlan.mPhoto64_1 = bmp64;
					}
					else if  (mNadlan.mPhoto64_2==null){
						mNadlan.mPhoto64_2 = bmp64;
					}
					else if  (mNadlan.mPhoto64_3==null){
						mNadlan.mPhoto64_3 = bmp64;
					}
					else if  (mNadlan.mPhoto64_4==null){
						mNadlan.mPhoto64_4 = bmp64;
					}
					
					
					break;
				
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			} 
			initLayout();
			initButtons();
			initValues();
				

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Only SELECT_DATE yields a dialog; any other id returns null. Activity-managed dialogs are
	 * created once per id and then reused, so the picker keeps the date it was first built with.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case SELECT_DATE:
			dialog = new DatePickerDialog(this, mDateSetListener,
					mYear, mMonth, mDay);
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.l("onActivityResult "+requestCode+", "+resultCode);
		if (resultCode == Activity.RESULT_OK) {
			// "left" is the single-select index and "multi" is the set of ticked indexes. They are
			// read again inside the try so that a failed cast of "multi" leaves multi null instead
			// of ending the method.
			int left = data.getIntExtra("left", -1);
			HashSet<Integer> multi = null;

			try{
				left = data.getIntExtra("left", -1);
				multi  = (HashSet<Integer>)data.getSerializableExtra("multi");
			}
			catch(Exception e){
				Logger.l("");
			}


			if (requestCode == SELECT_EXTRAS){
				// The selected extras are rebuilt from scratch when between 1 and mExtras.size()
				// indexes came back. With none ticked the listing's extras are cleared.
				if (multi.size() > 0 &&  multi.size() <= mExtras.size()) {
					mExtrasValuesSelected = new ArrayList<SearchParam>();

					for (int i = 0; i < mExtras.size(); i++) {
						if (multi.contains(i)) {
							SearchParam s = new SearchParam();
							s.mId = mExtras.get(i).mId;
							s.mName = mExtras.get(i).mName;
							mExtrasValuesSelected.add(s);
						}
					}
					mNadlan.mExtras = mExtrasValuesSelected;



					mExtrasValue.setText("נבחרו תוספות");
				}
				else {
					mNadlan.mExtras = mExtrasValuesSelected = null;
					mExtrasValue.setText(R.string.choose);
				}
			}

			else if (SELECT_FURNITURE == requestCode){
				// left indexes the list that was passed to startSingleSelect. For example, picking
				// the third furniture row gives left 2, and mFurnitureValues.get(2) becomes the
				// listing's furniture.
				mFurnitureSelected = left;
				mNadlan.mFurniture = mFurnitureValues.get(left);
				mFurnitureValue.setText(mNadlan.mFurniture.mName);
			}

			else if (SELECT_PAYMENTS == requestCode ){ 
				// mPayments holds "1".."12" in order, so left 0 stores the payment count "1".
				mPaymentsSelected = left;
				mNadlan.mPayments = mPayments.get(left);
				mPaymentsValue.setText(mNadlan.mPayments.mName);
				mPaymentsSelected = left;
			}

		}
	}



	private void initValues() {
		// Today's date is used only to seed the date picker; nothing is written into mNadlan until
		// a date is picked.
		mYear = mCal.get(Calendar.YEAR);
		mMonth = mCal.get(Calendar.MONTH);
		mDay = mCal.get(Calendar.DAY_OF_MONTH);
		
		// Both lists are read from the app store and handed as-is to the select screens. The
		// result indexes in onActivityResult refer to these same lists.
		mFurnitureValues = (ArrayList<SearchParam>)mApp.getObject("furniture");
		mExtras =  (ArrayList<SearchParam>)mApp.getObject("nadlan_accessories");
		// The extras picker opens on the listing's extras (an edited ad's own).
		mExtrasValuesSelected = mNadlan.mExtras;
		
		mPayments = new ArrayList<SearchParam>();

		// payment counts 1..12
		for (int i = 1; i < 13; i++) {
			SearchParam pay = new SearchParam();
			pay.mId = String.valueOf(i);
			pay.mName = String.valueOf(i);
			mPayments.add(pay);
		}

		
	}

	private void initLayout() {
		
		// Reset finishes this screen and starts a fresh one. The new screen reads the listing
		// again from the app store under the same key.
		Button reset = (Button)findViewById(R.id.reset);

		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				startActivity(new Intent(mApp, PublishNadlan2.class));
			}

		});
		
		mDateLayout = (LinearLayout) findViewById(R.id.date);
		mExtrasLayout = (LinearLayout) findViewById(R.id.extras);
		mFurnitureLayout = (LinearLayout) findViewById(R.id.furniture);
		mFurnitureDescLayout = (LinearLayout) findViewById(R.id.furniture_desc);
		mNotesLayout = (LinearLayout) findViewById(R.id.notes);
		mPaymentsLayout = (LinearLayout) findViewById(R.id.payments);

		LinearLayout continueLayout = (LinearLayout)findViewById(R.id.next);
		
		mDateValue = (CustomTextView) mDateLayout.findViewById(R.id.value);
		mExtrasValue = (CustomTextView) mExtrasLayout.findViewById(R.id.value);
		mFurnitureValue = (CustomTextView) mFurnitureLayout.findViewById(R.id.value);
		mFurnitureDescValue = (CustomTextView) mFurnitureDescLayout.findViewById(R.id.value);
		mNotesValue = (CustomTextView) mNotesLayout.findViewById(R.id.value);

		
		// Rows start with the listing's stored values. The extras row is given an empty value,
		// whatever extras the listing already has.
		mApp.setValueEdit(mDateValue , mNadlan.mDate);
		mApp.setValueEdit(mExtrasValue , "");
		mApp.setValueEditParam(mFurnitureValue , mNadlan.mFurniture);
		mApp.setValueEdit(mFurnitureDescValue , mNadlan.mFurnitureDesc);
		mApp.setValueEdit(mNotesValue , mNadlan.mNotes);
		
		
		mPaymentsValue = (CustomTextView) mPaymentsLayout.findViewById(R.id.value);

				
		// The payments row shows only when the listing's action id is "2", "4" or "6". If it is
		// hidden, mNadlan.mPayments is never set here.
		if (mNadlan.mAction.mId.equals("2") || mNadlan.mAction.mId.equals("4") || mNadlan.mAction.mId.equals("6")){
			mPaymentsLayout.setVisibility(View.VISIBLE);
		}
		else{
			mPaymentsLayout.setVisibility(View.GONE);
		}
			
		continueLayout.setOnClickListener(
				new PublishActivity.ContinueClickListener("nadlan_publish",mNadlan,	new Intent(this, PublishContact.class).putExtra("publish_type",RenvoNiaApp.CATEGORY_NADLAN ) ));
		
		

	}
	

	private void initButtons() {

		mDateLayout.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(PublishNadlan2.this);
				final String[] items = getResources().getStringArray(R.array.re_entrance_type);
				// Options 0 and 1 store entrance types 1 and 2 and show the option's text. Option
				// 2 stores type 3 and opens the date picker, so the date value is filled in later
				// by updateDisplay.
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item){
						case 0:
							mNadlan.mEntranceDateType = 1;
							mDateValue.setText(items[item]);
							break;
						case 1:
							mNadlan.mEntranceDateType = 2;
							mDateValue.setText(items[item]);
							break;
						case 2:
							mNadlan.mEntranceDateType = 3;
							showDialog(SELECT_DATE);
							break;
						}

					}
				});

				builder.show();

			}
		});

		mExtrasLayout.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				RenvoNiaApp.startNewMultiSelect(PublishNadlan2.this, SELECT_EXTRAS, mExtras,mExtrasValuesSelected);
			}
		});

		mFurnitureLayout.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {


				RenvoNiaApp.startSingleSelect(PublishNadlan2.this,SELECT_FURNITURE, mFurnitureValues,mFurnitureSelected);
				
				
			}
		});

		
		mFurnitureDescLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onAlertEditText(mFurnitureDescValue, getString(R.string.furniture_description) ,false, SELECT_FURNITURE_DESC, mNadlan.mFurnitureDesc);
			}
		});
		// When the listing has furniture turned off, both furniture rows are hidden and their
		// values stay untouched.
		if (!mNadlan.mFurnitureEnabled){
			mFurnitureLayout.setVisibility(View.GONE);
			mFurnitureDescLayout.setVisibility(View.GONE);
		}
		

		mNotesLayout.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// Notes open with an empty field even when the listing already has notes, unlike
				// the furniture description, which passes its current text.
				onAlertEditText(mNotesValue, "הערות" ,false, SELECT_NOTES);
			}
		});
		
		
		mPaymentsLayout.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishNadlan2.this, SELECT_PAYMENTS,  mPayments,mPaymentsSelected);
			}
		});
		

	}
	
	/**
	 * Routes dialog text into mNadlan. A key other than the two cases is ignored.
	 */
	private void updateObject(int which, String value) {
		switch (which) {
			
		
			case SELECT_NOTES:
				mNadlan.mNotes = value; 
				break;
			case SELECT_FURNITURE_DESC:
				mNadlan.mFurnitureDesc = value; 
				break;
		}

		
	}
	
	private void onAlertEditText(final CustomTextView value, String title, boolean is_single,   final int which) {
		onAlertEditText(value, title, is_single, which, null);
	}
	
	/**
	 * mEditText is a field that each call replaces, and both button handlers read it. After
	 * dismissing, the EditText is taken out of its parent, and updateObject reads the text after
	 * that removal. The keyboard is forced open on show but hidden only by the confirm button.
	 */
	private void onAlertEditText(final CustomTextView value, String title, boolean is_single,   final int which, String initialVal) {

		mEditText = new EditText(this);
		
		if (initialVal != null)
			mEditText.setText(initialVal);
		
		if (is_single) {
			mEditText.setSingleLine();

		}

		InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		mAlertBuilder = new AlertDialog.Builder(this);
		mAlertBuilder.setTitle(title);

		mAlertBuilder.setView(mEditText);


		mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				value.setText(mEditText.getText().toString());
				
				InputMethodManager imm =
					(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);


				dialog.dismiss();
				ViewGroup Viewgroup= (ViewGroup)mEditText.getParent();
				Viewgroup.removeView(mEditText);
				updateObject(which, mEditText.getText().toString());

			}
		});

		mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				ViewGroup Viewgroup= (ViewGroup)mEditText.getParent();
				Viewgroup.removeView(mEditText);
			}
		});

		final AlertDialog SearchWindow = mAlertBuilder.create();

		SearchWindow.show();
	}

	/**
	 * Shows the picked date as day/month/year and stores it zero-padded with a time suffix. For
	 * example, mDay 5 and mMonth 2 (zero-based) display "5/3/" plus the year and store year +
	 * "-03-05T00:00:00.0000".
	 */
	private void updateDisplay() {

		mDateValue.setText(
				new StringBuilder().append(mDay).append("/").append(mMonth + 1).append("/")
				.append(mYear).toString());

		String mMonthStr = new StringBuilder().append(mMonth + 1).toString() ;
		String mDayStr = new StringBuilder().append(mDay).toString();

		if (mMonthStr.length() == 1)
			mMonthStr = "0" +  mMonthStr;
		if (mDayStr.length() == 1)
			mDayStr = "0" +  mDayStr;


		mNadlan.mDate = new StringBuilder().append(mYear).append("-").append(mMonthStr).append("-").append(mDayStr).append("T00:00:00.0000").toString();

	}



	@Override
	public PublishActivity.FormObject formChecksOut() {
		FormObject  obj = new FormObject();
		
		if (mNadlan.mEntranceDateType == -1){
			obj.resId = R.string.entrance_time;
			obj.index = 0;
		}
		else{
			obj.resId = FORM_COMPLETE;
		}
		return obj;
	}




}
