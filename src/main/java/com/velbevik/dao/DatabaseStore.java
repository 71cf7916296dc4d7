package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevik.util.AppUtils;

/**
 * Kapselung der SQLiteDatabase-Operationen.
 *
 * Trennt den nativen DB-Zugriff von der fachlichen DAO-Schicht.
 */
public final class DatabaseStore {

	private SQLiteOpenHelper mOpenHelper;

	/**
	 * Wraps a SQLiteOpenHelper at schema version 7. The application context is used so the helper
	 * does not keep an Activity alive.
	 */
	public DatabaseStore(Context context, String dbName) {
		mOpenHelper = new SQLiteOpenHelper(
				context.getApplicationContext(), dbName, null, 7) {

			// Creates no tables, so a newly created file stays empty and hasTables reports false
			// for it.
			@Override
			public final void onCreate(SQLiteDatabase db) {
			}

			@Override
			public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				try {
					// All four ALTERs share one try. The first failing one, such as a column that
					// already exists, skips the rest, but the upgrade carries on.
					if (oldVersion <= 3) {
						try {
							db.execSQL("ALTER TABLE  ZATTRACTION ADD COLUMN  ZSINLAT FLOAT DEFAULT 0");
							db.execSQL("ALTER TABLE  ZATTRACTION ADD COLUMN  ZSINLON FLOAT DEFAULT 0");
							db.execSQL("ALTER TABLE  ZATTRACTION ADD COLUMN  ZCOSLAT FLOAT DEFAULT 0");
							db.execSQL("ALTER TABLE  ZATTRACTION ADD COLUMN  ZCOSLON FLOAT DEFAULT 0");
						} catch (Exception ex) {
							AppUtils.logException(ex, false);
						}
					}

					// The constructor always passes 7, so this block runs on every upgrade,
					// whatever the old version. A failing CREATE, such as a table already present,
					// is only printed, and the copy below still runs.
					if (newVersion == 7) {
						try {
							db.execSQL("CREATE TABLE ZPOIFAVORITE ( Z_PK INTEGER PRIMARY KEY autoincrement, Z_ENT INTEGER, Z_OPT INTEGER, ZIDSHARE INTEGER, ZFAVORITE INTEGER, ZATTRACTION INTEGER, ZTRIP INTEGER, ZSHAREDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZCREATEDAT TIMESTAMP )");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Favoriten aus ZATTRACTION je Reise in ZPOIFAVORITE übernehmen
						Cursor c = null;
						try {
							c = db.query("ztrip", new String[] { "z_pk" }, null, null, null, null, null);
							while ((c != null) && c.moveToNext()) {
								int tripPk = c.getInt(0);
								// Each trip with a positive key gets its own copy of every
								// favorite. The insert adds rows with ZTRIP null, and the update
								// gives exactly those rows to this trip before the next one. Two
								// trips and three favorites yield six rows.
								if (tripPk > 0) {
									db.execSQL("insert into ZPOIFAVORITE (ZFAVORITE,ZATTRACTION,ZCREATEDAT) select ZFAVORITE,Z_PK,ZUPDATEDAT from zattraction where ZFAVORITE =1");
									db.execSQL("update ZPOIFAVORITE set ztrip="+tripPk+" where ztrip is null");
								}
							}
						} catch (Exception ex) {
							AppUtils.logException(ex, false);
						} finally {
							if (c != null) {
								c.close();
							}
						}
					}

				} catch (Exception ex) {
					AppUtils.logException(ex, false);
				}
			}
		};
	}

	/** Schließt die Datenbank. */
	public final void close2() {
		try {
			if (mOpenHelper != null) {
				final SQLiteDatabase database = mOpenHelper.getWritableDatabase();
				if (database != null) {
					try {
						database.close();
					} catch (Exception dbEx) {
						AppUtils.logException(dbEx, false);
					}
				}
				mOpenHelper.close();
				// Query and write methods must not be called after this, since they use
				// mOpenHelper without a null check. The transaction methods become no-ops.
				mOpenHelper = null;
				SQLiteDatabase.releaseMemory();
			}

		} catch (Exception ex) {
			// Failures while closing are only logged, so the caller cannot tell whether the
			// database was closed.
			AppUtils.logException(ex, false);
		}
	}

