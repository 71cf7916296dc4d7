package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.server.StandInServer.Request;
import standin.server.StandInServer.Response;

/**
 * The answers of the stand-in server by host: the guide's data files (from the data that ships
 * with the app), updates, images, coupons, suggestions, the weather (openweathermap's format)
 * and flight schedules (flightstats' format), each computed from the request. The account
 * service is Accounts.
 */
final class Services {

	private final File dataDir;
	private final Accounts accounts;
	/** The coupon codes the server holds, with the product each is for, and those consumed. */
	private final Map<String, String> coupons = new HashMap<String, String>();
	private final Set<String> consumed = new HashSet<String>();
	private final List<byte[]> suggestions = new ArrayList<byte[]>();

	Services(File dataDir, Accounts accounts) {
		this.dataDir = dataDir;
		this.accounts = accounts;
		// CODE=product pairs, comma-separated
		for (String pair : System.getProperty("standin.coupons", "").split(",")) {
			if (pair.indexOf('=') > 0) {
				coupons.put(pair.substring(0, pair.indexOf('=')).trim().toUpperCase(Locale.US), pair.substring(pair.indexOf('=') + 1).trim());
			}
		}
	}

	Response answer(Request r) throws Exception {
		String host = r.host == null ? "" : r.host.toLowerCase(Locale.US);
		if (host.equals("account.travelguide.example")) {
			return accounts.answer(r);
		}
		if (host.equals("api.openweathermap.org")) {
			return weather(r);
		}
		if (host.equals("api.flightstats.com")) {
			return flights(r);
		}
		if (host.equals("coupons.travelguide.example")) {
			return coupon(r, r.path.endsWith("consume_in_app_coupon"));
		}
		if (host.equals("suggest.guide.example") && "POST".equals(r.method)) {
			synchronized (suggestions) {
				suggestions.add(r.body);
				return Response.json(201, new JSONObject().put("id", suggestions.size()));
			}
		}
		if (host.equals("update.guide.example")) {
			return update(r.path);
		}
		if (host.equals("androiddata.travelguide.example") && r.path.endsWith("/conf_clr.data")) {
			return Response.json(200, fileList());
		}
		// any other file of the data hosts and cdns: a file of the guide's data by its name
		byte[] file = dataFile(r.path.substring(r.path.lastIndexOf('/') + 1));
		return file == null ? Response.empty(404)
				: new Response(200, r.path.endsWith(".png") ? "image/png" : r.path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", file);
	}

	// ---- guide data ----

	/** The guide's downloadable files, as the download service reads them: names and sizes. */
	private JSONObject fileList() throws Exception {
		JSONObject list = new JSONObject();
		File[] files = dataDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			String key = name.startsWith("poi_db") ? "poi_db" : name.startsWith("picture") ? "picture" : name.startsWith("map") ? "mapv3" : null;
			if (key != null) {
				if (!list.has(key)) {
					list.put(key, new JSONArray());
				}
				list.getJSONArray(key).put(name);
				list.put(key + "_size", list.optLong(key + "_size") + files[i].length());
			}
		}
		return list;
	}

