/*
 * Copies user data from a trip database into the main database and rewrites foreign keys so they
 * point at the matching rows on the main side. cleanUnusedData first prunes template trips and
 * stale flags in the trip store. It then runs a fixed sequence of copy steps, each mostly followed
 * by a relink step that maps attraction ids between the two stores by attraction name. Every
 * helper fills the one shared ContentValues field, clearing it before use and again in finally
 * blocks, so concurrent calls on one instance would overwrite each other's values. Progress goes
 * to a ValueListener as a step out of 17, and close releases the three stores.
 */
package com.velbevik.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.DaoDatabase;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.ValueListener;
import com.velbevik.view.ItemAccessChecker;

import java.util.ArrayList;

public final class TripCleaner
{
    /**
     * Source side: rows are read from here and its template trips are deleted here, but relinked
     * keys are never written back to it.
     */
    private DaoDatabase tripStore;
    /**
     * Main database that receives every copied row and every rewritten attraction key; all lookups
     * by name or idmtrip run against it.
     */
    private AttractionDao dbHelper;
    /**
     * Built from dbHelper and only closed again here, so it has to be created after dbHelper.
     */
    private JournalDatabase dataStore;

    /**
     * Scratch buffer shared by all helpers; each one clears it before filling it, because leftover
     * keys from an earlier step would otherwise be inserted into the next table.
     */
    final ContentValues values = new ContentValues();

    public TripCleaner(Context context, String dbFileName, String tripDbFileName)
    {
        tripStore = new DaoDatabase(context, tripDbFileName);
        dbHelper = new AttractionDao(context, dbFileName, true);
        dataStore = new JournalDatabase(context, dbHelper);
    }

    /**
     * Reads from the main database, ordering by ZISMAIN ascending and then by newest Z_PK. With
     * active trips pk 3 (ZISMAIN 0) and pk 5 (ZISMAIN 1), row 3 sorts first and 3 is returned.
     */
    private int getActiveTripId()
    {
        Cursor c = null;
        try
        {
            int tLong;
            try
            {
                c = dbHelper.queryTable("ztrip", new String[] {
                    "Z_PK"
                }, "ZISACTIVE=1", "ZISMAIN, Z_PK desc");
                // No cursor or no active trip falls back to id 1, and so does any exception below.
                if(c == null || !c.moveToFirst())
                    return 1;
                tLong = c.getInt(0);
            }
            catch(Throwable exception)
            {
                AppUtils.logException(exception, false);
                return 1;
            }
            // A zero or negative key also maps to 1, so callers never get an id below 1.
            if(tLong > 0)
                return tLong;
            return 1;
        }
        finally
        {
            if(c != null)
                c.close();
        }
    }

