package com.renvonia;

import static com.renvonia.PersonalAreaTest.myOwnAds;
import static com.renvonia.PersonalAreaTest.ownCount;
import static com.renvonia.PersonalAreaTest.tapOwnAd;
import static com.renvonia.PersonalAreaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.renvonia.api.GetAd;
import com.renvonia.objects.Ad;
import com.renvonia.objects.UserAd;
import com.renvonia.ui.AdViewer;
import com.renvonia.ui.CategoryList;
import com.renvonia.ui.Main;
import com.renvonia.ui.MyOwnAds;
import com.renvonia.ui.SearchNadlan;
import com.renvonia.ui.publish.PublishAgreement;
import com.renvonia.ui.publish.PublishAnimalFound1;
import com.renvonia.ui.publish.PublishCar1;
import com.renvonia.ui.publish.PublishCar2;
import com.renvonia.ui.publish.PublishContact;
import com.renvonia.ui.publish.PublishNadlan1;
import com.renvonia.ui.publish.PublishNadlan2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

/** Job 18: edit my ad and publish it again (MyOwnAds → AdViewer edit → the zone's publish screens). */
public class EditAdTest extends AppTestBase {

	/** The ad as the server now gives it, with its accessories' ids under "Accessories". */
	static HashMap<String, String> serverAd(String method, String id) {
		// The service follows the method: methods starting "GetAnimal" go to the animals service,
		// the car and real-estate methods to theirs, and any other, such as GetAdsByIdArray, to
		// the food market.
		String service = method.startsWith("GetAnimal") ? "IphoneRenvoNiaAnimals"
				: method.equals("GetCarAdById") ? "IphoneRenvoNiaCars"
				: method.equals("GetRealEstateAdById") ? "IphoneRenvoNiaRealEstate" : "IphoneRenvoNiaFoodMarket";
		GetAd get = new GetAd(app(), service, method, id);
		get.call();
		Ad ad = get.getAd();
		// Accessory ids are joined as "id," each, so ids 3 and 7 give "3,7,". The whole set then
		// compares as one value.
		StringBuilder acc = new StringBuilder();
		for (Ad.AdAccessory a : ad.mAdAccessories) {
			acc.append(a.mId).append(',');
		}
		ad.mValues.put("Accessories", acc.toString());
		return ad.mValues;
	}

	/** The values without the keys. */
	static HashMap<String, String> without(HashMap<String, String> values, String... keys) {
		// This works on a copy, so the caller's map stays whole and can be compared again.
		HashMap<String, String> copy = new HashMap<String, String>(values);
		for (String k : keys) {
			copy.remove(k);
		}
		return copy;
	}

	/** The ad was published again (a new update time) and keeps the values. */
	static void assertUpdated(HashMap<String, String> before, HashMap<String, String> after, String... ignored) {
		// A republish must change UpdateTime. Every other value, less the ignored keys, must stay
		// the same.
		assertNotEquals(before.get("UpdateTime"), after.get("UpdateTime"));
		// This is the ignored keys plus "UpdateTime": ignored {"Price"} gives {"Price",
		// "UpdateTime"}.
		String[] keys = Arrays.copyOf(ignored, ignored.length + 1);
		keys[ignored.length] = "UpdateTime";
		assertEquals(without(before, keys), without(after, keys));
	}

	/** MyOwnAds → the ad → AdViewer → edit; returns the zone's first publish screen. */
	static Activity edit(MyOwnAds own, String type, String id) {
		tapOwnAd(own, type, id);
		AdViewer viewer = next(AdViewer.class);
		click(viewer, R.id.edit);
		// The first publish screen depends on the zone, so any Activity is accepted here.
		return next(Activity.class);
	}

	/** Continues screen by screen (next) to the agreement, publishes, declines to share; returns Main. */
	static Main publish(Activity screen, Consumer<Activity> onScreen) {
		// onScreen runs on every screen before its next is clicked, the first screen too. The
		// agreement screen gets no call.
		while (!(screen instanceof PublishAgreement)) {
			onScreen.accept(screen);
			click(screen, R.id.next);
			screen = next(Activity.class);
		}
		AlertDialog done = PublishSteps.confirm((PublishAgreement) screen);
		// The negative button declines to share, and Main follows.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return next(Main.class);
	}

	/**
	 * This callback leaves each screen as it is.
	 */
	static final Consumer<Activity> AS_IS = a -> { };

