/*
 * Lets the user pick an ad category from eight tiles and, for most categories, preloads the lookup
 * lists that category's form needs before opening it. A click on a tile starts a LoadingProgress
 * with a navigation runnable. It also starts a worker thread that calls each lookup request in
 * turn and stores its result in the shared RenvoNiaApp object store under a string key. The thread
 * then calls progress.done(). The car, real estate and second-hand flows store their form intent
 * with mApp.storeIntent and open PublishPhoto instead. Food opens its form directly, and animals
 * skip preloading. onResume clears the per-flow keys each time this screen returns.
 */
package com.renvonia.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.renvonia.R;
import com.renvonia.RenvoNiaApp;
import com.renvonia.api.cars.GetCarTypes;
import com.renvonia.api.cars.GetCarsAccessories;
import com.renvonia.api.cars.GetCarsColors;
import com.renvonia.api.cars.GetCarsGear;
import com.renvonia.api.cars.GetDistricts;
import com.renvonia.api.food.GetFoodMarketCategories;
import com.renvonia.api.food.GetFoodMarketServingTypes;
import com.renvonia.api.re.GetREAccessories;
import com.renvonia.api.re.GetREActions;
import com.renvonia.api.re.GetREConditions;
import com.renvonia.api.re.GetREFloors;
import com.renvonia.api.re.GetREFurnitures;
import com.renvonia.api.yad2.GetSecondHandCategories;
import com.renvonia.api.yad2.GetSecondHandConditions;
import com.renvonia.api.yad2.GetSecondHandManufactures;
import com.renvonia.api.yad2.GetSecondHandTypes;
import com.renvonia.ui.BaseActivity;
import com.renvonia.ui.LoadingProgress;

public class Publish extends BaseActivity
{
	/**
	 * Sub-kinds of the second-hand form; the chosen one travels to PublishSecondHand as the "type"
	 * extra, e.g. the kids tile sends 2.
	 */
	public static final int GENERAL = 0;
	public static final int HOUSE = 1;
	public static final int BABY = 2;
	public static final int GADGET = 3;