	/**
	 * Führt eine Abfrage auf einer einzelnen Tabelle durch.
	 * @param table Tabellenname
	 * @param columns Spaltenauswahl
	 * @param selection WHERE-Bedingung
	 * @param selectionArgs Bindungsparameter
	 * @param orderBy ORDER-BY-Klausel
	 * @return Cursor mit dem Ergebnis
	 */
	public final Cursor query2(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		return mOpenHelper.getWritableDatabase().query(
				table, columns, selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * Führt einen JOIN-Query ohne DISTINCT durch.
	 */
	public final Cursor queryJoined(String joinNames, String joinTable,
			String[] selectColumns, String selection, String[] selectionArgs,
			String orderBy) {
		// The selection is inserted verbatim. Only its ? placeholders are bound from
		// selectionArgs.
		String sql = buildSelect(joinNames, joinTable, selectColumns, selection, orderBy, false);
		return mOpenHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	/** Baut ein SELECT-Statement zusammen (DISTINCT optional). */
	private static String buildSelect(String joinNames, String joinTable,
			String[] selectColumns, String selection, String orderBy, boolean distinct) {
		// Example: columns {"a","b"}, joinNames "t1", joinTable "join t2 on t1.x=t2.x", selection
		// "a=?" and orderBy "a" give "select a,b from t1 join t2 on t1.x=t2.x where a=? ORDER BY
		// a". A null joinTable, selection or orderBy leaves that part out.
		StringBuilder sb = new StringBuilder();
		sb.append("select ");
		if (distinct) {
			sb.append(" distinct ");
		}

		final int anzahl = selectColumns.length;
		for (int j = 0; j < anzahl; j++) {
			sb.append(selectColumns[j]);
			if (j != anzahl - 1) {
				sb.append(",");
			}
		}
		sb.append(" from ");
		sb.append(joinNames);
		if (joinTable != null) {
			sb.append(" " + joinTable);
		}
		if (selection != null) {
			sb.append(" where ");
			sb.append(selection);
		}
		if (orderBy != null) {
			sb.append(" ORDER BY ").append(orderBy);
		}
		return sb.toString();
	}

	/**
	 * Führt einen JOIN-Query mit optionalem DISTINCT durch.
	 */
	public final Cursor queryJoinedDistinct(String joinNames, String joinTable,
			String[] selectColumns, String selection, String[] selectionArgs,
			String orderBy, boolean distinct) {
		String sql = buildSelect(joinNames, joinTable, selectColumns, selection, orderBy, distinct);
		return mOpenHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * Führt einen RawQuery durch.
	 * @param query SQL-Text
	 * @return Cursor
	 */
	public final Cursor rawQuery2(String query) {
		return mOpenHelper.getWritableDatabase().rawQuery(query, null);
	}

	/**
	 * Fragt höchstens eine Row (DISTINCT, LIMIT 1) ab und setzt den Cursor auf den ersten Treffer.
	 *
	 * @param table         Tabellenname
	 * @param columns       Spaltenauswahl
	 * @param selection     WHERE-Bedingung
	 * @param selectionArgs Bindungsparameter
	 * @return Cursor mit höchstens einem Ergebnis
	 */
	public final Cursor queryFirst(String table, String[] columns, String selection, String[] selectionArgs) {

		// DISTINCT with limit "1" returns at most one row.
		Cursor crs = mOpenHelper.getWritableDatabase().query(true, table, columns, selection, selectionArgs,
				null, null, null, "1");
		if (crs != null) {
			// Positions on the row so callers can read it directly. With no match the move result
			// is discarded, so callers must check getCount.
			crs.moveToFirst();
		}
		return crs;
	}

	/**
	 * Query für DISTINCT-Werte, also ohne Duplikatliste!
	 * @param table Tabellenname
	 * @param columns Spaltenauswahl
	 * @param selection WHERE-Bedingung
	 * @param orderBy ORDER-BY-Klausel
	 * @return Cursor mit dem Ergebnis
	 */
	public final Cursor queryDistinctOrdered(String table, String[] columns, String selection, String orderBy) {
		return mOpenHelper.getWritableDatabase().query(
				true, table, columns, selection, null, null, null, orderBy, null);
	}

	/**
	 * Updated die übergebene/n Table/View mit Werten.
	 * <p>
	 * @param updateTableName Tabellenname
	 * @param whereClause     Where-Anweisung
	 * @param values          Werte mit entsprechendem ColumnName
	 * @return anzahl upgedateter Tabellenrows, -1 ohne Werte
	 */
	public final int update2(String updateTableName, String whereClause, ContentValues values) {
		// Null or empty values yield -1, unlike 0 for no matching row. A null whereClause updates
		// every row.
		if (values != null && values.size() != 0) {
			return mOpenHelper.getWritableDatabase().update(updateTableName, values, whereClause, null);
		}
		return -1;
	}

	public final int updateWithArgs(String updateTableName, String whereClause, ContentValues values, String[] whereArgs) {
		if (values != null && values.size() != 0) {
			return mOpenHelper.getWritableDatabase().update(updateTableName, values, whereClause, whereArgs);
		}
		return -1;
	}

	/**
	 * Es wird kein "OR IGNORE" oder "OR REPLACE" verwendet!
	 */
	public final long insert2(String insertTableName, ContentValues values) {
		// SQLiteDatabase.insert returns the new row id, or -1 on a constraint violation or other
		// error.
		return mOpenHelper.getWritableDatabase().insert(insertTableName, null, values);
	}

	/**
	 * Löscht Daten basierend auf Auswahlkriterien.
	 * <code>whereClause</code> null = Löschung aller Daten.
	 * @param deleteTableName Tabellenname
	 * @param whereClause Where-Anweisung
	 * @return <b>true</b>, wenn mindestens eine Row gelöscht wurde
	 */
	public final boolean delete2(String deleteTableName, String whereClause) {
		// A null whereClause deletes all rows. Returns true only when at least one row was
		// removed.
		return mOpenHelper.getWritableDatabase().delete(deleteTableName, whereClause, null) > 0;
	}

	/** Like delete2, the where clause taking its values from whereArgs. */
	public final int deleteWithArgs(String table, String whereClause, String[] whereArgs) {
		return mOpenHelper.getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	/** Runs one statement that returns no rows, its ? placeholders bound to bindArgs. */
	public final void execWithArgs(String sql, Object[] bindArgs) {
		mOpenHelper.getWritableDatabase().execSQL(sql, bindArgs);
	}

	/**
	 * Prüft, ob die Datenbank mindestens zwei lesbare Tabellen enthält.
	 */
	@SuppressWarnings("resource")
	public final boolean hasTables() {
		boolean mMigr = false;
		Cursor cursor = null;
		try {
			final SQLiteDatabase mSqlDB = mOpenHelper.getWritableDatabase();
			cursor = mSqlDB.query(true, "sqlite_master", new String[] { "tbl_name" }, null, null, null, null, null, null);

			// Fewer than two distinct tbl_name values in sqlite_master mean false without further
			// reads.
			if ((cursor != null) && (cursor.getCount() < 2)) {
				mMigr = false;
			}
			else {
				// Höchstens drei Tabellen per count(*) auf Lesbarkeit prüfen
				int counter = 0;
				String tableName;
				while ((cursor != null) && cursor.moveToNext()) {
					counter++;
					tableName = cursor.getString(0);
					// count(*) is only issued to fail on an unreadable table. The exception goes
					// to the catch and leaves the result false, even if earlier tables passed.
					// Only the first three names are probed.
					mSqlDB.query(tableName, new String[] { "count(*)" }, null, null, null, null, null).close();
					if (counter > 2) {
						break;
					}
				}
				if (counter > 1) {
					mMigr = true;
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mMigr;
	}

	// === Transaktionen === //

	/**
	 * Startet eine Transaktion.
	 */
	public final void beginTransaction2() {
		if (mOpenHelper != null) {
			mOpenHelper.getWritableDatabase().beginTransaction();
		}
	}

	/**
	 * Beendet die Transaktion, falls eine offen ist.
	 */
	public final void endTransaction() {
		if (mOpenHelper != null) {
			final SQLiteDatabase database = mOpenHelper.getWritableDatabase();
			// Without this guard, endTransaction would throw when no transaction is open on this
			// thread. setTransactionSuccessful below uses the same guard.
			if (database.inTransaction()) {
				database.endTransaction();
			}
		}
	}

	/**
	 * Transaktion erfolgreich.
	 */
	public final void setTransactionSuccessful() {
		if (mOpenHelper != null) {
			final SQLiteDatabase database = mOpenHelper.getWritableDatabase();
			if (database.inTransaction()) {
				database.setTransactionSuccessful();
			}
		}
	}

}
