package standin.server;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.server.StandInServer.Request;
import standin.server.StandInServer.Response;

/**
 * Stand-in for the account service under https://account.travelguide.example/api (the client is
 * com.velbevik.storage.AuthService): accounts that register and then sign in, sessions by token,
 * password resets, and each user's data: a store of JSON items under the paths the client uses
 * (voyages and their flights, transports and accommodations, trips, journals, settings), the
 * sync state that one client sends and the next gets back, and sharing links. All in memory.
 */
final class Accounts {

	private final Map<String, JSONObject> usersByEmail = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> usersByUuid = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	/** Items by path ("voyages/3/flights/7"), and each collection's ids by its path. */
	private final Map<String, JSONObject> items = new HashMap<String, JSONObject>();
	private final Map<String, List<String>> collections = new HashMap<String, List<String>>();
	/** The sync state by user and guide. */
	private final Map<String, JSONObject> syncStates = new HashMap<String, JSONObject>();
	private int nextId = 1;
	/** The guide data's directory, and the suggested itineraries of each guide asked for. */
	private final File dataDir;
	private final Map<String, JSONArray> suggested = new HashMap<String, JSONArray>();

	Accounts(File dataDir) {
		this.dataDir = dataDir;
	}

	static Response message(int status, String message) throws Exception {
		return Response.json(status, new JSONObject().put("result", new JSONObject().put("message", message)));
	}

	synchronized Response answer(Request r) throws Exception {
		String path = r.path.startsWith("/api/") ? r.path.substring(5) : r.path.substring(1);
		JSONObject body = r.body.length > 0 && r.bodyText().trim().startsWith("{") ? new JSONObject(r.bodyText()) : new JSONObject();
		if ("POST".equals(r.method) && "users".equals(path)) {
			return register(body);
		}
		if ("POST".equals(r.method) && path.startsWith("sessions")) {
			return signIn(path, body);
		}
		if ("POST".equals(r.method) && ("passwords".equals(path) || "confirmations".equals(path))) {
			JSONObject user = usersByEmail.get(body.optString("email").toLowerCase());
			if (user == null) {
				// the password form shows the refusal's body as it is
				return new Response(404, "text/plain; charset=utf-8", "No account for this e-mail".getBytes("UTF-8"));
			}
			user.put("pending_" + path, UUID.randomUUID().toString());
			return message(200, "An e-mail was sent to " + user.optString("email"));
		}
		if ("GET".equals(r.method) && path.startsWith("journals/") && items.containsKey(path)) {
			// a shared journal is open to whoever has its link
			return Response.json(200, items.get(path));
		}
		JSONObject user = sessions.get(r.headers.get("x-auth-token"));
		if (user == null) {
			return message(401, "Please sign in");
		}
		return userData(r, path, body, user);
	}

	private Response register(JSONObject body) throws Exception {
		String email = body.optString("email").trim().toLowerCase();
		if (email.indexOf('@') < 1 || body.optString("password").isEmpty()) {
			return message(422, "An e-mail and a password are needed");
		}
		if (usersByEmail.containsKey(email)) {
			return message(422, "This e-mail already has an account");
		}
		JSONObject user = new JSONObject(body.toString());
		user.put("email", email);
		user.put("id", nextId++);
		user.put("uuid", UUID.randomUUID().toString());
		user.put("user_auth_token", UUID.randomUUID().toString());
		user.put("guides", new JSONArray());
		usersByEmail.put(email, user);
		usersByUuid.put(user.getString("uuid"), user);
		return Response.json(201, new JSONObject().put("auth_data", authData(user)).put("email", email));
	}

	private static JSONObject authData(JSONObject user) throws Exception {
		return new JSONObject().put("uuid", user.getString("uuid")).put("user_auth_token", user.getString("user_auth_token"));
	}

