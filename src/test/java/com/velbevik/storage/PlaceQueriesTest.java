/*
 * Builds a small SQLite guide from the CREATE statements of the shipped schema and fills it with
 * one subject, three places and four visits. It then checks the rows that AroundMeQuery and
 * TripCursorQuery return through an AttractionDao opened on that file. buildGuide writes and
 * closes the file before the DAO opens it, and close releases the DAO after each test, so every
 * test reads a fresh database. Both tests go through query() and read the names back with names().
 */
package com.velbevik.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevik.dao.AttractionDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The lists' query classes over a small guide built here on the shipped schema: three places of
 * one subject along a line going north, and the main trip's first day.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaceQueriesTest {

	/**
	 * Opened at the end of buildGuide and released in close; the tests only hand it to the
	 * queries.
	 */
	private AttractionDao dao;

	@Before
	public void buildGuide() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The file name comes from StoragePaths for the key "queries", the same key the DAO is
		// built with below.
		File file = context.getDatabasePath(StoragePaths.getPoiDbName("queries", context));
		file.getParentFile().mkdirs();
		// Deleting first drops any file an earlier test left, so the CREATE statements never meet
		// existing tables.
		SQLiteDatabase.deleteDatabase(file);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		String sql = new String(Files.readAllBytes(new File("src/main/sql/poi_db.sql").toPath()), StandardCharsets.UTF_8);
		// Comment lines are blanked with a multiline regex, then the script is split at each
		// semicolon followed by whitespace and a newline; a semicolon inside a line stays within
		// its statement.
		for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
			// Only CREATE statements run, so the tables hold nothing but the rows inserted below.
			if (statement.trim().startsWith("CREATE")) {
				db.execSQL(statement);
			}
		}
		// The places reference the subject by key 1, while the nearby test passes 10, the value
		// stored here in ZIDMTRIP.
		db.execSQL("insert into ZSUBJECT (Z_PK, ZIDMTRIP, ZNAME) values (1, 10, 'Sights')");
		// Latitudes grow northward at one longitude. From the lighthouse (13.15) the fort is 0.04°
		// away and the harbour 0.05°; from 13.0 the order is harbour, fort, lighthouse, matching
		// both expected lists.
		place(db, 1, "Harbour", 13.10);
		place(db, 2, "Fort", 13.11);
		place(db, 3, "Lighthouse", 13.15);
		db.execSQL("insert into ZTRIP (Z_PK, ZNAME, ZISMAIN) values (1, 'Trip', 1)");
		// day 1: the afternoon (period 2) holds the harbour, the morning the lighthouse then the fort
		visit(db, 1, 1, 1, 2, 0);
		visit(db, 2, 3, 1, 1, 0);
		visit(db, 3, 2, 1, 1, 1);
		// A day-2 visit of the harbour, which the day-1 list must leave out.
		visit(db, 4, 1, 2, 1, 0);
		// Closed before the DAO opens the same file.
		db.close();
		dao = new AttractionDao(context, "queries");
	}

	/**
	 * Stores the latitude in degrees, the fixed longitude -59.6, and the sines and cosines of both
	 * in radians, which are the columns the distance formula reads.
	 */
	private static void place(SQLiteDatabase db, int key, String name, double latitude) {
		double lat = Math.toRadians(latitude);
		double lon = Math.toRadians(-59.6);
		db.execSQL("insert into ZATTRACTION (Z_PK, ZNAME, ZSUBJECT, ZLATITUDE, ZLONGITUDE, ZSINLAT, ZCOSLAT, ZSINLON, ZCOSLON)"
				+ " values (?, ?, 1, ?, -59.6, ?, ?, ?, ?)",
				new Object[] {key, name, latitude, Math.sin(lat), Math.cos(lat), Math.sin(lon), Math.cos(lon)});
	}

	/**
	 * Adds one visit to trip 1; within a day the rows are expected to sort by period, then by
	 * ZORDERINPERIOD.
	 */
	private static void visit(SQLiteDatabase db, int key, int place, int day, int period, int order) {
		db.execSQL("insert into ZVISIT (Z_PK, ZATTRACTION, ZTRIP, ZDAYNUMBER, ZPERIODTYPE, ZORDERINPERIOD) values (?, ?, 1, ?, ?, ?)",
				new Object[] {key, place, day, period, order});
	}

	@After
	public void close() {
		// Releases the DAO opened in buildGuide before the next test deletes and recreates its
		// file.
		dao.release();
	}

	/**
	 * Collects ZA_ZNAME from every row in cursor order and closes the cursor, so each result can
	 * be read only once.
	 */
	private static ArrayList<String> names(Cursor c) {
		ArrayList<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex("ZA_ZNAME")));
		}
		c.close();
		return names;
	}

	/**
	 * Every other argument is null, 0 or -1; only the subject and the day change between calls.
	 */
	private Cursor query(CursorSource source, int subject, int day) {
		return source.queryCursor(null, subject, null, null, null, dao, 0, null, day, null, -1, null);
	}

	@Test
	public void nearByListsTheOtherPlacesNearestFirst() {
		// from the lighthouse's page: the harbour is farther than the fort
		assertEquals(Arrays.asList("Fort", "Harbour"), names(query(new AroundMeQuery(null, 3, 1), 10, 0)));
		// around a point south of the harbour, every place of the subject
		assertEquals(Arrays.asList("Harbour", "Fort", "Lighthouse"),
				names(query(new AroundMeQuery(new org.mapsforge.a.a.a_2(13.0, -59.6), -1, 0), 10, 0)));
	}

	@Test
	public void tripDayListsItsPeriodsInOrder() {
		// Period 1 sorts before period 2, and inside period 1 order 0 (lighthouse) comes before
		// order 1 (fort), so the afternoon's harbour is last.
		assertEquals(Arrays.asList("Lighthouse", "Fort", "Harbour"), names(query(new TripCursorQuery(), -1, 1)));
	}
}