    /**
     * Returns false if any counted step failed; errors in the first pruning block and in
     * processPeriodVisits are only logged and never change the result. The listener first receives
     * the total of 17, then the running step after most stages, and finally 17 of 17.
     */
    public final boolean cleanUnusedData(final ValueListener pm)
    {
        int step = 1;

        boolean success = true;

        if(pm != null)
            pm.onSelected(17);
        try
        {
            values.clear();
            // Visits of template trips are deleted before the trips themselves because the
            // subquery needs those ztrip rows to still exist.
            tripStore.delete("ZVISIT", "ztrip in (select z_pk from ztrip where ZISTEMPLATE=1)");
            tripStore.delete("ztrip", "ZISTEMPLATE=1");
            tripStore.delete("ZTRIPINFO", null);

            // Clears the used-in-trip flag on every attraction that no remaining visit refers to.
            values.put("ZUSEDINTRIP", 0);
            tripStore.update("ZATTRACTION", "ZUSEDINTRIP=1 and z_pk not in (select zattraction from ZVISIT)", values);
        }
        catch(Throwable throwable1)
        {
            AppUtils.logException(throwable1, false);
        }

        // countMatchingRows inserts rows and does not only count them. It returns -1 on error, so
        // ">= 0" marks the step as failed only on error. Because &= on booleans does not
        // short-circuit, every later step still runs.
        success &= countMatchingRows("ZATTRACTION", "zidmtrip=0 AND zname not like 'City Center'") >= 0;

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        // Runs against the main database, so it rates the attractions just inserted there by the
        // same filter.
        success &= saveRatings("zidmtrip=0 AND zname not like 'City Center'");

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= keepFavoriteAttractions();

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= restoreAttractionNames();

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        // Reviews are inserted with their trip-store attraction ids; the relink below then
        // replaces those ids with main-side ids looked up by name.
        success &= countMatchingRows("ZREVIEW", "zidmtrip=0 or zidmtrip is null") >= 0;

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= relinkAttractions("ZREVIEW", "zidmtrip=0 or zidmtrip is null");

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        // With updateFlag true, the active trip rows of the trip store overwrite the main row
        // whose z_pk equals the dayNumber returned by queryTrip. Visits are copied and relinked
        // only when at least one trip row was written.
        if(copyRows("ztrip", "zisactive=1", true, "z_pk=" + dbHelper.queryTrip(true, true, true).dayNumber) > 0)
        {
            success &= countMatchingRows("ZVISIT", null) >= 0;
            success &= relinkAttractions("ZVISIT", null);

            processPeriodVisits();
        }

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= countMatchingRows("ZNOTE", null) >= 0;

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= relinkAttractions("ZNOTE", null);

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= countMatchingRows("ZPOIVISIT", null) >= 0;

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= relinkAttractions("ZPOIVISIT", null);

        AppUtils.doNothingI();
        success &= countMatchingRows("ZPICTURE", "zidmtrip=0 or zidmtrip is null") >= 0;

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= relinkAttractions("ZPICTURE", "zidmtrip=0 or zidmtrip is null");

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= countMatchingRows("ZPOSTCARD", null) >= 0;

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= countMatchingRows("ZSUGGESTPOICORRECTION", null) >= 0;

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= countMatchingRows("ZUSERRATING", null) >= 0;

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        success &= relinkAttractions("ZUSERRATING", null);

        // AND binds tighter than OR here, so this means zidmtrip=0, or zidmtrip null together with
        // zattraction>0. For example, a row with zidmtrip 0 and zattraction 0 still matches.
        success &= countMatchingRows("ZDESCRIPTION", "zidmtrip=0 or zidmtrip is null and zattraction>0") >= 0;

        if(pm != null)
            pm.onRangeSelected(step++, 17);
        AppUtils.doNothingI();
        // Unlike relinkAttractions, both the scan and the fallback update are limited to rows
        // whose zidmtrip is 0 or null.
        success &= relinkNonMainAttractions("ZDESCRIPTION");

        if(pm != null)
            pm.onRangeSelected(17, 17);
        return success;
    }

    /**
     * Only the first visit with period type 4 is used, and its attraction id is passed to
     * updateDays; any further matching visits are not read.
     */
    private boolean processPeriodVisits()
    {
        boolean success = true;
        Cursor c = null;
        try
        {
            c = dbHelper.queryTable("zvisit", new String[] {
                "zattraction"
            }, "zperiodtype=4", null);
            if(c != null && c.moveToFirst())
            {
                int attractinId = c.getInt(0);
                dbHelper.updateDays(attractinId, (ItemAccessChecker) null);
            }
        }
        catch(Exception exception)
        {
            success = false;
            AppUtils.logException(exception, false);
        }
        finally
        {
            if(c != null)
                c.close();
        }
        return success;

    }

    /**
     * Reads ZATTRACTION from the main database and calls rate for each row whose ZUSERRATING is
     * positive, passing the pk and the rating as a float. The first exception ends the loop and
     * makes the result false.
     */
    private boolean saveRatings(String whereClause)
    {
        boolean success = true;
        Cursor c = null;
        try
        {
            c = dbHelper.queryTable("ZATTRACTION", new String[] {
                "ZUSERRATING", "z_pk"
            }, whereClause, null);
            while(c != null && c.moveToNext())
            {
                int rating = c.getInt(0);
                // Zero or negative ratings are skipped, so unrated rows are never rated with 0.
                if(rating > 0)
                    dbHelper.rate(c.getInt(1), (float) rating);
            }
        }
        catch(Throwable exception)
        {
            success = false;
            AppUtils.logException(exception, false);
        }
        finally
        {
            if(c != null)
                c.close();
        }
        return success;
    }

    /**
     * For each non-City Center attraction with zidmtrip 0 in the main database, passes its pk and
     * ZNAME to saveTranslation with false. Any exception ends the loop and returns false.
     */
    private boolean restoreAttractionNames()
    {
        boolean success = true;
        Cursor c = null;
        try
        {
            c = dbHelper.queryTable("zattraction", new String[] {
                "Z_PK", "ZNAME"
            }, "zidmtrip=0 AND zname not like 'City Center'", null);
            values.clear();
            while(c != null && c.moveToNext())
                dbHelper.saveTranslation(c.getInt(0), c.getString(1), false);
        }
        catch(Throwable exception)
        {
            success = false;
            AppUtils.logException(exception, false);
        }
        finally
        {
            if(c != null)
                c.close();
            values.clear();
        }
        return success;
    }

