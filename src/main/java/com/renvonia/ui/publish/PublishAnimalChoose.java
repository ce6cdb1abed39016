/*
 * Entry screen for publishing an animal, offering four paths: found, lost, sale and matching. Each
 * click shows a LoadingProgress and starts a worker thread that calls the animal API classes and
 * stores the lists it gets in the app object store under fixed keys, then calls done() on the
 * progress. The runnable given to the progress switches to the UI thread to open the next screen.
 * The found, lost and sale paths store their form screen's intent in the app and open PublishPhoto
 * first. The matching path opens its form directly.
 */
package com.renvonia.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.animals.GetAnimalsActions;
import com.renvonia.api.animals.GetAnimalsAges;
import com.renvonia.api.animals.GetAnimalsBreedsByKinds;
import com.renvonia.api.animals.GetAnimalsKinds;
import com.renvonia.api.animals.GetAnimalsPedigrees;
import com.renvonia.api.cars.GetDistricts;
import com.renvonia.objects.SearchParam;
import com.renvonia.ui.BaseActivity;
import com.renvonia.ui.LoadingProgress;

import java.util.ArrayList;

public class PublishAnimalChoose extends BaseActivity {
	private RenvoNiaApp mApp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_animal_choose);
		mApp = RenvoNiaApp.getInstance(this);
		initLayout();
	}
	
	private void initLayout() {
		LinearLayout publishSale = (LinearLayout)findViewById(R.id.sale);
		LinearLayout publishMatch = (LinearLayout)findViewById(R.id.matching);
		LinearLayout publishLost = (LinearLayout)findViewById(R.id.lost);
		LinearLayout publishFound = (LinearLayout)findViewById(R.id.found);
		publishFound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPublishFound();
			}
		});
		publishLost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPublishLost();
			}
		});
		publishSale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPublishAnimal();
			}
		});
		publishMatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPublishMatch();
			}
		});
	}
	
	/**
	 * The worker fetches only animal kinds and keeps the two whose names match the literals below.
	 * The next screen is the found form, reached by way of PublishPhoto.
	 */
	private void onPublishFound() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {			
			@Override
			public void run() {
				// The runnable is posted through runOnUiThread so that storeIntent and
				// startActivity run on the UI thread, whichever thread invokes it.
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						mApp.storeIntent(new Intent(PublishAnimalChoose.this, PublishAnimalFound1.class));
						startActivity(new Intent(PublishAnimalChoose.this, PublishPhoto.class));
					}
				});
			}
		}, getString(R.string.loading));
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				GetAnimalsKinds kinds = new GetAnimalsKinds(mApp);
				kinds.call();
				ArrayList<SearchParam> kindsArray = kinds.getKinds();
				ArrayList<SearchParam> newKinds = new ArrayList<SearchParam>();
				// Names are compared exactly, so any kind whose name differs even slightly is
				// dropped. If neither name is present, an empty list is stored.
				for (int i = 0 ; i < kindsArray.size() ; i++) {
					if (kindsArray.get(i).mName.equals("כלבים") ||
							kindsArray.get(i).mName.equals("חתולים")) {
						newKinds.add(kindsArray.get(i));
					}				
				}
				mApp.setObject("animal_kinds", newKinds);				
				// Called only after the filtered list is stored under "animal_kinds".
				progress.done();
			}
		});
		thread.start();
	}
	
	/**
	 * Same steps as the found path with the same two-kind filter; only the form screen stored for
	 * after PublishPhoto differs.
	 */
	private void onPublishLost() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						mApp.storeIntent(new Intent(PublishAnimalChoose.this, PublishAnimalLost1.class));
						startActivity(new Intent(PublishAnimalChoose.this, PublishPhoto.class));
					}
				});
			}
		}, getString(R.string.loading));
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				GetAnimalsKinds kinds = new GetAnimalsKinds(mApp);
				kinds.call();
				ArrayList<SearchParam> kindsArray = kinds.getKinds();
				ArrayList<SearchParam> newKinds = new ArrayList<SearchParam>();
				for (int i = 0 ; i < kindsArray.size() ; i++) {
					if (kindsArray.get(i).mName.equals("כלבים") ||
							kindsArray.get(i).mName.equals("חתולים")) {
						newKinds.add(kindsArray.get(i));
					}				
				}
				mApp.setObject("animal_kinds", newKinds);				
				progress.done();
			}
		});
		thread.start();
	}
	
	/**
	 * The sale path loads five lists in sequence before done(): districts, actions, the unfiltered
	 * kinds, pedigrees and ages.
	 */
	private void onPublishAnimal() {
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						mApp.storeIntent(new Intent(PublishAnimalChoose.this, PublishAnimal1.class));
						startActivity(new Intent(PublishAnimalChoose.this, PublishPhoto.class));
					}
				});
			}
		}, getString(R.string.loading));
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				GetDistricts areas = new GetDistricts(mApp, true);
				areas.call();
				mApp.setObject("districts", areas.getValues());
				GetAnimalsActions actions = new GetAnimalsActions(mApp, true);
				actions.call();
				// The actions list is stored under the key "real_estate_actions"; screens that
				// read it must use that key.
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
				progress.done();
			}
		});
		thread.start();		
	}
	
	/**
	 * Loads districts, breeds, pedigrees and ages. The kinds list is fetched but not stored; it is
	 * used only to choose which breeds to request.
	 */
	private void onPublishMatch() {
		// The match flow has no photo step, so photos picked in another flow must not go with it.
		mApp.clearBitmaps();
		final LoadingProgress progress = new LoadingProgress(this);
		progress.start(new Runnable() {			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						startActivity(new Intent(PublishAnimalChoose.this, PublishAnimalMatching1.class));
					}
				});
			}
		}, getString(R.string.loading));
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				GetDistricts areas = new GetDistricts(mApp, true);
				areas.call();
				mApp.setObject("districts", areas.getValues());
				GetAnimalsKinds kinds = new GetAnimalsKinds(mApp);
				kinds.call();
				// Breeds are requested only for the first kind in the returned list, so the
				// "breeds" entry holds that kind's breeds alone.
				final GetAnimalsBreedsByKinds getBreeds = new GetAnimalsBreedsByKinds(mApp, kinds.getKinds().get(0).mId, true);
				getBreeds.call();
				mApp.setObject("breeds", getBreeds.getBreeds());
				
				GetAnimalsPedigrees ped = new GetAnimalsPedigrees(mApp);
				ped.call();
				mApp.setObject("animal_pedigrees", ped.getPedigrees());
				GetAnimalsAges ages = new GetAnimalsAges(mApp);
				ages.call();
				mApp.setObject("animal_ages", ages.getAges());
				progress.done();
			}
		});
		thread.start();
	}
}
