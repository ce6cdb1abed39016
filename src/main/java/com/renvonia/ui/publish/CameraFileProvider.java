package com.renvonia.ui.publish;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Hands the publish screens' camera file (their private CAMERA_TEMP_FILENAME) to the camera app:
 * the screens pass URI with a write grant, so the file itself stays private to the app. Not
 * exported; it serves that one file and nothing else.
 */
public class CameraFileProvider extends ContentProvider {

	public static final Uri URI = Uri.parse("content://com.renvonia.camera/camera.jpg");

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Any mode containing "w", such as "w" or "rw", opens read-write and creates the file if
		// it is missing. Every other mode is read-only.
		int access = mode.contains("w") ? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE : ParcelFileDescriptor.MODE_READ_ONLY;
		// The requested uri is not read. The name always comes from URI, resolved in the app's
		// files directory.
		return ParcelFileDescriptor.open(getContext().getFileStreamPath(URI.getLastPathSegment()), access);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public boolean onCreate() {
		// There is nothing to set up. Returning true reports the provider as loaded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