    /**
     * Carries user marks across by name: trip-store attractions with zidmtrip above 0 that are
     * favorite, manually removed, used, rated or have a local picture. Their listed columns are
     * written onto the main attractions with the same name.
     */
    private boolean keepFavoriteAttractions()
    {
        Cursor c = null;
        try
        {
            String[] colns = {
                "ZNAME",

                "ZFAVORITE",
                "ZMANUALLYDELETEDFROMTRIP",
                "ZUSEDINTRIP",
                "ZUSERRATING",
                "ZPICTURE"
            };
            // Main-side column names, used so that only columns present in both schemas are
            // written.
            ArrayList<String> colnsAttraction = dbHelper.queryNames("zattraction");
            String where = "(ZIDMTRIP > 0  AND (ZFAVORITE == 1 OR "
                    + "ZMANUALLYDELETEDFROMTRIP == 1 OR ZUSEDINTRIP == 1 OR ZUSERRATING > 0 OR "
                    + "ZPICTURE like 'local%'))";
            c = tripStore.query("zattraction", colns, where, null, null);
            values.clear();
            int colnsLength = colns.length;
            // ZNAME is column 0 of colns, so getString(0) is the name; a null name throws and the
            // method returns false.
            while(c != null && c.moveToNext())
            {
                values.clear();
                for(int i = 0; i < colnsLength; i++)
                {
                    String coln = colns[i];
                    if(colnsAttraction.contains(coln))
                        values.put(coln, c.getString(c.getColumnIndex(coln)));
                }
                // Single quotes are doubled to keep the name a valid SQL literal, so O'Hare
                // becomes 'O''Hare'.
                dbHelper.updateRows("zattraction", "ZNAME like '" + c.getString(0).replaceAll("'", "''") + "'", values, new String[0]);
            }
            // This where clause is evaluated against the main database, after the update above has
            // copied the flags and ratings there.
            saveRatings(where);

            // Each ZFEATURED normalization has its own try, so a failure is only logged and the
            // method still returns true.
            try
            {
                values.clear();
                values.put("ZFEATURED", 0);
                dbHelper.update("ZATTRACTION", "ZFEATURED is null", values);
            }
            catch(Throwable ex)
            {
                AppUtils.logException(ex, false);
            }

            try
            {
                values.clear();
                values.put("ZFEATURED", 0);
                dbHelper.update("ZATTRACTION", " (zcity is null or zcity=0) and (zidmtrip=0 or zidmtrip is null) ", values);
            }
            catch(Throwable ex)
            {
                AppUtils.logException(ex, false);
            }

            return true;
        }
        catch(Throwable exception)
        {
            AppUtils.logException(exception, false);
            return false;
        }
        finally
        {
            if(c != null)
                c.close();
            values.clear();
        }
    }

    /**
     * For each main-side row matching the clause, the zattraction value still holds a trip-store
     * pk. Its name is looked up in the trip store and replaced with the main id for that name. For
     * example, review 12 with zattraction 40, trip attraction 40 named Old Bridge and main id 7
     * for that name gets zattraction 7. Per-row errors are logged and skipped; only a failed outer
     * query returns false.
     */
    private boolean relinkAttractions(String tableName, String whereClause)
    {
        Cursor c = null;
        try
        {
            c = dbHelper.queryTable(tableName, new String[] {
                "zattraction", "z_pk"
            }, whereClause, null);
            Cursor tmpc = null;
            while(c != null && c.moveToNext())
            {
                values.clear();
                int attractionId = c.getInt(0);
                try
                {
                    tmpc = tripStore.queryFirst("zattraction", new String[] {
                        "zname"
                    }, "z_pk=?", new String[] {
                        String.valueOf(attractionId)
                    });
                    if(tmpc != null && tmpc.moveToFirst())
                    {
                        values.put("zattraction", dbHelper.findAttractionIdTextByName(tmpc.getString(0)));
                        dbHelper.updateRows(tableName, "z_pk=?", values, new String[] {
                            String.valueOf(c.getInt(1))
                        });
                    }
                    else
                        dbHelper.runUpdate(tableName, "zattraction=" + attractionId);
                }
                catch(Exception exception)
                {
                    AppUtils.logException(exception, false);
                }
                finally
                {
                    if(tmpc != null)
                        tmpc.close();
                }
            }
        }
        catch(Throwable exception)
        {
            AppUtils.logException(exception, false);
            return false;
        }
        finally
        {
            if(c != null)
                c.close();
            values.clear();
        }
        return true;
    }

