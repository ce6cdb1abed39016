/*
 * Checks the app's local store under Robolectric. Fifty-five searches are saved and the list keeps
 * only the newest fifty, newest first, with their parameters, and one is then deleted. An ad is
 * saved once, a second save of the same id is refused, its point reads back unchanged in E6 units,
 * and the ad is then deleted.
 */
package com.renvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvonia.objects.QueryDetails;
import com.renvonia.objects.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

/** The rules of the app's own store of saved ads and searches. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	@Test
	public void searchHistoryKeepsTheNewestFiftyWithTheirParams() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 55; i++) {
			// each saved search is keyed by its time
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
			// Zones alternate 0 and 1, so the newest search (i = 54) has zone 0; the null middle
			// parameter must come back as null.
			db.prepareQueryToSave(i % 2, new String[] { "1", null, "ירושלים " + i }, "search " + i);
			assertTrue(db.saveQuery());
		}
		// The query prepared last was already saved in the loop, so saving it again returns false.
		assertFalse("a query is saved once", db.saveQuery());

		ArrayList<QueryDetails> last = db.getLastQueries();
		assertEquals(50, last.size());
		assertEquals("search 54", last.get(0).mDesc);
		// Of 55 searches, the oldest five (0 to 4) are dropped, so position 49 holds search 5.
		assertEquals("search 5", last.get(49).mDesc);
		assertEquals(0, last.get(0).mZone);
		assertNull(last.get(0).mParams[1]);
		assertEquals("ירושלים 54", last.get(0).mParams[2]);

		db.deleteQueryDetails(last.get(0));
		assertEquals("search 53", db.getLastQueries().get(0).mDesc);
	}

	@Test
	public void anAdIsSavedOnceAndKeepsItsPlace() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		Result r = new Result();
		r.mId = "5004";
		r.mTitle = "דירת גן";
		r.mDesc = "4.5 חדרים";
		r.mImageUrl = "";
		r.mGeoPoint = new org.andnav.osm.util.GeoPoint(32085300, 34781800);
		assertTrue(db.saveResult(r, null));
		// The same id, 5004, is saved already, so this call returns false.
		assertFalse(db.saveResult(r, null));
		assertTrue(db.isAdSaved("5004"));

		Result saved = db.getMyAds().get(0);
		assertEquals("דירת גן", saved.mTitle);
		// Latitude 32085300 micro-degrees must come back exactly, not rescaled.
		assertEquals(32085300, saved.mGeoPoint.getLatitudeE6());
		assertEquals(34781800, saved.mGeoPoint.getLongitudeE6());

		db.deleteResult("5004");
		assertFalse(db.isAdSaved("5004"));
	}
}
