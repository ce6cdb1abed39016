/*
 * Shows a license page and, when the user confirms, publishes one ad of the type named by the
 * "publish_type" extra, taking the ad and the contact details from the app object's store by fixed
 * keys. Each publish method shows a LoadingProgress and sends the ad through its category's
 * publish class on a worker thread. The worker stores the success flag, id and error text in
 * fields before calling done(). The runnable handed to start() then moves to the UI thread and
 * runs onPublishDone, which reports the outcome and, on success, offers to share a link made from
 * the category prefix and the returned id.
 */
package com.renvonia.ui.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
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
import com.renvonia.ui.LoadingProgress;
import com.renvonia.ui.Main;

public class PublishAgreement extends BaseActivity {
	private RenvoNiaApp mApp;
	/**
	 * Written by the worker thread and read by onPublishDone on the UI thread; true only when the
	 * publish call returned true.
	 */
	boolean isPublished = false;
	/**
	 * Set once the server has taken the ad, so that confirming again does not publish it twice.
	 */
	private boolean mAdPublished;
	private Contact mContact;
	/**
	 * Server message read after a successful call; null, "NoError" or an empty string all count as
	 * no error.
	 */
	private String mError;
	/**
	 * Ad id returned by the server, appended to mCategoryUrl to build the shared link.
	 */
	private String mId;
	/**
	 * Read from the starting intent; Bundle.getInt returns 0 when the key is absent.
	 */
	private int mPublishType;
	/**
	 * Link prefix for the chosen category, ending in a comma so the id follows directly; set on
	 * the UI thread right after the publish call starts.
	 */
	private String mCategoryUrl;
	
	// Ads Objects
	Nadlan mNadlan;
	Car mCar;
	Yad2 mYad2;
	Animal mAnimal;
	AnimalMatch mMatch;
	AnimalLostFound mMissingAnimal;
	FoodMarket mFood;
	