	/**
	 * Also: the form keeps the ad (the Continue listener took a blank draft), its contact (not the
	 * saved preferences, whose user name is no mail), its city (not a city picked earlier) and its
	 * accessories when one more is ticked.
	 */
	@Test
	public void editMyCarAdAndPublishItAgain() {
		HashMap<String, String> before = serverAd("GetCarAdById", "6001");
		Main main = launchToMain();
		tap(main.findViewById(R.id.cat_nadlan));
		CategoryList list = next(CategoryList.class);
		((ViewGroup) list.findViewById(R.id.category_list)).getChildAt(0).performClick();
		SearchNadlan search = next(SearchNadlan.class);
		// A city other than the ad's is picked first. The edit form must still show the ad's own
		// city.
		assertEquals("חיפה", PublishSteps.search(search, R.id.city, "חיפה", 0));

		MyOwnAds own = myOwnAds(search);
		int mine = ownCount(own);
		Activity form = edit(own, "Cars", "6001");
		assertTrue(form instanceof PublishCar1);
		main = publish(form, a -> {
			if (a instanceof PublishCar1) {
				assertEquals("טויוטה", text(a.findViewById(R.id.make), R.id.value));
				assertEquals("תל אביב יפו", text(a.findViewById(R.id.city), R.id.value));
			} else if (a instanceof PublishCar2) {
				PublishSteps.pickMany(a, R.id.extras, 0);
			} else if (a instanceof PublishContact) {
				assertEquals("משה כהן", text(a.findViewById(R.id.name), R.id.value));
				assertEquals("demo@example.com", text(a.findViewById(R.id.email), R.id.value));
			}
		});
		HashMap<String, String> after = serverAd("GetCarAdById", "6001");
		assertUpdated(before, after, "Accessories");
		// The newly ticked accessory comes first in the server's list: "3,7," before gives
		// "1,3,7," after.
		assertEquals("1," + before.get("Accessories"), after.get("Accessories"));
		// The edit updates in place, so the number of own ads does not change.
		assertEquals(mine, ownCount(myOwnAds(main)));
	}

	/**
	 * A found pet is shown and edited as found (zone 8 in MyOwnAds), and edited in place (its id, not
	 * -1, is sent) with its kind (AdViewer gave the draft the kind's name only).
	 */
	@Test
	public void editFoundPetKeepsTheSameFoundAd() {
		HashMap<String, String> before = serverAd("GetAnimalLostFoundAdById", "9401");
		MyOwnAds own = myOwnAds(launchToMain());
		int mine = ownCount(own);
		tapOwnAd(own, "AnimalsFindLoss", "9401");
		AdViewer viewer = next(AdViewer.class);
		// The found-place label shows that the ad was opened as a found one.
		assertTrue(screenText(viewer).contains("מקום המציאה:"));
		click(viewer, R.id.edit);
		Activity form = next(Activity.class);
		// The class name is the failure message, so a wrong screen is named.
		assertTrue(form.getClass().getSimpleName(), form instanceof PublishAnimalFound1);
		Main main = publish(form, AS_IS);
		// breed, date and place of the seed ad are no part of the app's lost/found publish
		assertUpdated(before, serverAd("GetAnimalLostFoundAdById", "9401"), "Breed", "LostOnDate", "CityId", "City",
				"DistrictId", "District", "SubDistrictId", "SubDistrict", "XCoord", "YCoord");
		assertEquals(mine, ownCount(myOwnAds(main)));
	}

	/**
	 * Food-market and pet-matching edits update their ads (the id, not -1, is sent) and keep the
	 * reserve time and street (food) and both descriptions (matching), which AdViewer left out.
	 */
	@Test
	public void editFoodAndMatchingAdsUpdateTheSameAds() {
		HashMap<String, String> food = serverAd("GetAdsByIdArray", "9101");
		HashMap<String, String> match = serverAd("GetAnimalMatchAdById", "9201");
		MyOwnAds own = myOwnAds(launchToMain());
		int mine = ownCount(own);
		Main main = publish(edit(own, "FoodMarket", "9101"), AS_IS);
		// The second edit starts from the Main that the first publish returned.
		main = publish(edit(myOwnAds(main), "AnimalsMatch", "9201"), AS_IS);
		// the seed's ad price is no field of the app's food-market publish (its dishes have prices)
		assertUpdated(food, serverAd("GetAdsByIdArray", "9101"), "Price");
		assertUpdated(match, serverAd("GetAnimalMatchAdById", "9201"));
		assertEquals(mine, ownCount(myOwnAds(main)));
	}

