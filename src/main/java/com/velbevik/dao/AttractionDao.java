package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;

import com.velbevik.model.DayPlan;
import com.velbevik.model.EventOrTour;
import com.velbevik.model.ItemDetails;
import com.velbevik.model.MediaInfo;
import com.velbevik.model.PlaceLabel;
import com.velbevik.model.Poi;
import com.velbevik.model.PoiItem;
import com.velbevik.model.RangeValue;
import com.velbevik.model.Record;
import com.velbevik.model.ScheduledItem;
import com.velbevik.types.RecurrenceType;
import com.velbevik.osm.items.MapArea;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.ItemAccessChecker;
import com.velbevik.view.fragment.dialog.CityItem;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes one guide database: places (ZATTRACTION), their subjects, categories,
 * pictures, opening hours and translations, and the user's trips, visits and ratings kept in the
 * same file. The file is poi_db_[guide]_[schema] in the database folder, unpacked there from the
 * guide archive by MtripDataHandlerHelper. Reads return null, -1, false or an empty list on a
 * failure; cursors are closed by the caller.
 */
public class AttractionDao {

	public Context context;
	protected DaoDatabase database;
	/** Shared buffer of the writers; each clears it before and after use. */
	protected final ContentValues values = new ContentValues();
	/** True once the opened file holds the guide tables. */
	public boolean ready;
	protected final String guideKey;

	/** The guide of the current session. */
	public AttractionDao(Context context) {
		this(context, currentGuide(context), false);
	}

	public AttractionDao(Context context, String guideKey) {
		this(context, guideKey, false);
	}

	public AttractionDao(Context context, String guideKey, byte mode) {
		this(context, guideKey, mode != 0);
	}

	/**
	 * Opens the guide's database file. The setup and update paths pass true; reads and writes go
	 * to the same file either way.
	 */
	public AttractionDao(Context context, String guideKey, boolean forUpdate) {
		this.context = context.getApplicationContext();
		this.guideKey = guideKey;
		database = new DaoDatabase(this.context, StoragePaths.getPoiDbName(guideKey, this.context));
		ready = database.hasTables();
	}

	private static String currentGuide(Context context) {
		SessionUtils.initSession(context);
		return SessionUtils.getSessionId();
	}

	public final void release() {
		if (database != null) {
			database.close();
			database = null;
		}
		ready = false;
	}

	public final boolean isDatabaseOpen() {
		return database != null && ready;
	}

	// ---- plumbing ----

	protected final void clearValues() {
		values.clear();
	}

	protected final String getLanguageCode2() {
		return AppPreferences.getInstance(context).locale.getLanguage();
	}

	public final String getCurrentLanguageCode() {
		return getLanguageCode2();
	}

	private Cursor raw(String sql, String... args) {
		return database.queryOrdered("(" + sql + ")", null, new String[] {"*"}, null, args, null);
	}

