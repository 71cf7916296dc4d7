/*
 * Wraps one DatabaseStore opened for the given database name and forwards queries, writes and
 * transactions to it. queryOrdered, queryJoinedDistinct and rawQuery log any Throwable and return
 * null, while update, updateWithArgs and insert declare Throwable and leave failures to the
 * caller. getColumnNames and getColumnNamesIn read column names from the one-row cursor that
 * queryFirst returns, and close it themselves. Transactions run as beginTransaction,
 * setTransactionSuccessful, endTransaction, and all three do nothing once close has cleared the
 * store.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;

import java.util.ArrayList;

/**
 * Generische Datenbank-Operationen (Query, Insert, Update, Delete).
 */
public final class DaoDatabase {

    /**
     * The single store behind every call; close sets it to null.
     */
    private DatabaseStore database;

    public DaoDatabase(Context context, String dbName) {
        database = new DatabaseStore(context, dbName);
    }

    public final Cursor queryOrdered(String queryName, String queryFrom, String[] queryString,
                                     String queryArgs, String[] queryText, String orderBy) {
        Cursor cursor;
        try {
            // A blank orderBy becomes null so the built SELECT has no ORDER BY clause; queryArgs
            // is passed as the WHERE text and queryText as its bind values.
            String queryOrderBy = AppUtils.isBlankString(orderBy) ? null : orderBy;
            cursor = database.queryJoined(queryName, queryFrom, queryString, queryArgs, queryText, queryOrderBy);
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            cursor = null;
        }
        return cursor;
    }

    public final Cursor queryJoinedDistinct(String queryName, String queryFrom, String[] queryString,
                                            String queryArgs, String[] queryText, String orderBy,
                                            boolean distinctColumns) {
        Cursor cursor;
        try {
            // orderBy is passed unchanged here, and distinctColumns decides whether DISTINCT
            // follows the select keyword.
            cursor = database.queryJoinedDistinct(
                    queryName, queryFrom, queryString, queryArgs, queryText, orderBy, distinctColumns);
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            cursor = null;
        }
        return cursor;
    }

    public final Cursor rawQuery(String queryStatement) {
        Cursor cursor;
        try {
            // The statement runs with no bind arguments, so any values must already be in the
            // text.
            cursor = database.rawQuery2(queryStatement);
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            cursor = null;
        }
        return cursor;
    }

    public final Cursor queryDistinctOrdered(String table, String[] columns, String selection, String orderBy) {
        // No catch here or in the methods below, so database exceptions reach the caller.
        return database.queryDistinctOrdered(table, columns, selection, orderBy);
    }

    public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return database.query2(table, columns, selection, selectionArgs, orderBy);
    }

    public final int update(String updateTableName, String whereClause, ContentValues values) throws Throwable {
        return database.update2(updateTableName, whereClause, values);
    }

    public final int updateWithArgs(String table, String whereClause, ContentValues values, String[] whereArgs) throws Throwable {
        return database.updateWithArgs(table, whereClause, values, whereArgs);
    }

    public final long insert(String insertTableName, ContentValues values) throws Throwable {
        return database.insert2(insertTableName, values);
    }

    /**
     * Returns true only when at least one row was removed; a null whereClause removes every row of
     * the table.
     */
    public final boolean delete(String deleteTableName, String whereClause) {
        return database.delete2(deleteTableName, whereClause);
    }

    /**
     * Returns the number of rows removed rather than a flag.
     */
    public final int deleteWithArgs(String table, String whereClause, String[] whereArgs) {
        return database.deleteWithArgs(table, whereClause, whereArgs);
    }

    public final void execWithArgs(String sql, Object[] bindArgs) {
        database.execWithArgs(sql, bindArgs);
    }

    public final ArrayList<String> getColumnNames(String tableName) {
        Cursor columns = null;
        ArrayList<String> columnNames = new ArrayList<String>();
        try {
            // Null columns select every column, so the cursor names all columns of the table; a
            // name already in the list is not added again.
            columns = queryFirst(tableName, null, null, null);
            if (columns != null) {
                String[] carr = columns.getColumnNames();
                int count = carr.length;
                for (int i = 0; i < count; i++) {
                    String colName = carr[i];
                    if (!columnNames.contains(colName)) {
                        columnNames.add(colName);
                    }
                }
            }
        } catch (Throwable t) {
            // On failure the names collected so far are returned, possibly an empty list.
            AppUtils.logException(t, false);
        } finally {
            if (columns != null) {
                columns.close();
            }
        }
        return columnNames;
    }

    public final Cursor queryFirst(String table, String[] columns, String selection, String[] selectionArgs) {
        return database.queryFirst(table, columns, selection, selectionArgs);
    }

    public final ArrayList<String> getColumnNamesIn(String tableName,
            ArrayList<String> fieldsToSelect) {
        Cursor columns = null;
        ArrayList<String> columnNames = new ArrayList<String>();
        try {
            // The result list starts empty and is only filled when the cursor is not null.
            columns = queryFirst(tableName, null, null, null);
            if (columns != null) {
                String[] carr = columns.getColumnNames();
                AppUtils2.addMatching(fieldsToSelect, columnNames, carr);
            }
        } catch (Throwable t) {
            AppUtils.logException(t, false);
        } finally {
            if (columns != null) {
                columns.close();
            }
        }
        return columnNames;
    }

    public final void close() {
        if (database != null) {
            // close2 closes the underlying database and helper; clearing the field after it makes
            // a second close a no-op here.
            database.close2();
        }
        database = null;
    }

    public final boolean hasTables() {
        // True only when sqlite_master lists at least two tables and the count(*) query on each of
        // the first two or three succeeds.
        return database.hasTables();
    }

    /** Startet eine Transaktion (delegiert an DatabaseStore). */
    public final void beginTransaction() {
        if (database != null) {
            database.beginTransaction2();
        }
    }

    /** Beendet die Transaktion (delegiert an DatabaseStore). */
    public final void endTransaction() {
        if (database != null) {
            // On Android's SQLiteDatabase this commits if setTransactionSuccessful was called
            // first, otherwise it rolls back.
            database.endTransaction();
        }
    }

    /** Transaktion erfolgreich (delegiert an DatabaseStore). */
    public final void setTransactionSuccessful() {
        if (database != null) {
            // Must come before endTransaction, or the work done since beginTransaction is rolled
            // back.
            database.setTransactionSuccessful();
        }
    }

}
