/*
 * Keeps a small SQLite store with four tables. One holds notifications waiting to be shown. A
 * cached route is split into a header row, its ordered points and its ordered instructions, all
 * tied together by a REQUEST_ID text. Every method goes through open(), which reuses one writable
 * handle until close() drops it. A route is cached by calling saveRoute (which may give the
 * computer a new UUID), then savePaths and saveInstructions with the same id. It is read back
 * through loadCachedRoute, getRoutePoints and getInstructions.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevik.enums.ManeuverType;
import com.velbevik.enums.TravelMode;
import com.velbevik.storage.RouteComputer;
import com.velbevik.storage.RouteInstruction;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's own small store, in the file "notif" of the database folder: the notifications
 * waiting to be shown, and the routes computed on the map (their end points, points and
 * instructions) so the same route is not searched twice.
 */
public final class NotificationDatabase extends SQLiteOpenHelper {

	/**
	 * The shared handle returned by open(); null before the first call and after close().
	 */
	private SQLiteDatabase database;

	public NotificationDatabase(Context context) {
		this(context, "notif");
	}

	public NotificationDatabase(Context context, String name) {
		// Takes the application context so the helper does not keep a shorter-lived context alive;
		// the schema version is fixed at 1.
		super(context.getApplicationContext(), name, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE NOTIFICATION (_id INTEGER PRIMARY KEY AUTOINCREMENT, NOTIFICATION_ID INTEGER, BROADCAST_MODE INTEGER, TITLE TEXT, BUNDLE TEXT)");
		// REQUEST_ID is plain text with no foreign key, so a route's rows in ROUTE_POINT and
		// ROUTE_INSTRUCTION are found and deleted only by matching that value.
		db.execSQL("CREATE TABLE ROUTE (_id INTEGER PRIMARY KEY AUTOINCREMENT, REQUEST_ID TEXT, FROM_LAT REAL, FROM_LON REAL, TO_LAT REAL, TO_LON REAL, MULTI_LEG INTEGER, DISTANCE REAL)");
		db.execSQL("CREATE TABLE ROUTE_POINT (_id INTEGER PRIMARY KEY AUTOINCREMENT, REQUEST_ID TEXT, POSITION INTEGER, LAT REAL, LON REAL)");
		db.execSQL("CREATE TABLE ROUTE_INSTRUCTION (_id INTEGER PRIMARY KEY AUTOINCREMENT, REQUEST_ID TEXT, POSITION INTEGER, TRAVEL_MODE TEXT, MANEUVER TEXT, DISTANCE REAL, LAT REAL, LON REAL, NAME1_ID INTEGER, NAME2_ID INTEGER, NAME3_ID INTEGER, NAME1 TEXT, NAME2 TEXT, NAME3 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Opens (creating when needed) the file. */
	public final SQLiteDatabase open() {
		// Reopens when the handle was closed through some other path, so callers may call open()
		// on every operation.
		if (database == null || !database.isOpen()) {
			database = getWritableDatabase();
		}
		return database;
	}

	@Override
	public final synchronized void close() {
		// Cleared before the helper closes so that the next open() fetches a fresh handle instead
		// of returning a closed one.
		database = null;
		super.close();
	}

	// ---- notifications ----

	public final long addNotification(int notificationId, int mode, String title, String bundle) {
		ContentValues values = new ContentValues();
		values.put("NOTIFICATION_ID", notificationId);
		values.put("BROADCAST_MODE", mode);
		values.put("TITLE", title);
		values.put("BUNDLE", bundle);
		// Returns the new row id, or -1 when the insert fails.
		return open().insert("NOTIFICATION", null, values);
	}

	/** The stored notifications, oldest first. */
	public final Cursor getNotifications() {
		return open().query("NOTIFICATION", null, null, null, null, null, "_id");
	}

	public final boolean removeNotification(int notificationId) {
		// Deletes every row carrying that id; true when at least one was removed.
		return open().delete("NOTIFICATION", "NOTIFICATION_ID=?", new String[] {String.valueOf(notificationId)}) > 0;
	}

	/** Forgets the notifications and the stored routes. */
	public final void clear() {
		SQLiteDatabase db = open();
		db.delete("NOTIFICATION", null, null);
		db.delete("ROUTE", null, null);
		db.delete("ROUTE_POINT", null, null);
		db.delete("ROUTE_INSTRUCTION", null, null);
	}

	// ---- routes ----

	/**
	 * Gives the computer the request id and distance of a stored route between the two points in
	 * the same mode; leaves its request id null when there is none.
	 */
	public final void loadCachedRoute(org.mapsforge.a.a.a_2 to, org.mapsforge.a.a.a_2 from, boolean multiLeg, RouteComputer computer) {
		Cursor c = null;
		try {
			// The coordinates are bound as strings and compared with REAL columns, so a route is
			// found only when the stored values equal the given ones exactly; 59.91 does not match
			// 59.910001. "_id desc" with limit "1" picks the most recently saved route. Nothing is
			// written to the computer when no row matches or the query throws.
			c = open().query("ROUTE", new String[] {"REQUEST_ID", "DISTANCE"},
					"FROM_LAT=? and FROM_LON=? and TO_LAT=? and TO_LON=? and MULTI_LEG=?",
					new String[] {String.valueOf(from.getLatitude()), String.valueOf(from.getLongitude()),
							String.valueOf(to.getLatitude()), String.valueOf(to.getLongitude()), multiLeg ? "1" : "0"},
					null, null, "_id desc", "1");
			if (c.moveToFirst()) {
				computer.requestId = c.getString(0);
				computer.totalDistance = c.getDouble(1);
				computer.routeValid = true;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Stores the route under a new request id, given to the computer when it has none. */
	public final void saveRoute(RouteComputer computer, String requestId, boolean multiLeg) {
		if (requestId == null) {
			// The chained assignment gives the same new id to both the local variable and the
			// computer.
			requestId = computer.requestId = UUID.randomUUID().toString();
		}
		ContentValues values = new ContentValues();
		values.put("REQUEST_ID", requestId);
		values.put("FROM_LAT", computer.startPoint.getLatitude());
		values.put("FROM_LON", computer.startPoint.getLongitude());
		values.put("TO_LAT", computer.endPoint.getLatitude());
		values.put("TO_LON", computer.endPoint.getLongitude());
		values.put("MULTI_LEG", multiLeg ? 1 : 0);
		values.put("DISTANCE", computer.totalDistance);
		open().insert("ROUTE", null, values);
	}

	public final void savePaths(List<org.mapsforge.a.a.a_2> points, String requestId, org.mapsforge.a.a.a_2 from, org.mapsforge.a.a.a_2 to) {
		SQLiteDatabase db = open();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// The one ContentValues object is reused without clearing, which works because all
			// four keys are overwritten on each pass. The transaction makes the points commit
			// together, or not at all if an insert throws.
			for (int i = 0; i < points.size(); i++) {
				values.put("REQUEST_ID", requestId);
				values.put("POSITION", i);
				values.put("LAT", points.get(i).getLatitude());
				values.put("LON", points.get(i).getLongitude());
				db.insert("ROUTE_POINT", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public final void saveInstructions(List<RouteInstruction> instructions, String requestId) {
		SQLiteDatabase db = open();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < instructions.size(); i++) {
				RouteInstruction ins = instructions.get(i);
				// Clearing is needed because LAT and LON are put only when the instruction has a
				// point; without it, an instruction with no point would inherit the previous one's
				// coordinates.
				values.clear();
				values.put("REQUEST_ID", requestId);
				values.put("POSITION", i);
				// Enums are stored by name() and read back with valueOf, so a renamed constant
				// makes getInstructions throw on older rows.
				values.put("TRAVEL_MODE", ins.travelMode == null ? null : ins.travelMode.name());
				values.put("MANEUVER", ins.maneuver == null ? null : ins.maneuver.name());
				values.put("DISTANCE", ins.distance);
				if (ins.point != null) {
					values.put("LAT", ins.point.getLatitude());
					values.put("LON", ins.point.getLongitude());
				}
				values.put("NAME1_ID", ins.name1Id);
				values.put("NAME2_ID", ins.name2Id);
				values.put("NAME3_ID", ins.name3Id);
				values.put("NAME1", ins.name1);
				values.put("NAME2", ins.name2);
				values.put("NAME3", ins.name3);
				db.insert("ROUTE_INSTRUCTION", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The points of the stored route, in their order. */
	public final ArrayList<org.mapsforge.a.a.a_2> getRoutePoints(String requestId) {
		ArrayList<org.mapsforge.a.a.a_2> points = new ArrayList<org.mapsforge.a.a.a_2>();
		// Rows come back in POSITION order, which is the list index written by savePaths. If the
		// same id was saved twice, both copies are returned, interleaved.
		Cursor c = open().query("ROUTE_POINT", new String[] {"LAT", "LON"}, "REQUEST_ID=?", new String[] {requestId}, null, null, "POSITION");
		try {
			while (c.moveToNext()) {
				points.add(new org.mapsforge.a.a.a_2(c.getDouble(0), c.getDouble(1)));
			}
		} finally {
			c.close();
		}
		return points;
	}

	/** The instructions of the stored route, in their order. */
	public final ArrayList<RouteInstruction> getInstructions(String requestId) {
		ArrayList<RouteInstruction> list = new ArrayList<RouteInstruction>();
		Cursor c = open().query("ROUTE_INSTRUCTION", new String[] {"TRAVEL_MODE", "MANEUVER", "DISTANCE", "LAT", "LON",
				"NAME1_ID", "NAME2_ID", "NAME3_ID", "NAME1", "NAME2", "NAME3"}, "REQUEST_ID=?", new String[] {requestId}, null, null, "POSITION");
		try {
			while (c.moveToNext()) {
				RouteInstruction ins = new RouteInstruction();
				ins.travelMode = c.isNull(0) ? null : TravelMode.valueOf(c.getString(0));
				ins.maneuver = c.isNull(1) ? null : ManeuverType.valueOf(c.getString(1));
				ins.distance = c.getDouble(2);
				// LAT and LON are written together, so testing LAT alone is enough to tell whether
				// the instruction had a point.
				if (!c.isNull(3)) {
					ins.point = new org.mapsforge.a.a.a_2(c.getDouble(3), c.getDouble(4));
				}
				ins.name1Id = c.getInt(5);
				ins.name2Id = c.getInt(6);
				ins.name3Id = c.getInt(7);
				ins.name1 = c.getString(8);
				ins.name2 = c.getString(9);
				ins.name3 = c.getString(10);
				list.add(ins);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