	/**
	 * Shared app object that holds the preloaded lists, keyed by string, and the stored form
	 * intent that later screens read.
	 */
	private RenvoNiaApp mApp;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish);

		mApp = RenvoNiaApp.getInstance(this);

		initLayout();

	}

	/**
	 * Binds one click handler per tile. The general, house, baby and gadget tiles all open the
	 * same second-hand flow and differ only in the type constant they pass.
	 */
	private void initLayout()
	{
		LinearLayout publishCar = (LinearLayout) findViewById(R.id.vehicles);
		LinearLayout publishNadlan = (LinearLayout) findViewById(R.id.nadlan);
		LinearLayout publishSecondHand = (LinearLayout) findViewById(R.id.second_hand);

		LinearLayout publishAnimal = (LinearLayout) findViewById(R.id.animals);
		LinearLayout publishFood = (LinearLayout) findViewById(R.id.food_market);

		LinearLayout publishHouse = (LinearLayout) findViewById(R.id.house_and_garden);
		LinearLayout publishBaby = (LinearLayout) findViewById(R.id.kids_and_babies);
		LinearLayout publishGadget = (LinearLayout) findViewById(R.id.gadgets_and_cellular);

		publishCar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				onPublishCar();
			}
		});

		publishNadlan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				onPublishNadlan();
			}
		});

		publishSecondHand.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				onPublishSecondHand(GENERAL);
			}
		});

		publishHouse.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				onPublishSecondHand(HOUSE);
			}
		});

		publishBaby.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				onPublishSecondHand(BABY);
			}
		});

		publishGadget.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				onPublishSecondHand(GADGET);
			}
		});

		publishAnimal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				onPublishAnimal();
			}
		});

		publishFood.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				onPublishFood();
			}
		});
	}

	/**
	 * Loads districts, food categories and serving types, then opens PublishFood1 directly, with
	 * no photo step.
	 */
	private void onPublishFood()
	{
		final LoadingProgress progress = new LoadingProgress(Publish.this);

		// The runnable given to LoadingProgress holds the navigation, while the loading itself
		// happens on the thread started below.
		progress.start(new Runnable()
		{
			public void run()
			{
				// Posts through runOnUiThread so startActivity happens on the UI thread, whatever
				// thread LoadingProgress runs this runnable on.
				Publish.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        Publish.this.startActivity(new Intent(Publish.this, PublishFood1.class));
					}
				});
            }
		}, getString(R.string.loading));

		// The lookup calls run one after another on their own thread, off the UI thread. Each
		// result is stored before the next call starts.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				// Every preloading flow fetches districts again and overwrites the same
				// "districts" key, so the last flow opened decides what is stored there.
				GetDistricts districts = new GetDistricts(mApp, true);
				districts.call();
				mApp.setObject("districts", districts.getValues());

                GetFoodMarketCategories fmc = new GetFoodMarketCategories(mApp, true);
                fmc.call();
                mApp.setObject("food_categories", fmc.getCategories());

                GetFoodMarketServingTypes fmst = new GetFoodMarketServingTypes(mApp, true);
                fmst.call();
                mApp.setObject("food_serving_types", fmst.getServingTypes());
				
				// done() is called only after the last setObject, so all three food keys are
				// already stored when progress finishes.
				progress.done();
			}
		});

		thread.start();

	}

	/**
	 * The animal flow preloads nothing and goes straight to the chooser screen.
	 */
	private void onPublishAnimal()
	{
		startActivity(new Intent(Publish.this, PublishAnimalChoose.class));
	}

	/**
	 * The which value is final so the inner runnables can capture it. It becomes the "type" extra
	 * on the second-hand form intent.
	 */
	private void onPublishSecondHand(final int which)
	{
		final LoadingProgress progress = new LoadingProgress(Publish.this);

		progress.start(new Runnable() {
			@Override
			public void run()
			{

				Publish.this.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// The second-hand form intent is built with its type and kept in the app
						// rather than started. PublishPhoto is the screen actually opened, and the
						// stored intent stays available in mApp.
						Intent i = new Intent(Publish.this, PublishSecondHand.class);
						i.putExtra("type",which);
						mApp.storeIntent(i);
						Publish.this.startActivity(new Intent(Publish.this, PublishPhoto.class));
					}
				});
			}
		}, getString(R.string.loading));        

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
					
				// Stores five second-hand lookups under the "yad2_*" keys plus districts, in this
				// fixed order, before done() is called.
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

				GetDistricts districts = new GetDistricts(mApp, true);
				districts.call();
				mApp.setObject("districts", districts.getValues());
					
				progress.done();
			}
		});

		thread.start();
	}

	private void onPublishNadlan()
	{
		final LoadingProgress progress = new LoadingProgress(Publish.this);

		progress.start(new Runnable()
		{
			public void run()
			{
				Publish.this.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// As in the second-hand flow, the real estate form intent is stored and
						// the photo screen opens first.
						mApp.storeIntent( new Intent(Publish.this, PublishNadlan1.class));
						Publish.this.startActivity(new Intent(Publish.this, PublishPhoto.class));
					}
				});
			}
		}, getString(R.string.loading));

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{

				// Six real estate lookups are stored here; some use generic keys such as "floors",
				// "conditions" and "furniture" rather than prefixed ones.
				GetREActions actions = new GetREActions(mApp);
				actions.call();
				mApp.setObject("real_estate_actions", actions.getActions());

				GetDistricts districts = new GetDistricts(mApp, true);
				districts.call();
				mApp.setObject("districts", districts.getValues());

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

				progress.done();
			}
		});

      thread.start();
	}

	private void onPublishCar()
	{
		final LoadingProgress progress = new LoadingProgress(Publish.this);

		progress.start(new Runnable() {
			@Override
			public void run()
			{
				Publish.this.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// The car form intent is stored the same way, with PublishPhoto opened
						// first.
						mApp.storeIntent(new Intent(Publish.this, PublishCar1.class));
						Publish.this.startActivity(new Intent(Publish.this, PublishPhoto.class));
					}
				});
			}
		}, getString(R.string.loading));

		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
					
				// Loads car types, gear types, colors, districts and accessories into their
				// "car_*" and "districts" keys, then calls done().
				GetCarTypes method = new GetCarTypes(mApp);
				method.call();
				mApp.setObject("car_types",  method.getTypes());

				GetCarsGear gear = new GetCarsGear(mApp);
				gear.call();
				mApp.setObject("car_gear_types",  gear.getValues());

				GetCarsColors colors = new GetCarsColors(mApp);
				colors.call();
				mApp.setObject("car_colors",  colors.getValues());

				GetDistricts districts = new GetDistricts(mApp, true);
				districts.call();
				mApp.setObject("districts", districts.getValues());

				GetCarsAccessories accessories = new GetCarsAccessories(mApp);
				accessories.call();
				mApp.setObject("car_accessories", accessories.getValues());

				progress.done();
			}
		});

		thread.start();
	}

	/**
	 * Clears the per-flow objects each time this screen is shown again, so objects stored under
	 * these keys by an earlier flow do not carry into the next one.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		mApp.setObject("car_publish", null);
		mApp.setObject("nadlan_publish", null);
		mApp.setObject("yad2", null);
        mApp.setObject("animal_publish", null);
        mApp.setObject("animal_match", null);
        mApp.setObject("animal_missing", null);
        mApp.setObject("food_publish", null);
	}
}