	/**
	 * Edit, then the screen is left while the lists load: the form still opens. Edit of a
	 * specialists ad (the server may list one; the app has no publish screen for it): the wait ends.
	 */
	@Test
	public void editLeftWhileLoadingAndEditOfASpecialistsAd() {
		MyOwnAds own = myOwnAds(launchToMain());
		tapOwnAd(own, "Cars", "6001");
		// The viewer is built from the started intent so the test holds its controller and can
		// pause it.
		ActivityController<AdViewer> viewer = Robolectric.buildActivity(AdViewer.class, nextIntent()).setup();
		click(viewer.get(), R.id.edit);
		// The viewer is paused while the lists load; PublishCar1 must still be started.
		viewer.pause();
		next(PublishCar1.class);

		// A listed row is relabelled as a specialists ad and stored alone under "my_ads", so a new
		// MyOwnAds shows only it.
		UserAd pro = (UserAd) ((ExpandableListView) own.findViewById(R.id.list)).getExpandableListAdapter().getChild(0, 0);
		pro.mAdType = "Specialists";
		pro.mAdId = "8001";
		app().setObject("my_ads", new ArrayList<UserAd>(Arrays.asList(pro)));
		tapOwnAd(start(MyOwnAds.class, new Intent(app(), MyOwnAds.class)), "Specialists", "8001");
		click(next(AdViewer.class), R.id.edit);
		// Only the end of the wait is awaited. No publish screen may be started after it.
		waitUntil("the wait to end", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * An agency real-estate ad stays an agency ad when edited (PublishNadlan1 forced it private),
	 * with its accessories (also when their picker is confirmed as it opens) and entrance type
	 * (AdViewer left them out; the form refused to go on) and its place, whose type, sub-district
	 * and neighbourhood can be picked again.
	 */
	@Test
	public void editAgencyRealEstateAdKeepsItAgency() {
		HashMap<String, String> before = serverAd("GetRealEstateAdById", "5001");
		Main main = publish(edit(myOwnAds(launchToMain()), "RealEstate", "5001"), a -> {
			if (a instanceof PublishNadlan1) {
				// Index 1 of the private-or-agency picker must be the agency choice.
				assertEquals("תיווך", PublishSteps.pick(a, R.id.private_or_agency, 1));
				PublishSteps.type(a, R.id.agency, "דמו נכסים");
				PublishSteps.pick(a, R.id.type, "דירה");
				PublishSteps.pick(a, R.id.subdistrict, "תל אביב יפו");
				PublishSteps.pick(a, R.id.neighborhood, "הצפון הישן");
			} else if (a instanceof PublishNadlan2) {
				PublishSteps.pickMany(a, R.id.extras);
			}
		});
		// The finally block runs even when an assert fails, so the ad is always set private again
		// on the shared server.
		try {
			HashMap<String, String> agency = serverAd("GetRealEstateAdById", "5001");
			assertEquals("false", agency.get("IsPrivateAd"));
			assertEquals(before.get("Accessories"), agency.get("Accessories"));
			assertEquals(before.get("EntranceDateType"), agency.get("EntranceDateType"));
			// at the same address it stays at its place (the server placed it anew near the city's point)
			assertEquals(before.get("YCoord") + "," + before.get("XCoord"), agency.get("YCoord") + "," + agency.get("XCoord"));
			main = publish(edit(myOwnAds(main), "RealEstate", "5001"), a -> {
				if (a instanceof PublishNadlan1) {
					// The second edit must open with agency already chosen.
					assertEquals("תיווך", text(a.findViewById(R.id.private_or_agency), R.id.value));
				}
			});
			assertUpdated(agency, serverAd("GetRealEstateAdById", "5001"));
		} finally {
			// the server is shared by the test classes: the ad becomes private again
			publish(edit(myOwnAds(main), "RealEstate", "5001"), a -> {
				if (a instanceof PublishNadlan1) {
					// Index 0 is the private choice, which the check below requires.
					PublishSteps.pick(a, R.id.private_or_agency, 0);
				}
			});
			assertEquals("true", serverAd("GetRealEstateAdById", "5001").get("IsPrivateAd"));
		}
	}
}