	/** A file of the data directory, or an entry of one of its zip files, by name. */
	private byte[] dataFile(String name) throws Exception {
		File[] files = dataDir.listFiles();
		for (int i = 0; name.length() > 0 && files != null && i < files.length; i++) {
			if (files[i].getName().equals(name)) {
				return read(new FileInputStream(files[i]));
			}
		}
		for (int i = 0; name.length() > 0 && files != null && i < files.length; i++) {
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(files[i]))) {
				for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
					if (e.getName().equals(name) || e.getName().endsWith("/" + name)) {
						return read(zip);
					}
				}
			} catch (Exception notZip) {
				// not an archive
			}
		}
		return null;
	}

	/**
	 * The guide's suggested itineraries (its template trips), as the app reads them: name, state,
	 * duration, last change (GMT), an info in the guide's first language, and the visits, by the
	 * places' server ids. The data file is an archive that holds the guide's SQLite file.
	 */
	static JSONArray suggestedTrips(File dataDir, String guide) throws Exception {
		JSONArray trips = new JSONArray();
		File[] files = dataDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (!files[i].getName().startsWith("poi_db_" + guide + "_")) {
				continue;
			}
			File db = File.createTempFile("poi_db", ".sqlite");
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(files[i]))) {
				zip.getNextEntry();
				Files.copy(zip, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
				ResultSet language = c.createStatement().executeQuery("select ZCODE from ZLANGUAGE order by Z_PK limit 1");
				String code = language.next() ? language.getString(1) : "";
				PreparedStatement visits = c.prepareStatement("select ZATTRACTION.ZIDMTRIP, ZDAYNUMBER, ZPERIODTYPE, ZORDERINPERIOD from ZVISIT"
						+ " join ZATTRACTION on ZATTRACTION.Z_PK=ZVISIT.ZATTRACTION where ZTRIP=? order by ZDAYNUMBER, ZPERIODTYPE, ZORDERINPERIOD");
				ResultSet trip = c.createStatement().executeQuery("select Z_PK, ZNAME, ZDURATION, ZISACTIVE, ZUPDATEDAT from ZTRIP where ZISTEMPLATE=1");
				while (trip.next()) {
					long minutes = trip.getLong(3) / 60000L;
					JSONArray list = new JSONArray();
					visits.setInt(1, trip.getInt(1));
					for (ResultSet v = visits.executeQuery(); v.next(); ) {
						list.put(new JSONObject().put("poi_id", v.getInt(1)).put("day_number", v.getInt(2))
								.put("period_type_id", v.getInt(3)).put("order_in_period", v.getInt(4)));
					}
					trips.put(new JSONObject().put("name", trip.getString(2)).put("user_id", 0).put("is_template", true)
							.put("is_active", trip.getInt(4) == 1).put("nb_days", minutes / 1440).put("nb_hours", minutes / 60 % 24)
							.put("nb_minutes", minutes % 60).put("updated_at", format.format(new Date(trip.getLong(5))))
							.put("trip_infos", new JSONArray().put(new JSONObject().put("name", trip.getString(2)).put("language_code", code)))
							.put("visits", list));
				}
			} finally {
				db.delete();
			}
		}
		return trips;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * updates.json: nothing newer than the shipped data (204). currency.json: the rates it holds,
	 * against the US dollar. popularity.json: places ranked by how many users keep them.
	 */
	private Response update(String path) throws Exception {
		if (path.endsWith("currency.json")) {
			String[][] rates = {{"USD", "1.0"}, {"BBD", "2.0"}, {"EUR", "0.92"}, {"GBP", "0.79"}, {"CAD", "1.36"}};
			JSONArray list = new JSONArray();
			for (String[] rate : rates) {
				list.put(new JSONArray().put(rate[0]).put(rate[1]));
			}
			return Response.json(200, list);
		}
		if (path.endsWith("popularity.json")) {
			return Response.json(200, accounts.popularity());
		}
		return Response.empty(204);
	}

	// ---- coupons ----

	/**
	 * The request's X-mTrip-Dict header is the JSON of the request, AES-encrypted with the key the
	 * app and this server share (property standin.dictKey) and Base64-encoded. A code it holds,
	 * for the product asked and not consumed, is answered with the code and product; any other
	 * with an empty object.
	 */
	private Response coupon(Request r, boolean consume) throws Exception {
		String key = System.getProperty("standin.dictKey", "");
		String header = r.headers.get("x-mtrip-dict");
		if (key.isEmpty() || header == null) {
			return Response.json(400, new JSONObject().put("error", "unreadable request"));
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		JSONObject params = new JSONObject(new String(cipher.doFinal(Base64.getMimeDecoder().decode(header)), StandardCharsets.UTF_8));
		String code = params.optString("promo_code").trim().toUpperCase(Locale.US);
		String product = params.optString("product");
		synchronized (coupons) {
			if (!product.equalsIgnoreCase(coupons.get(code)) || consumed.contains(code)) {
				return Response.json(200, new JSONObject());
			}
			if (consume) {
				consumed.add(code);
			}
		}
		return Response.json(200, new JSONObject().put("promo_code", new JSONObject().put("key", params.optString("promo_code")))
				.put("product", product));
	}

	// ---- weather ----

	/**
	 * openweathermap's current weather, hourly and daily forecasts for lat/lon (or a q= place,
	 * placed by its name), worked out from the latitude and the season, with the day's sky drawn
	 * from the place and date. Units as asked: imperial (F), metric (C) or kelvin.
	 */
	private Response weather(Request r) throws Exception {
		double lat, lon;
		String name;
		if (r.query.containsKey("lat") && r.query.containsKey("lon")) {
			lat = Double.parseDouble(r.query.get("lat"));
			lon = Double.parseDouble(r.query.get("lon"));
			name = String.format(Locale.US, "%.2f,%.2f", lat, lon);
		} else if (r.query.containsKey("q")) {
			name = r.query.get("q");
			int h = Math.abs(name.toLowerCase(Locale.US).hashCode());
			lat = (h % 120) - 60 + (h / 120 % 100) / 100.0;
			lon = (h / 12000 % 360) - 180 + (h / 4320000 % 100) / 100.0;
		} else {
			return Response.json(400, new JSONObject().put("cod", "400").put("message", "Nothing to geocode"));
		}
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
			return Response.json(400, new JSONObject().put("cod", "400").put("message", "wrong latitude or longitude"));
		}
		String units = r.query.containsKey("units") ? r.query.get("units") : "standard";
		long now = System.currentTimeMillis() / 1000L;
		JSONObject city = new JSONObject().put("name", name).put("coord", new JSONObject().put("lat", lat).put("lon", lon));
		if (r.path.endsWith("/weather")) {
			double t = celsius(lat, now);
			return Response.json(200, new JSONObject().put("coord", city.get("coord")).put("name", name).put("dt", now)
					.put("weather", new JSONArray().put(sky(lat, lon, now)))
					.put("main", new JSONObject().put("temp", unit(t, units)).put("temp_min", unit(t - 3, units)).put("temp_max", unit(t + 3, units))));
		}
		boolean daily = r.path.endsWith("/daily");
		int count = r.query.containsKey("cnt") ? Integer.parseInt(r.query.get("cnt")) : daily ? 7 : 24;
		JSONArray list = new JSONArray();
		for (int i = 0; i < count; i++) {
			long time = daily ? (now / 86400L + i) * 86400L + 43200L : now + i * 3600L;
			double t = celsius(lat, time);
			JSONObject entry = new JSONObject().put("dt", time).put("weather", new JSONArray().put(sky(lat, lon, time)));
			if (daily) {
				entry.put("temp", new JSONObject().put("day", unit(t, units)).put("min", unit(t - 4, units)).put("max", unit(t + 4, units)));
			} else {
				double hourly = t + 4 * Math.sin((time % 86400L) / 86400.0 * 2 * Math.PI - Math.PI / 2);
				entry.put("main", new JSONObject().put("temp", unit(hourly, units)).put("temp_min", unit(hourly - 1, units)).put("temp_max", unit(hourly + 1, units)));
			}
			list.put(entry);
		}
		return Response.json(200, new JSONObject().put("city", city).put("cnt", count).put("list", list));
	}

	/** The day's mean temperature: warm at the equator, colder and more seasonal toward the poles. */
	static double celsius(double lat, long seconds) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(seconds * 1000L);
		double season = Math.cos(2 * Math.PI * (c.get(Calendar.DAY_OF_YEAR) - (lat >= 0 ? 200 : 17)) / 365.0);
		return 30 - 0.2 * Math.abs(lat) - 0.004 * lat * lat + lat * lat / 270 * season;
	}

	private static double unit(double celsius, String units) {
		double value = "imperial".equals(units) ? celsius * 9 / 5 + 32 : "metric".equals(units) ? celsius : celsius + 273.15;
		return Math.round(value * 10) / 10.0;
	}

	/** The sky of a place on a day, the same for everyone who asks. */
	private static JSONObject sky(double lat, double lon, long seconds) throws Exception {
		String[][] skies = {{"800", "Clear", "clear sky", "01"}, {"801", "Clouds", "few clouds", "02"},
				{"803", "Clouds", "broken clouds", "04"}, {"500", "Rain", "light rain", "10"},
				{"211", "Thunderstorm", "thunderstorm", "11"}};
		int h = Math.abs((int) (Math.round(lat * 10) * 31 + Math.round(lon * 10) * 17 + seconds / 86400L * 13));
		String[] sky = skies[h % skies.length];
		if (sky[0].equals("500") && celsius(lat, seconds) < 0) {
			sky = new String[] {"600", "Snow", "light snow", "13"};
		}
		long hour = seconds % 86400L / 3600L;
		return new JSONObject().put("id", Integer.parseInt(sky[0])).put("main", sky[1]).put("description", sky[2])
				.put("icon", sky[3] + (hour >= 6 && hour < 18 ? "d" : "n"));
	}

	// ---- flights ----

	private static final String[][] CARRIERS = {{"AA", "AAL", "American Airlines"}, {"BA", "BAW", "British Airways"},
			{"AC", "ACA", "Air Canada"}, {"DL", "DAL", "Delta Air Lines"}, {"B6", "JBU", "JetBlue Airways"},
			{"WS", "WJA", "WestJet"}, {"VS", "VIR", "Virgin Atlantic"}};
	private static final Object[][] AIRPORTS = {{"BGI", "Grantley Adams International Airport", "Bridgetown", 13.0746, -59.4925},
			{"JFK", "John F. Kennedy International Airport", "New York", 40.6413, -73.7781},
			{"MIA", "Miami International Airport", "Miami", 25.7959, -80.2870},
			{"LHR", "Heathrow Airport", "London", 51.4700, -0.4543},
			{"YYZ", "Toronto Pearson International Airport", "Toronto", 43.6777, -79.6248},
			{"ATL", "Hartsfield-Jackson Atlanta International Airport", "Atlanta", 33.6407, -84.4277},
			{"POS", "Piarco International Airport", "Port of Spain", 10.5954, -61.3372}};

	/**
	 * flightstats' schedule of a flight departing on a date:
	 * /flex/schedules/rest/v1/json/flight/{carrier}/{number}/departing/{y}/{m}/{d}. The route and
	 * times follow from the carrier and number, the date from the request; the duration from the
	 * distance. An unknown carrier or a number that is not one is an error object.
	 */
	private Response flights(Request r) throws Exception {
		String[] p = r.path.split("/");
		int at = java.util.Arrays.asList(p).indexOf("departing");
		String code = at >= 2 ? p[at - 2].toUpperCase(Locale.US) : "";
		String[] carrier = null;
		for (String[] c : CARRIERS) {
			if (c[0].equals(code) || c[1].equals(code)) {
				carrier = c;
			}
		}
		if (carrier == null || at + 3 >= p.length || !p[at - 1].matches("\\d{1,4}")) {
			return Response.json(200, new JSONObject().put("error", new JSONObject().put("httpStatusCode", 400)
					.put("errorCode", "BAD_REQUEST").put("errorMessage", carrier == null ? "Unknown airline: " + code : "Invalid flight number")));
		}
		int number = Integer.parseInt(p[at - 1]);
		Object[] from = AIRPORTS[(number + code.length()) % AIRPORTS.length];
		Object[] to = AIRPORTS[(number / AIRPORTS.length + 1 + (number + code.length())) % AIRPORTS.length];
		if (from == to) {
			to = AIRPORTS[(java.util.Arrays.asList(AIRPORTS).indexOf(from) + 1) % AIRPORTS.length];
		}
		Calendar departure = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		departure.clear();
		departure.set(Integer.parseInt(p[at + 1]), Integer.parseInt(p[at + 2]) - 1, Integer.parseInt(p[at + 3]), 6 + number % 16, number * 5 % 60);
		double km = distanceKm((Double) from[3], (Double) from[4], (Double) to[3], (Double) to[4]);
		Calendar arrival = (Calendar) departure.clone();
		arrival.add(Calendar.MINUTE, 30 + (int) Math.round(km / 800 * 60));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject flight = new JSONObject().put("carrierFsCode", carrier[0]).put("flightNumber", String.valueOf(number))
				.put("departureAirport", airport(from)).put("arrivalAirport", airport(to))
				.put("departureTime", format.format(departure.getTime())).put("arrivalTime", format.format(arrival.getTime()))
				.put("stops", 0).put("carrier", new JSONObject().put("iata", carrier[0]).put("icao", carrier[1]).put("name", carrier[2]));
		return Response.json(200, new JSONObject().put("request", new JSONObject().put("url", r.path))
				.put("scheduledFlights", new JSONArray().put(flight)));
	}

	private static JSONObject airport(Object[] a) throws Exception {
		return new JSONObject().put("fs", a[0]).put("iata", a[0]).put("name", a[1]).put("city", a[2])
				.put("latitude", a[3]).put("longitude", a[4]);
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
