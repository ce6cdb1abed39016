package com.renvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.renvonia.api.publish.SetAdStatus;
import com.renvonia.objects.Result;
import com.renvonia.objects.UserAd;
import com.renvonia.ui.About;
import com.renvonia.ui.AdViewer;
import com.renvonia.ui.BaseActivity;
import com.renvonia.ui.CategoryList;
import com.renvonia.ui.CitySearch;
import com.renvonia.ui.Favorites;
import com.renvonia.ui.GoogleMapActivity;
import com.renvonia.ui.InterstitialActivity;
import com.renvonia.ui.Login;
import com.renvonia.ui.Main;
import com.renvonia.ui.MyAds;
import com.renvonia.ui.MyOwnAds;
import com.renvonia.ui.MySearches;
import com.renvonia.ui.Results;
import com.renvonia.ui.Search;
import com.renvonia.ui.SearchNadlan;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The personal area (jobs 13-17), About (27) and the flip (28), from the app's menu. */
public class PersonalAreaTest extends AppTestBase {

	/** Menu "אזור אישי": the interstitial (the ad stand-in fills nothing) goes on to Favorites. */
	static Favorites favorites(Activity from) {
		// The menu leads through the interstitial first. Both screens are taken in order, so the
		// next call sees what follows Favorites.
		shadowOf(from).clickMenuItem(BaseActivity.MENU_FAVORITES);
		next(InterstitialActivity.class);
		return next(Favorites.class);
	}

	static String count(Activity a, int row) {
		// The count is the TextView R.id.count inside the given row, such as "(2)".
		return ((TextView) a.findViewById(row).findViewById(R.id.count)).getText().toString();
	}

	static int number(CharSequence text) {
		// Only digits are kept: "(12)" gives 12. Text without a digit throws
		// NumberFormatException.
		return Integer.parseInt(text.toString().replaceAll("\\D", ""));
	}

	/** Main's zone tile → the first category → its search screen, searched as it opens → Results. */
	static Results search(Main main, int tile) {
		tap(main.findViewById(tile));
		CategoryList list = next(CategoryList.class);
		((ViewGroup) list.findViewById(R.id.category_list)).getChildAt(0).performClick();
		// The search runs with the screen's values as it opened, with nothing typed.
		click(next(Search.class), R.id.search);
		return next(Results.class);
	}

	static ArrayList<String> ids(ListActivity a) {
		ArrayList<String> ids = new ArrayList<String>();
		// Every row item is cast to Result; a list of any other item type throws
		// ClassCastException.
		for (int i = 0; i < a.getListView().getCount(); i++) {
			ids.add(((Result) a.getListView().getItemAtPosition(i)).mId);
		}
		return ids;
	}

	static <T extends Activity> T openRow(ListActivity a, int position, Class<T> next) {
		ListView lv = a.getListView();
		// No view is passed, and the id comes from the adapter, so item listeners get the row's
		// own id.
		lv.performItemClick(null, position, lv.getItemIdAtPosition(position));
		return next(next);
	}

	/** Favorites → "my published ads" → Login (demo / 1234 typed, unless it logs in by itself) → MyOwnAds. */
	static MyOwnAds myOwnAds(Activity from) {
		favorites(from).findViewById(R.id.my_published_ads).performClick();
		Login login = next(Login.class);
		// The password is typed only when not already logged in. Otherwise Login goes on to
		// MyOwnAds by itself.
		if (!app().isAlreadyLoggedIn) {
			logIn(login, "1234");
		}
		return next(MyOwnAds.class);
	}

	static void logIn(Login login, String password) {
		((EditText) login.findViewById(R.id.username)).setText("demo");
		((EditText) login.findViewById(R.id.password)).setText(password);
		click(login, R.id.login);
	}

	static int ownCount(MyOwnAds own) {
		ExpandableListAdapter a = ((ExpandableListView) own.findViewById(R.id.list)).getExpandableListAdapter();
		int n = 0;
		// Only children are counted over all groups, never the group rows themselves.
		for (int g = 0; g < a.getGroupCount(); g++) {
			n += a.getChildrenCount(g);
		}
		return n;
	}