	/**
	 * Passed to startActivityForResult for the share chooser; onActivityResult below does nothing
	 * with it.
	 */
	public static int SHARE_REQUEST_CODE = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_agreement);
        mApp = RenvoNiaApp.getInstance(this);
        mPublishType = this.getIntent().getExtras().getInt("publish_type");
        initLayout();
    }
    
    private void initLayout(){
    	WebView wv = (WebView)findViewById(R.id.webview);
    	// Agreement text comes from a bundled asset, so it shows without a network connection.
    	wv.loadUrl("file:///android_asset/winwinlicense.html");
    }
    
    /**
     * Takes a View so it can serve as a click handler; ignored once an ad has been published
     * successfully.
     */
    public void confirmAndPublish(View v){
    	if (mAdPublished) {
    		return;
    	}
    	// Each case loads its ad object, starts the upload, then records the link prefix; a type
    	// matching no case does nothing.
    	switch(mPublishType){
    	case RenvoNiaApp.CATEGORY_NADLAN:
    		this.mNadlan = (Nadlan)mApp.getObject("nadlan_publish");
    		publishNadlan();
    		mCategoryUrl = "http://www.ads-portal.example/RealEstate/Ads/RealEstateAds,";
    		break;
    		
    	case RenvoNiaApp.CATEGORY_CARS:
    		mCar = (Car)mApp.getObject("car_publish");
    		publishCar();
    		mCategoryUrl = "http://www.ads-portal.example/Cars/Ads/CarsAds,";
    		break;
    		
    	case RenvoNiaApp.CATEGORY_YAD2:
    		mYad2 = (Yad2)mApp.getObject("yad2");
    		publishYad2();
    		mCategoryUrl = "http://www.ads-portal.example/SecondHand/Ads/SecHandAds,";
    		break;
    		
    	case RenvoNiaApp.CATEGORY_PETS:
    		mAnimal = (Animal)mApp.getObject("animal_publish");
    		publishAnimal();
    		mCategoryUrl = "http://www.ads-portal.example/Animals/Ads/AnimalsAds,";
    		break;
    		
    	case RenvoNiaApp.CATEGORY_FOOD:
    		mFood = (FoodMarket)mApp.getObject("food_publish");
    		publishFood();
    		mCategoryUrl = "http://www.ads-portal.example/FoodMarket/Ads/FoodMarketAds,";
    		break;
    		
    		
    	case RenvoNiaApp.CATEGORY_PETS_MATCH:
    		mMatch = (AnimalMatch)mApp.getObject("animal_match");
    		publishMatch();
    		mCategoryUrl = "http://www.ads-portal.example/Animals/Ads/AnimalsMatchAds,";
    		break;
    		
    	// Lost and found ads share one object key, one publish class and one link prefix.
    	case RenvoNiaApp.CATEGORY_PETS_LOST:
    	case RenvoNiaApp.CATEGORY_PETS_FOUND:
    		mMissingAnimal = (AnimalLostFound)mApp.getObject("animal_missing");
    		publishMissingAnimal();
    		mCategoryUrl = "http://www.ads-portal.example/Animals/FindLossAds/AnimalsFindLoss,";
    		break;
    	}
    }
    
	/**
	 * The same pattern is repeated for every category below, differing only in the ad field and
	 * the publish class.
	 */
	public void publishCar() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
				PublishAgreement.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PublishAgreement.this.onPublishDone();
					}
				});

			}
		}, getString(R.string.sending));

		// The network call runs off the UI thread; the completion path returns to the UI thread
		// through runOnUiThread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				// Contact info is read fresh on each attempt, so edits made before a retry are
				// picked up.
				mContact = (Contact)mApp.getObject("contact_info");
				CarPublish carPublish = new CarPublish(mApp, mCar, mContact);
				// When call() returns false, mId and mError keep their values from before, and
				// onPublishDone shows only the generic error toast.
				if (carPublish.call()) {
					mId = carPublish.getId();
					mError = carPublish.getError();
					isPublished = true;
				} else {
					isPublished = false;
				}
				// Called only after the result fields are set, so anything started from done()
				// sees the final values.
				progress.done();

			}

		});
		t.start();
	}

	/**
	 * Sends the pet ad stored under "animal_publish".
	 */
	public void publishAnimal() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
				PublishAgreement.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PublishAgreement.this.onPublishDone();
					}
				});

			}
		}, getString(R.string.sending));

		Thread t = new Thread(new Runnable() {
			public void run() {
				mContact = (Contact)mApp.getObject("contact_info");
				AnimalsPublish animalsPublish = new AnimalsPublish(mApp, mAnimal, mContact);
				if (animalsPublish.call()) {
					mId = animalsPublish.getId();
					mError = animalsPublish.getError();
					isPublished = true;
				} else {
					isPublished = false;
				}
				progress.done();

			}

		});
		t.start();
	}

	/**
	 * Sends the second-hand ad stored under "yad2".
	 */
	public void publishYad2() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
				PublishAgreement.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PublishAgreement.this.onPublishDone();
					}
				});

			}
		}, getString(R.string.sending));

		Thread t = new Thread(new Runnable() {
			public void run() {
				mContact = (Contact)mApp.getObject("contact_info");
				SecHandPublish secHandPublish = new SecHandPublish(mApp, mYad2, mContact);
				if (secHandPublish.call()) {
					mId = secHandPublish.getId();
					mError = secHandPublish.getError();
					isPublished = true;
				} else {
					isPublished = false;
				}
				progress.done();

			}

		});
		t.start();
	}

	/**
	 * Sends the match ad stored under "animal_match".
	 */
	public void publishMatch() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
				PublishAgreement.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PublishAgreement.this.onPublishDone();
					}
				});

			}
		}, getString(R.string.sending));

		Thread t = new Thread(new Runnable() {
			public void run() {
				mContact = (Contact)mApp.getObject("contact_info");
				AnimalsMatchPublish animalsMatchPublish = new AnimalsMatchPublish(mApp, mMatch, mContact);
				if (animalsMatchPublish.call()) {
					mId = animalsMatchPublish.getId();
					mError = animalsMatchPublish.getError();
					isPublished = true;
				} else {
					isPublished = false;
				}
				progress.done();

			}

		});
		t.start();
	}

	/**
	 * Sends the lost or found ad stored under "animal_missing".
	 */
	public void publishMissingAnimal() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
				PublishAgreement.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PublishAgreement.this.onPublishDone();
					}
				});

			}
		}, getString(R.string.sending));

		Thread t = new Thread(new Runnable() {
			public void run() {
				mContact = (Contact)mApp.getObject("contact_info");
				AnimalsFindLostPublish findLostPublish = new AnimalsFindLostPublish(mApp, mMissingAnimal, mContact);
				if (findLostPublish.call()) {
					mId = findLostPublish.getId();
					mError = findLostPublish.getError();
					isPublished = true;
				} else {
					isPublished = false;
				}
				progress.done();

			}

		});
		t.start();
	}

	/**
	 * Sends the food market ad stored under "food_publish".
	 */
	public void publishFood() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
				PublishAgreement.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PublishAgreement.this.onPublishDone();
					}
				});

			}
		}, getString(R.string.sending));

		Thread t = new Thread(new Runnable() {
			public void run() {
				mContact = (Contact)mApp.getObject("contact_info");
				FoodMarketPublish foodMarketPublish = new FoodMarketPublish(mApp, mFood, mContact);
				if (foodMarketPublish.call()) {
					mId = foodMarketPublish.getId();
					mError = foodMarketPublish.getError();
					isPublished = true;
				} else {
					isPublished = false;
				}
				progress.done();

			}

		});
		t.start();
	}

	/**
	 * Sends the real estate ad stored under "nadlan_publish".
	 */
	public void publishNadlan() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {
			@Override
			public void run() {
				PublishAgreement.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PublishAgreement.this.onPublishDone();
					}
				});

			}
		}, getString(R.string.sending));

		Thread t = new Thread(new Runnable() {
			public void run() {
				mContact = (Contact)mApp.getObject("contact_info");
				RealEstatePublish estatePublish = new RealEstatePublish(mApp, mNadlan, mContact);
				if (estatePublish.call()) {
					mId = estatePublish.getId();
					mError = estatePublish.getError();
					isPublished = true;
				} else {
					isPublished = false;
				}
				progress.done();

			}

		});
		t.start();
	}
	
	/**
	 * Three outcomes: the call failed (generic toast), the server returned an error message (toast
	 * with that message), or it succeeded (a dialog offering to share the ad).
	 */
	private void onPublishDone() {
		if (!isPublished) {
			Toast.makeText(this, R.string.publish_error, Toast.LENGTH_LONG)
					.show();
		} else {
			Log.d("test0", "mError=" + mError);
			// For example, mError "NoError" goes to the success branch, while any other non-empty
			// text such as a validation message is shown to the user.
			if (mError != null && !mError.equals("NoError") && !mError.equals("")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(PublishAgreement.this, mError,
								Toast.LENGTH_LONG).show();

					}

				});
			} else{
				// Set only on this branch, so after a failure or a server error the user can press
				// confirm again to retry.
				mAdPublished = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.ad_succuessfully_published);
				builder.setMessage(R.string.share_sn);
				builder.setCancelable(true);
				// Yes opens a share chooser and leaves this screen open; the flag set above stops
				// a second publish if confirm is pressed again.
				builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						// Send URL to other services
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						String subj = getString(R.string.my_new_ad);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
						
						// With a car ad whose id is "123", the body is the subject line, a
						// newline, then the car prefix followed by "123.aspx".
						String body = subj + "\n"+ mCategoryUrl + mId + ".aspx";
						sendIntent.putExtra(Intent.EXTRA_TEXT, body);
						startActivityForResult(Intent.createChooser(sendIntent,
								getString(R.string.share_using)), SHARE_REQUEST_CODE);
						
					}
				});
				// No returns to Main and finishes this activity, so Back does not lead to the
				// agreement screen again.
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mainIntent = new Intent(PublishAgreement.this,
								Main.class);
						PublishAgreement.this.startActivity(mainIntent);
						dialog.dismiss();
						PublishAgreement.this.finish();
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}  
		}
	}
  
	
	/**
	 * The share chooser's result is ignored; after sharing, the user stays on this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
