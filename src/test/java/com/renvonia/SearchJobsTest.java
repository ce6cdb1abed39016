/*
 * Walks each zone's search screen in Robolectric, from Main's tile through CategoryList to the
 * zone's search activity. From there it goes through the picker activities that the rows open,
 * then through the search button to Results, whose ad titles are compared. Pickers are separate
 * activities: open starts one, tapRow clicks a row by its text, and handBack delivers the finished
 * picker's result code and intent to the search screen. Every pick therefore needs those three
 * steps in that order. Other tests cover an empty result, a model before a maker, no network, and
 * a pick that reaches a recreated search screen.
 */
package com.renvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvonia.objects.Result;
import com.renvonia.ui.CategoryList;
import com.renvonia.ui.CitySearch;
import com.renvonia.ui.DoubleSpinner;
import com.renvonia.ui.Main;
import com.renvonia.ui.NewDoubleSpinner;
import com.renvonia.ui.Results;
import com.renvonia.ui.SearchCars;
import com.renvonia.ui.SearchFood;
import com.renvonia.ui.SearchNadlan;
import com.renvonia.ui.SearchPets;
import com.renvonia.ui.SearchPros;
import com.renvonia.ui.SearchYad2;
import com.renvonia.ui.SingleSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 2-8: pick a zone and its sub-category, then search each zone through its pickers to the
 * results; the harmless mistakes (a search that finds nothing, no network, a model before a maker);
 * the mended faults of the car years and the specialists' prices.
 */
public class SearchJobsTest extends AppTestBase {

	/** Main → the zone's tile → CategoryList → the row that shows the category → the zone's search screen. */
	private static <T extends Activity> T openSearch(int tile, String category, Class<T> search) {
		tap(launchToMain().findViewById(tile));
		row((ViewGroup) next(CategoryList.class).findViewById(R.id.category_list), category).performClick();
		idle();
		return next(search);
	}