	/**
	 * By e-mail and password (201: wrong password, 203: unknown e-mail), by a traveller's name and
	 * booking code or by voyage tags (230: no such voyage), by joining (an unknown e-mail gets its
	 * account), by the ids a registration gave, or by a social token. The codes are the app's.
	 */
	private Response signIn(String path, JSONObject body) throws Exception {
		JSONObject user = null;
		String email = body.optString("email").trim().toLowerCase();
		if ("sessions/join".equals(path) && !usersByEmail.containsKey(email)) {
			Response made = register(body);
			if (made.status != 201) {
				return made;
			}
		}
		if (("sessions".equals(path) && email.indexOf('@') < 0 && body.has("email")) || "sessions/tags".equals(path)) {
			user = "sessions/tags".equals(path) ? findVoyageOwner(body.optString("tag1"), body.optString("tag2"))
					: findVoyageOwner(body.optString("email").trim(), body.optString("password").trim());
			if (user == null) {
				return message(230, "No voyage has this name and booking code");
			}
		} else if (("sessions".equals(path) || "sessions/join".equals(path)) && body.has("email")) {
			user = usersByEmail.get(email);
			if (user == null) {
				return message(203, "No account has this e-mail");
			}
			if (!user.optString("password").equals(body.optString("password"))) {
				return message(201, "Wrong password");
			}
		} else if ("sessions".equals(path)) {
			String uuid = body.has("user_id") ? body.optString("user_id") : "";
			user = usersByUuid.get(uuid);
			String token = body.has("app_id") ? body.optString("app_id") : body.optString("auth_token");
			if (user == null || !user.optString("user_auth_token").equals(token)) {
				return message(401, "Unknown user");
			}
		} else if ("sessions/facebook".equals(path) && !body.optString("access_token").isEmpty()) {
			// the social sign-in is a stand-in too: its token names the account
			String social = "social-" + Integer.toHexString(body.optString("access_token").hashCode()) + "@social.example";
			user = usersByEmail.get(social);
			if (user == null) {
				register(new JSONObject().put("email", social).put("password", UUID.randomUUID().toString()));
				user = usersByEmail.get(social);
			}
		} else {
			return message(401, "Wrong e-mail or password");
		}
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		return Response.json(200, new JSONObject().put("token", token).put("email", user.optString("email"))
				.put("id", user.optInt("id")).put("first_name", user.optString("first_name"))
				.put("last_name", user.optString("last_name")).put("auth_data", authData(user))
				.put("guides", user.optJSONArray("guides")));
	}

	private JSONObject findVoyageOwner(String tag1, String tag2) {
		for (JSONObject item : items.values()) {
			if (item.has("tag1") && item.optString("tag1").equals(tag1) && item.optString("tag2").equals(tag2)) {
				return usersByEmail.get(item.optString("owner"));
			}
		}
		return null;
	}

	private Response userData(Request r, String path, JSONObject body, JSONObject user) throws Exception {
		String owner = user.getString("email");
		String guide = r.query.containsKey("guide") ? r.query.get("guide") : body.optString("guide");
		if ("users/me".equals(path)) {
			JSONObject me = new JSONObject(user.toString());
			me.remove("password");
			return Response.json(200, me);
		}
		if ("sync".equals(path) && "POST".equals(r.method)) {
			return Response.json(200, sync(owner, guide, body));
		}
		if ("favorites".equals(path)) {
			JSONObject state = syncStates.get(owner + "|" + guide);
			return Response.json(200, new JSONObject().put("favorites",
					state != null && state.has("favorites") ? state.getJSONArray("favorites") : new JSONArray()));
		}
		if ("suggested_trips".equals(path)) {
			// the guide's suggested itineraries, from its data, under ids of this server's trips
			if (!suggested.containsKey(guide)) {
				JSONArray trips = Services.suggestedTrips(dataDir, guide);
				for (int i = 0; i < trips.length(); i++) {
					trips.getJSONObject(i).put("id", nextId++);
				}
				suggested.put(guide, trips);
			}
			return Response.json(200, new JSONObject().put("trips", suggested.get(guide)));
		}
		if (path.startsWith("sso/")) {
			String link = "https://account.travelguide.example/sso/" + body.optString("provider", "login")
					+ "?token=" + r.headers.get("x-auth-token") + "&target=" + body.optString("target");
			return Response.json(200, new JSONObject().put("sso_link", link));
		}
		String[] segments = path.split("/");
		if (segments.length >= 4 && "voyages".equals(segments[0]) && "items".equals(segments[2])) {
			JSONObject item = findItem("voyages/" + segments[1] + "/", segments[3], owner);
			return item == null ? message(404, "No such item") : Response.json(200, item);
		}
		if (segments.length == 3 && "voyages".equals(segments[0]) && "session".equals(segments[2])) {
			// the body is the page of the voyage's session, which the app opens as it is
			JSONObject voyage = items.get("voyages/" + segments[1]);
			return voyage == null || !owner.equals(voyage.optString("owner")) ? Response.empty(404)
					: new Response(200, "text/plain", ("https://account.travelguide.example/voyages/" + segments[1]
					+ "/session?token=" + r.headers.get("x-auth-token")).getBytes("UTF-8"));
		}
		if ("GET".equals(r.method) && "voyages".equals(segments[0]) && segments.length <= 2) {
			return voyages(segments.length == 2 ? "voyages/" + segments[1] : null, owner);
		}
		return store(r.method, path, body, owner, (segments.length % 2 == 0 && !"POST".equals(r.method)) || "PUT".equals(r.method));
	}

