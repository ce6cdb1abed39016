/*
 * Second step of publishing a car ad, working on the Car that the app object store holds under
 * "car_publish". Odometer and notes are typed into dialogs whose confirm buttons write straight
 * into the Car. Color goes through a single-select screen and accessories through a multi-select
 * screen; their results come back in onActivityResult and are mapped into the lists that
 * initValues reads from the store. formChecksOut always reports the form complete, and the next
 * button passes the Car to ContinueClickListener, headed for PublishContact with the cars
 * category.
 */
package com.renvonia.ui.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.Car;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CustomTextView;

import java.util.ArrayList;
import java.util.HashSet;

public class PublishCar2 extends PublishActivity {

	/**
	 * Request codes for the selection screens.
	 */
	private static final int 		SELECT_ODOMETER 				= 0,
									SELECT_COLOR				 	= 1,
									SELECT_ACCESSORIES 				= 2;

	private RenvoNiaApp 				mApp;

	private Car 					mCar;

	/**
	 * Position of the chosen color, handed back to the select screen as the preselected row;
	 * starts at 0.
	 */
	private int 					mColorSelected;

	private CustomTextView 			mOdometerValue, mColorValue, mNotesValue, mAccessoriesValue;

	/**
	 * Option lists read from the store under "car_colors" and "car_accessories"; returned
	 * positions index into these.
	 */
	private ArrayList<SearchParam> 	mColorValues, mAccessoriesValues;

	private EditText 				 mNotesEdit, mOdometerEdit;

	private AlertDialog.Builder 	mAlertBuilder;