	/**
	 * A category row matches only when its screen text is exactly the given text followed by one
	 * newline, so a prefix or partial name does not match. An unknown row fails the test.
	 */
	private static View row(ViewGroup rows, String text) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (screenText(rows.getChildAt(i)).equals(text + "\n")) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the row of a list that shows the text. */
	private static void tapRow(Activity a, int listId, String text) {
		// Each row view is built from the adapter, and its screen text is split into lines. The
		// text must equal a whole line, not a substring, and the click passes the built view, its
		// position and the adapter's id.
		ListView list = (ListView) a.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (Arrays.asList(screenText(row).split("\n")).contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		fail("no row " + text);
	}

	/** Taps the search row and brings up the picker that it opens (after its list loads). */
	private static Activity open(Activity search, int rowId, Class<? extends Activity> picker) {
		click(search, rowId);
		return next(picker);
	}

	/** The picker has closed with its pick: the search screen gets its result. */
	private static void handBack(Activity search, Activity picker) {
		// The picker must already be finishing. answer then feeds its result code and intent to
		// the search screen as an activity result.
		assertTrue(picker.isFinishing());
		answer(search, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void single(Activity search, int rowId, String text) {
		Activity p = open(search, rowId, SingleSpinner.class);
		tapRow(p, android.R.id.list, text);
		handBack(search, p);
	}

	/** The rooms or price picker: the "from" list, then the "to" list. */
	private static void range(Activity search, int rowId, String from, String to) {
		// The "from" list is tapped before the "to" list, and both picks come back in one result.
		Activity p = open(search, rowId, NewDoubleSpinner.class);
		tapRow(p, R.id.fromList, from);
		tapRow(p, R.id.toList, to);
		handBack(search, p);
	}

	/** The car years picker opens on its "מ-" (from) tab and turns to "עד-" (to) after the first pick. */
	private static void years(SearchCars search, String from, String to) {
		Activity p = open(search, R.id.years, DoubleSpinner.class);
		// Both taps go to the same list: the first is taken as "from" and the second as "to".
		tapRow(p, android.R.id.list, from);
		tapRow(p, android.R.id.list, to);
		handBack(search, p);
	}

	/** Types into the dialog that the row opens (free text, second-hand prices) and confirms. */
	private static void typeIn(Activity search, int rowId, String text) {
		// The dialog's view must be an EditText. The positive button confirms the typed text.
		click(search, rowId);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void priceField(Activity search, int rowId, String text) {
		((EditText) search.findViewById(rowId).findViewById(R.id.value)).setText(text);
	}

	private static String value(Activity search, int rowId) {
		// Reads the text that a search row shows as its current value.
		return ((TextView) search.findViewById(rowId).findViewById(R.id.value)).getText().toString();
	}

	/** Taps "חפש" and returns the titles of the results list that opens. */
	private static List<String> search(Activity search) {
		// Titles come from the adapter in list order. A test comparing with a one-element list
		// therefore requires exactly one result.
		click(search, R.id.search);
		Results r = next(Results.class);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < r.getListAdapter().getCount(); i++) {
			titles.add(((Result) r.getListAdapter().getItem(i)).mTitle);
		}
		return titles;
	}

	/** The tap shows the toast and opens no screen. */
	private static void tapGivesToast(Activity a, int id, String toast) {
		click(a, id);
		// The toast may appear after background work, so the test waits for it. The null next
		// activity then shows that no screen was started.
		waitUntil("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
	}

	@Test
	public void eachZoneTileListsItsCategoriesAndARowOpensTheZoneSearch() {
		// For each of the five tiles, the category list must read exactly as given, one newline
		// after each row. The picked row must then open that zone's search class.
		Main main = launchToMain();
		int[] tiles = { R.id.cat_nadlan, R.id.cat_cars, R.id.cat_yad2, R.id.cat_pros, R.id.cat_pets };
		String[] lists = { "למכירה\nלהשכרה\nנכסים מסחריים\nשותפים\n", "רכב פרטי\nרכב מסחרי\nאופנועים\n",
				"לגינה ולחצר\nלתינוק ולילד\nמחשבים\nסלולרי\nריהוט\n", "אינסטלטורים\nחשמלאים\nמורים פרטיים\nשיפוצים\n",
				"דגי נוי\nחתולים\nכלבים\nתוכים\n" };
		String[] picks = { "להשכרה", "אופנועים", "סלולרי", "שיפוצים", "חתולים" };
		Class<?>[] searches = { SearchNadlan.class, SearchCars.class, SearchYad2.class, SearchPros.class, SearchPets.class };
		for (int i = 0; i < tiles.length; i++) {
			tap(main.findViewById(tiles[i]));
			ViewGroup rows = (ViewGroup) next(CategoryList.class).findViewById(R.id.category_list);
			assertEquals(lists[i], screenText(rows));
			row(rows, picks[i]).performClick();
			idle();
			// asSubclass turns the array's Class<?> into an activity class for next.
			next(searches[i].asSubclass(Activity.class));
		}
	}

	@Test
	public void realEstateSearchWithEveryPickerFindsTheGardenFlat() {
		SearchNadlan s = openSearch(R.id.cat_nadlan, "למכירה", SearchNadlan.class);
		single(s, R.id.type, "דירת גן");
		single(s, R.id.area, "תל אביב יפו");
		CitySearch cities = (CitySearch) open(s, R.id.city, CitySearch.class);
		ListView list = (ListView) cities.findViewById(android.R.id.list);
		// The city list loads asynchronously. More than one row means it is filled, and its count
		// is kept to compare with the offline list later.
		waitUntil("the cities", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		int allCities = list.getAdapter().getCount();
		((EditText) cities.findViewById(R.id.edit)).setText("תל");
		// The typed prefix narrows the list before the city is tapped. After handBack, the city
		// row shows the picked city.
		tapRow(cities, android.R.id.list, "תל אביב יפו");
		handBack(s, cities);
		assertEquals("תל אביב יפו", value(s, R.id.city));
		range(s, R.id.rooms, "4", "5");
		range(s, R.id.price, "1,000,000", "5,000,000");
		typeIn(s, R.id.free_text, "חצר");
		// Together the pickers and the free text leave exactly one match.
		assertEquals(Arrays.asList("דירת גן, 4.5 חדרים, תל אביב יפו"), search(s));

		// the downloaded cities were kept in a file: with no network the picker fills from it
		shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CitySearch again = (CitySearch) open(s, R.id.city, CitySearch.class);
		// With no network, the picker must show the same number of cities and stay open.
		assertEquals(allCities, ((ListView) again.findViewById(android.R.id.list)).getAdapter().getCount());
		assertFalse(again.isFinishing());
	}

	@Test
	public void realEstateSearchThatFindsNothingSaysSoAndStays() {
		SearchNadlan s = openSearch(R.id.cat_nadlan, "להשכרה", SearchNadlan.class);
		typeIn(s, R.id.free_text, "בריכה");
		// A search with no match shows the empty-list toast, and the search screen does not
		// finish.
		tapGivesToast(s, R.id.search, s.getString(R.string.empty_result_list));
		assertFalse(s.isFinishing());
	}

	@Test
	public void carSearchWithMakerModelAreaYearsAndText() {
		SearchCars s = openSearch(R.id.cat_cars, "רכב פרטי", SearchCars.class);
		// Before a maker is chosen, the model row only toasts and opens no picker.
		tapGivesToast(s, R.id.model, "יש לבחור יצרן תחילה");
		single(s, R.id.area, "רמת גן וגבעתיים");
		single(s, R.id.man, "מאזדה");
		single(s, R.id.model, "מאזדה 3");
		years(s, "2020", "2022");
		typeIn(s, R.id.free_text, "יד ראשונה");
		assertEquals(Arrays.asList("מאזדה, מאזדה 3, 2021"), search(s));
	}

	/** Mended fault: the picker's "to" year was stored as "from", so "until 2018" searched from 2018 on. */
	@Test
	public void carsUntilAYearFindOnlyCarsUpToThatYear() {
		SearchCars s = openSearch(R.id.cat_cars, "רכב פרטי", SearchCars.class);
		// "הכל" leaves no lower year. The year is taken after the last ", " in each title, so "…,
		// 2015" gives 2015, and every year must be at most 2018. The expected 2015 car keeps the
		// check from passing on an empty list.
		years(s, "הכל", "2018");
		List<String> titles = search(s);
		assertTrue(titles.toString(), titles.contains("סקודה, אוקטביה, 2015"));
		for (String t : titles) {
			assertTrue(t, Integer.parseInt(t.replaceAll(".*, ", "")) <= 2018);
		}
	}

	@Test
	public void secondHandSearchFromTheCategoryListWithAreaSubCategoryAndSwappedPrices() {
		SearchYad2 s = openSearch(R.id.cat_yad2, "מחשבים", SearchYad2.class);
		single(s, R.id.area, "ירושלים והסביבה");
		single(s, R.id.cat, "מחשבים ניידים");
		// The prices are typed through dialogs with "from" greater than "to". The one expected
		// item must still be found.
		typeIn(s, R.id.price_from, "2000");
		typeIn(s, R.id.price_to, "1000");
		assertEquals(Arrays.asList("מחשב נייד לנובו ThinkPad"), search(s));
	}

	@Test
	public void gardenCellularAndBabyTilesSearchTheirSecondHandCategory() {
		Main main = launchToMain();
		// These tiles open SearchYad2 directly, with no category list. The laptop title must not
		// appear, so each tile searches only its own category.
		int[] tiles = { R.id.cat_garden, R.id.cat_cellular, R.id.cat_baby };
		String[][] found = { { "מכסחת דשא חשמלית" }, { "מטען אלחוטי מהיר" }, { "עגלת בוגבו פוקס", "לגו דופלו גדול" } };
		for (int i = 0; i < tiles.length; i++) {
			tap(main.findViewById(tiles[i]));
			List<String> titles = search(next(SearchYad2.class));
			assertTrue(titles.toString(), titles.containsAll(Arrays.asList(found[i])));
			assertFalse(titles.toString(), titles.contains("מחשב נייד לנובו ThinkPad"));
		}
	}

	@Test
	public void specialistsSearchWithSubCategoryAreaAndPricesTypedTheWrongWayRound() {
		SearchPros s = openSearch(R.id.cat_pros, "מורים פרטיים", SearchPros.class);
		single(s, R.id.cat, "מתמטיקה");
		single(s, R.id.area, "ירושלים");
		// As with the second-hand search, the lower price is above the upper, and exactly one
		// result is expected.
		priceField(s, R.id.price_from, "200");
		priceField(s, R.id.price_to, "100");
		assertEquals(Arrays.asList("יעל - מורה למתמטיקה"), search(s));
	}

	/** Mended fault: with no upper price the two were swapped, so "from 100" went out as "up to 100". */
	@Test
	public void specialistsFromAPriceOnlyHaveNoUpperBound() {
		SearchPros s = openSearch(R.id.cat_pros, "חשמלאים", SearchPros.class);
		// Only a lower price is given, and exactly one result is expected.
		priceField(s, R.id.price_from, "100");
		assertEquals(Arrays.asList("אור חשמל"), search(s));
	}

	@Test
	public void petsSearchWithBreedActionAreaAndText() {
		SearchPets s = openSearch(R.id.cat_pets, "כלבים", SearchPets.class);
		single(s, R.id.type, "לברדור");
		single(s, R.id.action, "למכירה");
		single(s, R.id.area, "תל אביב והמרכז");
		typeIn(s, R.id.free_text, "חיסונים");
		assertEquals(Arrays.asList("כלבים, לברדור, למכירה"), search(s));
	}

	@Test
	public void foodMarketTileSearchesWithAreaCategoriesAndServingType() {
		// The food tile opens SearchFood directly, with no category list.
		tap(launchToMain().findViewById(R.id.cat_food));
		SearchFood s = next(SearchFood.class);
		single(s, R.id.area, "ירושלים והסביבה");
		single(s, R.id.cat, "אוכל ביתי");
		single(s, R.id.sub_cat, "מטבח מרוקאי");
		single(s, R.id.serving_type, "מנה עיקרית");
		assertEquals(Arrays.asList("המטבח של סבתא רחל"), search(s));
	}

	/**
	 * Mended fault: the search screen recreated (the phone turned) while its area picker was open
	 * crashed when the pick came back to it, its lists being gone.
	 */
	@Test
	public void aPickThatReachesARecreatedSearchScreenLeavesItWorking() throws Exception {
		Main main = launchToMain();
		int[] tiles = { R.id.cat_food, R.id.cat_garden, R.id.cat_cars, R.id.cat_pros, R.id.cat_pets };
		// A null category means that the tile opens its search screen directly.
		String[] categories = { null, null, "רכב פרטי", "חשמלאים", "כלבים" };
		for (int i = 0; i < tiles.length; i++) {
			tap(main.findViewById(tiles[i]));
			if (categories[i] != null) {
				row((ViewGroup) next(CategoryList.class).findViewById(R.id.category_list), categories[i]).performClick();
				idle();
			}
			Intent intent = nextIntent();
			// The search screen is rebuilt from the intent that started it, so that a controller
			// holds it and can recreate it.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			Activity p = open(c.get(), R.id.area, SingleSpinner.class);
			tapRow(p, android.R.id.list, "ירושלים והסביבה");
			// The request code is read from the first instance before recreate. The result is then
			// delivered to the new instance with that code.
			int request = shadowOf(c.get()).getNextStartedActivityForResult().requestCode;
			c.recreate();
			shadowOf(c.get()).callOnActivityResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
			// The recreated screen shows the default area text and must still open its picker and
			// take a new pick.
			assertEquals("כל האזורים", value(c.get(), R.id.area));
			single(c.get(), R.id.area, "ירושלים והסביבה");
		}
	}

	@Test
	public void withoutNetworkThePickersAndTheSearchSaySoAndOpenNothing() {
		SearchPets s = openSearch(R.id.cat_pets, "חתולים", SearchPets.class);
		Context app = RuntimeEnvironment.getApplication();
		// The network is removed only after the search screen opens, so both the area row and the
		// search button must give the no-network toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapGivesToast(s, R.id.area, app.getString(R.string.no_network));
		// Clearing the first toast keeps the second wait from passing on it.
		ShadowToast.reset();
		tapGivesToast(s, R.id.search, app.getString(R.string.no_network));
	}
}