    /**
     * Same name-based remapping as relinkAttractions, but only for rows with zidmtrip 0 or null;
     * per-row errors are neither logged nor counted.
     */
    private boolean relinkNonMainAttractions(String tableName)
    {
        Cursor c = null;
        try
        {
            c = dbHelper.queryTable(tableName, new String[] {
                "zattraction", "z_pk"
            }, " (zidmtrip=0 or zidmtrip is null) ", null);
            Cursor tmpc = null;
            while(c != null && c.moveToNext())
            {
                values.clear();
                int attractionId = c.getInt(0);
                try
                {
                    tmpc = tripStore.queryFirst("zattraction", new String[] {
                        "zname"
                    }, "z_pk=?", new String[] {
                        String.valueOf(attractionId)
                    });
                    if(tmpc != null && tmpc.moveToFirst())
                    {
                        values.put("zattraction", dbHelper.findAttractionIdTextByName(tmpc.getString(0)));
                        dbHelper.updateRows(tableName, "z_pk=?", values, new String[] {
                            String.valueOf(c.getInt(1))
                        });
                    }
                    else
                        dbHelper.runUpdate(tableName, "zattraction=" + attractionId + " and  (zidmtrip=0 or zidmtrip is null) ");
                }
                catch(Exception exception)
                {
                    // the row is skipped silently
                }
                finally
                {
                    if(tmpc != null)
                        tmpc.close();
                }
            }
        }
        catch(Throwable exception)
        {
            AppUtils.logException(exception, false);
            return false;
        }
        finally
        {
            if(c != null)
                c.close();
            values.clear();
        }
        return true;
    }

    /**
     * Inserts the matching rows of the trip database into the main database.
     *
     * @return the number of rows written, or -1 on error
     */
    private int countMatchingRows(String tableName, String whereClause)
    {
        // With updateFlag false every matching row is inserted as a new row, and updateClause is
        // not used.
        return copyRows(tableName, whereClause, false, null);
    }

