/*
 * Robolectric tests of app start-up. The first test follows Splash to Main, then asks the publish
 * service directly for ad counts by zone, and checks that each of the nine tiles shows its zone's
 * count. The second test removes the network and checks that Splash finishes with the no-network
 * toast and starts no activity, even after five seconds of main looper time.
 */
package com.renvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.renvonia.ui.Main;
import com.renvonia.ui.Splash;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Job 1: open the app, Splash → Main with the nine zone tiles and the server's ad counts. */
public class AppStartTest extends AppTestBase {

	/**
	 * TILES and ZONES are parallel: TILES[i] must show the count of ZONES[i], so the two orders
	 * have to match.
	 */
	private static final int[] TILES = { R.id.cat_nadlan, R.id.cat_cars, R.id.cat_yad2, R.id.cat_pros, R.id.cat_pets,
			R.id.cat_garden, R.id.cat_food, R.id.cat_cellular, R.id.cat_baby };
	private static final String[] ZONES = { "RealEstate", "Cars", "SecondHand", "Specialists", "Animals",
			"HomeAndGarden", "FoodMarket", "GadgetAndCell", "MotherAndChild" };

	/** The counts by zone as the server gives them now (other tests may have published or taken ads down). */
	private static Map<String, String> serverCounts() throws Exception {
		// Queried after launch, so the expected counts are the server's at that moment.
		HttpURLConnection c = (HttpURLConnection) new URL("http://ws-host.example/WS/IphoneRenvoNiaPublish.asmx").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<GetAdsCountByZones xmlns=\"http://tempuri.org/\"/></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
		}
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> counts = new HashMap<String, String>();
		// Expects each count element to be followed directly by its zone; e.g.
		// "<ADCount>12</ADCount><Zone>Cars</Zone>" maps Cars to "12".
		Matcher m = Pattern.compile("<ADCount>(\\d+)</ADCount><Zone>(\\w+)</Zone>").matcher(reply);
		while (m.find()) {
			counts.put(m.group(2), m.group(1));
		}
		return counts;
	}

	@Test
	public void splashOpensMainWithEachTileShowingItsZoneCount() throws Exception {
		Main main = launchToMain();
		Map<String, String> counts = serverCounts();
		// Exactly nine zones, so every tile has a count to check against.
		assertEquals(9, counts.size());
		for (int i = 0; i < TILES.length; i++) {
			TextView count = (TextView) main.findViewById(TILES[i]).findViewById(R.id.ads_count);
			// The zone name is the failure message; counts are compared as text.
			assertEquals(ZONES[i], counts.get(ZONES[i]), count.getText().toString());
		}
	}

	@Test
	public void withoutNetworkSplashSaysSoAndNeverOpensMain() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Splash splash = start(Splash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, Splash.class.getName()));
		assertTrue(splash.isFinishing());
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// Advances main looper time so that any delayed post from Splash would run; none may start
		// an activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash.getApplication()).getNextStartedActivity());
	}
}
