/*
 * Reads and writes the app's own trip store: voyages, their destinations, destination name
 * translations, per-language check-in links, the agency (group) info and a seeded airline
 * directory, all held in SQLite tables this class creates on construction. Most reads are scoped
 * to the voyage whose zismain column is 1, which setCurrentVoyage sets, so the choice of the
 * current voyage drives nearly every other query. Writers share the inherited values map and clear
 * it before and after use so no column leaks into the next write. Methods that return a Cursor
 * leave closing it to the caller; the rest close their own cursor and return null, -1, false or an
 * empty object on failure.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.model.DayPlan;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.LabelValue;
import com.velbevik.model.MenuConfig;
import com.velbevik.model.ShareSettings;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.Constants;
import com.velbevik.util.HtmlUtils;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DAO for trip-wide queries: the main voyage, its destinations, group info
 * and airline companies.
 */
public final class TripDao extends AttractionDao {

    /**
     * Opens the store under the alias "main"; createTables runs on every construction and is
     * idempotent, so building several instances leaves the schema and the seeded rows unchanged.
     */
    public TripDao(Context context) {
        super(context, "main", false);
        createTables();
    }

    /**
     * Same as the default constructor but on a caller-chosen alias, so the tables are created in
     * whichever database that alias names.
     */
    public TripDao(Context context, String alias) {
        super(context, alias, false);
        createTables();
    }

