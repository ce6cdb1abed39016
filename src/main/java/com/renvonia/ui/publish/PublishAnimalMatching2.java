/*
 * Second step of publishing an animal-matching ad. It takes the AnimalMatch that the app object
 * store holds under "animal_match", and the breed, pedigree and age lists held beside it. The user
 * picks a requested breed, pedigree and age on a single-select screen and types a description in a
 * dialog. onActivityResult maps each returned position back into its list and updates both the
 * label and the AnimalMatch field. formChecksOut reports the first pick still missing, and the
 * next button passes the object to ContinueClickListener, headed for PublishContact.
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
import com.renvonia.objects.AnimalMatch;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CustomTextView;

import java.util.ArrayList;

public class PublishAnimalMatching2 extends PublishActivity {

	/**
	 * Request codes passed to startSingleSelect so onActivityResult can tell which list a returned
	 * position belongs to; SELECT_DESCRIPTION is never sent to a screen and only routes dialog
	 * text through updateObject.
	 */
	private static final int 		SELECT_BREED 					= 0,
									SELECT_PEDIGREE 				= 1,
									SELECT_AGES						= 2,
									SELECT_DESCRIPTION				= 3;

	private RenvoNiaApp 				mApp;

	private AnimalMatch 			mAnimal;

	/**
	 * Position of the last accepted pick in each list, handed back to the select screen as the
	 * preselected row; each starts at 0.
	 */
	private int 					mSelectedBreed, mSelectedPedigree, mSelectedAge;

	private LinearLayout 			mBreedLayout, mPedigreeLayout, mAgeLayout, mDescriptionLayout;

	private CustomTextView 			mBreedValue, mPedigreeValue, mAgeValue, mDescriptionValue;

	private ArrayList<SearchParam> 	mBreeds, mAges;
	private ArrayList<SearchParam> 	mPedigrees;

	private EditText 				mEditText;

	private AlertDialog.Builder 	mAlertBuilder;

	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static Activity sThis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_animal_matching2);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		subScrollView = (LinearLayout)findViewById(R.id.subScrollView);
		mApp = RenvoNiaApp.getInstance(this);
		sThis = this;
		initValues();
		initLayout();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.l("onActivityResult "+ requestCode + ", " + resultCode);
		if ( resultCode == RESULT_OK){
			// A missing "left" extra yields -1, which the bounds checks below reject; with 5
			// breeds, -1 or 5 leaves the label, the index and the field unchanged.
			int index = data.getIntExtra("left", -1);
			if ( requestCode == SELECT_BREED ){
				if ( index >= 0 && index < mBreeds.size()) {
					mSelectedBreed = index;
					mBreedValue.setText(mBreeds.get(index).mName);
					mAnimal.mRequestedBreed = mBreeds.get(index);
				}
			}else if ( SELECT_PEDIGREE == requestCode){
				if ( index >= 0 && index < mPedigrees.size()) {
					mSelectedPedigree = index;
					mPedigreeValue.setText(mPedigrees.get(index).mName);
					mAnimal.mRequestedPedigree = mPedigrees.get(index);
				}
			}else if ( SELECT_AGES == requestCode){
				if ( index >= 0 && index < mAges.size()) {
					mSelectedAge = index;
					mAgeValue.setText(mAges.get(index).mName);
					mAnimal.mRequestedAge = mAges.get(index);
				}
			}
		}
	}


	private void initValues(){
		// When the store holds no object, finish() is requested and the three lists are not read.
		mAnimal = (AnimalMatch)mApp.getObject("animal_match");
		if ( mAnimal == null ){
			finish();
		}else{
			mBreeds = (ArrayList<SearchParam>)mApp.getObject("breeds");
			mPedigrees = (ArrayList<SearchParam>)mApp.getObject("animal_pedigrees");
			mAges = (ArrayList<SearchParam>)mApp.getObject("animal_ages");
		}
	}

	@Override
	public FormObject formChecksOut() {
		// Fields are checked in the order breed, pedigree, age, and only the first gap is
		// reported; for example, with a breed chosen but no pedigree, the result is
		// R.string.is_pure with index 2. The description is never checked.
		FormObject obj = new FormObject();
		if ( mAnimal.mRequestedBreed == null )
			{ obj.resId = R.string.race ; obj.index = 0; }
		else if ( mAnimal.mRequestedPedigree == null )
			{ obj.resId = R.string.is_pure; obj.index = 2; }
		else if ( mAnimal.mRequestedAge == null )
			{ obj.resId = R.string.age ; obj.index = 3; }
		else obj.resId = FORM_COMPLETE;
		return obj;
	}
	
	private void initLayout(){

		LinearLayout next = (LinearLayout)findViewById(R.id.next);
		
		// The listener gets the store key, the object and the follow-on intent, which is tagged
		// with the pets-match category as "publish_type".
		next.setOnClickListener(new ContinueClickListener("animal_match",mAnimal, new Intent(this, PublishContact.class).putExtra("publish_type", RenvoNiaApp.CATEGORY_PETS_MATCH) ));
		Button mReset = (Button)findViewById(R.id.reset);

		mReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The fresh instance reads its object and lists again from the app store under the
				// same keys.
				finish();
				startActivity(new Intent(mApp, PublishAnimalMatching2.class));
			}
		});

		mBreedLayout = (LinearLayout) findViewById(R.id.animal_breed);
		mPedigreeLayout = (LinearLayout) findViewById(R.id.pedigree);
		mAgeLayout = (LinearLayout) findViewById(R.id.age);
		mDescriptionLayout = (LinearLayout) findViewById(R.id.description);
		mBreedValue = (CustomTextView)(mBreedLayout.findViewById(R.id.value));
		mPedigreeValue = (CustomTextView)(mPedigreeLayout.findViewById(R.id.value));
		mAgeValue = (CustomTextView)(mAgeLayout.findViewById(R.id.value));
		mDescriptionValue = (CustomTextView)(mDescriptionLayout.findViewById(R.id.value));

		// Labels are filled from the object's current values only when getAnimalMatch(false)
		// returns non-null; otherwise they keep their layout text.
		if ( mApp.getAnimalMatch(false) != null ) {
			mApp.setValueEditParam(mBreedValue, mAnimal.mRequestedBreed);
			mAnimal.mRequestedBreed = mAnimal.mRequestedBreed;
			mApp.setValueEditParam(mPedigreeValue, mAnimal.mRequestedPedigree);
			mAnimal.mRequestedPedigree = mAnimal.mRequestedPedigree;
			mApp.setValueEditParam(mAgeValue, mAnimal.mRequestedAge);
			mAnimal.mRequestedAge = mAnimal.mRequestedAge;
			mApp.setValueEdit(mDescriptionValue, mAnimal.mRequestedDescription);
			mAnimal.mRequestedDescription = mAnimal.mRequestedDescription;
		}

		initButtons();

	}

	private void initButtons(){
		mBreedLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RenvoNiaApp.startSingleSelect(PublishAnimalMatching2.this, SELECT_BREED, mBreeds, mSelectedBreed);

			}
		});
		
		mPedigreeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RenvoNiaApp.startSingleSelect(PublishAnimalMatching2.this, SELECT_PEDIGREE, mPedigrees, mSelectedPedigree);

			}
		});
		mAgeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RenvoNiaApp.startSingleSelect(PublishAnimalMatching2.this, SELECT_AGES, mAges, mSelectedAge);

			}
		});
		
		mDescriptionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Description dialog: multi-line free text, with its result routed by the
				// SELECT_DESCRIPTION code.
				onAlertEditText(mDescriptionValue, "תיאור",false, SELECT_DESCRIPTION , false);
			}
		});
	}

	/**
	 * Forces the soft keyboard open and shows a dialog wrapping a new EditText. Confirm hides the
	 * keyboard, copies the text to the label, detaches the EditText from its parent and then
	 * stores the text through updateObject. Cancel only dismisses and detaches, so the label and
	 * the object stay unchanged.
	 */
	private void onAlertEditText(final CustomTextView textview, final String name,final boolean is_single,final int which, final boolean num){
		InputMethodManager inMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
		mEditText = new EditText(this);
		if ( is_single) mEditText.setSingleLine();
		if ( num) mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mAlertBuilder = new AlertDialog.Builder(this);
		mAlertBuilder.setTitle(name);
		mAlertBuilder.setView(mEditText);
		mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				String strValue = mEditText.getText().toString();
				textview.setText(strValue);
				dialog.dismiss();
				ViewGroup Viewgroup = (ViewGroup)mEditText.getParent();
				Viewgroup.removeView(mEditText);
				updateObject(which,strValue);
			}
		});
		mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				ViewGroup Viewgroup = (ViewGroup)mEditText.getParent();
				Viewgroup.removeView(mEditText);
			}
		});
		final AlertDialog SearchWindow = mAlertBuilder.create();
		SearchWindow.show();
	}
	
	/**
	 * Only the description code stores anything; any other code is ignored.
	 */
	private void updateObject(int index, String string){
		if ( SELECT_DESCRIPTION == index )
			mAnimal.mRequestedDescription = string;
	}
}
