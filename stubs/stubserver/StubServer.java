/*
 * Stand-in for the app's SOAP web services, which can't be had: a small working server on the JDK's
 * com.sun.net.httpserver, written from the app's own request builders and parsers. It serves http
 * on port 80 and https on port 443 of the loopback address for the host names in stubs/hosts (the
 * app's JVM maps them there with -Djdk.net.hosts.file and trusts stubs/server.jks). Every reply is
 * computed from the request and the Store: lookups, searches, ads, publishing, login, own ads,
 * take-down, counts by zone and the pictures behind the image URLs it hands out.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

	private static final String PASSWORD = "renvonia";
	private static final int PAGE_SIZE = 20;
	private static boolean sStarted;

	/** "service/method" -> {table, parent-id element, search-text element}; the lists each service offers. */
	private static final Map<String, String[]> LOOKUPS = new HashMap<String, String[]>();
	static {
		String districts = " GetDistricts=district GetSubDistricts=subdistrict";
		String[] services = {
			"propertysearch: GetAutoCompleteCities=city,,Search_Text GetAutoCompleteStreetsByCityID=street,cityID,Search_Text"
				+ " GetNHoodByCityId=nhood,cityid GetREActions=reaction GetREPropertyTypesByActionId=retype,actionId"
				+ " GetREFloors=refloor GetREConditions=recondition GetREFurnitures=refurniture"
				+ " GetREAccessories=reaccessory GetREPrices=reprice GetRERooms=rerooms" + districts,
			"iphonecars: GetCarTypes=cartype GetCarsManufacturesbyTypeId=carmaker,carTypeId"
				+ " GetCarsModelsByManufactureId=carmodel,manufactureId GetCarsSubModelsByModelId=carsubmodel,modelId"
				+ " GetCarColors=carcolor GetCarsGearTypes=cargear GetSubDistrictsByDistrictId=subdistrict,districtId"
				+ districts,
			"iphonesecondhand: GetSecondHandCategories=shcat GetSecondHandSubCategoriesByCategoryId=shsubcat,categoryId"
				+ " GetSecondHandTypes=shtype GetSecondHandManufactures=shmaker GetSecondHandConditions=shcondition"
				+ districts,
			"iphonespecialists: GetSpecialistsCategories=procat GetSpecialistsSubCategoriesByCategoryId=prosubcat,catID"
				+ districts,
			"iphoneanimals: GetAnimalsKinds=animalkind GetAnimalsBreedsByKinds=animalbreed,Kinds"
				+ " GetAnimalsActions=animalaction GetAnimalsAges=animalage GetAnimalsPedigrees=animalpedigree"
				+ " GetAnimalsPrices=animalprice" + districts,
			"iphonefoodmarket: GetFoodMarketCategories=foodcat GetFoodMarketSubCategories=foodsubcat"
				+ " GetFoodMarketServingTypes=foodserving GetFoodMarketFoodTypes=foodtype" + districts,
		};
		for (String s : services) {
			String[] t = s.split(":? ");
			for (int i = 1; i < t.length; i++) {
				String[] kv = t[i].split("=");
				LOOKUPS.put(t[0] + "/" + kv[0], (kv[1] + ",,").split(",", -1));
			}
		}
	}

	/**
	 * service, method, zone, filters. A filter is "Element=key" (equal), "Element*key" (one of the
	 * element's ints), "Element>key" (at least) or "Element<key" (at most); absent or "0" = any.
	 */
	private static final String[][] SEARCHES = {
		{ "propertysearch", "IphoneSearchRealEstateExtraDetails", "0", "ActionId=action PropertyTypeIds*ptype"
			+ " DistrictIds*district SubDistrictIds*subdistrict CityId=city FromPrice>price ToPrice<price"
			+ " FromNumberOfRooms>rooms ToNumberOfRooms<rooms Currency=currency" },
		{ "iphonecars", "IphoneCarsSearch", "1", "CarTypeId=cartype ManufactureIds*maker ModelIds*model"
			+ " DistrictId=district SubDistrictIds*subdistrict FromYear>year ToYear<year" },
		{ "iphonesecondhand", "IphoneSearchSecondHand", "2", "CategoryIds*cat SubCategoryIds*subcat TypeIds*type"
			+ " ManufactureIds*manuf ConditionId=condition DistrictId=district SubDistrictIds*subdistrict"
			+ " FromPrice>price ToPrice<price" },
		{ "iphonespecialists", "IphoneSpecialistsSearch", "3", "CategoryIds*cat SubCategorys*subcat"
			+ " DistrictId=district SubDistrictIds*subdistrict FromPrice>price ToPrice<price" },
		{ "iphoneanimals", "IphoneAnimalsSearch", "4", "ActionId=action AnimalKindId=kind BreedIds*breed"
			+ " DistrictId=district SubDistrictIds*subdistrict FromPrice>price ToPrice<price" },
		{ "iphonefoodmarket", "IphoneFoodMarketSearch", "5", "CategoryIds*cat SubCategoryIds*subcat"
			+ " DistrictId=district SubDistrictIds*subdistrict" },
	};

	/** service, method, zones of the ads it gives. */
	private static final String[][] GET_ADS = {
		{ "iphonerenvoniarealestate", "GetRealEstateAdById", "0" },
		{ "iphonerenvoniacars", "GetCarAdById", "1" },
		{ "iphonerenvoniasecondhand", "GetSecondHandAdById", "2" },
		{ "iphonerenvoniaspecialists", "GetSpecialistAdById", "3" },
		{ "iphonerenvoniaanimals", "GetAnimalAdById", "4" },
		{ "iphonerenvoniafoodmarket", "GetAdsByIdArray", "5" },
		{ "iphonerenvoniaanimals", "GetAnimalMatchAdById", "6" },
		{ "iphonerenvoniaanimals", "GetAnimalLostFoundAdById", "78" },
		{ "iphonerenvoniaanimalsmatch", "GetAdsByIdArray", "6" },
	};

	/** Per zone, the keys AdViewer reads: "Key=field" or "Key=field@table" for the row's name. */
	private static final String[] AD_KEYS = {
		"ActionId=action Action=action@reaction PropertyTypeId=ptype PropertyType=ptype@retype Nhood=nhood"
			+ " StreetId=street Address=street@street HouseNumber=house HouseEntrance=entrance Rooms=rooms"
			+ " Floor=floor TotalFloors=floors Size=size ConditionId=condition Condition=condition@recondition"
			+ " FurnitureId=furniture Furniture=furniture@refurniture FurnitureDescription=furnituredesc"
			+ " EntranceDateType=etype EntranceDateTypeText=etype@entrancetype EntranceDate=edate",
		"CarTypeId=cartype CarType=cartype@cartype ManufactureId=maker Manufacture=maker@carmaker ModelId=model"
			+ " Model=model@carmodel SubModel=submodel HandId=hand Hand=hand YearId=year Year=year GearId=gear"
			+ " Gear=gear@cargear EngineVolume=volume EngineID=engine Engine=engine@carengine Ownership=ownership"
			+ " Test=test Km=km ColorId=color Color=color@carcolor",
		"IsForSale=forsale ProductName=name CategoryId=cat Category=cat@shcat SubCategoryId=subcat"
			+ " SubCategory=subcat@shsubcat TypeId=type Type=type@shtype ManufactureId=manuf Manufacture=manuf@shmaker"
			+ " ConditionId=condition Condition=condition@shcondition ForSwap=swap Description=text",
		"BusinessName=business Profession=cat@procat SubCategory=subcat@prosubcat FromWorkHour=from"
			+ " ToWorkHour=to GettingHome=home Discount=discount",
		"ActionId=action Action=action@animalaction AnimalKindId=kind AnimalKind=kind@animalkind BreedId=breed"
			+ " Breed=breed@animalbreed PedigreeId=pedigree Pedigree=pedigree@animalpedigree AgeId=age"
			+ " Age=age@animalage Sex=sex@sex Description=text",
		"CompanyName=company CategoryID=cat Category=cat@foodcat SubCategoryID=subcat SubCategory=subcat@foodsubcat"
			+ " KosherTypeID=kosher KosherType=kosher@foodkosher MaxServings_Value=max ReserveTimeID=reserve"
			+ " ReserveTime=reserve@foodreserve Vegeterian=veg Organic=organic Description=text DistrictID=district"
			+ " SubDistrictID=subdistrict CityID=city StreetId=street Address=street@street",
		"MatchPurposeId=purpose MatchPurpose=purpose@matchpurpose BreedId=breed Breed=breed@animalbreed"
			+ " PedigreeId=pedigree Pedigree=pedigree@animalpedigree AgeId=age Age=age@animalage Sex=sex@sex"
			+ " RequestedBreedId=rbreed RequestedBreed=rbreed@animalbreed RequestedPedigreeId=rpedigree"
			+ " RequestedPedigree=rpedigree@animalpedigree RequestedAgeId=rage RequestedAge=rage@animalage"
			+ " RequestedSex=rsex@sex RequestedDescription=rtext",
		"Name=name AnimalType=kind@animalkind Breed=breedname Sex=sex@sex Pedigree=pedigree@animalpedigree"
			+ " LostPlace=place Description=text Prize=prize LostOnDate=lostdate ActionType=lost",
	};

	private static final String CONTACT = " Contact=contact ContactMail=mail";

	/** Publish method, zone, "DataElement=field" ("*" for a list of ints) of its data element. */
	private static final String[][] PUBLISHES = {
		{ "RealEstatePublish", "0", "ActionId=action IsPrivate=private AgencyName=agency PropertyType=ptype"
			+ " District=district SubDistrict=subdistrict CityId=city NHood=nhood StreetId=street"
			+ " StreetName=streetname HouseNumber=house RoomsNumber=rooms FloorNumber=floor Meters=size"
			+ " Entrance=entrance EntranceDate=edate EntranceDateType=etype Condition=condition Price=price"
			+ " Currency=currency Payments=payments Furniture=furniture FurnitureDescription=furnituredesc"
			+ " Description=text Accesories*acc" + CONTACT },
		{ "CarPublish", "1", "IsPrivate=private AgencyName=agency CarType=cartype Manufacture=maker Model=model"
			+ " SubModel=submodel Hand=hand Year=year Gear=gear Volume=volume Engine=engine Ownership=ownership"
			+ " Test=test District=district SubDistrict=subdistrict CityId=city Price=price KM=km Color=color"
			+ " Description=text CarAccesories*acc" + CONTACT },
		{ "SecHandPublish", "2", "ForSale=forsale Name=name Category=cat SubCategory=subcat Type=type Manuf=manuf"
			+ " Condition=condition Price=price Swap=swap Description=text District=district"
			+ " SubDistrict=subdistrict CityId=city" + CONTACT },
		{ "AnimalsPublish", "4", "ActionId=action AnimalKindId=kind BreedId=breed PedigreeId=pedigree"
			+ " SubDistrict=subdistrict CityId=city AgeId=age Sex=sex Price=price Description=text" + CONTACT },
		{ "FoodMarketPublish", "5", "CategoryId=cat SubCategoryId=subcat SubDistrict=subdistrict CityId=city"
			+ " CompanyName=company Description=text StreetId=street StreetName=streetname MaxServings_Value=max"
			+ " ReserveTimeID=reserve KosherTypeID=kosher Vegeterian=veg Organic=organic" + CONTACT },
		{ "AnimalsMatchPublish", "6", "MatchPurposeId=purpose BreedId=breed PedigreeId=pedigree AgeId=age Sex=sex"
			+ " RequestedSex=rsex District=district CityId=city Description=text RequestedBreedId=rbreed"
			+ " RequestedPedigreeId=rpedigree RequestedAgeId=rage RequestedDescription=rtext" + CONTACT },
		{ "AnimalsFindLostPublish", "7", "AnimalKindId=kind ActionID=lost LostAnimalName=name PlaceLost=place"
			+ " PlaceFound=place PriceForFind=prize DescriptionType=text Sex=sex" + CONTACT },
	};

	private static final String[] AD_TYPES = { "RealEstate", "Cars", "SecHand", "Specialists", "Animals",
			"FoodMarket", "AnimalsMatch", "AnimalsFindLoss", "AnimalsFindLoss" };

	/** Main's tiles: zone name -> zone, or -> second-hand category as "c" + id. */
	private static final String[][] COUNT_ZONES = { { "RealEstate", "0" }, { "Cars", "1" }, { "SecondHand", "2" },
			{ "Specialists", "3" }, { "Animals", "4" }, { "FoodMarket", "5" }, { "HomeAndGarden", "c292" },
			{ "GadgetAndCell", "c241" }, { "MotherAndChild", "c228" } };

	/** The server that this process started, if any. */
	private static StubServer sRunning;
	private final Path mData;
	private volatile Store mStore;

	private StubServer(Path data) throws IOException {
		mData = data;
		mStore = new Store(data);
	}

	/** Puts the data of a server that this process started back as the data file holds it. */
	public static synchronized void reset() throws IOException {
		if (sRunning != null) {
			sRunning.mStore = new Store(sRunning.mData);
		}
	}

	/** Starts the server in this process, on daemon threads, unless something answers on port 80. */
	public static synchronized void ensureRunning() {
		if (sStarted || answers()) {
			return;
		}
		final Exception[] error = new Exception[1];
		// threads inherit daemon status from the thread that makes them, the servers' own included
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					start(Paths.get(System.getProperty("renvonia.stubs", "stubs")));
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (error[0] != null) {
			throw new IllegalStateException("stub server did not start", error[0]);
		}
		sStarted = true;
	}

	/** Runs the server until the process is stopped; the argument is the stubs directory. */
	public static void main(String[] args) throws Exception {
		start(Paths.get(args.length > 0 ? args[0] : System.getProperty("renvonia.stubs", "stubs")));
		System.out.println("stub server: http on port 80, https on port 443");
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void start(Path dir) throws Exception {
		Path jks = dir.resolve("server.jks");
		if (!Files.exists(jks)) {
			makeKeyStore(dir, jks);
		}
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(jks)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		StubServer handler = new StubServer(dir.resolve("server-data.txt"));
		// the address that the hosts file gives the app's host names (127.0.0.1 in stubs/hosts)
		InetAddress loopback = InetAddress.getByName("localhost");
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : new HttpServer[] { HttpServer.create(new InetSocketAddress(loopback, 80), 0), https }) {
			s.createContext("/", handler);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
		sRunning = handler;
	}

	/** The key pair, made with the JDK's keytool, for every host name in stubs/hosts. */
	private static void makeKeyStore(Path dir, Path jks) throws Exception {
		StringBuilder san = new StringBuilder();
		for (String line : Files.readAllLines(dir.resolve("hosts"))) {
			String[] names = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < names.length; i++) {
				san.append(san.length() > 0 ? "," : "SAN=").append("dns:").append(names[i]);
			}
		}
		Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keystore", jks.toString(), "-storetype", "JKS", "-storepass", PASSWORD,
				"-keypass", PASSWORD, "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=RenvoNia stub server", "-ext", san.toString()).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "text/xml; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (ex.getRequestMethod().equals("GET")) {
				body = image(path, ex.getRequestURI().getQuery());
				if (body == null) {
					status = 404;
					type = "text/plain";
					body = "no such picture".getBytes(StandardCharsets.UTF_8);
				} else {
					type = (body[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
				}
			} else {
				String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Soap.Req req = new Soap.Req(text, ex.getRequestHeaders().getFirst("SOAPAction"));
				String service = path.replaceAll(".*/", "").replaceAll("(?i)\\.asmx$", "").toLowerCase();
				System.out.println("stub server: " + service + "/" + req.mMethod);
				String reply = soap(service, req);
				if (reply == null) {
					status = 500;
					reply = fault("no method " + req.mMethod + " on " + path);
				}
				body = reply.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = fault(String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String fault(String message) {
		return new Soap.Out(null, null).open("soap:Fault").leaf("faultcode", "soap:Client")
				.leaf("faultstring", message).close("soap:Fault").end(null);
	}

	/** /Images/{id}_{n}.png[?width=..&height=..] */
	private byte[] image(String path, String query) throws IOException {
		if (!path.startsWith("/Images/")) {
			return null;
		}
		int[] size = { 400, 300 };
		for (String p : query == null ? new String[0] : query.split("&")) {
			String[] kv = p.split("=");
			int i = kv[0].equalsIgnoreCase("width") ? 0 : kv[0].equalsIgnoreCase("height") ? 1 : -1;
			if (i >= 0 && kv.length > 1 && kv[1].matches("\\d{1,4}")) {
				size[i] = Math.max(1, Integer.parseInt(kv[1]));
			}
		}
		return mStore.image(path.substring(8).replaceAll("\\.png$", ""), size[0], size[1]);
	}

	/** The reply to a SOAP call, or null for a method the service doesn't have. */
	private String soap(String service, Soap.Req req) {
		String m = req.mMethod;
		String result = m + "Result";
		Soap.Out out = new Soap.Out(m, req.mNs);
		String[] lookup = LOOKUPS.get(service + "/" + m);
		if (lookup != null) {
			lookup(out.open(result), lookup, req, m.equals("GetSpecialistsSubCategoriesByCategoryId"));
			return out.close(result).end(m);
		}
		if (m.equals("GetCarsAccessories") && service.equals("iphonecars")) {
			out.open(result);
			for (Store.Row r : mStore.rows("caraccessory")) {
				out.open("AdAccessory").leaf("AccessoryId", r.mId).leaf("AccessoryName", r.mName).close("AdAccessory");
			}
			return out.close(result).end(m);
		}
		for (String[] s : SEARCHES) {
			if (s[0].equals(service) && s[1].equals(m)) {
				search(out.open(result), s[2], s[3], req);
				return out.close(result).end(m);
			}
		}
		for (String[] g : GET_ADS) {
			if (g[0].equals(service) && g[1].equals(m)) {
				String id = req.get("id") != null ? req.get("id") : req.get("ids/int");
				Map<String, String> ad = id == null ? null : mStore.ad(id);
				// "not found" is a reply without a result element: the app counts any result as an ad
				if (ad != null && g[2].contains(ad.get("zone"))) {
					adDetails(out.open(result), ad);
					out.close(result);
				}
				return out.end(m);
			}
		}
		for (String[] p : PUBLISHES) {
			if (service.equals("iphonepublish") && p[0].equals(m)) {
				publish(out.open(result), p[1], p[2], req);
				return out.close(result).end(m);
			}
		}
		if (service.equals("iphonepublish") && m.equals("SetAdStatus")) {
			Store.Row u = mStore.user(req.get("usernameUser"), req.get("passwordUser"));
			String status = req.get("status") == null ? "0" : req.get("status");
			boolean done = u != null && mStore.setStatus(req.get("adId"), u.mId, status);
			return out.leaf(result, done ? "1" : "0").end(m);
		}
		if (service.equals("iphonerenvoniapersonalarea") && m.equals("Login")) {
			Store.Row u = mStore.user(req.get("user_site"), req.get("password_site"));
			out.open(result);
			if (u != null) {
				out.open("UserRecord").leaf("UserId", u.mId).leaf("NickName", u.mExtra[1]).leaf("Email", u.mExtra[2])
						.close("UserRecord");
			}
			return out.close(result).end(m);
		}
		if (service.equals("iphonerenvoniapersonalarea") && m.equals("GetOwnAdsForMobile")) {
			String user = String.valueOf(req.get("userId"));
			out.open(result);
			for (Map<String, String> ad : mStore.ads(a -> a.get("owner").equals(user))) {
				out.open("UserAdMobile").leaf("UserId", user).leaf("Title", mStore.title(ad))
						.leaf("adType", AD_TYPES[Integer.parseInt(ad.get("zone"))])
						.leaf("ImageUrl", Store.imageUrl(ad, 1)).leaf("AdId", ad.get("id"))
						.leaf("UpdateDate", ad.get("updated")).leaf("CreateDate", ad.get("created"))
						.leaf("Description", ad.get("text")).close("UserAdMobile");
			}
			return out.close(result).end(m);
		}
		if (service.equals("iphonerenvoniapublish") && m.equals("GetAdsCountByZones")) {
			out.open(result);
			for (String[] z : COUNT_ZONES) {
				int n = mStore.ads(a -> z[1].startsWith("c") ? a.get("zone").equals("2") && z[1].equals("c" + a.get("cat"))
						: a.get("zone").equals(z[1])).size();
				out.open("AdCount_Zone").leaf("ADCount", n).leaf("Zone", z[0]).close("AdCount_Zone");
			}
			return out.close(result).end(m);
		}
		return null;
	}

	/** Rows of a list, filtered by the parent id and the search text the request carries. */
	private void lookup(Soap.Out out, String[] lookup, Soap.Req req, boolean withAll) {
		String parent = lookup[1].isEmpty() ? null : String.valueOf(req.get(lookup[1]));
		String text = lookup[2].isEmpty() ? null : req.get(lookup[2]);
		List<Store.Row> rows = new ArrayList<Store.Row>();
		if (withAll) {
			// the specialists' sub-category list gets no "all" entry from the app
			Store.Row all = new Store.Row();
			all.mId = "0";
			all.mParentId = "0";
			all.mName = "הכל";
			rows.add(all);
		}
		for (Store.Row r : mStore.rows(lookup[0])) {
			if ((parent == null || r.mParentId.equals(parent)) && (text == null || r.mName.contains(text))) {
				rows.add(r);
			}
		}
		int order = 0;
		for (Store.Row r : rows) {
			out.open("SortedTableRow").leaf("Id", r.mId).leaf("Description", r.mName).leaf("ParentId", r.mParentId)
					.leaf("SortOrder", ++order).close("SortedTableRow");
		}
	}

	private void search(Soap.Out out, String zone, String filters, Soap.Req req) {
		List<Map<String, String>> hits = mStore.ads(ad -> ad.get("zone").equals(zone) && matches(ad, filters, req));
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(req.get("page")));
		} catch (NumberFormatException e) {
			// page 1
		}
		out.leaf("TotalCount", hits.size()).open("Results");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
			Map<String, String> ad = hits.get(i);
			String image = Store.imageUrl(ad, 1);
			out.open("ResultRecord").leaf("Id", ad.get("id")).leaf("Title", mStore.title(ad))
					.leaf("Description", ad.get("text")).leaf("Image", image == null ? null : image + "?width=45&height=45")
					.leaf("XCoord", ad.get("lon")).leaf("YCoord", ad.get("lat"))
					.leaf("IsPrivateAd", ad.getOrDefault("private", "true")).close("ResultRecord");
		}
		out.close("Results");
	}

	private boolean matches(Map<String, String> ad, String filters, Soap.Req req) {
		for (String f : filters.split(" ")) {
			int i = f.replaceAll("[=*<>]", "!").indexOf('!');
			String element = "filter/" + f.substring(0, i);
			String field = f.substring(i + 1);
			String value = ad.get(field);
			char op = f.charAt(i);
			if (op == '*') {
				List<String> ids = req.list(element);
				if (!ids.isEmpty() && !ids.contains(value)) {
					return false;
				}
				continue;
			}
			String want = req.get(element);
			if (want == null || want.equals("0")) {
				continue;
			}
			if (op == '=' && !want.equals(value)) {
				return false;
			}
			if (op != '=') {
				double have = number(value);
				double bound = number(field.equals("year") ? realYear(want) : want);
				if (Double.isNaN(have) || (op == '>' ? have < bound : have > bound)) {
					return false;
				}
			}
		}
		if ("true".equals(req.get("filter/ShowOnlyPrivateAds")) && !"true".equals(ad.get("private"))) {
			return false;
		}
		if ("true".equals(req.get("filter/ShowFromAgency")) && "true".equals(ad.getOrDefault("private", "true"))) {
			return false;
		}
		String text = req.get("filter/FreeSearchString");
		if (text != null) {
			String words = mStore.title(ad) + " " + ad.getOrDefault("text", "");
			if (!words.toLowerCase().contains(text.replace('+', ' ').toLowerCase())) {
				return false;
			}
		}
		String serving = req.get("filter/ServingTypeID");
		if (serving != null && !serving.equals("0")) {
			boolean found = false;
			for (int n = 1; ad.containsKey("dish" + n); n++) {
				found |= serving.equals(ad.get("dish" + n).split(";", -1)[2]);
			}
			if (!found) {
				return false;
			}
		}
		String lon = req.get("CoordX");
		String lat = req.get("CoordY");
		if (lon != null && lat != null) {
			double radius = req.get("Radius") == null ? 500 : number(req.get("Radius"));
			if (!(distance(number(lat), number(lon), number(ad.get("lat")), number(ad.get("lon"))) <= radius)) {
				return false;
			}
		}
		return true;
	}

	/** SearchCars sends years before 1970 as ids 10001-10009. */
	private static String realYear(String id) {
		int i = java.util.Arrays.asList("10001", "10002", "10003", "10004", "10005", "10006", "10007", "10008", "10009")
				.indexOf(id);
		return i < 0 ? id : "" + new int[] { 1966, 1967, 1969, 1965, 1964, 1963, 1962, 1961, 1960 }[i];
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/** Metres between two points. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The ad as GetAd reads it: flat keys, then the Accessories, WorkDays, LstServings and Media lists. */
	private void adDetails(Soap.Out out, Map<String, String> ad) {
		int zone = Integer.parseInt(ad.get("zone"));
		out.leaf("Id", ad.get("id")).leaf("UpdateTime", ad.get("updated") + ".000").leaf("Price", ad.get("price"))
				.leaf("Currency", "2".equals(ad.get("currency")) ? "$" : "ש\"ח").leaf("ContactName", ad.get("contact"))
				.leaf("ContactPhone", ad.get("phone")).leaf("ContactCellular", ad.get("cell"))
				.leaf("ContactMail", ad.get("mail")).leaf("DistrictId", ad.get("district"))
				.leaf("District", mStore.name("district", ad.get("district"))).leaf("SubDistrictId", ad.get("subdistrict"))
				.leaf("SubDistrict", mStore.name("subdistrict", ad.get("subdistrict"))).leaf("CityId", ad.get("city"))
				.leaf("City", mStore.name("city", ad.get("city"))).leaf("Comment", ad.get("text"))
				.leaf("IsPrivateAd", ad.getOrDefault("private", "true")).leaf("AgencyName", ad.get("agency"))
				.leaf("XCoord", ad.get("lon")).leaf("YCoord", ad.get("lat"));
		for (String k : AD_KEYS[Math.min(zone, 7)].split(" ")) {
			String[] kv = k.split("[=@]");
			String value = ad.get(kv[1]);
			if (kv.length > 2) {
				String name = mStore.name(kv[2], value);
				value = name != null ? name : ad.get(kv[1] + "name");
			} else if (value != null && value.matches("\\d{4}-\\d\\d-\\d\\d")) {
				value += "T00:00:00";
			}
			out.leaf(kv[0], value);
		}
		if (ad.get("acc") != null) {
			String table = zone == 0 ? "reaccessory" : "caraccessory";
			out.open("Accessories");
			for (String id : ad.get("acc").split(",")) {
				out.open("AdAccessory").leaf("AccessoryId", id).leaf("AccessoryName", mStore.name(table, id))
						.leaf("IsInShortList", "true").close("AdAccessory");
			}
			out.close("Accessories");
		}
		if (ad.get("days") != null) {
			out.open("WorkDays");
			for (String day : ad.get("days").split(",")) {
				out.leaf("string", day);
			}
			out.close("WorkDays");
		}
		if (ad.get("dish1") != null) {
			out.open("LstServings");
			for (int n = 1; ad.containsKey("dish" + n); n++) {
				String[] d = ad.get("dish" + n).split(";", -1);
				out.open("Serving").leaf("Id", ad.get("id") + n).leaf("Name", d[0]).leaf("Description", d[1])
						.leaf("ServingTypeID", d[2]).leaf("ServingType", mStore.name("foodserving", d[2]))
						.leaf("SubCategoryID", d[3]).leaf("SubCategory", mStore.name("foodsubcat", d[3]))
						.leaf("Price", d[4]).close("Serving");
			}
			out.close("LstServings");
		}
		out.open("Media");
		for (int n = 1; Store.imageUrl(ad, n) != null; n++) {
			out.open("AdMedia").leaf("Url", Store.imageUrl(ad, n)).leaf("IsVideo", "false").close("AdMedia");
		}
		out.close("Media");
	}

	/** Stores the data element of a publish call under its owner and answers Error then Description. */
	private void publish(Soap.Out out, String zone, String fields, Soap.Req req) {
		Map<String, String> ad = new LinkedHashMap<String, String>();
		for (String f : fields.split(" ")) {
			String[] kv = f.split("[=*]");
			String value = f.contains("*") ? String.join(",", req.list("data/" + kv[0])) : req.get("data/" + kv[0]);
			if (value != null && !value.isEmpty() && !value.equals("-1")) {
				// dates come as yyyy-MM-ddT00:00:00.0000
				ad.put(kv[1], value.matches("\\d{4}-\\d\\d-\\d\\dT.*") ? value.substring(0, 10) : value);
			}
		}
		for (String[] phone : new String[][] { { "phone", "Phone" }, { "cell", "Cell" } }) {
			if (req.get("data/" + phone[1] + "Number") != null) {
				ad.put(phone[0], req.get("data/" + phone[1] + "Prefix") + "-" + req.get("data/" + phone[1] + "Number"));
			}
		}
		int n = 0;
		for (org.w3c.dom.Element d : req.children("data/LstServings")) {
			StringBuilder dish = new StringBuilder();
			for (String f : new String[] { "Name", "Description", "ServingTypeID", "SubCategoryID", "Price" }) {
				dish.append(dish.length() > 0 ? ";" : "").append(Soap.text(d, f).replace(';', ','));
			}
			ad.put("dish" + ++n, dish.toString());
		}
		// lost (ActionID 1) and found (2) animals are zones 7 and 8
		ad.put("zone", zone.equals("7") && "2".equals(ad.get("lost")) ? "8" : zone);
		List<byte[]> photos = new ArrayList<byte[]>();
		for (org.w3c.dom.Element image : req.children("data/Images")) {
			try {
				byte[] photo = Base64.getDecoder().decode(Soap.text(image, "Data").replaceAll("\\s", ""));
				if (photo.length > 0) {
					photos.add(photo);
				}
			} catch (IllegalArgumentException e) {
				// not base64
			}
		}
		String owner = "0";
		String user = req.get("data/UserName");
		if (user != null) {
			Store.Row u = mStore.user(user, req.get("data/Password"));
			if (u == null) {
				u = mStore.register(user, String.valueOf(req.get("data/Password")), ad.get("contact"));
			}
			if (u == null) {
				out.leaf("Error", "שם המשתמש או הסיסמה שגויים").leaf("Description", "0");
				return;
			}
			owner = u.mId;
		}
		String id = mStore.publish(req.get("data/Id"), ad, owner, photos);
		if (id == null) {
			out.leaf("Error", "המודעה לא נמצאה").leaf("Description", "0");
		} else {
			out.leaf("Error", "NoError").leaf("Description", id);
		}
	}
}
