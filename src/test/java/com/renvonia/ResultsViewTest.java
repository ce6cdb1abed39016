/*
 * Drives the app in Robolectric from the main screen to a results list. It then checks paging and
 * the private/agency toggle, the ad viewer's details, paging and photos, the call, mail and share
 * intents, and the map screens, including the search for ads around the current location. Most
 * tests start with the private helper search, which taps a zone tile, picks a named category and
 * presses search with no filters, returning the Results activity. rows and ids read that list's
 * adapter back as Result objects and their ids. open clicks a row by its id to reach AdViewer, and
 * openFromMarker reaches the same viewer through a tapped map marker. Screen labels are compared
 * with the list from app().getResults(), so each test reads that list only after the search or
 * toggle it depends on.
 */
package com.renvonia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.renvonia.objects.Result;
import com.renvonia.ui.AdViewer;
import com.renvonia.ui.CategoryList;
import com.renvonia.ui.GoogleMapActivity;
import com.renvonia.ui.ImageGallery;
import com.renvonia.ui.Main;
import com.renvonia.ui.MapItemizedOverlay;
import com.renvonia.ui.Results;
import com.renvonia.ui.Search;
import com.renvonia.ui.publish.PublishAnimal1;
import com.renvonia.ui.publish.PublishAnimalChoose;
import com.renvonia.ui.publish.PublishContact;
import com.renvonia.ui.publish.PublishPhoto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs 9-12: the results list, an ad, the maps and ads near me. */
public class ResultsViewTest extends AppTestBase {

	/** Job 9 and CarSearcher's "more results": the next page comes once; the last page drops the footer. */
	@Test
	public void moreResultsAndTheAgencyToggle() {
		// The category must have more than one page of 20 rows. The single footer view is the
		// "more results" row that paging needs, and the total parsed from the count label must
		// exceed 20.
		Results results = search(launchToMain(), R.id.cat_cars, "רכב מסחרי");
		ListView list = results.getListView();
		assertEquals(20, rows(results).size());
		assertEquals(1, list.getFooterViewsCount());
		int total = Integer.parseInt(text(results, R.id.count));
		assertTrue(total > 20);

		more(results);
		// The next page loads asynchronously, so the test polls until the row count grows past the
		// first page instead of asserting right after the click.
		waitUntil("the next page", () -> rows(results).size() > 20);
		assertEquals(total, rows(results).size());
		// Putting the ids into a HashSet catches a page loaded twice: duplicate ids would
		// collapse, and the set would be smaller than the total.
		assertEquals(total, new HashSet<String>(ids(rows(results))).size());
		// Once every row is loaded, a further click must add no rows. Instead the footer is
		// removed, so a footer count of zero marks the end while the row count stays at the total.
		more(results);
		waitUntil("the end of the results", () -> list.getFooterViewsCount() == 0);
		assertEquals(total, rows(results).size());

		// The toggle keeps only agency rows, those with mIsPrivateAd false, and the count label
		// follows the filtered size. A second toggle restores all the rows and the original count
		// text.
		click(results, R.id.filter);
		waitUntil("the agency ads", () -> !rows(results).isEmpty());
		for (Result r : rows(results)) {
			assertFalse(r.mIsPrivateAd);
		}
		assertEquals("" + rows(results).size(), text(results, R.id.count));
		click(results, R.id.filter);
		assertEquals(total, rows(results).size());
		assertEquals("" + total, text(results, R.id.count));
	}

	/** After the toggle an agency row opens at its place in the unfiltered results that AdViewer pages. */
	@Test
	public void agencyAdOpensAtItsPlaceInAllResults() {
		Results results = search(launchToMain(), R.id.cat_nadlan, "למכירה");
		// Every row loaded before the toggle is private, so the agency rows shown after it lie at
		// other places in the full list.
		for (Result r : rows(results)) {
			assertTrue(r.mIsPrivateAd);
		}
		click(results, R.id.filter);
		waitUntil("the agency ads", () -> rows(results).size() > 1);
		List<Result> agency = rows(results);
		// The last agency row is looked up in the full list with indexOf, which relies on Result
		// equality. Its index in the filtered list and in the full list differ.
		Result r = agency.get(agency.size() - 1);
		assertFalse(r.mIsPrivateAd);
		List<Result> all = app().getResults();
		int place = all.indexOf(r);

		AdViewer viewer = open(results, r.mId);
		assertEquals(r.mId, shownId());
		// The viewer's index label is 1-based and counts in the full list: with place 7 it must
		// read 8. The total label shows the full list's size, not the filtered count.
		assertEquals("" + (place + 1), text(viewer, R.id.index));
		assertEquals("" + all.size(), text(viewer, R.id.total));
		// Previous steps to the neighbour in the full list. place is 0-based, so the new 1-based
		// label equals place and the shown id is that of all.get(place - 1).
		click(viewer, R.id.prev);
		waitUntil("the previous ad", () -> text(viewer, R.id.index).equals("" + place));
		assertEquals(all.get(place - 1).mId, shownId());
	}

