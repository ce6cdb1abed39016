package com.renvonia;

import static com.renvonia.PublishSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvonia.api.cars.CarSearcher;
import com.renvonia.api.re.RESearcher;
import com.renvonia.api.yad2.IphoneSearchSecondHand;
import com.renvonia.objects.Ad;
import com.renvonia.ui.publish.PublishAgreement;
import com.renvonia.ui.publish.PublishCar1;
import com.renvonia.ui.publish.PublishCar2;
import com.renvonia.ui.publish.PublishContact;
import com.renvonia.ui.publish.PublishNadlan1;
import com.renvonia.ui.publish.PublishNadlan2;
import com.renvonia.ui.publish.PublishPhoto;
import com.renvonia.ui.publish.PublishSecondHand;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 19-21 and 26: publishing a car, a real-estate and a second-hand ad from the menu, through
 * the contact and terms steps, until the server holds the ad and the zone's search finds it.
 * Native graphics, so the photo step compresses a real JPEG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishJobsTest extends AppTestBase {

	private static List<String> accessories(Ad ad) {
		List<String> names = new ArrayList<String>();
		for (Ad.AdAccessory a : ad.mAdAccessories) {
			names.add(a.mName);
		}
		return names;
	}

	/**
	 * Job 19: a Corolla with two photos and two extras, by a new user; the price left empty once.
	 * Guards two mends: the photo reaches the server as a picture (not "[C@..."), and the first
	 * district, picked after another, loads its sub-districts.
	 */
	@Test
	public void publishCar() {
		// The flow starts from the main screen's menu, goes into Publish and then takes the
		// vehicles tile. The photo screen opens first.
		PublishPhoto photo = tile(openPublish(launchToMain()), R.id.vehicles, PublishPhoto.class);
		camera(photo, 1, png(400, 240, 0x3366cc));
		gallery(photo, 2, png(200, 200, 0xcc3333));
		// The encoded first photo is read here, before the next step. At the end it is compared
		// byte for byte with what the server serves as the ad's first media.
		String sent = new String(app().getBitmapBases().get(4));
		PublishCar1 car = photoNext(photo, PublishCar1.class);
		pick(car, R.id.private_or_agency, 0);
		assertEquals("רכב פרטי", pick(car, R.id.type, 0));
		assertEquals("טויוטה", pick(car, R.id.make, 0));
		// another model leaves no sub-model of the model before
		pick(car, R.id.model, 1);
		pick(car, R.id.submodel, 0);
		assertEquals("קורולה", pick(car, R.id.model, 0));
		// The refusal must end with a space and the sub-model field's name, which ties it to that
		// one field.
		assertTrue(nextRefused(car).endsWith(" " + car.getString(R.string.submodel)));
		assertEquals("1.8 היברידי", pick(car, R.id.submodel, 1));
		pick(car, R.id.hand, 1);
		pick(car, R.id.year, 5);
		pick(car, R.id.gear, 0);
		type(car, R.id.engine_volume, "1800");
		pick(car, R.id.engine_type, 0);
		pick(car, R.id.ownership, 0);
		// pickDate takes months 1-12, so 11 is November.
		pickDate(car, R.id.next_test, 2026, 11, 1);
		// Area 1 is picked before area 0. The first district, chosen after another, must still
		// load its own sub-districts, and the sub-district pick below depends on that.
		assertEquals("ירושלים והסביבה", pick(car, R.id.area, 1));
		assertEquals("תל אביב והמרכז", pick(car, R.id.area, 0));
		assertEquals("רמת גן וגבעתיים", pick(car, R.id.subdistrict, 1));
		assertEquals("רמת גן", search(car, R.id.city, "רמת", 0));
		// The price is left empty on purpose, so next must be refused and the toast must name the
		// price.
		assertTrue(nextRefused(car).endsWith(car.getString(R.string.price)));
		type(car, R.id.price, "99000");
		PublishCar2 car2 = nextStep(car, PublishCar2.class);
		type(car2, R.id.odometer, "85000");
		pick(car2, R.id.color, 0);
		List<String> extras = pickMany(car2, R.id.extras, 0, 2);
		PublishContact contact = nextStep(car2, PublishContact.class);
		fillContact(contact, "יוסי לוי", "yossi@example.com", "5551234");
		newUser(contact, "yossi@example.com", "pass12");
		String id = publish(nextStep(contact, PublishAgreement.class));
		// the new user's password went over https (APIPublishMethod once posted it over http)
		assertTrue(ShadowLog.getLogsForTag("server").stream()
				.anyMatch(l -> l.msg.equals("post: https://apps.listings.example/ws/IphonePublish.asmx?op=CarPublish")));

		// The ad must turn up through the app's own search call, not only when fetched by its id.
		assertTrue(found(new CarSearcher(app(), 0, "1", "10", "100", "1", "12", "0", "0", null, null, "true")).contains(id));
		// ad() switches the app's zone to 1 before fetching, and the zone stays set for later
		// calls.
		Ad ad = ad(1, id);
		assertEquals("1001", ad.mValues.get("SubModel"));
		assertEquals("רמת גן וגבעתיים", ad.mValues.get("SubDistrict"));
		assertEquals("99000", ad.mValues.get("Price"));
		// This is a list compare, so the accessories must match the picked ones in the same order.
		assertEquals(extras, accessories(ad));
		// the server serves back the very JPEG the app made of the first photo, a quarter of its size
		assertTrue("no photo on the ad", !ad.mMedia.isEmpty());
		byte[] served = get(ad.mMedia.get(0).mURL);
		// The served bytes must equal the JPEG the app encoded, not a re-encoding of it.
		assertArrayEquals(Base64.decode(sent, Base64.DEFAULT), served);
		Bitmap b = BitmapFactory.decodeByteArray(served, 0, served.length);
		// The 400x240 camera picture comes back as 100x60, with each side divided by 4.
		assertEquals(100, b.getWidth());
		assertEquals(60, b.getHeight());
	}

	/**
	 * Mend: a model without sub-models (an MT-07) passes the form and is published; the row stays
	 * hidden. Job 26 on the way: log in as demo while publishing, the terms from the asset, share,
	 * and confirming again after sharing publishes nothing more.
	 */
	@Test
	public void carModelWithoutSubmodelsIsPublished() throws Exception {
		PublishPhoto photo = tile(openPublish(launchToMain()), R.id.vehicles, PublishPhoto.class);
		// No photo is chosen here, so the car form must accept an ad that has none.
		PublishCar1 car = photoNext(photo, PublishCar1.class);
		pick(car, R.id.private_or_agency, 0);
		pick(car, R.id.type, 0);
		pick(car, R.id.make, 0);
		pick(car, R.id.model, 0);
		// another type leaves no make or model of the type before, another make no model
		assertEquals("אופנועים", pick(car, R.id.type, 2));
		assertTrue(nextRefused(car).endsWith(" " + car.getString(R.string.manufacturer)));
		pick(car, R.id.make, 0);
		pick(car, R.id.model, 0);
		// Make 1 comes after make 0 with a model chosen, so the model is cleared and next names
		// it.
		assertEquals("ימאהה", pick(car, R.id.make, 1));
		assertTrue(nextRefused(car).endsWith(" " + car.getString(R.string.model)));
		assertEquals("MT-07", pick(car, R.id.model, 1));
		// An MT-07 has no sub-models. The row stays hidden and next must still go on without one.
		assertEquals(View.GONE, car.findViewById(R.id.submodel).getVisibility());
		pick(car, R.id.hand, 0);
		pick(car, R.id.year, 3);
		pick(car, R.id.gear, 1);
		type(car, R.id.engine_volume, "530");
		pick(car, R.id.engine_type, 0);
		pick(car, R.id.ownership, 0);
		pickDate(car, R.id.next_test, 2026, 5, 1);
		pick(car, R.id.area, 3);
		pick(car, R.id.subdistrict, 0);
		assertEquals("באר שבע", search(car, R.id.city, "באר", 0));
		type(car, R.id.price, "45000");
		PublishCar2 car2 = nextStep(car, PublishCar2.class);
		// an accessory ticked, then unticked: the ad has none
		pickMany(car2, R.id.extras, 1);
		pickMany(car2, R.id.extras, 1);
		PublishContact contact = nextStep(car2, PublishContact.class);
		fillContact(contact, "דמו", "demo@example.com", "5550000");
		// login is false if the app shows its login-failure message.
		assertTrue(login(contact, "demo@example.com", "1234"));
		PublishAgreement terms = nextStep(contact, PublishAgreement.class);
		// The terms load from a local asset, and the next check makes sure that asset is there and
		// not empty.
		assertEquals("file:///android_asset/winwinlicense.html",
				shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(terms.getAssets().open("winwinlicense.html").available() > 0);
		// confirm and share are called separately here, not through publish(), so the test keeps
		// the terms screen and the shared intent.
		confirm(terms);
		Intent shared = share(terms);
		String id = adId(shared);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.ads-portal.example/Cars/Ads/CarsAds," + id + ".aspx"));

		// back from sharing, confirming again sends the ad no second time
		agree(terms);
		// The search must return exactly this one id. A second publish would add another.
		assertEquals(Arrays.asList(id), found(new CarSearcher(app(), 0, "3", "17", "171", "4", null, "0", "0", null, null, "true")));
		Ad ad = ad(1, id);
		assertEquals("MT-07", ad.mValues.get("Model"));
		assertTrue(accessories(ad).isEmpty());
	}

	/**
	 * Job 20: a flat to let in Tel Aviv, city and street from their searches, three extras, the
	 * entrance left out once; logged in as dana. Mends: the chosen extras reach the ad, the photo once.
	 */
	@Test
	public void publishRealEstate() {
		// Real estate starts with a photo step, like cars.
		PublishPhoto photo = tile(openPublish(launchToMain()), R.id.nadlan, PublishPhoto.class);
		camera(photo, 1, png(320, 320, 0x33aa33));
		PublishNadlan1 flat = photoNext(photo, PublishNadlan1.class);
		pick(flat, R.id.action, 0);
		pick(flat, R.id.type, 0);
		// another action leaves no type of the action before, another district no sub-district
		assertEquals("להשכרה", pick(flat, R.id.action, 1));
		assertTrue(nextRefused(flat).endsWith(" " + flat.getString(R.string.estate_type)));
		assertEquals("דירה להשכרה", pick(flat, R.id.type, 0));
		pick(flat, R.id.district, 1);
		pick(flat, R.id.subdistrict, 0);
		// District 0 after district 1 with a sub-district chosen must drop that sub-district.
		pick(flat, R.id.district, 0);
		assertTrue(nextRefused(flat).endsWith(" " + flat.getString(R.string.sub_district)));
		assertEquals("תל אביב יפו", pick(flat, R.id.subdistrict, 0));
		assertEquals("תל אביב יפו", search(flat, R.id.city, "תל", 0));
		// The neighbourhood is picked by its text, not by its row index.
		pick(flat, R.id.neighborhood, "פלורנטין");
		assertEquals("דיזנגוף", search(flat, R.id.street, "דיז", 0));
		type(flat, R.id.house_no, "120");
		type(flat, R.id.space, "75");
		pick(flat, R.id.rooms, 4);
		pick(flat, R.id.floor, 3);
		pick(flat, R.id.condition, 1);
		type(flat, R.id.price, "6500");
		click(flat, R.id.shekels);
		PublishNadlan2 more = nextStep(flat, PublishNadlan2.class);
		// the step opened again on the same ad (Reset) adds its photo no second time
		click(more, R.id.reset);
		more = next(PublishNadlan2.class);
		// The reopened step still needs the entrance time.
		assertTrue(nextRefused(more).endsWith(more.getString(R.string.entrance_time)));
		// On this step the date is a list dialog, not a date picker.
		chooseItem(more, R.id.date, 0);
		// extras ticked, then unticked, are gone from the ad
		pickMany(more, R.id.extras, 2);
		pickMany(more, R.id.extras, 2);
		// The ad must hold exactly rows 0, 1 and 4, in that order.
		List<String> extras = pickMany(more, R.id.extras, 0, 1, 4);
		pick(more, R.id.furniture, 1);
		pick(more, R.id.payments, 3);
		type(more, R.id.notes, "שקט, קרוב לים");
		PublishContact contact = nextStep(more, PublishContact.class);
		fillContact(contact, "דנה", "dana@example.com", "5557777");
		assertTrue(login(contact, "dana@example.com", "abcd"));
		String id = publish(nextStep(contact, PublishAgreement.class));

		assertTrue(found(new RESearcher(app(), 0, "2", "21", "1", "11", "5000", null, null, null, null, null, null, null, "true"))
				.contains(id));
		Ad ad = ad(0, id);
		assertEquals("דיזנגוף", ad.mValues.get("Address"));
		assertEquals("120", ad.mValues.get("HouseNumber"));
		assertEquals(extras, accessories(ad));
		assertEquals("שקט, קרוב לים", ad.mValues.get("Comment"));
		// Only one photo is stored, though the step with the photo opened twice.
		assertEquals(1, ad.mMedia.size());
	}

	/**
	 * Job 21: a second-hand ad from each of Publish's four tiles; the garden, baby and cellular
	 * tiles preset their category. On the first, a type and a sub-district picked before another
	 * sub-category and district are dropped, and Reset after going back from the contact step opens
	 * the form. Job 26 and a mend on the first: a bad email address is refused, then Reset, and
	 * leaving the optional cell number empty goes on.
	 */
	@Test
	public void publishSecondHandFromEachTile() {
		// Each tile's flow starts from the previous flow's terms screen, set at the end of the
		// loop.
		Activity screen = launchToMain();
		int[] tiles = { R.id.second_hand, R.id.house_and_garden, R.id.kids_and_babies, R.id.gadgets_and_cellular };
		// categories, subcategories and titles are parallel arrays, with one entry per tile in the
		// order of tiles.
		String[] categories = { "200", "292", "228", "241" };
		String[] subcategories = { "מחשבים ניידים", "ריהוט גן", "עגלות תינוק", "מכשירים סלולריים" };
		// The first tile shows its category row, so it has no preset title to check.
		String[] titles = { null, "לגינה ולחצר", "לתינוק ולילד", "סלולרי" };
		for (int t = 0; t < tiles.length; t++) {
			PublishPhoto photo = tile(openPublish(screen), tiles[t], PublishPhoto.class);
			// Only the first tile's ad gets a photo.
			if (t == 0) {
				camera(photo, 1, png(300, 200, 0x999999));
			}
			PublishSecondHand item = photoNext(photo, PublishSecondHand.class);
			pick(item, R.id.action, 0);
			type(item, R.id.product_name, "פריט " + t);
			if (t == 0) {
				// A type is picked under one sub-category, and then another sub-category is
				// chosen. TypeId must end up empty.
				pick(item, R.id.category, "מחשבים");
				// the type of another sub-category does not go with the ad
				pick(item, R.id.subcategory, "מסכים");
				pick(item, R.id.type, "מסכי מחשב");
			} else {
				assertEquals(View.GONE, item.findViewById(R.id.category).getVisibility());
				assertEquals(titles[t], ((TextView) item.findViewById(R.id.title)).getText().toString());
			}
			pick(item, R.id.subcategory, subcategories[t]);
			pick(item, R.id.condition, 1);
			if (t == 0) {
				// the sub-district picker opens on the one chosen, and another district drops it
				pick(item, R.id.district, 0);
				// The sub-district at index 2 is picked. Opening its picker again must pass that
				// index as "left_selected".
				pick(item, R.id.subdistrict, 2);
				click(item, R.id.subdistrict);
				assertEquals(2, nextIntent().getIntExtra("left_selected", -1));
				// Choosing another district drops the sub-district, so the refusal names that
				// field.
				pick(item, R.id.district, 1);
				assertTrue(nextRefused(item).endsWith(item.getString(R.string.sub_district)));
			} else {
				pick(item, R.id.district, 1);
			}
			pick(item, R.id.subdistrict, 0);
			search(item, R.id.city, "ירו", 0);
			// The prices are 100 to 103, a different one for each tile.
			type(item, R.id.price, "" + (100 + t));
			pick(item, R.id.trade, 1);
			// The description holds "&" and "<", and the search below must match it as typed.
			type(item, R.id.description, "תיאור & " + t + " < 5");
			PublishContact contact = nextStep(item, PublishContact.class);
			// Only the first flow fills the contact screen and opens the account. The later ones
			// tap next on the contact screen as it opens.
			if (t == 0) {
				// back on the form, Reset opens it again on the kept draft, which has no type
				contact.finish();
				click(item, R.id.reset);
				contact = nextStep(next(PublishSecondHand.class), PublishContact.class);
				type(contact, R.id.name, "רוני");
				type(contact, R.id.email, "roni@nowhere");
				// An address the app rejects is refused, and the toast names the invalid email.
				assertTrue(nextRefused(contact).endsWith(contact.getString(R.string.invalid_email)));
				// Reset clears the contact screen. Filling it again, with the cell number left
				// empty, must then go on.
				click(contact, R.id.reset);
				fillContact(contact, "רוני", "roni@example.com", "5553333");
				newUser(contact, "roni@example.com", "secret");
			}
			PublishAgreement terms = nextStep(contact, PublishAgreement.class);
			String id = publish(terms);
			// searched by its text with "&" and "<" (APIMethod once sent it unescaped, which broke the request)
			assertTrue(found(new IphoneSearchSecondHand(app(), 0, categories[t], null, null, null, null, "2", null, null, null, "תיאור & " + t + " < 5"))
					.contains(id));
			Ad ad = ad(2, id);
			assertEquals("תיאור & " + t + " < 5", ad.mValues.get("Description"));
			// No TypeId is sent. Only the first tile picked a type, and that pick was dropped.
			assertEquals(null, ad.mValues.get("TypeId"));
			screen = terms;
		}
	}
}