	public static Activity sThis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_car2);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		subScrollView = (LinearLayout)findViewById(R.id.subScrollView);
		mApp = RenvoNiaApp.getInstance(this);
		sThis = this;
		mCar = (Car)mApp.getObject("car_publish");
		// With no stored Car, initValues and initLayout are skipped, since both dereference mCar.
		if ( mCar == null ){
			finish();
		}else{
			initValues();
			initLayout();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Re-reads the Car on every resume, so mCar follows whatever object the store holds under
		// the key at that moment.
		mCar = (Car)mApp.getObject("car_publish");
	}

	/**
	 * Accessories picked last time, at first the car's own (an edited ad's); passed back to the
	 * multi-select screen so earlier choices appear ticked.
	 */
	ArrayList<SearchParam>	 mAccessoriesValuesSelected; 
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.l("onActivityResult "+ requestCode + ", " + resultCode);
		if ( resultCode == RESULT_OK){
			// index defaults to -1 from getIntExtra, and "multi" carries the set of ticked
			// positions; any exception while reading them is logged and the defaults are kept.
			int index = 0; HashSet<Integer> extras = null;
			try{ index = data.getIntExtra("left", -1); extras = (HashSet<Integer>) data.getSerializableExtra("multi"); }catch(Exception e){ Logger.l(""); }
			if ( SELECT_COLOR == requestCode){
				if ( index >= 0 && index < mColorValues.size()) {
					mColorSelected = index;	
					mCar.mColor = mColorValues.get(index);	
				}
			}else if ( SELECT_ACCESSORIES == requestCode){
				// Accepts 1 to list-size positions. With no ticks the car's accessories are cleared
				// and the label resets to "choose".
				if ( extras.size() > 0 && extras.size() <= mAccessoriesValues.size()) {
					// Builds new SearchParam objects holding only id and name, in list order
					// rather than tick order: list [A,B,C] with ticks {2,0} gives [A,C].
					mAccessoriesValuesSelected = new ArrayList<SearchParam>();
					for(int i =0; i < mAccessoriesValues.size(); i++)
						if ( extras.contains(i) ){
							SearchParam s = new SearchParam();
							s.mId = mAccessoriesValues.get(i).mId;
							s.mName = mAccessoriesValues.get(i).mName;
							mAccessoriesValuesSelected.add(s);
						}
					mCar.mAccessories = mAccessoriesValuesSelected;
					mAccessoriesValue.setText(R.string.extras_chosen);
				}
				else {
					mCar.mAccessories = mAccessoriesValuesSelected = null;
					mAccessoriesValue.setText(R.string.choose);
				}
			}
			// Only the color label is refreshed here; the accessories label was already set above.
			refreshValues(requestCode);
		}
	}
	
	private void initValues(){
		mColorValues = (ArrayList<SearchParam>)mApp.getObject("car_colors");
		mAccessoriesValues = (ArrayList<SearchParam>)mApp.getObject("car_accessories");
		// Seeds the multi-select with the Car's existing accessories.
		mAccessoriesValuesSelected = mCar.mAccessories;
	}
	
	private void refreshValues(int requestCode){
		// mColorSelected changes only on a valid position, so after an out-of-range result the
		// label shows the previous pick, or the first color if none was made.
		if ( SELECT_COLOR == requestCode )
			mColorValue.setText(mColorValues.get(mColorSelected).mName);
	}
	
	@Override
	public FormObject formChecksOut() {
		FormObject obj = new FormObject();
		// This step has no required fields.
		obj.resId = FORM_COMPLETE;
		return obj;
	}

	private void initLayout(){

		LinearLayout next = (LinearLayout)findViewById(R.id.next);
		
		next.setOnClickListener(new ContinueClickListener("car_publish",mCar, new Intent(this, PublishContact.class).putExtra("publish_type", RenvoNiaApp.CATEGORY_CARS) ));
		
		Button mReset = (Button)findViewById(R.id.reset);

		mReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				startActivity(new Intent(mApp, PublishCar2.class));
			}
		});

		LinearLayout carOdometer = (LinearLayout) findViewById(R.id.odometer);
		LinearLayout carColor = (LinearLayout) findViewById(R.id.color);
		LinearLayout carNotes = (LinearLayout) findViewById(R.id.notes);
		LinearLayout carAccessories = (LinearLayout) findViewById(R.id.extras);

		mOdometerValue = (CustomTextView)(carOdometer.findViewById(R.id.value));
		mColorValue = (CustomTextView)(carColor.findViewById(R.id.value));
		mNotesValue = (CustomTextView)(carNotes.findViewById(R.id.value));
		mAccessoriesValue = (CustomTextView)(carAccessories.findViewById(R.id.value));

		// Odometer and accessories labels always start as "choose", even when the Car already
		// holds values; color and notes show the Car's values.
		mApp.setValueEdit(mOdometerValue, getString(R.string.choose));
		mApp.setValueEditParam(mColorValue, mCar.mColor);
		mApp.setValueEdit(mNotesValue, mCar.mNotes);
		mApp.setValueEdit(mAccessoriesValue, getString(R.string.choose));

		carOdometer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new EditText is built on every tap, limited to one line of digits.
				mOdometerEdit = new EditText(PublishCar2.this);
				mOdometerEdit.setSingleLine();
				mOdometerEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
				mOdometerEdit.setHint("הזן את מס' הק\"מ");
				InputMethodManager inMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				mAlertBuilder = new AlertDialog.Builder(PublishCar2.this);
				mAlertBuilder.setTitle(R.string.km);
				mAlertBuilder.setView(mOdometerEdit);
				mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mOdometerEdit.getWindowToken(), 0);
						// The label shows the raw text even when parsing fails. Empty text, or
						// "12345678901" (beyond int range), throws inside the try, so mOdometer
						// keeps its old value while the label changes.
						mOdometerValue.setText(mOdometerEdit.getText().toString());  
						try{ mCar.mOdometer = Integer.parseInt(mOdometerEdit.getText().toString());}catch(Exception e){ e.printStackTrace(); }
						dialog.dismiss();
						ViewGroup Viewgroup = (ViewGroup)mOdometerEdit.getParent();
						Viewgroup.removeView(mOdometerEdit);
					}
				});
				mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						ViewGroup Viewgroup = (ViewGroup)mOdometerEdit.getParent();
						Viewgroup.removeView(mOdometerEdit);
					}
				});
				final AlertDialog SearchWindow = mAlertBuilder.create();
				SearchWindow.show();
			}
		});

		carColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishCar2.this, SELECT_COLOR, mColorValues, mColorSelected);					
			}
		});
		
		carNotes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mNotesEdit = new EditText(PublishCar2.this);
				// Notes are one line of plain text and are stored exactly as typed, including an
				// empty string.
				mNotesEdit.setSingleLine();
				mNotesEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				InputMethodManager inMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				mAlertBuilder = new AlertDialog.Builder(PublishCar2.this);
				mAlertBuilder.setTitle("הערות");
				mAlertBuilder.setView(mNotesEdit);
				mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mNotesEdit.getWindowToken(), 0);
						mNotesValue.setText(mNotesEdit.getText().toString());
						// Confirm hides the keyboard, writes the label and the Car field, then
						// detaches the EditText from its parent; cancel only dismisses and
						// detaches.
						mCar.mNotes = mNotesEdit.getText().toString();
						dialog.dismiss();
						ViewGroup Viewgroup = (ViewGroup)mNotesEdit.getParent();
						Viewgroup.removeView(mNotesEdit);
					}
				});
				mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						ViewGroup Viewgroup = (ViewGroup)mNotesEdit.getParent();
						Viewgroup.removeView(mNotesEdit);
					}
				});
				final AlertDialog SearchWindow = mAlertBuilder.create();
				SearchWindow.show();
			}
		});
		
		carAccessories.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the current selection so earlier choices come back ticked; it is null
				// after an empty result clears it.
				RenvoNiaApp.startNewMultiSelect(PublishCar2.this, SELECT_ACCESSORIES, mAccessoriesValues, mAccessoriesValuesSelected);					
				
			}
		});
	}
}
