/*
 * Collects one dish for a food listing and appends it to the shared FoodMarket, which is held in
 * the application object store under "food_publish". initValues loads that listing and starts a
 * fresh Dish, and initLayout wires the field rows. Each row fills the dish through a text dialog,
 * a single-select activity whose pick comes back through onActivityResult, or a camera or gallery
 * image. onAddDishClicked validates the form with formChecksOut, writes the listing back to the
 * store, and then either restarts this activity for the next dish or moves on to PublishContact.
 * Tapping a numbered dish button loads a stored dish into the form so it can be edited in place.
 */
package com.renvonia.ui.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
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
import com.renvonia.objects.Dish;
import com.renvonia.objects.FoodMarket;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.CustomTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PublishFoodDish extends PublishActivity {

	/**
	 * Request codes also serve as field identifiers: updateObject and formChecksOut use them to
	 * name fields, and onActivityResult matches returned results against them.
	 */
	private static final int SELECT_NAME = 0;
	private static final int SELECT_DESC = 1;
	private static final int SELECT_SERVING_TYPE = 2;
	private static final int SELECT_SUBCATEGORY = 3;
	private static final int SELECT_PRICE = 4;
	private static final int PICK_GALLERY_IMAGES = 5;
	private static final int PICK_CAMERA = 6;	
	private static final String CAMERA_TEMP_FILENAME = "camera.jpg";

	private CustomTextView mNameValue;
	private CustomTextView mDescValue;
	private CustomTextView mServingValue;
	private CustomTextView mSubcategoryValue;
	private CustomTextView mPriceValue;
	private CustomTextView mPhotoValue;

	private AlertDialog.Builder mAlertBuilder;
	private EditText mEditText;

	private LinearLayout mNameLayout;
	private LinearLayout mDescLayout;
	private LinearLayout mServingTypeLayout;
	private LinearLayout mSubcategoryLayout;
	private LinearLayout mPriceLayout;
	private LinearLayout mPhotoLayout;
	private LinearLayout mEditDishes;

	private ArrayList<SearchParam> mServingTypes;
	private ArrayList<SearchParam> mSubcategories;
	/**
	 * Indexes last picked in each list, passed to startSingleSelect so the picker reopens on the
	 * current choice; both start at 0.
	 */
	private int mSelectedServingType, mSelectedSubcategory;

	/**
	 * The dish being filled in; after onDishClicked it is the same object as the stored list
	 * entry, so edits change that entry directly.
	 */
	private Dish mDish;
	private RenvoNiaApp mApp;
	private FoodMarket mFood;
	private Button addDish;

	/**
	 * Index of the dish in the form: equal to the list size for a new dish and lower when a stored
	 * dish is being edited, which is how onAddDishClicked tells the two cases apart.
	 */
	int mCurrentDish;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_food2);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		subScrollView = (LinearLayout) findViewById(R.id.subScrollView);

		mApp = RenvoNiaApp.getInstance(this);

		// initValues may call finish; mFood is null in that case, so the layout is not wired.
		initValues();
		if (mFood != null)
			initLayout();

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.l("onActivityResult " + requestCode + ", " + resultCode);
		if (resultCode == RESULT_OK) {
			int index = 0;
			try {
				// Camera results can arrive without extras data, so this call may throw; index
				// then stays 0, but it is only read for the two list requests.
				index = data.getIntExtra("left", -1);
			} catch (Exception e) {
				Logger.l("Camera Activity");
			}
			if (SELECT_SERVING_TYPE == requestCode) {
				// Indexes outside the list, including the -1 default for a missing "left" extra,
				// are ignored, so the previous choice stands.
				if (index >= 0 && index < mServingTypes.size()) {
					mSelectedServingType = index;
					mServingValue.setText(mServingTypes.get(index).mName);
					mDish.mServingType = mServingTypes.get(index);
				}
			} else if (SELECT_SUBCATEGORY == requestCode) {
				if (index >= 0 && index < mSubcategories.size()) {
					mSelectedSubcategory = index;
					mSubcategoryValue.setText(mSubcategories.get(index).mName);
					mDish.mSubcategory = mSubcategories.get(index);
				}
			} else if (PICK_CAMERA == requestCode) {
				if (onReturnFromCamera())
					mPhotoValue.setText("נבחרה תמונה");

			} else if (PICK_GALLERY_IMAGES == requestCode) {
				if (onReturnFromGallery(data))
					mPhotoValue.setText("נבחרה תמונה");
			}
		}
	}

	private void initValues() {
		mFood = (FoodMarket) mApp.getObject("food_publish");
		if (mFood == null)
			finish();
		else {
			// Setting the index to the current size marks the form as a new dish that is not yet
			// in the list.
			mCurrentDish = mFood.mDishes.size();
			mDish = new Dish();

			mServingTypes = (ArrayList<SearchParam>) mApp.getObject("food_serving_types");
			mSubcategories = (ArrayList<SearchParam>) mApp.getObject("food_subcats");
		}
	}

	@Override
	public FormObject formChecksOut() {
		// Checks fields in form order and reports the first one missing, as its label string and
		// its request code. Photo is not checked, and price is checked only for null. Example: a
		// dish with a name and description but no serving type yields dish_type and
		// SELECT_SERVING_TYPE.
		FormObject obj = new FormObject();
		if (mDish.mName == null || mDish.mName.equals("")) {
			obj.resId = R.string.dish_name;
			obj.index = SELECT_NAME;
		} else if (mDish.mDesc == null || mDish.mDesc.equals("")) {
			obj.resId = R.string.dish_desc;
			obj.index = SELECT_DESC;
		} else if (mDish.mServingType == null) {
			obj.resId = R.string.dish_type;
			obj.index = SELECT_SERVING_TYPE;
		} else if (mDish.mSubcategory == null) {
			obj.resId = R.string.cuisine_type;
			obj.index = SELECT_SUBCATEGORY;
		} else if (mDish.mPrice == null) {
			obj.resId = R.string.dish_price;
			obj.index = SELECT_PRICE;
		} else {
			obj.resId = FORM_COMPLETE;
			obj.index = 5;
		}
		return obj;
	}

	public void onDishClicked(View v) {
		// The tag was set in initLayout to a zero-based list index. Stored dishes were added only
		// after formChecksOut passed, so serving type and subcategory are non-null here.
		mCurrentDish = (Integer) v.getTag();
		mDish = mFood.mDishes.get(mCurrentDish);
		mApp.setValueEdit(mNameValue, mDish.mName);
		mApp.setValueEdit(mDescValue, mDish.mDesc);
		mApp.setValueEdit(mServingValue, mDish.mServingType.mName);
		mApp.setValueEdit(mSubcategoryValue, mDish.mSubcategory.mName);
		mApp.setValueEdit(mPriceValue, mDish.mPrice);
		if(mDish.mPhoto64 != null){
			mPhotoValue.setText(R.string.chosen);
		}
		// After this, mCurrentDish is below the list size, so onAddDishClicked takes its save
		// branch.
		addDish.setText(R.string.save_dish);
	}

	private void initLayout() {
		int size = mFood.mDishes.size();
		if(size != 0){
			findViewById(R.id.editDishesText).setVisibility(View.VISIBLE);
		}
		addDish = (Button) findViewById(R.id.add_dish);
		getString(R.string.dish);
		mEditDishes = (LinearLayout) findViewById(R.id.editDishes);
		// Children are numbered backward: child i shows 6 - i, carries tag 5 - i, and becomes
		// visible only once that many dishes exist. With 2 dishes, the children at i 4 and 5
		// (labels 2 and 1, tags 1 and 0) become visible.
		for (int i = 0; i < mEditDishes.getChildCount(); i++) {
			Button b = (Button) mEditDishes.getChildAt(i);
			b.setText(6 - i + "");
			b.setTag(6 - i - 1);
			if(size >= 6-i){
				b.setVisibility(View.VISIBLE);
			}
		}
		LinearLayout next = (LinearLayout) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moving on needs at least one saved dish; the form's current, unsaved dish is not
				// counted.
				if(mFood.mDishes.size() == 0){
					Toast.makeText(getApplicationContext(), R.string.atleast_one_dish, Toast.LENGTH_SHORT).show();
				}else{
					mApp.setObject("food_publish", mFood);
					startActivity(new Intent(PublishFoodDish.this, PublishContact.class).putExtra("publish_type", RenvoNiaApp.CATEGORY_FOOD));		
				}				
			}
		});
		
		Button bReset = (Button) findViewById(R.id.reset);
		bReset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Reset closes this screen and returns to PublishFood1; mFood stays in the store
				// as it is.
				finish();
				startActivity(new Intent(mApp , PublishFood1.class));	
			}			
		});

		mNameLayout = (LinearLayout) findViewById(R.id.dish_name);
		mDescLayout = (LinearLayout) findViewById(R.id.dish_desc);
		mServingTypeLayout = (LinearLayout) findViewById(R.id.serving_type);
		mSubcategoryLayout = (LinearLayout) findViewById(R.id.food_type);
		mPriceLayout = (LinearLayout) findViewById(R.id.dish_price);
		mPhotoLayout = (LinearLayout) findViewById(R.id.picture);

		mNameValue = (CustomTextView) mNameLayout.findViewById(R.id.value);
		mDescValue = (CustomTextView) mDescLayout.findViewById(R.id.value);
		mServingValue = (CustomTextView) mServingTypeLayout.findViewById(R.id.value);
		mSubcategoryValue = (CustomTextView) mSubcategoryLayout.findViewById(R.id.value);
		mPriceValue = (CustomTextView) mPriceLayout.findViewById(R.id.value);
		mPhotoValue = (CustomTextView) mPhotoLayout.findViewById(R.id.value);

		initButtons();
	}

	public void onAddDishClicked(View arg0) {

		// Editing branch: the changes already went into the stored dish, so this only writes the
		// listing back and reopens a blank form.
		if (mCurrentDish < mFood.mDishes.size()) {
			mApp.setObject("food_publish", mFood);
			finish();
			startActivity(new Intent(this, PublishFoodDish.class));
		} else {
			FormObject fo = formChecksOut();

			// New dish branch: a complete dish is appended while fewer than six are stored. With 4
			// stored, adding a fifth reaches size 5 and goes straight to PublishContact; otherwise
			// the form restarts empty.
			if (fo.resId == FORM_COMPLETE && mCurrentDish < 6) {
				mFood.mDishes.add(mDish);
				mApp.setObject("food_publish", mFood);
				if (mFood.mDishes.size() < 5) {
					finish();
					startActivity(new Intent(this, PublishFoodDish.class));
				} else {
					Intent i = new Intent(this, PublishContact.class);
					i.putExtra("publish_type", RenvoNiaApp.CATEGORY_FOOD);
					startActivity(i);
				}
			} else {
				// An incomplete form, or a list already at six, ends here. At six the listing is
				// saved and the user is sent on with a notice; otherwise the first missing field
				// is reported.
				if (mFood.mDishes.size() >= 6) {
					mApp.setObject("food_publish", mFood);
					Toast.makeText(getApplicationContext(), R.string.cannont_add_dishes, Toast.LENGTH_LONG).show();
					finish();
					Intent i = new Intent(this, PublishContact.class);
					i.putExtra("publish_type", RenvoNiaApp.CATEGORY_FOOD);
					startActivity(i);
				} else {
					showErrorMessage(fo);
				}

			}
		}
	}

	// =====================================================
	// form field buttons
	// =====================================================

	private void initButtons() {

		mNameLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onAlertEditText(mNameValue, "הזן שם", true, SELECT_NAME, false);
			}
		});

		mDescLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onAlertEditText(mDescValue, "הזן תיאור", false, SELECT_DESC, false);
			}
		});

		mServingTypeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RenvoNiaApp.startSingleSelect(PublishFoodDish.this, SELECT_SERVING_TYPE, mServingTypes, mSelectedServingType);
			}
		});

		mSubcategoryLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RenvoNiaApp.startSingleSelect(PublishFoodDish.this, SELECT_SUBCATEGORY, mSubcategories, mSelectedSubcategory);
			}
		});

		mPriceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onAlertEditText(mPriceValue, "הזן מחיר", true, SELECT_PRICE, true);
			}
		});

		mPhotoLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onPhotoClick();
			}
		});

	}

	// =========================================================================
	// On EditText
	// =========================================================================

	private void onAlertEditText(final CustomTextView textview, String title,
			boolean is_single, final int which, boolean num) {

		// Resets the row highlight tracked by the parent activity before the dialog opens.
		if (subScrollViewChild != null) {
			subScrollViewChild.setBackgroundResource(R.drawable.center_line);
		}

		// Each dialog gets a new EditText; the confirm and cancel handlers read it through the
		// field, so only the latest dialog's box is reachable.
		mEditText = new EditText(this);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard up; the confirm handler hides it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		if (is_single) {
			mEditText.setSingleLine();
		}

		if (num) {
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		mAlertBuilder = new AlertDialog.Builder(this);
		mAlertBuilder.setTitle(title);
		mAlertBuilder.setView(mEditText);

		mAlertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

				String strValue = mEditText.getText().toString();
				textview.setText(strValue);
				dialog.dismiss();
				// Detaches the EditText from the dialog's views after dismissing.
				ViewGroup Viewgroup = (ViewGroup) mEditText.getParent();
				Viewgroup.removeView(mEditText);

				// updateObject stores only name, description and price; other codes are ignored.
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

	private void onPhotoClick() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("בחר תמונה באמצעות");
		CharSequence[] items = new CharSequence[2];
		items[0] = "מצלמה";
		items[1] = "גלריה";
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Intent intent;
				switch (item) {
				case 0:
					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// create the temp file so the camera app can write into it
					try {
						FileOutputStream output = openFileOutput(CAMERA_TEMP_FILENAME, Context.MODE_PRIVATE);
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The camera writes its image to the provider URI, backed by the private file
					// just created, which onReturnFromCamera reads by the same name; the flag lets
					// the camera app write to it.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.URI);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(intent, PICK_CAMERA);
					break;
				case 1:
					intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, PICK_GALLERY_IMAGES);
					break;
				}
			}
		});
		builder.show();
	}

	private void updateObject(int index, String value) {
		if (index == SELECT_NAME) {
			mDish.mName = value;
		} else if (SELECT_DESC == index) {
			mDish.mDesc = value;
			// Long descriptions are cut with an ellipsis at the end of the row.
			mDescValue.setEllipsize(TextUtils.TruncateAt.END);
		} else if (SELECT_PRICE == index) {
			mDish.mPrice = value;
		}
	}

	private boolean onReturnFromCamera() {
		Logger.l("onReturnFromCamera");
		// Resolves the private file created in onPhotoClick, under the app's files directory.
		File file = getFileStreamPath(CAMERA_TEMP_FILENAME);
		StringBuilder sb = new StringBuilder();

		try {
			FileInputStream in = new FileInputStream(file);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height; a 4000 x 3000 photo becomes 1000 x
			// 750, about one sixteenth of the pixels.
			options.inSampleSize = 4;

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
			// A file the decoder cannot read yields false, so the photo label is left unchanged.
			if (bmp == null)
				return false;
			// Re-encodes as JPEG at quality 70, then as Base64 with the DEFAULT flag, which breaks
			// lines every 76 characters; both the bitmap and the encoded characters go onto the
			// dish.
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);

			char[] bmp64 = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT).toCharArray();
			sb.append(bmp64);
			mDish.mPhoto = bmp;
			mDish.mPhoto64 = bmp64;
			System.gc();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private boolean onReturnFromGallery(Intent data) {
		Logger.l("onReturnFromGallery");
		Uri uri = data.getData();
		
		// Gallery picks arrive as content URIs, so the image is read from the file path the media
		// store reports for it; a failed lookup returns false.
		String path = getRealPathFromURI(uri);
		if (path == null)
			return false;
		File file = new File(path);
		StringBuilder sb = new StringBuilder();

		try {
			FileInputStream in = new FileInputStream(file);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Same downsampling and encoding as the camera path, so both sources give the dish the
			// same photo format.
			options.inSampleSize = 4;

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
			if (bmp == null)
				return false;
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);

			char[] bmp64 = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT).toCharArray();
			sb.append(bmp64);
			mDish.mPhoto = bmp;
			mDish.mPhoto64 = bmp64;
			System.gc();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}	
		return false;
	}
	
	/* Pick image from gallery routine */
	private String getRealPathFromURI(Uri contentUri) 
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		// Queries the media store's data column for the URI and reads it from the first row;
		// managedQuery ties the cursor to the activity's lifecycle.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}


}