	/** Keeps what the client sends, an array item by item, and gives back the whole state. */
	private JSONObject sync(String owner, String guide, JSONObject body) throws Exception {
		String key = owner + "|" + guide;
		JSONObject state = syncStates.containsKey(key) ? syncStates.get(key) : new JSONObject().put("guide", guide);
		for (Iterator<String> it = body.keys(); it.hasNext(); ) {
			String name = it.next();
			Object value = body.get(name);
			if (value instanceof JSONArray && state.opt(name) instanceof JSONArray) {
				JSONArray kept = state.getJSONArray(name);
				for (int i = 0; i < ((JSONArray) value).length(); i++) {
					if (!contains(kept, ((JSONArray) value).get(i))) {
						kept.put(((JSONArray) value).get(i));
					}
				}
			} else {
				state.put(name, value);
			}
		}
		state.put("synchronised_at", System.currentTimeMillis() / 1000L);
		syncStates.put(key, state);
		return state;
	}

	/** The places kept as favourites, ranked by how many users keep them: [[poi id, rank], ...]. */
	synchronized JSONArray popularity() throws Exception {
		final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (JSONObject state : syncStates.values()) {
			JSONArray favorites = state.optJSONArray("favorites");
			for (int i = 0; favorites != null && i < favorites.length(); i++) {
				JSONObject favorite = favorites.optJSONObject(i);
				int poi = favorite != null ? favorite.optInt("poi_id") : favorites.optInt(i);
				if (poi > 0) {
					counts.put(poi, counts.containsKey(poi) ? counts.get(poi) + 1 : 1);
				}
			}
		}
		List<Integer> ranked = new ArrayList<Integer>(counts.keySet());
		java.util.Collections.sort(ranked, (a, b) -> counts.get(b) - counts.get(a));
		JSONArray list = new JSONArray();
		for (int i = 0; i < ranked.size(); i++) {
			list.put(new JSONArray().put(ranked.get(i)).put(i + 1));
		}
		return list;
	}