    /**
     * Writes only the columns that both schemas share, apart from Z_PK. The main database
     * therefore assigns new keys, while copied foreign keys keep their trip-store values until a
     * relink step runs. Returns the number of rows written, or -1 if anything outside the
     * per-column try blocks throws.
     */
    private int copyRows(String tableName, String whereClause, boolean updateFlag, String updateClause)
    {
        ArrayList<String> tableColumns = dbHelper.queryNames(tableName);
        tableColumns.remove("Z_PK");

        Cursor c = null;
        try
        {
            c = tripStore.query(tableName, null, whereClause, null, null);
            values.clear();

            ArrayList<String> lstCols = tripStore.getColumnNamesIn(tableName, tableColumns);
            int count = 0;

            while(c != null && c.moveToNext())
            {
                values.clear();
                for(String coln : lstCols)
                {
                    int colIndex = c.getColumnIndex(coln);
                    // Null and empty values become "", and the check below leaves them out of
                    // values, so empty source columns never overwrite or insert empty text.
                    String value = AppUtils2.defaultIfEmpty(c.getString(colIndex), "");
                    // A ZDAYPERIOD of "0" maps to zperiodtype 1; any other value, including empty,
                    // maps to 2.
                    if(tableName.equalsIgnoreCase("ZVISIT") && coln.equalsIgnoreCase("ZDAYPERIOD"))
                        values.put("zperiodtype", "0".equalsIgnoreCase(value) ? 1 : 2);
                    if(tableName.equalsIgnoreCase("ZTRIP"))
                    {
                        values.put("zisactive", 1);
                    }
                    // Stored trigonometric columns are never copied; for attractions they are
                    // recomputed from latitude and longitude below.
                    if(value.length() > 0 && !coln.equalsIgnoreCase("ZSINLAT") && !coln.equalsIgnoreCase("ZCOSLAT") && !coln.equalsIgnoreCase("ZSINLON") && !coln.equalsIgnoreCase("ZCOSLON"))
                        values.put(coln, value);
                    if(tableName.equalsIgnoreCase("ZATTRACTION"))
                    {
                        // An empty city is replaced with the main city id, and value is updated
                        // too, so the later blank checks see the id.
                        if(coln.equalsIgnoreCase("ZCITY") && value.length() <= 0)
                            values.put(coln, value = "" + dbHelper.getMainCityId());

                        try
                        {
                            if(!AppUtils.isBlankString(value))
                            {
                                // For example, latitude 60 gives ZSINLAT sin(π/3) ≈ 0.866 and
                                // ZCOSLAT 0.5; text that does not parse throws, is logged, and
                                // leaves these columns unset.
                                if(coln.equalsIgnoreCase("ZLATITUDE"))
                                {
                                    Double doubleValue = Double.valueOf(value);
                                    if(doubleValue != null)
                                    {
                                        double r = doubleValue;
                                        values.put("ZSINLAT", Math.sin(GeoUtils.toRadians(r)));
                                        values.put("ZCOSLAT", Math.cos(GeoUtils.toRadians(r)));
                                    }
                                }
                                if(coln.equalsIgnoreCase("ZLONGITUDE"))
                                {
                                    Double doubleValue = Double.valueOf(value);
                                    if(doubleValue != null)
                                    {
                                        double r = doubleValue;
                                        values.put("ZSINLON", Math.sin(GeoUtils.toRadians(r)));
                                        values.put("ZCOSLON", Math.cos(GeoUtils.toRadians(r)));
                                    }
                                }
                            }
                        }
                        catch(Exception exception)
                        {
                            AppUtils.logException(exception, false);
                        }

                        // The trip-store subject key is translated through that subject's
                        // zidmtrip. For example, subject 4 with zidmtrip 900 and main subject pk
                        // 11 for idmtrip 900 gives ZSUBJECT "11". If no subject row is found, the
                        // copied value stays unchanged.
                        if(coln.equalsIgnoreCase("ZSUBJECT"))
                        {
                            Cursor cursor = null;
                            try
                            {
                                cursor = tripStore.query("ZSUBJECT", new String[] {
                                    "zidmtrip"
                                }, "z_pk=" + value, null, null);
                                if(cursor != null && cursor.moveToFirst())
                                {
                                    int idm = cursor.getInt(0);
                                    int pk = dbHelper.findPkOfIdmtrip(idm, "ZSUBJECT");
                                    values.put("ZSUBJECT", "" + pk);
                                }
                            }
                            catch(Exception exception)
                            {
                                AppUtils.logException(exception, false);
                            }
                            finally
                            {
                                if(cursor != null)
                                    cursor.close();
                            }
                        }
                        // Categories are translated the same way as subjects, through the zidmtrip
                        // of the trip-store category.
                        if(coln.equalsIgnoreCase("ZCATEGORY"))
                        {
                            Cursor cursor = null;
                            try
                            {
                                cursor = tripStore.query("ZCATEGORY", new String[] {
                                    "zidmtrip"
                                }, "z_pk=" + value, null, null);
                                if(cursor != null && cursor.moveToFirst())
                                {
                                    int idm = cursor.getInt(0);
                                    int pk = dbHelper.findPkOfIdmtrip(idm, "ZCATEGORY");
                                    values.put("ZCATEGORY", "" + pk);
                                }
                            }
                            catch(Exception exception)
                            {
                                AppUtils.logException(exception, false);
                            }
                            finally
                            {
                                if(cursor != null)
                                    cursor.close();
                            }
                        }
                    }
                    else
                        if(tableName.equalsIgnoreCase("ZVISIT"))
                            if(coln.equalsIgnoreCase("ZTRIP"))
                                values.put("ZTRIP", getActiveTripId());
                }
                // Rows that produced no values are skipped and not counted.
                if(values.size() > 0)
                {
                    if(updateFlag)
                        dbHelper.update(tableName, updateClause, values);
                    else
                        dbHelper.insert(tableName, values);
                    count++;
                }
            }
            return count;
        }
        catch(Throwable throwable)
        {
            AppUtils.logException(throwable, false);
            return -1;
        }
        finally
        {
            if(c != null)
                c.close();
            values.clear();
        }
    }

    /**
     * Each store is released once and its field nulled, so a second close does nothing; other
     * methods would meet null fields afterwards.
     */
    public final void close()
    {
        if(tripStore != null)
        {
            tripStore.close();
            tripStore = null;
        }
        if(dbHelper != null)
        {
            dbHelper.release();
            dbHelper = null;
        }
        if(dataStore != null)
        {
            dataStore.close();
            dataStore = null;
        }
    }

}