	/** Job 10: details by zone (the property type too), next / previous, the photos. */
	@Test
	public void adShowsItsDetailsPagesAndPhotos() {
		AdViewer viewer = open(search(launchToMain(), R.id.cat_nadlan, "למכירה"), "5001");
		List<Result> all = app().getResults();
		int place = ids(all).indexOf("5001");
		// detail finds each value by its on-screen label, so these checks do not depend on the
		// order of the viewer's detail lines.
		assertEquals("דירה", detail(viewer, "סוג הנכס:"));
		assertEquals("תל אביב יפו", detail(viewer, "עיר/ישוב:"));
		assertEquals("4", detail(viewer, "חדרים:"));
		assertEquals("משה כהן", detail(viewer, "שם:"));
		// The price is compared as bare digits, with no thousands separators.
		assertEquals("2950000", text(viewer, R.id.price));
		assertEquals("" + (place + 1), text(viewer, R.id.index));

		click(viewer, R.id.image);
		ImageGallery gallery = next(ImageGallery.class);
		// 1 of 2; its next button is not pressed: Robolectric's Gallery hands the selection listener no view
		assertEquals("1", text(gallery, R.id.index));
		assertEquals("2", text(gallery, R.id.total));
		assertEquals(2, ((Gallery) gallery.findViewById(R.id.gallery)).getAdapter().getCount());
		assertTrue(gallery.findViewById(R.id.next).isEnabled());

		// next and prev walk app().getResults(). With place 3, the label first reads 4, goes to 5
		// with all.get(4) shown, then returns to 4 with this ad shown again.
		click(viewer, R.id.next);
		waitUntil("the next ad", () -> text(viewer, R.id.index).equals("" + (place + 2)));
		assertEquals(all.get(place + 1).mId, shownId());
		click(viewer, R.id.prev);
		waitUntil("the ad again", () -> text(viewer, R.id.index).equals("" + (place + 1)));
		assertEquals("5001", shownId());
	}

