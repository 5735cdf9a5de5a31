// Stands in for the app's web service (POST /Service.svc/<Method>, {"oMessageIn": {...}} in,
// {"d": {...}} out) and for Google's Places search and details (GET /places/...), which cannot be
// had here, and serves the listings' images, documents and pages (GET /files/, GET /pages/).
// An HTTP server on localhost:8089 answering from stubs/data/service.json.
package stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubService {

	public static final int PORT = 8089;
	static final String BASE = "http://localhost:" + PORT + "/";
	static final Path DATA = Paths.get("stubs", "data");
	static final int PAGE_SIZE = 20;

	private static HttpServer server;
	private static JSONObject data;
	private static int lastDeviceId;
	private static final Map<Integer, String> mobileIds = new HashMap<Integer, String>();
	// Every device gets the data file's PushTasks in order, one a call, each once.
	private static final Map<Integer, Integer> tasksGiven = new HashMap<Integer, Integer>();
	private static final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private static final List<String> calls = new ArrayList<String>();
	private static volatile String cutOff;

	/** Starts the server once; later calls while it runs do nothing. */
	public static synchronized void start() {
		if (server != null)
			return;
		if (data == null)
			reset();
		try {
			server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		} catch (IOException e) {
			throw new IllegalStateException("port " + PORT + " is taken", e);
		}
		server.createContext("/", StubService::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubservice");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** Reloads the data file and forgets devices, feedback, given tasks and calls. */
	public static synchronized void reset() {
		try {
			data = new JSONObject(new String(Files.readAllBytes(DATA.resolve("service.json")), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + DATA.resolve("service.json"), e);
		}
		lastDeviceId = 0;
		mobileIds.clear();
		tasksGiven.clear();
		feedback.clear();
		calls.clear();
		cutOff = null;
	}

	/** The live data; a test may remove a listing or a branch from it, as the agent would. */
	public static synchronized JSONObject data() { return data; }
	/** Feedback kept, each {Name, Email, Message}. */
	public static synchronized List<JSONObject> feedback() { return new ArrayList<JSONObject>(feedback); }
	/** The mobile (push) id kept for each device id. */
	public static synchronized Map<Integer, String> mobileIds() { return new HashMap<Integer, String>(mobileIds); }
	/** The service methods called, in order. */
	public static synchronized List<String> calls() { return new ArrayList<String>(calls); }
	/** Downloads of this file (under files/) break off halfway, as when the connection drops; null for none. */
	public static void cutOff(String file) { cutOff = file; }

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		boolean cut = false;
		try {
			if (path.startsWith("/Service.svc/") && "POST".equals(ex.getRequestMethod())) {
				JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONObject in = req.optJSONObject("oMessageIn");
				JSONObject d;
				synchronized (StubService.class) {
					d = call(path.substring(13), in == null ? new JSONObject() : in);
				}
				body = write(new JSONObject().put("d", d)).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/places/")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				synchronized (StubService.class) {
					body = write(path.endsWith("/details/json") ? placeDetails(q) : placeSearch(q)).getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.startsWith("/pages/")) {
				String page;
				synchronized (StubService.class) {
					page = data.getJSONObject("Pages").optString(path.substring(7), null);
				}
				if (page == null)
					throw new NoSuchFileException();
				type = "text/html; charset=utf-8";
				body = page.getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/files/") && !path.substring(7).contains("/") && !path.contains("..")
					&& Files.isRegularFile(DATA.resolve("files").resolve(path.substring(7)))) {
				Path f = DATA.resolve("files").resolve(path.substring(7));
				String n = f.getFileName().toString();
				type = n.endsWith(".png") ? "image/png" : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
				body = Files.readAllBytes(f);
				cut = n.equals(cutOff);
			} else {
				throw new NoSuchFileException();
			}
		} catch (NoSuchFileException e) {
			status = 404;
			type = "text/plain";
			body = "not found".getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, cut ? 0 : body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body, 0, cut ? body.length / 2 : body.length);
		if (cut) {
			// The chunked body ends without its last chunk: the server drops the connection.
			out.flush();
			throw new IOException("connection dropped halfway");
		}
		out.close();
	}

	private static class NoSuchFileException extends Exception {}

	private static JSONObject call(String method, JSONObject in) throws JSONException, NoSuchFileException {
		calls.add(method);
		JSONObject d = new JSONObject().put("Successful", true);
		int device = in.optInt("DeviceID", -1);
		if (method.equals("GetDeviceUniqueID")) {
			d.put("DeviceUniqueID", ++lastDeviceId);
			if (in.optString("MobileDeviceID").length() > 0)
				mobileIds.put(lastDeviceId, in.getString("MobileDeviceID"));
		} else if (method.equals("UpdateMobileDeviceId")) {
			String id = in.optString("MobileDeviceID");
			d.put("Successful", device > 0 && id.length() > 0);
			if (device > 0 && id.length() > 0)
				mobileIds.put(device, id);
		} else if (method.equals("GetPendingPushTask")) {
			JSONArray tasks = new JSONArray(), all = data.getJSONArray("PushTasks");
			int given = tasksGiven.containsKey(device) ? tasksGiven.get(device) : 0;
			if (device > 0 && given < all.length()) {
				tasks.put(all.get(given));
				tasksGiven.put(device, given + 1);
			}
			d.put("Successful", device > 0).put("PushTask", tasks);
		} else if (method.equals("GetDefaultLocationsList")) {
			versioned(d, "Names", data.getJSONArray("DefaultLocations"));
		} else if (method.equals("GetPropertyTypeList")) {
			JSONArray labels = data.getJSONArray("PropertyTypes"), ids = new JSONArray();
			for (int i = 0; i < labels.length(); i++)
				ids.put(i);
			versioned(d, "Labels", labels).put("Ids", ids);
		} else if (method.equals("GetAllBranches")) {
			JSONArray branches = new JSONArray();
			for (JSONObject b : list(data.getJSONArray("Branches")))
				branches.put(copy(b).put("LogoURL", abs(b.getString("LogoURL"))));
			versioned(d, "Branches", branches);
		} else if (method.equals("GetSocialPages")) {
			JSONArray pages = new JSONArray();
			for (JSONObject p : list(data.getJSONArray("SocialPages")))
				pages.put(copy(p).put("URL", abs(p.getString("URL"))));
			versioned(d, "SocialPages", pages);
		} else if (method.equals("GetAboutUs")) {
			versioned(d, "AboutUsText", data.getString("AboutUs"));
		} else if (method.equals("GetNewsFeed")) {
			d.put("NewsItems", data.getJSONArray("NewsItems"));
		} else if (method.equals("GetTestimonials")) {
			d.put("Testimonals", data.getJSONArray("Testimonials"));
		} else if (method.equals("AddFeedBack")) {
			boolean ok = true;
			JSONObject f = new JSONObject();
			for (String k : new String[] { "Name", "Email", "Message" }) {
				ok &= in.optString(k).trim().length() > 0;
				f.put(k, in.optString(k));
			}
			if (ok)
				feedback.add(f);
			d.put("Successful", ok);
		} else if (method.equals("SearchProperties")) {
			search(in, d);
		} else if (method.equals("GetFullPropertyDetails")) {
			JSONObject l = listing(in.optString("UniquePropertyID"));
			if (l == null)
				return d.put("Successful", false);
			summary(l, d).put("UniquePropertyID", l.getString("Id")).put("Summary", l.getString("Summary"))
					.put("Description", l.getString("Description")).put("Bathrooms", l.getInt("Bathrooms"))
					.put("BranchID", l.getInt("BranchID")).put("ListType", l.getString("ListType"))
					.put("Latitude", l.getDouble("Latitude")).put("Longitude", l.getDouble("Longitude"));
			JSONArray images = new JSONArray();
			for (int i = 0; i < l.getJSONArray("ImageURLs").length(); i++)
				images.put(abs(l.getJSONArray("ImageURLs").getString(i)));
			d.put("ImageURLs", images).put("FloorPlanURLS", documents(l.getJSONArray("FloorPlanURLS")))
					.put("EPCUrls", documents(l.getJSONArray("EPCUrls")));
		} else if (method.equals("GetFavouriteProperties")) {
			JSONArray ids = in.optJSONArray("PropertyId"), out = new JSONArray();
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject l = listing(ids.getString(i));
				out.put(l == null ? new JSONObject().put("Id", ids.getString(i)).put("Deleted", true)
						: summary(l, new JSONObject()).put("Id", l.getString("Id")).put("Deleted", false));
			}
			d.put("FavoriteProperties", out);
		} else {
			calls.remove(calls.size() - 1);
			throw new NoSuchFileException();
		}
		return d;
	}

	private static JSONObject versioned(JSONObject d, String key, Object value) throws JSONException {
		return d.put("VersionHash", Integer.toHexString(value.toString().hashCode())).put(key, value);
	}

	private static void search(JSONObject in, JSONObject d) throws JSONException {
		if (!in.has("Latitude") || !in.has("Longitude")) {
			d.put("Successful", false);
			return;
		}
		final double lat = in.getDouble("Latitude"), lon = in.getDouble("Longitude");
		double radius = in.optDouble("RadiusInMiles", 0);
		String trans = in.optInt("TransType", 1) == 2 ? "To Let" : "For Sale";
		int type = in.optInt("PropertyType", 0);
		JSONArray types = data.getJSONArray("PropertyTypes");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject l : list(data.getJSONArray("Listings"))) {
			int beds = l.getInt("Bedrooms"), price = l.getInt("Price");
			if (l.getString("ListType").equals(trans) && miles(lat, lon, l) <= radius
					&& (type == 0 || type > 0 && type < types.length() && types.getString(type).equals(l.getString("PropertyType")))
					&& (!in.has("MinBeds") || beds >= in.getInt("MinBeds")) && (!in.has("MaxBeds") || beds <= in.getInt("MaxBeds"))
					&& (!in.has("MinPrice") || price >= in.getInt("MinPrice")) && (!in.has("MaxPrice") || price <= in.getInt("MaxPrice")))
				found.add(l);
		}
		final int sort = in.optInt("SortOrder", 0);
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				if (sort == 0)
					return Double.compare(miles(lat, lon, a), miles(lat, lon, b));
				int c = Integer.compare(a.optInt("Price"), b.optInt("Price"));
				return sort == 2 ? -c : c;
			}
		});
		int page = Math.max(1, in.optInt("Page", 1));
		JSONArray props = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
			JSONObject l = found.get(i);
			props.put(summary(l, new JSONObject()).put("UniquePropertyID", l.getString("Id")).put("ListType", l.getString("ListType"))
					.put("DistanceFromOrigin", Math.round(miles(lat, lon, l) * 100) / 100.0)
					.put("Latitude", l.getDouble("Latitude")).put("Longitude", l.getDouble("Longitude")));
		}
		d.put("PropertyCount", found.size()).put("ReturnedCount", props.length()).put("Properties", props);
	}

	/** The fields a results row or a favourite shows. */
	private static JSONObject summary(JSONObject l, JSONObject o) throws JSONException {
		JSONArray images = l.getJSONArray("ImageURLs");
		return o.put("Bedrooms", l.getInt("Bedrooms")).put("PropertyType", l.getString("PropertyType"))
				.put("DisplayAddress", l.getString("DisplayAddress")).put("CurrencySymbol", data.getString("CurrencySymbol"))
				.put("Price", l.getInt("Price")).put("ThumbnailURL", images.length() > 0 ? abs(images.getString(0)) : "")
				.put("Status", l.getString("Status")).put("PriceQualifier", l.getString("PriceQualifier"));
	}

	private static JSONArray documents(JSONArray urls) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < urls.length(); i++) {
			String u = urls.getString(i);
			out.put(new JSONObject().put("URL", abs(u)).put("Type", u.substring(u.lastIndexOf('.'))));
		}
		return out;
	}

	private static JSONObject listing(String id) throws JSONException {
		for (JSONObject l : list(data.getJSONArray("Listings")))
			if (l.getString("Id").equals(id))
				return l;
		return null;
	}

	/**
	 * Unlike Google's Places search, no key is checked, and a missing location or radius gives no
	 * INVALID_REQUEST. The radius has no 50 km cap, and every match comes back at once in data
	 * order, with no 20-result pages or next_page_token.
	 */
	private static JSONObject placeSearch(Map<String, String> q) throws JSONException {
		String[] loc = q.getOrDefault("location", "0,0").split(",");
		double lat = Double.parseDouble(loc[0]), lon = Double.parseDouble(loc[1]);
		double radius = Double.parseDouble(q.getOrDefault("radius", "0"));
		String types = q.getOrDefault("types", ""), name = q.getOrDefault("name", "").toLowerCase();
		JSONArray results = new JSONArray();
		for (JSONObject p : list(data.getJSONArray("Places"))) {
			boolean match = types.isEmpty() && name.isEmpty();
			for (String t : types.split("\\|"))
				match |= !t.isEmpty() && p.getJSONArray("types").toString().contains("\"" + t + "\"");
			match |= !name.isEmpty() && p.getString("name").toLowerCase().contains(name);
			// The reference is "ref-" plus the place id, which placeDetails matches on, while
			// Google's references are opaque tokens.
			if (match && haversine(lat, lon, p.getDouble("lat"), p.getDouble("lng"), 6371000) <= radius)
				results.put(new JSONObject().put("id", p.getString("id")).put("icon", abs("files/place.png"))
						.put("vicinity", p.getString("vicinity")).put("name", p.getString("name"))
						.put("reference", "ref-" + p.getString("id")).put("types", p.getJSONArray("types"))
						.put("geometry", new JSONObject().put("location",
								new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng")))));
		}
		return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
	}

	/**
	 * A result here carries only rating, website and phone number, while Google's details result
	 * also holds the place's name, address and geometry.
	 */
	private static JSONObject placeDetails(Map<String, String> q) throws JSONException {
		for (JSONObject p : list(data.getJSONArray("Places")))
			if (("ref-" + p.getString("id")).equals(q.get("reference")))
				return new JSONObject().put("status", "OK").put("result", new JSONObject().put("rating", p.getDouble("rating"))
						.put("website", abs(p.getString("website"))).put("formatted_phone_number", p.getString("formatted_phone_number")));
		return new JSONObject().put("status", "NOT_FOUND");
	}

	private static double miles(double lat, double lon, JSONObject l) {
		return haversine(lat, lon, l.optDouble("Latitude"), l.optDouble("Longitude"), 3958.8);
	}

	private static double haversine(double lat1, double lon1, double lat2, double lon2, double earthRadius) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * earthRadius * Math.asin(Math.sqrt(a));
	}

	private static String abs(String url) {
		return url.startsWith("http") ? url : BASE + url;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	/** JSON text with doubles always written as doubles (52.0, not 52), as the app's casts need. */
	static String write(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			StringBuilder sb = new StringBuilder("{");
			for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext();) {
				String k = it.next();
				sb.append(JSONObject.quote(k)).append(':').append(write(((JSONObject) v).get(k))).append(it.hasNext() ? "," : "");
			}
			return sb.append('}').toString();
		}
		if (v instanceof JSONArray) {
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < ((JSONArray) v).length(); i++)
				sb.append(i > 0 ? "," : "").append(write(((JSONArray) v).get(i)));
			return sb.append(']').toString();
		}
		if (v instanceof Double || v instanceof Float)
			return Double.toString(((Number) v).doubleValue());
		if (v instanceof Number || v instanceof Boolean)
			return v.toString();
		return v == null || v == JSONObject.NULL ? "null" : JSONObject.quote(v.toString());
	}
}
