/*
 * Builds the first screen of an animal-matching listing form, where each row opens a picker or
 * text dialog and the chosen value is written into one shared AnimalMatch object. onCreate loads
 * the option lists and any stored match from the RenvoNiaApp object store, then wires the rows.
 * Picker results come back through onActivityResult, the city comes back through onResume, and the
 * description comes back through a dialog. formChecksOut reports the first required field still
 * empty. The continue button hands the same AnimalMatch to the next screen under the key
 * "animal_match".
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.cars.GetSubDistrictsByDistrictId;
import com.renvonia.objects.AnimalMatch;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CitySearch;
import com.renvonia.ui.CustomTextView;
import com.renvonia.ui.LoadingProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PublishAnimalMatching1 extends PublishActivity {

    /**
     * Request codes passed to the single-select picker and matched in onActivityResult;
     * SELECT_DESCRIPTION is only used as the "which" value of the text dialog.
     */
    private static final int SELECT_BREED = 0;
    private static final int SELECT_PEDIGREE = 1;
    private static final int SELECT_GENDER = 2;
    private static final int SELECT_AGES = 3;
    private static final int SELECT_DISTRICT = 4;
    private static final int SELECT_SUBDISTRICT = 5;
    private static final int SELECT_PURPOSE = 6;
    private static final int SELECT_DESCRIPTION = 7;
    
    private RenvoNiaApp mApp;

    /**
     * The one object every row writes into; the continue listener keeps a reference to it, so
     * later field updates are seen without re-registering.
     */
    private AnimalMatch mAnimal;
    
    private LinearLayout mBreedLayout; 
    private LinearLayout mPedigreeLayout;
    private LinearLayout mGenderLayout;
    private LinearLayout mAgeLayout;
    private LinearLayout mPurposeLayout;
    private LinearLayout mDistrictLayout;
    private LinearLayout mCityLayout;
    private LinearLayout mDescriptionLayout;
    
    private CustomTextView mBreedValue;
    private CustomTextView mPedigreeValue;
    private CustomTextView mGenderValue;
    private CustomTextView mAgeValue;
    private CustomTextView mPurposeValue;
    private CustomTextView mDistrictValue;
    private CustomTextView mCityValue;
    private CustomTextView mDescriptionValue;

    /**
     * Option sources for the pickers; breeds, pedigrees, ages and districts are read from the app
     * object store, while genders and purposes are fixed label arrays.
     */
    private ArrayList<SearchParam> mBreeds;
    private ArrayList<SearchParam> mPedigrees;
    private String[] mGenders;
    private ArrayList<SearchParam> mAges;
    private ArrayList<SearchParam> mDistricts;
    private String[] mPurposes;

    /**
     * Current picker positions, starting at 0, passed as the preselected row and changed only when
     * a returned index passes its bounds check.
     */
    private int mSelectedBreed;
    private int mSelectedPedigree;
    private int mSelectedGender;
    private int mSelectedAge;
    private int mSelectedDistrict;
    private int mSelectedPurpose;
    
    /**
     * Held in fields so the dialog button listeners read the EditText built by the latest
     * onAlertEditText call.
     */
    private AlertDialog.Builder mAlertBuilder;
    private EditText mEditText;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_animal_matching1);
        // scrollView and subScrollView are not declared here, so they are fields inherited from
        // PublishActivity.
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        subScrollView = (LinearLayout)findViewById(R.id.subScrollView);
        mApp = RenvoNiaApp.getInstance( this );
        
        // initValues must run first: initLayout may replace mAnimal and then passes it to the
        // continue listener, and the click handlers read the option lists.
        initValues();
        initLayout();                
    }

    @Override
    public void onResume(){
        super.onResume();
        // The city row starts CitySearch without a request code, so no onActivityResult case
        // exists for it; the city is read from the "selected_city" store entry on every resume and
        // ignored while null or unnamed.
        SearchParam city = (SearchParam) mApp.getObject( "selected_city" );
        if( city != null && !TextUtils.isEmpty( city.mName )) {
            mAnimal.mCity = city;
            mCityValue.setText( city.mName );
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.l("onActivityResult " + requestCode + ", " + resultCode);
        // A cancelled picker leaves everything unchanged; on success the chosen position arrives
        // in the "left" extra.
        if( resultCode == Activity.RESULT_OK ){
            // A missing extra yields -1, which fails every bounds check below, so no field
            // changes.
            int index = data.getIntExtra( "left", -1);
            if( requestCode == SELECT_BREED ){        
                if( index >= 0 && index < mBreeds.size() ){
                    mSelectedBreed = index;
                    mBreedValue.setText( mBreeds.get(index).mName );
                    mAnimal.mFirstBreed = mBreeds.get(index);
                }
            }else if( SELECT_PEDIGREE == requestCode ){
                if( index >= 0 && index < mPedigrees.size() ){
                    mSelectedPedigree = index;
                    mPedigreeValue.setText( mPedigrees.get(index).mName );
                    mAnimal.mFirstPedigree = mPedigrees.get(index);
                }
            }else if( SELECT_GENDER == requestCode ){     
                if( index >= 0 && index < mGenders.length ){
                    mSelectedGender = index;
                    mGenderValue.setText( mGenders[index] );
                    // One gender choice fills both the first and second gender of the match.
                    mAnimal.mFirstGender = mGenders[index];
                    mAnimal.mSecondGender = mGenders[index];
                }
            }else if( SELECT_AGES == requestCode ){
                if( index >= 0 && index < mAges.size() ){
                    mSelectedAge = index;
                    mAgeValue.setText( mAges.get(index).mName );
                    mAnimal.mFirstAge = mAges.get(index);
                }
            }else if( SELECT_PURPOSE == requestCode ){
                if( index >= 0 && index < mPurposes.length ){
                    mSelectedPurpose = index;
                    mPurposeValue.setText( mPurposes[index] );
                    // The stored purpose code is one-based, so picking position 0 stores 1 and
                    // position 2 stores 3; the label is kept as well, and the form check tests the
                    // label.
                    mAnimal.mPurpose = index + 1;
                    mAnimal.mPurposeString = mPurposes[index];
                }
            }else if( SELECT_DISTRICT == requestCode ){
                if( index >= 0 && index < mDistricts.size() ){
                    mSelectedDistrict = index;
                    mDistrictValue.setText( mDistricts.get(index).mName );
                    mAnimal.mDistrict = mDistricts.get(index);
                }
            }
        }
    }
    
    private void initValues(){
        // Starts from a fresh AnimalMatch unless the app already holds one from getMatchAnimal,
        // which is then edited in place.
        mAnimal = new AnimalMatch();
        if( mApp.getMatchAnimal() != null ){
        	mAnimal = mApp.getMatchAnimal();
        }
        
        // Runs after mAnimal is chosen because it writes photo data into that object.
        getPhotos();
        mBreeds = (ArrayList<SearchParam> ) mApp.getObject("breeds");
        mPedigrees = ( ArrayList<SearchParam> ) mApp.getObject( "animal_pedigrees" );
        // Fixed labels; their array position is what onActivityResult uses as the selection index.
        mGenders = new String[2];
        mGenders[0] = "זכר";
        mGenders[1] = "נקבה";
        mPurposes = new String[3];
        mPurposes[0] = "מכירת גורים";
        mPurposes[1] = "שושלת";
        mPurposes[2] = "זיווגים לתחרויות";
        mAges = ( ArrayList<SearchParam> ) mApp.getObject( "animal_ages" );
        mDistricts = ( ArrayList<SearchParam> ) mApp.getObject("districts");
    }
    
    /**
     * Takes a single entry from the app's bitmap map; HashMap gives no ordering guarantee, so this
     * is whichever entry the iterator yields first. The bitmap becomes mPhoto, and its base64
     * chars come from the parallel map under the same key.
     */
    private void getPhotos(){
        try{
            HashMap<Integer, Bitmap> bitmaps = mApp.getBitmaps();
            HashMap<Integer, char[]> bases = mApp.getBitmapBases();
            Iterator<Map.Entry<Integer, Bitmap> > it = bitmaps.entrySet().iterator();
            boolean preview = false;
            // Only the first picked photo is attached to the animal
            if( it.hasNext() ){
                Map.Entry<Integer, Bitmap> entry = it.next();
                int key = entry.getKey();
                char[] bmp64 = bases.get( key );
                if( !preview ){
                    Bitmap bmp = bitmaps.get( key );
                    mAnimal.mPhoto = bmp;
                }
                // Fills the first empty base64 slot among the four; if all four are already set,
                // the chars are not stored anywhere.
                if( mAnimal.mPhoto64_1 == null ){
                    mAnimal.mPhoto64_1 = bmp64;
                }else if( mAnimal.mPhoto64_2 == null ){
                    mAnimal.mPhoto64_2 = bmp64;
                }else if( mAnimal.mPhoto64_3 == null ){
                    mAnimal.mPhoto64_3 = bmp64;
                }else if( mAnimal.mPhoto64_4 == null ){
                    mAnimal.mPhoto64_4 = bmp64;
                }
            }            
        }catch( Exception e ){
            e.printStackTrace();
        }
    }
    
    /**
     * Shows a loading indicator with an empty start action, then calls the sub-district request on
     * a separate thread for the currently selected district.
     */
    private void loadSubdistricts(){
        final LoadingProgress progress = new LoadingProgress( this );
        progress.start( new Runnable(){
            @Override
            public void run() {
            }
        }, getString( R.string.loading ) );
        
        Thread thread = new Thread( new Runnable(){
            @Override
            public void run() {
                // Reads mDistricts and mSelectedDistrict from the worker thread at the moment it
                // runs, not at the moment the method was called.
                GetSubDistrictsByDistrictId getSub = new GetSubDistrictsByDistrictId( mApp, mDistricts.get( mSelectedDistrict ).mId, true );
                getSub.call();
                // Called after call() returns, so the indicator closes only once the request has
                // finished.
                progress.done();
            }
        });
        thread.start();
    }
    
    @Override
    public FormObject formChecksOut(){
        // Checks required fields in a fixed order and reports only the first empty one; for
        // example, with breed set and pedigree null it returns R.string.is_pure with index 2 and
        // skips the rest. The description is never checked, so it is optional.
        FormObject obj = new FormObject();
        if( mAnimal.mFirstBreed == null ){
            obj.resId = R.string.race;
            obj.index = 0;
        }else if( mAnimal.mFirstPedigree == null ){
            obj.resId = R.string.is_pure;
            obj.index = 2;
        }else if( mAnimal.mFirstGender == null ){
            obj.resId = R.string.animal_gender;
            obj.index = 3;
        }else if( mAnimal.mFirstAge == null ){
            obj.resId = R.string.age;
            obj.index = 4;
        }else if( mAnimal.mPurposeString == null ){
            obj.resId = R.string.match_purpose;
            obj.index = 5;
        }else if( mAnimal.mDistrict == null ){
            obj.resId = R.string.district;
            obj.index = 6;
        }else if( mAnimal.mCity == null ){
            obj.resId = R.string.city;
            obj.index = 7;
        }else{
        	// Only reached when all seven required fields are non-null.
        	obj.resId = FORM_COMPLETE;
        }        	
        
        return obj;
    }
    
    private void initLayout(){
        LinearLayout next = (LinearLayout)findViewById( R.id.next );
    
        Button reset = (Button)findViewById( R.id.reset );
        // Finishes this screen and starts a new instance, which rebuilds its state through
        // onCreate.
        reset.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                PublishAnimalMatching1.this.startActivity( new Intent( mApp, PublishAnimalMatching1.class ) );
            }
        });
        
        mBreedLayout = (LinearLayout)findViewById( R.id.animal_breed );
        mPedigreeLayout = (LinearLayout)findViewById( R.id.pedigree );
        mGenderLayout = (LinearLayout)findViewById( R.id.gender );
        mAgeLayout = (LinearLayout)findViewById( R.id.age );
        mPurposeLayout = (LinearLayout)findViewById( R.id.purpose );
        mDistrictLayout = (LinearLayout)findViewById( R.id.district );
        mCityLayout = (LinearLayout)findViewById( R.id.city );
        mDescriptionLayout = (LinearLayout)findViewById( R.id.description );
        
        // Every row layout holds its own child with id "value", so the lookup is scoped to each
        // row rather than to the whole activity.
        mBreedValue = (CustomTextView)mBreedLayout.findViewById( R.id.value );
        mPedigreeValue = (CustomTextView)mPedigreeLayout.findViewById( R.id.value );
        mGenderValue = (CustomTextView)mGenderLayout.findViewById( R.id.value );
        mAgeValue = (CustomTextView)mAgeLayout.findViewById( R.id.value );
        mPurposeValue = (CustomTextView)mPurposeLayout.findViewById( R.id.value );
        mDistrictValue = (CustomTextView)mDistrictLayout.findViewById( R.id.value );
        mCityValue = (CustomTextView)mCityLayout.findViewById( R.id.value );
        mDescriptionValue = (CustomTextView)mDescriptionLayout.findViewById( R.id.value );
        
        // When the app holds a match being edited, it replaces mAnimal and its values are shown in
        // the rows; the picker positions are not restored from it.
        if( mApp.getAnimalMatch(false) != null ){
            mAnimal = mApp.getAnimalMatch(false);
            
            mApp.setValueEditParam( mBreedValue, mAnimal.mFirstBreed );
            mApp.setValueEditParam( mPedigreeValue, mAnimal.mFirstPedigree );
            mApp.setValueEdit( mGenderValue, mAnimal.mFirstGender );
            mApp.setValueEditParam( mAgeValue, mAnimal.mFirstAge );
            mApp.setValueEdit( mPurposeValue, mAnimal.mPurposeString );
            mApp.setValueEditParam( mDistrictValue, mAnimal.mDistrict );
            mApp.setValueEditParam( mCityValue, mAnimal.mCity );
            mApp.setValueEdit( mDescriptionValue, mAnimal.mFirstDescription );
        }
        // Created after the possible replacement above, so the listener holds the final mAnimal
        // object.
        next.setOnClickListener( new ContinueClickListener( "animal_match", mAnimal, new Intent(this, PublishAnimalMatching2.class ) ) );
        initButtons();
    }    
    
    /**
     * Each row opens the shared single-select picker with its request code, options and current
     * position, and the answer returns to onActivityResult.
     */
    private void initButtons(){
        mBreedLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                RenvoNiaApp.startSingleSelect(PublishAnimalMatching1.this, SELECT_BREED, mBreeds, mSelectedBreed);
            }           
        } );
        
        mPedigreeLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                RenvoNiaApp.startSingleSelect(PublishAnimalMatching1.this, SELECT_PEDIGREE, mPedigrees, mSelectedPedigree);
            }           
        } );
        
        mGenderLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Genders and purposes are passed as String arrays, while the other pickers get
                // SearchParam lists.
                RenvoNiaApp.startSingleSelect(PublishAnimalMatching1.this, SELECT_GENDER, mGenders, mSelectedGender);
            }         
        } );
        
        mAgeLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                RenvoNiaApp.startSingleSelect(PublishAnimalMatching1.this, SELECT_AGES, mAges, mSelectedAge);
            }         
        } );
        
        mPurposeLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                RenvoNiaApp.startSingleSelect(PublishAnimalMatching1.this, SELECT_PURPOSE, mPurposes, mSelectedPurpose);
            }         
        } );
         
        mDistrictLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                RenvoNiaApp.startSingleSelect(PublishAnimalMatching1.this, SELECT_DISTRICT, mDistricts, mSelectedDistrict);
            }         
        } );

        mCityLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Started without a result code; the selection is picked up in onResume.
                startActivity( new Intent( PublishAnimalMatching1.this, CitySearch.class ) );
            }         
        } );

        mDescriptionLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Multi-line, non-numeric text entry; confirming it routes to updateObject with
                // SELECT_DESCRIPTION.
                onAlertEditText(mDescriptionValue, "תיאור", false, SELECT_DESCRIPTION, false);
            }         
        } );        
    }
    
    /**
     * Forces the soft keyboard open and shows a dialog with a fresh EditText. is_single limits the
     * input to one line, and num switches it to a number keyboard.
     */
    private void onAlertEditText( final CustomTextView textview, String title, final boolean is_single, final int which, final boolean num ){
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        mEditText = new EditText( this );
        if( is_single ){
            mEditText.setSingleLine();
        }
        if( num ){
            mEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
        }
        mAlertBuilder = new AlertDialog.Builder(this);
        mAlertBuilder.setTitle(title);
        mAlertBuilder.setView( mEditText );
        // On confirm, the keyboard is hidden, the typed text is shown in the row, and the text is
        // stored through updateObject after the EditText is detached.
        mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow( mEditText.getWindowToken(), 0 );                
                
                String strValue = mEditText.getText().toString();
                textview.setText( strValue );
                dialog.dismiss();
                // After dismissal the EditText is removed from the dialog's view group.
                ViewGroup viewGroup = (ViewGroup)mEditText.getParent();
                viewGroup.removeView( mEditText );
                
                updateObject( which, strValue );
            }
        });

        mAlertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                ViewGroup viewGroup = (ViewGroup)mEditText.getParent();
                viewGroup.removeView( mEditText );
            } 
        });        
        AlertDialog searchWindow = mAlertBuilder.create();
        searchWindow.show();        
    }
    
    /**
     * Maps a dialog's "which" code to an AnimalMatch field; only SELECT_DESCRIPTION is mapped, so
     * any other code leaves the object unchanged.
     */
    private void updateObject( int which, String value ){
        if( SELECT_DESCRIPTION == which ){
            mAnimal.mFirstDescription = value;
        }
    }
    
    
}
