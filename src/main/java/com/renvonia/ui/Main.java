/*
 * Home screen: category tiles plus a search for ads near the device's last known location. Every
 * tile uses the same touch pattern: press shows the pressed background, release restores it, and
 * the tile acts only if the release is on the view that got the press. Zone tiles download their
 * category list on a worker thread and, when LoadingProgress calls back, open CategoryList or show
 * a failure toast. The food tile and three preset second-hand tiles open their search screens
 * directly. makamClicked searches near the last location on a worker thread, stores the results,
 * zone, category and searcher in RenvoNiaApp, then opens the map. RenvoNiaApp holds all state
 * passed between screens.
 */
package com.renvonia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.animals.GetAnimalsKinds;
import com.renvonia.api.cars.GetCarTypes;
import com.renvonia.api.pros.GetSpecialistsCategories;
import com.renvonia.api.re.GetREActions;
import com.renvonia.api.re.RESearcher;
import com.renvonia.api.yad2.GetSecondHandCategories;
import com.renvonia.objects.Result;
import com.renvonia.objects.SearchParam;

import java.util.ArrayList;

public class Main extends BaseActivity {
	
	/**
	 * Request code for the location-settings screen; onActivityResult retries the nearby search
	 * when that screen returns with location now on.
	 */
	private static final int REQUEST_GPS = 1000;
	/**
	 * Keys of intent string extras that fill each tile's ads_count label; a missing extra leaves
	 * that label empty.
	 */
	private static final String EXTRA_RE_AD_COUNT = "RealEstate";
	private static final String EXTRA_CARS_AD_COUNT = "Cars";
	private static final String EXTRA_YAD2_AD_COUNT = "SecondHand";
	private static final String EXTRA_PROS_AD_COUNT = "Specialists";
	private static final String EXTRA_PETS_AD_COUNT = "Animals";
	private static final String EXTRA_HOME_AD_COUNT = "HomeAndGarden";
	private static final String EXTRA_FOOD_AD_COUNT = "FoodMarket";
	private static final String EXTRA_GAC_AD_COUNT = "GadgetAndCell";
	private static final String EXTRA_MAC_AD_COUNT = "MotherAndChild";

	/**
	 * The tile being pressed, shared by all tile listeners; its tag holds the released background
	 * to restore on release.
	 */
	private View mClickedButton;
	private RenvoNiaApp mApp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initBanner();
		mApp = RenvoNiaApp.getInstance(this);
		initZones();
		// The flag is set on first launch whatever the API level, so the first-time dialog can
		// show at most once, and only below ICE_CREAM_SANDWICH.
		if (!mApp.getPrefBoolean("has_used_before")) {
			mApp.setPrefBoolean("has_used_before", true);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				showFullDialog(R.string.first_time_title, R.string.first_time_message, null);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mApp.returnedHome();
	}
	
    @Override
    public void onPause() {
    	super.onPause();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("BaseActivity", "requestCode: " + requestCode);
		if(requestCode == REQUEST_GPS) {
			// Retries only if location is now enabled, whatever the result code; null is passed
			// because makamClicked never reads its view.
			if(mApp.getLocationTracker().isLocationEnabled()) {
				makamClicked(null);
			}
		}
	}
	
