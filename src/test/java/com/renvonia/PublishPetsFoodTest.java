package com.renvonia;

import static com.renvonia.PublishSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;

import com.renvonia.api.GetAd;
import com.renvonia.api.GetOwnAds;
import com.renvonia.api.LoginMethod;
import com.renvonia.api.animals.IphoneAnimalsSearch;
import com.renvonia.api.food.IphoneFoodMarketSearch;
import com.renvonia.objects.Ad;
import com.renvonia.objects.Dish;
import com.renvonia.objects.FoodMarket;
import com.renvonia.objects.UserAd;
import com.renvonia.ui.publish.Publish;
import com.renvonia.ui.publish.PublishAgreement;
import com.renvonia.ui.publish.PublishAnimal1;
import com.renvonia.ui.publish.PublishAnimalChoose;
import com.renvonia.ui.publish.PublishAnimalFound1;
import com.renvonia.ui.publish.PublishAnimalLost1;
import com.renvonia.ui.publish.PublishAnimalMatching1;
import com.renvonia.ui.publish.PublishAnimalMatching2;
import com.renvonia.ui.publish.PublishContact;
import com.renvonia.ui.publish.PublishFood1;
import com.renvonia.ui.publish.PublishFoodDish;
import com.renvonia.ui.publish.PublishPhoto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** Jobs 22-25: publishing a pet for sale, a pet-matching ad, a lost and a found pet, and a food business with its dishes. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishPetsFoodTest extends AppTestBase {

	/** Menu → publish → the pets tile → one of the chooser's four rows. */
	private static <T extends Activity> T pets(Activity from, int row, Class<T> expected) {
		// The pets tile opens a chooser with four rows before any form appears.
		PublishAnimalChoose choose = tile(openPublish(from), R.id.animals, PublishAnimalChoose.class);
		// row is a view id on the chooser, not an index.
		click(choose, row);
		return next(expected);
	}

	/** Contact details as a new user (the server opens the account with the first ad), the terms accepted: the new ad's id. */
	private static String contactAndPublish(PublishContact contact) {
		fillContact(contact, "רונית כהן", "ronit@example.com", "5557788");
		newUser(contact, "ronit@example.com", "pass12");
		return publish(nextStep(contact, PublishAgreement.class));
	}

	/** The ad among the publishing user's own ads (GetOwnAds), opened as MyOwnAds opens it (GetAd on IphoneRenvoNiaAnimals). */
	private static Ad ownAd(String type, String method, String id) {
		// This logs in with the account that contactAndPublish opens, so the ad must be listed
		// under it.
		LoginMethod login = new LoginMethod(app(), "ronit@example.com", "pass12");
		login.call();
		GetOwnAds own = new GetOwnAds(app(), login.getUserRecord());
		own.call();
		boolean listed = false;
		for (UserAd a : own.getMyAds()) {
			// The id and the ad type must match on the same row. `|=` keeps a match found anywhere
			// in the list.
			listed |= a.mAdId.equals(id) && a.mAdType.equals(type);
		}
		assertTrue("not among the user's ads: " + id, listed);
		// Lost and found ads share one method and are told apart only by ActionType.
		GetAd get = new GetAd(app(), "IphoneRenvoNiaAnimals", method, id);
		get.call();
		return get.getAd();
	}

	/**
	 * Job 22: a dog for sale with two photos; the price left out once; the pets search finds it. A
	 * camera that wrote nothing and a picture with no file path choose no photo; the second photo
	 * comes back to the photo screen made anew, and the first stays. A breed and a sub-district
	 * picked before another kind and district are dropped.
	 */
	@Test
	public void publishPetForSale() {
		PublishPhoto photo = pets(launchToMain(), R.id.sale, PublishPhoto.class);
		camera(photo, 1, png(300, 200, 0x996633));
		// A camera that wrote zero bytes chooses no photo, so the row keeps showing "choose".
		assertEquals(photo.getString(R.string.choose), shoot(photo, R.id.photo3, new byte[0]));
		// A gallery answer with no file path chooses nothing either.
		assertEquals(photo.getString(R.string.choose), pickPicture(photo, R.id.photo4, null));
		// From here `photo` is the rebuilt screen, and the first photo must have survived the
		// rebuild.
		photo = galleryOnNewScreen(photo, 2, png(200, 200, 0x336699));
		// Both encodings are read before the form opens. At the end they are compared with media 0
		// and 1 in that order.
		String[] sent = { new String(app().getBitmapBases().get(4)), new String(app().getBitmapBases().get(5)) };
		PublishAnimal1 form = photoNext(photo, PublishAnimal1.class);
		assertEquals("למכירה", pick(form, R.id.action, 0));
		assertEquals("חתולים", pick(form, R.id.animal_kind, 1));
		assertEquals("סיאמי", pick(form, R.id.breed, 1));
		// another kind drops the breed of the first
		assertEquals("כלבים", pick(form, R.id.animal_kind, 0));
		assertTrue(nextRefused(form).endsWith(form.getString(R.string.race)));
		assertEquals("רועה גרמני", pick(form, R.id.breed, 3));
		pick(form, R.id.pedigree, 0);
		pick(form, R.id.gender, 0);
		assertEquals("גור", pick(form, R.id.age, 0));
		pick(form, R.id.district, 1);
		assertEquals("בית שמש", pick(form, R.id.subdistrict, 1));
		// another district drops the sub-district of the first
		assertEquals("תל אביב והמרכז", pick(form, R.id.district, 0));
		assertTrue(nextRefused(form).endsWith(form.getString(R.string.sub_district)));
		assertEquals("השרון", pick(form, R.id.subdistrict, 2));
		assertEquals("נתניה", search(form, R.id.city, "נתנ", 0));
		// for sale needs a price (the server's action ids once made it the give-away that did)
		assertTrue(nextRefused(form).endsWith(form.getString(R.string.price)));
		type(form, R.id.price, "2500");
		String id = contactAndPublish(nextStep(form, PublishContact.class));

		assertTrue(found(new IphoneAnimalsSearch(app(), 0, "1", "102", "1", "1", "13", null, null, null)).contains(id));
		// Pet ads are read in zone 4.
		Ad ad = ad(4, id);
		assertEquals("רועה גרמני", ad.mValues.get("Breed"));
		assertEquals("נתניה", ad.mValues.get("City"));
		assertEquals("2500", ad.mValues.get("Price"));
		assertEquals("זכר", ad.mValues.get("Sex"));
		// both photos, as sent (APIPublishMethod once sent only the last)
		assertEquals(2, ad.mMedia.size());
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(Base64.decode(sent[i], Base64.DEFAULT), get(ad.mMedia.get(i).mURL));
		}
	}

	/**
	 * Job 23: a pet-matching ad, own dog then the dog asked for; the purpose left out once. Begun
	 * after a sale ad left at its photo step, whose photo must not go with it.
	 */
	@Test
	public void publishPetMatching() {
		PublishPhoto photo = pets(launchToMain(), R.id.sale, PublishPhoto.class);
		// A sale flow is left at its photo step with a photo chosen. The matching flow then starts
		// from that screen.
		camera(photo, 1, png(200, 200, 0xaa0000));
		PublishAnimalMatching1 first = pets(photo, R.id.matching, PublishAnimalMatching1.class);
		assertEquals("לברדור", pick(first, R.id.animal_breed, 1));
		pick(first, R.id.pedigree, 0);
		assertEquals("נקבה", pick(first, R.id.gender, 1));
		pick(first, R.id.age, 2);
		pick(first, R.id.district, 1);
		assertEquals("ירושלים", search(first, R.id.city, "ירו", 0));
		// The purpose is left out, so the refusal names it.
		assertTrue(nextRefused(first).endsWith(first.getString(R.string.match_purpose)));
		assertEquals("שושלת", pick(first, R.id.purpose, 1));
		type(first, R.id.description, "כלבה רגועה");
		PublishAnimalMatching2 second = nextStep(first, PublishAnimalMatching2.class);
		assertEquals("פודל", pick(second, R.id.animal_breed, 2));
		pick(second, R.id.pedigree, 1);
		pick(second, R.id.age, 1);
		type(second, R.id.description, "זכר בריא");
		String id = contactAndPublish(nextStep(second, PublishContact.class));

		Ad ad = ownAd("AnimalsMatch", "GetAnimalMatchAdById", id);
		assertEquals("לברדור", ad.mValues.get("Breed"));
		assertEquals("פודל", ad.mValues.get("RequestedBreed"));
		assertEquals("שושלת", ad.mValues.get("MatchPurpose"));
		assertEquals("נקבה", ad.mValues.get("Sex"));
		assertEquals("זכר", ad.mValues.get("RequestedSex"));
		assertEquals("זכר בריא", ad.mValues.get("RequestedDescription"));
		// no photo step in this flow (PublishAnimalMatching1 once took the sale ad's photo)
		assertEquals(0, ad.mMedia.size());
	}

	/** Job 24, lost: a lost cat with a photo and a reward; its name left out once. */
	@Test
	public void reportLostPet() {
		PublishPhoto photo = pets(launchToMain(), R.id.lost, PublishPhoto.class);
		gallery(photo, 1, png(240, 240, 0x444444));
		PublishAnimalLost1 form = photoNext(photo, PublishAnimalLost1.class);
		assertEquals("חתולים", pick(form, R.id.animal_kind, 1));
		type(form, R.id.animal_breed, "סיאמי");
		pick(form, R.id.gender, 1);
		// A lost report cannot go on without the pet's name.
		assertTrue(nextRefused(form).endsWith(form.getString(R.string.animal_name)));
		type(form, R.id.name, "מיצי");
		// Months are 1-12 here.
		pickDate(form, R.id.date, 2024, 5, 3);
		type(form, R.id.place, "פארק הירקון");
		type(form, R.id.description, "חתולה לבנה עם קולר אדום");
		type(form, R.id.prize, "300");
		String id = contactAndPublish(nextStep(form, PublishContact.class));

		Ad ad = ownAd("AnimalsFindLoss", "GetAnimalLostFoundAdById", id);
		// In these tests a lost report reads back ActionType "1", and a found one reads back "2".
		assertEquals("1", ad.mValues.get("ActionType"));
		assertEquals("מיצי", ad.mValues.get("Name"));
		assertEquals("חתולים", ad.mValues.get("AnimalType"));
		assertEquals("פארק הירקון", ad.mValues.get("LostPlace"));
		assertEquals("300", ad.mValues.get("Prize"));
		assertEquals(1, ad.mMedia.size());
	}

	/** Job 24, found: a found dog with a photo. */
	@Test
	public void reportFoundPet() {
		PublishPhoto photo = pets(launchToMain(), R.id.found, PublishPhoto.class);
		camera(photo, 1, png(320, 240, 0x228822));
		// The encoding is read before the form opens, to be compared with the served photo at the
		// end.
		String sent = new String(app().getBitmapBases().get(4));
		PublishAnimalFound1 form = photoNext(photo, PublishAnimalFound1.class);
		assertEquals("כלבים", pick(form, R.id.animal_kind, 0));
		type(form, R.id.animal_breed, "מעורב");
		pick(form, R.id.gender, 0);
		pickDate(form, R.id.date, 2024, 6, 10);
		type(form, R.id.place, "רחוב הרצל");
		type(form, R.id.description, "כלב חום קטן");
		String id = contactAndPublish(nextStep(form, PublishContact.class));

		Ad ad = ownAd("AnimalsFindLoss", "GetAnimalLostFoundAdById", id);
		assertEquals("2", ad.mValues.get("ActionType"));
		assertEquals("רחוב הרצל", ad.mValues.get("LostPlace"));
		assertEquals("כלב חום קטן", ad.mValues.get("Description"));
		// the photo goes with the report (PublishAnimalFound1 once dropped it)
		assertEquals(1, ad.mMedia.size());
		assertArrayEquals(Base64.decode(sent, Base64.DEFAULT), get(ad.mMedia.get(0).mURL));
	}

	/**
	 * Job 25 and issue 6: a home kitchen with three dishes (the second's price left out once); the
	 * server's ad holds every dish (FoodMarketPublish once sent only the last) and the food search finds it.
	 * A sub-district picked before another district is dropped.
	 * The first dish's photo: a picture with no file path chooses none, the camera's is kept at a
	 * quarter of its size. The dish screen, made again without the business (a new process), closes.
	 */
	@Test
	public void publishFoodBusinessWithDishes() {
		Publish publish = openPublish(launchToMain());
		PublishFood1 food = tile(publish, R.id.food_market, PublishFood1.class);
		type(food, R.id.name, "המטבח של סבתא");
		assertEquals("אוכל ביתי", pick(food, R.id.category, 1));
		assertEquals("מטבח עיראקי", pick(food, R.id.subcategory, 1));
		type(food, R.id.description, "אוכל עיראקי ביתי");
		pick(food, R.id.district, 1);
		assertEquals("בית שמש", pick(food, R.id.subdistrict, 1));
		// another district drops the sub-district of the first
		pick(food, R.id.district, 0);
		assertTrue(nextRefused(food).endsWith(food.getString(R.string.sub_district)));
		assertEquals("תל אביב יפו", pick(food, R.id.subdistrict, 0));
		assertEquals("תל אביב יפו", search(food, R.id.city, "תל", 0));
		assertEquals("דיזנגוף", search(food, R.id.street, "דיז", 0));
		type(food, R.id.housenumber, "12");
		pick(food, R.id.kosher, 1);
		type(food, R.id.max_people, "40");
		pick(food, R.id.minimum_time, 1);
		PublishFoodDish dish = nextStep(food, PublishFoodDish.class);
		// The business is taken out of the app's object store. A dish screen made from the same
		// intent must then finish at once, as it would in a new process.
		Object business = app().getObject("food_publish");
		app().setObject("food_publish", null);
		assertTrue(start(PublishFoodDish.class, dish.getIntent()).isFinishing());
		// The business is put back so that the held dish screen can go on.
		app().setObject("food_publish", business);
		assertEquals(dish.getString(R.string.choose), pickPicture(dish, R.id.picture, null));
		// A 400x400 camera picture is kept at 100 pixels wide, a quarter of each side.
		assertEquals("נבחרה תמונה", shoot(dish, R.id.picture, png(400, 400, 0x884400)));
		String[][] dishes = { { "קובה סלק", "45" }, { "אמבה", "20" }, { "סמבוסק", "30" } };
		for (String[] d : dishes) {
			type(dish, R.id.dish_name, d[0]);
			type(dish, R.id.dish_desc, d[0] + " טרי");
			pick(dish, R.id.serving_type, 1);
			pick(dish, R.id.food_type, 1);
			// This is a reference compare, so only the second dish is tried without a price first.
			if (d == dishes[1]) {
				ShadowToast.reset();
				click(dish, R.id.add_dish);
				// A dish with no price opens no new screen, and the toast must name the dish
				// price.
				assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
				assertTrue(ShadowToast.getTextOfLatestToast().endsWith(dish.getString(R.string.dish_price)));
			}
			type(dish, R.id.dish_price, d[1]);
			click(dish, R.id.add_dish);
			// Each added dish opens a fresh dish screen, and `dish` follows it.
			dish = next(PublishFoodDish.class);
		}
		assertEquals(100, ((FoodMarket) app().getObject("food_publish")).mDishes.get(0).mPhoto.getWidth());
		String id = contactAndPublish(nextStep(dish, PublishContact.class));

		assertTrue(found(new IphoneFoodMarketSearch(app(), 0, "2", "22", null, "1", "11", null)).contains(id));
		// Food ads are read in zone 5.
		Ad ad = ad(5, id);
		assertEquals("המטבח של סבתא", ad.mValues.get("CompanyName"));
		assertEquals("דיזנגוף", ad.mValues.get("Address"));
		// All three dishes must be stored, in the order they were entered.
		assertEquals(3, ad.mDishes.size());
		for (int i = 0; i < dishes.length; i++) {
			Dish d = ad.mDishes.get(i);
			assertEquals(dishes[i][0], d.mName);
			assertEquals(dishes[i][1], d.mPrice);
			assertEquals("מנה עיקרית", d.mServingType.mName);
			assertEquals("מטבח עיראקי", d.mSubcategory.mName);
		}
	}
}
