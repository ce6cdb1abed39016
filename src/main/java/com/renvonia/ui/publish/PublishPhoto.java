/*
 * Lets the user attach up to four photos for a listing, each taken with the camera or picked from
 * the gallery. Tapping a slot opens a two-item dialog, records that slot in mSelectedView and
 * starts the chosen activity with a request code that encodes both the source and the slot.
 * onActivityResult sends the result to a decoder, which downsamples the image, re-encodes it as
 * JPEG and Base64, and passes both forms to the application object. The slot's label changes only
 * if that succeeds. The next button starts whatever intent the application object has stored.
 */
package com.renvonia.ui.publish;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.ui.BaseActivity;
import com.renvonia.ui.CustomTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PublishPhoto extends BaseActivity {

	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static Activity sThis;
	/**
	 * Name of a file in the app's private storage. It is emptied before each capture and read back
	 * by onReturnFromCamera.
	 */
	private static final String CAMERA_TEMP_FILENAME = "camera.jpg";
	
	private LinearLayout mPic1Layout;
	private LinearLayout mPic2Layout;
	private LinearLayout mPic3Layout;
	private LinearLayout mPic4Layout;
	private CustomTextView mPhoto1Value;
	private CustomTextView mPhoto2Value;
	private CustomTextView mPhoto3Value;
	private CustomTextView mPhoto4Value;
    private RenvoNiaApp mApp; 
	
    /**
     * Slot layout that was tapped last. onPhotoClick sets it, it survives recreation as its view
     * id, and onActivityResult needs it to update that slot's label.
     */
    private View mSelectedView;
	
	/**
	 * Camera codes are even and gallery codes are odd, so slot n maps to camera 2n+2 and gallery
	 * 2n+1. For example, slot 3 uses 8 and 7.
	 */
	private static final int PICK_CAMERA1 = 4;
	private static final int PICK_CAMERA2 = 6;
	private static final int PICK_CAMERA3 = 8;
	private static final int PICK_CAMERA4 = 10;
	private static final int PICK_GALLERY_IMAGES1 = 3;
	private static final int PICK_GALLERY_IMAGES2 = 5;
	private static final int PICK_GALLERY_IMAGES3 = 7;
	private static final int PICK_GALLERY_IMAGES4 = 9;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.photo_publish);

    	sThis = this;
    	
        //get the application object
        mApp = RenvoNiaApp.getInstance(this);
        // made anew while the camera or gallery was in front: the photos taken stay, and the result goes to its slot
        if (savedInstanceState == null)
        	mApp.clearBitmaps();
        else
        	mSelectedView = findViewById(savedInstanceState.getInt("selected_view"));

    	initLayout();
    	initButtons();
    	initValues();
    	
    }
    
	@Override
    public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is stored if no slot has been tapped yet.
		if (mSelectedView != null)
			outState.putInt("selected_view", mSelectedView.getId());
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		Logger.l("onActivityResult " + requestCode + ", " + resultCode);
        // if we are here, everything processed successfully.
        if (resultCode == RESULT_OK) {
        	// if we were here, we are coming from camera's Intent 
        	if(PICK_CAMERA1 == requestCode || PICK_CAMERA2 == requestCode || PICK_CAMERA3 == requestCode || PICK_CAMERA4 == requestCode){
        		// The label changes only when the image was decoded and handed to the application
        		// object.
        		if (onReturnFromCamera(requestCode))
        			((TextView) mSelectedView.findViewById(R.id.value)).setText("נבחרה תמונה");
        	} 
        	// if we were here, we are coming from gallery's Intent
        	else if (PICK_GALLERY_IMAGES1 == requestCode || PICK_GALLERY_IMAGES2 == requestCode || PICK_GALLERY_IMAGES3 == requestCode || PICK_GALLERY_IMAGES4 == requestCode)
            {
         		if (onReturnFromGallery(data, requestCode))
         			((TextView) mSelectedView.findViewById(R.id.value)).setText("נבחרה תמונה");
            }
        }
    }

	private void initValues() {
		
	}

	private void initLayout() {
		mPic1Layout = (LinearLayout) findViewById(R.id.photo1);
		mPic2Layout = (LinearLayout) findViewById(R.id.photo2);
		mPic3Layout = (LinearLayout) findViewById(R.id.photo3);
		mPic4Layout = (LinearLayout) findViewById(R.id.photo4);
		LinearLayout next = (LinearLayout) findViewById(R.id.next);
		
		mPhoto1Value = (CustomTextView) mPic1Layout.findViewById(R.id.value);
		mPhoto2Value = (CustomTextView) mPic2Layout.findViewById(R.id.value);
		mPhoto3Value = (CustomTextView) mPic3Layout.findViewById(R.id.value);
		mPhoto4Value = (CustomTextView) mPic4Layout.findViewById(R.id.value);
		
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(mApp.getStoredIntent());
			}
		});

	}

	private void initButtons() {
		mPic1Layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Each layout passes its fixed slot number 1 to 4, which onPhotoClick turns into a
				// request code.
				onPhotoClick(view, 1);
			}
        });

		mPic2Layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				onPhotoClick(view, 2);
			}
        });

		mPic3Layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				onPhotoClick(view, 3);
			}
        });

		mPic4Layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				onPhotoClick(view, 4);
			}
        });
	}
	
	private void onPhotoClick(final View view, final int con) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("בחר תמונה באמצעות");
		
		final CharSequence[] items = {"מצלמה", "גלריה"};
	    // This is recorded before the dialog opens, so the result that arrives later can find the
	    // slot it belongs to.
	    mSelectedView = view;
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int item) {
	    		switch (item){
	    		case 0: {
					Intent iFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// Opening and closing the stream creates or truncates the private file. If
						// nothing writes to it afterwards, decoding finds an empty file, returns
						// null and reports failure instead of reusing an earlier photo.
						FileOutputStream os = openFileOutput(CAMERA_TEMP_FILENAME, MODE_PRIVATE);
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			
					iFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, CameraFileProvider.URI);
					// The camera app needs write permission on the provider URI to save its
					// capture there.
					iFromCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					if(1 == con){
						startActivityForResult(iFromCamera, PublishPhoto.PICK_CAMERA1);
					}
					else if(2 == con){
						startActivityForResult(iFromCamera, PublishPhoto.PICK_CAMERA2);
					}
					else if(3 == con){
						startActivityForResult(iFromCamera, PublishPhoto.PICK_CAMERA3);
					}
					else if(4 == con){
						startActivityForResult(iFromCamera, PublishPhoto.PICK_CAMERA4);
					}
	    		
					break;
	    		}
	    		case 1: {
	            	// The gallery case comes last in the switch, so it needs no break.
	            	Intent iFromSD = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			
					if(1 == con){
						startActivityForResult(iFromSD, PublishPhoto.PICK_GALLERY_IMAGES1);
					}
					else if(2 == con){
						startActivityForResult(iFromSD, PublishPhoto.PICK_GALLERY_IMAGES2);
					}
					else if(3 == con){
						startActivityForResult(iFromSD, PublishPhoto.PICK_GALLERY_IMAGES3);
					}
					else if(4 == con){
						startActivityForResult(iFromSD, PublishPhoto.PICK_GALLERY_IMAGES4);
					}
	    		}
	    		}
	    	}
	    });
	    builder.show();	
	}
	
    private boolean onReturnFromCamera(int con) {
        Logger.l("onReturnFromCamera");
    
        // Resolves the same private file that onPhotoClick emptied before starting the camera.
        File file = getFileStreamPath(CAMERA_TEMP_FILENAME);
            
        StringBuilder sb = new StringBuilder();
        FileInputStream inputStream = null;
        try {
            Bitmap bmp;
            inputStream = new FileInputStream(file);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.outHeight = 100;
            opt.outWidth = 100;
            // Decodes at a quarter of the width and height. For example, a 4000x3000 photo becomes
            // 1000x750, which is one sixteenth of the pixels.
            opt.inSampleSize = 4;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bmp = BitmapFactory.decodeStream(inputStream, null, opt);
            if (bmp == null)
            	return false;
            // Re-encodes as JPEG at quality 70, then turns it into Base64 text with the DEFAULT
            // flags, which wrap the output into lines.
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, output);
            char[] bmp64 = Base64.encodeToString(output.toByteArray(),
                Base64.DEFAULT).toCharArray();

            sb.append(bmp64);
            
            // The key passed here is the request code, not the slot number. For example, a camera
            // photo for slot 2 is stored under 6. Both the bitmap and its encoded text are handed
            // over.
            mApp.setBitmap(con, bmp, bmp64);
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // A missing or unreadable file ends here, so the caller leaves the label unchanged.
        return false;
	}
    
    private boolean onReturnFromGallery(Intent data, int con) {
        Logger.l("onReturnFromGallery");
    
        File file = null;
        // The gallery returns a content URI, which is resolved to a file path through the
        // MediaStore DATA column. A null path counts as failure.
        String path = getRealPathFromURI(data.getData());
        if (path == null)
        	return false;
        file = new File(path);
            
        StringBuilder sb = new StringBuilder();
        FileInputStream inputStream = null;
        try {
            Bitmap bmp;
            inputStream = new FileInputStream(file);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.outHeight = 100;
            opt.outWidth = 100;
            opt.inSampleSize = 4;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bmp = BitmapFactory.decodeStream(inputStream, null, opt);
            if (bmp == null)
            	return false;
            bmp.compress(Bitmap.CompressFormat.JPEG, 70, output);
            char[] bmp64 = Base64.encodeToString(output.toByteArray(),
                Base64.DEFAULT).toCharArray();

            sb.append(bmp64);

            mApp.setBitmap(con, bmp, bmp64);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Only a missing file is caught here. Any other failure returns false through the
        // null-bitmap check.
        return false;
    }
    
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // managedQuery ties the cursor to this activity's lifecycle. A null cursor yields a null
        // path.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null)
        	return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read, because a single picked URI is expected to match one image.
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
}