	/**
	 * Stops with a toast when there is no network, or with the settings dialog when location is
	 * off. Otherwise it shows a progress dialog and runs the search on a worker thread.
	 */
	public void makamClicked(View v) {
		if (!mApp.isNetworkAvail()) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mApp.getLocationTracker().isLocationEnabled()) {
			showNoLocationDialog();
			return;
		}
		Logger.l("Start loading makam");
		// Shown before the thread starts, so the thread's done() always finds a dialog to dismiss,
		// which runs onLoadMakamDone unless the user cancelled.
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
				onLoadMakamDone();
			}
		}, "מחפש");
		// The old results go first, so a search with no known location shows none of them as near.
		mApp.clearResults();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// -1.0 marks an unknown position; a missing location or an exception keeps both at
				// -1.0, and the search below is skipped.
				double latitude = -1.0;
				double longitude = -1.0;
				try {
					Location loc = mApp.getLocationTracker().getLastLocation();
					if (null != loc) {
						latitude = loc.getLatitude();
						longitude = loc.getLongitude();
						Logger.l("found location: " + latitude + ", " + longitude);
					} else {
						Logger.l("Could not find current location");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.l("lat="+latitude+", lng="+longitude);
				if (-1.0 != latitude && -1.0 != longitude) {
					// Cleared again on the worker thread just before adding, so the stored list
					// holds only this search's results.
					mApp.clearResults();
					// Longitude is passed before latitude.
					RESearcher getSell = new RESearcher(mApp, "1", longitude, latitude);
					getSell.call();
					ArrayList<Result> sellResults = getSell.getResults();
					Log.d("test44", "results="+sellResults.size());
					for (int i = 0; i < sellResults.size(); ++i) {
						sellResults.get(i).mMakamTag = 0;
					}
					mApp.addToResults(sellResults);
					// The zone and a fixed category whose id "1" matches the searcher's first
					// argument are stored with the searcher, which becomes the last search method.
					mApp.setZone(RenvoNiaApp.CATEGORY_NADLAN);
					SearchParam cat = new SearchParam();
					cat.mId = "1";
					cat.mName = "למכירה";
					cat.mParentId = "0";
					cat.mSortOrder = "0";
					mApp.setCategory(cat);
					mApp.setLastSearchMethod(getSell);
				}
				// Called whether or not a search ran; with no location the results stay cleared,
				// and onLoadMakamDone shows the no-ads toast.
				progress.done();
			}
		});
		t.start();
	}
	
	private void onLoadMakamDone() {
		// Runs from the dialog's dismiss listener. The map gets centre extras only if a last
		// location is still available now.
		if (mApp.getResults() != null && !mApp.getResults().isEmpty()) {
			Intent i = new Intent(this, GoogleMapActivity.class);
			Location loc = mApp.getLocationTracker().getLastLocation();
			if (loc != null) {
				i.putExtra("center_lat", loc.getLatitude());
				i.putExtra("center_long", loc.getLongitude());
			}
			startActivity(i);
		} else {
			Toast.makeText(this, "לא נמצאו מודעות באזור", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showNoLocationDialog() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.location_not_enabled_title)
			.setMessage(R.string.location_not_enabled)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Opened for a result, so onActivityResult can check the setting when the user
					// comes back.
					Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(i, REQUEST_GPS);
				}
			})
			.setNegativeButton(R.string.no, null)
			.create()
			.show();
	}
	
	/**
	 * Down: shows pressedRes and records the view, with releasedRes in its tag. Up: restores the
	 * recorded view, then loads the zone if it is this same view. Any other action returns false.
	 * Example: down on the cars tile, then up on it, restores cat_cars and calls loadCategories
	 * with CATEGORY_CARS.
	 */
	private void setZoneTouchListener(final int zone, View catView, final int releasedRes, final int pressedRes) {
		catView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(pressedRes);
					// The released resource is stored on the view itself, so the up handler can
					// restore whichever tile was pressed.
					mClickedButton = v;
					mClickedButton.setTag(releasedRes);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					if (mClickedButton != null) {
						Integer release = (Integer) mClickedButton.getTag();
						mClickedButton.setBackgroundResource(release);
					}
					if (mClickedButton == v) {
						loadCategories(zone);
					}
					// Cleared after each release, so a release that follows no press does nothing.
					mClickedButton = null;
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Same press pattern as setZoneTouchListener, but a release sets the food zone and opens
	 * SearchFood with no download.
	 */
	private void setFoodCatTouchListener(View catView, final int releasedRes, final int pressedRes) {
		catView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(pressedRes);
					mClickedButton = v;
					mClickedButton.setTag(releasedRes);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					if (mClickedButton != null) {
						Integer release = (Integer) mClickedButton.getTag();
						mClickedButton.setBackgroundResource(release);
					}
					if (mClickedButton == v) {
						mApp.setZone(RenvoNiaApp.CATEGORY_FOOD);
						startActivity(new Intent(Main.this, SearchFood.class));
					}
					mClickedButton = null;
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Same press pattern. A release builds a top-level category (parent "0") from the given id,
	 * name and sort order, stores it with the second-hand zone and opens SearchYad2 with no
	 * download.
	 */
	private void setYad2CatTouchListener(View catView, final int releasedRes, final int pressedRes, final String id, final String name, final String sortOrder) {
		catView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(pressedRes);
					mClickedButton = v;
					mClickedButton.setTag(releasedRes);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					if (mClickedButton != null) {
						Integer release = (Integer) mClickedButton.getTag();
						mClickedButton.setBackgroundResource(release);
					}
					if (mClickedButton == v) {
						SearchParam cat = new SearchParam();
						cat.mId = id;
						cat.mName = name;
						cat.mParentId = "0";
						cat.mSortOrder = sortOrder;
						mApp.setCategory(cat);
						mApp.setZone(RenvoNiaApp.CATEGORY_YAD2);
						Intent i = new Intent(Main.this, SearchYad2.class);
						startActivity(i);
					}
					mClickedButton = null;
				} else {
					handled = false;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Sets each tile's count label from the launching intent, then gives it a listener. The five
	 * zone tiles go through loadCategories; the food tile and three fixed second-hand categories
	 * open searches directly.
	 */
	private void initZones() {
		Intent intent = getIntent();
		View catNadlan = findViewById(R.id.cat_nadlan);
		TextView catNadlanCount = (TextView) catNadlan.findViewById(R.id.ads_count);
		catNadlanCount.setText(intent.getStringExtra(EXTRA_RE_AD_COUNT));
		setZoneTouchListener(RenvoNiaApp.CATEGORY_NADLAN, catNadlan, R.drawable.cat_nadlan, R.drawable.cat_nadlan_pressed);

		View catCars = findViewById(R.id.cat_cars);
		TextView catCarsCount = (TextView) catCars.findViewById(R.id.ads_count);
		catCarsCount.setText(intent.getStringExtra(EXTRA_CARS_AD_COUNT));
		setZoneTouchListener(RenvoNiaApp.CATEGORY_CARS, catCars, R.drawable.cat_cars, R.drawable.cat_cars_pressed);

		View catYad2 = findViewById(R.id.cat_yad2);
		TextView catYad2Count = (TextView) catYad2.findViewById(R.id.ads_count);
		catYad2Count.setText(intent.getStringExtra(EXTRA_YAD2_AD_COUNT));
		setZoneTouchListener(RenvoNiaApp.CATEGORY_YAD2, catYad2, R.drawable.cat_yad2, R.drawable.cat_yad2_pressed);

		View catPros = findViewById(R.id.cat_pros);
		TextView catProsCount = (TextView) catPros.findViewById(R.id.ads_count);
		catProsCount.setText(intent.getStringExtra(EXTRA_PROS_AD_COUNT));
		setZoneTouchListener(RenvoNiaApp.CATEGORY_PROS, catPros, R.drawable.cat_pros, R.drawable.cat_pros_pressed);

		View catPets = findViewById(R.id.cat_pets);
		TextView catPetsCount = (TextView) catPets.findViewById(R.id.ads_count);
		catPetsCount.setText(intent.getStringExtra(EXTRA_PETS_AD_COUNT));
		setZoneTouchListener(RenvoNiaApp.CATEGORY_PETS, catPets, R.drawable.cat_pets, R.drawable.cat_pets_pressed);

		View catHome = findViewById(R.id.cat_garden);
		TextView catHomeCount = (TextView) catHome.findViewById(R.id.ads_count);
		catHomeCount.setText(intent.getStringExtra(EXTRA_HOME_AD_COUNT));
		setYad2CatTouchListener(catHome, R.drawable.cat_garden, R.drawable.cat_garden_pressed, "292", "לגינה ולחצר", "385");

		View catFood = findViewById(R.id.cat_food);
		TextView catFoodCount = (TextView) catFood.findViewById(R.id.ads_count);
		catFoodCount.setText(intent.getStringExtra(EXTRA_FOOD_AD_COUNT));
		setFoodCatTouchListener(catFood, R.drawable.cat_food, R.drawable.cat_food_pressed);

		View catGadget = findViewById(R.id.cat_cellular);
		TextView catGadgetCount = (TextView) catGadget.findViewById(R.id.ads_count);
		catGadgetCount.setText(intent.getStringExtra(EXTRA_GAC_AD_COUNT));
		setYad2CatTouchListener(catGadget, R.drawable.cat_cellular, R.drawable.cat_cellular_pressed, "241", "סלולרי", "340");

		View catBaby = findViewById(R.id.cat_baby);
		TextView catBabyCount = (TextView) catBaby.findViewById(R.id.ads_count);
		catBabyCount.setText(intent.getStringExtra(EXTRA_MAC_AD_COUNT));
		setYad2CatTouchListener(catBaby, R.drawable.cat_baby, R.drawable.cat_baby_pressed, "228", "לתינוק ולילד", "380");
	}
	
	/**
	 * With no network it only shows a toast. Otherwise it shows the progress, downloads on a
	 * worker thread, and done() leads to onLoadCategoriesDone unless the user cancelled.
	 */
	private void loadCategories(final int zone) {
		if (!mApp.isNetworkAvail()) {
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		Logger.l("Start loading " + zone + " categories");
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
				onLoadCategoriesDone(zone);
			}
		}, getString(R.string.loading));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				downloadCategories(zone);
				progress.done();
			}
		});
		t.start();
	}
	
	/**
	 * Covers each of the five zones that setZoneTouchListener passes in, one per case. The
	 * second-hand, specialists and animals lists are stored with a second argument of true.
	 */
	private void downloadCategories(final int zone) {
		switch (zone) {
		case RenvoNiaApp.CATEGORY_NADLAN:
			GetREActions method0 = new GetREActions(mApp);
			method0.call();
			mApp.setCategories(method0.getActions());
			break;
		case RenvoNiaApp.CATEGORY_CARS:
			GetCarTypes method1 = new GetCarTypes(mApp);
			method1.call();
			mApp.setCategories(method1.getTypes());
			break;
		case RenvoNiaApp.CATEGORY_YAD2:
			GetSecondHandCategories method2 = new GetSecondHandCategories(mApp);
			method2.call();
			mApp.setCategories(method2.getCategories(), true);
			break;
		case RenvoNiaApp.CATEGORY_PROS:
			GetSpecialistsCategories method3 = new GetSpecialistsCategories(mApp);
			method3.call();
			mApp.setCategories(method3.getCategories(), true);
			break;
		case RenvoNiaApp.CATEGORY_PETS:
			GetAnimalsKinds method4 = new GetAnimalsKinds(mApp);
			method4.call();
			mApp.setCategories(method4.getKinds(), true);
			break;
		}
	}
	
	/**
	 * A non-null, non-empty list counts as success, and only then is the zone stored; a failure
	 * keeps the previous zone and shows download_fail.
	 */
	private void onLoadCategoriesDone(int zone) {
		ArrayList<SearchParam> categories = mApp.getCategories();
		if (categories != null && !categories.isEmpty()) {
			mApp.setZone(zone);
			Intent i = new Intent(this, CategoryList.class);
			startActivity(i);
		} else {
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
		}
	}

}