	/** Job 10: call or mail the advertiser; a share to a social app carries the ad's link as text. */
	@Test
	public void callMailAndShareTheAd() {
		AdViewer viewer = open(search(launchToMain(), R.id.cat_nadlan, "למכירה"), "5001");
		// The call button's dialog places a call at item 1 and sends mail at item 0. clickOnItem
		// picks by position, so the order of the items is part of what is tested.
		click(viewer, R.id.call);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:03-5551234", call.getDataString());

		click(viewer, R.id.call);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Mail goes through a chooser, and chosen unwraps the offered intent before its recipient
		// array is checked.
		assertArrayEquals(new String[] { "demo@example.com" }, chosen().getStringArrayExtra(Intent.EXTRA_EMAIL));

		click(viewer, R.id.share);
		// Item 1 of the share dialog yields a chooser whose wrapped intent ends its EXTRA_TEXT
		// with a space and the ad's page link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = chosen();
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith(" http://www.classifieds.example/RealEstate/ForSale/Ads/RealEstateAds,5001.aspx"));
		// the SMS body is text too
		assertTrue(share.getStringExtra("sms_body").contains("RealEstateAds,5001.aspx"));
	}

	/** Job 10 after job 22: next, from a new pet ad (its form has no description) to one with a description. */
	@Test
	public void nextAdShowsTheCommentAndDetailsThatTheLastOneLacked() {
		// A pet ad is published first through the publish screens, taking index 0 in each listed
		// row and index 0 among cities matching the typed prefix, with no description.
		PublishAnimalChoose choose = PublishSteps.tile(PublishSteps.openPublish(launchToMain()), R.id.animals, PublishAnimalChoose.class);
		click(choose, R.id.sale);
		PublishAnimal1 form = PublishSteps.photoNext(next(PublishPhoto.class), PublishAnimal1.class);
		for (int row : new int[] { R.id.action, R.id.animal_kind, R.id.breed, R.id.pedigree, R.id.gender, R.id.age, R.id.district, R.id.subdistrict }) {
			PublishSteps.pick(form, row, 0);
		}
		PublishSteps.search(form, R.id.city, "תל", 0);
		PublishSteps.type(form, R.id.price, "900");
		// The callback given to publish fills the contact screen and asserts that the login
		// succeeds. It leaves any other screen untouched.
		Main main = EditAdTest.publish(form, a -> {
			if (a instanceof PublishContact) {
				PublishSteps.fillContact((PublishContact) a, "דמו", "demo@example.com", "5550000");
				assertTrue(PublishSteps.login((PublishContact) a, "demo@example.com", "1234"));
			}
		});
		Results results = search(main, R.id.cat_pets, "כלבים");
		// The new ad is opened from the first row of the dog results. Its comments and about views
		// are hidden because it has no description.
		AdViewer viewer = open(results, rows(results).get(0).mId);
		assertFalse(viewer.findViewById(R.id.comments).isShown());
		assertFalse(viewer.findViewById(R.id.about).isShown());
		// Views hidden for one ad must be shown again for the next one. Index 2 is the second ad,
		// which has a description, and its text must appear in the about view.
		click(viewer, R.id.next);
		waitUntil("the next ad", () -> text(viewer, R.id.index).equals("2"));
		assertEquals("9002", shownId());
		assertTrue(viewer.findViewById(R.id.click_text).isShown());
		assertTrue(viewer.findViewById(R.id.comments).isShown());
		assertTrue(viewer.findViewById(R.id.about).isShown());
		assertEquals("גורת לברדור עם תעודה וחיסונים", text(viewer, R.id.about));
	}

	/** Job 11: the results' map holds them all; a marker's dialog opens its ad at its place. */
	@Test
	public void resultsMapOpensAnAdFromItsMarker() {
		Results results = search(launchToMain(), R.id.cat_nadlan, "למכירה");
		// The results' map button opens GoogleMapActivity with one marker for each entry in
		// app().getResults().
		click(results, R.id.map);
		GoogleMapActivity map = next(GoogleMapActivity.class);
		List<Result> all = app().getResults();
		assertEquals(all.size(), markers(map));
		int place = ids(all).indexOf("5004");

		// place is 0-based, so the viewer reached from the marker must show place + 1, the same
		// index as opening that row from the list.
		AdViewer viewer = openFromMarker(map, all.get(place));
		assertEquals("5004", shownId());
		assertEquals("" + (place + 1), text(viewer, R.id.index));
	}

	/** Job 11: the map of one ad opens that ad at its own place in the results, not at the first. */
	@Test
	public void oneAdsMapOpensItAtItsOwnPlace() {
		AdViewer viewer = open(search(launchToMain(), R.id.cat_nadlan, "למכירה"), "5004");
		// The index is recorded before the map opens. Asserting that it is not "1" ensures that
		// reopening at the first place would be caught.
		String index = text(viewer, R.id.index);
		assertNotEquals("1", index);
		click(viewer, R.id.map);
		GoogleMapActivity map = next(GoogleMapActivity.class);
		assertEquals(1, markers(map));

		// The single-ad map holds one marker, for the ad from app().getResult(). Opening that
		// marker must restore the recorded index.
		AdViewer again = openFromMarker(map, app().getResult());
		assertEquals("5004", shownId());
		assertEquals(index, text(again, R.id.index));
	}

	/** Job 12: the radar button searches around the last known location and shows the ads on a map. */
	@Test
	public void adsNearMeAreShownOnTheMap() {
		ShadowLocationManager lm = locations();
		// GPS is enabled and given a last known fix at 32.08, 34.78 before the radar button is
		// pressed, so the search has a location to work around.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.08);
		here.setLongitude(34.78);
		here.setTime(System.currentTimeMillis());
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		click(launchToMain(), R.id.makam);
		GoogleMapActivity map = next(GoogleMapActivity.class);
		// The fix's latitude reaches the map as the center_lat extra and is compared within 1e-9.
		assertEquals(32.08, map.getIntent().getDoubleExtra("center_lat", 0), 1e-9);
		List<String> ids = ids(app().getResults());
		// Ads 5001 to 5004 must be found near the fix and 5009 must not. The marker count must
		// match however many ads the search returned.
		assertTrue(ids.toString(), ids.containsAll(Arrays.asList("5001", "5002", "5003", "5004")));
		assertFalse(ids.contains("5009"));
		assertEquals(ids.size(), markers(map));
	}

	/** Job 12 with location off, then on with no fix yet: no ads, and none of the last search's. */
	@Test
	public void adsNearMeWithNoKnownLocationShowsNone() {
		ShadowLocationManager lm = locations();
		// Both providers are off, so pressing the radar button finds no location.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Main main = launchToMain();
		Results results = search(main, R.id.cat_nadlan, "למכירה");
		// A search first fills app().getResults(), so the test can show that the ads near the user
		// are not taken from the last search's list.
		assertFalse(app().getResults().isEmpty());
		click(results, R.id.renvonia);

		click(main, R.id.makam);
		// With every provider off, a dialog asks for location, and its positive button starts the
		// location settings screen.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.location_not_enabled_title), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextIntent().getAction());
		// Network is enabled while settings is open, then the screen answers RESULT_CANCELED. This
		// models a return with no fix yet: the app must toast that no ads were found and start no
		// activity.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		answer(main, Activity.RESULT_CANCELED, null);

		waitUntil("the answer", () -> "לא נמצאו מודעות באזור".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * The shadow of the application's location manager, through which tests switch providers and
	 * set last known fixes.
	 */
	private static ShadowLocationManager locations() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	/** Main's zone tile → the named category → search with no filter → Results. */
	private static Results search(Main main, int tile, String category) {
		// Each row's screen text is trimmed before the comparison, so a trailing newline does not
		// stop the match. An unknown category fails the test with its name.
		tap(main.findViewById(tile));
		CategoryList cats = next(CategoryList.class);
		ViewGroup list = cats.findViewById(R.id.category_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (screenText(list.getChildAt(i)).trim().equals(category)) {
				list.getChildAt(i).performClick();
				Search search = next(Search.class);
				click(search, R.id.search);
				return next(Results.class);
			}
		}
		throw new AssertionError("no category " + category);
	}

	/**
	 * Reads every adapter item as a Result in display order into a new list, so later page loads
	 * or toggles do not change a list already taken.
	 */
	private static List<Result> rows(Results results) {
		ListAdapter a = results.getListAdapter();
		List<Result> l = new ArrayList<Result>();
		for (int i = 0; i < a.getCount(); i++) {
			l.add((Result) a.getItem(i));
		}
		return l;
	}

	private static List<String> ids(List<Result> results) {
		List<String> l = new ArrayList<String>();
		for (Result r : results) {
			l.add(r.mId);
		}
		return l;
	}

	/** A click on the "more results" footer. */
	private static void more(Results results) {
		// The footer sits just after the last row, so its position equals the row count: with 20
		// rows the click goes to position 20.
		ListView list = results.getListView();
		int at = rows(results).size();
		list.performItemClick(null, at, list.getItemIdAtPosition(at));
		idle();
	}

	private static AdViewer open(Results results, String id) {
		// A missing id fails with its name instead of clicking row -1. The row's position is
		// passed as both position and id.
		int at = ids(rows(results)).indexOf(id);
		assertTrue("no row " + id, at >= 0);
		results.getListView().performItemClick(null, at, at);
		return next(AdViewer.class);
	}

	private static String shownId() {
		// The shown ad's id is read from the value map of app().getAd() under "Id", not from the
		// screen.
		return app().getAd().mValues.get("Id");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The value of AdViewer's detail line with that label. */
	private static String detail(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// The label view is found by its text, and its value is the R.id.value view in the label's
		// parent. Each detail line must keep label and value as siblings, and only the first match
		// is used.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no line " + label, found.isEmpty());
		return ((TextView) ((View) found.get(0).getParent()).findViewById(R.id.value)).getText().toString();
	}

	/** The intent that the app's chooser offers. */
	private static Intent chosen() {
		// Fails unless the next started intent is a chooser. The wrapped intent comes from its
		// EXTRA_INTENT extra.
		Intent chooser = nextIntent();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static int markers(GoogleMapActivity map) {
		MapView view = map.findViewById(R.id.mapview);
		// Counts the items in the map view's first overlay, which must be a MapItemizedOverlay.
		return ((MapItemizedOverlay) view.getOverlays().get(0)).size();
	}

	/** Zooms in on the ad's marker as the user would, taps it and takes "view ad" in its dialog. */
	private static AdViewer openFromMarker(GoogleMapActivity map, Result r) {
		MapView view = map.findViewById(R.id.mapview);
		// Centring on the point at zoom 17 lets the projection give the marker's pixel. A down and
		// an up event 50 ms apart at that pixel make a tap. The dialog's title must equal the ad's
		// title, proving the right marker was hit before its positive button is pressed.
		GeoPoint p = new GeoPoint(r.mGeoPoint.getLatitudeE6(), r.mGeoPoint.getLongitudeE6());
		view.getController().setZoom(17);
		view.getController().setCenter(p);
		Point at = view.getProjection().toPixels(p, null);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(r.mTitle, shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return next(AdViewer.class);
	}
}
