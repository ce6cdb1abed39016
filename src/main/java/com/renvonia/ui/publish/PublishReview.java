/*
 * Shows a read-only review of a classified ad draft of one of seven kinds and, once the user
 * confirms, sends it and offers to share the new ad's link. onCreate reads a category code from
 * the launching intent and binds every row view once. It then takes the matching draft object from
 * the application's object store and fills the rows from it, and that same fill method attaches
 * the publish listener. On click, a worker thread builds the category's publish request and stores
 * the returned id and error text in fields before calling progress.done(). The runnable given to
 * the progress then routes onPublishDone onto the UI thread, which shows either an error toast or
 * a share dialog.
 */
package com.renvonia.ui.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.publish.AnimalsFindLostPublish;
import com.renvonia.api.publish.AnimalsMatchPublish;
import com.renvonia.api.publish.AnimalsPublish;
import com.renvonia.api.publish.CarPublish;
import com.renvonia.api.publish.FoodMarketPublish;
import com.renvonia.api.publish.RealEstatePublish;
import com.renvonia.api.publish.SecHandPublish;
import com.renvonia.objects.Animal;
import com.renvonia.objects.AnimalLostFound;
import com.renvonia.objects.AnimalMatch;
import com.renvonia.objects.Car;
import com.renvonia.objects.Contact;
import com.renvonia.objects.FoodMarket;
import com.renvonia.objects.Nadlan;
import com.renvonia.objects.Yad2;
import com.renvonia.ui.BaseActivity;
import com.renvonia.ui.CustomTextView;
import com.renvonia.ui.LoadingProgress;

public class PublishReview  extends BaseActivity{
	/**
	 * Heading above the detail rows; each fill method writes its own category title into it.
	 */
	private CustomTextView mHeaderDetails;		 
	/**
	 * Ten label and value row pairs in the details block. Each category sets the label text
	 * itself, hides rows it has no data for with GONE, or leaves unused rows as the layout defines
	 * them.
	 */
	private CustomTextView mLine1Text;
	private CustomTextView mLine1Value;
	private CustomTextView mLine2Text;
	private CustomTextView mLine2Value;
	private CustomTextView mLine3Text;
	private CustomTextView mLine3Value;
	private CustomTextView mLine4Text;
	private CustomTextView mLine4Value;
	private CustomTextView mLine5Text;
	private CustomTextView mLine5Value;
	private CustomTextView mLine6Text;
	private CustomTextView mLine6Value;
	private CustomTextView mLine7Text;
	private CustomTextView mLine7Value;
	private CustomTextView mLine8Text;
	private CustomTextView mLine8Value;
	private CustomTextView mLine9Text;
	private CustomTextView mLine9Value;
	private CustomTextView mLine10Text;
	private CustomTextView mLine10Value;
	/**
	 * The ad photo, the price number with its currency sign, the free-text notes and the publish
	 * button. The whole price row is hidden for categories that have no price, and the button gets
	 * a listener only when a draft object was found.
	 */
	private ImageView mImage;
	private CustomTextView mPriceValue;
	private CustomTextView mCurrencyText;	
	private CustomTextView mNotes;
	private LinearLayout mPublishButton;

	private CustomTextView mExtraLine1;
	private CustomTextView mExtraLine2;
	private CustomTextView mExtraLine3;
	private CustomTextView mExtraLine4;
	private CustomTextView mExtraLine5;
	private CustomTextView mExtraLine6;
	private CustomTextView mExtraLine7;
	private CustomTextView mExtraLine8;
	
	/**
	 * Category code from the intent extras, compared against the RenvoNiaApp category constants to
	 * pick the draft and layout.
	 */
	private int mPublishType;
	/**
	 * Re-read from the application store inside the worker thread on every publish click, so the
	 * contact stored at that moment is the one sent with the ad.
	 */
	private Contact mContact;

	/**
	 * Only the draft that matches mPublishType is loaded; all the other draft fields stay null for
	 * the life of the screen.
	 */
	private Car mCar;
	private Nadlan mNadlan;
	private Yad2 mYad2;
	private Animal mAnimal;
	private FoodMarket mFood;
	private AnimalLostFound mMissingAnimal;
	private AnimalMatch mMatch;
	
