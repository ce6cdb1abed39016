/*
 * Writes and reads one Java-serialized object per file in the app's private storage. Both static
 * methods are synchronized on the class, so within one process a read and a write never overlap.
 * Failures are logged or printed, never thrown to the caller.
 */
package com.renvonia.objects;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileHandler {


	public final static String TAG = "fileHandler";
    public static final String CITIES_FILE_NAME = "cities";
    
	/**
	 * MODE_PRIVATE replaces any existing file of that name. The object and everything it
	 * references must be Serializable, or writeObject throws and the failure is only logged.
	 */
	public synchronized static void createObjectFile(Context context, String filename, Object object) {
		try{
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);

			ObjectOutputStream out = new ObjectOutputStream(fos);

			out.writeObject(object);
			out.close();
			fos.close();
		}catch(Exception e){
			Log.e(TAG, filename+" file not created:"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing, unreadable or cannot be deserialized, so callers
	 * cannot tell a failure from a stored null. The result must be cast by the caller.
	 */
	synchronized static public Object getObjectFromFile(Context context, String filename) {

		Object objectInFile = null;

		try{
			FileInputStream fis = context.openFileInput(filename);

			ObjectInputStream in = new ObjectInputStream(fis);

			objectInFile = in.readObject();
			in.close();
			fis.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}

		return objectInFile;

	}

}
