/*
 * Shows one classified ad taken from the app object and lets the user page through the last search
 * results, save, withdraw, share, contact, or edit it. onCreate reads the intent flags and the
 * results list, then initHeader and initAd fill the screen from mAd. onNext, onPrev or a
 * recognized swipe pass a Result to loadNextAd, which fetches that ad on a worker thread; when the
 * fetch ends, onLoadNextAdDone swaps mAd, the index and the app's current result and ad, then
 * redraws. Display code branches on the app's zone and reads the ad's string map; onEdit and the
 * build helpers turn that same map into publish objects through four tolerant getters.
 */
package com.renvonia.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureOverlayView.OnGesturePerformedListener;
import android.gesture.Prediction;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvonia.Logger;
import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.GetAd;
import com.renvonia.api.animals.GetAnimalsActions;
import com.renvonia.api.animals.GetAnimalsAges;
import com.renvonia.api.animals.GetAnimalsBreedsByKinds;
import com.renvonia.api.animals.GetAnimalsKinds;
import com.renvonia.api.animals.GetAnimalsPedigrees;
import com.renvonia.api.cars.GetCarTypes;
import com.renvonia.api.cars.GetCarsAccessories;
import com.renvonia.api.cars.GetCarsColors;
import com.renvonia.api.cars.GetCarsGear;
import com.renvonia.api.cars.GetCarsSubModelsByModelIdforPublish;
import com.renvonia.api.cars.GetDistricts;
import com.renvonia.api.food.GetFoodMarketCategories;
import com.renvonia.api.food.GetFoodMarketServingTypes;
import com.renvonia.api.food.GetFoodMarketSubCategoriesbyParent;
import com.renvonia.api.publish.SetAdStatus;
import com.renvonia.api.re.GetREAccessories;
import com.renvonia.api.re.GetREActions;
import com.renvonia.api.re.GetREConditions;
import com.renvonia.api.re.GetREFloors;
import com.renvonia.api.re.GetREFurnitures;
import com.renvonia.api.yad2.GetSecondHandCategories;
import com.renvonia.api.yad2.GetSecondHandConditions;
import com.renvonia.api.yad2.GetSecondHandManufactures;
import com.renvonia.api.yad2.GetSecondHandSubCategoriesByCategoryId;
import com.renvonia.api.yad2.GetSecondHandTypes;
import com.renvonia.objects.Ad;
import com.renvonia.objects.Ad.AdMedia;
import com.renvonia.objects.Animal;
import com.renvonia.objects.AnimalLostFound;
import com.renvonia.objects.AnimalMatch;
import com.renvonia.objects.Car;
import com.renvonia.objects.Contact;
import com.renvonia.objects.Dish;
import com.renvonia.objects.FoodMarket;
import com.renvonia.objects.Nadlan;
import com.renvonia.objects.Result;
import com.renvonia.objects.SearchParam;
import com.renvonia.objects.Yad2;
import com.renvonia.ui.publish.PublishAnimal1;
import com.renvonia.ui.publish.PublishAnimalFound1;
import com.renvonia.ui.publish.PublishAnimalLost1;
import com.renvonia.ui.publish.PublishAnimalMatching1;
import com.renvonia.ui.publish.PublishCar1;
import com.renvonia.ui.publish.PublishFood1;
import com.renvonia.ui.publish.PublishNadlan1;
import com.renvonia.ui.publish.PublishSecondHand;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class AdViewer extends BaseActivity
{
	final String TAG = "AdViewer";
	/**
	 * Intent extra keys read in onCreate: the ad's position in the app's result list, and two
	 * flags that hide or repurpose the save button and the paging header.
	 */
	public static final String EXTRA_AD_INDEX = "ad_index";
	public static final String EXTRA_IS_FAVORITE = "is_fav";
	public static final String EXTRA_AD_MINE = "ad_mine";
	/**
	 * Zero-based position of the shown ad in mResults; the header shows it plus one. It changes
	 * only after a successful load in onLoadNextAdDone, never while a fetch is running.
	 */
	private int mCurrAd;
	/**
	 * Either the app's last search results or, for a personal ad, an empty list. Its size is shown
	 * as the header total and is the upper bound onNext checks before paging.
	 */
	private ArrayList<Result> mResults;
	private RenvoNiaApp mApp;
	/**
	 * Set to null when the raw gesture resource fails to load; swipes are then ignored and only
	 * the prev and next buttons page.
	 */
	private GestureLibrary mGestureLibrary;
	private Ad mAd;
	/**
	 * Set by loadNextAd and cleared when the load finishes or is refused for lack of network;
	 * onNext and onPrev do nothing while it is set, so only one fetch runs at a time.
	 */
	private boolean mLoadingNextAd;
	/**
	 * Written by the worker thread in loadNextAd and read by onLoadNextAdDone; null or an empty
	 * value map counts as a failed fetch.
	 */
	private Ad mNextAd;
	private boolean mFavoriteAd;
	private TextView mIndexView;
	/**
	 * Target index chosen by onNext or onPrev; it is copied into mCurrAd only when the fetch
	 * succeeds, so a failed load leaves the position unchanged.
	 */
	private int mNextAdIndex;
	/**
	 * Looked up again in each initDetails call; onSaveAd reads its drawable to store a thumbnail
	 * with the saved result.
	 */
	private ImageView mImageView;
	private boolean mPersonalAd;
	private ImageLoader mILoader;
	
	/**
	 * getShortDate parses with this pattern and reformats with publishDateFormat to
	 * day/month/year. Text lacking the three millisecond digits fails to parse, which is why
	 * setREDetailsLines appends them to the entrance date.
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
	private final SimpleDateFormat publishDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

	/**
	 * Loading dialog shown by onEdit; onPause dismisses it and clears the field.
	 */
	private Dialog mProgress;
	
	public AdViewer()
	{
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The app object is the screen's main source: it holds the current ad and result, the
		// results list, the zone, and a keyed object store that onEdit fills for the publish
		// screens.
		mApp = RenvoNiaApp.getInstance(this);
		setContentView(R.layout.ad);
		
		initBanner();
		mILoader = ImageLoader.getInstance();
		
		RenvoNiaApp.initHomeButton(this);
		
		try
		{
			// Defaults to 0, the first result, when the extra is absent.
			mCurrAd = getIntent().getIntExtra(EXTRA_AD_INDEX, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			mFavoriteAd = getIntent().getBooleanExtra(EXTRA_IS_FAVORITE, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			mPersonalAd = getIntent().getBooleanExtra(EXTRA_AD_MINE, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// A personal ad is shown alone, with an empty list so swipes do not page through the last
		// search. Other ads cannot open with no search results, so the app returns home.
		mResults = mPersonalAd ? new ArrayList<Result>() : mApp.getResults();
		if (mResults == null && !mPersonalAd)
		{
			Logger.l("Error - no results");
			mApp.returnedHome();
			finish();
			return;
		}
		
		// Every display helper reads mAd directly, so the app must already hold the ad to show
		// when this screen starts.
		mAd = mApp.getAd();

		Button saveOrPop = (Button)findViewById(R.id.save_ad);
		Result r = mApp.getResult();
		boolean isSaved = false;
		// With no current result the ad counts as unsaved, so the button stays visible unless a
		// flag hides it.
		if (null != r)
		{
			isSaved = mApp.getDB().isAdSaved(r.mId);
		}
		Log.i(TAG, "isSaved: " + isSaved);
		// Branch order sets priority: favourites hide the button; personal ads keep it visible and
		// relabel it for withdrawing, whatever the saved state; other ads hide it only when
		// already saved.
		int visibility = View.VISIBLE;
		if (mFavoriteAd)
		{
			visibility = View.GONE;
		}
		else if (mPersonalAd)
		{
			saveOrPop.setText(R.string.pop_ad);
		}
		else if (isSaved)
		{
			visibility = View.GONE;
		}
		saveOrPop.setVisibility(visibility);

		// The raw resource holds named gestures; the overlay below compares each drawn stroke
		// against them.
		mGestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
		if (!mGestureLibrary.load())
		{
			Logger.l("error loading gesture library");
			mGestureLibrary = null;
		}
		
		GestureOverlayView gestureOverlayView = (GestureOverlayView)findViewById(R.id.gestures);
		gestureOverlayView.addOnGesturePerformedListener(new OnGesturePerformedListener()
		{
            public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture)
            {
            	Logger.l("onGesturePerformed " + gesture);
            	if (null != mGestureLibrary)
            	{
            		ArrayList<Prediction> predictions = mGestureLibrary.recognize(gesture);
            		if (predictions.size() > 0)
            		{
            			Prediction prediction = predictions.get(0);
            			// Only the best prediction counts, and only when its score exceeds 1.0. A
            			// gesture named "left" steps back, "right" steps forward, and any other
            			// name is ignored.
            			if (prediction.score > 1.0)
            			{
            				if (prediction.name.equals("left"))
            				{
            					onPrev();
            				}
            				else if (prediction.name.equals("right"))
            				{
            					onNext();
            				}
            			}
            		}
            	}
            }
        });
		
		// initHeader must run before initAd, because initAd writes to mIndexView, which initHeader
		// looks up.
		initHeader();
		initAd();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// When the app is returning to its home screen, this screen closes as soon as it comes
		// back to the front instead of showing again.
		if (mApp.isReturningHome())
		{
			//this is just to make sure no previous activity is shown.
			finish();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (null != mProgress)
		{
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	private void initHeader()
	{
		// Also called after each successful page change, so it re-registers the same listeners and
		// resets the index text to 1; initAd then overwrites it with the real position.
		TextView total = (TextView)findViewById(R.id.total);
		total.setText("" + mResults.size());
		mIndexView = (TextView)findViewById(R.id.index);
		mIndexView.setText("1");
				
		View prev = findViewById(R.id.prev);
		prev.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				onPrev();
			}
		});
		View next = findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				onNext();
			}
		});
		View share = findViewById(R.id.share);
		share.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showShareDialog();
			}
		});
		
		// Personal ads hide the paging and share header and instead show the edit button that
		// starts onEdit.
		if (mPersonalAd)
		{
			FrameLayout header = (FrameLayout)findViewById(R.id.header);
			header.setVisibility(View.GONE);
			findViewById(R.id.edit).setVisibility(View.VISIBLE);
			findViewById(R.id.edit).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onEdit();
				}
			});
		}
		else
		{
			findViewById(R.id.edit).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Prepares the publish screens for editing the shown ad. On a background thread it fetches the
	 * lookup lists for the current zone and rebuilds the ad as the matching publish object. Both
	 * are stored in the app under fixed keys, which the publish activity presumably reads. It then
	 * opens that activity on the UI thread. Zone 3 and unknown zones only store the contact info
	 * and end the wait. The thread dismisses the dialog it started with, as onPause drops mProgress.
	 */
	private void onEdit()
	{
		mProgress = RenvoNiaApp.showLoadingProgress(this, null);
		final Dialog progress = mProgress;
		
		Thread load = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Read once into a final local, so the branch chosen here and the lost/found
				// screen choice made later on the UI thread both use the same zone.
				final int zone = mApp.getZone();
				// Used for all zones
				Contact contact = buildContactObject();
				mApp.setObject("contact_info", contact);
				
				if (RenvoNiaApp.CATEGORY_CARS == zone)
				{
					// Fetch all parameters from server (typical tasks):
					// 1. Get all parameters list
					GetCarTypes method = new GetCarTypes(mApp);
					// Each result is read straight after call(), so the lookups finish one after
					// another on this worker thread before any publish screen opens.
					method.call();
					mApp.setObject("car_types", method.getTypes());
					
					GetCarsGear gear = new GetCarsGear(mApp);
					gear.call();
					mApp.setObject("car_gear_types", gear.getValues());
					
					GetCarsColors colors = new GetCarsColors(mApp);
					colors.call();
					mApp.setObject("car_colors", colors.getValues());
					
					GetDistricts areas = new GetDistricts(mApp, true);
					areas.call();
					mApp.setObject("districts", areas.getValues());
					
					GetCarsAccessories acc = new GetCarsAccessories(mApp);
					acc.call();
					mApp.setObject("car_accessories", acc.getValues());
					
					// 2. Build and add selected value list
					Car car = buildCarObject();
					// mAdId is the one field the build helpers leave unset; every branch fills it
					// from the ad's "Id" value.
					car.mAdId = mAd.mValues.get("Id");
					mApp.setObject("car_publish", car);
					mApp.setObject("selected_city", car.mCity);
					
					// 3. Add dynamic lists of data
					GetCarsSubModelsByModelIdforPublish gcsm = new GetCarsSubModelsByModelIdforPublish
							(mApp, car.mModel.mId);
					gcsm.call();
					mApp.setObject("car_submoel", gcsm.getValues());
					for (SearchParam s : gcsm.getValues())
					{
						if (s.mId.equals(car.mSubmodel.mId))
						{
							car.mSubmodel.mName = s.mName;
							break;
						}
					}
					
					progress.dismiss();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent = new Intent(AdViewer.this, PublishCar1.class);
							startActivity(intent);
						}
					});
				}
				else if (RenvoNiaApp.CATEGORY_YAD2 == zone)
				{
					GetSecondHandCategories getCat = new GetSecondHandCategories(mApp);
					getCat.call();
					mApp.setObject("yad2_cat", getCat.getCategories());

					GetSecondHandTypes getTypes = new GetSecondHandTypes(mApp);
					getTypes.call();
					mApp.setObject("yad2_types", getTypes.getTypes());
					
					GetSecondHandManufactures getMan = new GetSecondHandManufactures(mApp, true);
					getMan.call();
					mApp.setObject("yad2_manufactures", getMan.getValues());
					
					GetSecondHandConditions getConditions = new GetSecondHandConditions(mApp);
					getConditions.call();
					mApp.setObject("yad2_condition", getConditions.getConditions());
					
					GetDistricts areas = new GetDistricts(mApp, true);
					areas.call();
					mApp.setObject("districts", areas.getValues());
					
					Yad2 yad2 = buildYad2Object();
					yad2.mAdId = mAd.mValues.get("Id");
					mApp.setObject("yad2", yad2);
					mApp.setObject("selected_city", yad2.mCity);
					
					// Sub-categories depend on the rebuilt category id, so they are fetched only
					// after buildYad2Object.
					GetSecondHandSubCategoriesByCategoryId method = new GetSecondHandSubCategoriesByCategoryId(mApp, yad2.mCategory.mId, false);
					method.call();
					mApp.setObject("yad2_subcat", method.getCategories());
					
					progress.dismiss();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent = new Intent(AdViewer.this, PublishSecondHand.class);
							startActivity(intent);
						}
					});
				}
				else if (RenvoNiaApp.CATEGORY_NADLAN == zone)
				{
					GetREActions actions = new GetREActions(mApp);
					actions.call();
					mApp.setObject("real_estate_actions", actions.getActions());
					
					GetDistricts areas = new GetDistricts(mApp, true);
					areas.call();
					mApp.setObject("districts", areas.getValues());
					
					GetREFloors floors = new GetREFloors(mApp);
					floors.call();
					mApp.setObject("floors", floors.getFloors());
					
					GetREConditions conditions = new GetREConditions(mApp);
					conditions.call();
					mApp.setObject("conditions", conditions.getConditions());
					
					GetREAccessories accessories = new GetREAccessories(mApp);
					accessories.call();
					mApp.setObject("nadlan_accessories", accessories.getValues());
					
					GetREFurnitures furniture = new GetREFurnitures(mApp);
					furniture.call();
					mApp.setObject("furniture", furniture.getFurnitures());
					
					Nadlan nadlan= buildNadlanObject();
					nadlan.mAdId = mAd.mValues.get("Id");
					mApp.setObject("nadlan_publish", nadlan);
					mApp.setObject("selected_city", nadlan.mCity);
					
					progress.dismiss();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent = new Intent(AdViewer.this, PublishNadlan1.class);
							startActivity(intent);
						}
					});
				}
				else if (RenvoNiaApp.CATEGORY_PETS == zone)
				{
					GetDistricts areas = new GetDistricts(mApp, true);
					areas.call();
					mApp.setObject("districts", areas.getValues());
					
					GetAnimalsActions actions = new GetAnimalsActions(mApp, true);
					actions.call();
					// Stored under the same key the real estate branch uses for its action list.
					mApp.setObject("real_estate_actions", actions.getActions());
					
					GetAnimalsKinds kinds = new GetAnimalsKinds(mApp);
					kinds.call();
					mApp.setObject("animal_kinds", kinds.getKinds());
					
					GetAnimalsPedigrees ped = new GetAnimalsPedigrees(mApp);
					ped.call();
					mApp.setObject("animal_pedigrees", ped.getPedigrees());
					
					GetAnimalsAges ages = new GetAnimalsAges(mApp);
					ages.call();
					mApp.setObject("animal_ages", ages.getAges());
					
					Animal animal = buildAnimalObject();
					animal.mAdId = mAd.mValues.get("Id");
					mApp.setObject("animal_publish", animal);
					mApp.setObject("selected_city", animal.mCity);
					
					progress.dismiss();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent = new Intent(AdViewer.this, PublishAnimal1.class);
							startActivity(intent);
						}
					});
				}
				else if (RenvoNiaApp.CATEGORY_FOOD == zone)
				{
					GetDistricts areas = new GetDistricts(mApp, true);
					areas.call();
					mApp.setObject("districts", areas.getValues());
					
					GetFoodMarketCategories cats = new GetFoodMarketCategories(mApp, true);
					cats.call();
					mApp.setObject("food_categories", cats.getCategories());
					
					GetFoodMarketServingTypes serving = new GetFoodMarketServingTypes(mApp, true);
					serving.call();
					mApp.setObject("food_serving_types", serving.getServingTypes());
					
					FoodMarket fm = buildFoodObject();
					fm.mAdId = mAd.mValues.get("Id");
					mApp.setObject("food_publish", fm);
					mApp.setObject("selected_city", fm.mCity);
					
					// Now get all the subcats ids
					GetFoodMarketSubCategoriesbyParent getSub = new GetFoodMarketSubCategoriesbyParent(mApp, true, fm.mCategory.mId);
					getSub.call();
					mApp.setObject("food_subcats", getSub.getCategories());
					
					progress.dismiss();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent = new Intent(AdViewer.this, PublishFood1.class);
							startActivity(intent);
						}
					});
				}
				else if (RenvoNiaApp.CATEGORY_PETS_LOST == zone || RenvoNiaApp.CATEGORY_PETS_FOUND == zone)
				{
					GetDistricts areas = new GetDistricts(mApp, true);
					areas.call();
					mApp.setObject("districts", areas.getValues());
					
					GetAnimalsKinds kinds = new GetAnimalsKinds(mApp);
					kinds.call();
					mApp.setObject("animal_kinds", kinds.getKinds());
					
					AnimalLostFound alf = buildAnimalLostFoundObject();
					alf.mAdId = mAd.mValues.get("Id");
					// The ad names its kind only; the publish sends the kind's id from the list.
					for (SearchParam k : kinds.getKinds())
					{
						// There is no break, so with duplicate names the last match wins; with no
						// match the kind keeps only the name read from the ad.
						if (k.mName.equals(alf.mKind.mName))
						{
							alf.mKind = k;
						}
					}
					mApp.setObject("animal_missing", alf);
					
					progress.dismiss();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent;
							// The lost and found zones share one branch; the captured zone picks
							// which publish screen opens.
							if (RenvoNiaApp.CATEGORY_PETS_FOUND == zone)
							{
								intent = new Intent(AdViewer.this, PublishAnimalFound1.class);
							}
							else
							{
								intent = new Intent(AdViewer.this, PublishAnimalLost1.class);
							}
							startActivity(intent);
						}
					});
				}
				else if (RenvoNiaApp.CATEGORY_PETS_MATCH == zone)
				{
					GetDistricts areas = new GetDistricts(mApp, true);
					areas.call();
					mApp.setObject("districts", areas.getValues());
					
					GetAnimalsKinds kinds = new GetAnimalsKinds(mApp);
					kinds.call();
					
					// Breeds are fetched for the first kind in the fetched list only, so that list
					// must hold at least one entry; the kinds list itself is not stored.
					GetAnimalsBreedsByKinds getBreeds = new GetAnimalsBreedsByKinds(mApp, kinds.getKinds().get(0).mId, true);
					getBreeds.call();
					mApp.setObject("breeds", getBreeds.getBreeds());
					
					GetAnimalsPedigrees ped = new GetAnimalsPedigrees(mApp);
					ped.call();
					mApp.setObject("animal_pedigrees", ped.getPedigrees());
					
					GetAnimalsAges ages = new GetAnimalsAges(mApp);
					ages.call();
					mApp.setObject("animal_ages", ages.getAges());
					
					AnimalMatch am = buildAnimalMatchObject();
					am.mAdId = mAd.mValues.get("Id");
					mApp.setObject("animal_match", am);
					mApp.setObject("selected_city", am.mCity);
					
					progress.dismiss();
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent;
							intent = new Intent(AdViewer.this, PublishAnimalMatching1.class);
							startActivity(intent);
						}
					});
				}
				else
				{
					progress.dismiss();
				}
				
				// Logs every ad value after whichever zone branch ran, including zones that have
				// no publish screen.
				for (Entry<String, String> e : mAd.mValues.entrySet())
				{
					Log.d(TAG, e.getKey() + ": " + e.getValue());
				}
			}
		});
		load.start();
	}
	
	/**
	 * Builds the contact shown in the edit flow and used by callPhone for mail. Each phone text is
	 * split on "-": "A-B" gives area code "A" and number "B"; with three or more pieces only the
	 * first two are kept. Text without a dash makes index 1 throw, and the catch sets both parts
	 * to empty text.
	 */
	private Contact buildContactObject()
	{
		Contact contact = new Contact();
		contact.mName = getStringValue("ContactName"); 
		try
		{
			String phoneNum = getStringValue("ContactPhone");  
			Log.i(TAG, "ContactPhone: " + phoneNum);
			String[] phone = phoneNum.split("-");
			contact.mLandlineAreacode = phone[0];
			contact.mLandlineNumber = phone[1];
		}
		catch (Exception e)
		{
			contact.mLandlineAreacode = "";
			contact.mLandlineNumber = "";
			e.printStackTrace();
		}
		
		try
		{
			String cellNum = getStringValue("ContactCellular");
			Log.i(TAG, "ContactCell: " + cellNum);
			String[] cellular = cellNum.split("-");
			contact.mCellularAreacode = cellular[0];
			contact.mCellularNumber = cellular[1];
		}
		catch (Exception e)
		{
			contact.mCellularAreacode = "";
			contact.mCellularNumber = "";
			e.printStackTrace();
		}
		
		contact.mEmail = getStringValue("ContactMail");
		
		return contact;
	}
	
	/**
	 * Rebuilds a real estate publish object from the ad's map; lookups use "Id"-suffixed keys for
	 * ids and bare keys for names.
	 */
	private Nadlan buildNadlanObject()
	{
		Nadlan nadlan = new Nadlan();
		nadlan.mDistrict = getParam("DistrictId", "District");
		nadlan.mSubDistrict = getParam("SubDistrictId", "SubDistrict");
		nadlan.mCity = getParam("CityId", "City");
		nadlan.mPrice = getIntValue("Price");
		nadlan.mRooms = getStringValue("Rooms");
		nadlan.mFloor = getParam("Floor", "Floor");
		nadlan.mHood = getParam("Nhood", "Nhood");

		// Currency is 2 only when the ad's text is exactly "$"; anything else, including a missing
		// value that getStringValue turns into empty text, gives 1.
		if (getStringValue("Currency").equals("$"))
		{
			nadlan.mCurrency = 2;
		}
		else
		{
			nadlan.mCurrency = 1;
		}
		nadlan.mDate = getStringValue("EntranceDate");
		nadlan.mEntranceDateType = getIntValue("EntranceDateType");
		// Keeps the first ten characters, the year-month-day part of a server timestamp; shorter
		// values are kept as they are.
		if (nadlan.mDate != null && nadlan.mDate.length() > 10)
		{
			nadlan.mDate = nadlan.mDate.substring(0, 10);
		}
		nadlan.mSpace = getIntValue("Size");
		nadlan.mHouse = getIntValue("HouseNumber");
		nadlan.mEntrance = getIntValue("HouseEntrance");
		nadlan.mAction = getParam("ActionId", "Action");

		nadlan.mType = getParam("PropertyTypeId", "PropertyType");
		nadlan.mFurniture = getParam("FurnitureId", "Furniture");
		nadlan.mCondition = getParam("ConditionId", "Condition");
		
		// The street's display name is read from the "Address" key, not from a "Street" key.
		nadlan.mStreet = getParam("StreetId", "Address");
		
		nadlan.mPrivate = getBooleanValue("IsPrivateAd");
		nadlan.mAgency = getStringValue("AgencyName");
		nadlan.mExtras = getAccessories();
		return nadlan;
	}
	
	private Yad2 buildYad2Object()
	{
		Yad2 yad2 = new Yad2();
		yad2.mCategory = getParam("CategoryId", "Category"); 
		yad2.mSubcategory = getParam("SubCategoryId", "SubCategory"); 
		yad2.mType = getParam("TypeId", "Type"); 
		yad2.mManufacture = getParam("ManufactureId", "Manufacture"); 
		yad2.mCondition = getParam("ConditionId", "Condition"); 
		yad2.mDistrict = getParam("DistrictId", "District"); 
		yad2.mSubdistrict = getParam("SubDistrictId", "SubDistrict"); 
		yad2.mCity = getParam("CityId", "City");
		yad2.mPrice = getIntValue("Price"); 
		yad2.mTrade = getBooleanValue("ForSwap"); 
		yad2.mAction = getBooleanValue("IsForSale"); 
		// IsForSale is true only when its text is "true" in any letter case; anything else,
		// including a missing value, selects the buying label.
		if (yad2.mAction)
		{
			yad2.mActionString = "מעוניין למכור";
		}
		else
		{
			yad2.mActionString = "מעוניין לקנות";
		}
		yad2.mName = getStringValue("ProductName"); 
		yad2.mDescription = getStringValue("Description");
		
		return yad2;
	}
	
	private FoodMarket buildFoodObject()
	{
		FoodMarket fm = new FoodMarket();
		fm.mName = getStringValue("CompanyName"); 
		fm.mMinTime = getIntValue("ReserveTimeID");
		fm.mMinTimeString = getStringValue("ReserveTime");
		fm.mStreet = getParam("StreetId", "Address");
		fm.mKosher = getIntValue("KosherTypeID"); 
		fm.mMax = getStringValue("MaxServings_Value"); 
		fm.mDescription = getStringValue("Description");
		// Only the exact text "0" is blanked; "00" or text with spaces is kept. The null check is
		// always passed, since getStringValue never returns null.
		if (null != fm.mMax && fm.mMax.equals("0"))
		{
			fm.mMax = "";
		}
		fm.mPrice = getIntValue("Price"); 
		fm.mVegetarian = getBooleanValue("Vegeterian");
		fm.mOrganic = getBooleanValue("Organic");
		// Food ads use keys ending in upper-case "ID", unlike the "Id" keys used by the other
		// zones, and map lookups are case-sensitive.
		fm.mDistrict = getParam("DistrictID", "District"); 
		fm.mSubdistrict = getParam("SubDistrictID", "SubDistrict"); 
		fm.mCity = getParam("CityID", "City");
		fm.mCategory = getParam("CategoryID", "Category");
		fm.mSubcategory = getParam("SubCategoryID", "SubCategory");
		
		// The dish list is the same object the ad holds, not a copy, so changes made through the
		// publish object also show up in mAd.
		fm.mDishes = mAd.mDishes;
		for (Dish d : mAd.mDishes)
		{
			Log.d("test3", "price=" + d.mPrice);
		}
		
		return fm;
	}

	private AnimalLostFound buildAnimalLostFoundObject()
	{
		AnimalLostFound alf = new AnimalLostFound();
		alf.mPlace = getStringValue("LostPlace");
		alf.mBreed = getStringValue("Breed");
		
		alf.mDateLost = getStringValue("LostOnDate");
		if (null != alf.mDateLost && alf.mDateLost.length() > 10)
		{
			alf.mDateLost = alf.mDateLost.substring(0, 10);
		}
		
		alf.mDescription = getStringValue("Description");
		alf.mGender = getStringValue("Sex");
		
		// Only the kind's name is known here; onEdit swaps in the matching entry from the fetched
		// kinds list, which also carries an id.
		alf.mKind = new SearchParam();
		alf.mKind.mName = getStringValue("AnimalType");
		
		alf.mName = getStringValue("Name");
		alf.mPrize = getStringValue("Prize");
		alf.mLostOrFound = getStringValue("ActionType");
		
		return alf;
	}
	
	/**
	 * Reads the advertised animal's fields and the wanted partner's fields, the latter from keys
	 * prefixed "Requested".
	 */
	private AnimalMatch buildAnimalMatchObject()
	{
		AnimalMatch am = new AnimalMatch();
		am.mCity = getParam("CityId", "City");
		am.mDistrict = getParam("DistrictId", "District");
		am.mSubdistrict = getParam("SubDistrictId", "SubDistrict");
		am.mFirstAge = getParam("AgeId", "Age");
		am.mFirstBreed = getParam("BreedId", "Breed");
		am.mFirstGender = getStringValue("Sex");
		am.mFirstPedigree = getParam("PedigreeId", "Pedigree");
		am.mPurpose = getIntValue("MatchPurposeId");
		am.mPurposeString = getStringValue("MatchPurpose");
		am.mRequestedAge = getParam("RequestedAgeId", "RequestedAge");
		am.mRequestedBreed = getParam("RequestedBreedId", "RequestedBreed");
		am.mFirstDescription = getStringValue("Comment");
		am.mRequestedDescription = getStringValue("RequestedDescription");
		am.mRequestedPedigree = getParam("RequestedPedigreeId", "RequestedPedigree");
		am.mSecondGender = getStringValue("RequestedSex");
		return am;
	}
	
	private Animal buildAnimalObject()
	{
		Animal animal = new Animal();
		animal.mAction = getParam("ActionId", "Action");
		animal.mKind = getParam("AnimalKindId", "AnimalKind");
		animal.mBreed = getParam("BreedId", "Breed");
		animal.mPedigree = getParam("PedigreeId", "Pedigree");
		animal.mAge = getParam("AgeId", "Age");
		animal.mDistrict = getParam("DistrictId", "District"); 
		animal.mSubdistrict = getParam("SubDistrictId", "SubDistrict"); 
		animal.mCity = getParam("CityId", "City");
		animal.mPrice = getIntValue("Price");
		animal.mGender = getStringValue("Sex");
		return animal;
	}
	
	
	private Car buildCarObject()
	{
		Car car = new Car();
		for (Entry<String, String> e : mAd.mValues.entrySet())
		{
			Log.d("test5", e.getKey() + ": " + e.getValue());
		}
		car.mPrivateAgency = getBooleanValue("IsPrivateAd");
		car.mAgency = getStringValue("AgencyName");
		car.mType = getParam("CarTypeId", "CarType");
		car.mMaker = getParam("ManufactureId", "Manufacture");
		car.mModel = getParam("ModelId", "Model");
		// Id and name both come from the single "SubModel" value; onEdit later replaces the name
		// with the one from the fetched sub-model list.
		car.mSubmodel = getParam("SubModel", "SubModel");
		car.mHand = getIntValue("HandId");
		car.mYear = getIntValue("YearId");
		car.mGear = getParam("GearId", "Gear");
		car.mEngineVolume = getIntValue("EngineVolume");
		car.mEngineType = getParam("EngineID", "Engine");
		car.mOwnership = getParam("Ownership", "Ownership");
		String[] names = getResources().getStringArray(R.array.carOwnershipNames);
		String[] vals = getResources().getStringArray(R.array.carOwnershipValues);
		// The ownership display name is found by position: the index whose value string equals the
		// ad's ownership id selects the name at that same index. The two resource arrays must
		// therefore have the same length and order; with no match the name stays as read from the
		// ad.
		for (int i = 0; i < vals.length; i++)
		{
			if (vals[i].equals(car.mOwnership.mId))
			{
				car.mOwnership.mName = names[i];
				break;
			}
		}
		car.mNextTest = getStringValue("Test");
		if (car.mNextTest != null && car.mNextTest.length() > 10)
		{
			car.mNextTest = car.mNextTest.substring(0, 10);
		}
		car.mDistrict = getParam("DistrictId", "District");
		car.mSubDistrict = getParam("SubDistrictId", "SubDistrict");
		car.mCity = getParam("CityId", "City");
		car.mPrice = getIntValue("Price");
		car.mColor = getParam("ColorId", "Color");
		car.mOdometer = getIntValue("Km");

		car.mNotes = getStringValue("Comment");
		car.mAccessories = getAccessories();
		
		return car;
	}
	
	/** Gets a list of accessories for the car */
	private ArrayList<SearchParam> getAccessories()
	{
		// Used for both cars and real estate. Copies each accessory's id and name into a new
		// SearchParam; an ad with no accessories gives an empty list.
		ArrayList<SearchParam> list = new ArrayList<SearchParam>();
		for (int i = 0; i < mAd.mAdAccessories.size(); i++)
		{
			Ad.AdAccessory acc = mAd.mAdAccessories.get(i);
			SearchParam p = new SearchParam();
			p.mId = acc.mId;
			p.mName = acc.mName;
			list.add(p);
		}
		return list;
	}
	
	/**
	 * A missing, empty or non-numeric value, or one beyond int range, makes parseInt throw; the
	 * exception is logged and 0 is returned. A 0 result therefore cannot be told apart from a
	 * missing field.
	 */
	private int getIntValue(String key)
	{
		int value = 0;
		try
		{
			value = Integer.parseInt(mAd.mValues.get(key));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Never returns null: a missing key and the literal text "null" both become empty text, so
	 * callers can call equals on the result directly.
	 */
	private String getStringValue(String key)
	{
		String value = "";
		try
		{
			value = mAd.mValues.get(key);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (value == null || value.equals("null"))
		{
			value = "";
		}
		
		return value;
	}
	
	/**
	 * parseBoolean gives true only for "true" in any letter case and false for null or any other
	 * text, so a missing field reads as false.
	 */
	private boolean getBooleanValue(String key)
	{
		boolean value = false;
		try
		{
			value = Boolean.parseBoolean(mAd.mValues.get(key));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * Unlike getStringValue, this keeps exactly what the map holds for both keys, with no
	 * replacement of missing or "null" values, so callers may receive null fields.
	 */
	private SearchParam getParam(String id, String name)
	{
		SearchParam param = new SearchParam();
		try
		{
			param.mId = mAd.mValues.get(id);
			param.mName = mAd.mValues.get(name);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return param;
	}
      
	/**
	 * Stops silently at the last result: with 5 results and mCurrAd at 4, 4 + 1 < 5 fails and
	 * nothing loads. For a personal ad the list is empty, so this never loads.
	 */
	private void onNext()
	{
		Logger.l("onNext");
		if (mLoadingNextAd)
		{
			Logger.l("Already loading");
		}
		else
		{
			if (mCurrAd + 1 < mResults.size())
			{
				mNextAdIndex = mCurrAd + 1;
				loadNextAd(mResults.get(mNextAdIndex));
			}
		}
	}
	
	/**
	 * Stops silently at the first result; mCurrAd stays unchanged until the fetch for the lower
	 * index succeeds.
	 */
	private void onPrev()
	{
		Logger.l("onPrev");
		if (mLoadingNextAd)
		{
			Logger.l("Already loading");
		}
		else
		{
			if (mCurrAd > 0)
			{
				mNextAdIndex = mCurrAd - 1;
				loadNextAd(mResults.get(mNextAdIndex));
			}
		}
	}
	
	/**
	 * Receives the clicked save/withdraw button, which either branch may hide.
	 */
	public void onSaveOrPop(View v)
	{
		if (mPersonalAd)
		{
			onPopAd(v);
		}
		else
		{
			onSaveAd(v);
		}
	}
	
	/**
	 * Hides the button at once, so a second press cannot start another request, then sends status
	 * "0" for this ad's type and id on a worker thread. Back on the UI thread a toast reports the
	 * outcome, and only a failure shows the button again.
	 */
	private void onPopAd(final View v)
	{
		v.setVisibility(View.GONE);
		
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String adId = mAd.mValues.get("Id");
				final SetAdStatus popAd = new SetAdStatus(mApp, mAd.mTypeId, adId, "0");
				popAd.call();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						int resId;
						if (popAd.isSuccess())
						{
							resId = R.string.pop_ad_success;
						}
						else
						{
							resId = R.string.pop_ad_fail;
							v.setVisibility(View.VISIBLE);
						}
						
						Toast.makeText(AdViewer.this, resId, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		t.start();
	}
	
	/**
	 * A thumbnail is stored only when the current result has an image URL and the image view holds
	 * a drawable, which must then be a BitmapDrawable for the cast. The button is hidden only when
	 * the database reports success, matching onCreate, which hides it for ads already saved.
	 */
	private void onSaveAd(View v)
	{
		Result r = mApp.getResult();
		Bitmap bm = null;
		Drawable d = mImageView.getDrawable();
		if (!TextUtils.isEmpty(r.mImageUrl) && null != d)
		{
			BitmapDrawable bd = (BitmapDrawable)d;
			bm = bd.getBitmap();
		}
		boolean saved = mApp.getDB().saveResult(r, bm);
		if (saved)
		{
			Toast.makeText(this, "המודעה נשמרה בהצלחה", Toast.LENGTH_SHORT).show();
			v.setVisibility(View.GONE);			
		}
	}
	
	/**
	 * Without network the flag is cleared at once and nothing changes. Otherwise the Runnable
	 * given to LoadingProgress calls onLoadNextAdDone, and the worker calls done() only after
	 * writing mNextAd. mNextAd is reset to null first, so an ad left from an earlier fetch is
	 * never taken as this fetch's result.
	 */
	private void loadNextAd(Result r)
	{
		mLoadingNextAd = true;
		if (!mApp.isNetworkAvail())
		{
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
			mLoadingNextAd = false;
		}
		else
		{
			Logger.l("Start load ad");
			mNextAd = null;
			
			LoadingProgress progress = new LoadingProgress(this);
			progress.start(new Runnable()
			{
				public void run()
				{
					onLoadNextAdDone(r);
				}
			}, getString(R.string.loading));

			final Thread thread = new Thread(new Runnable()
			{
				public void run()
				{
					// callGetAd also switches the app's zone to the result's zone.
					mNextAd = callGetAd(r.mZone, r.mId);
					progress.done();
				}
			});
			thread.start();
		}
	}
	
	/**
	 * On failure the shown ad, index and app state stay as they were. On success the app's current
	 * result and ad are switched before redrawing, because initDetails reads the image URL from
	 * the app's result; the screen is then rebuilt and scrolled to the top. The flag is cleared in
	 * both cases so paging can resume.
	 */
	private void onLoadNextAdDone(Result r)
	{		
		if (null == mNextAd || mNextAd.mValues.isEmpty())
		{
			Toast.makeText(this, R.string.download_fail, Toast.LENGTH_SHORT).show();
		}
		else
		{
			mApp.setResult(r);
			mApp.setAd(mNextAd);
			mAd = mNextAd;
			mCurrAd = mNextAdIndex;
			initHeader();
			initAd();
			
			ScrollView scroller = (ScrollView)findViewById(R.id.scroller);
			scroller.scrollTo(0, 0);
		}
		mLoadingNextAd = false;
	}

	/**
	 * Maps a zone to the service name and method name passed to GetAd; a zone with no case leaves
	 * both as empty text. It also sets the app's zone, so the zone-driven layout in initAd matches
	 * the loaded ad.
	 */
	private Ad callGetAd(int zone, String id)
	{
		String cat = "";
		String funcName = "";
		switch (zone)
		{
		case RenvoNiaApp.CATEGORY_NADLAN:
			cat = "IphoneRenvoNiaRealEstate";
			funcName = "GetRealEstateAdById";
			break;
		case RenvoNiaApp.CATEGORY_CARS:
			cat = "IphoneRenvoNiaCars";
			funcName = "GetCarAdById";
			break;
		case RenvoNiaApp.CATEGORY_YAD2:
			cat = "IphoneRenvoNiaSecondHand";
			funcName = "GetSecondHandAdById";
			break;
		case RenvoNiaApp.CATEGORY_PROS:
			cat = "IphoneRenvoNiaSpecialists";
			funcName = "GetSpecialistAdById";
			break;
		case RenvoNiaApp.CATEGORY_PETS:
			cat = "IphoneRenvoNiaAnimals";
			funcName = "GetAnimalAdById";
			break;
		case RenvoNiaApp.CATEGORY_FOOD:
			cat = "IphoneRenvoNiaFoodMarket";
			funcName = "GetAdsByIdArray";
			break;
		case RenvoNiaApp.CATEGORY_PETS_MATCH:
			cat = "IphoneRenvoNiaAnimalsMatch";
			funcName = "GetAdsByIdArray";
			break;
		}
		mApp.setZone(zone);
		final GetAd getAd = new GetAd(mApp, cat, funcName, id);
		getAd.call();
		
		return getAd.getAd();
	}
	
	private void initAd()
	{
		mIndexView.setText("" + (mCurrAd + 1));
		
		TextView clickText = (TextView)findViewById(R.id.click_text);
		clickText.setVisibility(View.VISIBLE);
		// The hint under the image depends on the media count: more than one item invites opening
		// more pictures, exactly one invites enlarging, and none hides the hint.
		if (mAd.mMedia.size() > 1)
		{
			clickText.setText("לחץ לעוד תמונות");
		}
		else if (1 == mAd.mMedia.size())
		{
			clickText.setText("לחץ להגדלה");
		}
		else
		{
			clickText.setVisibility(View.GONE);
		}
		
		// Each section is refilled from mAd; several helpers also read the field directly, which
		// is the same ad here.
		initDetails(mAd);
		initPrice(mAd);
		initContact(mAd);
		initExtraDetails(mAd);
		initComment(mAd);
	}
		
	/**
	 * The image click opens the gallery only when the ad has media, and passes no extras. Personal
	 * ads show the first media item that is not a video; other ads show the current result's image
	 * URL, so the app's result must already match the ad.
	 */
	private void initDetails(final Ad ad)
	{
		View details = findViewById(R.id.details);
		mImageView = (ImageView)details.findViewById(R.id.image);
		mImageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!mAd.mMedia.isEmpty())
				{
					Intent intent = new Intent(AdViewer.this, ImageGallery.class);
					startActivity(intent);
				}
			}
		});
		
		if (mPersonalAd)
		{
			ArrayList<AdMedia> medialist = mAd.mMedia;
			for (int i = 0; i < medialist.size(); i++)
			{
				AdMedia media = medialist.get(i);
				if (media.mIsVideo) continue;
				
				mILoader.displayImage(media.mURL, mImageView);
				break;
			}
		}
		else
		{
			Result r = mApp.getResult();
			mILoader.displayImage(r.mImageUrl, mImageView);
		}
		
		setDetailsLines(details);
	}
	
	/**
	 * A line whose label and value are both empty is hidden; lines are inflated fresh for each ad,
	 * so a hidden line never needs to be shown again. A labelled line with an empty or null value
	 * shows "-"; the label itself must not be null, because equals is called on it.
	 */
	private void setDetailLine(View line, String type, String val)
	{
		if (type.equals("") && val.equals(""))
		{
			line.setVisibility(View.GONE);
		}
		TextView text = (TextView)line.findViewById(R.id.text);
		text.setText(type);
		TextView value = (TextView)line.findViewById(R.id.value);
		if (TextUtils.isEmpty(val) && !TextUtils.isEmpty(type))
		{
			val = "-";
		}
		value.setText(val);
	}
	
	/**
	 * Builds nine rows each time: eight filled per zone and a ninth holding the update date. Rows
	 * a zone does not set keep the inflated layout's default text, and a zone with no case sets
	 * only the date row.
	 */
	private void setDetailsLines(View view)
	{
		TextView detailsHeader = (TextView)findViewById(R.id.details_header);
		LinearLayout linesContainer = (LinearLayout)view.findViewById(R.id.lines_containter);
		
		if (linesContainer.getChildCount() > 0)
		{
			linesContainer.removeAllViews(); //remove lines left from a previous ad
		}
		
		LayoutInflater inflater = (LayoutInflater.from(this));
		
		View line1 = inflater.inflate(R.layout.line_num, null);
		View line2 = inflater.inflate(R.layout.line_num, null);
		View line3 = inflater.inflate(R.layout.line_num, null);
		View line4 = inflater.inflate(R.layout.line_num, null);
		View line5 = inflater.inflate(R.layout.line_num, null);
		View line6 = inflater.inflate(R.layout.line_num, null);
		View line7 = inflater.inflate(R.layout.line_num, null);
		View line8 = inflater.inflate(R.layout.line_num, null);
				
		linesContainer.addView(line1);
		linesContainer.addView(line2);
		linesContainer.addView(line3);
		linesContainer.addView(line4);
		linesContainer.addView(line5);
		linesContainer.addView(line6);
		linesContainer.addView(line7);
		linesContainer.addView(line8);
		
		// set update date
		String dateStr = mAd.mValues.get("UpdateTime");
		// Falls back to the raw text, or " - " when it is missing, if the timestamp does not
		// parse.
		dateStr = getShortDate(dateStr);
		View line9 = inflater.inflate(R.layout.line_num, null);
		
		setDetailLine(line9, "תאריך פרסום:", dateStr);
		linesContainer.addView(line9);
		
		for (Map.Entry<String, String> entry : mAd.mValues.entrySet())
		{
			Log.i("MapValues", "Key: " + entry.getKey() + " - value: "+ entry.getValue());
		}
		
		int category = mApp.getZone();
		switch (category)
		{
		case RenvoNiaApp.CATEGORY_NADLAN:
			detailsHeader.setText("פרטי הנכס");
			setREDetailsLines(line1, line2, line3, line4, line5, line6, line7, line8);
			break;
		case RenvoNiaApp.CATEGORY_CARS:
			detailsHeader.setText("פרטי הרכב");
			setDetailLine(line1, "סוג רכב:", mAd.mValues.get("CarType"));
			setDetailLine(line2, "יצרן:", mAd.mValues.get("Manufacture"));
			setDetailLine(line3, "דגם:", mAd.mValues.get("Model"));
			setDetailLine(line4, "נפח מנוע:", mAd.mValues.get("EngineVolume"));
			setDetailLine(line5, "שנת ייצור:", mAd.mValues.get("Year"));
			setDetailLine(line6, "יד:", mAd.mValues.get("Hand"));
			setDetailLine(line7, "הילוכים:", mAd.mValues.get("Gear"));
			setDetailLine(line8, "צבע:", mAd.mValues.get("Color"));
			break;
		case RenvoNiaApp.CATEGORY_YAD2:
			detailsHeader.setText("פרטי המוצר");
			// Raw "true" maps to the sale label and any other text to the buying label; a missing
			// value stays null, so the line shows "-".
			String isForSale = mAd.mValues.get("IsForSale");
			if (null != isForSale)
			{
				if (isForSale.equals("true"))
				{
					isForSale = "מכירה";
				}
				else
				{
					isForSale = "קניה";
				}
			}
			setDetailLine(line1, "פעולה:", isForSale);
			setDetailLine(line2, "שם מוצר:", mAd.mValues.get("ProductName"));
			setDetailLine(line3, "קטגוריה:", mAd.mValues.get("Category"));
			setDetailLine(line4, "תת קטגוריה:", mAd.mValues.get("SubCategory"));
			setDetailLine(line5, "סוג:", mAd.mValues.get("Type"));
			setDetailLine(line6, "יצרן:", mAd.mValues.get("Manufacture"));
			setDetailLine(line7, "מצב:", mAd.mValues.get("Condition"));
			String swap = mAd.mValues.get("ForSwap");
			if (null != swap)
			{
				if (swap.equals("true"))
				{
					swap = getString(R.string.yes);
				}
				else
				{
					swap = getString(R.string.no);
				}
			}
			setDetailLine(line8, "מוכן להחלפה:", swap);
			break;
		case RenvoNiaApp.CATEGORY_PROS:
			detailsHeader.setText("פרטי החברה");
			setDetailLine(line1, "שם העסק:", mAd.mValues.get("BusinessName"));
			setDetailLine(line2, "מקצוע:", mAd.mValues.get("Profession"));
			setDetailLine(line3, "תת קטגוריה:", mAd.mValues.get("SubCategory"));
			setDetailLine(line4, "אזור שירות:", mAd.mValues.get("SubDistrict"));
			setDetailLine(line5, "ימי פעילות:", mAd.mValues.get("WorkDays"));
			// The ends are joined with "-" only when both exist: "08:00" and "17:00" give
			// "08:00-17:00", and a lone end appears by itself.
			String fromHour = mAd.mValues.get("FromWorkHour");
			String toHour = mAd.mValues.get("ToWorkHour");
			StringBuilder hours = new StringBuilder();
			if (null != fromHour)
			{
				hours.append(fromHour);
			}
			if (null != toHour)
			{
				if (hours.length() != 0)
				{
					hours.append("-");
				}
				hours.append(toHour);
			}
			setDetailLine(line6, "שעות פעילות:", hours.toString());
			String gettingHome = mAd.mValues.get("GettingHome");
			if (null != gettingHome)
			{
				if (gettingHome.equals("true"))
				{
					gettingHome = getString(R.string.yes);
				}
				else
				{
					gettingHome = getString(R.string.no);
				}
			}
			setDetailLine(line7, "מגיע ללקוח:", gettingHome);
			setDetailLine(line8, "קופון:", mAd.mValues.get("Discount"));
			break;
		case RenvoNiaApp.CATEGORY_PETS:
			detailsHeader.setText("פרטי בעל החיים");
			setDetailLine(line1, "פעולה:", mAd.mValues.get("Action"));
			setDetailLine(line2, "בעל חיים:", mAd.mValues.get("AnimalKind"));
			setDetailLine(line3, "סוג/גזע:", mAd.mValues.get("Breed"));
			setDetailLine(line4, "גזעי:", mAd.mValues.get("Pedigree"));
			setDetailLine(line5, "מין החיה:", mAd.mValues.get("Sex"));
			setDetailLine(line6, "גיל:", mAd.mValues.get("Age"));
			setDetailLine(line7, "אזור:", mAd.mValues.get("SubDistrict"));
			setDetailLine(line8, "", "");
			break;
		case RenvoNiaApp.CATEGORY_FOOD:
			detailsHeader.setText("פרטי העסק");
			setDetailLine(line1, "שם עסק:", mAd.mValues.get("CompanyName"));
			setDetailLine(line2, "סוג שירות:", mAd.mValues.get("Category"));
			setDetailLine(line3, "סוג מטבח:", mAd.mValues.get("SubCategory"));
			setDetailLine(line4, "כשרות:", mAd.mValues.get("KosherType"));
			setDetailLine(line5, "מקס' מנות:", mAd.mValues.get("MaxServings_Value"));
			setDetailLine(line6, "זמן התראה:", mAd.mValues.get("ReserveTime"));
			setDetailLine(line7, "", "");
			setDetailLine(line8, "", "");
			break;
		case RenvoNiaApp.CATEGORY_PETS_MATCH:
			detailsHeader.setText("פרטי בעל החיים");
			setDetailLine(line1, "פעולה:", "שידוך");
			setDetailLine(line2, "בעל חיים:", "כלב");
			setDetailLine(line3, "סוג/גזע:", mAd.mValues.get("Breed"));
			setDetailLine(line4, "גזעי:", mAd.mValues.get("Pedigree"));
			setDetailLine(line5, "מין החיה:", mAd.mValues.get("Sex"));
			setDetailLine(line6, "גיל:", mAd.mValues.get("Age"));
			setDetailLine(line7, "אזור:", mAd.mValues.get("SubDistrict"));
			setDetailLine(line8, "", "");
			break;
		case RenvoNiaApp.CATEGORY_PETS_LOST:
			detailsHeader.setText("פרטי בעל החיים האבוד");
			setDetailLine(line1, "שם:", mAd.mValues.get("Name"));
			setDetailLine(line2, "בעל חיים:", mAd.mValues.get("AnimalType"));
			setDetailLine(line3, "סוג/גזע:", mAd.mValues.get("Breed"));
			setDetailLine(line4, "מין החיה:", mAd.mValues.get("Sex"));
			setDetailLine(line5, "גזעי:", mAd.mValues.get("Pedigree"));
			setDetailLine(line6, "מקום האבדה", mAd.mValues.get("LostPlace"));
			setDetailLine(line7, "תיאור:", mAd.mValues.get("Description"));
			setDetailLine(line8, "פרס למוצא:", mAd.mValues.get("Prize"));
			break;
		case RenvoNiaApp.CATEGORY_PETS_FOUND:
			detailsHeader.setText("פרטי בעל החיים שנמצא");
			setDetailLine(line6, "מקום המציאה:", mAd.mValues.get("LostPlace"));
			try
			{
				// Keeps the first ten characters of the found date; a missing or shorter value
				// throws inside substring, and the catch blanks the line instead.
				setDetailLine(line8, "נמצא ביום:", mAd.mValues.get("LostOnDate").substring(0, 10));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				setDetailLine(line8, "", "");
			}
			break;
		}
	}
	
	/**
	 * Fills the eight real estate rows; floor, entrance date and size are combined or reformatted
	 * before display.
	 */
	private void setREDetailsLines(View line1, View line2, View line3, View line4, View line5, View line6, View line7, View line8)
	{
		setDetailLine(line1, "סוג הנכס:", mAd.mValues.get("PropertyType"));
		setDetailLine(line2, "עיר/ישוב:", mAd.mValues.get("City"));
		setDetailLine(line3, "רחוב:", mAd.mValues.get("Address"));
		setDetailLine(line4, "חדרים:", mAd.mValues.get("Rooms"));
		String totalFloors = mAd.mValues.get("TotalFloors");
		String floor = mAd.mValues.get("Floor");
		String floorValue = "";
		// Floor and total combine with a joining word, so 3 and 8 show as "3", the word, then "8";
		// a total with no floor shows nothing, and the line falls back to "-".
		if (floor != null && totalFloors != null)
		{
			floorValue = floor + " מתוך " + totalFloors;
		}
		else if (floor != null)
		{
			floorValue = floor;
		}
		setDetailLine(line5, "קומה:", floorValue);
		setDetailLine(line6, "מצב:", mAd.mValues.get("Condition"));

		String date;
		// EntranceDateType "3" means a real date. ".000" is appended to match serverDateFormat's
		// milliseconds. Any other type, or none, shows the server's text instead.
		if ("3".equals(mAd.mValues.get("EntranceDateType"))) //is it date?
		{
			date = getShortDate(mAd.mValues.get("EntranceDate") + ".000");
		}
		else	 //it's text
		{
			date = mAd.mValues.get("EntranceDateTypeText");
		}

		setDetailLine(line7, "כניסה:", date);
		String sizeValue = mAd.mValues.get("Size");
		// Only a non-empty size gets the unit suffix, so a missing size still shows "-".
		if (!TextUtils.isEmpty(sizeValue))
		{
			sizeValue = sizeValue + " מ\"ר";
		}
		setDetailLine(line8, "שטח:", sizeValue);
	}
	
	/**
	 * Returns the day/month/year form when the text parses. Otherwise it logs the exception and
	 * returns the input unchanged, except that null or empty text becomes " - "; null reaches that
	 * path because parse throws on it.
	 */
	private String getShortDate(String dateStr)
	{
		try
		{
			Date date = serverDateFormat.parse(dateStr);
			dateStr = publishDateFormat.format(date);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (TextUtils.isEmpty(dateStr))
			{
				dateStr = " - ";
			}
		}
		return dateStr;
	}
	
	/**
	 * Hidden when the price is missing or empty. When there is a price but no currency text, a
	 * default shekel label is shown; the price text is displayed as the server sent it, without
	 * formatting.
	 */
	private void initPrice(final Ad ad)
	{
		View priceView = findViewById(R.id.price_view);
		String priceValue = ad.mValues.get("Price");
		if (TextUtils.isEmpty(priceValue))
		{
			priceView.setVisibility(View.GONE);
		}
		else
		{
			priceView.setVisibility(View.VISIBLE);
			TextView shekel = (TextView)priceView.findViewById(R.id.shekel);
			String currencyTxt = ad.mValues.get("Currency");
			if (TextUtils.isEmpty(currencyTxt))
			{
				currencyTxt = "ש\"ח";
			}
			shekel.setText(currencyTxt);
			TextView price = (TextView)priceView.findViewById(R.id.price);
			price.setText(ad.mValues.get("Price"));
		}
	}
	
	private void initContact(final Ad ad)
	{
		View contact = findViewById(R.id.contact);		
		View mapButton = contact.findViewById(R.id.map);
		View call = contact.findViewById(R.id.call);
		// Order matters: the zone check below sets the map button's visibility again, and the
		// location check after it can only hide it.
		if (mPersonalAd)
		{
			call.setVisibility(View.GONE);
			mapButton.setVisibility(View.GONE);
		}
		mapButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(AdViewer.this, GoogleMapActivity.class);
				intent.putExtra("single_result", true);
				startActivity(intent);
			}
		});

		if (mApp.getZone() == RenvoNiaApp.CATEGORY_NADLAN)
		{
			mapButton.setVisibility(View.VISIBLE);
		}
		else
		{
			mapButton.setVisibility(View.GONE);
		}
		
		// a latitude of -1000000 marks a result without a location
		if (null != mApp.getResult() && mApp.getResult().mGeoPoint.getLatitudeE6() == -1000000)
		{
			mapButton.setVisibility(View.GONE);
		}
		
		LinearLayout linesContainer = (LinearLayout)contact.findViewById(R.id.contactDetails);
	
		// Contact rows are rebuilt for every ad, so old rows are removed before four new ones are
		// added.
		if (linesContainer.getChildCount() > 0)
		{
			linesContainer.removeAllViews(); //remove lines left from a previous ad
		}
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View line1 = inflater.inflate(R.layout.line_num, null);
		View line2 = inflater.inflate(R.layout.line_num, null);
		View line3 = inflater.inflate(R.layout.line_num, null);
		View line4 = inflater.inflate(R.layout.line_num, null);
				
		linesContainer.addView(line1);
		linesContainer.addView(line2);
		linesContainer.addView(line3);
		linesContainer.addView(line4);
		
		setDetailLine(line1, "שם:", mAd.mValues.get("ContactName"));
		setDetailLine(line2, "טלפון:", mAd.mValues.get("ContactPhone"));
		setDetailLine(line3, "טלפון 2:", mAd.mValues.get("ContactCellular"));
		setDetailLine(line4, "אזור:", mAd.mValues.get("District"));
	}
	
	/**
	 * Offers two actions: mail or dial. The contact is built before the dialog opens, so mail uses
	 * its mEmail; dialling reads the raw phone texts from mAd rather than the split parts.
	 */
	public void callPhone(View v) 
	{
		final Contact contact = buildContactObject();
		AlertDialog.Builder builder = new AlertDialog.Builder(AdViewer.this);
		builder.setTitle("צור קשר");
		CharSequence[] values = { "שלח מייל", "חייג" };
		builder.setItems(values, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
					{
						sendMail(contact);
						break;
					}
					case 1:
					{
						call();
						break;
					}
				}
			}
		});
		builder.show();
	}
	
	/**
	 * Any exception while building or starting the chooser is logged and swallowed, so a failed
	 * send shows nothing to the user.
	 */
	private void sendMail(Contact contact)
	{
		try
		{
		    Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.setType("plain/text");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contact.mEmail});
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "בקשר למודעה ב RenvoNia");
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		    startActivity(Intent.createChooser(emailIntent, "Send Email"), true);
		} 
		catch (Exception ex)
	    {
	        ex.printStackTrace();
		}
	}
	
	/**
	 * Prefers ContactPhone, then ContactCellular; with neither present it returns without starting
	 * anything. ACTION_CALL dials directly rather than opening the dialer, and on Android it needs
	 * the call-phone permission.
	 */
	private void call()
	{
		try
		{
			Uri uri = null;
			
			if (mAd.mValues.get("ContactPhone") != null && !mAd.mValues.get("ContactPhone").equals(""))
			{
				uri = Uri.parse("tel:" + mAd.mValues.get("ContactPhone"));
			}
			else if (mAd.mValues.get("ContactCellular") != null && !mAd.mValues.get("ContactCellular").equals(""))
			{
				uri = Uri.parse("tel:" + mAd.mValues.get("ContactCellular"));
			}
			else
			{
				return;
			}
				
			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			startActivity(intent, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Lines alternate between columns: odd-numbered lines go to the right column and even-numbered
	 * lines to the left, so line1 and line2 form the first row. Each zone then fills an accessory
	 * grid, shows a free-text description in place of the grid, or hides the section.
	 */
	private void initExtraDetails(Ad ad)
	{
		View titleView = findViewById(R.id.extra_details_title);
		TextView text = (TextView)titleView.findViewById(R.id.text);
		
		View extraDetailsView = findViewById(R.id.extra_details);
		TextView about = (TextView)extraDetailsView.findViewById(R.id.about);
		about.setVisibility(View.GONE);
		LinearLayout left = (LinearLayout)extraDetailsView.findViewById(R.id.left);
		LinearLayout right = (LinearLayout)extraDetailsView.findViewById(R.id.right);

		// Only the left column's count is checked, since both columns are always filled together
		// below.
		if (left.getChildCount() > 0)
		{
			left.removeAllViews(); //remove childs
			right.removeAllViews();
		}
		
		// Everything is made visible first, because the previous ad may have hidden parts; each
		// zone then hides what it does not use.
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		extraDetailsView.setVisibility(View.VISIBLE);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View line1 = inflater.inflate(R.layout.line_num, null);
		View line2 = inflater.inflate(R.layout.line_num, null);
		View line3 = inflater.inflate(R.layout.line_num, null);
		View line4 = inflater.inflate(R.layout.line_num, null);
		View line5 = inflater.inflate(R.layout.line_num, null);
		View line6 = inflater.inflate(R.layout.line_num, null);
		View line7 = inflater.inflate(R.layout.line_num, null);
		View line8 = inflater.inflate(R.layout.line_num, null);
				
		right.addView(line1);
		left.addView(line2);
		right.addView(line3);
		left.addView(line4);
		right.addView(line5);
		left.addView(line6);
		right.addView(line7);
		left.addView(line8);
		
		int category = mApp.getZone();
		switch (category)
		{
		case RenvoNiaApp.CATEGORY_NADLAN:
			// Accessory values are looked up by the accessory's display name, so each lookup text
			// must match the name the ad's accessory list carries.
			setDetailLine(line1, "חניה:", mAd.getAdAccessoryValue("חניה"));
			setDetailLine(line2, "מזגן:", mAd.getAdAccessoryValue("מזגן"));
			setDetailLine(line3, "ממ\"ד:", mAd.getAdAccessoryValue("ממ\"ד"));
			setDetailLine(line4, "מעלית:", mAd.getAdAccessoryValue("מעלית"));
			setDetailLine(line5, "מרפסת:", mAd.getAdAccessoryValue("מרפסת"));
			setDetailLine(line6, "גישה לנכים:", mAd.getAdAccessoryValue("גישה לנכים"));
			setDetailLine(line7, "", "");
			setDetailLine(line8, "", "");
			break;
		case RenvoNiaApp.CATEGORY_CARS:
			setDetailLine(line1, "גג שמש:", mAd.getAdAccessoryValue("גג שמש"));
			setDetailLine(line2, ":GPS", mAd.getAdAccessoryValue("GPS"));
			setDetailLine(line3, ":ABS", mAd.getAdAccessoryValue("ABS"));
			setDetailLine(line4, "חלונות חשמליים:", mAd.getAdAccessoryValue("חלונות חשמליים"));
			setDetailLine(line5, "כריות אויר:", mAd.getAdAccessoryValue("כריות אוויר"));
			setDetailLine(line6, "מזגן:", mAd.getAdAccessoryValue("מזגן"));
			setDetailLine(line7, ":DVD לרכב", mAd.getAdAccessoryValue("DVD לרכב"));
			setDetailLine(line8, "", "");
			break;
		case RenvoNiaApp.CATEGORY_YAD2:
			setDetailLine(line1, "", "");
			setDetailLine(line2, "", "");
			setDetailLine(line3, "", "");
			setDetailLine(line4, "", "");
			setDetailLine(line5, "", "");
			setDetailLine(line6, "", "");
			setDetailLine(line7, "", "");
			setDetailLine(line8, "", "");
			extraDetailsView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			break;
			
		case RenvoNiaApp.CATEGORY_PROS:
			setDetailLine(line1, "", "");
			setDetailLine(line2, "", "");
			setDetailLine(line3, "", "");
			setDetailLine(line4, "", "");
			setDetailLine(line5, "", "");
			setDetailLine(line6, "", "");
			setDetailLine(line7, "", "");
			setDetailLine(line8, "", "");
			extraDetailsView.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			break;
		case RenvoNiaApp.CATEGORY_PETS:
		{
			// Pets and food show the description as a single text block in place of the two-column
			// grid, or hide the section when there is none.
			String desc = mAd.mValues.get("Description");
			if (TextUtils.isEmpty(desc))
			{
				titleView.setVisibility(View.GONE);
				extraDetailsView.setVisibility(View.GONE);
			}
			else
			{
				titleView.setVisibility(View.VISIBLE);
				text.setText("פרטים נוספים");
				about.setText(desc);
				about.setVisibility(View.VISIBLE);
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
			}
			break;
		}
		case RenvoNiaApp.CATEGORY_FOOD:
		{
			String desc = mAd.mValues.get("Description");
			if (TextUtils.isEmpty(desc))
			{
				titleView.setVisibility(View.GONE);
				extraDetailsView.setVisibility(View.GONE);
			}
			else
			{
				titleView.setVisibility(View.VISIBLE);
				text.setText("אודות");
				about.setText(desc);
				about.setVisibility(View.VISIBLE);
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
			}
			break;
		}
		case RenvoNiaApp.CATEGORY_PETS_MATCH:
			// Match ads list the wanted partner's traits here, under a title of their own.
			setDetailLine(line1, "מטרת השידוך:", mAd.mValues.get("MatchPurpose"));
			setDetailLine(line2, "סוג/גזע:", mAd.mValues.get("RequestedBreed"));
			setDetailLine(line3, "גזעי:", mAd.mValues.get("RequestedPedigree"));
			setDetailLine(line4, "מין החיה:", mAd.mValues.get("RequestedSex"));
			setDetailLine(line5, "גיל:", mAd.mValues.get("RequestedAge"));
			setDetailLine(line6, "אזור:", mAd.mValues.get("SubDistrict"));
			setDetailLine(line7, "", "");
			setDetailLine(line8, "", "");
			titleView.setVisibility(View.VISIBLE);
			text.setText("פרטי הכלב לשידוך");
			break;
		case RenvoNiaApp.CATEGORY_PETS_LOST:
		case RenvoNiaApp.CATEGORY_PETS_FOUND:
			titleView.setVisibility(View.GONE);
			extraDetailsView.setVisibility(View.GONE);
			break;
		}
	}
	
	private void initComment(Ad ad)
	{
		View section = findViewById(R.id.comments_section);
		TextView comments = (TextView)section.findViewById(R.id.comments);
		// The section and its frame are hidden together when the comment is missing or empty, and
		// shown together otherwise.
		if (ad.mValues.get("Comment") == null || ad.mValues.get("Comment").equals(""))
		{
			section.setVisibility(View.GONE);
			findViewById(R.id.commentsFrame).setVisibility(View.GONE);
		}
		else
		{
			section.setVisibility(View.VISIBLE);
			findViewById(R.id.commentsFrame).setVisibility(View.VISIBLE);
			comments.setText(ad.mValues.get("Comment"));
		}
	}
	
	public void showShareDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(AdViewer.this);
		builder.setTitle("שתף");
		CharSequence[] values = { "שלח מייל", "שתף ברשתות חברתיות" };
		builder.setItems(values, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Item 0 shares by mail, item 1 through a general share chooser.
				switch (which)
				{
					case 0:
					{
						shareByMail();
						break;
					}
					case 1:
					{
						shareSocial();
						break;
					}
				}
			}
		});
		builder.show();
	}
	
	private void shareByMail()
	{
		try
		{
		    // Leaves the recipient empty for the user to fill in, and puts the ad's share link at
		    // the end of the body text.
		    Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
		    emailIntent.setType("plain/text");
		    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "מודעה שתעניין אותך מלוח Renvonia");
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "מצאתי את המודעה הזאת באפליקציית האנדרואיד של לוח Renvonia, חשבתי שתעניין אותך\n" + getAdShareURL());
		    startActivity(Intent.createChooser(emailIntent, "Send Email"), true);
		} 
		catch (Exception ex)
	    {
	        ex.printStackTrace();
		}
	}
	
	private void shareSocial()
	{
		// The text plus the ad's share link goes in EXTRA_TEXT, while the sms_body extra carries a
		// social share-page address built from the same link and text.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		
		String txt = "מצאתי בלוח WINIWN –";
		String facebookShareUrl = "http://www.facebook.com/sharer.php?u=" + getAdShareURL() + "&t=" + txt;
		
		sendIntent.putExtra(Intent.EXTRA_TEXT, txt + " " + getAdShareURL());
		sendIntent.putExtra("sms_body", facebookShareUrl);
		
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)), true);
	}
	
	private String getAdShareURL()
	{
		// Builds base, zone directory, "Ads/", zone page name, ",", result id and ".aspx"; for the
		// cars zone and result id 123 the tail is "Cars/Ads/CarsAds,123.aspx". Real estate adds a
		// sub-directory chosen by the app's category id, which must parse as an int. A zone with
		// no case gets only "Ads/," before the id.
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.classifieds.example/");
		
		switch (mApp.getZone())
		{
			case RenvoNiaApp.CATEGORY_NADLAN: //ZONE_REAL_ESTATE:
				int cat = Integer.parseInt(mApp.getCategory().mId);
				sb.append("RealEstate/");
				sb.append(getREShareDir(cat));
				break;
			case RenvoNiaApp.CATEGORY_CARS: //ZONE_CARS:
				sb.append("Cars/");
				break;
			case RenvoNiaApp.CATEGORY_YAD2: //ZONE_SECOND_HAND:
				sb.append("SecondHand/");
				break;
			case RenvoNiaApp.CATEGORY_PROS: //ZONE_SPEC:
				sb.append("Specialists/");
				break;
			case RenvoNiaApp.CATEGORY_PETS: //ZONE_ANIMALS:
				sb.append("Animals/");
				break;
			case RenvoNiaApp.CATEGORY_FOOD: //ZONE_FOOD_MARKET:
				sb.append("FoodMarket/");
				break;
		}
		
		sb.append("Ads/");
		
		switch (mApp.getZone())
		{
			case RenvoNiaApp.CATEGORY_NADLAN: //ZONE_REAL_ESTATE:
				sb.append("RealEstateAds");
				break;
			case RenvoNiaApp.CATEGORY_CARS: //ZONE_CARS:
				sb.append("CarsAds");
				break;
			case RenvoNiaApp.CATEGORY_YAD2: //ZONE_SECOND_HAND:
				sb.append("SecHandAds");
				break;
			case RenvoNiaApp.CATEGORY_PROS: //ZONE_SPEC:
				sb.append("SpecAds");
				break;
			case RenvoNiaApp.CATEGORY_PETS: //ZONE_ANIMALS:
				sb.append("AnimalsAds");
				break;
			case RenvoNiaApp.CATEGORY_FOOD: //ZONE_FOOD_MARKET:
				sb.append("FoodMarketAds");
				break;
		}

		sb.append(",");
		Result r = mApp.getResult();
		sb.append(r.mId);
		sb.append(".aspx");
		return sb.toString();
	}
	
	/**
	 * Categories 1 to 9 all map to the same sub-directory; any other value gives empty text, so
	 * the path goes straight on to "Ads/".
	 */
	private String getREShareDir(int cat)
	{
		String s = "";
		switch (cat)
		{
			case 1:
				s = "ForSale/";
				break;
			case 2:
				s = "ForSale/";
				break;
			case 3:
				s = "ForSale/";
				break;
			case 4:
				s = "ForSale/";
				break;
			case 5:
				s = "ForSale/";
				break;
			case 6:
				s = "ForSale/";
				break;
			case 7:
				s = "ForSale/";
				break;
			case 8:
				s = "ForSale/";
				break;
			case 9:
				s = "ForSale/";
				break;
		}
		return s;
	}
}