	private int queryInt(int fallback, String sql, String... args) {
		Cursor c = null;
		try {
			c = raw(sql, args);
			if (c != null && c.moveToFirst() && !c.isNull(0)) {
				return c.getInt(0);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return fallback;
	}

	private long queryLong(long fallback, String sql, String... args) {
		Cursor c = null;
		try {
			c = raw(sql, args);
			if (c != null && c.moveToFirst() && !c.isNull(0)) {
				return c.getLong(0);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return fallback;
	}

	private String queryString(String sql, String... args) {
		Cursor c = null;
		try {
			c = raw(sql, args);
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	private boolean exists(String sql, String... args) {
		return queryInt(0, "select count(*) from (" + sql + ")", args) > 0;
	}

	private ArrayList<String> queryStrings(String sql, String... args) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = null;
		try {
			c = raw(sql, args);
			while (c != null && c.moveToNext()) {
				list.add(c.getString(0));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static String s(int value) {
		return String.valueOf(value);
	}

	public final void beginTransaction() {
		database.beginTransaction();
	}

	public final void commitTransaction() {
		database.setTransactionSuccessful();
	}

	public final void endTransaction() {
		database.endTransaction();
	}

	public final void execSQL(String sql) {
		Cursor c = database.rawQuery(sql);
		if (c != null) {
			// rawQuery runs the statement on the first move
			c.moveToFirst();
			c.close();
		}
	}

	public final boolean delete(String table, String where, String... args) {
		try {
			return database.deleteWithArgs(table, where, args) > 0;
		} catch (Exception e) {
			AppUtils.logException(e, false);
			return false;
		}
	}

	private void exec(String sql, Object... args) {
		try {
			database.execWithArgs(sql, args);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	public final long insert(String table, ContentValues values) throws Throwable {
		return database.insert(table, values);
	}

	public final int update(String table, String where, ContentValues values) throws Throwable {
		return database.update(table, where, values);
	}

	public final int updateRows(String table, String where, ContentValues values, String[] whereArgs) throws Throwable {
		return database.updateWithArgs(table, where, values, whereArgs);
	}

	/** Deletes the rows of table that match where. */
	public final boolean runUpdate(String table, String where) {
		return database.delete(table, where);
	}

	public final Cursor queryTable(String table, String[] columns, String where, String orderBy) {
		return database.query(table, columns, where, null, orderBy);
	}

	public final ArrayList<String> queryNames(String table) {
		return database.getColumnNames(table);
	}

	/** Runs the statement; true when it yields a row. */
	public final boolean hasRows(String sql) {
		Cursor c = database.rawQuery(sql);
		try {
			return c != null && c.moveToFirst();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public final void execSql(String sql) {
		execSQL(sql);
	}

	/** Sets ZUPDATEDAT, and ZCREATEDAT too for a new row, to now. */
	public static void setUpdatedAt(boolean created, ContentValues values) {
		long now = System.currentTimeMillis();
		values.put("ZUPDATEDAT", now);
		if (created) {
			values.put("ZCREATEDAT", now);
		}
	}

	// ---- keys ----

	public final int findPkOfIdmtrip(int idmtrip, String table) {
		return queryInt(-1, "select Z_PK from " + table + " where ZIDMTRIP=?", s(idmtrip));
	}

	public final int findPrimaryKeyById(int idmtrip, String table) {
		return findPkOfIdmtrip(idmtrip, table);
	}

	public final int findPkInTable(String idmtrip, String table) {
		return queryInt(-1, "select Z_PK from " + table + " where ZIDMTRIP=?", idmtrip);
	}

	public final int getPkByShareId(int shareId, String table) {
		return queryInt(-1, "select Z_PK from " + table + " where ZIDSHARE=?", s(shareId));
	}

	public final int getPkByShareIdArg(int shareId, String table) {
		return getPkByShareId(shareId, table);
	}

	public final String getCategoryPk(String idmtrip) {
		return queryString("select Z_PK from ZCATEGORY where ZIDMTRIP=?", idmtrip);
	}

	/** {Z_PK, ZSUBJECT} of the category with this server id; -1 each when missing. */
	public final int[] getCategoryIds(int idmtrip) {
		return new int[] {findPkOfIdmtrip(idmtrip, "ZCATEGORY"),
				queryInt(-1, "select ZSUBJECT from ZCATEGORY where ZIDMTRIP=?", s(idmtrip))};
	}

	/** {Z_PK, ZCITY} of the city area with this server id, the city given as fallback. */
	public final int[] getCityAreaIds(int idmtrip, int cityId) {
		return new int[] {findPkOfIdmtrip(idmtrip, "ZCITYAREA"),
				queryInt(findPkOfIdmtrip(cityId, "ZCITY"), "select ZCITY from ZCITYAREA where ZIDMTRIP=?", s(idmtrip))};
	}

	/** Z_PK of each row of the table whose ZIDMTRIP is the given id, per table. */
	public final int[] getPrimaryKeys(String[] tables, int[] idmtrips) {
		int[] keys = new int[tables.length];
		for (int i = 0; i < tables.length; i++) {
			keys[i] = findPkOfIdmtrip(idmtrips[i], tables[i]);
		}
		return keys;
	}

	public final int[] getPrimaryKeysInTable(String table, int[] idmtrips) {
		int[] keys = new int[idmtrips.length];
		for (int i = 0; i < idmtrips.length; i++) {
			keys[i] = findPkOfIdmtrip(idmtrips[i], table);
		}
		return keys;
	}

	/** {Z_PK of the row, Z_PK of its attraction} for a server row and attraction id. */
	public final Object[] getIdsForTable(String table, int idmtrip, int attractionIdmtrip) {
		return new Object[] {findPkOfIdmtrip(idmtrip, table), findPkOfIdmtrip(attractionIdmtrip, "ZATTRACTION")};
	}

	/** {attraction, city area, subject} keys for the server ids of a place. */
	public final Object[] getEntityIds(int poiId, int cityAreaId, int subjectId) {
		return new Object[] {findPkOfIdmtrip(poiId, "ZATTRACTION"), findPkOfIdmtrip(cityAreaId, "ZCITYAREA"),
				findPkOfIdmtrip(subjectId, "ZSUBJECT")};
	}

	/** {picture Z_PK, attraction Z_PK} of the picture with this file name. */
	public final int[] getPictureAndAttractionIds(String fileName, String attractionIdmtrip) {
		int picture = queryInt(-1, "select Z_PK from ZPICTURE where ZIMAGEFILENAME=?", fileName);
		int attraction = queryInt(-1, "select Z_PK from ZATTRACTION where ZIDMTRIP=?", attractionIdmtrip);
		return new int[] {picture, attraction};
	}

	public final String getLanguageCode(String languageId) {
		return queryString("select ZCODE from ZLANGUAGE where ZIDMTRIP=?", languageId);
	}

	public final ArrayList<String> getLanguageCodes() {
		return queryStrings("select ZCODE from ZLANGUAGE order by ZCODE");
	}

	/** The code itself when the guide has it, else the guide's first language. */
	public final String getSupportedLanguage(String code) {
		String found = queryString("select ZCODE from ZLANGUAGE where ZCODE=?", code);
		return found != null ? found : queryString("select ZCODE from ZLANGUAGE order by Z_PK limit 1");
	}

	// ---- the guide ----

	public final boolean hasGuideInfo() {
		return exists("select 1 from ZGUIDE");
	}

	public final String getGuidePackageName() {
		return queryString("select ZSKU from ZGUIDE limit 1");
	}

	public final String getSku() {
		return getGuidePackageName();
	}

	public final String getGuideSku() {
		return getGuidePackageName();
	}

	/** The guide's SKU in lower case, as the share links carry it. */
	public final String getNormalizedSku() {
		String sku = getGuidePackageName();
		return sku == null ? "" : sku.toLowerCase(java.util.Locale.US);
	}

	/** The guide's name in the app language when translated; upperCase is kept for callers. */
	public final String getGuideName(boolean translated) {
		String name = translated ? getTranslatedGuideName() : queryString("select ZNAME from ZGUIDE limit 1");
		return name == null ? "" : name;
	}

	public final String getTranslatedGuideName() {
		return queryString("select " + AttractionQueries.translatedOrDefault("ZGUIDETRANSLATION.ZNAME", "ZGUIDE.ZNAME")
				+ " from ZGUIDE left join ZGUIDETRANSLATION on ZGUIDETRANSLATION.ZGUIDE=ZGUIDE.Z_PK and ZGUIDETRANSLATION.ZLANGUAGE=? limit 1",
				getLanguageCode2());
	}

	public final String getCopyrightOwner() {
		return queryString("select ZCOPYRIGHT from ZGUIDE limit 1");
	}

	public final String getMapImageName() {
		return queryString("select ZMAPIMAGE from ZGUIDE limit 1");
	}

	public final long getUpdateTimestamp() {
		return queryLong(-1, "select ZUPDATEDAT from ZGUIDE limit 1");
	}

	public final void setUpdateTimestamp(long millis) {
		clearValues();
		try {
			values.put("ZUPDATEDAT", millis);
			database.update("ZGUIDE", null, values);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	public final boolean hasPictures() {
		return exists("select 1 from ZPICTURE");
	}

	public final boolean hasPictures(int attractionId) {
		return exists("select 1 from ZPICTURE where ZATTRACTION=?", s(attractionId));
	}

	public final boolean hasStations() {
		return exists("select 1 from ZSTATION");
	}

	public final String getStationName(int id) {
		return queryString("select ZNAME from ZSTATION where Z_PK=?", s(id));
	}

	public final String getStreetName(int id) {
		return queryString("select ZNAME from ZSTREET where Z_PK=?", s(id));
	}

	/** Line number to line name of the guide's metro. */
	public final HashMap<String, String> getMetroNumToLine(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = null;
		try {
			c = raw("select ZNUMBER, ZNAME from ZMETROLINE");
			while (c != null && c.moveToNext()) {
				map.put(c.getString(0), c.getString(1));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	/** Names of the cities of the guide, main city first; column 0 is the name. */
	public final Cursor queryGuideCities() {
		return raw("select ZNAME, Z_PK, ZIDMTRIP from ZCITY order by ZISMAIN desc, ZNAME");
	}

	public final int getMainCityId() {
		return queryInt(-1, "select ZIDMTRIP from ZCITY order by ZISMAIN desc limit 1");
	}

	public final String getMainCityProductSku() {
		return queryString("select ZPRODUCTSKU from ZCITY order by ZISMAIN desc limit 1");
	}

	public final ArrayList<String> getRegionSkus() {
		return queryStrings("select distinct ZPRODUCTSKU from ZCITY where ZPRODUCTSKU is not null");
	}

	public final org.mapsforge.a.a.a_2 getMainCityCenter() {
		Cursor c = null;
		try {
			c = raw("select ZLATITUDE, ZLONGITUDE from ZCITY order by ZISMAIN desc limit 1");
			if (c != null && c.moveToFirst()) {
				return new org.mapsforge.a.a.a_2(c.getDouble(0), c.getDouble(1));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	public final int getCityIdByCityAreaId(int cityAreaId) {
		return queryInt(-1, "select ZCITY from ZCITYAREA where Z_PK=?", s(cityAreaId));
	}

	public final void updateCityPicture(int cityIdmtrip, String fileName) {
		clearValues();
		try {
			values.put("ZPICTURE", fileName);
			database.updateWithArgs("ZCITY", "ZIDMTRIP=?", values, new String[] {s(cityIdmtrip)});
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	// ---- bounding boxes (the guide's cities) ----

	/** With no where, the box spans every city's box (the whole guide), under the main city's id and name. */
	private MapArea readArea(String where, String... args) {
		Cursor c = null;
		try {
			c = raw("select Z_PK, ZNAME, " + (where != null ? "ZMINLAT, ZMAXLAT, ZMINLON, ZMAXLON"
					: "(select min(ZMINLAT) from ZCITY), (select max(ZMAXLAT) from ZCITY), (select min(ZMINLON) from ZCITY), (select max(ZMAXLON) from ZCITY)")
					+ ", ZISMAIN from ZCITY"
					+ (where != null ? " where " + where : "") + " order by ZISMAIN desc, Z_PK limit 1", args);
			if (c != null && c.moveToFirst()) {
				MapArea area = new MapArea(c.getDouble(2), c.getDouble(3), c.getDouble(4), c.getDouble(5));
				area.id = c.getInt(0);
				area.name = c.getString(1);
				withZoom(area);
				area.markerType = c.getInt(0);
				return area;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** The maps take a box's rowIndex, order or level as its zoom: the one at which the box fills the screen. */
	private MapArea withZoom(MapArea area) {
		android.util.DisplayMetrics screen = context.getResources().getDisplayMetrics();
		area.rowIndex = area.order = area.level = com.velbevik.osm.views.balloon.MapIntentFactory.zoomForSpan(area.minLat, area.maxLat,
				area.minLon, area.maxLon, screen.widthPixels, screen.heightPixels);
		return area;
	}

	/** The box of the main city, or of the whole guide when mainOnly is false. */
	public final MapArea findBoundingBox(boolean mainOnly, boolean create) {
		MapArea area = readArea(mainOnly ? "ZISMAIN=1" : null);
		return area != null || !create ? area : getBoundingBox(false, false, false, false);
	}

	public final MapArea findBoundingBox(boolean disabled, int cityId) {
		MapArea area = readArea("Z_PK=?", s(cityId));
		if (area != null) {
			area.disabled = disabled;
		}
		return area;
	}

	public final MapArea findBoundingBoxTile(boolean disabled, boolean mainOnly, boolean create) {
		MapArea area = findBoundingBox(mainOnly, create);
		return area != null ? area : new MapArea();
	}

	public final MapArea getOrCreateBoundingBox(boolean mainOnly, boolean create) {
		return findBoundingBoxTile(false, mainOnly, create);
	}

	public final MapArea getBoundingBoxById(int id) {
		return readArea("Z_PK=?", s(id));
	}

	public final MapArea findTileByName(String name) {
		return readArea("ZNAME=?", name);
	}

	/** The box holding every place of the guide. */
	public final MapArea getBoundingBox(boolean keepCurrent, boolean mainOnly, boolean disabled, boolean visible) {
		Cursor c = null;
		MapArea area = new MapArea();
		try {
			c = raw("select min(ZLATITUDE), max(ZLATITUDE), min(ZLONGITUDE), max(ZLONGITUDE) from ZATTRACTION where ZLATITUDE<>0 or ZLONGITUDE<>0");
			if (c != null && c.moveToFirst()) {
				area = new MapArea(c.getDouble(0), c.getDouble(1), c.getDouble(2), c.getDouble(3));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		area.disabled = disabled;
		area.visible = visible;
		area.markerType = queryInt(-1, "select Z_PK from ZCITY order by ZISMAIN desc limit 1");
		return area;
	}

	public final boolean hasBoundingBox(String packageName, int cityId) {
		return exists("select 1 from ZCITY where ZPRODUCTSKU=? and ZIDMTRIP=?", packageName, s(cityId));
	}

	public final boolean hasTileAt(double latitude, double longitude) {
		return exists("select 1 from ZCITY where ?>ZMINLAT and ?<=ZMAXLAT and ?>ZMINLON and ?<=ZMAXLON",
				String.valueOf(latitude), String.valueOf(latitude), String.valueOf(longitude), String.valueOf(longitude));
	}

	/** The guide's cities for the city picker; the main one is bold and checked. */
	public final ArrayList<CityItem> loadCityTiles(String filter, boolean all) {
		return readCityItems("select Z_PK, ZNAME, ZISMAIN from ZCITY order by ZNAME");
	}

	/** The guide's city areas for the city picker, each with its city; those of the main city are bold and checked. */
	public final ArrayList<CityItem> loadCityAreaTiles(String filter, boolean all) {
		return readCityItems("select ZCITYAREA.ZCITY, ZCITYAREA.ZNAME, ZCITY.ZISMAIN from ZCITYAREA left join ZCITY on ZCITY.Z_PK=ZCITYAREA.ZCITY order by ZCITYAREA.ZNAME");
	}

	private ArrayList<CityItem> readCityItems(String sql) {
		ArrayList<CityItem> items = new ArrayList<CityItem>();
		Cursor c = null;
		try {
			c = raw(sql);
			while (c != null && c.moveToNext()) {
				boolean main = c.getInt(2) == 1;
				items.add(new CityItem(main, c.getString(1), 0, c.getInt(0), main, true));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}

	// ---- subjects and categories (the guide home) ----

	private static final String SUBJECT_FROM = "ZSUBJECT left join ZSUBJECTTRANSLATION on ZSUBJECTTRANSLATION.ZSUBJECT=ZSUBJECT.Z_PK and ZSUBJECTTRANSLATION.ZLANGUAGE=?";
	/** The row of the subject of a key: the screens key a subject by its server id (ZIDMTRIP). */
	private static final String SUBJECT_OF_KEY = "(select Z_PK from ZSUBJECT where ZIDMTRIP=?)";

	/**
	 * Fills the home screen's cursor, one row per visible subject in its order: id, name,
	 * background (main) colour, server id, icon colour, symbol, type, article category and picture.
	 * filter, when not blank, keeps the subjects of that type.
	 */
	public final void loadScreenItems(MatrixCursor cursor, String filter) {
		Cursor c = null;
		try {
			boolean byType = !AppUtils.isBlankString(filter);
			c = raw("select ZSUBJECT.Z_PK, " + AttractionQueries.subjectNameColumn() + ", ZSUBJECT.ZA_MAINCOLOR, ZSUBJECT.ZIDMTRIP, ZSUBJECT.ZA_ICONCOLOR, ZSUBJECT.ZSYMBOL, ZSUBJECT.ZTYPE, ZSUBJECT.ZARTICLECATEGORY, ZSUBJECT.ZPICTURE from "
					+ SUBJECT_FROM + " where ZSUBJECT.ZVISIBLE=1" + (byType ? " and ZSUBJECT.ZTYPE=?" : "") + " order by ZSUBJECT.ZPOSITION",
					byType ? new String[] {getLanguageCode2(), filter} : new String[] {getLanguageCode2()});
			while (c != null && c.moveToNext()) {
				// the screen reads the background and icon colours as colour ints
				cursor.addRow(new Object[] {c.getInt(0), c.getString(1), AppUtils.parseColorOrZero(c.getString(2)), c.getInt(3), AppUtils.parseColorOrZero(c.getString(4)),
						c.getString(5), c.getString(6), c.getInt(7), c.getString(8)});
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * The menu of the ways to add places to the trip: on the way and near the night's stay (while
	 * the trip has one), the favourites, then each visible subject under its key.
	 */
	public final List<com.velbevik.view.document.PoiItem> getAddPoiItems() {
		List<com.velbevik.view.document.PoiItem> items = new ArrayList<com.velbevik.view.document.PoiItem>();
		boolean accommodation = hasAccommodation();
		items.add(new com.velbevik.view.document.PoiItem("", context.getString(com.reor_global.barbados.guide.R.string.On_my_way), 12111111, accommodation));
		items.add(new com.velbevik.view.document.PoiItem("", context.getString(com.reor_global.barbados.guide.R.string.Near_my_accommodation), 12111112, accommodation));
		items.add(new com.velbevik.view.document.PoiItem("9", context.getString(com.reor_global.barbados.guide.R.string.Favorites), 12111113, hasFavorites()));
		Cursor c = null;
		try {
			// the home's menu rows (ids from 900000 up) hold no places
			c = raw("select ZSUBJECT.ZIDMTRIP, " + AttractionQueries.subjectNameColumn() + ", ZSUBJECT.ZSYMBOL from " + SUBJECT_FROM
					+ " where ZSUBJECT.ZVISIBLE=1 and ZSUBJECT.ZIDMTRIP<900000 order by ZSUBJECT.ZPOSITION", getLanguageCode2());
			while (c != null && c.moveToNext()) {
				items.add(new com.velbevik.view.document.PoiItem(c.getString(2), c.getString(1), c.getInt(0)));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}

	/** Subject rows: key, colours, symbol, type, the translated name and the user's map toggles. */
	public final Cursor getSubjectsCursor() {
		return raw("select ZSUBJECT.Z_PK as _id, " + AttractionQueries.joinColumns(AttractionQueries.distanceSubjectColumns)
				+ ", ZSUBJECT.ZSHOW_ON_MAP, ZSUBJECT.ZIS_SELECTED_BY_USER from " + SUBJECT_FROM + " where ZSUBJECT.ZVISIBLE=1 order by ZSUBJECT.ZPOSITION", getLanguageCode2());
	}

	/** Subjects of the given type flag that hold places (1: those shown in the camera view). */
	public final Cursor querySubjects(int withPlaces) {
		return raw("select ZSUBJECT.Z_PK as _id, " + AttractionQueries.joinColumns(AttractionQueries.subjectColumnsWithId)
				+ " from " + SUBJECT_FROM + " where ZSUBJECT.ZVISIBLE=1 and (cast(? as integer)<>1 or exists (select 1 from ZATTRACTION where ZATTRACTION.ZSUBJECT=ZSUBJECT.Z_PK)) order by ZSUBJECT.ZPOSITION",
				getLanguageCode2(), s(withPlaces));
	}

	public final Cursor queryCategories() {
		return raw("select ZCATEGORY.Z_PK as _id, " + AttractionQueries.categoryNameColumn() + ", ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP, ZCATEGORY.ZSYMBOL, ZCATEGORY.ZSUBJECT from ZCATEGORY left join ZCATEGORYTRANSLATION on ZCATEGORYTRANSLATION.ZCATEGORY=ZCATEGORY.Z_PK and ZCATEGORYTRANSLATION.ZLANGUAGE=? order by ZCATEGORY_ZNAME",
				getLanguageCode2());
	}

	/** {server id, main colour, symbol} of each subject. */
	public final ArrayList<String[]> getSubjectColors() {
		ArrayList<String[]> list = new ArrayList<String[]>();
		Cursor c = null;
		try {
			c = raw("select ZIDMTRIP, ZA_MAINCOLOR, ZSYMBOL from ZSUBJECT");
			while (c != null && c.moveToNext()) {
				list.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/**
	 * The subject of this key; an empty one when missing. Its symbol is in imageUrl and its main
	 * colour in sortIndex, where the map's gallery, the markers and the journal read them.
	 */
	public final EventOrTour getSubjectDetails(int subjectId) {
		EventOrTour subject = new EventOrTour();
		Cursor c = null;
		try {
			c = raw("select ZSUBJECT.ZTYPE, " + AttractionQueries.subjectNameColumn() + ", ZSUBJECT.ZSYMBOL, ZSUBJECT.ZVISIBLE, ZSUBJECT.ZA_MAINCOLOR, ZSUBJECT.ZIDMTRIP, ZSUBJECT.ZPROMOTED from "
					+ SUBJECT_FROM + " where ZSUBJECT.ZIDMTRIP=?", getLanguageCode2(), s(subjectId));
			if (c != null && c.moveToFirst()) {
				subject.type = c.getString(0);
				subject.title = c.getString(1);
				subject.imageUrl = c.getString(2);
				subject.isVisible = c.getInt(3) == 1;
				subject.sortIndex = AppUtils.parseColorOrZero(c.getString(4));
				subject.categoryId = c.getInt(5);
				subject.isPromoted = c.getInt(6) == 1;
				subject.isActive = true;
				// a subject of the guide's own data, shown to its readers: its lists can be sorted
				subject.isPublic = subject.isVisible;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return subject;
	}

	public final EventOrTour getSubject(int subjectId) {
		return getSubjectDetails(subjectId);
	}

	public final EventOrTour getEventOrTour(int subjectId) {
		return getSubjectDetails(subjectId);
	}

	/** The label of the list's sort of this key ("name", "distance", ...), as the sort picker names it; empty for another. */
	public final String getSubjectTitle(String sortKey) {
		Cursor c = filterItems("ZATTRACTION.Z_PK=?", "0");
		try {
			while (c.moveToNext()) {
				if (c.getString(2).equalsIgnoreCase(sortKey)) {
					return c.getString(1);
				}
			}
		} finally {
			c.close();
		}
		return "";
	}

	public final int getPoiCount() {
		return queryInt(0, "select count(*) from ZATTRACTION");
	}

	public final int getPoiCount(int subjectId) {
		return queryInt(0, "select count(*) from ZATTRACTION where ZSUBJECT=" + SUBJECT_OF_KEY, s(subjectId));
	}

	/** Subject key of the tag's subject, or -1. */
	public final int getTagSubjectId(int subjectId) {
		return queryInt(-1, "select ZTAG from ZSUBJECT where ZIDMTRIP=?", s(subjectId));
	}

	// ---- places ----

	private String attractionFrom() {
		return "ZATTRACTION left join ZSUBJECT on ZATTRACTION.ZSUBJECT=ZSUBJECT.Z_PK"
				+ " left join ZCATEGORY on ZATTRACTION.ZCATEGORY=ZCATEGORY.Z_PK"
				+ " left join ZCITYAREA on ZATTRACTION.ZCITYAREA=ZCITYAREA.Z_PK"
				+ " left join ZTRANSLATION on ZTRANSLATION.ZATTRACTION=ZATTRACTION.Z_PK and ZTRANSLATION.ZLANGUAGE=?"
				+ " left join ZCATEGORYTRANSLATION on ZCATEGORYTRANSLATION.ZCATEGORY=ZCATEGORY.Z_PK and ZCATEGORYTRANSLATION.ZLANGUAGE=?"
				+ " left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.ZCITYAREA=ZCITYAREA.Z_PK and ZCITYAREATRANSLATION.ZLANGUAGE=?"
				+ " left join ZSUBJECTTRANSLATION on ZSUBJECTTRANSLATION.ZSUBJECT=ZSUBJECT.Z_PK and ZSUBJECTTRANSLATION.ZLANGUAGE=?"
				+ " left join ZPOIVISIT on ZPOIVISIT.ZATTRACTION=ZATTRACTION.Z_PK and ZPOIVISIT.ZTRIP=coalesce((select Z_PK from ZTRIP where ZISMAIN=1 limit 1), -1)"
				+ " left join ZPICTURE zpicture on zpicture.ZATTRACTION=ZATTRACTION.Z_PK and zpicture.ZPOSITION=0";
	}

	private ArrayList<String> attractionArgs() {
		ArrayList<String> args = new ArrayList<String>();
		String lang = getLanguageCode2();
		for (int i = 0; i < 4; i++) {
			args.add(lang);
		}
		return args;
	}

	/**
	 * The where part shared by the lists: the subject (or every subject for a non-positive key;
	 * 900001 the favourites, 900000 the accommodations), the search text matched against the name,
	 * and the categories when given.
	 */
	private String listWhere(String search, int subject, ArrayList<Integer> categories, ArrayList<String> args) {
		StringBuilder where = new StringBuilder("1=1");
		if (subject == 900001) {
			where.append(" and ZATTRACTION.ZFAVORITE=1");
		} else if (subject == 900000) {
			where.append(" and ZSUBJECT.ZTYPE='accommodation'");
		} else if (subject == 900011) {
			// the geofence list: the places whose subject notifies when near
			where.append(" and ZSUBJECT.ZA_GEOFENCE_ACTIVE=1");
		} else if (subject > 0) {
			where.append(" and ZSUBJECT.ZIDMTRIP=?");
			args.add(s(subject));
		}
		if (!AppUtils.isBlankString(search)) {
			where.append(" and (ZATTRACTION.ZNAME like ? or ZTRANSLATION.ZNAME like ?)");
			args.add("%" + search.trim() + "%");
			args.add("%" + search.trim() + "%");
		}
		if (categories != null && !categories.isEmpty()) {
			where.append(" and ZCATEGORY.ZIDMTRIP in (");
			for (int i = 0; i < categories.size(); i++) {
				where.append(i == 0 ? "?" : ",?");
				args.add(String.valueOf(categories.get(i)));
			}
			where.append(")");
		}
		return where.toString();
	}

	/** Whether the place is in the main trip's current day and period (a list row's add button reads it). */
	private static final String IN_CURRENT_PERIOD = "exists (select 1 from ZVISIT v join ZTRIP t on v.ZTRIP=t.Z_PK where t.ZISMAIN=1"
			+ " and v.ZATTRACTION=ZATTRACTION.Z_PK and v.ZDAYNUMBER=t.ZCURRENTDAYNUMBER and v.ZPERIODTYPE=t.ZCURRENTPERIOD) as ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD";

	private static String[] sectionColumns(String sort, String[] columns) {
		columns = AttractionQueries.concatColumns(columns, IN_CURRENT_PERIOD);
		// the header sorts count the places of each section
		if (sort != null && sort.endsWith("_header")) {
			return AttractionQueries.concatColumns(columns, "count(*) as ITEM_NUMBER_OF_SECTION", "0 as ITEM_NUMBER_OF_SECTION_EMPTY");
		}
		return columns;
	}

	/** The places of a subject, filtered by search text and categories, in the given sort. */
	public final Cursor queryAttractions(String search, int subject, String sort, ArrayList<Integer> categories) {
		ArrayList<String> args = attractionArgs();
		String where = listWhere(search, subject, categories, args);
		return database.queryOrdered(attractionFrom(), null, sectionColumns(sort, AttractionQueries.attractionRankedColumns),
				where + AttractionQueries.sortClause(sort), args.toArray(new String[0]), null);
	}

	/** Same places with their distance from here, nearest first for the distance sort. */
	public final Cursor queryAttractionsNear(int subject, String sort, ArrayList<Integer> categories,
			org.mapsforge.a.a.a_2 here, String search) {
		ArrayList<String> args = attractionArgs();
		String where = listWhere(search, subject, categories, args);
		String[] columns = AttractionQueries.withOptionalDistance(here, AttractionQueries.attractionRankedColumns);
		return database.queryOrdered(attractionFrom(), null, sectionColumns(sort, columns),
				where + AttractionQueries.sortClauseWithDistance(sort, here, true), args.toArray(new String[0]), null);
	}

	/** The subject's places nearest to here first (by name without a location). */
	public final Cursor getPoisByDistance(int subject, org.mapsforge.a.a.a_2 here, String search, ArrayList<Integer> categories) {
		return queryAttractionsNear(subject, "distance", categories, here, search);
	}

	/** The subject's places with a price category, cheapest first within the sort. */
	public final Cursor getPois(String search, int subject, String sort, ArrayList<Integer> categories) {
		ArrayList<String> args = attractionArgs();
		String where = listWhere(search, subject, categories, args);
		return database.queryOrdered(attractionFrom() + " left join ZPOIPRICECATEGORY zpoipricecategory on zpoipricecategory.ZATTRACTION=ZATTRACTION.Z_PK",
				null, sectionColumns(sort, AttractionQueries.attractionPriceCategoryColumns), where + AttractionQueries.sortClause(sort),
				args.toArray(new String[0]), null);
	}

	/** The subject's places in popularity order; filterType caps how many (0: all). */
	public final Cursor queryPopularAttractions(String search, int subject, int limit) {
		ArrayList<String> args = attractionArgs();
		String where = listWhere(search, subject, null, args);
		if (limit > 0) {
			args.add(s(limit));
		}
		return database.queryOrdered(attractionFrom(), null, sectionColumns(null, AttractionQueries.attractionRankedColumns),
				where + AttractionQueries.sortClause("popularityRank") + (limit > 0 ? " limit ?" : ""),
				args.toArray(new String[0]), null);
	}

	/** The places that have opening hours, with the distance from the location when given. */
	public final Cursor queryAttractionsInRange(String search, int subject, String sort, ArrayList<Integer> categories,
			Date from, Date to, Location location) {
		ArrayList<String> args = attractionArgs();
		String where = listWhere(search, subject, categories, args)
				+ " and exists (select 1 from ZOPENINGHOURS where ZOPENINGHOURS.ZATTRACTION=ZATTRACTION.Z_PK)";
		String[] columns = location == null ? AttractionQueries.attractionRankedColumns
				: AttractionQueries.appendDistanceColumn(location.getLatitude(), location.getLongitude(), AttractionQueries.attractionRankedColumns);
		return database.queryOrdered(attractionFrom(), null, columns, where + AttractionQueries.sortClause(sort),
				args.toArray(new String[0]), null);
	}

	/**
	 * The subjects of the places around poi, one row each, as GuideNearByPlaceActivity reads them
	 * (the key that the lists take, symbol, colour): a page per subject, the nearest first.
	 */
	public final Cursor queryNearByPlaces(Poi poi, int attractionId) {
		return queryNearby(new org.mapsforge.a.a.a_2(poi.getLatitude(), poi.getLongitude()));
	}

	/**
	 * The most popular places of the same subject as the attraction: for a coupon, the other
	 * coupons (its page's related list and the pages that the list opens, through ListQuery).
	 */
	public final Cursor getPopularAttractions(int attractionId) {
		ArrayList<String> args = attractionArgs();
		args.add(s(attractionId));
		args.add(s(attractionId));
		return database.queryOrdered(attractionFrom(), null, AttractionQueries.attractionRankedColumns,
				"ZATTRACTION.ZSUBJECT=(select ZSUBJECT from ZATTRACTION where Z_PK=?) and ZATTRACTION.Z_PK<>?"
						+ AttractionQueries.sortClause("popularityRank") + " limit 10", args.toArray(new String[0]), null);
	}

	/** The places of the subjects whose geofence is on, not notified yet, for the geofences. */
	public final ArrayList<com.velbevik.model.Attraction> getClosestAttractions() {
		ArrayList<com.velbevik.model.Attraction> list = new ArrayList<com.velbevik.model.Attraction>();
		Cursor c = null;
		try {
			c = raw("select ZATTRACTION.Z_PK, ZATTRACTION.ZLATITUDE, ZATTRACTION.ZLONGITUDE from " + GEOFENCE_FROM + " where " + GEOFENCE_WHERE);
			while (c != null && c.moveToNext()) {
				list.add(new com.velbevik.model.Attraction(c.getInt(0), c.getDouble(1), c.getDouble(2)));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	private static final String GEOFENCE_FROM = "ZATTRACTION join ZSUBJECT on ZATTRACTION.ZSUBJECT=ZSUBJECT.Z_PK";
	private static final String GEOFENCE_WHERE = "ZSUBJECT.ZA_GEOFENCE_ACTIVE=1 and ZATTRACTION.ZGEOFENCE_NOTIFIED=0";

	/** The subjects with their geofence switch and translated name. */
	public final Cursor getGeofenceCursor() {
		return raw("select ZSUBJECT.Z_PK as _id, ZSUBJECT.ZIDMTRIP as ZIDMTRIP, ZSUBJECT.ZA_GEOFENCE_ACTIVE as ZA_GEOFENCE_ACTIVE, "
				+ AttractionQueries.subjectNameColumn() + " from " + SUBJECT_FROM + " where ZSUBJECT.ZVISIBLE=1 order by ZSUBJECT.ZPOSITION", getLanguageCode2());
	}

	/** True when the geofence of at least one subject is on. */
	public final boolean getActiveState() {
		return exists("select 1 from ZSUBJECT where ZA_GEOFENCE_ACTIVE=1");
	}

	/** Marks the place notified, so its geofence is not raised again. */
	public final void setGeofenceNotified(int attractionId) {
		exec("update ZATTRACTION set ZGEOFENCE_NOTIFIED=1 where Z_PK=?", attractionId);
	}

	public final boolean hasMultipleAttractions(int categoryId, int subjectId) {
		return queryInt(0, "select count(*) from ZATTRACTION where ZCATEGORY=? and ZSUBJECT=" + SUBJECT_OF_KEY, s(categoryId), s(subjectId)) > 1;
	}

	public final boolean hasAttractionsForProduct(String productSku) {
		return exists("select 1 from ZATTRACTION join ZCITY on ZATTRACTION.ZCITY=ZCITY.Z_PK where ZCITY.ZPRODUCTSKU=?", productSku);
	}

	/** A place stands at the same coordinates with the same name. */
	public final boolean hasAttractionAt(Poi poi) {
		return exists("select 1 from ZATTRACTION where ZNAME=? and ZLATITUDE=? and ZLONGITUDE=?", poi.name,
				String.valueOf(poi.getLatitude()), String.valueOf(poi.getLongitude()));
	}

	public final boolean hasFavoriteAttractions() {
		return exists("select 1 from ZATTRACTION where ZFAVORITE=1");
	}

	public final int findAttractionIdByName(String name) {
		return queryInt(-1, "select Z_PK from ZATTRACTION where ZNAME=?", name);
	}

	public final String findAttractionIdTextByName(String name) {
		return queryString("select Z_PK from ZATTRACTION where ZNAME=?", name);
	}

	public final int findPoiId(String name, String idmtrip) {
		return queryInt(-1, "select Z_PK from ZATTRACTION where ZNAME=? or ZIDMTRIP=?", name, idmtrip);
	}

	public final String getAttractionName(int id) {
		return queryString("select " + AttractionQueries.translatedOrDefault("ZTRANSLATION.ZNAME", "ZATTRACTION.ZNAME")
				+ " from ZATTRACTION left join ZTRANSLATION on ZTRANSLATION.ZATTRACTION=ZATTRACTION.Z_PK and ZTRANSLATION.ZLANGUAGE=? where ZATTRACTION.Z_PK=?",
				getLanguageCode2(), s(id));
	}

	/** The name of the place, as the trip's dialogs head it. */
	public final String getAttractionName2(int id) {
		return getAttractionName(id);
	}

	public final String getPoiName(int id) {
		return getAttractionName(id);
	}

	public final String getPoiTitle(int id) {
		return getAttractionName(id);
	}

	public final String getGuideTitle(int id) {
		return getAttractionName(id);
	}

	public final int getAttractionRemoteId(int id) {
		return queryInt(-1, "select ZIDMTRIP from ZATTRACTION where Z_PK=?", s(id));
	}

	/** The name of the city of the place. */
	public final String getDestinationName(int id) {
		return queryString("select ZCITY.ZNAME from ZATTRACTION join ZCITY on ZATTRACTION.ZCITY=ZCITY.Z_PK where ZATTRACTION.Z_PK=?", s(id));
	}

	public final String getDescription(int id, String language) {
		String html = queryString("select ZTEXTHTML from ZDESCRIPTION where ZATTRACTION=? and ZLANGUAGE=?", s(id), language);
		return html != null ? html : queryString("select ZTEXTHTML from ZDESCRIPTION where ZATTRACTION=? limit 1", s(id));
	}

	public final String getMetroDescription(int id) {
		return queryString("select ZMETRO from ZATTRACTION where Z_PK=?", s(id));
	}

	/** Names of the stations near the place. */
	public final ArrayList<String> getNearbyPoiNames(int id) {
		return queryStrings("select ZSTATION.ZNAME from ZATTRACTIONSTATION join ZSTATION on ZATTRACTIONSTATION.ZSTATION=ZSTATION.Z_PK where ZATTRACTIONSTATION.ZATTRACTION=?", s(id));
	}

	/** Facilities of the hotel, grouped by their type name. */
	public final HashMap<String, ArrayList<String>> getHotelFacilities(int id) {
		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		Cursor c = null;
		try {
			c = raw("select ZFACILITYTYPE.ZNAME, ZHOTELFACILITY.ZNAME from ZHOTELFACILITY left join ZFACILITYTYPE on ZHOTELFACILITY.ZFACILITYTYPE=ZFACILITYTYPE.Z_PK where ZHOTELFACILITY.ZATTRACTION=?", s(id));
			while (c != null && c.moveToNext()) {
				ArrayList<String> list = map.get(c.getString(0));
				if (list == null) {
					map.put(c.getString(0), list = new ArrayList<String>());
				}
				list.add(c.getString(1));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	/** The place's price categories, cheapest first: the name, and the price as distance. */
	public final ArrayList<com.velbevik.model.NamedDistance> getPriceCategories(int id) {
		ArrayList<com.velbevik.model.NamedDistance> list = new ArrayList<com.velbevik.model.NamedDistance>();
		Cursor c = null;
		try {
			c = raw("select ZNAME, ZPRICE from ZPOIPRICECATEGORY where ZATTRACTION=? order by ZPRICE", s(id));
			while (c != null && c.moveToNext()) {
				com.velbevik.model.NamedDistance price = new com.velbevik.model.NamedDistance(list.size());
				price.setName(c.getString(0));
				price.setDistance(c.getDouble(1));
				list.add(price);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public final double getMaxPrice(int id) {
		Cursor c = null;
		try {
			c = raw("select max(ZPRICE) from ZPOIPRICECATEGORY where ZATTRACTION=?", s(id));
			if (c != null && c.moveToFirst()) {
				return c.getDouble(0);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	/**
	 * The opening hours of the place that apply between from and to (all of them when a bound is
	 * null), as Poi and OpeningHoursFormatter read them: one opening (kind 1) a row, all year or
	 * for its period, its day of the week (ZDAYOFWEEK, Calendar.SUNDAY..SATURDAY) flagged in rank
	 * (Sunday), durationScore (Monday) .. priority (Saturday), from startHour:openingScore to
	 * endHour:costScore (ZSTARTTIME and ZENDTIME are minutes after midnight). A row without a day
	 * holds on every day.
	 */
	public final ArrayList<ScheduledItem> getOpeningHours(int id, Date from, Date to) {
		ArrayList<ScheduledItem> list = new ArrayList<ScheduledItem>();
		Cursor c = null;
		try {
			c = raw("select ZDAYOFWEEK, ZSTARTTIME, ZENDTIME, ZSTARTDATE, ZENDDATE from ZOPENINGHOURS where ZATTRACTION=?"
					+ " and (ZSTARTDATE is null or ZSTARTDATE<=?) and (ZENDDATE is null or ZENDDATE>=?) order by ZDAYOFWEEK, ZSTARTTIME",
					s(id), String.valueOf(to == null ? Long.MAX_VALUE : to.getTime()), String.valueOf(from == null ? Long.MIN_VALUE : from.getTime()));
			while (c != null && c.moveToNext()) {
				ScheduledItem item = new ScheduledItem();
				item.kind = 1;
				int day = c.getInt(0);
				item.rank = day == Calendar.SUNDAY ? 1 : 0;
				item.durationScore = day == Calendar.MONDAY ? 1 : 0;
				item.distanceScore = day == Calendar.TUESDAY ? 1 : 0;
				item.timeScore = day == Calendar.WEDNESDAY ? 1 : 0;
				item.visits = day == Calendar.THURSDAY ? 1 : 0;
				item.seconds = day == Calendar.FRIDAY ? 1 : 0;
				item.priority = day == Calendar.SATURDAY ? 1 : 0;
				// a row without a day of the week (a coupon's validity) holds on every day
				if (c.isNull(0)) {
					item.rank = item.durationScore = item.distanceScore = item.timeScore = item.visits = item.seconds = item.priority = 1;
				}
				item.startHour = c.getInt(1) / 60;
				item.openingScore = c.getInt(1) % 60;
				item.endHour = c.getInt(2) / 60;
				item.costScore = c.getInt(2) % 60;
				// a dated row holds for a period, from opensAt to endDate, as the hours' readers take it
				item.opensAt = c.isNull(3) ? null : new Date(c.getLong(3));
				item.endDate = c.isNull(4) ? null : new Date(c.getLong(4));
				item.category = item.opensAt != null ? RecurrenceType.FOR_PERIOD : RecurrenceType.ALL_YEAR;
				item.index = list.size();
				list.add(item);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** The booking code and room type of the place's visit in the main trip. */
	public final String[] getReservationDetails(int id) {
		Cursor c = null;
		try {
			c = raw("select ZRESERVATION_CODE, ZTYPE_OF_ROOM, ZCOMMENTS from ZVISIT where ZATTRACTION=? and ZTRIP=(select Z_PK from ZTRIP where ZISMAIN=1 limit 1) limit 1", s(id));
			if (c != null && c.moveToFirst()) {
				return new String[] {c.getString(0), c.getString(1), c.getString(2)};
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** First and last day numbers of the place's visits in the main trip. */
	public final RangeValue getStayRange(int id) {
		Cursor c = null;
		try {
			c = raw("select min(ZDAYNUMBER), max(ZDAYNUMBER) from ZVISIT where ZATTRACTION=? and ZTRIP=(select Z_PK from ZTRIP where ZISMAIN=1 limit 1)", s(id));
			if (c != null && c.moveToFirst() && !c.isNull(0)) {
				return new RangeValue(c.getInt(0), c.getInt(1));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** The dates in milliseconds of the first and the day after the last day of the range. */
	public final long[] toTimeRange(RangeValue range) {
		DayPlan trip = getMainTrip();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(trip.getStartMillis());
		cal.add(Calendar.DATE, range.getMin() - 1);
		long start = cal.getTimeInMillis();
		cal.setTimeInMillis(trip.getStartMillis());
		cal.add(Calendar.DATE, range.getMax());
		return new long[] {start, cal.getTimeInMillis()};
	}

	// ---- pictures ----

	/** The place's pictures in their order: _id, file name, place, uri, server id, caption. */
	public final Cursor getPictures(int attractionId) {
		return raw("select Z_PK as _id, ZIMAGEFILENAME, ZATTRACTION, ZURI, ZIDMTRIP, ZCAPTION from ZPICTURE where ZATTRACTION=? order by ZPOSITION", s(attractionId));
	}

	public final Cursor queryPictures(int attractionId) {
		return getPictures(attractionId);
	}

	/** The row of the cursor whose file name (column 1) is fileName, else 0. */
	public static int findImagePosition(String fileName, Cursor cursor) {
		if (cursor != null && fileName != null && cursor.moveToFirst()) {
			do {
				if (fileName.equals(cursor.getString(1))) {
					return cursor.getPosition();
				}
			} while (cursor.moveToNext());
		}
		return 0;
	}

	public final String getPictureCaption(String fileName) {
		return queryString("select ZCAPTION from ZPICTURE where ZIMAGEFILENAME=?", fileName);
	}

	public final String getPictureDescription(String fileName) {
		return queryString("select coalesce(ZPICTURE.ZCAPTION, ZATTRACTION.ZNAME) from ZPICTURE left join ZATTRACTION on ZPICTURE.ZATTRACTION=ZATTRACTION.Z_PK where ZPICTURE.ZIMAGEFILENAME=?", fileName);
	}

	public final String getPictureUrl(int attractionId) {
		return queryString("select ZURI from ZPICTURE where ZATTRACTION=? order by ZPOSITION limit 1", s(attractionId));
	}

	public final String getGraphicPath(int idmtrip) {
		return queryString("select ZIMAGEFILENAME from ZPICTURE where ZIDMTRIP=?", s(idmtrip));
	}

	public final boolean isImageAvailable(String fileName) {
		return exists("select 1 from ZPICTURE where ZIMAGEFILENAME=?", fileName);
	}

	public final int getPhotoPosition(String fileName) {
		return queryInt(-1, "select ZPOSITION from ZPICTURE where ZIMAGEFILENAME=?", fileName);
	}

	/** The position after the last picture of the picture's place. */
	public final int nextPicturePosition(String fileName) {
		return queryInt(0, "select coalesce(max(ZPOSITION)+1,0) from ZPICTURE where ZATTRACTION=(select ZATTRACTION from ZPICTURE where ZIMAGEFILENAME=?)", fileName);
	}

	/** The picture rows of the guide: file name, server id. */
	public final Cursor queryMediaList() {
		return raw("select ZIMAGEFILENAME, ZIDMTRIP, ZURI from ZPICTURE where ZIMAGEFILENAME is not null");
	}

	/** The pictures of the category's places, one row each. */
	public final Cursor queryCategoryPictures(int categoryId, boolean related) {
		return raw("select ZPICTURE.Z_PK from ZPICTURE join ZATTRACTION on ZPICTURE.ZATTRACTION=ZATTRACTION.Z_PK where ZATTRACTION.ZCATEGORY=?", s(categoryId));
	}

	public final boolean removePicture(String fileName) {
		return delete("ZPICTURE", "ZIMAGEFILENAME=?", fileName);
	}

	/** Removes the pictures whose server ids the array lists. */
	public final void deletePictures(JSONArray ids) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			delete("ZPICTURE", "ZIDMTRIP=?", s(ids.optInt(i)));
		}
	}

	public final PoiItem loadPicture(String fileName, int attractionId, boolean any) {
		Cursor c = null;
		try {
			c = raw("select Z_PK, ZIMAGEFILENAME, ZATTRACTION, ZCAPTION, ZPOSITION, ZIDMTRIP, ZCREATEDAT from ZPICTURE where ZIMAGEFILENAME=? or ZATTRACTION=? order by ZIMAGEFILENAME=? desc, ZPOSITION limit 1",
					fileName, s(attractionId), fileName);
			if (c != null && c.moveToFirst()) {
				PoiItem item = new PoiItem();
				item.rowId = c.getInt(0);
				item.mediaPath = c.getString(1);
				item.attractionId = c.getInt(2);
				item.legend = c.getString(3);
				item.position = c.getInt(4);
				item.mtripId = c.getInt(5);
				item.createdAt = c.getLong(6);
				return item;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** Stores a picture of a place; suggested pictures are uploaded by the next sync. */
	public final long savePicture(PoiItem item, boolean suggest, boolean user, boolean demo) {
		clearValues();
		try {
			values.put("ZIMAGEFILENAME", item.mediaPath != null ? item.mediaPath : item.name);
			values.put("ZATTRACTION", item.attractionId);
			values.put("ZCAPTION", item.legend);
			values.put("ZPOSITION", item.position);
			values.put("ZISUSER", user ? 1 : 0);
			values.put("ZSUGGESTED", suggest ? 0 : 1);
			setUpdatedAt(true, values);
			return database.insert("ZPICTURE", values);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return -1;
		} finally {
			clearValues();
		}
	}

	public final boolean hasSuggestedPictures() {
		return exists("select 1 from ZPICTURE where ZISUSER=1 and ZSUGGESTED=0");
	}

	public final Cursor getSuggestedPictures() {
		return raw("select ZPICTURE.Z_PK, ZPICTURE.ZIMAGEFILENAME, ZATTRACTION.ZIDMTRIP, ZPICTURE.ZCAPTION from ZPICTURE join ZATTRACTION on ZPICTURE.ZATTRACTION=ZATTRACTION.Z_PK where ZPICTURE.ZISUSER=1 and ZPICTURE.ZSUGGESTED=0");
	}

	public final void markPictureSuggested(int pictureId) {
		clearValues();
		try {
			values.put("ZSUGGESTED", 1);
			database.updateWithArgs("ZPICTURE", "Z_PK=?", values, new String[] {s(pictureId)});
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	// ---- favourites, ratings, reviews ----

	public final void rate(int attractionId, float rating) {
		clearValues();
		try {
			values.put("ZATTRACTION", attractionId);
			values.put("ZRATING", rating);
			values.putNull("ZIDSHARE");
			setUpdatedAt(true, values);
			if (database.updateWithArgs("ZUSERRATING", "ZATTRACTION=?", values, new String[] {s(attractionId)}) <= 0) {
				database.insert("ZUSERRATING", values);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	public final String getReviewText(int attractionId) {
		String text = queryString("select ZTEXT from ZREVIEW where ZATTRACTION=? order by ZUPDATEDAT desc limit 1", s(attractionId));
		return text == null ? "" : text;
	}

	/** The user's rating and review of the place. */
	public final com.velbevik.model.PoiComment loadAttractionReview(int attractionId) {
		com.velbevik.model.PoiComment comment = new com.velbevik.model.PoiComment();
		comment.poiLocalId = attractionId;
		comment.poiId = getAttractionRemoteId(attractionId);
		comment.poiName = getAttractionName(attractionId);
		String rating = queryString("select ZRATING from ZUSERRATING where ZATTRACTION=?", s(attractionId));
		comment.rating = rating == null ? 0 : Float.parseFloat(rating);
		comment.text = getReviewText(attractionId);
		return comment;
	}

	public final boolean hasRatings(String productSku) {
		return exists("select 1 from ZUSERRATING where ZIDSHARE is null or ZIDSHARE=0");
	}

	public final boolean hasUnsuggestedRating(String productSku) {
		return hasRatings(productSku);
	}

	public final Cursor getUserRatings(String productSku) {
		return raw("select ZUSERRATING.ZRATING, ZATTRACTION.ZIDMTRIP, ZUSERRATING.Z_PK from ZUSERRATING join ZATTRACTION on ZUSERRATING.ZATTRACTION=ZATTRACTION.Z_PK where ZUSERRATING.ZIDSHARE is null or ZUSERRATING.ZIDSHARE=0");
	}

	public final void markRatingsSuggested(String productSku) {
		clearValues();
		try {
			values.put("ZIDSHARE", 1);
			database.update("ZUSERRATING", "ZIDSHARE is null or ZIDSHARE=0", values);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	public final boolean hasReviews(String productSku) {
		return exists("select 1 from ZREVIEW where ZIDSHARE is null or ZIDSHARE=0");
	}

	public final Cursor queryReviews(String productSku) {
		return raw("select ZATTRACTION.ZIDMTRIP, ZREVIEW.ZTEXT, ZREVIEW.ZLANGUAGE, ZREVIEW.Z_PK from ZREVIEW join ZATTRACTION on ZREVIEW.ZATTRACTION=ZATTRACTION.Z_PK where ZREVIEW.ZIDSHARE is null or ZREVIEW.ZIDSHARE=0");
	}

	public final void markReviewsSuggested(String productSku) {
		clearValues();
		try {
			values.put("ZIDSHARE", 1);
			database.update("ZREVIEW", "ZIDSHARE is null or ZIDSHARE=0", values);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	/**
	 * Places the genius may add to the main trip: not in it yet, not taken out of it by hand, with a
	 * visit time; {key, minutes, rating, category's server id}, best rated first. favorites: 0
	 * without the favourites, 1 with them, 2 only them.
	 */
	public final Cursor queryGeniusCandidates(int favorites) {
		return raw("select ZATTRACTION.Z_PK, ZATTRACTION.ZDURATION, ZATTRACTION.ZRATING, ZCATEGORY.ZIDMTRIP from ZATTRACTION"
				+ " left join ZCATEGORY on ZATTRACTION.ZCATEGORY=ZCATEGORY.Z_PK where ZATTRACTION.ZDURATION>0"
				+ " and ifnull(ZATTRACTION.ZMANUALLYDELETEDFROMTRIP, 0)=0"
				+ (favorites == 1 ? "" : " and ifnull(ZATTRACTION.ZFAVORITE, 0)=" + (favorites == 2 ? "1" : "0"))
				+ " and ZATTRACTION.Z_PK not in (select ZATTRACTION from ZVISIT where ZTRIP=" + MAIN_TRIP + ")"
				+ " order by ZATTRACTION.ZRATING desc");
	}

	/** Places of the guide with the names and ids a suggestion needs. */
	public final Cursor getAttractionsForSuggestion(String language, String productSku) {
		return raw("select ZATTRACTION.Z_PK, ZATTRACTION.ZIDMTRIP, ZATTRACTION.ZNAME from ZATTRACTION where ZATTRACTION.ZALREADYSUGGESTED=0 and ZATTRACTION.ZIDMTRIP=0");
	}

	public final boolean hasSuggestPoiCorrections() {
		return exists("select 1 from ZPOICORRECTION");
	}

	/**
	 * The corrections to send, one a row as the upload reads them: pricing, contact, transport (the
	 * value under its field, InfoType), the place's local id, opening hours, the place's server id.
	 */
	public final Cursor getSuggestPoiCorrections() {
		return raw("select case when ZFIELD='3' then ZVALUE end, case when ZFIELD='1' then ZVALUE end, case when ZFIELD='4' then ZVALUE end,"
				+ " ZATTRACTION.ZIDLOCAL, case when ZFIELD='2' then ZVALUE end, ZATTRACTION.ZIDMTRIP"
				+ " from ZPOICORRECTION left join ZATTRACTION on ZATTRACTION.Z_PK=ZPOICORRECTION.ZATTRACTION order by ZPOICORRECTION.Z_PK");
	}

	public final void deleteSuggestPoiCorrections() {
		database.delete("ZPOICORRECTION", null);
	}

	public final void saveTranslation(int attractionId, String name, boolean replace) {
		clearValues();
		try {
			values.put("ZATTRACTION", attractionId);
			values.put("ZLANGUAGE", getLanguageCode2());
			values.put("ZNAME", name);
			if (!replace || database.updateWithArgs("ZTRANSLATION", "ZATTRACTION=? and ZLANGUAGE=?", values,
					new String[] {s(attractionId), getLanguageCode2()}) <= 0) {
				database.insert("ZTRANSLATION", values);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	// ---- trips ----

	private static final String TRIP_COLUMNS = "Z_PK, ZIDSHARE, ZCURRENTDAYNUMBER, ZCURRENTPERIOD, ZNAME, ZSTARTDATE, ZENDDATE, ZDURATION, ZCREATEDAT, ZUPDATEDAT, ZSHOULDSHARE, ZSHAREINCLUDENOTES, ZISACTIVE, ZISTEMPLATE, ZIDLOCAL, ZSHAREINCLUDEPICTURES, ZISDIRTY, ZISMAIN";

	/**
	 * Reads a trip row into a DayPlan: dayNumber is its key, endIndex its share id, selectedDay
	 * and durationDays the current day number and period; isDirty tells that the trip was set up
	 * (given its dates, or marked so by its source), isDeleted that it is the main trip. With no
	 * row, the plan keeps its defaults and its key is -1.
	 */
	private DayPlan readTrip(String where, String... args) {
		DayPlan plan = new DayPlan();
		Cursor c = null;
		try {
			c = raw("select " + TRIP_COLUMNS + " from ZTRIP where " + where + " limit 1", args);
			if (c != null && c.moveToFirst()) {
				plan.dayNumber = c.getInt(0);
				plan.endIndex = c.getInt(1);
				plan.selectedDay = c.getInt(2);
				plan.durationDays = c.getInt(3);
				plan.title = c.getString(4);
				plan.setStartMillis(c.getLong(5));
				plan.setEndMillis(c.getLong(6));
				plan.duration = c.getLong(7);
				plan.createdAt = c.getLong(8);
				plan.lastModified = c.getLong(9);
				plan.isShared = c.getInt(10) == 1;
				plan.showNotes = c.getInt(11) == 1;
				plan.isEnabled = c.getInt(12) == 1;
				plan.hasSchedule = c.getInt(13) == 1;
				if (!c.isNull(14)) {
					plan.uuid = c.getString(14);
				}
				plan.showList = c.getInt(15) == 1;
				plan.isDirty = c.getInt(16) == 1;
				plan.isDeleted = c.getInt(17) == 1;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return plan;
	}

	public final DayPlan getMainTrip() {
		return readTrip("ZISMAIN=1");
	}

	public final DayPlan getDayPlan() {
		return getMainTrip();
	}

	public final DayPlan getDayPlan(boolean template) {
		return template ? readTrip("ZISTEMPLATE=1") : getMainTrip();
	}

	public final DayPlan getCurrentPlan() {
		return getMainTrip();
	}

	public final DayPlan loadTrip(boolean template) {
		return getDayPlan(template);
	}

	public final DayPlan getActiveTrip() {
		return readTrip("ZISACTIVE=1 order by ZISMAIN desc");
	}

	/** The active trip as a label: its name, and its key as code. */
	public final PlaceLabel getActiveTrip(boolean any) {
		DayPlan trip = getActiveTrip();
		if (trip.dayNumber <= 0) {
			return null;
		}
		PlaceLabel label = new PlaceLabel();
		label.label = trip.title;
		label.code = s(trip.dayNumber);
		return label;
	}

	/**
	 * The active trip, the main one first: with activeOnly (the add-to-trip dialog's days) of any
	 * kind, the trip that a place is added to; else the user's own, not a suggested itinerary.
	 */
	public final DayPlan loadActiveTrip(boolean activeOnly) {
		return activeOnly ? getActiveTrip() : readTrip("ZISACTIVE=1 and ZISTEMPLATE=0 order by ZISMAIN desc");
	}

	public final DayPlan loadTripByShareId(int shareId) {
		return readTrip("ZIDSHARE=?", s(shareId));
	}

	/** Makes the trip of this key the main one, which the screen opened next reads; returns it. */
	public final DayPlan loadPlan(int tripId, boolean template) {
		if (readTrip("Z_PK=?", s(tripId)).dayNumber > 0) {
			setMainTrip(tripId, template);
		}
		return getMainTrip();
	}

	/** The main trip; with create set, a new one is made first when there is none. */
	public final DayPlan queryTrip(boolean create, boolean active, boolean main) {
		DayPlan plan = getMainTrip();
		if (plan.dayNumber <= 0 && create) {
			DayPlan fresh = new DayPlan();
			fresh.title = getGuideName(true);
			fresh.isEnabled = active;
			writeTrip(fresh, !main);
			plan = getMainTrip();
		}
		return plan;
	}

	/** The plan the itinerary is built for: the main trip. */
	public final DayPlan getDayPlans() {
		return getMainTrip();
	}

	public final double getMainTripDays() {
		return getMainTrip().getNumberOfDays();
	}

	public final Cursor getLatestTripCursor() {
		// as the suggestions list reads them: 1 the name, 3 and 4 a picture (none)
		return raw("select Z_PK as _id, ZNAME, null, null, 0 from ZTRIP where ZISTEMPLATE=0 order by ZUPDATEDAT desc");
	}

	public final Cursor getTemplateTripsCursor() {
		// as the suggestions list reads them: 1 the name, 2 the duration, 3 the theme, 4 the
		// description, 6 and 8 a picture (none), 7 the server's id
		return raw("select Z_PK as _id, ZNAME, ZDURATION, null, null, null, null, ZIDSHARE, 0 from ZTRIP where ZISTEMPLATE=1 order by ZNAME");
	}

	public final boolean hasSharedTemplate() {
		return exists("select 1 from ZTRIP where ZISTEMPLATE=1 and ZIDSHARE>0");
	}

	private void putTrip(DayPlan plan) {
		values.put("ZNAME", plan.title);
		values.put("ZSTARTDATE", plan.getStartMillis());
		values.put("ZENDDATE", plan.getEndMillis());
		values.put("ZDURATION", plan.duration);
		values.put("ZCURRENTDAYNUMBER", plan.selectedDay);
		values.put("ZCURRENTPERIOD", plan.durationDays);
		values.put("ZIDSHARE", plan.endIndex);
		values.put("ZSHOULDSHARE", plan.isShared ? 1 : 0);
		values.put("ZSHAREINCLUDENOTES", plan.showNotes ? 1 : 0);
		values.put("ZSHAREINCLUDEPICTURES", plan.showList ? 1 : 0);
		values.put("ZISACTIVE", plan.isEnabled ? 1 : 0);
		values.put("ZISTEMPLATE", plan.hasSchedule ? 1 : 0);
		values.put("ZIDLOCAL", plan.uuid);
		values.put("ZISDIRTY", plan.isDirty || plan.hasValidRange() ? 1 : 0);
	}

	/**
	 * Inserts the trip; gives the plan its key and returns it. With keepMain set, as the readers of
	 * the server's suggested trips store theirs, the main trip stays the main one; else this one is.
	 */
	public final int writeTrip(DayPlan plan, boolean keepMain) {
		clearValues();
		try {
			if (!keepMain) {
				values.put("ZISMAIN", 0);
				database.update("ZTRIP", null, values);
				clearValues();
			}
			putTrip(plan);
			values.put("ZISMAIN", keepMain ? 0 : 1);
			setUpdatedAt(true, values);
			return plan.dayNumber = (int) database.insert("ZTRIP", values);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return -1;
		} finally {
			clearValues();
		}
	}

	/** Updates the trip of key plan.dayNumber, or inserts it when it has none. */
	public final boolean saveTrip(DayPlan plan, boolean main) {
		if (plan.dayNumber <= 0) {
			return writeTrip(plan, !main) > 0;
		}
		clearValues();
		try {
			putTrip(plan);
			setUpdatedAt(false, values);
			return database.updateWithArgs("ZTRIP", "Z_PK=?", values, new String[] {s(plan.dayNumber)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	public final boolean savePlan(DayPlan plan, boolean main) {
		return saveTrip(plan, main);
	}

	public final boolean insertOrUpdateTrip(DayPlan plan, boolean main) {
		return saveTrip(plan, main);
	}

	public final boolean setMainTrip(int tripId, boolean template) {
		clearValues();
		try {
			values.put("ZISMAIN", 0);
			database.update("ZTRIP", null, values);
			values.put("ZISMAIN", 1);
			values.put("ZISTEMPLATE", template ? 1 : 0);
			return database.updateWithArgs("ZTRIP", "Z_PK=?", values, new String[] {s(tripId)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/**
	 * Puts the user's own trip back as the main one, in place of a suggested itinerary that was
	 * opened: its dates and visits stay.
	 */
	public final void clearMainTrip() {
		exec("update ZTRIP set ZISMAIN=case when Z_PK=(select Z_PK from ZTRIP where ZISTEMPLATE=0 order by ZISMAIN desc, ZUPDATEDAT desc limit 1) then 1 else 0 end");
	}

	public final void clearCurrentPlan() {
		updateDayPlan(0, 0, getMainTrip().dayNumber, 0);
	}

	public final boolean updateTripName(String name, int tripId, int shareId) {
		clearValues();
		try {
			values.put("ZNAME", name);
			setUpdatedAt(false, values);
			return database.updateWithArgs("ZTRIP", "Z_PK=?", values, new String[] {s(tripId)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/** Sets the trip's current day number and period. */
	public final boolean updateDayPlan(int dayNumber, int period, int tripId, int shareId) {
		clearValues();
		try {
			values.put("ZCURRENTDAYNUMBER", dayNumber);
			values.put("ZCURRENTPERIOD", period);
			setUpdatedAt(false, values);
			return database.updateWithArgs("ZTRIP", "Z_PK=?", values, new String[] {s(tripId)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	public final boolean updateDayAndPeriod(int dayNumber, int period, int tripId, int shareId) {
		return updateDayPlan(dayNumber, period, tripId, shareId);
	}

	public final boolean updateMapState(int dayNumber, int tripId, int shareId) {
		return updateDayPlan(dayNumber, getMainTrip().durationDays, tripId, shareId);
	}

	public final boolean updateSelection(int dayNumber, int tripId, int shareId) {
		return updateMapState(dayNumber, tripId, shareId);
	}

	public final void updateMainTripTimestamp() {
		clearValues();
		try {
			setUpdatedAt(false, values);
			database.update("ZTRIP", "ZISMAIN=1", values);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	public final void resetTemplateTrips() {
		database.delete("ZVISIT", "ZTRIP in (select Z_PK from ZTRIP where ZISTEMPLATE=1)");
		database.delete("ZTRIP", "ZISTEMPLATE=1");
	}

	public final void saveTripInfo(MediaInfo info) {
		clearValues();
		try {
			values.put("ZIDSHARE", info.sourceId);
			values.put("ZNAME", info.title);
			values.put("ZDESCRIPTION", info.caption);
			values.put("ZURL", info.url);
			values.put("ZPICTURE", info.thumbUrl);
			database.insert("ZTRIPINFO", values);
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	// ---- visits ----

	private static final String MAIN_TRIP = "(select Z_PK from ZTRIP where ZISMAIN=1 limit 1)";

	/** Adds the place to the trip's day and period, after the period's last visit. */
	public final boolean addVisit(int attractionId, int dayNumber, int period, int order, int tripId, ItemAccessChecker checker) {
		clearValues();
		try {
			values.put("ZATTRACTION", attractionId);
			values.put("ZDAYNUMBER", dayNumber);
			values.put("ZPERIODTYPE", period);
			values.put("ZORDERINPERIOD", order >= 0 ? order
					: queryInt(0, "select coalesce(max(ZORDERINPERIOD)+1,0) from ZVISIT where ZTRIP=? and ZDAYNUMBER=? and ZPERIODTYPE=?", s(tripId), s(dayNumber), s(period)));
			values.put("ZTRIP", tripId);
			setUpdatedAt(true, values);
			boolean added = database.insert("ZVISIT", values) > 0;
			if (added) {
				updateDays(attractionId, checker);
			}
			return added;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/** Adds the place to the trip's day and period, after the period's last visit. */
	public final boolean addVisit(int attractionId, int dayNumber, int period, int tripId, ItemAccessChecker checker) {
		return addVisit(attractionId, dayNumber, period, -1, tripId, checker);
	}

	/** Adds the place to that period of the day, next after its last visit. */
	public final boolean addVisitToNextPeriod(int attractionId, int dayNumber, int period, int tripId, ItemAccessChecker checker) {
		return addVisit(attractionId, dayNumber, period, -1, tripId, checker);
	}

	/** Adds the place to the day and period of the trip's nearest visit. */
	public final boolean placeVisitNearest(int attractionId, int dayNumber, int period, int tripId, ItemAccessChecker checker) {
		return addVisit(attractionId, dayNumber, period, -1, tripId, checker);
	}

	public final boolean visitExists(int attractionId, int dayNumber, int period, int tripId) {
		return exists("select 1 from ZVISIT where ZATTRACTION=? and ZDAYNUMBER=? and ZPERIODTYPE=? and ZTRIP=?",
				s(attractionId), s(dayNumber), s(period), s(tripId));
	}

	/**
	 * Whether the category of this key holds rows of the subject of this key: the home's coupon
	 * routing (VisitQueryTask) asks it of the category chosen in the subject's picker.
	 */
	public final boolean hasVisit(int subjectId, int categoryId) {
		return exists("select 1 from ZATTRACTION where ZSUBJECT=" + SUBJECT_OF_KEY + " and ZCATEGORY=(select Z_PK from ZCATEGORY where ZIDMTRIP=?)",
				s(subjectId), s(categoryId));
	}

	/** Whether a place of the comma-separated server ids has a visit. */
	public final boolean hasVisit(String attractionIdmtrips) {
		String[] ids = attractionIdmtrips.split(",");
		StringBuilder in = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			in.append(i == 0 ? "?" : ",?");
		}
		return exists("select 1 from ZVISIT join ZATTRACTION on ZVISIT.ZATTRACTION=ZATTRACTION.Z_PK where ZATTRACTION.ZIDMTRIP in (" + in + ")", ids);
	}

	public final boolean isPlanned(int attractionId) {
		return exists("select 1 from ZVISIT where ZATTRACTION=? and ZTRIP=" + MAIN_TRIP, s(attractionId));
	}

	/** Removes the place's visit of that day and period; the place's used flag follows. */
	public final boolean deleteVisit(int attractionId, int dayNumber, int period, boolean reorder, boolean notify,
			int tripId, boolean keepFlag, ItemAccessChecker checker) {
		boolean removed = delete("ZVISIT", "ZATTRACTION=? and ZDAYNUMBER=? and ZPERIODTYPE=? and ZTRIP=?",
				s(attractionId), s(dayNumber), s(period), s(tripId));
		if (removed) {
			updateDays(attractionId, checker);
		}
		return removed;
	}

	/** Removes the visit of this key. */
	public final boolean removeVisit(int visitId, int dayNumber, int period, boolean reorder, boolean notify,
			int tripId, boolean keepFlag, ItemAccessChecker checker) {
		int attractionId = queryInt(-1, "select ZATTRACTION from ZVISIT where Z_PK=?", s(visitId));
		boolean removed = delete("ZVISIT", "Z_PK=?", s(visitId));
		if (removed) {
			updateDays(attractionId, checker);
		}
		return removed;
	}

	public final boolean deleteTripVisits(int tripId) {
		boolean removed = delete("ZVISIT", "ZTRIP=?", s(tripId));
		resetAttractionUsage();
		return removed;
	}

	public final void deleteVisitsOfTrip(int tripId) {
		deleteTripVisits(tripId);
	}

	/** Removes the day from the main trip; the later days move one day back. */
	public final boolean deleteDay(int dayNumber) {
		boolean removed = delete("ZVISIT", "ZDAYNUMBER=? and ZTRIP=" + MAIN_TRIP, s(dayNumber));
		exec("update ZVISIT set ZDAYNUMBER=ZDAYNUMBER-1 where ZDAYNUMBER>? and ZTRIP=" + MAIN_TRIP, dayNumber);
		resetAttractionUsage();
		return removed;
	}

	public final void deleteNonAccommodationVisits() {
		database.delete("ZVISIT", "ZATTRACTION not in (select Z_PK from ZATTRACTION where ZSUBJECT in (select Z_PK from ZSUBJECT where ZTYPE='accommodation'))");
		resetAttractionUsage();
	}

	/** Sets ZUSEDINTRIP of the place from whether a visit of the main trip holds it. */
	public final boolean updateDays(int attractionId, ItemAccessChecker checker) {
		clearValues();
		try {
			values.put("ZUSEDINTRIP", isPlanned(attractionId) ? 1 : 0);
			return database.updateWithArgs("ZATTRACTION", "Z_PK=?", values, new String[] {s(attractionId)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/** Sets ZUSEDINTRIP of every place from the visits of the main trip. */
	public final void resetAttractionUsage() {
		execSQL("update ZATTRACTION set ZUSEDINTRIP=case when Z_PK in (select ZATTRACTION from ZVISIT where ZTRIP=" + MAIN_TRIP + ") then 1 else 0 end");
	}

	public final void refreshVisits() {
		resetAttractionUsage();
	}

	/**
	 * The rows of the subject of this key (a coupon subject's coupons): the home's coupon routing
	 * (VisitQueryTask), its only caller, opens the coupon list when there are several and a
	 * coupon's page otherwise; it passes false, which is not read.
	 */
	public final Cursor queryVisits(int subjectId, boolean allTrips) {
		return raw("select Z_PK as _id from ZATTRACTION where ZSUBJECT=" + SUBJECT_OF_KEY, s(subjectId));
	}

	/** The main trip's visits of the day in the two periods, in their order. */
	public final Cursor queryVisitsByDay(int dayNumber, int firstPeriod, int secondPeriod) {
		return database.queryOrdered("ZVISIT left join ZATTRACTION on ZVISIT.ZATTRACTION=ZATTRACTION.Z_PK left join ZCATEGORY on ZATTRACTION.ZCATEGORY=ZCATEGORY.Z_PK"
				+ " left join ZCATEGORYTRANSLATION on ZCATEGORYTRANSLATION.ZCATEGORY=ZCATEGORY.Z_PK and ZCATEGORYTRANSLATION.ZLANGUAGE=?",
				null, AttractionQueries.visitColumns, "ZVISIT.ZTRIP=" + MAIN_TRIP + " and ZVISIT.ZDAYNUMBER=? and ZVISIT.ZPERIODTYPE in (?,?)",
				new String[] {getLanguageCode2(), s(dayNumber), s(firstPeriod), s(secondPeriod)}, "ZVISIT.ZPERIODTYPE, ZVISIT.ZORDERINPERIOD");
	}

	/** The main trip's places of a day and period, in their order. */
	public final Cursor getDayAttractions(int dayNumber, int period) {
		ArrayList<String> args = attractionArgs();
		args.add(s(dayNumber));
		args.add(s(period));
		return database.queryOrdered(attractionFrom() + " join ZVISIT on ZVISIT.ZATTRACTION=ZATTRACTION.Z_PK and ZVISIT.ZTRIP=" + MAIN_TRIP,
				null, AttractionQueries.attractionVisitOrderColumns, "ZVISIT.ZDAYNUMBER=? and ZVISIT.ZPERIODTYPE=?",
				args.toArray(new String[0]), "ZVISIT.ZORDERINPERIOD");
	}

	/** The day of the visit of this key. */
	public final int getPeriod(int visitId) {
		return queryInt(-1, "select ZPERIODTYPE from ZVISIT where Z_PK=?", s(visitId));
	}

	/** The periods of a day in their order, as the day's list reads them (as getTripVisits). */
	public final Cursor getPeriodTypes() {
		return getTripVisits();
	}

	/** Same, for the picker of the day: _id is the period's key. */
	public final Cursor getPeriodTypes(int dayId) {
		return raw("select ZIDMTRIP as _id, ZALLOWTRIP, ZNAME as ZPERIODTYPE_ZNAME from ZPERIODTYPE order by ZPOSITION");
	}

	/** The period after this one, the first again after the last. */
	public final int getNextPeriodType(int period) {
		int next = queryInt(-1, "select ZIDMTRIP from ZPERIODTYPE where ZPOSITION>(select ZPOSITION from ZPERIODTYPE where ZIDMTRIP=?) order by ZPOSITION limit 1", s(period));
		return next != -1 ? next : queryInt(period, "select ZIDMTRIP from ZPERIODTYPE order by ZPOSITION limit 1");
	}

	public final int getPreviousPeriodType(int period) {
		int previous = queryInt(-1, "select ZIDMTRIP from ZPERIODTYPE where ZPOSITION<(select ZPOSITION from ZPERIODTYPE where ZIDMTRIP=?) order by ZPOSITION desc limit 1", s(period));
		return previous != -1 ? previous : queryInt(period, "select ZIDMTRIP from ZPERIODTYPE order by ZPOSITION desc limit 1");
	}

	/** The period that holds the accommodation (the night). */
	public final int getAccommodationId() {
		return queryInt(-1, "select ZIDMTRIP from ZPERIODTYPE order by ZPOSITION desc limit 1");
	}

	public final boolean isAccommodation(int attractionId) {
		return exists("select 1 from ZATTRACTION join ZSUBJECT on ZATTRACTION.ZSUBJECT=ZSUBJECT.Z_PK where ZATTRACTION.Z_PK=? and ZSUBJECT.ZTYPE='accommodation'", s(attractionId));
	}

	public final int getAccommodationAttractionId() {
		return queryInt(-1, "select ZVISIT.ZATTRACTION from ZVISIT join ZATTRACTION on ZVISIT.ZATTRACTION=ZATTRACTION.Z_PK join ZSUBJECT on ZATTRACTION.ZSUBJECT=ZSUBJECT.Z_PK where ZSUBJECT.ZTYPE='accommodation' and ZVISIT.ZTRIP=" + MAIN_TRIP + " limit 1");
	}

	public final int getCurrentAccommodationId() {
		return getAccommodationAttractionId();
	}

	public final boolean hasAccommodation() {
		return getAccommodationAttractionId() > 0;
	}

	/** The accommodation of the day of the trip, or of the whole main trip for -1. */
	public final Poi findAccommodation(int dayNumber, int tripId, boolean any) {
		int id = dayNumber < 0 ? getAccommodationAttractionId()
				: queryInt(-1, "select ZVISIT.ZATTRACTION from ZVISIT join ZATTRACTION on ZVISIT.ZATTRACTION=ZATTRACTION.Z_PK join ZSUBJECT on ZATTRACTION.ZSUBJECT=ZSUBJECT.Z_PK where ZSUBJECT.ZTYPE='accommodation' and ZVISIT.ZDAYNUMBER=? and ZVISIT.ZTRIP=? limit 1",
						s(dayNumber), s(tripId));
		return id > 0 ? getPoi(id) : null;
	}

	public final Poi loadCurrentAccommodation() {
		return findAccommodation(-1, -1, true);
	}

	public final boolean isVisited(int attractionId) {
		return exists("select 1 from ZPOIVISIT where ZATTRACTION=? and ZVISITED=1", s(attractionId));
	}

	public final boolean isAttractionVisited(int attractionId) {
		return isVisited(attractionId);
	}

	/** Marks the place visited or not in the trip. */
	public final void setVisited(boolean visited, int attractionId, int tripId) {
		clearValues();
		try {
			values.put("ZVISITED", visited ? 1 : 0);
			setUpdatedAt(false, values);
			if (database.updateWithArgs("ZPOIVISIT", "ZATTRACTION=? and ZTRIP=?", values, new String[] {s(attractionId), s(tripId)}) <= 0) {
				values.put("ZATTRACTION", attractionId);
				values.put("ZTRIP", tripId);
				setUpdatedAt(true, values);
				database.insert("ZPOIVISIT", values);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	// ---- one place ----

	/** The place's row with its subject, category and area: name, position, rating, picture; its contact and booking details. */
	public final Poi getPoi(int id) {
		Cursor c = null;
		try {
			ArrayList<String> args = attractionArgs();
			args.add(s(id));
			c = database.queryOrdered(attractionFrom(), null, AttractionQueries.attractionRankedColumns,
					"ZATTRACTION.Z_PK=?", args.toArray(new String[0]), null);
			if (c != null && c.moveToFirst()) {
				Poi poi = new Poi(c.getInt(c.getColumnIndex("_id")));
				poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
				// ZA_ZNAME is already the name in the app's language
				poi.localizedName = poi.name;
				poi.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
				poi.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
				poi.rating = c.getDouble(c.getColumnIndex("ZA_ZRATING"));
				poi.scale = (float) poi.rating;
				poi.imageUrl = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
				poi.groupName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
				poi.district = c.getString(c.getColumnIndex("ZCITYAREA_ZNAME"));
				poi.subjectId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
				poi.subjectName = c.getString(c.getColumnIndex("ZSUBJECT_TRANSLATION"));
				poi.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
				poi.serverId = c.getInt(c.getColumnIndex("ZA_ZIDMTRIP"));
				poi.poiId = poi.serverId;
				poi.code = c.getString(c.getColumnIndex("ZSYMBOL"));
				// the subject's type: "coupon" for a coupon, whose hours are its validity period
				poi.offerType = c.getString(c.getColumnIndex("ZTYPE"));
				poi.region = c.getString(c.getColumnIndex("ZA_ZMUNICIPALITY"));
				// the page's favourite toggle reads and flips closed
				poi.closed = c.getInt(c.getColumnIndex("ZA_ZFAVORITE")) == 1;
				poi.usedInTrip = c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP")) == 1;
				poi.pinned = c.getInt(c.getColumnIndex("ZA_ZFEATURED")) == 1;
				poi.rank = c.getInt(c.getColumnIndex("ZA_ZPOPULARITYRANK"));
				poi.type = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));
				// the page's visited toggle, in the main trip
				poi.selected = c.getInt(c.getColumnIndex("ZPOIVISIT_ZVISITED")) == 1;
				// the page's reviews (it has votes or users' reviews), near-by (a place of the user's, with no server id) and Itinerary (sponsored, as the ads read it)
				poi.verified = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES")) > 0 || exists("select 1 from ZREVIEW where ZATTRACTION=?", s(id));
				poi.addedManually = poi.poiId == 0;
				poi.sponsored = poi.pinned;
				// the page's title on the description and booking screens
				poi.comment = poi.name;
				poi.description = getDescription(poi.dbId, getLanguageCode2());
				c.close();
				c = raw("select ZADDRESS, (select ZNAME from ZCITY where ZCITY.Z_PK=ZATTRACTION.ZCITY), ZPHONE, ZEMAIL, ZHOMEPAGE, ZBOOKINGID, ZNUMBEROFROOMS from ZATTRACTION where Z_PK=?", s(id));
				if (c.moveToFirst()) {
					poi.address = c.getString(0);
					poi.city = c.getString(1);
					poi.phone = c.getString(2);
					poi.email = c.getString(3);
					poi.website = c.getString(4);
					// the booking id: the page books (hotel_id) when it is above 0
					poi.position = c.getInt(5);
					poi.priority = c.getInt(6);
				}
				return poi;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	public final Poi getPoiDetail(int id, int viewMode) {
		return getPoi(id);
	}

	/** The accommodation of the day of the trip, or of the whole main trip for -1. */
	public final Poi findPoi(int dayNumber, int tripId, boolean any) {
		return findAccommodation(dayNumber, tripId, any);
	}

	/** The picture with this file name. */
	public final PoiItem findPoi(String fileName, int tripId, boolean accommodation) {
		return loadPicture(fileName, tripId, accommodation);
	}

	public final Poi findPoi(int id) {
		return getPoi(id);
	}

	public final Poi loadAttraction(int id) {
		return getPoi(id);
	}

	public final Poi loadAttractionSummary(int id) {
		return getPoi(id);
	}

	/** Sets the favourite flag of the place. */
	public final boolean setFavorite(boolean favorite, int id) {
		clearValues();
		try {
			values.put("ZFAVORITE", favorite ? 1 : 0);
			setUpdatedAt(false, values);
			return database.updateWithArgs("ZATTRACTION", "Z_PK=?", values, new String[] {s(id)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/**
	 * Adds a place of the user's to the guide, in the category of the form (its server id), with
	 * the form's details; with toTrip, to the main trip's current day: as its night's stay for the
	 * accommodations (900000, as in the lists), else in its current period. False when it could
	 * not be stored.
	 */
	public final boolean createPlace(Poi poi, boolean isPrivate, String language, boolean toTrip, ItemAccessChecker checker) {
		int category = queryInt(0, "select Z_PK from ZCATEGORY where ZIDMTRIP=?", s(poi.categoryId));
		int subject = queryInt(0, "select ZSUBJECT from ZCATEGORY where Z_PK=?", s(category));
		clearValues();
		try {
			values.put("ZCATEGORY", category);
			values.put("ZSUBJECT", subject);
			values.put("ZADDRESS", poi.address);
			values.put("ZPHONE", poi.phone);
			values.put("ZEMAIL", poi.email);
			values.put("ZPICTURE", poi.imageUrl);
			values.put("ZNAME", poi.name);
			values.put("ZLATITUDE", poi.getLatitude());
			values.put("ZLONGITUDE", poi.getLongitude());
			values.put("ZSINLAT", Math.sin(Math.toRadians(poi.getLatitude())));
			values.put("ZCOSLAT", Math.cos(Math.toRadians(poi.getLatitude())));
			values.put("ZSINLON", Math.sin(Math.toRadians(poi.getLongitude())));
			values.put("ZCOSLON", Math.cos(Math.toRadians(poi.getLongitude())));
			values.put("ZIDMTRIP", 0);
			values.put("ZISPRIVATE", isPrivate ? 1 : 0);
			values.put("ZIDLOCAL", java.util.UUID.randomUUID().toString());
			setUpdatedAt(true, values);
			long id = database.insert("ZATTRACTION", values);
			if (id > 0) {
				poi.dbId = (int) id;
				clearValues();
				saveTranslation((int) id, poi.name, false);
				if (toTrip) {
					DayPlan trip = getMainTrip();
					return poi.subjectId == 900000 ? addAccommodation(poi.dbId, checker)
							: addToTrip(poi.dbId, trip.selectedDay, trip.durationDays, trip.dayNumber, checker);
				}
			}
			return id > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/** Removes a place of the user's, its visits and its picture. */
	public final boolean removeAttraction(int id, String picture) {
		delete("ZVISIT", "ZATTRACTION=?", s(id));
		if (picture != null) {
			removePicture(picture);
		}
		return delete("ZATTRACTION", "Z_PK=? and ZIDMTRIP=0", s(id));
	}

	public final void saveAttraction(PoiItem item, boolean updated) {
		clearValues();
		try {
			values.put("ZNAME", item.name);
			values.put("ZADDRESS", item.address);
			values.put("ZPHONE", item.phone);
			setUpdatedAt(false, values);
			database.updateWithArgs("ZATTRACTION", "Z_PK=?", values, new String[] {s(item.attractionId)});
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	/** The places of the user's that have no city yet are given the guide's main city. */
	public final void migrateUserPoiCities() {
		execSQL("update ZATTRACTION set ZCITY=(select Z_PK from ZCITY order by ZISMAIN desc limit 1) where ZIDMTRIP=0 and ZCITY is null");
	}

	// ---- articles (general information) ----

	public final ArrayList<Record> findArticlesByCategory(String category, boolean withHtml) {
		ArrayList<Record> list = new ArrayList<Record>();
		Cursor c = null;
		try {
			c = raw("select Z_PK, ZIDMTRIP, ZNAME, ZPOSITION, ZTYPE from ZARTICLE where ZARTICLECATEGORY=? order by ZPOSITION", category);
			while (c != null && c.moveToNext()) {
				Record r = new Record();
				r.id = c.getInt(0);
				r.code = c.getString(1);
				r.title = c.getString(2);
				r.order = c.getInt(3);
				r.type = c.getInt(4);
				r.visible = true;
				list.add(r);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public final ArrayList<Record> findArticlesByCategory(DayPlan plan, boolean withHtml) {
		return findArticlesByCategory(plan == null ? null : plan.title, withHtml);
	}

	public final ArrayList<Record> getSubArticles(String parentId) {
		ArrayList<Record> list = new ArrayList<Record>();
		for (String key : queryStrings("select Z_PK from ZARTICLE where ZPARENT=? order by ZPOSITION", parentId)) {
			Record r = new Record();
			r.id = Integer.parseInt(key);
			r.title = queryString("select ZNAME from ZARTICLE where Z_PK=?", key);
			r.visible = true;
			list.add(r);
		}
		return list;
	}

	public final boolean hasSubArticles(String parentId) {
		return exists("select 1 from ZARTICLE where ZPARENT=?", parentId);
	}

	public final int getParentId(int articleId) {
		return queryInt(-1, "select ZPARENT from ZARTICLE where Z_PK=?", s(articleId));
	}

	public final boolean hasArticleDescription(int articleId) {
		return exists("select 1 from ZDESCRIPTION where ZARTICLE=?", s(articleId));
	}

	public final String getArticleHtml(int articleId) {
		String html = queryString("select ZTEXTHTML from ZDESCRIPTION where ZARTICLE=? and ZLANGUAGE=?", s(articleId), getLanguageCode2());
		return html != null ? html : queryString("select ZTEXTHTML from ZDESCRIPTION where ZARTICLE=? limit 1", s(articleId));
	}

	/** The article's title and html; -1 gives the guide's first article. */
	public final String[] getArticleSubjectAndHtml(int articleId) {
		int id = articleId > 0 ? articleId : queryInt(-1, "select Z_PK from ZARTICLE order by ZPOSITION limit 1");
		return new String[] {queryString("select ZNAME from ZARTICLE where Z_PK=?", s(id)), getArticleHtml(id)};
	}

	public final String[] getArticleSubjectAndHtml(Integer articleId) {
		return getArticleSubjectAndHtml(articleId == null ? -1 : articleId.intValue());
	}

	/** The article as a page, as its screens open it: its title (also as path) and its html (as prefix). */
	public final ItemDetails getArticle(int articleId) {
		ItemDetails d = null;
		Cursor c = null;
		try {
			c = raw("select ZNAME, ZPOSITION from ZARTICLE where Z_PK=?", s(articleId));
			if (c != null && c.moveToFirst()) {
				d = new ItemDetails();
				d.title = c.getString(0);
				d.path = d.title;
				d.prefix = getArticleHtml(articleId);
				d.sortOrder = c.getInt(1);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return d;
	}

	public final ItemDetails findArticle(int articleId) {
		return getArticle(articleId);
	}

	public final ItemDetails getDefaultArticle() {
		return getArticle(queryInt(-1, "select Z_PK from ZARTICLE where ZISDEFAULT=1 limit 1"));
	}

	// ---- currencies ----

	/** A currency as its readers take it: its ISO code as label, its name as description, its symbol as code. */
	private PlaceLabel readCurrency(String where, String... args) {
		Cursor c = null;
		try {
			c = raw("select ZCODE, ZNAME, ZSYMBOL, ZRATE from ZCURRENCY where " + where + " limit 1", args);
			if (c != null && c.moveToFirst()) {
				PlaceLabel label = new PlaceLabel();
				label.label = c.getString(0);
				label.description = c.getString(1);
				label.code = c.getString(2);
				label.distance = c.getDouble(3);
				return label;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	public final PlaceLabel getMainCurrency(boolean user) {
		return readCurrency("ZISMAIN=1");
	}

	public final PlaceLabel getCurrencyByName(String name) {
		return readCurrency("ZNAME=? or ZCODE=?", name, name);
	}

	public final ArrayList<PlaceLabel> getCurrencies() {
		ArrayList<PlaceLabel> list = new ArrayList<PlaceLabel>();
		for (String code : queryStrings("select ZCODE from ZCURRENCY order by ZNAME")) {
			list.add(readCurrency("ZCODE=?", code));
		}
		return list;
	}

	/**
	 * The sponsored place that the ads screen shows, or null when there is none: [0] its picture,
	 * [1] the tap link "guide://poi/" and its name, [2] its name for the analytics, [3] its id.
	 */
	public final String[] getAds() {
		Cursor c = null;
		try {
			c = raw("select ZPICTURE, ZNAME, ZIDMTRIP from ZATTRACTION where ZFEATURED=1 order by ZPOPULARITYRANK desc limit 1");
			if (c != null && c.moveToFirst()) {
				return new String[] {c.getString(0), "guide://poi/" + c.getString(1), c.getString(1), c.getString(2)};
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * The places with the given columns, over the guide's joins and the extra joins, filtered as
	 * the lists are (search text, subject, categories); the rest of the where part and its order
	 * follow, with their values as parameters. Used by the storage query classes.
	 */
	public final Cursor queryPlaces(String joins, String[] columns, String search, int subject, ArrayList<Integer> categories,
			String rest, String... values) {
		ArrayList<String> args = attractionArgs();
		String where = listWhere(search, subject, categories, args);
		for (String value : values) {
			args.add(value);
		}
		return database.queryOrdered(attractionFrom() + joins, null, columns, where + rest, args.toArray(new String[0]), null);
	}

	// ---- around me ----

	private Cursor queryAround(org.mapsforge.a.a.a_2 here, String where, String limit, String... extra) {
		ArrayList<String> args = attractionArgs();
		for (String e : extra) {
			args.add(e);
		}
		String[] columns = here == null ? AttractionQueries.attractionRankedColumns
				: AttractionQueries.appendDistanceColumn(here.getLatitude(), here.getLongitude(), AttractionQueries.attractionRankedColumns);
		return database.queryOrdered(attractionFrom(), null, columns, where
				+ AttractionQueries.sortClauseWithDistance("distance", here, true) + (limit != null ? " limit " + limit : ""),
				args.toArray(new String[0]), null);
	}

	/**
	 * The subjects of the guide's places, one row each (the key that the lists take, symbol,
	 * colour), the subject of the place nearest to here first: around me shows a page per subject.
	 */
	public final Cursor queryNearby(org.mapsforge.a.a.a_2 here) {
		return raw("select ZSUBJECT.ZIDMTRIP as ZIDMTRIP, ZSUBJECT.ZSYMBOL as ZSYMBOL, ZSUBJECT.ZA_MAINCOLOR as ZA_MAINCOLOR, max("
				+ MtripUtils.buildAttractionFormula(here.getLatitude(), here.getLongitude()) + ") as nearest"
				+ " from ZATTRACTION join ZSUBJECT on ZATTRACTION.ZSUBJECT=ZSUBJECT.Z_PK where ZSUBJECT.ZVISIBLE=1"
				+ " group by ZSUBJECT.Z_PK order by nearest desc");
	}

	/** Places whose name holds the text, nearest to loc first. */
	public final Cursor searchAttractions(String text, org.mapsforge.a.a.a_2 loc) {
		String like = "%" + (text == null ? "" : text.trim()) + "%";
		return queryAround(loc, "(ZATTRACTION.ZNAME like ? or ZTRANSLATION.ZNAME like ?)", null, like, like);
	}

	/**
	 * The places of the subject (by its ZIDMTRIP; every subject for a non-positive key) within
	 * maxDistance metres of here, nearest first, with the subject's colour and symbol.
	 */
	public final Cursor queryPoisNear(int subjectId, org.mapsforge.a.a.a_2 here, double maxDistance) {
		ArrayList<String> args = attractionArgs();
		args.add(Double.toString(Math.cos(maxDistance / GeoUtils.EARTH_RADIUS)));
		if (subjectId > 0) {
			args.add(s(subjectId));
		}
		return database.queryOrdered(attractionFrom(), null, AttractionQueries.attractionDetailColumns,
				MtripUtils.buildAttractionFormula(here.getLatitude(), here.getLongitude()) + ">=cast(? as real)"
						+ (subjectId > 0 ? " and ZSUBJECT.ZIDMTRIP=?" : "")
						+ AttractionQueries.sortClauseWithDistance("distance", here, true),
				args.toArray(new String[0]), null);
	}

	/** The places of the subjects whose geofence is on, not notified yet, nearest first. */
	public final Cursor queryGeofenceAttractions(org.mapsforge.a.a.a_2 here) {
		return queryAround(here, GEOFENCE_WHERE, "100");
	}

	public final void setPoiVisited(boolean visited, int attractionId, int tripId) {
		setVisited(visited, attractionId, tripId);
	}

	/** Recomputes the places' used flags after the guide's data changed. */
	public final void refresh() {
		resetAttractionUsage();
	}

	/** The guide's PDF of the item is on this device. */
	public final boolean isDownloaded(int itemId) {
		return new java.io.File(StoragePaths.getInstance(context).getCurrentUserPath(context) + "/files/" + itemId + ".pdf").exists();
	}

	// ---- the browser's add / remove ----

	/** Adds the place to the trip's day and period, after the period's last visit. */
	public final boolean addToTrip(int attractionId, int dayNumber, int period, int tripId, ItemAccessChecker checker) {
		return addVisit(attractionId, dayNumber, period, -1, tripId, checker);
	}

	public final boolean addPoiToTrip(int attractionId, int dayNumber, int period, int tripId, ItemAccessChecker checker) {
		return addToTrip(attractionId, dayNumber, period, tripId, checker);
	}

	public final boolean isInCurrentDayPeriod(int attractionId, int dayNumber, int period, int tripId) {
		return visitExists(attractionId, dayNumber, period, tripId);
	}

	public final boolean removeFromTrip(int attractionId, int dayNumber, int period, boolean reorder, boolean notify,
			int tripId, boolean keepFlag, ItemAccessChecker checker) {
		return deleteVisit(attractionId, dayNumber, period, reorder, notify, tripId, keepFlag, checker);
	}

	/** Removes every visit of the place from the main trip. */
	public final boolean removeFromTrip(int attractionId) {
		boolean removed = delete("ZVISIT", "ZATTRACTION=? and ZTRIP=" + MAIN_TRIP, s(attractionId));
		updateDays(attractionId, null);
		return removed;
	}

	/** Makes the place the night's stay of the main trip's current day. */
	public final boolean addAccommodation(int attractionId, ItemAccessChecker checker) {
		DayPlan trip = getMainTrip();
		return addVisit(attractionId, trip.selectedDay, getAccommodationId(), -1, trip.dayNumber, checker);
	}

	/** Makes the place the night's stay of each day from the first to the last, both included. */
	public final boolean addAccommodation(int attractionId, int fromDay, int toDay, ItemAccessChecker checker) {
		DayPlan trip = getMainTrip();
		boolean added = true;
		for (int day = fromDay; day <= toDay; day++) {
			if (!visitExists(attractionId, day, getAccommodationId(), trip.dayNumber)) {
				added &= addVisit(attractionId, day, getAccommodationId(), -1, trip.dayNumber, checker);
			}
		}
		return added;
	}

	public final int getLocalPoiId(int idmtrip, String table) {
		return findPkOfIdmtrip(idmtrip, table);
	}

	public final int getLocalUserPoiId(int shareId, String table) {
		return getPkByShareId(shareId, table);
	}

	/** The guide's main city: label its name, code its product, description its picture. */
	public final PlaceLabel getCurrentCity(boolean any) {
		Cursor c = null;
		try {
			c = raw("select ZNAME, ZPRODUCTSKU, ZPICTURE from ZCITY order by ZISMAIN desc limit 1");
			if (c != null && c.moveToFirst()) {
				PlaceLabel city = new PlaceLabel();
				city.label = c.getString(0);
				city.code = c.getString(1);
				city.description = c.getString(2);
				return city;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** The main trip as a label: its name, and its key as code. */
	public final PlaceLabel getLabel(boolean any) {
		DayPlan trip = getMainTrip();
		if (trip.dayNumber <= 0) {
			return null;
		}
		PlaceLabel label = new PlaceLabel();
		label.label = trip.title;
		label.code = s(trip.dayNumber);
		return label;
	}

	/** A subject of this type holds places. */
	public final boolean hasPoisOfType(String type) {
		return exists("select 1 from ZATTRACTION join ZSUBJECT on ZATTRACTION.ZSUBJECT=ZSUBJECT.Z_PK where ZSUBJECT.ZTYPE=?", type);
	}

	public final boolean isSubjectEmpty(int subjectId) {
		return !exists("select 1 from ZATTRACTION where ZSUBJECT=" + SUBJECT_OF_KEY, s(subjectId));
	}

	/** The tour subject holds places. */
	public final boolean isTourAvailable(int subjectId) {
		return !isSubjectEmpty(subjectId);
	}

	/** The event subject holds places. */
	public final boolean isEventAvailable(int subjectId) {
		return !isSubjectEmpty(subjectId);
	}

	/** The guide has places of an event subject. */
	public final boolean hasSpecialEvent() {
		return hasPoisOfType("event");
	}

	/** Recomputes the places' used flags before the list is read again. */
	public final void refreshCache() {
		resetAttractionUsage();
	}

	/** The number of the user's favourite places, compared before and after a content update. */
	public final int getBookingSyncState() {
		return queryInt(0, "select count(*) from ZATTRACTION where ZFAVORITE=1");
	}

	/** Stores the favourites of the main trip again after a content update. */
	public final void refreshBookingSync() {
		exec("insert into ZPOIFAVORITE (ZFAVORITE, ZATTRACTION, ZTRIP, ZCREATEDAT) select 1, Z_PK, " + MAIN_TRIP
				+ ", ? from ZATTRACTION where ZFAVORITE=1 and Z_PK not in (select ZATTRACTION from ZPOIFAVORITE where ZTRIP=" + MAIN_TRIP + ")",
				System.currentTimeMillis());
	}

	/** Forgets which trips and items were shared, so everything is shared again. */
	public final void clearAllShareStates() {
		exec("update ZTRIP set ZIDSHARE=0, ZSHAREDAT=null");
		exec("update ZVISIT set ZIDSHARE=null");
		exec("update ZPOIVISIT set ZIDSHARE=null");
		exec("update ZUSERRATING set ZIDSHARE=null");
		exec("update ZREVIEW set ZIDSHARE=null");
	}

	/** The user's items not sent to the account yet. */
	public final int countPendingItems() {
		return queryInt(0, "select (select count(*) from ZTRIP where ZISTEMPLATE=0 and (ZIDSHARE is null or ZIDSHARE=0))"
				+ " + (select count(*) from ZUSERRATING where ZIDSHARE is null or ZIDSHARE=0)"
				+ " + (select count(*) from ZREVIEW where ZIDSHARE is null or ZIDSHARE=0)");
	}

	public final int countItemsToShare() {
		return countPendingItems();
	}

	/** The share ids of the user's trips kept on the account. */
	public final ArrayList<String> getSaveIds() {
		return queryStrings("select ZIDSHARE from ZTRIP where ZISTEMPLATE=0 and ZIDSHARE>0");
	}

	/** The place was suggested: it is not sent again. */
	public final void markAttractionSuggested(int attractionId, String picture) {
		exec("update ZATTRACTION set ZALREADYSUGGESTED=1 where Z_PK=?", attractionId);
	}

	/** Stores the user's review of the place (language of the app); true when stored. */
	public final boolean addReview(int attractionId, String text, Context context, boolean changed, ItemAccessChecker checker) {
		if (!changed) {
			return true;
		}
		clearValues();
		try {
			values.put("ZATTRACTION", attractionId);
			values.put("ZTEXT", text);
			// the reviewer's name, which the review form has just stored
			values.put("ZNAME", AppPreferences.getInstance(context).getAgencyInfo(context).caption);
			values.put("ZLANGUAGE", getLanguageCode2());
			values.putNull("ZIDSHARE");
			setUpdatedAt(true, values);
			// the review's date is kept in server seconds, as the users' reviews read it back (AppUtils2.toDate)
			values.put("ZCREATEDAT", AppUtils2.toServerSeconds(System.currentTimeMillis()));
			if (database.updateWithArgs("ZREVIEW", "ZATTRACTION=?", values, new String[] {s(attractionId)}) <= 0) {
				return database.insert("ZREVIEW", values) > 0;
			}
			return true;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/** The categories of the subject: _id, translated name, server id, symbol. */
	public final Cursor getCategories(int subjectId) {
		// 900000 stands for the accommodations (the trip's night), as in the lists
		boolean accommodation = subjectId == 900000;
		return raw("select ZCATEGORY.Z_PK as _id, " + AttractionQueries.categoryNameColumn() + ", ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP, ZCATEGORY.ZSYMBOL as ZSYMBOL"
				+ " from ZCATEGORY left join ZCATEGORYTRANSLATION on ZCATEGORYTRANSLATION.ZCATEGORY=ZCATEGORY.Z_PK and ZCATEGORYTRANSLATION.ZLANGUAGE=?"
				+ (accommodation ? " where ZCATEGORY.ZSUBJECT in (select Z_PK from ZSUBJECT where ZTYPE=?)" : " where ZCATEGORY.ZSUBJECT=" + SUBJECT_OF_KEY)
				+ " order by ZCATEGORY_ZNAME", getLanguageCode2(), accommodation ? "accommodation" : s(subjectId));
	}

	/** Same, the categories without places left out unless all is set. */
	public final Cursor getCategories(int subjectId, boolean all) {
		return all ? getCategories(subjectId)
				: raw("select ZCATEGORY.Z_PK as _id, " + AttractionQueries.categoryNameColumn() + ", ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP, ZCATEGORY.ZSYMBOL as ZSYMBOL"
				+ " from ZCATEGORY left join ZCATEGORYTRANSLATION on ZCATEGORYTRANSLATION.ZCATEGORY=ZCATEGORY.Z_PK and ZCATEGORYTRANSLATION.ZLANGUAGE=?"
				+ " where ZCATEGORY.ZSUBJECT=" + SUBJECT_OF_KEY + " and exists (select 1 from ZATTRACTION where ZATTRACTION.ZCATEGORY=ZCATEGORY.Z_PK) order by ZCATEGORY_ZNAME",
				getLanguageCode2(), s(subjectId));
	}

	/** The town areas holding places: the choices of the list's area filter. */
	public final Cursor queryDisplayOptions() {
		return raw("select distinct ZCITYAREA.Z_PK as _id, ZCITYAREA.ZNAME from ZCITYAREA join ZATTRACTION on ZATTRACTION.ZCITYAREA=ZCITYAREA.Z_PK");
	}

	/** The guide has sponsored (featured) places to show. */
	public final boolean hasAdvertising() {
		return exists("select 1 from ZATTRACTION where ZFEATURED=1");
	}

	/** Fetches the exchange rates of the guide's currencies from the update server. */
	public final boolean updateCurrencies(Context context) {
		return new com.velbevik.sync.Synchronisation(context, this).syncCurrency();
	}

	/** Fetches the places' popularity from the update server. */
	public final boolean updatePopularityRatings() {
		return new com.velbevik.sync.Synchronisation(context, this).syncPopularity();
	}

	// ---- a place's page ----

	/** The name of the town area of the place, translated. */
	public final String getAttractionAreaName(int id) {
		return queryString("select " + AttractionQueries.translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME")
				+ " from ZATTRACTION join ZCITYAREA on ZATTRACTION.ZCITYAREA=ZCITYAREA.Z_PK left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.ZCITYAREA=ZCITYAREA.Z_PK and ZCITYAREATRANSLATION.ZLANGUAGE=? where ZATTRACTION.Z_PK=?",
				getLanguageCode2(), s(id));
	}

	public final String getDescriptionHtml(int id, String language) {
		return getDescription(id, language);
	}

	/** The guide's key in the share links. */
	public final String getGuideId() {
		return getNormalizedSku();
	}

	/** The user's review of the place. */
	public final com.velbevik.model.PoiComment getReview(int attractionId) {
		return loadAttractionReview(attractionId);
	}

	/** The place's visible sources: the source type's name to its url. */
	public final HashMap<String, String> getSources(int id) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor c = null;
		try {
			c = raw("select ZSOURCETYPE.ZNAME, ZSOURCE.ZURL from ZSOURCE join ZSOURCETYPE on ZSOURCE.ZSOURCETYPE=ZSOURCETYPE.Z_PK where ZSOURCETYPE.ZVISIBLE=1 and ZSOURCE.ZPOI=?", s(id));
			while (c != null && c.moveToNext()) {
				map.put(c.getString(0), c.getString(1));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return map;
	}

	/** The most popular places of the same subject as the place. */
	public final ArrayList<Poi> getTopAttractions(int attractionId) {
		ArrayList<Poi> list = new ArrayList<Poi>();
		Cursor c = getPopularAttractions(attractionId);
		try {
			while (c != null && c.moveToNext()) {
				list.add(getPoi(c.getInt(c.getColumnIndex("_id"))));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** The place with this server id (the places shared by other users). */
	public final Cursor getSharedPoiCursor(int idmtrip) {
		ArrayList<String> args = attractionArgs();
		args.add(s(idmtrip));
		return database.queryOrdered(attractionFrom(), null, AttractionQueries.attractionRankedColumns,
				"ZATTRACTION.ZIDMTRIP=?", args.toArray(new String[0]), null);
	}

	/** The picture of the place with this server id. */
	public final String getPoiVisitPictureLink(int idmtrip) {
		return queryString("select ZPICTURE.ZIMAGEFILENAME from ZPICTURE join ZATTRACTION on ZPICTURE.ZATTRACTION=ZATTRACTION.Z_PK where ZATTRACTION.ZIDMTRIP=? order by ZPICTURE.ZPOSITION limit 1", s(idmtrip));
	}

	/** The name of the place (a coupon's title), which the map's balloon shows as its title. */
	public final String getImageName(int attractionId) {
		return getAttractionName(attractionId);
	}

	/** The caption (its author's credit) of the picture. */
	public final String getPictureCredit(String fileName) {
		return getPictureCaption(fileName);
	}

	public final PoiItem getPoiItem(String fileName, int attractionId, boolean any) {
		return loadPicture(fileName, attractionId, any);
	}

	/** The server id of the place. */
	public final int getPoiAttribute(int id, String table) {
		return queryInt(-1, "select ZIDMTRIP from " + table + " where Z_PK=?", s(id));
	}

	/** Sets the server id of the place; "" drops its link to the server's copy. */
	public final void setPoiAttribute(int id, String value) {
		clearValues();
		try {
			values.put("ZIDMTRIP", value);
			database.updateWithArgs("ZATTRACTION", "Z_PK=?", values, new String[] {s(id)});
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
	}

	/** The first place of the subject, by name. */
	public final Poi getPoiBySubject(int subjectId) {
		return getPoi(queryInt(-1, "select Z_PK from ZATTRACTION where ZSUBJECT=" + SUBJECT_OF_KEY + " order by ZNAME limit 1", s(subjectId)));
	}

	/** The start of a route: the night's stay of the main trip. */
	public final Poi getCurrentPoi() {
		return loadCurrentAccommodation();
	}

	/** A box of about 1 km around the place. */
	public final MapArea getPoiMapArea(Poi poi, boolean wide) {
		double d = wide ? 0.05 : 0.01;
		return withZoom(new MapArea(poi.getLatitude() - d, poi.getLatitude() + d, poi.getLongitude() - d, poi.getLongitude() + d));
	}

	public final MapArea getMapArea(boolean mainOnly, boolean create) {
		return findBoundingBoxTile(false, mainOnly, create);
	}

	/** The box of the guide's city that holds the point, or null. */
	public final MapArea getBoundingBoxAt(org.mapsforge.a.a.a_2 point, boolean any) {
		return readArea("?>ZMINLAT and ?<=ZMAXLAT and ?>ZMINLON and ?<=ZMAXLON", String.valueOf(point.getLatitude()),
				String.valueOf(point.getLatitude()), String.valueOf(point.getLongitude()), String.valueOf(point.getLongitude()));
	}

	/** The guide covers its main city only. */
	public final boolean isMainOnly() {
		return queryInt(0, "select count(*) from ZCITY") == 1;
	}

	public final boolean hasFavorites() {
		return hasFavoriteAttractions();
	}

	public final boolean hasMultipleCategories2(int subjectId) {
		return queryInt(0, "select count(*) from ZCATEGORY where ZSUBJECT=" + SUBJECT_OF_KEY, s(subjectId)) > 1;
	}

	public final boolean isAttractionInActiveTrip(int attractionId) {
		return isPlanned(attractionId);
	}

	/** The users' reviews of the place, newest first. */
	public final Cursor queryUserReviews(int attractionId) {
		return raw("select ZREVIEW.Z_PK as _id, ZREVIEW.ZNAME as ZREVIEW_ZNAME, ZREVIEW.ZTEXT as ZREVIEW_ZTEXT, ZREVIEW.ZLANGUAGE, ZREVIEW.ZCREATEDAT as ZCREATEDAT, ZREVIEW.ZUPDATEDAT,"
				+ " ZSOURCETYPE.ZIDMTRIP as ZSOURCETYPE_ZIDMTRIP from ZREVIEW left join ZSOURCE on ZSOURCE.ZREVIEW=ZREVIEW.Z_PK left join ZSOURCETYPE on ZSOURCE.ZSOURCETYPE=ZSOURCETYPE.Z_PK"
				+ " where ZREVIEW.ZATTRACTION=? order by ZREVIEW.ZUPDATEDAT desc", s(attractionId));
	}

	/** The places of the tour subjects, by name. */
	public final Cursor queryTourActivities() {
		ArrayList<String> args = attractionArgs();
		return database.queryOrdered(attractionFrom(), null, AttractionQueries.attractionRankedColumns,
				"ZSUBJECT.ZTYPE='tour'" + AttractionQueries.sortClause("name"), args.toArray(new String[0]), null);
	}

	// ---- the trip's days ----

	public final DayPlan getCurrentDayPlan() {
		return getMainTrip();
	}

	public final DayPlan loadDayPlan(boolean template) {
		return getMainTrip();
	}

	public final DayPlan loadDayPlan(boolean create, boolean active, boolean main) {
		return queryTrip(create, active, main);
	}

	public final boolean saveDayPlan(DayPlan plan, boolean main) {
		return saveTrip(plan, main);
	}

	/** Makes the trip of this key the main one. */
	public final boolean setSelectedDay(int tripId, boolean template) {
		return setMainTrip(tripId, template);
	}

	public final boolean updateCurrentDayNumber(int dayNumber, int tripId, int shareId) {
		return updateMapState(dayNumber, tripId, shareId);
	}

	/** The main trip has visits on the day. */
	public final boolean isDayScheduled(int dayNumber) {
		return exists("select 1 from ZVISIT where ZDAYNUMBER=? and ZTRIP=" + MAIN_TRIP, s(dayNumber));
	}

	/**
	 * The periods of a trip day, as the day page reads them: 0 the period, 1 whether it holds the
	 * day's accommodation, 7 its name.
	 */
	public final Cursor getTripVisits() {
		return raw("select ZIDMTRIP, ZISACCOMMODATION, ZPOSITION, Z_PK, ZALLOWTRIP, null, null, ZNAME from ZPERIODTYPE order by ZPOSITION");
	}

	/** The main trip's visits with their places, day after day. */
	public final Cursor getMainTripVisits() {
		ArrayList<String> args = attractionArgs();
		return database.queryOrdered(attractionFrom() + " join ZVISIT on ZVISIT.ZATTRACTION=ZATTRACTION.Z_PK and ZVISIT.ZTRIP=" + MAIN_TRIP,
				null, AttractionQueries.concatColumns(AttractionQueries.attractionVisitOrderColumns, "ZVISIT.ZDAYNUMBER as ZVISIT_ZDAYNUMBER"),
				null, args.toArray(new String[0]), "ZVISIT.ZDAYNUMBER, ZVISIT.ZPERIODTYPE, ZVISIT.ZORDERINPERIOD");
	}

	/** The key of the main trip's first visit of the place, or -1. */
	public final int getVisitIdAt(int attractionId) {
		return queryInt(-1, "select Z_PK from ZVISIT where ZATTRACTION=? and ZTRIP=" + MAIN_TRIP + " order by ZDAYNUMBER, ZPERIODTYPE, ZORDERINPERIOD limit 1",
				s(attractionId));
	}

	/** The key of the place's visit on that day and period of the trip, or -1. */
	public final int getVisitId(int attractionId, int dayNumber, int period, int tripId) {
		return queryInt(-1, "select Z_PK from ZVISIT where ZATTRACTION=? and ZDAYNUMBER=? and ZPERIODTYPE=? and ZTRIP=?",
				s(attractionId), s(dayNumber), s(period), s(tripId));
	}

	public final boolean setVisitDayNumber(int visitId, int dayNumber) {
		clearValues();
		try {
			values.put("ZDAYNUMBER", dayNumber);
			setUpdatedAt(false, values);
			return database.updateWithArgs("ZVISIT", "Z_PK=?", values, new String[] {s(visitId)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	public final boolean setVisitPeriodType(int visitId, int period) {
		clearValues();
		try {
			values.put("ZPERIODTYPE", period);
			setUpdatedAt(false, values);
			return database.updateWithArgs("ZVISIT", "Z_PK=?", values, new String[] {s(visitId)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/** The periods where places of the subject can be visited. */
	public final java.util.List<Integer> getPeriodTypeIds(int subjectId) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String key : queryStrings("select ZIDMTRIP from ZPERIODTYPE where ZALLOWTRIP=1 order by ZPOSITION")) {
			list.add(Integer.valueOf(key));
		}
		return list;
	}

	public final String getPeriodTypeName(Integer period) {
		return queryString("select ZNAME from ZPERIODTYPE where ZIDMTRIP=?", String.valueOf(period));
	}

	// ---- general information (articles) ----

	/** Articles whose title holds the text. */
	public final Cursor getTitleSearchCursor(String text) {
		return raw("select Z_PK as _id, ZNAME, ZIDMTRIP, ZPARENT from ZARTICLE where ZNAME like ? order by ZNAME", "%" + text + "%");
	}

	/** Articles whose text holds the text. */
	public final Cursor getSearchCursor(String text) {
		return raw("select distinct ZARTICLE.Z_PK as _id, ZARTICLE.ZNAME, ZARTICLE.ZIDMTRIP, ZARTICLE.ZPARENT from ZARTICLE join ZDESCRIPTION on ZDESCRIPTION.ZARTICLE=ZARTICLE.Z_PK where ZDESCRIPTION.ZTEXTHTML like ? order by ZARTICLE.ZNAME",
				"%" + text + "%");
	}

	/** The sub-articles of the article. */
	public final Cursor getArticleCursor(String parentId) {
		return raw("select Z_PK as _id, ZNAME, ZIDMTRIP, ZPARENT from ZARTICLE where ZPARENT=? order by ZPOSITION", parentId);
	}

	public final ArrayList<Record> getRecordsByParentId(String parentId) {
		return getSubArticles(parentId);
	}

	public final boolean hasRecord(int articleId) {
		return hasSubArticles(s(articleId));
	}

	public final boolean hasRecordKey(String articleId) {
		return exists("select 1 from ZDESCRIPTION where ZARTICLE=?", articleId);
	}

	public final ItemDetails getItemDetailsById(int articleId) {
		return getArticle(articleId);
	}

	/** The key of the article with this server id, or the key itself when it is one. */
	public final int resolveArticleId(int articleId) {
		int key = findPkOfIdmtrip(articleId, "ZARTICLE");
		return key > 0 ? key : articleId;
	}

	/** A picture: by its key when byId is set, else by its file name. */
	public final PoiItem getPictureInfo(String fileName, int pictureId, boolean byId) {
		if (byId) {
			return loadPicture(queryString("select ZIMAGEFILENAME from ZPICTURE where Z_PK=?", s(pictureId)), -1, false);
		}
		return loadPicture(fileName, -1, false);
	}

	public final PoiItem query(String fileName, int pictureId, boolean byId) {
		return getPictureInfo(fileName, pictureId, byId);
	}

	/** Removes the main trip's visits after its last day. */
	public final boolean deleteVisitsAfter(double dayCount, int tripId) {
		boolean removed = delete("ZVISIT", "ZDAYNUMBER>? and ZTRIP=?", s((int) dayCount), s(tripId));
		resetAttractionUsage();
		return removed;
	}

	/** Shares are kept for later (the saved items list has something to show). */
	public final boolean isShared() {
		return !getPosts().isEmpty();
	}

	/** Removes the trip and its visits. */
	public final boolean deleteTrip(int tripId) {
		delete("ZVISIT", "ZTRIP=?", s(tripId));
		boolean removed = delete("ZTRIP", "Z_PK=?", s(tripId));
		resetAttractionUsage();
		return removed;
	}

	/** The keys of the places of the main trip. */
	public final Integer[] getTripRange() {
		ArrayList<Integer> keys = new ArrayList<Integer>();
		for (String key : queryStrings("select distinct ZATTRACTION from ZVISIT where ZTRIP=" + MAIN_TRIP)) {
			keys.add(Integer.valueOf(key));
		}
		return keys.toArray(new Integer[0]);
	}

	// ---- pickers and lists ----

	/** The categories of the subject for the filter picker: _id, name, server id, symbol. */
	public final Cursor querySubjectItems(int subjectId) {
		return getCategories(subjectId, false);
	}

	/** The categories holding places, for the list's display filter (CheckListDialog): name, server id. */
	public final Cursor getSubjectItems(int subjectId) {
		return raw("select " + AttractionQueries.categoryNameColumn() + ", ZCATEGORY.ZIDMTRIP as ZCATEGORY_ZIDMTRIP"
				+ " from ZCATEGORY left join ZCATEGORYTRANSLATION on ZCATEGORYTRANSLATION.ZCATEGORY=ZCATEGORY.Z_PK and ZCATEGORYTRANSLATION.ZLANGUAGE=?"
				+ " where ZCATEGORY.ZSUBJECT=" + SUBJECT_OF_KEY + " and exists (select 1 from ZATTRACTION where ZATTRACTION.ZCATEGORY=ZCATEGORY.Z_PK) order by ZCATEGORY_ZNAME",
				getLanguageCode2(), s(subjectId));
	}

	/** The town areas holding places of the subject (every subject for a non-positive key). */
	public final Cursor queryCities(int subjectId) {
		return raw("select distinct ZCITYAREA.Z_PK as _id, " + AttractionQueries.translatedOrDefault("ZCITYAREATRANSLATION.zname", "ZCITYAREA.ZNAME")
				+ " as ZCITYAREA_ZNAME, ZCITYAREA.ZIDMTRIP as ZIDMTRIP from ZCITYAREA join ZATTRACTION on ZATTRACTION.ZCITYAREA=ZCITYAREA.Z_PK"
				+ " left join ZCITYAREATRANSLATION on ZCITYAREATRANSLATION.ZCITYAREA=ZCITYAREA.Z_PK and ZCITYAREATRANSLATION.ZLANGUAGE=?"
				+ " where cast(? as integer)<=0 or ZATTRACTION.ZSUBJECT=" + SUBJECT_OF_KEY + " order by ZCITYAREA_ZNAME", getLanguageCode2(), s(subjectId), s(subjectId));
	}

	/** The accommodation places (the subjects of type accommodation); the key is the list's subject. */
	public final Cursor queryAccommodations(int subjectKey) {
		ArrayList<String> args = attractionArgs();
		return database.queryOrdered(attractionFrom(), null, AttractionQueries.attractionRankedColumns,
				"ZSUBJECT.ZTYPE='accommodation'" + AttractionQueries.sortClause("name"), args.toArray(new String[0]), null);
	}

	/** The periods of a day for the trip list: _id, name. */
	public final Cursor getGuidePeriodTypes() {
		return raw("select ZIDMTRIP as _id, ZNAME as ZPERIODTYPE_ZNAME, ZALLOWTRIP from ZPERIODTYPE order by ZPOSITION");
	}

	/** The guide's main city (the map's centre) as a place. */
	public final Poi getCenterPoi() {
		Cursor c = null;
		try {
			c = raw("select Z_PK, ZNAME, ZLATITUDE, ZLONGITUDE from ZCITY order by ZISMAIN desc limit 1");
			if (c != null && c.moveToFirst()) {
				Poi poi = new Poi(-c.getInt(0));
				poi.name = c.getString(1);
				poi.setLatitude(c.getDouble(2));
				poi.setLongitude(c.getDouble(3));
				return poi;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** Makes the city of this key the main one. */
	public final boolean setMainCity(boolean downloaded, int cityId) {
		exec("update ZCITY set ZISMAIN=case when Z_PK=? then 1 else 0 end", cityId);
		return true;
	}

	/** The main city becomes the first of the guide again when none is main. */
	public final void resetMainCity() {
		exec("update ZCITY set ZISMAIN=1 where Z_PK=(select min(Z_PK) from ZCITY) and not exists (select 1 from ZCITY where ZISMAIN=1)");
	}

	/** Moves the main trip's visits of one day to another, and back. */
	public final boolean swapVisitDays(int day, int otherDay) {
		exec("update ZVISIT set ZDAYNUMBER=case when ZDAYNUMBER=? then ? else ? end where ZDAYNUMBER in (?,?) and ZTRIP=" + MAIN_TRIP,
				day, otherDay, day, day, otherDay);
		return true;
	}

	/** Stores the user's correction of a place, sent by the next sync; true when stored. */
	public final Boolean saveCorrection(int idmtrip, String text, int field) {
		clearValues();
		try {
			values.put("ZATTRACTION", findPkOfIdmtrip(idmtrip, "ZATTRACTION"));
			values.put("ZFIELD", String.valueOf(field));
			values.put("ZVALUE", text);
			values.put("ZCREATEDAT", System.currentTimeMillis());
			return database.insert("ZPOICORRECTION", values) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/** Stores the place's picture (cover) and gives the place back. */
	public final Poi updatePoi(Poi poi) {
		clearValues();
		try {
			values.put("ZPICTURE", poi.imageUrl);
			setUpdatedAt(false, values);
			database.updateWithArgs("ZATTRACTION", "Z_PK=?", values, new String[] {s(poi.dbId)});
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
		return poi;
	}

	/** The places the coupons of the place apply to; groupName is the coupon's title. */
	public final ArrayList<Poi> getCouponAttractions(int attractionId) {
		ArrayList<Poi> list = new ArrayList<Poi>();
		Cursor c = null;
		try {
			c = raw("select ZATTRACTION, ZTITLE from ZCOUPON where ZATTRACTION=? and (ZENDDATE is null or ZENDDATE>=?)", s(attractionId),
					String.valueOf(System.currentTimeMillis()));
			while (c != null && c.moveToNext()) {
				Poi poi = getPoi(c.getInt(0));
				if (poi != null) {
					poi.groupName = c.getString(1);
					list.add(poi);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	// ---- posts kept for a later share (the saved items list) ----

	private android.content.SharedPreferences posts() {
		return context.getSharedPreferences("saved_posts_" + guideKey, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps a share that could not go out now, under "post_" + key, with its parameters as JSON;
	 * the saved items list shares or deletes it later. The same key replaces the earlier post.
	 */
	public final void savePost(String key, Bundle params) {
		posts().edit().putString("post_" + key, AppUtils.bundleToJson(params).toString()).apply();
	}

	/** The kept posts: id is the JSON of the parameters, type the "post_" key. */
	public final ArrayList<com.velbevik.view.SavedItem> getPosts() {
		ArrayList<com.velbevik.view.SavedItem> list = new ArrayList<com.velbevik.view.SavedItem>();
		for (java.util.Map.Entry<String, ?> entry : new java.util.TreeMap<String, Object>(posts().getAll()).entrySet()) {
			if (!entry.getKey().startsWith("post_") || !(entry.getValue() instanceof String)) {
				continue;
			}
			try {
				org.json.JSONObject json = new org.json.JSONObject((String) entry.getValue());
				com.velbevik.view.SavedItem item = new com.velbevik.view.SavedItem();
				item.id = json.toString();
				item.type = entry.getKey();
				item.name = json.optString("name", json.optString("message", json.optString("picture_local")));
				// the row loads the photo from the journal's pictures when the post says it is a journal entry
				item.hasPhoto = json.optBoolean("is_journal_entry");
				item.photoUrl = json.has("picture_local") ? json.optString("picture_local") : json.optString("picture", null);
				list.add(item);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		return list;
	}

	public final void deleteSavedItem(String type) {
		posts().edit().remove(type).apply();
	}

	// ---- licence ----

	/** Nothing in the guide data records a licence for the feature: not licensed. */
	public final boolean isLicenseValid(String featureCode) {
		return false;
	}

	/** Nothing in the guide data records a purchase: not premium. */
	public final boolean isPremium() {
		return false;
	}

	/** Access to the private places needs the premium guide. */
	public final boolean hasAccess() {
		return isPremium();
	}

	// ---- guide state ----

	/** [0] the guide has sponsored places (the ads open), [1] the user has trips in it (the trip list opens). */
	public final Boolean[] getPublicityFlags() {
		return new Boolean[] {hasAdvertising(), exists("select 1 from ZTRIP where ZISTEMPLATE=0")};
	}

	/** True when the account has no voyage stored: the trip is edited freely. */
	public final Boolean getAccountFlag() {
		TripDao trips = new TripDao(context);
		try {
			return !trips.hasVoyage();
		} finally {
			trips.release();
		}
	}

	/** The document of the article is downloaded as [article].pdf in the user's files. */
	public final boolean isBookingSynced(int articleId) {
		return new java.io.File(StoragePaths.getInstance(context).getCurrentUserPath(context) + "/files/" + articleId + ".pdf").exists();
	}

	/** The place's position, or null when there is no such place. */
	public final org.mapsforge.a.a.a_2 getPoiLocation(int attractionId) {
		Cursor c = null;
		try {
			c = raw("select ZLATITUDE, ZLONGITUDE from ZATTRACTION where Z_PK=?", s(attractionId));
			if (c != null && c.moveToFirst()) {
				return new org.mapsforge.a.a.a_2(c.getDouble(0), c.getDouble(1));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** Links to this app (its store id) reload the guide instead of opening a store page. */
	public final String getDestinationUrl() {
		return "id=" + context.getPackageName();
	}

	// ---- the trip's days ----

	/** The days of the main trip's schedule: its last day with a visit, at least one. */
	public final int getDayCount() {
		return Math.max(1, queryInt(1, "select max(ZDAYNUMBER) from ZVISIT where ZTRIP=" + MAIN_TRIP));
	}

	/**
	 * The period picked on the trip's "Set period" becomes the trip's current period, where the
	 * places added next go; the current day stays.
	 */
	public final boolean removeDayAt(int period, int tripId, int shareId) {
		return updateDayPlan(readTrip("Z_PK=?", s(tripId)).selectedDay, period, tripId, shareId);
	}

	// ---- map markers ----

	/** The subjects with their server id, whether the user shows them on the map, colour and symbol. */
	public final Cursor getMapPoisCursor() {
		return raw("select ZIDMTRIP, ZSHOW_ON_MAP, ZA_MAINCOLOR, ZSYMBOL from ZSUBJECT order by ZPOSITION");
	}

	/** Shows or hides the subject's places on the map (the routing options' toggles). */
	public final void setSubjectEnabled(int subjectIdmtrip, boolean enabled) {
		exec("update ZSUBJECT set ZSHOW_ON_MAP=? where ZIDMTRIP=?", enabled ? 1 : 0, subjectIdmtrip);
	}

	/**
	 * Adds a marker for each placed place of the subject of this server id (only the favourites
	 * when favoritesOnly); the snippet is "place key,rating,subject,main colour,symbol". Returns
	 * the marker of the selected place when it is among them, else null.
	 */
	public final com.google.android.gms.maps.model.MarkerOptions createPoiMarker(int subjectId,
			ArrayList<com.google.android.gms.maps.model.MarkerOptions> markers, boolean favoritesOnly,
			com.google.android.gms.maps.model.BitmapDescriptor icon, int selectedId) {
		com.google.android.gms.maps.model.MarkerOptions selected = null;
		Cursor c = null;
		try {
			c = raw("select ZATTRACTION.Z_PK, ZATTRACTION.ZNAME, ZATTRACTION.ZLATITUDE, ZATTRACTION.ZLONGITUDE, ZATTRACTION.ZRATING, ZSUBJECT.ZIDMTRIP, ZSUBJECT.ZA_MAINCOLOR, ZSUBJECT.ZSYMBOL"
					+ " from ZATTRACTION join ZSUBJECT on ZATTRACTION.ZSUBJECT=ZSUBJECT.Z_PK where ZSUBJECT.ZIDMTRIP=? and (cast(? as integer)=0 or ZATTRACTION.ZFAVORITE=1)"
					+ " and ZATTRACTION.ZLATITUDE is not null and ZATTRACTION.ZLONGITUDE is not null", s(subjectId), favoritesOnly ? "1" : "0");
			while (c != null && c.moveToNext()) {
				com.google.android.gms.maps.model.MarkerOptions marker = new com.google.android.gms.maps.model.MarkerOptions()
						.position(new com.google.android.gms.maps.model.LatLng(c.getDouble(2), c.getDouble(3))).icon(icon).title(c.getString(1))
						.snippet(c.getInt(0) + "," + c.getFloat(4) + "," + c.getInt(5) + "," + AppUtils.parseColorOrZero(c.getString(6)) + "," + c.getString(7));
				markers.add(marker);
				if (c.getInt(0) == selectedId) {
					selected = marker;
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return selected;
	}

	/** A marker for each of the user's own pictures placed at a place. */
	public final void addPictureMarkers(ArrayList<com.google.android.gms.maps.model.MarkerOptions> markers,
			com.google.android.gms.maps.model.BitmapDescriptor icon) {
		Cursor c = null;
		try {
			c = raw("select ZATTRACTION.Z_PK, ZATTRACTION.ZNAME, ZATTRACTION.ZLATITUDE, ZATTRACTION.ZLONGITUDE, ZPICTURE.ZIMAGEFILENAME from ZPICTURE"
					+ " join ZATTRACTION on ZPICTURE.ZATTRACTION=ZATTRACTION.Z_PK where ZPICTURE.ZISUSER=1 and ZATTRACTION.ZLATITUDE is not null");
			while (c != null && c.moveToNext()) {
				markers.add(new com.google.android.gms.maps.model.MarkerOptions()
						.position(new com.google.android.gms.maps.model.LatLng(c.getDouble(2), c.getDouble(3))).icon(icon).title(c.getString(1))
						.snippet(c.getInt(0) + ",0,900002,0," + c.getString(4)));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** The marker of the place for the map's balloon: title, category, rating and picture. */
	public final com.velbevik.model.PoiMarker getPoiMarker(int attractionId) {
		Poi poi = getPoi(attractionId);
		if (poi == null) {
			return null;
		}
		com.velbevik.model.PoiMarker marker = new com.velbevik.model.PoiMarker(poi);
		marker.title = poi.name;
		marker.category = poi.groupName;
		marker.rating = (float) poi.rating;
		marker.hasRating = poi.rating > 0;
		marker.subtitle = poi.imageUrl;
		return marker;
	}

	/** The map's items: every placed place, with its subject's symbol and colour. */
	public final ArrayList<com.velbevik.osm.items.MapItem> getMapItems() {
		ArrayList<com.velbevik.osm.items.MapItem> items = new ArrayList<com.velbevik.osm.items.MapItem>();
		loadPois(null, items, null, null);
		return items;
	}

	/** The server ids of the subjects the user shows on the map. */
	public final Cursor openCursor() {
		return raw("select ZIDMTRIP from ZSUBJECT where ZSHOW_ON_MAP=1");
	}

	public final void loadPois(org.mapsforge.a.a.a_2 center, java.util.List items, Object map) {
		loadPois(center, items, map, null);
	}

	/**
	 * Adds the placed places nearest the centre (100 at most; all of them without a centre) to
	 * items as map items, only those of the given subjects when subjects is not null.
	 */
	public final void loadPois(org.mapsforge.a.a.a_2 center, java.util.List items, Object map,
			ArrayList<Integer> subjects) {
		StringBuilder where = new StringBuilder("ZATTRACTION.ZLATITUDE is not null and ZATTRACTION.ZLONGITUDE is not null");
		ArrayList<String> extra = new ArrayList<String>();
		if (subjects != null) {
			where.append(" and ZSUBJECT.ZIDMTRIP in (-1");
			for (Integer subject : subjects) {
				where.append(",?");
				extra.add(String.valueOf(subject));
			}
			where.append(")");
		}
		Cursor c = null;
		try {
			c = queryAround(center, where.toString(), center != null ? "100" : null, extra.toArray(new String[0]));
			while (c != null && c.moveToNext()) {
				com.velbevik.osm.items.MapItem item = new com.velbevik.osm.items.MapItem(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")),
						c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
				item.poiId = c.getInt(c.getColumnIndex("_id"));
				item.id = item.poiId;
				item.title = c.getString(c.getColumnIndex("ZA_ZNAME"));
				item.subjectId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
				item.symbol = item.iphoneId = c.getString(c.getColumnIndex("ZSYMBOL"));
				item.rating = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
				item.hasRating = item.rating > 0;
				item.category = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
				// the subject's type: "coupon" for a coupon, which the map shows and opens as one
				item.kind = c.getString(c.getColumnIndex("ZTYPE"));
				items.add(item);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	/** Whether adding a place to this period closes the add screen (a period of one place, the night's). */
	public final boolean isCloseAddAfterSelection(int period) {
		return exists("select 1 from ZPERIODTYPE where ZIDMTRIP=? and ZCLOSEADDAFTERSELECTION=1", s(period));
	}

	// ---- moving visits within a day ----

	/** Puts the place's visit of that day into the period, at the order. */
	public final boolean setVisitAttraction(int attractionId, int order, int tripId, int period, int dayNumber) {
		clearValues();
		try {
			values.put("ZORDERINPERIOD", order);
			values.put("ZPERIODTYPE", period);
			setUpdatedAt(false, values);
			return database.updateWithArgs("ZVISIT", "ZATTRACTION=? and ZTRIP=? and ZDAYNUMBER=?", values,
					new String[] {s(attractionId), s(tripId), s(dayNumber)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	public final boolean isAttractionInVisit(int attractionId, int tripId, int period, int dayNumber) {
		return visitExists(attractionId, dayNumber, period, tripId);
	}

	/** The highest order in the period of that day, 0 when it is empty. */
	public final int getMaxOrderInPeriod(int tripId, int period, int dayNumber) {
		return queryInt(0, "select max(ZORDERINPERIOD) from ZVISIT where ZTRIP=? and ZPERIODTYPE=? and ZDAYNUMBER=?", s(tripId), s(period), s(dayNumber));
	}

	/** Moves the place's visit from one period of the day to another, at the order. */
	public final boolean updateVisitPeriod(int attractionId, int order, int tripId, int period, int fromPeriod, int dayNumber) {
		clearValues();
		try {
			values.put("ZORDERINPERIOD", order);
			values.put("ZPERIODTYPE", period);
			setUpdatedAt(false, values);
			return database.updateWithArgs("ZVISIT", "ZATTRACTION=? and ZTRIP=? and ZPERIODTYPE=? and ZDAYNUMBER=?", values,
					new String[] {s(attractionId), s(tripId), s(fromPeriod), s(dayNumber)}) > 0;
		} catch (Throwable e) {
			AppUtils.logException(e, false);
			return false;
		} finally {
			clearValues();
		}
	}

	/** Moves every visit of the period one place down, so order 1 is free. */
	public final void renumberVisits(int tripId, int period, int dayNumber) {
		exec("update ZVISIT set ZORDERINPERIOD=ZORDERINPERIOD+1 where ZTRIP=? and ZPERIODTYPE=? and ZDAYNUMBER=?", tripId, period, dayNumber);
	}

	/** The user's activity: {cities visited, places visited, reviews written, pictures given}. */
	public final Integer[] getSuggestionCounts() {
		return new Integer[] {
				queryInt(0, "select count(distinct ZATTRACTION.ZCITY) from ZPOIVISIT join ZATTRACTION on ZPOIVISIT.ZATTRACTION=ZATTRACTION.Z_PK where ZPOIVISIT.ZVISITED=1"),
				queryInt(0, "select count(distinct ZATTRACTION) from ZPOIVISIT where ZVISITED=1"),
				queryInt(0, "select count(*) from ZREVIEW"),
				queryInt(0, "select count(*) from ZPICTURE where ZISUSER=1")};
	}

	// ---- streets ----

	/** The streets whose name holds the text: _id and ZNAME. */
	public final Cursor searchStreets(String text) {
		return raw("select Z_PK as _id, ZNAME from ZSTREET where ZNAME like ? order by ZNAME COLLATE NOCASE", "%" + (text == null ? "" : text.trim()) + "%");
	}

	/** The street's line: the placed places on it (ZATTRACTION.ZSTREET), west to east. */
	public final ArrayList<ArrayList<org.mapsforge.a.a.a_2>> getStreet(int streetId, Context context) {
		ArrayList<ArrayList<org.mapsforge.a.a.a_2>> lines = new ArrayList<ArrayList<org.mapsforge.a.a.a_2>>();
		ArrayList<org.mapsforge.a.a.a_2> line = new ArrayList<org.mapsforge.a.a.a_2>();
		Cursor c = null;
		try {
			c = raw("select ZLATITUDE, ZLONGITUDE from ZATTRACTION where ZSTREET=(select ZNAME from ZSTREET where Z_PK=?)"
					+ " and ZLATITUDE is not null and ZLONGITUDE is not null order by ZLONGITUDE, ZLATITUDE", s(streetId));
			while (c != null && c.moveToNext()) {
				line.add(new org.mapsforge.a.a.a_2(c.getDouble(0), c.getDouble(1)));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		if (!line.isEmpty()) {
			lines.add(line);
		}
		return lines;
	}

	/** The street as a place: its name, at the middle of its places; null without any. */
	public final Poi getStreetPoi(int streetId, Context context) {
		ArrayList<ArrayList<org.mapsforge.a.a.a_2>> lines = getStreet(streetId, context);
		if (lines.isEmpty()) {
			return null;
		}
		ArrayList<org.mapsforge.a.a.a_2> line = lines.get(0);
		Poi poi = new Poi(-1);
		poi.name = getStreetName(streetId);
		poi.setLatitude(line.get(line.size() / 2).getLatitude());
		poi.setLongitude(line.get(line.size() / 2).getLongitude());
		return poi;
	}
	/** The main trip's accommodation as a trip item (name, area, place key), or null. */
	public final com.velbevik.model.TripItem getAccommodation() {
		Poi poi = loadCurrentAccommodation();
		if (poi == null) {
			return null;
		}
		com.velbevik.model.TripItem item = new com.velbevik.model.TripItem();
		item.name = poi.name;
		item.description = poi.district;
		item.poiId = poi.dbId;
		return item;
	}

	/** How to reach the place for a booking: its e-mail, phone and web site; null without the place. */
	public final com.velbevik.model.ContactInfo getBookingInfo(int attractionId) {
		Cursor c = null;
		try {
			c = raw("select ZEMAIL, ZPHONE, ZHOMEPAGE from ZATTRACTION where Z_PK=?", s(attractionId));
			if (c != null && c.moveToFirst()) {
				com.velbevik.model.ContactInfo info = new com.velbevik.model.ContactInfo();
				info.email = c.getString(0);
				info.phone = c.getString(1);
				info.website = c.getString(2);
				return info;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/** The html page of the subject, in the app's language when there is one. */
	public final String getGuideUrl(int subjectId) {
		String html = queryString("select ZTEXTHTML from ZDESCRIPTION where ZSUBJECT=" + SUBJECT_OF_KEY + " and ZLANGUAGE=?", s(subjectId), getLanguageCode2());
		return html != null ? html : queryString("select ZTEXTHTML from ZDESCRIPTION where ZSUBJECT=" + SUBJECT_OF_KEY + " limit 1", s(subjectId));
	}

	/** The names of the places whose rating, review or suggestion is still to be sent. */
	public final ArrayList<String> getSuggestionCounts(Context context) {
		return queryStrings("select ZNAME from ZATTRACTION where Z_PK in (select ZATTRACTION from ZUSERRATING where ZIDSHARE is null or ZIDSHARE=0)"
				+ " or Z_PK in (select ZATTRACTION from ZREVIEW where ZIDSHARE is null or ZIDSHARE=0)"
				+ " or (ZIDMTRIP=0 and ZALREADYSUGGESTED=0) order by ZNAME COLLATE NOCASE");
	}

	/** {number of categories of the subject's places, number of places, server id of the first category}. */
	public final Object[] getCategorySummary(int subjectId) {
		Cursor c = null;
		try {
			c = raw("select count(distinct ZCATEGORY.ZIDMTRIP), count(*), min(ZCATEGORY.ZIDMTRIP) from ZATTRACTION"
					+ " left join ZCATEGORY on ZATTRACTION.ZCATEGORY=ZCATEGORY.Z_PK where ZATTRACTION.ZSUBJECT=" + SUBJECT_OF_KEY, s(subjectId));
			if (c != null && c.moveToFirst()) {
				return new Object[] {c.getInt(0), c.getInt(1), c.getInt(2)};
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * The map's box is read from the guide on each getBoundingBox call, so no tile is held here
	 * that could be out of date.
	 */
	public final void refreshCurrentTile() {
	}
	/** The visible subjects of the type: server id, colours, symbol, position and translated name. */
	public final Cursor getSymbolsCursor(String type) {
		return raw("select " + AttractionQueries.joinColumns(AttractionQueries.distanceSubjectColumns) + ", ZSUBJECT.ZPOSITION from " + SUBJECT_FROM
				+ " where ZSUBJECT.ZVISIBLE=1 and ZSUBJECT.ZTYPE=? order by ZSUBJECT.ZPOSITION", getLanguageCode2(), type);
	}
	/**
	 * The sorts offered for the subject's list, one row each: the number of its places the sort
	 * can order (0 hides it), the label, and the sort key the lists take.
	 */
	public final Cursor getFilterItems(int subjectId) {
		return filterItems("ZATTRACTION.ZSUBJECT=" + SUBJECT_OF_KEY, s(subjectId));
	}

	/** Same, for the places of the subjects of this type. */
	public final Cursor getFilterItemsForKey(String subjectType) {
		return filterItems("ZATTRACTION.ZSUBJECT in (select Z_PK from ZSUBJECT where ZTYPE=?)", subjectType);
	}

	private Cursor filterItems(String where, String arg) {
		MatrixCursor cursor = new MatrixCursor(new String[] {"count", "label", "type"});
		String from = "select count(*) from ZATTRACTION where " + where;
		int all = queryInt(0, from, arg);
		cursor.addRow(new Object[] {all, context.getString(com.reor_global.barbados.guide.R.string.Sort_by_name), "name"});
		cursor.addRow(new Object[] {all, context.getString(com.reor_global.barbados.guide.R.string.Sort_by_popularity), "popularityRank"});
		cursor.addRow(new Object[] {queryInt(0, from + " and ZLATITUDE is not null and ZLONGITUDE is not null", arg),
				context.getString(com.reor_global.barbados.guide.R.string.Distance), "distance"});
		cursor.addRow(new Object[] {queryInt(0, from + " and ZPRICERANGE>0", arg), context.getString(com.reor_global.barbados.guide.R.string.Prices), "price"});
		cursor.addRow(new Object[] {queryInt(0, from + " and ZCITYAREA is not null", arg),
				context.getString(com.reor_global.barbados.guide.R.string.Sort_by_area), "cityArea.name"});
		cursor.addRow(new Object[] {queryInt(0, from + " and ZMUNICIPALITY is not null and ZMUNICIPALITY<>''", arg),
				context.getString(com.reor_global.barbados.guide.R.string.Sort_by_municipality), "municipality"});
		return cursor;
	}
	/** The html of the guide's article of this type (6: the about page), or null. */
	public final String getAboutText(int articleType) {
		int articleId = queryInt(-1, "select Z_PK from ZARTICLE where ZTYPE=? order by ZPOSITION limit 1", s(articleType));
		return articleId > 0 ? getArticleHtml(articleId) : null;
	}

	/** The help pages: the guide's articles of type 22, each with its html as code. */
	public final ArrayList<Record> getHelpItems() {
		ArrayList<Record> list = new ArrayList<Record>();
		for (String key : queryStrings("select Z_PK from ZARTICLE where ZTYPE=22 order by ZPOSITION")) {
			Record r = new Record();
			r.id = Integer.parseInt(key);
			r.type = r.id;
			r.title = queryString("select ZNAME from ZARTICLE where Z_PK=?", key);
			r.code = getArticleHtml(r.id);
			r.visible = true;
			list.add(r);
		}
		return list;
	}

	/** The item's article when it has sub-articles to list, else 0. */
	public final int findArticleId(int areaId, int itemId) {
		int articleId = resolveArticleId(itemId);
		return hasSubArticles(s(articleId)) ? articleId : 0;
	}

	/** The html of the item's article. */
	public final String getPostText(int itemId) {
		return getArticleHtml(resolveArticleId(itemId));
	}

	/** The link of the ancillary service. */
	public final String getAffiliateLink(int itemId) {
		return queryString("select ZURL from ZANCILLARY where Z_PK=?", s(itemId));
	}

	/** The name of the first of the user's trips not sent to the account yet. */
	public final String getItemToShareName() {
		return queryString("select ZNAME from ZTRIP where ZISTEMPLATE=0 and (ZIDSHARE is null or ZIDSHARE=0) order by Z_PK limit 1");
	}

	/** The key of the guide's subject of this type, e.g. "tour", or -1. */
	public final Integer getDocumentAttachmentKey(String subjectType) {
		return queryInt(-1, "select ZIDMTRIP from ZSUBJECT where ZTYPE=? limit 1", subjectType);
	}

	/**
	 * Stand-in: the guide server's refresh of one item's details (a place, or a help article) is
	 * not rebuilt here (its server is not available), so the local row is left as it is.
	 */
	public final void syncPoiDetails(int poiId, Context context) {
	}

	/**
	 * Applies the voyage's active items, which the trip loader keeps as a JSON array of ancillary
	 * ids (numbers, or objects with an "id"): the listed ancillaries are active, the others not.
	 * Without that file the ancillaries stay as they are.
	 */
	public final void updateActiveItems(int voyageId) throws Throwable {
		java.io.File file = new java.io.File(StoragePaths.getInstance(context).getActiveItemsPath(voyageId));
		if (!file.exists()) {
			return;
		}
		JSONArray items = new JSONArray(com.velbevik.util.AppUtils2.readStream(new java.io.FileInputStream(file), "UTF-8", true));
		ContentValues active = new ContentValues();
		active.put("ZACTIVE", 0);
		database.updateWithArgs("ZANCILLARY", null, active, null);
		active.put("ZACTIVE", 1);
		for (int i = 0; i < items.length(); i++) {
			org.json.JSONObject item = items.optJSONObject(i);
			String id = item != null ? item.optString("id") : items.optString(i);
			database.updateWithArgs("ZANCILLARY", "ZIDMTRIP=?", active, new String[] {id});
		}
	}
}
