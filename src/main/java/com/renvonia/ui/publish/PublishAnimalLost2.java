/*
 * Second step of publishing a lost-animal notice: the user attaches up to four photos, each from
 * the camera or the gallery, to the AnimalLostFound object shared through the app under the key
 * "animal_missing". Tapping a photo row opens a chooser dialog, which starts the camera or gallery
 * with a request code that encodes both the source and the slot. onActivityResult decodes that
 * code, and the matching return handler downsamples the image, re-encodes it as Base64 JPEG on the
 * animal and marks the row as filled. The next button writes the animal back to the app and opens
 * the contact step.
 */
package com.renvonia.ui.publish;

import android.app.Activity;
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
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.objects.AnimalLostFound;
import com.renvonia.ui.BaseActivity;
import com.renvonia.ui.CustomTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class PublishAnimalLost2 extends BaseActivity {

	/**
	 * Name of the private app file the camera writes into; onPhotoClick creates it with
	 * openFileOutput and onReturnFromCamera reads it back with getFileStreamPath, so both must use
	 * this same name.
	 */
	private static final String CAMERA_TEMP_FILENAME = "camera.jpg";

	/**
	 * Camera request codes are even (slot n uses 2n) and gallery codes are odd (slot n uses 2n-1),
	 * so the two sets never collide; e.g. slot 3 sends 6 by camera and 5 by gallery.
	 */
	private static final int PICK_CAMERA1 = 2;
	private static final int PICK_CAMERA2 = 4;
	private static final int PICK_CAMERA3 = 6;
	private static final int PICK_CAMERA4 = 8;

	private static final int PICK_GALLERY_IMAGES1 = 1;
	private static final int PICK_GALLERY_IMAGES2 = 3;
	private static final int PICK_GALLERY_IMAGES3 = 5;
	private static final int PICK_GALLERY_IMAGES4 = 7;

	private RenvoNiaApp mApp;

	private LinearLayout mPhoto1Layout;
	private LinearLayout mPhoto2Layout;
	private LinearLayout mPhoto3Layout;
	private LinearLayout mPhoto4Layout;

	private CustomTextView mPhoto1Value;
	private CustomTextView mPhoto2Value;
	private CustomTextView mPhoto3Value;
	private CustomTextView mPhoto4Value;

	private AnimalLostFound mAnimal;

	/**
	 * Static reference, set in onCreate to the most recently created instance of this screen.
	 */
	public static Activity sThis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.publish_animal2);

		mApp = RenvoNiaApp.getInstance(this);

		sThis = this;
		
		initValues();
		initLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.l("onActivityResult " + requestCode + ", " + resultCode);
		// Cancelled or failed results are ignored, leaving the slot's label and the animal's photo
		// fields as they were.
		if (resultCode == Activity.RESULT_OK) {

			// Each branch changes its slot's label only when the handler managed to decode and
			// store the image.
			if (PICK_CAMERA1 == requestCode) {
				if (onReturnFromCamera(requestCode))
					mPhoto1Value.setText("נבחרה תמונה");
			} else if (PICK_CAMERA2 == requestCode) {
				if (onReturnFromCamera(requestCode))
					mPhoto2Value.setText("נבחרה תמונה");
			} else if (PICK_CAMERA3 == requestCode) {
				if (onReturnFromCamera(requestCode))
					mPhoto3Value.setText("נבחרה תמונה");
			} else if (PICK_CAMERA4 == requestCode) {
				if (onReturnFromCamera(requestCode))
					mPhoto4Value.setText("נבחרה תמונה");
			} else if (PICK_GALLERY_IMAGES1 == requestCode) {
				if (onReturnFromGallery(data, requestCode))
					mPhoto1Value.setText("נבחרה תמונה");
			} else if (PICK_GALLERY_IMAGES2 == requestCode) {
				if (onReturnFromGallery(data, requestCode))
					mPhoto2Value.setText("נבחרה תמונה");
			} else if (PICK_GALLERY_IMAGES3 == requestCode) {
				if (onReturnFromGallery(data, requestCode))
					mPhoto3Value.setText("נבחרה תמונה");
			} else if (PICK_GALLERY_IMAGES4 == requestCode) {
				if (onReturnFromGallery(data, requestCode))
					mPhoto4Value.setText("נבחרה תמונה");
			}
		}
	}

	/******************************** Private Methods ********************************/

	private void initValues() {
		// Loaded on each creation from the app-wide object store; the photo handlers write into
		// this instance.
		mAnimal = (AnimalLostFound) mApp.getObject("animal_missing");
	}

	private void initLayout() {
		
		LinearLayout next = (LinearLayout) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the possibly updated animal back under the same key before moving on, so
				// the contact step can read the photos added here.
				mApp.setObject("animal_missing", mAnimal);
				
				Intent intent = new Intent(PublishAnimalLost2.this, PublishContact.class);
				intent.putExtra("publish_type", RenvoNiaApp.CATEGORY_PETS_LOST);
				startActivity(intent);
			}
		});
		
		
		Button btnReset = (Button) findViewById(R.id.reset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Reset finishes this screen and starts a fresh one, which runs onCreate again and
				// rebuilds every row label from the layout.
				finish();
				startActivity(new Intent(mApp, PublishAnimalLost2.class));
			}
		});
		
		mPhoto1Layout = (LinearLayout) findViewById(R.id.photo1);
		mPhoto2Layout = (LinearLayout) findViewById(R.id.photo2);
		mPhoto3Layout = (LinearLayout) findViewById(R.id.photo3);
		mPhoto4Layout = (LinearLayout) findViewById(R.id.photo4);
		
		// Each photo row contains its own view with id value; searching inside the row rather than
		// the whole activity picks that row's label.
		mPhoto1Value = (CustomTextView) mPhoto1Layout.findViewById(R.id.value);
		mPhoto2Value = (CustomTextView) mPhoto2Layout.findViewById(R.id.value);
		mPhoto3Value = (CustomTextView) mPhoto3Layout.findViewById(R.id.value);
		mPhoto4Value = (CustomTextView) mPhoto4Layout.findViewById(R.id.value);
		
		
		initButtons();
	}

	private void initButtons() {
		mPhoto1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPhotoClick(1);
			}
		});
		mPhoto2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPhotoClick(2);
			}
		});
		mPhoto3Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPhotoClick(3);
			}
		});
		mPhoto4Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPhotoClick(4);
			}
		});
	}

	/**
	 * con is the 1-based slot number; values outside 1 to 4 launch nothing.
	 */
	private void onPhotoClick(final int con) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("בחר תמונה באמצעות");

		final CharSequence[] items = { "מצלמה", "גלריה" };

		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {
				// item is the index into items: 0 is the first entry (camera) and 1 the second
				// (gallery).
				switch (item) {
				case 0:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// The camera app writes into this private file through CameraFileProvider; it is created (emptied) beforehand
					try {
						FileOutputStream output = openFileOutput(CAMERA_TEMP_FILENAME, Context.MODE_PRIVATE);
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// EXTRA_OUTPUT makes the camera app save the full image at this URI instead of
					// returning a thumbnail, and the write grant lets that other app write through
					// the provider.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.URI);
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					if (1 == con) {
						startActivityForResult(intent, PICK_CAMERA1);
					} else if (2 == con) {
						startActivityForResult(intent, PICK_CAMERA2);
					} else if (3 == con) {
						startActivityForResult(intent, PICK_CAMERA3);
					} else if (4 == con) {
						startActivityForResult(intent, PICK_CAMERA4);
					}

					break;

				case 1:
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					if (1 == con) {
						startActivityForResult(i, PICK_GALLERY_IMAGES1);
					} else if (2 == con) {
						startActivityForResult(i, PICK_GALLERY_IMAGES2);
					} else if (3 == con) {
						startActivityForResult(i, PICK_GALLERY_IMAGES3);
					} else if (4 == con) {
						startActivityForResult(i, PICK_GALLERY_IMAGES4);
					}

					break;
				}
			}
		});
		builder.show();
	}

	/**
	 * Reads the photo the camera wrote into the private temp file. If the file is missing, or
	 * still empty because the camera wrote nothing, the method returns false, since decodeStream
	 * yields null when there is no image data.
	 */
	private boolean onReturnFromCamera(int con) {
		Logger.l("onReturnFromCamera");
		File file = getFileStreamPath(CAMERA_TEMP_FILENAME);

		StringBuilder sb = new StringBuilder();

		FileInputStream in;
		try {
			in = new FileInputStream(file);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 keeps every fourth pixel in each direction, so a 4000x3000 photo
			// decodes to 1000x750, a sixteenth of the memory.
			options.inSampleSize = 4;

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
			if (bmp == null)
				return false;
			// Recompressed at JPEG quality 70 before Base64 encoding; Base64.DEFAULT inserts line
			// breaks into the encoded text.
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);

			char[] bmp64 = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT).toCharArray();
			sb.append(bmp64);
			// Only slot 1 also keeps the decoded Bitmap in mPhoto; slots 2 to 4 keep just the
			// Base64 text.
			if (PICK_CAMERA1 == con) {
				mAnimal.mPhoto = bmp;
				mAnimal.mPhoto64_1 = bmp64;
			} else if (PICK_CAMERA2 == con) {
				mAnimal.mPhoto64_2 = bmp64;
			} else if (PICK_CAMERA3 == con) {
				mAnimal.mPhoto64_3 = bmp64;
			} else if (PICK_CAMERA4 == con) {
				mAnimal.mPhoto64_4 = bmp64;
			}

			System.gc();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean onReturnFromGallery(Intent data, int con) {
		
		Logger.l("onReturnFromGallery");
		// The gallery returns a content URI, which is turned into a file path so the image can be
		// read the same way as the camera file.
		Uri uri = data.getData();

		String path = getRealPathFromURI(uri);
		if (path == null)
			return false;
		File file = new File(path);

		StringBuilder sb = new StringBuilder();

		FileInputStream in;
		try {
			in = new FileInputStream(file);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
			if (bmp == null)
				return false;
			bmp.compress(Bitmap.CompressFormat.JPEG, 70, os);

			char[] bmp64 = Base64.encodeToString(os.toByteArray(), Base64.DEFAULT).toCharArray();
			sb.append(bmp64);
			if (PICK_GALLERY_IMAGES1 == con) {
				mAnimal.mPhoto = bmp;
				mAnimal.mPhoto64_1 = bmp64;
			} else if (PICK_GALLERY_IMAGES2 == con) {
				mAnimal.mPhoto64_2 = bmp64;
			} else if (PICK_GALLERY_IMAGES3 == con) {
				mAnimal.mPhoto64_3 = bmp64;
			} else if (PICK_GALLERY_IMAGES4 == con) {
				mAnimal.mPhoto64_4 = bmp64;
			}
			
			System.gc();
			return true;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks up the file path stored in the MediaStore DATA column for the picked image and returns
	 * null when the query gives no cursor. managedQuery ties the cursor's lifetime to this
	 * activity.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
}