	/** Opens the group of the ad type and taps the ad with the id (null: its first); returns that ad's row. */
	static UserAd tapOwnAd(MyOwnAds own, String type, String id) {
		ExpandableListView lv = (ExpandableListView) own.findViewById(R.id.list);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				UserAd ad = (UserAd) a.getChild(g, c);
				// A null id matches the first ad of that type.
				if (ad.mAdType.equals(type) && (id == null || id.equals(ad.mAdId))) {
					// The group is expanded first because only children of an expanded group have
					// a flat list position.
					lv.expandGroup(g);
					// The child index c is passed as the item id.
					lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					return ad;
				}
			}
		}
		// When no own ad matches, the test fails with the type and id it looked for.
		throw new AssertionError("no own ad " + type + " " + id);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void menuOpensPersonalAreaWithCounts() {
		Main main = launchToMain();
		Favorites fav = favorites(main);
		// A new store counts zero in each row.
		assertEquals("(0)", count(fav, R.id.my_ads));
		assertEquals("(0)", count(fav, R.id.my_searches));
		assertEquals("(0)", count(fav, R.id.my_published_ads));
		// the interstitial's own 6 s fallback does not open Favorites a second time
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a search saves itself, an ad is saved from the viewer: the next visit counts them
		Results results = search(main, R.id.cat_nadlan);
		click(openRow(results, 0, AdViewer.class), R.id.save_ad);
		fav = favorites(results);
		assertEquals("(1)", count(fav, R.id.my_ads));
		assertEquals("(1)", count(fav, R.id.my_searches));
	}

	/** Also: a saved ad keeps its place (DBAdapter wrote the point as degrees and read it as E6). */
	@Test
	public void saveAdsThenBrowseOpenAndDeleteThem() {
		Results results = search(launchToMain(), R.id.cat_nadlan);
		ArrayList<String> found = ids(results);
		AdViewer ad = openRow(results, 0, AdViewer.class);
		click(ad, R.id.save_ad);
		assertEquals("המודעה נשמרה בהצלחה", ShadowToast.getTextOfLatestToast());
		assertFalse(ad.findViewById(R.id.save_ad).isShown());
		// The second row's ad is kept to check against the saved viewer and the map.
		Result second = (Result) results.getListView().getItemAtPosition(1);
		click(openRow(results, 1, AdViewer.class), R.id.save_ad);

		Favorites fav = favorites(results);
		assertEquals("(2)", count(fav, R.id.my_ads));
		fav.findViewById(R.id.my_ads).performClick();
		MyAds myAds = next(MyAds.class);
		// The saved ads are listed newest first, so the second ad saved comes first.
		assertEquals(Arrays.asList(found.get(1), found.get(0)), ids(myAds));

		// the newest saved ad opens without a save button and pages through the saved ads
		AdViewer saved = openRow(myAds, 0, AdViewer.class);
		assertFalse(saved.findViewById(R.id.save_ad).isShown());
		assertEquals(second.mDesc, text(saved, R.id.comments));
		// The total is 2: the viewer pages only through the saved ads.
		assertEquals("2", text(saved, R.id.total));
		click(saved, R.id.map);
		MapView map = (MapView) next(GoogleMapActivity.class).findViewById(R.id.mapview);
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		// A tolerance of 10 in E6 allows for rounding the map centre from pixels.
		assertEquals(second.mGeoPoint.getLatitudeE6(), centre.getLatitudeE6(), 10);
		assertEquals(second.mGeoPoint.getLongitudeE6(), centre.getLongitudeE6(), 10);

		// edit mode: remove the newest; the other stays, here and in the count
		click(myAds, R.id.edit);
		ListView lv = myAds.getListView();
		// the first row's remove icon
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.remove).performClick();
		// Idling lets the removal finish before the list is read.
		idle();
		// Only the first ad saved, found.get(0), remains.
		assertEquals(found.subList(0, 1), ids(myAds));
		assertEquals("(1)", count(favorites(myAds), R.id.my_ads));
	}

	/** A saved ad that the server no longer has, and an own ad it can't give: a toast, no empty viewer. */
	@Test
	public void failedDownloadGivesToastNotAnEmptyViewer() {
		Main main = launchToMain();
		Result gone = new Result();
		gone.mId = "4242";
		gone.mZone = 1;
		gone.mTitle = "מודעה שהוסרה";
		// The ad is saved straight to the store with an id the server lacks, so opening it must
		// fail.
		app().getDB().saveResult(gone, null);
		favorites(main).findViewById(R.id.my_ads).performClick();
		MyAds myAds = next(MyAds.class);
		ListView lv = myAds.getListView();
		lv.performItemClick(null, 0, 0);
		waitUntil("the download to fail", () -> "הורדת הנתונים נכשלה, נסה שנית".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was started, so no empty viewer opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// an own ad that the server can't give (its row comes from the list, with an id the server lacks)
		ShadowToast.reset();
		ExpandableListView listed = (ExpandableListView) myOwnAds(myAds).findViewById(R.id.list);
		UserAd mine = (UserAd) listed.getExpandableListAdapter().getChild(0, 0);
		mine.mAdId = "4243";
		ArrayList<UserAd> list = new ArrayList<UserAd>();
		list.add(mine);
		// A list of this one row is stored under "my_ads", and the MyOwnAds started next shows it.
		app().setObject("my_ads", list);
		MyOwnAds own = start(MyOwnAds.class, new Intent(app(), MyOwnAds.class));
		tapOwnAd(own, mine.mAdType, "4243");
		waitUntil("the download to fail", () -> "הורדת הנתונים נכשלה, נסה שנית".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Also: a saved search runs in its own zone, not in the zone used last. */
	@Test
	public void rerunAndDeleteSavedSearches() {
		Results homes = search(launchToMain(), R.id.cat_nadlan);
		ArrayList<String> homeIds = ids(homes);
		// The car search runs last, so the zone used last is cars.
		search(launchToMain(), R.id.cat_cars);
		Favorites fav = favorites(homes);
		assertEquals("(2)", count(fav, R.id.my_searches));
		fav.findViewById(R.id.my_searches).performClick();
		MySearches mine = next(MySearches.class);
		ViewGroup rows = (ViewGroup) mine.findViewById(R.id.my_searches);
		// Saved searches are shown newest first, so row 1 is the older, real-estate search.
		assertEquals(2, rows.getChildCount());
		assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString().startsWith("זירת נדל\"ן"));

		// the real-estate search, run again after the car search: the same ads, opened as real estate
		rows.getChildAt(1).performClick();
		Results again = next(Results.class);
		assertEquals(homeIds, ids(again));
		// The real-estate details header shows the ad opened in its own zone.
		assertEquals("פרטי הנכס", text(openRow(again, 0, AdViewer.class), R.id.details_header));

		// edit mode removes one; the menu's "מחק הכל" the rest
		click(mine, R.id.edit);
		// Row 0 is the car search; the real-estate search stays.
		rows.getChildAt(0).findViewById(R.id.remove).performClick();
		idle();
		assertEquals(1, rows.getChildCount());
		assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString().startsWith("זירת נדל\"ן"));
		// Menu.FIRST + 9 is the menu's "delete all" item.
		shadowOf(mine).clickMenuItem(Menu.FIRST + 9);
		assertEquals(0, rows.getChildCount());
		// With no row left, the empty text is shown.
		assertTrue(mine.findViewById(R.id.empty_text).isShown());
		assertEquals("(0)", count(favorites(mine), R.id.my_searches));
	}

	/** Also: a login is remembered ("login_success"), so a later start of the app logs in by itself; one given up while it waits says nothing. */
	@Test
	public void logInAndAgainByItselfToSeeMyAds() {
		Favorites fav = favorites(launchToMain());
		fav.findViewById(R.id.my_published_ads).performClick();
		Login login = next(Login.class);
		// The wrong password must show the failure alert and leave Login open.
		logIn(login, "0000");
		waitUntil("the login to fail", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("התחברות נכשלה, אנא ודא נכונות שם משתמש וסיסמא ונסה שנית",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// a second wrong try, given up (back) while it waits: it says nothing
		logIn(login, "0000");
		// The second wait is cancelled, so its failure must show no new alert.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		logIn(login, "1234");
		MyOwnAds own = next(MyOwnAds.class);
		// The latest alert is still the first failure's alert.
		assertSame(failed, ShadowAlertDialog.getLatestAlertDialog());
		int mine = ownCount(own);
		assertTrue(mine >= 8); // one in each zone but specialists, and what tests published as demo
		assertEquals("(" + mine + ")", count(favorites(own), R.id.my_published_ads));

		// again in this run, and after the app starts anew: no typing
		assertEquals(mine, ownCount(myOwnAds(own)));
		// Clearing the flag acts as a new start of the app. The saved login fills in the user name
		// and logs in.
		app().isAlreadyLoggedIn = false;
		Main main = launchToMain();
		favorites(main).findViewById(R.id.my_published_ads).performClick();
		assertEquals("demo", text(next(Login.class), R.id.username));
		assertEquals(mine, ownCount(next(MyOwnAds.class)));
	}

	/** Also: my ad is shown alone; "next" does not page into the last search's results. */
	@Test
	public void takeMyAdDown() {
		Main main = launchToMain();
		// The zone tile's ad count is read as digits and compared after the ad goes down.
		int cars = number(((TextView) main.findViewById(R.id.cat_cars).findViewById(R.id.ads_count)).getText());
		Results before = search(main, R.id.cat_cars);
		assertTrue(ids(before).contains("6001"));
		int found = number(text(before, R.id.count));
		// A real-estate search runs in between, so its results are the last search's results that
		// "next" must not page into.
		search(launchToMain(), R.id.cat_nadlan);
		MyOwnAds own = myOwnAds(before);
		int published = ownCount(own);
		UserAd car = tapOwnAd(own, "Cars", null);
		AdViewer viewer = next(AdViewer.class);
		String price = text(viewer, R.id.price);
		click(viewer, R.id.next);
		// Settling lets any start from "next" take place before the check.
		PublishSteps.settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("פרטי הרכב", text(viewer, R.id.details_header));
		assertEquals(price, text(viewer, R.id.price));

		// On an own ad the save button reads as "take down" instead.
		assertEquals("הורד מודעה", text(viewer, R.id.save_ad));
		try {
			click(viewer, R.id.save_ad);
			waitUntil("the ad to go down", () -> "המודעה הורדה בהצלחה".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(viewer.findViewById(R.id.save_ad).isShown());

			main = launchToMain();
			// The tile's count on a new Main drops by one.
			assertEquals(cars - 1, number(((TextView) main.findViewById(R.id.cat_cars).findViewById(R.id.ads_count)).getText()));
			Results after = search(main, R.id.cat_cars);
			assertFalse(ids(after).contains("6001"));
			assertEquals(found - 1, number(text(after, R.id.count)));
			assertEquals(published - 1, ownCount(myOwnAds(after)));
		} finally {
			// the server is shared by the test classes: put the ad back up
			assertTrue(restore(car));
		}
	}

	static boolean restore(UserAd ad) {
		// Status "1" puts the ad back up.
		SetAdStatus up = new SetAdStatus(app(), ad.mAdTypeId, ad.mAdId, "1");
		up.call();
		// The result is returned so the finally block can assert the restore.
		return up.isSuccess();
	}

	@Test
	public void aboutOpensTheDeveloperMailAndShare() {
		shadowOf(launchToMain()).clickMenuItem(BaseActivity.MENU_ABOUT);
		About about = next(About.class);
		click(about, R.id.develpedBy);
		Intent link = nextIntent();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.developer.example", link.getDataString());

		click(about, R.id.send_mail);
		// The mail is wrapped in a chooser; the send intent is its EXTRA_INTENT.
		Intent mail = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("help@classifieds.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("אפליקציית RenvoNia לאנדרואיד", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		click(about, R.id.share);
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("www.classifieds.example"));
	}

	/** Also from MySearches, whose menu is the app's: one flip, one restart (BaseActivity flipped it back). */
	@Test
	public void flipTextDirection() {
		Main main = launchToMain();
		tap(main.findViewById(R.id.cat_nadlan));
		CategoryList list = next(CategoryList.class);
		// Before the flip, the rows and the city field are aligned left.
		assertEquals(Gravity.LEFT | Gravity.TOP, rowGravity(list));
		assertEquals(Gravity.LEFT | Gravity.TOP, cityFieldGravity(list));
		shadowOf(list).clickMenuItem(BaseActivity.MENU_FLIP);
		// The flip finishes the list and starts a new one with the flipped alignment.
		assertTrue(list.isFinishing());
		assertTrue(app().getPrefBoolean("flip_rtl"));
		CategoryList flipped = next(CategoryList.class);
		assertEquals(Gravity.RIGHT | Gravity.TOP, rowGravity(flipped));
		assertEquals(Gravity.RIGHT | Gravity.TOP, cityFieldGravity(flipped));

		favorites(flipped).findViewById(R.id.my_searches).performClick();
		MySearches searches = next(MySearches.class);
		shadowOf(searches).clickMenuItem(BaseActivity.MENU_FLIP);
		// A second flip clears the preference.
		assertFalse(app().getPrefBoolean("flip_rtl"));
		next(MySearches.class);
		// Only one new MySearches was started by the flip.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The text field of the city picker, opened from the list's first search. */
	static int cityFieldGravity(CategoryList list) {
		((ViewGroup) list.findViewById(R.id.category_list)).getChildAt(0).performClick();
		// Idling lets the search screen start before it is taken.
		idle();
		click(next(SearchNadlan.class), R.id.city);
		return ((EditText) next(CitySearch.class).findViewById(R.id.edit)).getGravity();
	}

	static int rowGravity(CategoryList list) {
		return ((TextView) ((ViewGroup) list.findViewById(R.id.category_list)).getChildAt(0).findViewById(R.id.text)).getGravity();
	}
}