    /**
     * The trip store is the app's own file, not an unpacked guide: its tables (the voyages, their
     * destinations and what hangs on them) are made here on first use.
     */
    private void createTables() {
        // Each statement uses CREATE TABLE IF NOT EXISTS, so running them against an existing
        // store is a no-op and never drops data.
        String[] tables = new String[]{
                "CREATE TABLE IF NOT EXISTS ZVOYAGE (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZIDMTRIP INTEGER, ZNAME VARCHAR, ZSTARTDATE INTEGER, ZENDDATE INTEGER, ZISMAIN INTEGER DEFAULT 0, ZJSON VARCHAR, ZDESCRIPTION VARCHAR, ZFIRST_PRODUCT_SKU VARCHAR, ZSHOULDUPDATE INTEGER DEFAULT 0, ZHAS_UBER INTEGER DEFAULT 0, ZHAS_ACCO_CHECKIN INTEGER DEFAULT 0, ZUPDATEDAT TIMESTAMP)",
                "CREATE TABLE IF NOT EXISTS ZDESTINATIONS (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZIDMTRIP INTEGER, ZVOYAGEID INTEGER, ZIDLOCAL VARCHAR, ZIDSHARE INTEGER, ZUSERID INTEGER, ZNAME VARCHAR, ZDESCRIPTION VARCHAR, ZGUIDEID VARCHAR, ZGUIDENAME VARCHAR, ZGUIDESKU VARCHAR, ZSTARTDATE INTEGER, ZENDDATE INTEGER, ZSTARTDATE_TZR INTEGER, ZDEPARTURE_HAS_TIME INTEGER, ZARRIVAL_CITY VARCHAR, ZDEPARTURE_CITY VARCHAR, ZARRIVAL_IATA VARCHAR, ZDEPARTURE_IATA VARCHAR, ZTRANSPORT_TYPE VARCHAR, ZAIRLINE_COMPANY VARCHAR, ZPOI_ID INTEGER, ZUSER_POI INTEGER, ZADDRESS VARCHAR, ZVISITS VARCHAR, ZRV_CODE VARCHAR, ZRV_PHONE VARCHAR, ZHASACCO INTEGER, ZHASCHECKING INTEGER, ZHASBOOKAIRPORT INTEGER, ZDATA VARCHAR, ZTO_LAYOVER_REMAINING_TIME INTEGER, Z_IS_AIRPORT_TRANSFER_HIDDEN INTEGER DEFAULT 0, Z_IS_CHECKING_HIDDEN INTEGER DEFAULT 0, ZISTEMPLATE INTEGER, ZIDENTIFIER VARCHAR, ZISACTIVE INTEGER, ZNBDAYS INTEGER, ZNBHOURS INTEGER, ZNBMINUTES INTEGER, ZCREATEDAT TIMESTAMP)",
                "CREATE TABLE IF NOT EXISTS ZDESTINATIONTRANSLATION (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZDESTINATION INTEGER, ZNAME VARCHAR, ZLANGUAGE VARCHAR)",
                "CREATE TABLE IF NOT EXISTS ZAIRLINECOMPANY (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZDESTINATIONS INTEGER, ZLANGUAGE VARCHAR, ZURL VARCHAR)",
                "CREATE TABLE IF NOT EXISTS ZAIRLINECOMPANIES (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZIDMTRIP INTEGER, ZIATA VARCHAR, ZICAO VARCHAR, ZAIRLINE_NAME VARCHAR, ZRECENT INTEGER DEFAULT 0)",
                "CREATE TABLE IF NOT EXISTS ZGROUPINFO (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZUIDMTRIP INTEGER, ZIDSHARE INTEGER, ZNAME VARCHAR, ZPHONE VARCHAR, ZEMAIL VARCHAR, ZWEBSITE VARCHAR, ZDESCRIPTION VARCHAR, ZFB_PAGE VARCHAR, ZTWPAGE VARCHAR, ZPICTURE_APP VARCHAR, ZPICTURE_APP_X2 VARCHAR, ZPICTURE_BIG VARCHAR, ZPICTURE_BIG_X2 VARCHAR, ZADDRESS1 VARCHAR, ZADDRESS2 VARCHAR, ZCITY VARCHAR, ZCOUNTRY VARCHAR, ZZIP VARCHAR, ZFORWARD_EMAIL VARCHAR, ZLANGUAGE_CODE VARCHAR)",
                "CREATE TABLE IF NOT EXISTS ZTAG (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZIDSHARE INTEGER, ZNAME VARCHAR, ZPRODUCTSKU VARCHAR)",
                "CREATE TABLE IF NOT EXISTS ZTRANSLATION (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZTAG INTEGER, ZLANGUAGE VARCHAR, ZNAME VARCHAR)",
                "CREATE TABLE IF NOT EXISTS ZGUIDE (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZNAME VARCHAR)",
                "CREATE TABLE IF NOT EXISTS ZGUIDETRANSLATION (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZGUIDE INTEGER, ZLANGUAGE VARCHAR, ZNAME VARCHAR)"};
        // the airline directory that the flight search lists: the airlines flying to the island
        String[][] airlines = {{"AA", "AAL", "American Airlines"}, {"BA", "BAW", "British Airways"}, {"AC", "ACA", "Air Canada"},
                {"DL", "DAL", "Delta Air Lines"}, {"B6", "JBU", "JetBlue Airways"}, {"WS", "WJA", "WestJet"}, {"VS", "VIR", "Virgin Atlantic"}};
        // One try covers both loops, so a failing statement skips every later table and seed row;
        // the error is only logged and the readiness check below decides what callers see.
        try {
            for (String table : tables) {
                database.execWithArgs(table, new Object[0]);
            }
            // Seeded airlines get ZIDMTRIP i + 1, so the seven rows carry ids 1 to 7, and
            // getCategorySubjectId returns that column as the _id a list adapter needs.
            for (int i = 0; i < airlines.length; i++) {
                // The NOT EXISTS guard keyed on the IATA code makes seeding repeatable: a second
                // construction finds each code present and inserts nothing, and a row already
                // marked recent keeps that flag.
                database.execWithArgs("INSERT INTO ZAIRLINECOMPANIES (ZIDMTRIP, ZIATA, ZICAO, ZAIRLINE_NAME) SELECT ?, ?, ?, ?"
                        + " WHERE NOT EXISTS (SELECT 1 FROM ZAIRLINECOMPANIES WHERE ZIATA=?)",
                        new Object[]{i + 1, airlines[i][0], airlines[i][1], airlines[i][2], airlines[i][0]});
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        // ready reflects what the store holds after the attempt, not whether the statements above
        // succeeded.
        ready = database.hasTables();
    }

    /** Group/agency info for the current trip, joined via the main voyage. */
    public final GroupInfo buildCityAreaJoin() {
        // Tries four sources in order and stops at the first non-null: main voyage in the current
        // language, main voyage in "en", then the agency's share type in the current language and
        // in "en"; if all four fail the caller gets null.
        GroupInfo groupInfo = getSourceTypes(getLanguageCode2());

        if (groupInfo == null) {
            groupInfo = getSourceTypes("en");
        }

        ShareSettings shareSettings = AppPreferences.getInstance(context).getAgencyInfo(context);
        if (groupInfo == null) {
            groupInfo = getHotelDescription(shareSettings.shareType, getLanguageCode2());

            if (groupInfo == null) {
                groupInfo = getHotelDescription(shareSettings.shareType, "en");
            }
        }

        return groupInfo;
    }

    /**
     * Reads the group/agency info attached to the main voyage.
     *
     * @param selectedLanguage language code matched against the stored rows.
     * @return the agency info, or null if no row is found or the query fails.
     */
    private GroupInfo getSourceTypes(String selectedLanguage) {
        GroupInfo groupInfo = null;

        Cursor cursor = null;
        try {
            // The left join behaves as an inner join because the where clause needs
            // zvoyage.zismain=1. The like '%%' alternative matches any non-null language code, so
            // every group row of the main voyage qualifies and the first row returned is used
            // whatever its language.
            cursor = database.rawQuery("select ZGROUPINFO.z_pk, ZGROUPINFO.ZNAME, ZGROUPINFO.zphone, ZGROUPINFO.zemail, ZGROUPINFO.zwebsite, ZGROUPINFO.zdescription, ZGROUPINFO.zfb_page, ZGROUPINFO.zpicture_big, ZGROUPINFO.zpicture_big_x2, ZGROUPINFO.zidshare, ZGROUPINFO.zaddress1, ZGROUPINFO.ztwpage, ZGROUPINFO.zaddress2, ZGROUPINFO.zcity, ZGROUPINFO.zcountry, ZGROUPINFO.zzip , ZGROUPINFO.zforward_email from ZGROUPINFO left join ZVOYAGE on ZVOYAGE.zidmtrip=zgroupinfo.zuidmtrip where zvoyage.zismain=1 and (ZGROUPINFO.zlanguage_code like '" + escapeLiteral(selectedLanguage) + "' or ZGROUPINFO.zlanguage_code like 'null' or ZGROUPINFO.zlanguage_code is Null or ZGROUPINFO.zlanguage_code like '%%')");
            if (cursor != null && cursor.moveToFirst()) {
                groupInfo = new GroupInfo(cursor.getInt(0));
                groupInfo.name = AppUtils2.defaultIfEmpty(cursor.getString(1), "");
                groupInfo.phone = AppUtils2.defaultIfEmpty(cursor.getString(2), "");
                groupInfo.email = AppUtils2.defaultIfEmpty(cursor.getString(3), "");
                groupInfo.website = AppUtils2.defaultIfEmpty(cursor.getString(4), "");
                groupInfo.description = AppUtils2.defaultIfEmpty(cursor.getString(5), "");
                groupInfo.facebookPage = AppUtils2.defaultIfEmpty(cursor.getString(6), "");
                groupInfo.pictureBig = AppUtils2.defaultIfEmpty(cursor.getString(7), "");
                groupInfo.pictureBigX2 = AppUtils2.defaultIfEmpty(cursor.getString(8), "");
                groupInfo.shareId = cursor.getInt(9);
                groupInfo.address1 = AppUtils2.defaultIfEmpty(cursor.getString(10), "");
                groupInfo.twitterPage = AppUtils2.defaultIfEmpty(cursor.getString(11), "");
                groupInfo.address2 = AppUtils2.defaultIfEmpty(cursor.getString(12), "");
                groupInfo.city = AppUtils2.defaultIfEmpty(cursor.getString(13), "");
                groupInfo.country = AppUtils2.defaultIfEmpty(cursor.getString(14), "");
                groupInfo.zip = AppUtils2.defaultIfEmpty(cursor.getString(15), "");
                groupInfo.forwardEmail = AppUtils2.defaultIfEmpty(cursor.getString(16), "");
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            groupInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupInfo;
    }

    /**
     * Reads the group/agency info stored for the given voyage id and language,
     * filling in a default website and e-mail when these are blank.
     *
     * @param shareId  voyage id used to scope the query.
     * @param selectedLanguage language code matched against the stored rows.
     * @return the agency info, or null if no row is found or the query fails.
     */
    private GroupInfo getHotelDescription(int shareId, String selectedLanguage) {
        GroupInfo groupInfo = null;

        Cursor cursor = null;
        try {
            String[] columns = new String[]{"z_pk", "ZNAME", "zphone", "zemail", "zwebsite", "zdescription", "zfb_page",
                    "zpicture_big", "zpicture_big_x2", "zidshare", "zaddress1", "ztwpage", "zaddress2", "zcity", "zcountry", "zzip", "zforward_email"};
            // Here the language filter is strict: a row matches only its exact code (compared with
            // like) or a missing code, so a German row is skipped when "en" is asked for.
            cursor = database.query("ZGROUPINFO", columns, "zuidmtrip ='" + shareId + "' and (zlanguage_code like '" + escapeLiteral(selectedLanguage) + "' or zlanguage_code like 'null' or zlanguage_code is Null)", null, null);
            if (cursor != null && cursor.moveToFirst()) {
                groupInfo = new GroupInfo(cursor.getInt(0));
                groupInfo.name = AppUtils2.defaultIfEmpty(cursor.getString(1), "");
                groupInfo.phone = AppUtils2.defaultIfEmpty(cursor.getString(2), "");
                groupInfo.email = AppUtils2.defaultIfEmpty(cursor.getString(3), "");
                groupInfo.website = AppUtils2.defaultIfEmpty(cursor.getString(4), "");
                // Only this lookup substitutes fixed defaults for a blank website or e-mail;
                // getSourceTypes leaves them as empty strings.
                if (AppUtils.isBlankString(groupInfo.website)) {
                    groupInfo.website = "http://www.destination.example";
                }
                if (AppUtils.isBlankString(groupInfo.email)) {
                    groupInfo.email = "admin@agency.example";
                }
                groupInfo.description = AppUtils2.defaultIfEmpty(cursor.getString(5), "");
                groupInfo.facebookPage = AppUtils2.defaultIfEmpty(cursor.getString(6), "");
                groupInfo.pictureBig = AppUtils2.defaultIfEmpty(cursor.getString(7), "");
                groupInfo.pictureBigX2 = AppUtils2.defaultIfEmpty(cursor.getString(8), "");
                groupInfo.shareId = cursor.getInt(9);
                groupInfo.address1 = AppUtils2.defaultIfEmpty(cursor.getString(10), "");
                groupInfo.twitterPage = AppUtils2.defaultIfEmpty(cursor.getString(11), "");
                groupInfo.address2 = AppUtils2.defaultIfEmpty(cursor.getString(12), "");
                groupInfo.city = AppUtils2.defaultIfEmpty(cursor.getString(13), "");
                groupInfo.country = AppUtils2.defaultIfEmpty(cursor.getString(14), "");
                groupInfo.zip = AppUtils2.defaultIfEmpty(cursor.getString(15), "");
                groupInfo.forwardEmail = AppUtils2.defaultIfEmpty(cursor.getString(16), "");
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            groupInfo = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupInfo;
    }

    /**
     * Passes the destination's translation rows to the inherited runUpdate and returns its result,
     * false when it throws; values is cleared on both sides so the call sees an empty map.
     */
    public final boolean deleteTranslations(int destinationId) {
        boolean result = false;
        clearValues();

        try {
            result = runUpdate("ZDESTINATIONTRANSLATION", "ZDESTINATION=" + destinationId);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }
        return result;
    }

    /**
     * Adds one translation row for a destination; returns true only when insert reports a positive
     * row id, and false if it throws. Duplicates are not checked, so callers clear the old rows
     * first with deleteTranslations.
     */
    public final boolean insertTranslation(String name, String language, int destinationId) {
        boolean result = false;
        clearValues();

        try {
            values.put("zname", name);
            values.put("ZDESTINATION", destinationId);
            values.put("zlanguage", language);
            // A row id of 0 or less, or -1 for a failed insert, leaves the result false.
            if (insert("ZDESTINATIONTRANSLATION", values) > 0) {
                result = true;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }

        return result;
    }

    /**
     * Upsert of the check-in link keyed by destination and language: an existing row is updated in
     * place, otherwise one is inserted, so each destination keeps at most one link per language
     * when written through here.
     */
    public final boolean insertCheckInLink(String url, int destinationId, String language) {
        boolean result = false;
        clearValues();

        try {
            values.put("ZDESTINATIONS", destinationId);
            values.put("zlanguage", language);
            values.put("ZURL", url);
            // The existence check runs before the write because update reports 0 rows for a
            // missing key; deciding up front avoids inserting a second row for the same key.
            if (hasTripInfo(destinationId, language)) {
                // Language is matched with like, so the comparison is case-insensitive for ASCII
                // in SQLite and "EN" updates the row saved as "en".
                int updated = update("ZAIRLINECOMPANY", "ZDESTINATIONS=" + destinationId + " and ZAIRLINECOMPANY.zlanguage like '" + escapeLiteral(language) + "'", values);
                if (updated > 0) {
                    result = true;
                } else
                    result = false;
            } else {
                // The same values map feeds the insert, so the new row carries the destination,
                // language and URL put above.
                if (insert("ZAIRLINECOMPANY", values) > 0) {

                    result = true;
                } else {

                    result = false;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            result = false;
        } finally {
            clearValues();
        }

        return result;
    }

    /**
     * True when a ZAIRLINECOMPANY row exists for this destination and language; any failure reads
     * as absent, which sends insertCheckInLink down the insert path.
     */
    private boolean hasTripInfo(int destinationId, String language) {
        boolean result = false;
        Cursor cursor = null;

        try {
            String sql = " select ZAIRLINECOMPANY.z_pk from ZAIRLINECOMPANY where ZAIRLINECOMPANY.zlanguage like '" + escapeLiteral(language) + "' and ZAIRLINECOMPANY.ZDESTINATIONS=" + destinationId + " limit 1 ";
            cursor = database.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                // Primary keys are autoincrement and start at 1, so any found row passes this
                // test; 0 appears only when no row exists.
                if (cursor.getInt(0) > 0) {

                    result = true;
                } else {

                    result = false;
                }
            } else {

                result = false;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Makes tripId the only main voyage: trip-tracking preferences are set, every voyage is
     * unflagged, then the matching rows are flagged. A negative id does nothing and returns false.
     * When no voyage has that id the method returns false but the unflagging has already happened,
     * so no voyage is main afterwards.
     */
    public final boolean setCurrentVoyage(int tripId) {

        boolean result = false;

        // Negative ids are rejected before any preference or table changes.
        if (tripId >= 0) {
            clearValues();

            try {
                AppPreferences preferences = AppPreferences.getInstance(context);
                preferences.setBoolean("HAS_TRACKING_ACTIVED", true);
                preferences.resetBoolean("KTTSSL");

                // Must run before zismain is put below: getGuideCategories clears the shared
                // values map on entry and in its finally block, which would wipe a value set
                // earlier.
                getGuideCategories();
                // Stored as the text "1"; SQLite's integer column affinity converts it, so the
                // later queries comparing zismain=1 still match.
                values.put("zismain", "1");
                // The update hits every row with this zidmtrip, so duplicates of one trip id would
                // all become main; getMainVoyageId then reads the first.
                int updated = database.update("ZVOYAGE", "zidmtrip=" + tripId, values);

                if (updated > 0) {

                    result = true;
                } else {

                    result = false;
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
                result = false;
            } finally {
                clearValues();
            }
        }

        return result;
    }

    /**
     * Sets zismain to 0 on every voyage (null where clause); returns true when at least one row
     * was touched, so an empty voyage table gives false.
     */
    private boolean getGuideCategories() {
        boolean result = false;
        clearValues();

        try {
            values.put("zismain", "0");
            // The database wrapper's update is called directly here, as in setCurrentVoyage.
            int updated = database.update("ZVOYAGE", null, values);
            if (updated > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            result = false;
        } finally {
            clearValues();
        }

        return result;
    }

    /**
     * Cursor over the main voyage's destinations with the translated name and check-in link for
     * the current language; the caller must close it and gets null on failure.
     */
    public final Cursor categoryTranslationJoin() {
        Cursor cursor = null;

        try {
            String table = "ZDESTINATIONS";
            String[] columns = new String[]{"ZDESTINATIONS.z_pk as _id", "ZDESTINATIONS.ZGUIDENAME", "ZDESTINATIONS.zstartdate",
                    "ZDESTINATIONS.zenddate", "ZDESTINATIONS.zidmtrip as ZDS_ZIDM", "ZDESTINATIONS.zguidesku as ZGUIDE_SKU", "zvoyage.zidmtrip", "ZDESTINATIONS.ZARRIVAL_CITY", "ZDESTINATIONS.ZDEPARTURE_CITY",
                    "ZDESTINATIONS.ZTRANSPORT_TYPE", "ZDESTINATIONTRANSLATION.ZNAME", "ZDESTINATIONS.ZARRIVAL_IATA", "ZDESTINATIONS.ZDEPARTURE_IATA", "ZDESTINATIONS.ZNAME", "ZDESTINATIONS.ZDEPARTURE_HAS_TIME",
                    "ZAIRLINECOMPANY.ZURL", "ZDESTINATIONS.ZAIRLINE_COMPANY", "ZDESTINATIONS.zstartdate_tzr", "(select ZDESCRIPTION from ZVOYAGE where zvoyage.zismain=1 limit 1) as VOYAGE_DESCRIPTION",
                    "ZDESTINATIONS.ZPOI_ID as ZPOI_ID", "ZDESTINATIONS.ZUSER_POI as ZUSER_POI", "ZDESTINATIONS.zaddress", "ZDESTINATIONS.ZVISITS", "ZVOYAGE.zhas_acco_checkin", "ZDESTINATIONS.zrv_code",
                    "ZDESTINATIONS.zrv_phone", "ZDESTINATIONS.ZIDLOCAL", "ZDESTINATIONS.zhasacco as ZHAS_BOOK_ACCO",
                    "ZDESTINATIONS.zhaschecking as ZHAS_CHEKING",
                    "ZDESTINATIONS.zhasbookairport as ZHAS_BOOKING_AIRPORT", "ZDESTINATIONS.ZDATA as ZDATA", "ZDESTINATIONS.ZTO_LAYOVER_REMAINING_TIME as ZTO_LAYOVER_REMAINING_TIME", "ZDESTINATIONS.Z_IS_AIRPORT_TRANSFER_HIDDEN as Z_IS_AIRPORT_TRANSFER_HIDDEN", "ZDESTINATIONS.Z_IS_CHECKING_HIDDEN as Z_IS_CHECKING_HIDDEN"};

            String where = "zvoyage.zidmtrip>0 and zvoyage.zismain=1";
            // The case yields 0 for the Constants.transportType rows and 1 for all others, and the
            // sort is descending, so those matching rows come last; ties keep insertion order by
            // z_pk. Example: pks 1 (match), 2, 3 give 2, 3, 1.
            String orderBy = " case when zdestinations.ztransport_type ='" + Constants.transportType + "' then 0 else  1 end desc, ZDESTINATIONS.z_pk asc";
            // Both language joins sit in the join clause, not the where clause, so a destination
            // without a translation or link is still returned, with null in those columns.
            String join = "left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zdestination=ZDESTINATIONS.z_pk and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = '" + getLanguageCode2() + "' left join ZAIRLINECOMPANY on ZAIRLINECOMPANY.ZDESTINATIONS=ZDESTINATIONS.z_PK and ZAIRLINECOMPANY.ZLANGUAGE = '" + getLanguageCode2() + "'";
            // The zidmtrip>0 test excludes voyages stored with a zero or negative id even when
            // flagged main.
            cursor = database.queryOrdered(table, join, columns, where, null, orderBy);
        } catch (Throwable e) {
            AppUtils.logException(e, false);

            cursor = null;
        }


        return cursor;
    }

    /**
     * Distinct non-empty guide SKUs across all destinations, not just the main voyage's; the
     * caller closes the cursor.
     */
    public final Cursor getDeweyCodesCursor() {
        Cursor cursor = null;

        try {
            // The case gives ghost_city 0 and every other SKU 1, and the order is descending, so
            // ghost_city is listed last; other SKUs come in no set order.
            String sql = "SELECT distinct(ZGUIDESKU) as sku FROM ZDESTINATIONS where ZGUIDESKU not null and ZGUIDESKU not like '' order by case when sku='ghost_city' then 0 else 1 end desc ";
            cursor = database.rawQuery(sql);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }

        return cursor;
    }

    /**
     * Cursor over the main voyage's transport legs only, in insertion order; the caller closes it.
     */
    public final Cursor queryFlights() {
        Cursor cursor = null;

        try {
            String table = "ZDESTINATIONS";
            String[] columns = new String[]{"ZDESTINATIONS.ZARRIVAL_CITY", "ZDESTINATIONS.ZDEPARTURE_CITY", "ZDESTINATIONS.ZAIRLINE_COMPANY",
                    "ZDESTINATIONS.zidmtrip", "ZDESTINATIONS.zstartdate", "ZDESTINATIONS.zenddate", "ZDESTINATIONS.z_pk"
                    , "ZDESTINATIONS.zstartdate_tzr"};

            // A destination counts as a transport when its type is set and is not a single space,
            // so accommodation rows with a null type are left out.
            String where = "zvoyage.zidmtrip>0 and zvoyage.zismain=1 and ZDESTINATIONS.ZTRANSPORT_TYPE is not null and ZDESTINATIONS.ZTRANSPORT_TYPE not like ' '";
            String orderBy = "ZDESTINATIONS.z_pk asc";
            String join = "left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zdestination=ZDESTINATIONS.z_pk and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = '" + getLanguageCode2() + "'";
            cursor = database.queryOrdered(table, join, columns, where, null, orderBy);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }


        return cursor;
    }


    /**
     * Check-in URL for a destination, current language first, then "en"; a blank result at the end
     * becomes null so callers test one case.
     */
    public final String getAirline(int destinationId) {
        String url = queryAirlineUrl(destinationId, this.getLanguageCode2());

        // isBlankString covers both null (no row) and an empty or blank stored URL.
        if (AppUtils.isBlankString(url)) {
            url = queryAirlineUrl(destinationId, "en");
            if (AppUtils.isBlankString(url)) {
                url = queryAirlineUrl(destinationId, "en");
                if (AppUtils.isBlankString(url)) {
                    url = null;
                }
            }
        }

        return url;
    }

    /**
     * Returns the first non-empty URL for the destination and language, or null when none or on
     * error.
     */
    private String queryAirlineUrl(int destinationId, String language) {
        String url = null;
        Cursor cursor = null;
        try {
            // The not like ' ' test drops a URL that is a single space; an empty string still
            // passes here and is caught by the blank check in getAirline.
            String sql = " select zurl from ZAIRLINECOMPANY where zdestinations=" + destinationId + " and zlanguage like '" + escapeLiteral(language) + "'  and zurl is not null and zurl not like ' ' ";
            cursor = database.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {

                url = cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    /**
     * Guide SKUs of the main voyage's destinations in insertion order, one entry per destination,
     * so repeats and nulls are kept; an error yields the part read so far.
     */
    public final ArrayList<String> getDefaultCurrency() {
        Cursor cursor = null;
        ArrayList<String> skus = new ArrayList<String>();

        try {
            String table = "ZDESTINATIONS";
            String[] columns = new String[]{"ZDESTINATIONS.z_pk as _id", "ZDESTINATIONS.ZGUIDENAME", "ZDESTINATIONS.zstartdate", "ZDESTINATIONS.zenddate", "ZDESTINATIONS.zidmtrip", "ZDESTINATIONS.zguidesku", "zvoyage.zidmtrip", "ZDESTINATIONS.ZARRIVAL_CITY", "ZDESTINATIONS.ZDEPARTURE_CITY", "ZDESTINATIONS.ZTRANSPORT_TYPE", "ZDESTINATIONTRANSLATION.ZNAME"};
            String where = "zvoyage.zidmtrip>0 and zvoyage.zismain=1";
            String orderBy = "ZDESTINATIONS.z_pk asc";
            String join = "left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip left join ZDESTINATIONTRANSLATION on ZDESTINATIONTRANSLATION.zdestination=ZDESTINATIONS.z_pk and ZDESTINATIONTRANSLATION.zname not null and ZDESTINATIONTRANSLATION.ZLANGUAGE = '" + getLanguageCode2() + "'";
            cursor = database.queryOrdered(table, join, columns, where, null, orderBy);

            while (cursor != null && cursor.moveToNext()) {
                // Column 5 is zguidesku in the columns array above; the other columns are selected
                // but not read.
                skus.add(cursor.getString(5));
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return skus;
    }

    /**
     * Builds a DayPlan from the first guide-backed destination of this trip, in ZGUIDENAME order;
     * with no such row, or on error, the freshly created DayPlan comes back with its defaults.
     */
    public final DayPlan getEnglishExternalLink(int tripId) {
        Cursor cursor = null;
        DayPlan dayPlan = new DayPlan();
        try {
            String table = "ZDESTINATIONS";
            String[] columns = new String[]{"ZDESTINATIONS.z_pk as Z_PK", "ZDESTINATIONS.ZGUIDENAME as ZNAME"

                    , "(ZDESTINATIONS.zstartdate) as ZSTARTDATE", "(ZDESTINATIONS.zenddate) as ZENDDATE",
                    "ZDESTINATIONS.zidmtrip as ZIDSHARE", "ZDESTINATIONS.ZIDLOCAL as ZIDLOCAL", "ZNBDAYS", "ZNBHOURS", "ZNBMINUTES",

                    " (select  " + AttractionQueries.translatedOrDefault("ZGUIDETRANSLATION.zname", "zguide.zname") + " from zguide left join ZGUIDETRANSLATION on ZGUIDETRANSLATION.ZGUIDE=ZGUIDE.Z_PK and ZGUIDETRANSLATION.zlanguage =  '" + getLanguageCode2() + "') as ZGUIDE_ZNAME "


            };
            // Only destinations linked to a guide (non-empty ZGUIDEID) are considered; the tripId
            // is matched against ZIDMTRIP.
            String where = "ZGUIDEID not null and ZGUIDEID not like '' and ZIDMTRIP=" + tripId;
            // The fifth argument is used as the sort, so the alphabetically first guide name wins
            // when several rows match.
            cursor = database.query(table, columns, where, null, "ZGUIDENAME");
            if (cursor != null && cursor.moveToFirst()) {
                dayPlan.setEndMillis(cursor.getLong(cursor.getColumnIndex("ZENDDATE")));
                dayPlan.setStartMillis(cursor.getLong(cursor.getColumnIndex("ZSTARTDATE")));
                dayPlan.title = cursor.getString(cursor.getColumnIndex("ZNAME"));
                // A missing guide name falls back to the formatted itinerary title, filled with
                // the guide name from the ZGUIDE_ZNAME subquery.
                if (AppUtils.isBlankString(dayPlan.title)) {
                    dayPlan.title = context.getString(R.string.My_Itinerary___STRING, cursor.getString(cursor.getColumnIndex("ZGUIDE_ZNAME")));
                }
                dayPlan.isDirty = true;
                dayPlan.isShared = true;
                dayPlan.uuid = cursor.getString(cursor.getColumnIndex("ZIDLOCAL"));
                // The plan is marked shared and dirty and given a one-day span with day 1
                // selected.
                dayPlan.dayNumber = -1;
                dayPlan.selectedDay = 1;
                dayPlan.durationDays = 1;
                // The three duration columns are combined by AppUtils2.toMillis and the result is
                // stored in lastSynced.
                dayPlan.lastSynced = AppUtils2.toMillis(cursor.getInt(cursor.getColumnIndex("ZNBDAYS")), cursor.getInt(cursor.getColumnIndex("ZNBHOURS")), cursor.getInt(cursor.getColumnIndex("ZNBMINUTES")));
                // endIndex receives the destination's zidmtrip, read through its ZIDSHARE alias.
                dayPlan.endIndex = cursor.getInt(cursor.getColumnIndex("ZIDSHARE"));
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dayPlan;
    }

    /**
     * Whether a voyage is flagged as the main one.
     *
     * @return {@code true} if at least one voyage has {@code zismain=1}.
     */
    public final boolean hasDefaultLanguageArticles() {
        boolean hasMain = false;
        Cursor cursor = null;
        try {
            String sql = " select Z_PK from ZVOYAGE where zvoyage.zismain=1 ";
            cursor = database.rawQuery(sql);
            hasMain = cursor != null && cursor.getCount() > 0;
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            hasMain = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasMain;
    }

    /**
     * Description text of the main voyage, or null when none is flagged, the column is null, or
     * the query fails.
     */
    public final String removeInactiveVisits() {
        String description = null;

        Cursor cursor = null;
        try {
            String table = "ZVOYAGE";
            String[] columns = new String[]{"ZDESCRIPTION"};
            String where = "zvoyage.zismain=1";
            cursor = database.query(table, columns, where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                description = cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            description = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return description;
    }

    /**
     * Raw JSON stored for the voyage with this trip id; null when absent or on error.
     */
    public final String getVoyageJson(int tripId) {
        String json = null;
        Cursor cursor = null;
        try {
            String sql = " select zjson from ZVOYAGE where zvoyage.ZIDMTRIP=" + tripId;
            cursor = database.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {

                json = cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);

            json = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return json;
    }

    /**
     * Trip id of the main voyage, -1 when none is flagged; with several flagged rows the first one
     * returned wins.
     */
    public final int getMainVoyageId() {
        int id = -1;
        Cursor cursor = null;

        try {
            String sql = " select ZIDMTRIP from ZVOYAGE where zvoyage.zismain=1 ";
            cursor = database.rawQuery(sql);
            // A null ZIDMTRIP reads as 0 through getInt, which callers cannot tell from a real id
            // of 0.
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);

            id = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * True only when the main voyage's flag column holds a positive value; no main voyage, a null,
     * 0 or an error all give false.
     */
    public final boolean hasUber() {
        boolean result = false;
        Cursor cursor = null;

        try {
            String sql = " select zhas_uber from ZVOYAGE where zvoyage.zismain=1 ";
            cursor = database.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {

                    result = true;
                } else {

                    result = false;
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Reads the main voyage and the settings stored in its JSON column.
     *
     * @return the populated {@link MenuConfig}, or null if no voyage is
     *         flagged as the main one or the read fails.
     */
    public final MenuConfig getDefaultGuideName() {
        MenuConfig menuConfig = null;
        Cursor cursor = null;
        try {
            String sql = " select ZSTARTDATE,ZENDDATE,ZNAME,ZIDMTRIP,zjson ,ZDESCRIPTION from ZVOYAGE where zvoyage.zismain=1 ";
            cursor = database.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                menuConfig = new MenuConfig();

                long startTime = cursor.getLong(0);
                long endTime = cursor.getLong(1);
                // A stored date of 0 or 1 means not set; both bounds must be set for the date
                // range to be filled.
                if (startTime > 1 && endTime > 1) {
                    menuConfig.updatedDates = new Date[]{new Date(AppUtils2.shiftToTimezone(startTime, true)), new Date(AppUtils2.shiftToTimezone(endTime, true))};
                }

                menuConfig.label = cursor.getString(2);
                menuConfig.version = cursor.getInt(3);

                // Offline mode is first offered while the raw end time has not passed; once JSON
                // is present it is narrowed further below.
                menuConfig.showOffline = Calendar.getInstance().getTimeInMillis() <= endTime;
                // Trip documents count only when the voyage id is positive and its wiki
                // configuration file is on disk.
                menuConfig.hasTripDocuments = menuConfig.version > 0 && new File(StoragePaths.getInstance(context).getWikiConfFile(menuConfig.version)).exists();

                // Sharing is allowed whenever the voyage has a non-blank description.
                menuConfig.allowSharing = !AppUtils.isBlankString(cursor.getString(5));

                String json = cursor.getString(4);
                if (!AppUtils.isBlankString(json)) {
                    JSONObject jsonObject = new JSONObject(json);

                    // Journal defaults to on: a missing key gives true, so {} enables it and only
                    // {"has_journal":false} turns it off.
                    menuConfig.enabled = !jsonObject.has("has_journal") || jsonObject.optBoolean("has_journal");
                    menuConfig.parseImages(jsonObject.optJSONArray("mobile_header_pictures"));

                    menuConfig.showSupport = jsonObject.optBoolean("manage_allow_travellers_tracking");
                    menuConfig.showFeedback = jsonObject.optBoolean("prompt_travellers_before_tracking_gps");
                    menuConfig.showAlerts = jsonObject.optBoolean("user_can_edit_destination_itinerary");
                    menuConfig.showTrips = jsonObject.optBoolean("user_can_add_accommodations_to_voyage");
                    menuConfig.showNews = jsonObject.optBoolean("user_can_add_transports_to_voyage");
                    menuConfig.showMaps = jsonObject.optBoolean("is_tour_leader");

                    menuConfig.footer = jsonObject.optString("public_url");

                    // Example: a voyage not yet ended whose JSON allows neither adding
                    // accommodations nor transports ends with showOffline false.
                    menuConfig.showOffline = menuConfig.showOffline && (menuConfig.showTrips || menuConfig.showNews);

                    // True if the voyage lists at least one of these ancillary types.
                    boolean ancillaryPurchaseAvailable = false;
                    if (jsonObject.has("ancillaries")) {
                        JSONArray ancillaries = jsonObject.optJSONArray("ancillaries");
                        // The loop stops at the first recognised ancillary type; type names are
                        // compared case-insensitively and non-object entries are skipped.
                        for (int i = 0; i < ancillaries.length(); i++) {
                            JSONObject ancillary = ancillaries.optJSONObject(i);
                            if (ancillary != null) {
                                String type = ancillary.optString("ancillary_type");
                                if ("flights".equalsIgnoreCase(type) || "accommodation".equalsIgnoreCase(type) || "car_rental".equalsIgnoreCase(type) || "airport_transfer".equalsIgnoreCase(type) || "insurance".equalsIgnoreCase(type) || "visa".equalsIgnoreCase(type)) {
                                    ancillaryPurchaseAvailable = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Menu items are built last, after the ancillary flag is known, because that
                    // flag is passed in.
                    menuConfig.loadMenuItems(jsonObject.optJSONArray("menu_items"), false, ancillaryPurchaseAvailable, context);
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            menuConfig = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return menuConfig;
    }

    /**
     * True when the voyage table holds at least one row, main or not.
     */
    public final boolean hasVoyage() {
        boolean hasVoyages = false;
        Cursor cursor = null;
        try {
            String sql = " select count(z_pk) from ZVOYAGE ";
            cursor = database.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                hasVoyages = cursor.getInt(0) > 0;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            hasVoyages = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasVoyages;
    }

    /**
     * Returns two flags from one row: any voyage exists, and some voyage starts now or later or
     * has no start date; null when the table is empty or the query fails.
     */
    public final boolean[] takeNextAdvertisement() {
        Cursor cursor = null;
        boolean[] flags = null;

        try {
            // The outer select reads one row from ZVOYAGE, so an empty table returns no row and
            // the method returns null instead of two false flags.
            String sql = " select zvoyage.z_pk, (select ZVOYAGE.z_pk from zvoyage where ZVOYAGE.zstartdate is null or ZVOYAGE.zstartdate >= " + AppUtils2.shiftToTimezone(System.currentTimeMillis(), false) + " limit 1 ) from ZVOYAGE limit 1 ";
            cursor = database.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {
                // A null subquery result, meaning no upcoming voyage, reads as 0 through getInt
                // and gives false.
                flags = new boolean[]{cursor.getInt(0) > 0, cursor.getInt(1) > 0};
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);

            flags = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return flags;
    }

    /**
     * True when at least one destination belongs to this voyage id; negative ids and errors give
     * false.
     */
    public final boolean hasBookingId(int voyageId) {
        boolean result = false;

        if (voyageId >= 0) {
            Cursor cursor = null;
            try {
                String sql = "select ZDESTINATIONS.Z_PK from ZDESTINATIONS where ZDESTINATIONS.ZVOYAGEID=" + voyageId;
                cursor = database.rawQuery(sql);

                if (cursor != null && cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    /**
     * True when a voyage with this trip id is stored; negative ids return false without querying,
     * and a failure also gives false.
     */
    public final boolean hasVoyage(int tripId) {
        boolean exists = false;
        if (tripId >= 0) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select zvoyage.Z_PK from zvoyage where zvoyage.zidmtrip=" + tripId);
                exists = cursor != null && cursor.getCount() > 0;
            } catch (Throwable e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return exists;
    }

    /**
     * True only when this trip's ZSHOULDUPDATE is exactly 1; other values, no row, a negative id
     * or an error give false.
     */
    public final boolean getDefaultHotelDescription(int tripId) {
        boolean result = false;
        if (tripId >= 0) {

            Cursor cursor = null;
            try {
                String sql = "select zvoyage.ZSHOULDUPDATE from zvoyage where zvoyage.zidmtrip=" + tripId;
                cursor = database.rawQuery(sql);

                // moveToFirst must succeed before getInt is read, so a missing row short-circuits
                // to false.
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);

                result = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return result;
    }

    /**
     * Visits JSON of the destination with this local id, returned only when longer than two
     * characters.
     */
    public final String getVoyageDetailsByKey(String localId) {
        String visits = null;
        int l = 0;
        Cursor cursor = null;
        try {
            String sql = "select ZDESTINATIONS.zvisits from ZDESTINATIONS where ZDESTINATIONS.ZIDLOCAL='" + escapeLiteral(localId) + "'";
            cursor = database.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {

                visits = cursor.getString(0);
                if (visits != null) {
                    l = visits.length();
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);

            visits = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Anything of two characters or fewer is treated as no visits: "[]" and "{}" have length 2
        // and give null, as do null and "".
        if (l > 2) {
            return visits;
        }
        return null;
    }

    /** The stored JSON of the voyage's transport with this server id, or null. */
    public final String getTransportJson(int transportId) {
        String json = null;
        Cursor cursor = null;
        try {
            // The id is bound as a parameter, and the extra condition keeps non-transport rows
            // that share the id from answering.
            cursor = database.query("ZDESTINATIONS", new String[]{"zvisits"}, "zidmtrip=? and ZTRANSPORT_TYPE is not null", new String[]{String.valueOf(transportId)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                json = cursor.getString(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return json;
    }

    /**
     * The names of the tags with these ids, in the current language where a translation is
     * stored, joined by ", "; null when none is found.
     */
    public final String getTagNames(JSONArray tagIds) {
        StringBuilder names = new StringBuilder();
        // The null check sits in the loop condition, so a null array skips the loop and the method
        // returns null.
        for (int i = 0; tagIds != null && i < tagIds.length(); i++) {
            Cursor cursor = null;
            try {
                // One query per id; coalesce prefers the current-language translation and falls
                // back to the tag's own name. Example: ids [3, 7] named Beach and Food give
                // "Beach, Food"; an id with no tag, or a blank name, is skipped.
                cursor = database.query("ZTAG left join ZTRANSLATION on ZTRANSLATION.ZTAG=ZTAG.Z_PK and ZTRANSLATION.ZLANGUAGE=?",
                        new String[]{"coalesce(ZTRANSLATION.ZNAME, ZTAG.ZNAME)"}, "ZTAG.ZIDSHARE=?",
                        new String[]{getCurrentLanguageCode(), String.valueOf(tagIds.optInt(i))}, null);
                if (cursor != null && cursor.moveToFirst() && !AppUtils.isBlankString(cursor.getString(0))) {
                    names.append(names.length() > 0 ? ", " : "").append(cursor.getString(0));
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return names.length() > 0 ? names.toString() : null;
    }

    /**
     * Visits JSON of the destination with this trip id, under the same length rule as
     * getVoyageDetailsByKey.
     */
    public final String getEnglishHotelDescription(int tripId) {
        String visits = null;
        int l = 0;
        Cursor cursor = null;
        try {
            String sql = "select ZDESTINATIONS.zvisits from ZDESTINATIONS where ZDESTINATIONS.zidmtrip=" + tripId;
            cursor = database.rawQuery(sql);
            if (cursor != null && cursor.moveToFirst()) {

                visits = cursor.getString(0);
                if (visits != null) {
                    l = visits.length();
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            visits = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Example: a stored "[]" has length 2 and gives null; "[1]" has length 3 and is returned.
        if (l > 2) {

            return visits;
        }
        return null;
    }

    /**
     * Wipes all trip data: per-destination preference keys first, then every destination, then
     * every voyage; the result is that of the voyage deletion.
     */
    public final boolean queryMainTrip() {
        // Must run before the delete below, since it reads the destinations to know which
        // preference keys to remove.
        getEnglishGuideCategories();

        clearValues();

        try {
            // A null where clause removes all rows, whatever voyage they belong to.
            database.delete("zdestinations", null);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }

        return resetVoyageList();
    }

    /**
     * Removes the fetch-time key of each destination's trip id and, when a SKU is set, the pop-up
     * key for that SKU; it returns true even after an error.
     */
    private boolean getEnglishGuideCategories() {

        Cursor cursor = null;
        AppPreferences preferences = AppPreferences.getInstance(context);
        try {
            String sql = "SELECT distinct ( ZDESTINATIONS.zidmtrip),ZDESTINATIONS.ZGUIDESKU FROM ZDESTINATIONS ";
            cursor = database.rawQuery(sql);

            while (cursor != null && cursor.moveToNext()) {

                String sku = cursor.getString(1);
                if (!AppUtils.isBlankString(sku)) {
                    // The fetch-time key uses the same prefix that getLastFetch reads, so after
                    // this getLastFetch returns 0 for that id.
                    preferences.removeKeys(false, new String[]{"LAST_TIME_DESTINATION_FETCHED" + cursor.getInt(0), "KY_LAST_POP_UP_DISPLAY_" + sku});
                } else {
                    preferences.removeKeys(false, new String[]{"LAST_TIME_DESTINATION_FETCHED" + cursor.getInt(0)});
                }
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);

            return true;
        } finally {
            // Committed in finally, so keys removed before a failure are still saved.
            preferences.commit();
            if (cursor != null) {
                cursor.close();
            }

        }
        return true;
    }

    /**
     * Deletes every voyage row and returns the wrapper's result, false on error; destinations are
     * left alone.
     */
    public final boolean resetVoyageList() {
        boolean result = false;
        clearValues();

        try {
            result = database.delete("zvoyage", null);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }

        return result;
    }




    /**
     * Deletes this voyage's destinations that have no local id, treating null, empty and the text
     * "null" alike; rows with a local id survive.
     */
    public final boolean deleteDestinations(int voyageId) {
        boolean result = false;
        clearValues();
        try {
            // like without wildcards compares whole values here, case-insensitively for ASCII.
            result = database.delete("zdestinations", "zvoyageid=" + voyageId + " and (ZIDLOCAL is null or ZIDLOCAL like '' or ZIDLOCAL like 'null' )");
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }
        return result;
    }

    /**
     * Cursor over voyages split by end date, upcoming (or undated) when the flag is true and past
     * otherwise; the caller closes it.
     */
    public final Cursor findCurrentPeriodLocation(boolean upcoming) {
        Cursor cursor = null;
        try {
            String table = "ZVOYAGE";
            String[] columns = new String[]{"ZVOYAGE.z_pk as _id", "ZVOYAGE.ZNAME", "ZVOYAGE.zstartdate", "ZVOYAGE.zenddate", "ZVOYAGE.zidmtrip", "ZVOYAGE.zfirst_product_sku"};

            // The cut-off is the shifted current time minus one day. Example: a shifted now of
            // 1,000,086,400,000 gives 1,000,000,000,000, so a voyage ending an hour ago still
            // counts as upcoming, not past.
            String where = upcoming ? "ZVOYAGE.zenddate is null or ZVOYAGE.zstartdate is null or ZVOYAGE.zenddate  >= " : " ZVOYAGE.zenddate < ";
            // one day in milliseconds
            where += "  " + (AppUtils2.shiftToTimezone(System.currentTimeMillis(), false) - 86400000L);
            // Past voyages list the most recently ended first; upcoming ones put dated voyages
            // before undated ones, earliest start first, then by name.
            String orderBy = "ZVOYAGE.zenddate desc , ZVOYAGE.ZNAME asc ";
            if (upcoming) {

                orderBy = "case when ZVOYAGE.zstartdate is null   then 1 else 0 end asc, ZVOYAGE.zstartdate asc ,ZVOYAGE.ZNAME asc ";
            }
            cursor = database.query(table, columns, where, null, orderBy);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Stores the first group of the array as the agency info for tripId and refreshes its cached
     * logo; a null or empty array does nothing and later groups are ignored.
     */
    public final void saveGroupInfos(JSONArray groups, String tripId, boolean download) {
        int length;
        if (groups != null) {
            try {
                length = groups.length();
                AppPreferences preferences = AppPreferences.getInstance(context);
                boolean highDensity = preferences.isHighDensity();
                ContentValues groupValues = new ContentValues();


                // Only index 0 is read; the length check just guards it.
                if (length > 0) {

                    JSONObject group = groups.optJSONObject(0);
                    groupValues.clear();
                    groupValues.put("zuidmtrip", tripId);
                    groupValues.put("zaddress1", group.optString("address1"));
                    groupValues.put("zaddress2", group.optString("address2"));
                    groupValues.put("zidshare", group.optString("id"));
                    groupValues.put("zcity", group.optString("city"));
                    groupValues.put("zcountry", group.optString("country"));
                    groupValues.put("zdescription", group.optString("description"));
                    groupValues.put("zemail", group.optString("email"));
                    groupValues.put("zfb_page", group.optString("fb_page"));
                    groupValues.put("zname", group.optString("name"));
                    groupValues.put("zphone", group.optString("phone"));
                    groupValues.put("ztwpage", group.optString("tw_page"));
                    // A blank language code is stored as "en", so the strict-language lookup in
                    // getHotelDescription can still find the row in English.
                    String languageCode = group.optString("language_code");
                    if (!AppUtils.isBlankString(languageCode)) {
                        groupValues.put("zlanguage_code", languageCode);
                    } else {

                        groupValues.put("zlanguage_code", "en");
                    }

                    groupValues.put("zpicture_app", group.optString("picture_app"));
                    groupValues.put("zpicture_app_x2", group.optString("picture_app_x2"));
                    groupValues.put("zpicture_big", group.optString("picture_big"));
                    groupValues.put("zpicture_big_x2", group.optString("picture_big_x2"));
                    groupValues.put("zwebsite", group.optString("website"));
                    groupValues.put("zforward_email", group.optString("forward_email"));
                    groupValues.put("zzip", group.optString("zip"));


                    // Update first, insert only when no row matched, so each trip keeps one agency
                    // row when written through here. The trip id is quoted as a string literal.
                    int updated = update("ZGROUPINFO", "zuidmtrip='" + escapeLiteral(tripId) + "'", groupValues);
                    if (updated <= 0) {
                        insert("ZGROUPINFO", groupValues);
                    }

                    try {
                        // The double-resolution picture is preferred on high-density screens when
                        // set; otherwise the standard picture is used.
                        String pictureUrl = group.optString("picture_big_x2");

                        if (!highDensity || AppUtils.isBlankString(pictureUrl)) {
                            pictureUrl = group.optString("picture_big");
                        }
                        if (!AppUtils.isBlankString(pictureUrl)) {
                            // The file name ends in the id, an underscore and the density suffix.
                            // Example: id 42 gives picture_app_logo_img_42_@2x on high density and
                            // picture_app_logo_img_42_ otherwise.
                            String path = StoragePaths.getInstance(context).getGraphicsDataDir() + "/picture_app_logo_img_" + group.getString("id") + "_" + (highDensity ? "@2x" : "");
                            File file = new File(path);
                            // Any cached logo is deleted even when download is false, so such a
                            // call leaves no file behind.
                            if (file.exists()) {
                                file.delete();
                            }

                            // The download only starts when the caller asks for it.
                            if (download) {
                                AppUtils2.downloadFile(pictureUrl, path, context);
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                }


            } catch (Throwable e) {
                AppUtils.logException(e, false);
            }
        }

    }

    /**
     * Deletes every destination with this local id; a failure is only logged.
     */
    public final void getParamValue(String localId) {
        try {
            database.delete("ZDESTINATIONS", "ZIDLOCAL='" + escapeLiteral(localId) + "'");

        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }

    }

    /**
     * Flags the matching airline as recently used so it appears in the empty-search list of
     * getCategorySubjectId; a match on either IATA or ICAO code is enough.
     */
    public final void markAirlineRecent(String iata, String icao) {

        try {
            clearValues();
            values.put("ZRECENT", 1);
            // With an or condition, every row sharing either code is flagged.
            update("ZAIRLINECOMPANIES", "ZIATA='" + escapeLiteral(iata) + "' or ZICAO='" + escapeLiteral(icao) + "'", values);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }

    }

    /**
     * Doubles single quotes so a value can sit inside a SQL string literal: O'Hare becomes
     * O''Hare. Null is returned as is, and concatenation then writes the text null into the query.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Airline search cursor for an autocomplete list; the caller closes it and gets null on
     * failure.
     */
    public final Cursor getCategorySubjectId(String searchText) {
        Cursor cursor = null;
        try {

            // Empty or blank text lists only airlines marked recent, by name.
            if (AppUtils.isBlankString(searchText)) {
                String sql = "SELECT   ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA , ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME, ZAIRLINECOMPANIES.ZICAO   from ZAIRLINECOMPANIES where ZAIRLINECOMPANIES.ZRECENT = 1 order by ZAIRLINECOMPANIES.zairline_name asc";
                cursor = database.rawQuery(sql);
            } else {
                // quotes in the typed text must not end the SQL literals
                String escaped = searchText.replace("'", "''");
                // Tier 1: codes starting with the text; like is case-insensitive for ASCII, so "b"
                // matches B6.
                String sql = "SELECT   ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA , ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME, ZAIRLINECOMPANIES.ZICAO , 1 as filter from ZAIRLINECOMPANIES where ZAIRLINECOMPANIES.ZIATA like '" + escaped + "%' order by    ZAIRLINECOMPANIES.ZIATA asc";
                // Three tiers are joined by union. Filter 1 holds IATA codes that start with the
                // text, 2 holds names that start with it, and 3 holds names that contain it
                // elsewhere. Each tier excludes rows matched by tier 1. The outer order sorts tier
                // 1 by IATA and the other tiers by name.
                sql = "select *  from ( select * from ( " + sql + " ) union select * from  ( SELECT   ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA, ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME, ZAIRLINECOMPANIES.ZICAO, 2 as filter  from ZAIRLINECOMPANIES where ZAIRLINECOMPANIES.ZIATA not like '" + escaped + "%' and ZAIRLINECOMPANIES.zairline_name like '" + escaped + "%' order by  ZAIRLINECOMPANIES.zairline_name asc ) union select * from ( SELECT   ZAIRLINECOMPANIES.zidmtrip as _id, ZAIRLINECOMPANIES.ZIATA as IATA , ZAIRLINECOMPANIES.ZAIRLINE_NAME as AIRLINE_NAME  , ZAIRLINECOMPANIES.ZICAO, 3 as filter  from ZAIRLINECOMPANIES where ZAIRLINECOMPANIES.ZIATA not like '" + escaped + "%' and ZAIRLINECOMPANIES.zairline_name like '%" + escaped + "%' and  ZAIRLINECOMPANIES.zairline_name not like '" + escaped + "%' order by  ZAIRLINECOMPANIES.zairline_name asc)) order by filter, CASE WHEN filter=1 then IATA else AIRLINE_NAME end ";
                // Example for the text "air": a row coded AI goes to tier 1, a name starting with
                // "Air" but another code to tier 2, and a name with "air" later on to tier 3.
                cursor = database.rawQuery(sql);


            }


        } catch (Throwable e) {
            AppUtils.logException(e, false);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Hides the airport-transfer banner on every destination of this trip; getGuideSortKey resets
     * it.
     */
    public final void removeBookTransferBanner(int tripId) {

        try {
            clearValues();
            values.put("Z_IS_AIRPORT_TRANSFER_HIDDEN", 1);
            update("ZDESTINATIONS", "zidmtrip=" + tripId, values);

        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }

    }

    /**
     * Hides the check-in banner on every destination of this trip; getGuideSortKey resets it.
     */
    public final void removeCheckInBanner(int tripId) {


        try {
            clearValues();
            values.put("Z_IS_CHECKING_HIDDEN", 1);
            update("ZDESTINATIONS", "zidmtrip=" + tripId, values);

        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }


    }

    /**
     * Shows both banners again on every destination, undoing the two methods above.
     */
    public final void getGuideSortKey() {

        try {
            clearValues();
            values.put("Z_IS_CHECKING_HIDDEN", 0);
            values.put("Z_IS_AIRPORT_TRANSFER_HIDDEN", 0);
            update("ZDESTINATIONS", null, values);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }

    }





    /**
     * Builds the HTML share text for the main voyage: guide names with dates, the public link from
     * its JSON, then the agency as sender. The name is set only when guide names exist; value
     * starts as "" so the appends never meet null.
     */
    public final LabelValue getItineraryToShare() {
        LabelValue labelValue = new LabelValue();
        Cursor cursor = null;
        try {
            labelValue.value = "";
            // group_concat without group by always yields exactly one row, so the loop runs once
            // even with no main voyage, and the guide names are then null.
            cursor = database.rawQuery("SELECT group_concat(ZDESTINATIONS.zguidename,',') ,ZVOYAGE.zjson,ZVOYAGE.ZSTARTDATE,ZVOYAGE.ZENDDATE FROM ZDESTINATIONS left join ZVOYAGE on ZDESTINATIONS.zvoyageid=zvoyage.zidmtrip where zvoyage.zismain=1 order by zguidename desc");
            while (cursor != null && cursor.moveToNext()) {

                String guideNames = cursor.getString(0);
                if (!AppUtils.isBlankString(guideNames)) {
                    labelValue.name = context.getString(R.string.My_trip_to_STRING, guideNames);
                    context.getString(R.string.My_trip_to_STRING);

                    long min_date = cursor.getLong(2);
                    long max_date = cursor.getLong(3);
                    // Dates of 0 or 1 count as unset, as in getDefaultGuideName.
                    if (min_date > 1 && max_date > 1) {
                        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
                        // Equal start and end use the single-day wording; otherwise a from/to
                        // range is written.
                        if (min_date == max_date) {

                            labelValue.value += context.getString(R.string.I_ll_be_visiting__1_STRING_on__2_STRING, guideNames, dateFormatter.format(new Date(AppUtils2.shiftToTimezone(min_date, true))));
                        } else {
                            labelValue.value += context.getString(R.string.I_ll_be_visiting__1_STRING_from__2_STRING_to__3_STRING, guideNames, dateFormatter.format(new Date(AppUtils2.shiftToTimezone(min_date, true))), dateFormatter.format(new Date(AppUtils2.shiftToTimezone(max_date, true))));
                        }
                    } else if (min_date > 1) {
                        // Only a start date: the single-day wording with that date.
                        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
                        labelValue.value += context.getString(R.string.I_ll_be_visiting__1_STRING_on__2_STRING, guideNames, dateFormatter.format(new Date(AppUtils2.shiftToTimezone(min_date, true))));
                    } else {
                        labelValue.value += context.getString(R.string.I_ll_be_visiting_STRING, guideNames);
                    }
                }

                // Read separately from the names, so a voyage without guide names can still
                // contribute its public link.
                String jsonPayload = cursor.getString(1);
                if (!AppUtils.isBlankString(jsonPayload)) {
                    JSONObject payload = new JSONObject(jsonPayload);
                    String publicUrl = AppUtils2.defaultIfEmpty(payload.optString("public_url"), "");
                    if (!AppUtils.isBlankString(publicUrl)) {
                        labelValue.value += "<br><br>" + HtmlUtils.strongTag(context.getString(R.string.Check_out_my_trip_details_at_tow_points__STRING, HtmlUtils.linkTag(publicUrl)));
                    }
                }

                // The break is appended even when nothing came before, so an empty trip still
                // yields "<br><br>" plus any agency lines.
                labelValue.value += "<br><br>";

                // Uses the same four-step fallback as other agency lookups; a null result adds
                // nothing.
                GroupInfo groupInfo = buildCityAreaJoin();

                if (groupInfo != null) {

                    if (!AppUtils.isBlankString(groupInfo.name)) {
                        labelValue.value = labelValue.value + context.getString(R.string.Sent_via_STRING, groupInfo.name) + "<br>";
                    }

                    if (!AppUtils.isBlankString(groupInfo.website)) {
                        labelValue.value = labelValue.value + HtmlUtils.linkTag(groupInfo.website);
                    }

                }

            }


        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return labelValue;
    }

    /** Primary key of the first row of table matching where, or -1. */
    public final int getId(String where, String table) {
        int id = -1;
        Cursor cursor = null;
        try {
            // table and where go into the SQL unchanged, so callers must pass valid SQL with any
            // literals already quoted.
            cursor = database.rawQuery("select z_pk from " + table + " where " + where + " limit 1");
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
            id = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /** The languages the stored tags are translated into, the languages of the voyage's data. */
    public final ArrayList<String> getLanguages() {
        ArrayList<String> languages = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Distinct non-null codes in alphabetical order; an error yields what was read so far.
            cursor = database.rawQuery("select distinct ZLANGUAGE from ZTRANSLATION where ZLANGUAGE is not null order by ZLANGUAGE");
            while (cursor != null && cursor.moveToNext()) {
                languages.add(cursor.getString(0));
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return languages;
    }

    /** When the voyage's destinations were last fetched, 0 before the first fetch. */
    public final long getLastFetch(int voyageId) {
        // The key prefix matches the one getEnglishGuideCategories removes, so a full reset
        // returns the default 0 here.
        return AppPreferences.getInstance(context).getLong("LAST_TIME_DESTINATION_FETCHED" + voyageId, 0L);
    }

    /** Marks the main voyage as updated now. */
    public final void updateVoyageTimestamp() {
        try {
            clearValues();
            // The inherited setUpdatedAt puts the timestamp into the shared values map, which the
            // update then writes to every main voyage row.
            setUpdatedAt(false, values);
            update("ZVOYAGE", "zismain=1", values);
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            clearValues();
        }
    }

    /** Whether the main voyage still waits for its items to be fetched (its update flag). */
    public final boolean hasUnsyncedChanges() {
        // With no main voyage the id is -1, which getDefaultHotelDescription rejects, so the
        // result is false.
        return getDefaultHotelDescription(getMainVoyageId());
    }


}
