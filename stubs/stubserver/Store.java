/*
 * Stand-in for the app's web-service back end (part of the server replacement in stubs/): the
 * data. Lookup rows, users and seed ads come from server-data.txt; ads that the app publishes, its
 * take-downs and its photos are kept in memory for the life of the process.
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class Store {

	static final String IMAGE_BASE = "http://ws-host.example/Images/";

	/** A lookup row, "table|id|parentId|name|extra..."; users are rows too. */
	static class Row {
		String mId;
		String mParentId;
		String mName;
		String[] mExtra;
	}

	private final Map<String, List<Row>> mTables = new HashMap<String, List<Row>>();
	private final List<Map<String, String>> mAds = new ArrayList<Map<String, String>>();
	private final Map<String, byte[]> mPhotos = new HashMap<String, byte[]>();
	private int mNextAdId = 1;
	private int mNextUserId = 1;

	Store(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("ad")) {
				Map<String, String> ad = new LinkedHashMap<String, String>();
				for (int i = 1; i < f.length; i++) {
					int eq = f[i].indexOf('=');
					ad.put(f[i].substring(0, eq), f[i].substring(eq + 1));
				}
				ad.putIfAbsent("owner", "0");
				ad.putIfAbsent("status", "1");
				ad.putIfAbsent("updated", now());
				ad.putIfAbsent("created", ad.get("updated"));
				place(ad);
				mAds.add(ad);
				mNextAdId = Math.max(mNextAdId, Integer.parseInt(ad.get("id")) + 1);
			} else {
				Row r = new Row();
				r.mId = f[1];
				r.mParentId = f[2];
				r.mName = f[3];
				r.mExtra = java.util.Arrays.copyOfRange(f, 4, f.length);
				mTables.computeIfAbsent(f[0], k -> new ArrayList<Row>()).add(r);
				if (f[0].equals("user")) {
					mNextUserId = Math.max(mNextUserId, Integer.parseInt(r.mId) + 1);
				}
			}
		}
	}

	synchronized List<Row> rows(String table) {
		return new ArrayList<Row>(mTables.getOrDefault(table, new ArrayList<Row>()));
	}

	synchronized Row row(String table, String id) {
		for (Row r : mTables.getOrDefault(table, new ArrayList<Row>())) {
			if (r.mId.equals(id)) {
				return r;
			}
		}
		return null;
	}

	String name(String table, String id) {
		Row r = id == null ? null : row(table, id);
		return r == null ? null : r.mName;
	}

	/** Fills the sub-district and district from the city and the coordinates near the city's. */
	private void place(Map<String, String> ad) {
		Row city = ad.get("city") == null ? null : row("city", ad.get("city"));
		if (ad.get("subdistrict") == null && city != null) {
			ad.put("subdistrict", city.mParentId);
		}
		Row sub = ad.get("subdistrict") == null ? null : row("subdistrict", ad.get("subdistrict"));
		if (ad.get("district") == null && sub != null) {
			ad.put("district", sub.mParentId);
		}
		if (ad.get("lat") == null && city != null) {
			// a few hundred metres from the city's point, different for every ad
			int id = Integer.parseInt(ad.get("id"));
			ad.put("lat", String.format(java.util.Locale.ROOT, "%.5f", Double.parseDouble(city.mExtra[0]) + (id % 7 - 3) * 0.0009));
			ad.put("lon", String.format(java.util.Locale.ROOT, "%.5f", Double.parseDouble(city.mExtra[1]) + (id % 5 - 2) * 0.0011));
		}
	}

	/* Users */

	/** The user whose user name or mail and password match, or null. */
	synchronized Row user(String name, String password) {
		for (Row u : rows("user")) {
			if ((u.mName.equalsIgnoreCase(String.valueOf(name)) || u.mExtra[2].equalsIgnoreCase(String.valueOf(name)))
					&& u.mExtra[0].equals(password)) {
				return u;
			}
		}
		return null;
	}

	/** Publishing under a user name that nobody has yet opens that account (the form's new user). */
	synchronized Row register(String name, String password, String nickname) {
		for (Row u : rows("user")) {
			if (u.mName.equalsIgnoreCase(name) || u.mExtra[2].equalsIgnoreCase(name)) {
				return null;
			}
		}
		Row u = new Row();
		u.mId = "" + mNextUserId++;
		u.mParentId = "0";
		u.mName = name;
		u.mExtra = new String[] { password, nickname == null ? name : nickname, name };
		mTables.computeIfAbsent("user", k -> new ArrayList<Row>()).add(u);
		return u;
	}

	/* Ads */

	synchronized Map<String, String> ad(String id) {
		for (Map<String, String> ad : mAds) {
			if (ad.get("id").equals(id)) {
				return new LinkedHashMap<String, String>(ad);
			}
		}
		return null;
	}

	/** Copies of the active ads that pass the filter, newest first. */
	synchronized List<Map<String, String>> ads(java.util.function.Predicate<Map<String, String>> filter) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (int i = mAds.size() - 1; i >= 0; i--) {
			Map<String, String> ad = mAds.get(i);
			if (!"0".equals(ad.get("status")) && filter.test(ad)) {
				l.add(new LinkedHashMap<String, String>(ad));
			}
		}
		l.sort((a, b) -> b.get("updated").compareTo(a.get("updated")));
		return l;
	}

	/**
	 * Stores a published ad: a new one for id -1, else it replaces the fields of the owner's ad with
	 * that id, keeping its creation date, its place when its address stays and, when no new photo
	 * came, its photos. Returns the id, or null when the id is not the owner's ad.
	 */
	synchronized String publish(String id, Map<String, String> fields, String owner, List<byte[]> photos) {
		Map<String, String> old = null;
		if (id != null && !id.equals("-1")) {
			old = ad(id);
			if (old == null || !old.get("owner").equals(owner) || !old.get("zone").equals(fields.get("zone"))) {
				return null;
			}
		}
		String now = now();
		Map<String, String> ad = new LinkedHashMap<String, String>();
		ad.put("id", old == null ? "" + mNextAdId++ : id);
		ad.put("owner", owner);
		ad.put("status", "1");
		ad.put("created", old == null ? now : old.get("created"));
		ad.put("updated", now);
		ad.put("photos", old == null ? "0" : old.get("photos"));
		fields.forEach((k, v) -> {
			if (v != null) {
				ad.put(k, v);
			}
		});
		// an edited ad at the same address keeps its place on the map
		if (old != null && java.util.Objects.equals(old.get("city"), ad.get("city"))
				&& java.util.Objects.equals(old.get("street"), ad.get("street"))) {
			ad.put("lat", old.get("lat"));
			ad.put("lon", old.get("lon"));
		}
		place(ad);
		if (!photos.isEmpty()) {
			for (int n = 1; n <= Integer.parseInt(ad.get("photos")); n++) {
				mPhotos.remove(ad.get("id") + "_" + n);
			}
			for (int n = 1; n <= photos.size(); n++) {
				mPhotos.put(ad.get("id") + "_" + n, photos.get(n - 1));
			}
			ad.put("photos", "" + photos.size());
		}
		mAds.removeIf(a -> a.get("id").equals(ad.get("id")));
		mAds.add(ad);
		return ad.get("id");
	}

	/** Sets the status of the user's ad ("0" takes it down); false if it is not theirs. */
	synchronized boolean setStatus(String id, String owner, String status) {
		for (Map<String, String> ad : mAds) {
			if (ad.get("id").equals(id) && ad.get("owner").equals(owner)) {
				ad.put("status", status);
				return true;
			}
		}
		return false;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** The ad's one-line title, as the lists show it. */
	String title(Map<String, String> ad) {
		switch (ad.get("zone")) {
		case "0":
			return join(name("retype", ad.get("ptype")), ad.get("rooms") == null ? null : ad.get("rooms") + " חדרים",
					name("city", ad.get("city")));
		case "1":
			return join(name("carmaker", ad.get("maker")), name("carmodel", ad.get("model")), ad.get("year"));
		case "2":
			return ad.get("name");
		case "3":
			return ad.get("business");
		case "4":
			return join(name("animalkind", ad.get("kind")), name("animalbreed", ad.get("breed")),
					name("animalaction", ad.get("action")));
		case "5":
			return ad.get("company");
		case "6":
			return join("שידוך", name("animalbreed", ad.get("breed")));
		default:
			return join(name("lostaction", ad.get("lost")), name("animalkind", ad.get("kind")), ad.get("name"));
		}
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p != null && !p.isEmpty()) {
				sb.append(sb.length() > 0 ? ", " : "").append(p);
			}
		}
		return sb.toString();
	}

	/** The URL of the ad's photo n (1-based); null when it has fewer photos. */
	static String imageUrl(Map<String, String> ad, int n) {
		int count = Integer.parseInt(ad.getOrDefault("photos", "0"));
		return n > count ? null : IMAGE_BASE + ad.get("id") + "_" + n + ".png";
	}

	/**
	 * The picture at /Images/{id}_{n}.png: the uploaded one as it came, else for an ad with that many
	 * photos a plain PNG of one colour in the asked size. Null when there is none.
	 */
	byte[] image(String key, int width, int height) throws IOException {
		synchronized (this) {
			if (mPhotos.containsKey(key)) {
				return mPhotos.get(key);
			}
		}
		String[] p = key.split("_");
		Map<String, String> ad = p.length == 2 && p[1].matches("\\d{1,3}") ? ad(p[0]) : null;
		if (ad == null || imageUrl(ad, Integer.parseInt(p[1])) == null) {
			return null;
		}
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.util.Arrays.fill(((java.awt.image.DataBufferInt) img.getRaster().getDataBuffer()).getData(),
				Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
