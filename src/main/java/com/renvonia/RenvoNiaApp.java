/*
 * Holds app-wide state as the Application subclass: a name-keyed object store that screens use to
 * pass drafts and lookup lists between each other, plus the current zone, category, last search,
 * result lists, selected ad and the photo maps used while publishing. Screens reach it through
 * getInstance, and typed helpers read and write one private preferences file; saving a contact
 * also copies its fields into those preferences. Static helpers start the picker screens with
 * intent extras. loadAd fetches an ad by zone on a background thread and then opens the viewer.
 * onCreate builds the maps, lists, tracker and preferences that the other members rely on.
 */
package com.renvonia;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvonia.api.GetAd;
import com.renvonia.api.SearchMethod;
import com.renvonia.objects.Ad;
import com.renvonia.objects.Animal;
import com.renvonia.objects.AnimalLostFound;
import com.renvonia.objects.AnimalMatch;
import com.renvonia.objects.Car;
import com.renvonia.objects.Contact;
import com.renvonia.objects.FoodMarket;
import com.renvonia.objects.Nadlan;
import com.renvonia.objects.Result;
import com.renvonia.objects.SearchParam;
import com.renvonia.objects.Yad2;
import com.renvonia.ui.About;
import com.renvonia.ui.AdViewer;
import com.renvonia.ui.CustomTextView;
import com.renvonia.ui.DoubleSpinner;
import com.renvonia.ui.Favorites;
import com.renvonia.ui.LoadingProgress;
import com.renvonia.ui.Main;
import com.renvonia.ui.MultiSpinner;
import com.renvonia.ui.NewDoubleSpinner;
import com.renvonia.ui.NewMultiSpinner;
import com.renvonia.ui.SingleSpinner;
import com.renvonia.ui.publish.Publish;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RenvoNiaApp extends Application {

	/** preferences names **/
	private static final String PREF_NAME = "com.renvonia";
	/**
	 * Keys into the private preferences file opened in onCreate; the five contact keys are written
	 * by setObject whenever a contact is stored.
	 */
	public static final String PREF_USER_NAME = "name";
	public static final String PREF_CELL_NUM = "cell_num";
	public static final String PREF_CELL_PREFIX = "cell_prefix";
	public static final String PREF_PHONE_NUM = "phone_num";
	public static final String PREF_PHONE_PREFIX = "phone_prefix";
	public static final String PREF_LOGIN_SUCCESS = "login_success";
	public static final String PREF_OWN_ADS_COUNT = "ads_count";
	public static final String PREF_USERNAME_FIELD = "username";
	public static final String PREF_PASSWORD_FIELD = "password";
	public static final String PREF_RTL = "flip_rtl";
	public static final String PREF_HAS_USED_BEFORE = "has_used_before";

	/** Object list names **/
	public static final String OBJ_SELECTED_CITY = "selected_city";
	/**
	 * Keys for the mObjects store, read and written through getObject and setObject and the typed
	 * getters near the end of the class.
	 */
	public static final String OBJ_SELECTED_STREET = "selected_street";
	public static final String OBJ_CAR_PUBLISH = "car_publish";
	public static final String OBJ_CAR_ACCESSORIES = "car_accessories";
	public static final String OBJ_CAR_MAKERS = "car_makers";
	public static final String OBJ_CAR_SUBMODEL = "car_submoel";
	public static final String OBJ_CAR_GEAR_TYPES = "car_gear_types";
	public static final String OBJ_CAR_TYPES = "car_types";
	public static final String OBJ_CAR_COLORS = "car_colors";
	public static final String OBJ_NADLAN_PUBLISH = "nadlan_publish";
	public static final String OBJ_FOOD_PUBLISH = "food_publish";
	public static final String OBJ_FOOD_CATEGORIES = "food_categories";
	public static final String OBJ_FOOD_SERVING = "food_serving_types";
	public static final String OBJ_FOOD_SUBCATEGORIES = "food_subcats";
	public static final String OBJ_ANIMAL_MISSING_PUBLISH = "animal_missing";
	public static final String OBJ_ANIMAL_LOST_PUBLISH = "car_publish";
	public static final String OBJ_ANIMAL_PUBLISH = "animal_publish";
	public static final String OBJ_ANIMAL_MATCH_PUBLISH = "animal_match";
	public static final String OBJ_YAD2_PUBLISH = "yad2";
	public static final String OBJ_YAD2_CATEGORIES = "yad2_cat";
	public static final String OBJ_YAD2_SUB_CATEGORIES = "yad2_subcat";
	public static final String OBJ_YAD2_MANUFACTURES = "yad2_manufactures";
	public static final String OBJ_YAD2_TYPES = "yad2_types";
	public static final String OBJ_YAD2_CONDITIONS = "yad2_condition";
	public static final String OBJ_DISTRICTS = "districts";
	public static final String OBJ_FLOORS = "floors";
	public static final String OBJ_CONDITIONS = "conditions";
	public static final String OBJ_FURNITURE = "furniture";
	public static final String OBJ_FURNITURE_ENABLED = "furniture_boolean";
	public static final String OBJ_ACTIONS = "real_estate_actions";
	public static final String OBJ_RE_ACCESSORIES = "nadlan_accessories";
	public static final String OBJ_ANIMAL_KINDS = "animal_kinds";
	public static final String OBJ_ANIMAL_AGES = "animal_ages";
	public static final String OBJ_ANIMAL_BREEDS = "breeds";
	public static final String OBJ_ANIMAL_PEDIGREES = "animal_pedigrees";
	public static final String OBJ_CONTACT = "contact_info";
	public static final String OBJ_MY_ADS = "my_ads";

	/** Start Activity For Result variables **/
	public static final String PUBLISH_TYPE = "publish_type";

	/** category ids **/
	public static final int CATEGORY_NADLAN = 0;
	/**
	 * Zone ids passed to setZone; callGetAd switches on the first six to choose the service
	 * category and function name.
	 */
	public static final int CATEGORY_CARS = 1;
	public static final int CATEGORY_YAD2 = 2;
	public static final int CATEGORY_PROS = 3;
	public static final int CATEGORY_PETS = 4;
	public static final int CATEGORY_FOOD = 5;
	public static final int CATEGORY_PETS_MATCH = 6;
	public static final int CATEGORY_PETS_LOST = 7;
	public static final int CATEGORY_PETS_FOUND = 8;

	/** ad unit ids **/
	public static final String MAIN_BANNER_ID = "/0000000/RenvoNia_Android_Banners/RenvoNia_Android_Banners_Main";
	/**
	 * Ad unit paths used by banner and full-screen ad screens, with their timing in milliseconds
	 * below.
	 */
	public static final String STANDARD_BANNER_ID = "/0000000/RenvoNia_Android_Banners/RenvoNia_Android_Banners_Category";
	public static final String PERSONAL_FULL_SCREEN_AD = "/0000000/RenvoNia_Android_Transitions/RenvoNia_Android_Transitions_Privet";
	public static final String SPLASH_FULL_SCREEN_AD = "/0000000/RenvoNia_Android_Transitions/RenvoNia_Android_Transitions_Splash";
	public static final int FULL_SCREEN_AD_TIME = 4000;			/** msec delay **/
	public static final int AD_AUTO_REFRESH_TIME = 30000;		/** msec delay **/


	/** private variables **/
	private DBAdapter mDB;
	/**
	 * Current category zone, one of the CATEGORY_ ids.
	 */
	private int mZone;
	private ArrayList<SearchParam> mCategories;
	private SearchParam mCategory;
	private SearchMethod mLastSearch;
	/**
	 * Results collected across pages by addToResults; onCreate creates it, and clearResults only
	 * empties it, so the same list object is kept for the life of the process.
	 */
	private ArrayList<Result> mResults;
	private ArrayList<Result> mMakamResults;
	private Result mResult;
	private Ad mAd;
	/**
	 * Free-form store keyed by the OBJ_ names; a value can be any type, and each typed getter
	 * casts what it finds.
	 */
	private HashMap<String, Object> mObjects;
	private LocationTracker mLocationTracker;
	private SharedPreferences mPref;
	private boolean mReturningToHome;
	/**
	 * Photos keyed by the same int as their char-array encodings in mPhotosBase64; setBitmap
	 * always writes both maps together.
	 */
	private HashMap<Integer, Bitmap> mPhotos;
	private HashMap<Integer, char[]> mPhotosBase64;
	private Intent mStoredIntent;
	private GoogleAnalyticsTracker mTracker;

	/** menu items **/
	public static final int MENU_HOME 		= 0;
	/**
	 * Used both as item ids in onCreateOptionsMenu and as the cases in onMenuItemSelected.
	 */
	public static final int MENU_FAVORITES 	= 1;
	public static final int MENU_PUBLISH 	= 2;
	public static final int MENU_ABOUT 		= 3;
	public static final int MENU_FLIP 		= 4;
	
	/** google map extras **/
	public static final String MAP_SINGLE_RESULT_EXTRA = "single_result";
	
	/** login state **/
	public boolean isAlreadyLoggedIn = false;
	
	/**
	 * Order matters here: the tracker is started before trackPage uses it, and mPref is assigned
	 * only near the end, so preference helpers cannot be called earlier in this method.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.l("Application RenvoNia Created");
		mObjects = new HashMap<String, Object>();
		mDB = new DBAdapter(this);
		mResults = new ArrayList<Result>();
		mMakamResults = new ArrayList<Result>();
		// The device check runs once per process, and its result is kept in a static flag that
		// SearchString reads.
		SearchString.sDoReverse = shouldReverseStrings();
		mTracker = GoogleAnalyticsTracker.getInstance();
		mTracker.start("UA-0000000-0", this);
		trackPage("/app_start");
		mLocationTracker = new LocationTracker(this);
		mPhotos = new HashMap<Integer, Bitmap>();
		mPhotosBase64 = new HashMap<Integer, char[]>();
		mPref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		initImageLoader();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Logger.l("Application RenvoNia Terminated");
	}
	
	public static RenvoNiaApp getInstance(Context con) {
		// This assumes the application object is a RenvoNiaApp; any other context application makes
		// the cast throw.
		return (RenvoNiaApp)con.getApplicationContext();
	}
	
	/**
	 * Sets stub and fallback drawables plus memory and disk caching as defaults for every display.
	 * Both caches are cleared right after init, so each launch starts with no cached images.
	 */
	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.load_image)
			.showImageForEmptyUri(R.drawable.empty_image)
			.showImageOnFail(R.drawable.empty_image)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.defaultDisplayImageOptions(options)
			.build();
		ImageLoader iLoader = ImageLoader.getInstance();
		iLoader.init(config);
		iLoader.clearDiscCache();
		iLoader.clearMemoryCache();
	}
	
	/** Return the database adapter **/
	public DBAdapter getDB() {
		return mDB;
	}
	
	/** Return location tracker **/
	public LocationTracker getLocationTracker() {
		return mLocationTracker;
	}
	
	/** Set the zone (category) of the current app **/
	public void setZone(int zone) {
		mZone = zone;
	}
	
	/** Get the current category zone **/
	public int getZone() {
		return mZone;
	}
	
	/** Get the categories hierarchy **/
	public ArrayList<SearchParam> getCategories() {
		return mCategories;
	}
	
	/** Set the categories hierarchy **/
	public void setCategories(ArrayList<SearchParam> cats) {
		setCategories(cats, false);
	}
	
	/**
	 * Sorting happens after the assignment, but both names refer to the same list, so mCategories
	 * ends up sorted as well when sort is true.
	 */
	public void setCategories(ArrayList<SearchParam> cats, boolean sort) {
		mCategories = cats;
		if (sort) Collections.sort(cats);
	}
	
	/** Return the currently selected category **/
	public SearchParam getCategory() {
		return mCategory;
	}
	
	/** Set the currently selected category **/
	public void setCategory(SearchParam cat) {
		mCategory = cat;
	}
	
	/** Set the last search method **/
	public void setLastSearchMethod(SearchMethod method) {
		mLastSearch = method;
	}
	
	/** Get the last search method **/
	public SearchMethod getLastSearchMethod() {
		return mLastSearch;
	}
	
	/** Get the current results **/
	public ArrayList<Result> getResults() {
		return mResults;
	}
	
	/** Clears the results list **/
	public void clearResults() {
		mResults.clear();
	}
	
	/** Add to results **/
	public void addToResults(ArrayList<Result> results) {
		// Every incoming result whose id equals the id of the last stored result is skipped, which
		// drops an overlap between pages. lastId is read once before the loop, so ids added in
		// this call are not compared. Example: stored ids end with "17" and incoming ids are "17",
		// "18", "19"; only "18" and "19" are appended.
		if (mResults.isEmpty()) mResults.addAll(results);
		else {
			String lastId = mResults.get(mResults.size()-1).mId;
			for (Result r : results) {
				if (!r.mId.equals(lastId)) mResults.add(r);
			}
		}
	}
	
	/** Set the current result **/
	public void setResult(Result result) {
		mResult = result;
	}
	
	/** Get the current result **/
	public Result getResult() {
		return mResult;
	}
	
	/** Get the ad **/
	public Ad getAd() {
		return mAd;
	}
	
	public void setAd(Ad ad) {
		mAd = ad;
	}
	
	public void setMakamResults(ArrayList<Result> results) {
		mMakamResults = results;
	}
	
	public ArrayList<Result> getMakamResults() {
		return mMakamResults;
	}
	
	public Object getObject(String name) {
		return mObjects.get(name);
	}
	
	public void setObject(String name, Object obj) {
		// The object stays in the map even when it is null, so getObject later returns null for
		// that name.
		Logger.l("setObject("+name+","+obj+")");
		mObjects.put(name, obj);
		// Saving a contact also writes its name and phone fields to preferences, so they outlive
		// the process; a field left empty (null) is stored as "". Setting the contact to null
		// skips this block, so the stored preferences are kept.
		if (name.equals(OBJ_CONTACT) && obj != null) {
			Contact contact = (Contact)obj;
			setPrefString(PREF_USER_NAME, contact.mName);
			setPrefString(PREF_CELL_NUM, contact.mCellularNumber);
			setPrefString(PREF_CELL_PREFIX, contact.mCellularAreacode);
			setPrefString(PREF_PHONE_NUM, contact.mLandlineNumber);
			setPrefString(PREF_PHONE_PREFIX, contact.mLandlineAreacode);
		}
	}
	
	/** Clear all objects **/
	public void clearObjects() {
		mObjects.clear();
	}
	
	/** Set a string preference **/
	public void setPrefString(String pref, String value) {
		// A null value is stored as "", and other values are trimmed; commit writes synchronously.
		SharedPreferences.Editor edit = mPref.edit();
		edit.putString(pref, value == null ? "" : value.trim());
		edit.commit();
	}
	
	/** Retrieve a string preference **/
	public String getPrefString(String pref) {
		// A missing key reads as "", so callers cannot tell a missing value from an empty one.
		return mPref.getString(pref, "").trim();
	}
	
	/** Set a boolean preference **/
	public void setPrefBoolean(String pref, boolean value) {
		SharedPreferences.Editor edit = mPref.edit();
		edit.putBoolean(pref, value);
		edit.commit();
	}
	
	/** Retrieve a boolean preference **/
	public boolean getPrefBoolean(String pref) {
		return mPref.getBoolean(pref, false);
	}
	
	/** Set a long preference **/
	public void setPrefLong(String pref, long value) {
		SharedPreferences.Editor edit = mPref.edit();
		edit.putLong(pref, value);
		edit.commit();
	}
	
	/** Retrieve a long preference **/
	public long getPrefLong(String pref) {
		// A missing key reads as -1.
		return mPref.getLong(pref, -1);
	}
	
	/** Report an event to Google Analytics **/
	public void trackEvent(String cat, String action, String label, int value) {
		// Each event is dispatched right away, and any tracker exception is swallowed so analytics
		// cannot break the caller.
		try {
			Logger.l("track event: " + cat + ", " + action + ", " + label + ", " + value);
			mTracker.trackEvent(cat, action, label, value);
			mTracker.dispatch();
		}
		catch (Exception ex) {}
	}
	
	/** Report a page view **/
	public void trackPage(String page) {
		try {
			// Spaces become underscores and "/android/" is prepended; for example, "search
			// results" is sent as "/android/search_results".
			final String s = page.replace(" ", "_");
			Logger.l("track page: " + s);
			mTracker.trackPageView("/android/" + s);
			mTracker.dispatch();
		}
		catch (Exception ex) {}
	}
	
	/**
	 * Opens SingleSpinner for a result; values go in "left" and the preselected index in
	 * "left_selected".
	 */
	public static void startSingleSelect(Activity activity, int requestCode, String[] values, int selectedIndex) {
		final Intent intent = new Intent(activity, SingleSpinner.class);
	    intent.putExtra("left", values);
	    intent.putExtra("left_selected", selectedIndex);
	    activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Same as the overload above, with the "bold_left" extra holding the indexes shown in bold.
	 */
	public static void startSingleSelect(Activity activity, int requestCode, String[] values, int selectedIndex, int[] boldValues) {
		final Intent intent = new Intent(activity, SingleSpinner.class);
	    intent.putExtra("left", values);
	    intent.putExtra("left_selected", selectedIndex);
	    intent.putExtra("bold_left", boldValues);
	    activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Opens DoubleSpinner with two value lists, their titles and one preselected index for each
	 * side.
	 */
	public static void startDoubleSelect(Activity activity, int requestCode, String leftTitle, String rightTitle, String[] left, String[] right, int selectedLeft, int selectedRight) {
		Intent intent = new Intent(activity, DoubleSpinner.class);
	    intent.putExtra("left", left);
	    intent.putExtra("right", right);
	    intent.putExtra("left_title", leftTitle);
	    intent.putExtra("right_title", rightTitle);
	    intent.putExtra("left_selected", selectedLeft);
	    intent.putExtra("right_selected", selectedRight);
	    activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The left list and title map to the "to" extras and the right ones to "from"; the titles here
	 * are string resource ids, not text.
	 */
	public static void startNewDoubleSelect(Activity activity, int requestCode, int leftTitle, int rightTitle, String[] left, String[] right, int selectedLeft, int selectedRight) {
		Intent intent = new Intent(activity, NewDoubleSpinner.class);
	    intent.putExtra("to", left);
	    intent.putExtra("from", right);
	    intent.putExtra("to_title", leftTitle);
	    intent.putExtra("from_title", rightTitle);
	    intent.putExtra("to_selected", selectedLeft);
	    intent.putExtra("from_selected", selectedRight);
	    activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Converts each parameter to its mName for display; the picker returns an index into this same
	 * order.
	 */
	public static void startSingleSelect(Activity activity, int requestCode, ArrayList<SearchParam> values, int selectedIndex, int[] boldValues) {
		String[] strValues = new String[values.size()];
		for (int i=0; i<values.size(); i++) strValues[i] = values.get(i).mName;
		startSingleSelect(activity, requestCode, strValues, selectedIndex, boldValues);
	}
	
	/**
	 * With a null list no picker is started; a short notice is shown instead.
	 */
	public static void startSingleSelect(Activity activity, int requestCode, ArrayList<SearchParam> values, int selectedIndex) {
		if (values != null) {
			String[] strValues = new String[values.size()];
			for (int i=0; i<values.size(); i++) {
				strValues[i] = values.get(i).mName;
				Log.d("test2", "name=" + strValues[i]);
			}
			startSingleSelect(activity, requestCode, strValues, selectedIndex);
		}
		else
			Toast.makeText(activity, "עליך למלא את הטופס מההתחלה", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Turns the selected parameters into indexes into values by matching mId, in the order of
	 * values. Example: values with ids a, b, c and selected c, a give the indexes [0, 2]. A
	 * duplicate in selected adds its index twice.
	 */
	public static void startMultiSelect(Activity activity, int requestCode, ArrayList<SearchParam> values, ArrayList<SearchParam>  selected) {
		String[] strValues = new String[values.size()];
		ArrayList<Integer> selectedint = new ArrayList<Integer>();
		for (int i=0; i<values.size(); i++) {
			strValues[i] = values.get(i).mName;
			if (selected != null) {
				for (int j = 0; j < selected.size(); j++) {
					if (values.get(i).mId.equals(selected.get(j).mId))
						selectedint.add(i);
				}
			}
		}
		int[] array = new int[selectedint.size()];
		for (int i=0; i<array.length; i++) {
			array[i] = selectedint.get(i);
		}
		Intent intent = new Intent(activity, MultiSpinner.class);
	    intent.putExtra("left", strValues);
	    intent.putExtra("left_selected", array);
	    activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Builds the same names and indexes as startMultiSelect but opens NewMultiSpinner.
	 */
	public static void startNewMultiSelect(Activity activity, int requestCode, ArrayList<SearchParam> values, ArrayList<SearchParam>  selected) {
		String[] strValues = new String[values.size()];
		ArrayList<Integer> selectedint = new ArrayList<Integer>();
		for (int i=0; i<values.size(); i++) {
			strValues[i] = values.get(i).mName;
			if (selected != null) {
				for (int j = 0; j < selected.size(); j++) {
					if (values.get(i).mId.equals(selected.get(j).mId))
						selectedint.add(i);
				}
			}
		}
		int[] array = new int[selectedint.size()];
		for (int i=0; i<array.length; i++) {
			array[i] = selectedint.get(i);
		}
		Intent intent = new Intent(activity, NewMultiSpinner.class);
	    intent.putExtra("left", strValues);
	    intent.putExtra("left_selected", array);
	    activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The same name array is passed for both sides, so the two pickers list identical options.
	 */
	public static void startDoubleSelect(Activity activity, int requestCode, String leftTitle, String rightTitle, ArrayList<SearchParam> values, int selectedLeft, int selectedRight) {
		String[] strValues = new String[values.size()];
		for (int i=0; i<values.size(); i++) strValues[i] = values.get(i).mName;
		startDoubleSelect(activity, requestCode, leftTitle, rightTitle, strValues, strValues, selectedLeft, selectedRight);
	}
	
	public static void startNewDoubleSelect(Activity activity, int requestCode, int leftTitle, int rightTitle, ArrayList<SearchParam> values, int selectedLeft, int selectedRight) {
		String[] strValues = new String[values.size()];
		for (int i=0; i<values.size(); i++) strValues[i] = values.get(i).mName;
		startNewDoubleSelect(activity, requestCode, leftTitle, rightTitle, strValues, strValues, selectedLeft, selectedRight);
	}
	
	/**
	 * Scans for the first character in the Unicode Hebrew letter range, alef through tav, which
	 * includes the final forms; null or empty text gives false.
	 */
	public static boolean hasHebChars(CharSequence text) {
		boolean hasHeb = false;
		if (text != null) {
			for (int i=0; i<text.length(); i++) {
				char ch = text.charAt(i);
				if (ch >= 'א' && ch <= 'ת') {
					hasHeb = true;
					break;
				}
			}
		}
		return hasHeb;
	}
	
	/**
	 * Returns defLayout; froyoLayout is not read.
	 */
	public static int getLayout(int defLayout, int froyoLayout) {
		return defLayout;
	}
	
	public static void initHomeButton(final Activity activity) {
		View button = activity.findViewById(R.id.renvonia);
		// Screens without the renvonia view get no handler. A click marks a return home and then
		// closes the current screen.
		if (button != null)
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getInstance(activity).returnHome();
					activity.finish();
				}
			});
	}
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	public boolean isNetworkAvail() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}
	
	/**
	 * Writes to the app's private files area with MODE_PRIVATE, so an existing file of that name
	 * is replaced. Failures are swallowed, and the caller gets no signal.
	 */
	public void saveTextFile(String fileName, String data) {
		Logger.l("Save text file " + fileName);
		try {
			FileOutputStream output = openFileOutput(fileName, MODE_PRIVATE);
			if (output != null) {
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output));
				writer.write(data);
				writer.close();
			}
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Left-pads values below ten to two digits, for example 5 gives "05" and 12 gives "12".
	 */
	public static String pad(int num) {
		return num < 10 ? ("0" + num) : "" + num;
	}
	
	/**
	 * The whole string is shown first and the postfix is hidden, so if the split throws, the view
	 * keeps the unsplit text. On success the first part replaces the text and the second part is
	 * shown in the postfix view.
	 */
	public static void setTextViews(String str, TextView text, TextView textPostfix) {
			text.setText(str);
			textPostfix.setVisibility(View.GONE);
			try {
				String[] ret = SearchString.splitDigitsStartText(str);
				text.setText(ret[0]);
				textPostfix.setText(ret[1]);
				textPostfix.setVisibility(View.VISIBLE);
			}
			catch (Exception ex) {
			}
	}
	
	/**
	 * A null address is invalid; otherwise the whole string must match the platform email pattern.
	 */
	public boolean isEmailValid(String email) {
		if (email == null) return false;
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * The dialog cannot be cancelled by the user, so it closes only when code dismisses it, and
	 * onDone runs on that dismissal when it is not null.
	 */
	public static Dialog showLoadingProgress(Activity activity, final Runnable onDone) {
		final Dialog d = new Dialog(activity, R.style.Dialog);
		d.setContentView(R.layout.progress_dialog);
		d.setCancelable(false);
		d.show();
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onDone != null) onDone.run();
			}
		});
		return d;
	}
	
	/**
	 * Without a network only a toast is shown. Otherwise the stored ad is cleared, a progress
	 * indicator is given onLoadAdDone as its completion task, and a worker thread fetches the ad.
	 * setAd runs before progress.done(), so the completion step can read the new ad through getAd.
	 */
	public void loadAd(final Activity activity, final String id, final int index) {
		if (!isNetworkAvail()) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
		}
		else {
			Logger.l("Start load ad");
			setAd(null);
			final LoadingProgress progress = new LoadingProgress(activity);
			progress.start(new Runnable() {
				@Override
				public void run() {
					onLoadAdDone(activity, index);
				}
			}, getString(R.string.loading));
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Ad ad = callGetAd(id);
					setAd(ad);
					progress.done();
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Picks the service category and function name from the current zone; zones other than the
	 * first six leave both strings empty. GetAd's call() runs on the calling thread, which is why
	 * loadAd calls this from a worker thread.
	 */
	public Ad callGetAd(String id) {
		String cat = "";
		String funcName = "";
		switch (getZone()) {
		case CATEGORY_NADLAN: cat = "IphoneRenvoNiaRealEstate"; funcName = "GetRealEstateAdById"; break;
		case CATEGORY_CARS: cat = "IphoneRenvoNiaCars"; funcName = "GetCarAdById"; break;
		case CATEGORY_YAD2: cat = "IphoneRenvoNiaSecondHand"; funcName = "GetSecondHandAdById"; break;
		case CATEGORY_PROS: cat = "IphoneRenvoNiaSpecialists"; funcName = "GetSpecialistAdById"; break;
		case CATEGORY_PETS: cat = "IphoneRenvoNiaAnimals"; funcName = "GetAnimalAdById"; break;
		case CATEGORY_FOOD: cat = "IphoneRenvoNiaFoodMarket"; funcName = "GetAdsByIdArray"; break;
		}
		GetAd getAd = new GetAd(this, cat, funcName, id);
		getAd.call();
		return getAd.getAd();
	}
	
	/**
	 * A null ad, or one with no values, gives a failure toast; otherwise AdViewer opens with the
	 * index passed to loadAd.
	 */
	private void onLoadAdDone(Activity activity, int index) {
		Ad ad = getAd();
		if (ad == null || ad.mValues.isEmpty())
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
		else {
			Intent intent = new Intent(activity, AdViewer.class);
			intent.putExtra("ad_index", index);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * Sets a flag that stays set until returnedHome clears it; initHomeButton sets it before
	 * closing a screen.
	 */
	public void returnHome() {
		mReturningToHome = true;
	}
	
	public void returnedHome() {
		mReturningToHome = false;
	}
	
	public boolean isReturningHome() {
		return mReturningToHome;
	}
	
	public void onCreateOptionsMenu(Menu menu) {
		// Item order values 1 to 5 fix the display order, and the item ids are the MENU_
		// constants.
		menu.add(0, MENU_HOME, 1, "ראשי").setIcon(R.drawable.menu_home);
		menu.add(0, MENU_FAVORITES, 2, "אזור אישי").setIcon(R.drawable.menu_favorites);
		menu.add(0, MENU_PUBLISH, 3, "פרסם מודעה").setIcon(R.drawable.menu_publish);
		menu.add(0, MENU_ABOUT, 4, "אודות").setIcon(R.drawable.menu_about);
		menu.add(0, MENU_FLIP, 5, "הפוך").setIcon(R.drawable.menu_flip);
	}
	
	/**
	 * Home, favorites, publish and about each open their screen unless the current activity is
	 * already that screen. Flip toggles PREF_RTL and restarts the current activity with its
	 * original extras so the new layout direction is applied. The method returns true for every
	 * item.
	 */
	public boolean onMenuItemSelected(Activity activity, int featureId, MenuItem item) {
		Intent intent = null;
        switch (item.getItemId()) {
        case MENU_HOME:
        	if (!(activity instanceof Main)) intent = new Intent(activity, Main.class);
        	break;
		case MENU_FAVORITES:
			if (!(activity instanceof Favorites)) intent = new Intent(activity, Favorites.class);
			break;
		case MENU_PUBLISH:
			if (!(activity instanceof Publish)) intent = new Intent(activity, Publish.class);
			break;
		case MENU_ABOUT:
			if (!(activity instanceof About)) intent = new Intent(activity, About.class);
			break;
		case MENU_FLIP:
			setPrefBoolean(PREF_RTL, !getPrefBoolean(PREF_RTL));
			intent = new Intent(activity, activity.getClass());
			activity.finish();
			intent.putExtras(activity.getIntent());
			break;
		}
        if (intent != null) activity.startActivity(intent);
        return true;
	}
	
	/** Whether Hebrew strings must be reversed on this device **/
	private boolean shouldReverseStrings() {
		// The checks run in order and the first match decides.
		String device = Build.DEVICE;
		String display	= Build.DISPLAY;
		String product = Build.PRODUCT;
		boolean retVal = false;
		
		if (product != null && product.contains("htc_hero")) 
			retVal = !display.contains("ERE27");
		else if (display != null && display.contains("htc_sapphire")) 	
			retVal = true;
		else if (product != null && product.contains("passion")) 	
			retVal = true;
		else if (product != null && product.equals("dream_devphone")) 
			retVal = true;
		else if (product != null && product.equals("sdk")) 
			retVal = true;
		else if (device != null && device.equals("GT-I5700"))
			retVal = true;
		else if (display != null && product != null && display.equals("ERD79") && product.equals("htc_legend"))
			retVal = true;
		
		return retVal;
	}
	
	/**
	 * Overwrites any earlier photo stored under the same key in both maps.
	 */
	public void setBitmap(int con, Bitmap bmp, char[] bmp64) {
		mPhotos.put(con, bmp);
		mPhotosBase64.put(con, bmp64);
	}
	
	public HashMap<Integer, Bitmap> getBitmaps() {
		return mPhotos;
	}
	
	public HashMap<Integer, char[]> getBitmapBases() {
		return mPhotosBase64;
	}
	
	public void storeIntent(Intent intent) {
		mStoredIntent = intent;
	}
	
	public Intent getStoredIntent() {
		return mStoredIntent;
	}
	
	public void clearBitmaps() {
		// New maps replace the old ones, so a map taken earlier from getBitmaps or getBitmapBases
		// keeps its old contents.
		mPhotos = new HashMap<Integer, Bitmap>();
		mPhotosBase64 = new HashMap<Integer, char[]>();
		System.gc();
	}
	
	public Contact getContact(boolean remove) {
    	// Each typed getter casts the stored value, so an object of another type under this name
    	// throws ClassCastException. With remove set, the slot is set to null after it is read;
    	// for the contact, its preferences stay as they were.
    	Contact contact = (Contact)getObject(OBJ_CONTACT);
    	if (remove) setObject(OBJ_CONTACT, null);
    	return contact;
    }
    
    public Animal getAnimal(boolean remove) {
    	Animal animal = (Animal)getObject(OBJ_ANIMAL_PUBLISH);
    	if (remove) setObject(OBJ_ANIMAL_PUBLISH, null);
    	return animal;
    }
    
    public AnimalLostFound getLostFoundAnimal(boolean remove) {
    	AnimalLostFound animal = (AnimalLostFound)getObject(OBJ_ANIMAL_MISSING_PUBLISH);
    	if (remove) setObject(OBJ_ANIMAL_MISSING_PUBLISH, null);
    	return animal;
    }
    
    public AnimalMatch getMatchAnimal() {
    	// Returns null; the stored match draft is read through getAnimalMatch.
    	return null;
    }
    
    public Car getCar(boolean remove) {
    	Car car = (Car)getObject(OBJ_CAR_PUBLISH);
    	if (remove) setObject(OBJ_CAR_PUBLISH, null);
    	return car;
    }
    
    public Nadlan getNadlan(boolean remove) {
    	Nadlan nadlan = (Nadlan)getObject(OBJ_NADLAN_PUBLISH);
    	if (remove) setObject(OBJ_NADLAN_PUBLISH, null);
    	return nadlan;
    }
    
    public FoodMarket getFoodMarket(boolean remove) {
    	FoodMarket fm = (FoodMarket)getObject(OBJ_FOOD_PUBLISH);
    	if (remove) setObject(OBJ_FOOD_PUBLISH, null);
    	return fm;
    }
    
    public AnimalMatch getAnimalMatch(boolean remove) {
    	AnimalMatch am = (AnimalMatch)getObject(OBJ_ANIMAL_MATCH_PUBLISH);
    	if (remove) setObject(OBJ_ANIMAL_MATCH_PUBLISH, null);
    	return am;
    }
    
    public Yad2 getYad2(boolean remove) {
        Yad2 yad2 = (Yad2)getObject(OBJ_YAD2_PUBLISH);
        if (remove) setObject(OBJ_YAD2_PUBLISH, null);
        return yad2;
    }

    /**
     * Null, empty, the text "null" and "0" all show the choose prompt; so does any exception while
     * setting the text.
     */
    public void setValueEdit(CustomTextView textview, String string) {
        try {
	        if (string == null || TextUtils.isEmpty(string) || string.equals("null") || string.equals("0"))
	        	textview.setText(R.string.choose);
	        else
				textview.setText(string);
        } catch (Exception e) {
			e.printStackTrace();
			textview.setText(R.string.choose);
		}
    }
    
    /**
     * A null view is ignored, and a missing, empty or "0" name shows the choose prompt.
     */
    public void setValueEditParam(CustomTextView textview, SearchParam param) {
        if (textview != null) {
			if (param == null || param.mName == null || param.mName.equals("") || param.mName.equals("0")) {
				textview.setText(R.string.choose);
			} else {
				textview.setText(param.mName);
			}
        }
    }
}