	private static boolean contains(JSONArray array, Object element) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (String.valueOf(array.get(i)).equals(String.valueOf(element))) {
				return true;
			}
		}
		return false;
	}

	private List<String> collection(String path) {
		List<String> ids = collections.get(path);
		if (ids == null) {
			ids = new ArrayList<String>();
			collections.put(path, ids);
		}
		return ids;
	}

	private JSONObject findItem(String voyagePrefix, String id, String owner) {
		for (Map.Entry<String, JSONObject> e : items.entrySet()) {
			if (e.getKey().startsWith(voyagePrefix) && e.getKey().endsWith("/" + id)
					&& owner.equals(e.getValue().optString("owner"))) {
				return e.getValue();
			}
		}
		return null;
	}

	/**
	 * The user's items: POST to a collection adds one (201, with its id), GET on a collection
	 * lists the user's, GET on an item gives it with its own collections, PUT changes it, DELETE
	 * removes it.
	 */
	private Response store(String method, String path, JSONObject body, String owner, boolean isItem) throws Exception {
		if (!isItem) {
			String parent = path.indexOf('/') < 0 ? null : path.substring(0, path.lastIndexOf('/'));
			if ("POST".equals(method) && parent != null && parent.indexOf('/') > 0 && (!items.containsKey(parent) || !owner.equals(items.get(parent).optString("owner")))) {
				// an item of a voyage (or other item) that the user has not
				return message(404, "Not found");
			}
			if ("POST".equals(method)) {
				int id = nextId++;
				body.put("id", id).put("owner", owner);
				items.put(path + "/" + id, body);
				collection(path).add(String.valueOf(id));
				if (path.equals("journals")) {
					body.put("url", "https://account.travelguide.example/api/journals/" + id);
				}
				return Response.json(201, body);
			}
			JSONArray list = new JSONArray();
			for (String id : collection(path)) {
				if (owner.equals(items.get(path + "/" + id).optString("owner"))) {
					list.put(withChildren(path + "/" + id));
				}
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			return Response.json(200, new JSONObject().put(name, list));
		}
		JSONObject item = items.get(path);
		if (item == null && "PUT".equals(method)) {
			// a client's own record (its guides, its settings) is made by its first PUT
			item = new JSONObject().put("owner", owner);
			items.put(path, item);
		}
		if (item == null || !owner.equals(item.optString("owner"))) {
			return message(404, "Not found");
		}
		if ("DELETE".equals(method)) {
			items.remove(path);
			collection(path.substring(0, path.lastIndexOf('/'))).remove(path.substring(path.lastIndexOf('/') + 1));
			return message(200, "Deleted");
		}
		if ("PUT".equals(method)) {
			for (Iterator<String> it = body.keys(); it.hasNext(); ) {
				String name = it.next();
				item.put(name, body.get(name));
			}
		}
		return Response.json(200, withChildren(path));
	}

	/**
	 * The user's voyages, or the one asked, as the app reads them: {"voyages": [...]}, each with
	 * its flights and transports, and its destinations with the stays, as "voyage_items" under the
	 * names the app reads, which are not all those it sends.
	 */
	private Response voyages(String one, String owner) throws Exception {
		if (one != null && (!items.containsKey(one) || !owner.equals(items.get(one).optString("owner")))) {
			return message(404, "No such voyage");
		}
		JSONArray list = new JSONArray();
		for (String id : one != null ? java.util.Collections.singletonList(one.substring(8)) : collection("voyages")) {
			JSONObject voyage = new JSONObject(withChildren("voyages/" + id).toString());
			if (!owner.equals(voyage.optString("owner"))) {
				continue;
			}
			JSONArray voyageItems = new JSONArray();
			for (String kind : new String[] {"flights", "transports"}) {
				JSONArray transports = voyage.has(kind) ? (JSONArray) voyage.remove(kind) : new JSONArray();
				for (int i = 0; i < transports.length(); i++) {
					JSONObject t = transports.getJSONObject(i);
					t.put("voyage_id", Integer.parseInt(id)).put("departure", t.optString("departure_date"))
							.put("arrival", t.optString("arrival_date")).put("departure_has_time", true)
							.put("transport_departure_airport", new JSONObject().put("iata", t.optString("departure_airport_iata")).put("name", t.optString("departure_airport")))
							.put("transport_arrival_airport", new JSONObject().put("iata", t.optString("arrival_airport_iata")).put("name", t.optString("arrival_airport")));
					voyageItems.put(new JSONObject().put("transport_id", t.getInt("id")).put("transports", t));
				}
			}
			JSONArray stays = voyage.has("accommodations") ? (JSONArray) voyage.remove("accommodations") : new JSONArray();
			for (int i = 0; i < stays.length(); i++) {
				JSONObject stay = stays.getJSONObject(i);
				stay.put("start_date", stay.optString("from_date")).put("end_date", stay.optString("to_date"))
						.put("reservation_code", stay.optString("booking_number"));
				if (!stay.has("poi_id") && !stay.has("user_poi_id")) {
					// a stay that names no guide place is the user's own place, which the app lists by its id
					stay.put("user_poi_id", stay.getInt("id"));
				}
			}
			JSONArray destinations = voyage.has("destinations") ? (JSONArray) voyage.remove("destinations") : new JSONArray();
			for (int i = 0; i < destinations.length(); i++) {
				// the stays are the first destination's
				voyageItems.put(new JSONObject().put("destinations", destinations.getJSONObject(i)
						.put("accommodations", i == 0 ? stays : new JSONArray())));
			}
			list.put(voyage.put("voyage_items", voyageItems));
		}
		return Response.json(200, new JSONObject().put("voyages", list));
	}

	private JSONObject withChildren(String path) throws Exception {
		JSONObject item = new JSONObject(items.get(path).toString());
		for (Map.Entry<String, List<String>> e : collections.entrySet()) {
			String child = e.getKey();
			if (child.startsWith(path + "/") && child.indexOf('/', path.length() + 1) < 0) {
				JSONArray list = new JSONArray();
				for (String id : e.getValue()) {
					list.put(items.get(child + "/" + id));
				}
				item.put(child.substring(path.length() + 1), list);
			}
		}
		return item;
	}
}
