package com.velbevik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Distances, their formatting and the checks of a position, as the place lists use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoUtilsTest {

	@Test
	public void distanceIsTheGreatCircleInMetres() {
		// Paris to London: about 343.6 km.
		assertEquals(343556, GeoUtils.distanceBetween(48.8566, 2.3522, 51.5074, -0.1278), 50);
		assertEquals(0, GeoUtils.distanceBetween(13.1, -59.6, 13.1, -59.6), 1e-6);
	}

	/** The nearby lists sort on the SQL cosine of MtripUtils and show it through convertDistance. */
	@Test
	public void sqlDistanceColumnGivesTheSameMetres() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table ZATTRACTION (ZSINLAT float, ZCOSLAT float, ZSINLON float, ZCOSLON float)");
		ContentValues values = new ContentValues();
		values.put("ZSINLAT", Math.sin(Math.toRadians(13.1939)));
		values.put("ZCOSLAT", Math.cos(Math.toRadians(13.1939)));
		values.put("ZSINLON", Math.sin(Math.toRadians(-59.5432)));
		values.put("ZCOSLON", Math.cos(Math.toRadians(-59.5432)));
		db.insert("ZATTRACTION", null, values);
		Cursor cursor = db.rawQuery("select " + MtripUtils.buildAttractionFormula(13.0975, -59.6167) + " from ZATTRACTION", null);
		cursor.moveToFirst();
		double metres = GeoUtils.convertDistance(cursor.getDouble(0));
		cursor.close();
		db.close();
		assertEquals(GeoUtils.distanceBetween(13.0975, -59.6167, 13.1939, -59.5432), metres, 5);
		// Rounding can push the cosine of one point past 1; that is no distance, not NaN.
		assertEquals(0, GeoUtils.convertDistance(1.0000000001), 0);
	}

	@Test
	public void distancesAreFormattedInTheChosenUnit() {
		Locale.setDefault(Locale.US);
		Application context = RuntimeEnvironment.getApplication();
		assertEquals("850 m", GeoUtils.formatDistance(context, 850.4, true));
		assertEquals("1.2 km", GeoUtils.formatDistance(context, 1234, true));
		assertEquals("328 ft", GeoUtils.formatDistance(context, 100, false));
		assertEquals("1.2 mi", GeoUtils.formatDistance(context, 2000, false));
	}

	@Test
	public void onlyRealPositionsAreValid() {
		assertTrue(GeoUtils.isValidCoordinates(13.1, -59.6));
		// -500 is the "no position" extra of the map screens; 0,0 is a photo without GPS data.
		assertFalse(GeoUtils.isValidCoordinates(-500, -500));
		assertFalse(GeoUtils.isValidCoordinates(0, 0));
		assertFalse(GeoUtils.isValidCoordinates(Double.NaN, 10));
		assertFalse(GeoUtils.isValidLocation((Location) null));
	}

	@Test
	public void pointInPolygonFollowsTheOutline() {
		// An L-shaped area: the notch at its top right is outside.
		float[] lats = {0, 0, 1, 1, 2, 2};
		float[] lons = {0, 2, 2, 1, 1, 0};
		assertTrue(GeoUtils.pointInPolygon(lats, lons, 0.5f, 1.5f));
		assertTrue(GeoUtils.pointInPolygon(lats, lons, 1.5f, 0.5f));
		assertFalse(GeoUtils.pointInPolygon(lats, lons, 1.5f, 1.5f));
	}

	@Test
	public void aRepeatedFixIsTheSameLocation() {
		Location a = new Location("gps");
		a.setLatitude(13.1);
		a.setLongitude(-59.6);
		Location b = new Location("network");
		b.setLatitude(13.1);
		b.setLongitude(-59.6);
		assertTrue(GeoUtils.isSameLocation(a, b));
		assertFalse(GeoUtils.isSameLocation(a, null));
		b.setLongitude(-59.7);
		assertFalse(GeoUtils.isSameLocation(a, b));
	}
}