	/**
	 * The ad id and the error text are written by the worker thread before progress.done() and
	 * read later by onPublishDone on the UI thread. mId also becomes part of the share link.
	 */
	private String mId;
	private String mError;
	private RenvoNiaApp mApp;	
	/**
	 * Base ad address for the chosen category, set only when its draft object exists.
	 * onPublishDone appends a comma, the id and .aspx to build the link it shares.
	 */
	private String mCategoryUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.publish_review);		
		initBanner();	
		mApp = RenvoNiaApp.getInstance(this);
		// getExtras() must not be null, so the launching intent has to carry extras. If the
		// publish_type key is absent, Bundle.getInt returns 0. When no category constant matches
		// the code, no branch runs, so the rows stay unfilled and the publish button gets no
		// listener.
		mPublishType = getIntent().getExtras().getInt("publish_type");			
		// initLayout must run before initPublishCategory because every fill method writes into the
		// views it looks up, and both depend on setContentView having run first.
		initLayout();
		initPublishCategory();
	}

	/**
	 * Picks the draft by category, each stored under its own key in the application object store.
	 * Only when that object is present does it fill the rows, attach the publish action and record
	 * the category address. A missing object leaves the screen unfilled and mCategoryUrl null.
	 */
	private void initPublishCategory() {
		if (RenvoNiaApp.CATEGORY_CARS == mPublishType ) {
			mCar = (Car)mApp.getObject("car_publish");
			
			if (mCar != null) {
				initCarLayout();
				mCategoryUrl = "http://www.classifieds.example/Cars/Ads/CarsAds";
			}			
		} 
		else if (RenvoNiaApp.CATEGORY_NADLAN == mPublishType) {
			mNadlan = (Nadlan)mApp.getObject("nadlan_publish");
			
			if (mNadlan != null) {			
				initNadlanLayout();				
				mCategoryUrl = "http://www.classifieds.example/RealEstate/Ads/RealEstateAds";

			}
		} 		
		else if (RenvoNiaApp.CATEGORY_YAD2 == mPublishType) {
			mYad2 = (Yad2)mApp.getObject("yad2");		
			
			if (mYad2 != null) {			
				initYad2Layout();				
				mCategoryUrl = "http://www.classifieds.example/SecondHand/Ads/SecHandAds";
			}
		} 		
		else if (RenvoNiaApp.CATEGORY_PETS == mPublishType) {
			mAnimal = (Animal) mApp.getObject("animal_publish");
			
			if (mAnimal != null) {	
				initAnimalLayout();				
				mCategoryUrl = "http://www.classifieds.example/Animals/Ads/AnimalsAds";
			}
		}	
		else if (RenvoNiaApp.CATEGORY_PETS_LOST == mPublishType || RenvoNiaApp.CATEGORY_PETS_FOUND == mPublishType ) {
			// The lost and the found codes share one draft key, one layout and one publish
			// request, so a single AnimalLostFound object serves both.
			mMissingAnimal = (AnimalLostFound) mApp.getObject("animal_missing");			
			
			if (mMissingAnimal != null) {	
				initMissingAnimalLayout();
				mCategoryUrl = "http://www.classifieds.example/Animals/FindLossAds/AnimalsFindLoss";
			}
		}
		else if (RenvoNiaApp.CATEGORY_PETS_MATCH == mPublishType) {			
			mMatch = (AnimalMatch) mApp.getObject("animal_match");			
			
			if (mMatch != null) {	
				initMatchLayout();
				mCategoryUrl = "http://www.classifieds.example/Animals/Ads/AnimalsMatchAds";
			}
		}
		else if (RenvoNiaApp.CATEGORY_FOOD == mPublishType) {			
			mFood = (FoodMarket) mApp.getObject("food_publish");			
			
			if (mFood != null) {	
				initFoodLayout();
				mCategoryUrl = "http://www.classifieds.example/FoodMarket/Ads/FoodMarketAds";
			}
		}
	}

	/**
	 * Looks up every view once. Each row reuses the child ids text and value, so each lookup is
	 * scoped to its own row container to reach distinct views. The right and left columns both
	 * reuse line_1 to line_4, which is why each column is searched through its own parent.
	 */
	private void initLayout() {
		mPublishButton = (LinearLayout)findViewById(R.id.next);
		LinearLayout line; 
		mHeaderDetails = (CustomTextView) findViewById(R.id.details_header);
		mImage = (ImageView)findViewById(R.id.image);
		LinearLayout detailsLayout = (LinearLayout)findViewById(R.id.details);
		
		LinearLayout right = (LinearLayout)findViewById(R.id.right);
		LinearLayout wrapLeft = (LinearLayout)findViewById(R.id.left);
						
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_1);
		mLine1Text = (CustomTextView)line.findViewById(R.id.text);
		mLine1Value = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_2);
		mLine2Text = (CustomTextView)line.findViewById(R.id.text);
		mLine2Value = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_3);
		mLine3Text = (CustomTextView)line.findViewById(R.id.text);
		mLine3Value = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_4);
		mLine4Text = (CustomTextView)line.findViewById(R.id.text);
		mLine4Value = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_5);
		mLine5Text = (CustomTextView)line.findViewById(R.id.text);
		mLine5Value = (CustomTextView)line.findViewById(R.id.value);
			
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_6);
		mLine6Text = (CustomTextView)line.findViewById(R.id.text);
		mLine6Value = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_7);
		mLine7Text = (CustomTextView)line.findViewById(R.id.text);
		mLine7Value = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_8);
		mLine8Text = (CustomTextView)line.findViewById(R.id.text);
		mLine8Value = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_9);
		mLine9Text = (CustomTextView)line.findViewById(R.id.text);
		mLine9Value = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)detailsLayout.findViewById(R.id.line_10);
		mLine10Text = (CustomTextView)line.findViewById(R.id.text);
		mLine10Value = (CustomTextView)line.findViewById(R.id.value);
			
		// Price, currency and notes sit outside the details block, so they are found from the
		// activity root.
		mCurrencyText = (CustomTextView) findViewById(R.id.shekel);
		mPriceValue = (CustomTextView) findViewById(R.id.price);		
		mNotes = (CustomTextView)findViewById(R.id.comments);
		
		line = (LinearLayout)right.findViewById(R.id.line_1);
		mExtraLine1 = (CustomTextView)line.findViewById(R.id.value);	
		
		line = (LinearLayout)right.findViewById(R.id.line_2);
		mExtraLine2 = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)right.findViewById(R.id.line_3);
		mExtraLine3 = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)right.findViewById(R.id.line_4);
		mExtraLine4 = (CustomTextView)line.findViewById(R.id.value);		
		
		line = (LinearLayout)wrapLeft.findViewById(R.id.line_1);
		mExtraLine5 = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)wrapLeft.findViewById(R.id.line_2);
		mExtraLine6 = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)wrapLeft.findViewById(R.id.line_3);
		mExtraLine7 = (CustomTextView)line.findViewById(R.id.value);
		
		line = (LinearLayout)wrapLeft.findViewById(R.id.line_4);
		mExtraLine8 = (CustomTextView)line.findViewById(R.id.value);
	}

	/**
	 * Fill for a second-hand item. It uses rows 1 to 8 and leaves rows 9 and 10, the notes and the
	 * extra lines as the layout set them.
	 */
	private void initYad2Layout() {		
		mHeaderDetails.setText("פרטי המוצר");
		
		mLine1Text.setText("פעולה:");
		mLine1Value.setText(mYad2.mActionString);
		
		mLine2Text.setText("שם המוצר:");
		mLine2Value.setText(mYad2.mName);
		
		mLine3Text.setText("קטגוריה:");
		mLine3Value.setText(mYad2.mCategory.mName);
		
		mLine4Text.setText("תת-קטגוריה:");
		mLine4Value.setText(mYad2.mSubcategory.mName);
		
		// Line 5 shows the type and line 6 the manufacturer, each only when the draft has one.
		if (mYad2.mType != null) {
		mLine5Text.setText("סוג:");
		mLine5Value.setText(mYad2.mType.mName);		
		} else {
			mLine5Text.setVisibility(View.GONE);
			mLine5Value.setVisibility(View.GONE);
		}
		
		if (mYad2.mManufacture != null) {
			mLine6Text.setText("יצרן:");
			mLine6Value.setText(mYad2.mManufacture.mName);
		} else {
			mLine6Text.setVisibility(View.GONE);
			mLine6Value.setVisibility(View.GONE);
		}
		
		mLine7Text.setText("מצב:");
		mLine7Value.setText(mYad2.mCondition.mName);
		
		mLine8Text.setText("מוכן להחלפה:");
		mLine8Value.setText(mYad2.mTradeString);		
		
		// Appending an empty string turns the number into text. A plain int passed to setText
		// would be read as a string resource id instead.
		mPriceValue.setText(mYad2.mPrice + "");
		mCurrencyText.setText("₪");
		
		// Any exception while setting the photo is printed and ignored, so a bad photo never stops
		// the rest of the fill or the publish setup.
		try {
			mImage.setImageBitmap(mYad2.mPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Every fill method repeats this listener. It first starts the progress with a runnable
		// that posts onPublishDone to the UI thread. It then runs the publish request on a new
		// thread so the UI thread stays free while the request runs.
		mPublishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				final LoadingProgress progress = new LoadingProgress(PublishReview.this);
				progress.start(new Runnable() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onPublishDone();
							}
						});
					}
				}, getString(R.string.sending));
				
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// When call() returns false, mError becomes the generic publish_error
						// string. Otherwise the request's own error text is kept, and
						// onPublishDone treats a null value or NoError as success.
						mContact = (Contact)mApp.getObject("contact_info");		
						SecHandPublish secHandPublish = new SecHandPublish(mApp, mYad2, mContact);
						boolean sent = secHandPublish.call();
						mId = secHandPublish.getId();
						mError = sent ? secHandPublish.getError() : getString(R.string.publish_error);
						// Called only after mId and mError are assigned, so both values are in
						// place before the completion path reads them.
						progress.done();
					}
				});
				
				thread.start();
			}
		});				
	}

	/**
	 * Fill for a property ad. It uses all ten rows, chooses the currency sign, spreads the extras
	 * over the free extra lines and shows the notes.
	 */
	private void initNadlanLayout() {
		mHeaderDetails.setText("פרטי הדירה");
		
		mLine1Text.setText("סוג הנכס:");
		mLine1Value.setText(mNadlan.mType.mName);
		
		// The sub-district is preferred. Only when it is null does row 2 fall back to the
		// district, under a different label.
		if (mNadlan.mSubDistrict != null) {		
			mLine2Text.setText("תת-אזור:");
			mLine2Value.setText(mNadlan.mSubDistrict.mName);
		} else {			
			mLine2Text.setText("אזור:");
			mLine2Value.setText(mNadlan.mDistrict.mName);
		}		
		mLine3Text.setText("עיר/ישוב:");
		mLine3Value.setText(mNadlan.mCity.mName);
		
		// The neighborhood is optional; without one, row 4 is hidden entirely rather than shown
		// empty.
		if (mNadlan.mHood != null) {		
			mLine4Text.setText("שכונה:");
			mLine4Value.setText(mNadlan.mHood.mName);
		} else {
			mLine4Text.setVisibility(View.GONE);
			mLine4Value.setVisibility(View.GONE);
		}
		
		mLine5Text.setText("רחוב:");
		mLine5Value.setText(mNadlan.mStreet.mName);
					
		mLine6Text.setText("חדרים:");
		mLine6Value.setText(mNadlan.mRooms);
		
		mLine7Text.setText("קומה:");
		mLine7Value.setText(mNadlan.mFloor.mName);
		
		mLine8Text.setText("מצב:");
		mLine8Value.setText(mNadlan.mCondition.mName);
		
		mLine9Text.setText("מועד כניסה:");
		mLine9Value.setText(mNadlan.mDate);
					
		mLine10Text.setText("שטח:");
		mLine10Value.setText(mNadlan.mSpace + "");	
		
		mPriceValue.setText(mNadlan.mPrice + "");
		// A currency code of 1 shows the shekel sign; any other value, including 0, shows the
		// dollar sign.
		if (1 == mNadlan.mCurrency) {			
			mCurrencyText.setText("₪");
		} else {
			mCurrencyText.setText("$");
		}
		
		if (mNadlan.mExtras != null && mNadlan.mExtras.size() != 0) {
			if (mNadlan.mExtras != null && mNadlan.mExtras.size() != 0) {				
				for (int i = 0 ;i < mNadlan.mExtras.size();i++) {					
					getFreeExtraLine().setText(mNadlan.mExtras.get(i).mName);
				}					
			}
		}
		 
		// Notes are skipped when null or when they hold the literal text null, so that word is
		// never displayed as a note.
		if (mNadlan.mNotes != null && !mNadlan.mNotes.equals("null")) {
			mNotes.setText(mNadlan.mNotes);
		}
		
		try {
			mImage.setImageBitmap(mNadlan.mPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	
		mPublishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final LoadingProgress progress = new LoadingProgress(PublishReview.this);
				progress.start(new Runnable() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onPublishDone();
							}
						});
					}
				}, getString(R.string.sending));
				
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						mContact = (Contact)mApp.getObject("contact_info");		
						// Same flow as the second-hand listener, but RealEstatePublish sends the
						// property draft together with the current contact.
						RealEstatePublish realEstatePublish = new RealEstatePublish(mApp, mNadlan, mContact);
						boolean sent = realEstatePublish.call();
						mId = realEstatePublish.getId();
						mError = sent ? realEstatePublish.getError() : getString(R.string.publish_error);
						progress.done();
					}
				});
				
				thread.start();
			}
		});				
	}

	/**
	 * Fill for a car ad. It uses all ten rows, and engine volume, year, hand, odometer and price
	 * are turned into text by concatenation.
	 */
	private void initCarLayout() {
		mHeaderDetails.setText("פרטי הרכב");
		
		mLine1Text.setText("יצרן:");
		mLine1Value.setText(mCar.mMaker.mName);
		
		mLine2Text.setText("דגם:");		
		mLine2Value.setText(mCar.mModel.mName);
				
		mLine3Text.setText("נפח:");
		mLine3Value.setText(mCar.mEngineVolume + "");	
		
		mLine4Text.setText("שנה:");		
		mLine4Value.setText(mCar.mYear + "");		
		
		mLine5Text.setText("יד:");
		mLine5Value.setText(mCar.mHand + "");	
		
		mLine6Text.setText("הילוכים:");		
		mLine6Value.setText(mCar.mGear.mName);
		
		mLine7Text.setText("מנוע:");
		mLine7Value.setText(mCar.mEngineType.mName);	
			
		mLine8Text.setText("צבע:");
		// If reading the color name throws, for example when mColor is null, row 8 shows a
		// fallback label and the fill continues.
		try {
		mLine8Value.setText(mCar.mColor.mName);
		} catch (Exception e) {
			mLine8Value.setText("לא נבחר");
		}
		
		mLine9Text.setText("בעלות:");
		mLine9Value.setText(mCar.mOwnership.mName);
		
		mLine10Text.setText("ק\"מ:");		
		mLine10Value.setText(mCar.mOdometer + "");		
		
		mPriceValue.setText(mCar.mPrice + "");
		mCurrencyText.setText("₪");					
		
		if (mCar.mAccessories != null && mCar.mAccessories.size() != 0){				
			for (int i = 0 ;i < mCar.mAccessories.size();i++) {	
				
				getFreeExtraLine().setText(mCar.mAccessories.get(i).mName);
				
											
			}					
		}
					
		if (mCar.mNotes != null && !mCar.mNotes.equals("null")) {
			mNotes.setText(mCar.mNotes);
		}
		
		try {
			mImage.setImageBitmap(mCar.mPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPublishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final LoadingProgress progress = new LoadingProgress(PublishReview.this);
				progress.start(new Runnable() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onPublishDone();
							}
						});
					}
				}, getString(R.string.sending));
				
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						mContact = (Contact)mApp.getObject("contact_info");		
						// CarPublish receives the car draft and the contact read just above; its
						// id and error feed the shared completion path.
						CarPublish carPublish = new CarPublish(mApp, mCar, mContact);
						boolean sent = carPublish.call();
						mId = carPublish.getId();
						mError = sent ? carPublish.getError() : getString(R.string.publish_error);
						progress.done();
					}
				});
				
				thread.start();
			}
		});
	}
	
	// Returns the first extra line that is still empty, or the last one if all are filled.
	private TextView getFreeExtraLine() {		
		return mExtraLine1.getText().equals("") ? mExtraLine1 : mExtraLine2.getText().equals("") 
				? mExtraLine2 : mExtraLine3.getText().equals("") ? mExtraLine3 : mExtraLine4.getText().equals("")
						? mExtraLine4 : mExtraLine5.getText().equals("") ? mExtraLine5 : mExtraLine6.getText().equals("")	
							? mExtraLine6 : mExtraLine7.getText().equals("") ? mExtraLine7 : mExtraLine8;	 	
	}

	/**
	 * Fill for a lost or found animal notice. It uses rows 1 to 8, has no price row, and hides the
	 * optional name and prize rows.
	 */
	private void initMissingAnimalLayout() {		
		mHeaderDetails.setText("פרטי בעל החיים");
		
		mLine1Text.setText("בעל החיים:");
		mLine1Value.setText(mMissingAnimal.mKind.mName);
		
		mLine2Text.setText("סוג / גזע:");		
		mLine2Value.setText(mMissingAnimal.mBreed);
				
		mLine3Text.setText("מין החיה:");
		mLine3Value.setText(mMissingAnimal.mGender);	
		
		// TextUtils.isEmpty also returns true for null, so the name row is hidden for both null
		// and empty names.
		if (mMissingAnimal.mName != null && !TextUtils.isEmpty(mMissingAnimal.mName)) {
			mLine4Text.setText("שם:");	
			mLine4Value.setText(mMissingAnimal.mName);
		} else {
			mLine4Text.setVisibility(View.GONE);		
			mLine4Value.setVisibility(View.GONE);	
		}
						
		mLine5Text.setText("תאריך:");	
		// Keeps only the text before the first T, so a value of the form dateTtime shows just its
		// date part. A value with no T is shown whole.
		mLine5Value.setText(mMissingAnimal.mDateLost.split("T")[0]);
		
		mLine6Text.setText("מקום:");		
		mLine6Value.setText(mMissingAnimal.mPlace);		
		
		mLine7Text.setText("תיאור:");		
		mLine7Value.setText(mMissingAnimal.mDescription);						
					
		// The reward row appears only when a non-empty prize was entered; otherwise both of its
		// views are hidden.
		if (mMissingAnimal.mPrize != null && !TextUtils.isEmpty(mMissingAnimal.mPrize)) {	
			mLine8Text.setText("פרס למוצא:");		
			mLine8Value.setText(mMissingAnimal.mPrize);
		} else {
			mLine8Text.setVisibility(View.GONE);
			mLine8Value.setVisibility(View.GONE);
		}
		
		// The price row is hidden because lost and found notices carry no price.
		LinearLayout priceLine = (LinearLayout)findViewById(R.id.price_view);
		priceLine.setVisibility(View.GONE);
				
		try {
			mImage.setImageBitmap(mMissingAnimal.mPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mPublishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final LoadingProgress progress = new LoadingProgress(PublishReview.this);
				progress.start(new Runnable() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onPublishDone();
							}
						});
					}
				}, getString(R.string.sending));
				
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						mContact = (Contact)mApp.getObject("contact_info");		
						// One request class handles both lost and found notices; it receives the
						// shared draft and the current contact.
						AnimalsFindLostPublish publish = new AnimalsFindLostPublish(mApp, mMissingAnimal, mContact);
						boolean sent = publish.call();
						mId = publish.getId();
						mError = sent ? publish.getError() : getString(R.string.publish_error);
						progress.done();
					}
				});
				
				thread.start();
			}
		});
		
	}
	
	/**
	 * Fill for a mating match ad. Rows 1 to 5 describe the offered dog, row 6 is a section
	 * heading, and rows 7 to 10 describe the requested dog. There is no price row.
	 */
	private void initMatchLayout() {
		mHeaderDetails.setText("פרטי הכלב");
		
		mLine1Text.setText("גזע:");
		mLine1Value.setText(mMatch.mFirstBreed.mName);
				
		mLine2Text.setText("גזעי:");		
		mLine2Value.setText(mMatch.mFirstPedigree.mName);
		
		mLine3Text.setText("מין");
		mLine3Value.setText(mMatch.mFirstGender);		

		mLine4Text.setText("גיל:");
		mLine4Value.setText(mMatch.mFirstAge.mName);
		
		mLine5Text.setText("מטרת הזיווג:");		
		mLine5Value.setText(mMatch.mPurposeString);
		
		// Row 6 works as a divider: its value is cleared so only the heading text shows between
		// the two dogs' details.
		mLine6Text.setText("פרטי הכלב המבוקש לזיווג");		
		mLine6Value.setText("");
		
		mLine7Text.setText("גזע:");
		mLine7Value.setText(mMatch.mRequestedBreed.mName);
				
		mLine8Text.setText("גזעי:");		
		mLine8Value.setText(mMatch.mRequestedPedigree.mName);
		
		mLine9Text.setText("גיל:");
		mLine9Value.setText(mMatch.mRequestedAge.mName);		

		mLine10Text.setText("תיאור:");
		mLine10Value.setText(mMatch.mRequestedDescription);		
			
		LinearLayout priceLine = (LinearLayout)findViewById(R.id.price_view);
		priceLine.setVisibility(View.GONE);
				
		try {
			mImage.setImageBitmap(mMatch.mPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mPublishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final LoadingProgress progress = new LoadingProgress(PublishReview.this);
				progress.start(new Runnable() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onPublishDone();
							}
						});
					}
				}, getString(R.string.sending));
				
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						mContact = (Contact)mApp.getObject("contact_info");		
						// AnimalsMatchPublish sends the match draft; completion follows the same
						// mId, mError and done order as the other listeners.
						AnimalsMatchPublish publish = new AnimalsMatchPublish(mApp, mMatch, mContact);
						boolean sent = publish.call();
						mId = publish.getId();
						mError = sent ? publish.getError() : getString(R.string.publish_error);
						progress.done();
					}
				});
				
				thread.start();
			}
		});
	}

	/**
	 * Fill for an animal sale ad. It uses rows 1 to 6 with a shekel price, and rows 7 to 10 stay
	 * as the layout set them.
	 */
	private void initAnimalLayout() {
		mHeaderDetails.setText("פרטי בעל החיים");
		
		mLine1Text.setText("פעולה:");
		mLine1Value.setText(mAnimal.mAction.mName);
		
		mLine2Text.setText("בעל החיים:");
		mLine2Value.setText(mAnimal.mKind.mName);
		
		// The breed is optional; a null breed hides row 3 instead of showing an empty value.
		if (mAnimal.mBreed != null ) {
			mLine3Text.setText("סוג / גזע:");
			mLine3Value.setText(mAnimal.mBreed.mName);
		} else {
			mLine3Text.setVisibility(View.GONE);
			mLine3Value.setVisibility(View.GONE);
		}
		
		mLine4Text.setText("גזעי:");
		mLine4Value.setText(mAnimal.mPedigree.mName);
						
		mLine5Text.setText("מין:");
		mLine5Value.setText(mAnimal.mGender);
		
		mLine6Text.setText("גיל:");		
		mLine6Value.setText(mAnimal.mAge.mName);		
			
		mPriceValue.setText(mAnimal.mPrice + "");
		mCurrencyText.setText("₪");		
		try {
			mImage.setImageBitmap(mAnimal.mPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPublishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final LoadingProgress progress = new LoadingProgress(PublishReview.this);
				progress.start(new Runnable() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onPublishDone();
							}
						});
					}
				}, getString(R.string.sending));
				
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						mContact = (Contact)mApp.getObject("contact_info");		
						// AnimalsPublish sends the animal draft with the contact read at click
						// time.
						AnimalsPublish animalsPublish = new AnimalsPublish(mApp, mAnimal, mContact);
						boolean sent = animalsPublish.call();
						mId = animalsPublish.getId();
						mError = sent ? animalsPublish.getError() : getString(R.string.publish_error);
						progress.done();
					}
				});
				
				thread.start();
			}
		});
	}
	
	
	/**
	 * Fill for a food business listing. It uses rows 1 to 6, hides the price row and shows the
	 * first dish's photo.
	 */
	private void initFoodLayout() {
		mHeaderDetails.setText("פרטים");
		
		mLine1Text.setText("שם / בית העסק:");
		mLine1Value.setText(mFood.mName);
		
		mLine2Text.setText("קטגוריה:");
		mLine2Value.setText(mFood.mCategory.mName);
		
		mLine3Text.setText("תת-קטגוריה:");
		mLine3Value.setText(mFood.mSubcategory.mName);				
		
		mLine4Text.setText("כשרות:");
		mLine4Value.setText(mFood.mKosherString);	
				
		mLine5Text.setText("מס' סועדים מקס':");
		mLine5Value.setText(mFood.mMax);												
		
		mLine6Text.setText("זמן התראה מינ':");
		mLine6Value.setText(mFood.mMinTimeString);
		
		LinearLayout priceLine = (LinearLayout)findViewById(R.id.price_view);
		priceLine.setVisibility(View.GONE);
		
		try {
			// An empty dish list makes get(0) throw here. The exception is caught, so the image is
			// simply left unset.
			mImage.setImageBitmap(mFood.mDishes.get(0).mPhoto);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mPublishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final LoadingProgress progress = new LoadingProgress(PublishReview.this);
				progress.start(new Runnable() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								onPublishDone();
							}
						});
					}
				}, getString(R.string.sending));
				
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						mContact = (Contact)mApp.getObject("contact_info");		
						// FoodMarketPublish sends the business draft together with the current
						// contact.
						FoodMarketPublish foodMarketPublish = new FoodMarketPublish(mApp, mFood, mContact);
						boolean sent = foodMarketPublish.call();
						mId = foodMarketPublish.getId();
						mError = sent ? foodMarketPublish.getError() : getString(R.string.publish_error);
						progress.done();
					}
				});
				
				thread.start();
			}
		});
	}

	/**
	 * Reached through the progress runnable on the UI thread. A non-null error other than NoError
	 * is shown as a long toast, and the screen stays open with its publish listener still
	 * attached. Otherwise a dialog reports success and asks whether to share, and both of its
	 * answers finish the activity.
	 */
	private void onPublishDone() {	
		if (mError != null && !mError.equals("NoError")) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(PublishReview.this, mError, Toast.LENGTH_LONG).show();
				}
			});
		} else {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		//title
		builder.setTitle("המודעה פורסמה בהצלחה");
		
		//content
		builder.setMessage("האם תרצה לשתף אותה בפייסבוק?");
		
		// Not cancelable: both buttons leave this screen, so the ad cannot be published twice.
		builder.setCancelable(false);
		
		//yes button
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				// Shares the ad address as plain text through the system chooser. For example, a
				// base address B and id 42 produce B,42.aspx. The activity finishes right after
				// the chooser starts.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				Uri theUri = Uri.parse( mCategoryUrl + "," + mId + ".aspx");
				sharingIntent.putExtra(Intent.EXTRA_TEXT,
				theUri.toString());
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.my_new_ad));
				startActivity(Intent.createChooser(sharingIntent, "שתף מודעה"));
				finish();
			}
		});
		
		//no button
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining closes the dialog and leaves the screen without sharing anything.
				dialog.cancel();
				finish();
				try {
					finish();		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
						
	
		AlertDialog alert = builder.create();
		alert.show();
		}
	}
	
}
