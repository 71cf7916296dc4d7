/*
 * Defines the SQLite schema for journals, their entries and subjects, and upgrades older databases
 * to it step by step. The helper takes its file path and context from the JournalDatabase config
 * it keeps. SQLiteOpenHelper calls onCreate for a new file, and calls onUpgrade when the stored
 * version is below 29. onUpgrade runs every block whose threshold is at or above the old version,
 * in ascending order, so an older database passes through each later step. Each step catches and
 * logs its own failure and then moves on to the next step.
 */
package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class JournalDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Supplies the database path and the context that the upgrade later uses for preferences and
	 * the pictures directory.
	 */
	final JournalDatabase config;
	JournalDatabaseHelper(final JournalDatabase config, final Context context)
	{
		// No cursor factory is passed. When the file stores a version lower than 29, onUpgrade
		// receives that stored version as oldVersion.
		super(context, config.databasePath, null, 29);
		this.config = config;
	}
	
	@Override
	public final void onCreate(final SQLiteDatabase db)
	{		
		// If any CREATE statement throws, the statements after it are skipped. The exception is
		// only logged and not rethrown.
		try {
			// The ZALREADYSHAREONFACEBOOK and ZISFULLPICTURE columns default to 0, so inserts that
			// leave them out still store a number.
			String createTable = "CREATE TABLE ZJOURNALENTRY ("
					+
					" Z_PK INTEGER PRIMARY KEY NOT NULL, "
					+
					"  ZIDSHARE INTEGER "
					+
					" , ZPOIIDMTRIP INTEGER"
					+
					",  ZSUBJECTIDMTRIP INTEGER"
					+
					",  ZSHOULDSHAREONFACEBOOK INTEGER"
					+
					", ZALREADYSHAREONFACEBOOK INTEGER DEFAULT 0"
					+
					", ZJOURNAL INTEGER"
					+
					", ZCREATEDAT TIMESTAMP"
					+
					", ZDATE TIMESTAMP"
					+
					", ZLATITUDE FLOAT"
					+
					", ZLONGITUDE FLOAT"
					+
					", ZSHAREDAT TIMESTAMP"
					+
					", ZUPDATEDAT TIMESTAMP"
					+
					", ZIMAGEFILENAME VARCHAR"
					+
					", ZPOIIDLOCAL VARCHAR"
					+
					", ZPOINAME VARCHAR"
					+
					", ZTEXT VARCHAR"
					+
					", ZTYPE VARCHAR "
					+
					", ZPICTURE BLOB"
						+ ", ZISFULLPICTURE INTEGER DEFAULT 0"
					+
					", ZCATEGORYNAME VARCHAR"
					+
					", ZCATEGORYIDMTRIP INTEGER "
					+
					",   ZIDLOCAL VARCHAR"
					+
					", ZPOIIDSHARE INTEGER )";
			db.execSQL(createTable);
			
			// ZTRIPJOURNALPRIVACY defaults to 2, the same default that the version 1 upgrade gives
			// to existing rows.
			createTable = "CREATE TABLE ZJOURNAL ("
					+
					" Z_PK INTEGER PRIMARY KEY"
					+
					",   ZIDSHARE INTEGER "
					+
					", ZCREATEDAT TIMESTAMP"
					+
					", ZSHAREDAT TIMESTAMP"
					+
					", ZUPDATEDAT TIMESTAMP"
					+
					", ZNAME VARCHAR"
					+
					",ZISMAIN INTEGER"
					+
					",ZTRIPJOURNALPRIVACY INTEGER DEFAULT 2"
					+
					",ZUSERID INTEGER "
					+
					",ZIDLOCAL VARCHAR"
					+
					",ZPKG VARCHAR"
					+
					",ZCITY VARCHAR"
					+ " )";
			db.execSQL(createTable);
			
			createTable = "CREATE TABLE ZSUBJECT (" + " Z_PK INTEGER PRIMARY KEY NOT NULL, "
					+ "ZIDMTRIP INTEGER NOT NULL" 
					+ " ,  ZSBJMC VARCHAR" 
					+ ", ZSBJSMB VARCHAR)";
			db.execSQL(createTable);
			
			
		} catch (final Exception e) {
			AppUtils.logException(e, false);
			
		}
	}
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
	{
		try {
			// The blocks share this cursor. Each block that opens it closes it and sets it to null
			// in its finally clause, so a later block never sees a stale cursor.
			Cursor cursor = null;
			
			// The thresholds add up. For example, an oldVersion of 10 runs the blocks for 10, 11,
			// 14, 21 and 22, while an oldVersion of 1 runs every block.
			if (oldVersion<=1) {	
				try {						
					db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZTRIPJOURNALPRIVACY\" INTEGER DEFAULT 2");					
				} catch (final Exception e) {		
					AppUtils.logException(e, false);
				}
			}
			
			if (oldVersion<=2) {
				try {						
					// Both columns share one try, so if the first ALTER fails, the second is not
					// attempted.
					db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZCATEGORYNAME\" VARCHAR ");
					db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZCATEGORYIDMTRIP\" INTEGER ");
				} 
				catch (final Exception e) {
					AppUtils.logException(e, false);
				}
			}
			
			if (oldVersion<=4) {
				try {						
					db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZALREADYSHAREONFACEBOOK\" INTEGER DEFAULT 0 ");
				} 
				catch (final Exception e) {
					AppUtils.logException(e, false);
				}
			}
			
			if (oldVersion<=8) {
				try {						
					db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZIDLOCAL\"  VARCHAR ");
					db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZPOIIDSHARE\"  INTEGER ");
					db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZIDLOCAL\"  VARCHAR ");
				} 
				catch (final Exception e) {
					AppUtils.logException(e, false);
				}
			} 
			
			if (oldVersion<=9) {
				try {						
					db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZPKG\"  VARCHAR ");
				} 
				catch (final Exception e) {
					AppUtils.logException(e, false);
				}
			}
			
			if (oldVersion <= 10) {
				try {
					// clear duplicated share ids, keeping only one journal per share id
					try {
						// The query selects every journal except the lowest z_pk in each share-id
						// group. For example, journals 3, 5 and 8 that all have zidshare 7 leave 3
						// untouched and reset 5 and 8 to 0. Rows whose zidshare is 0 or less are
						// ignored.
						cursor = db.rawQuery("SELECT z_pk FROM ZJOURNAL where zidshare>0 and z_pk not in (SELECT min(z_pk) FROM ZJOURNAL where zidshare>0 GROUP BY zidshare) order by z_pk asc", null);
						
						// A failure inside this loop is logged by the inner catch, so the ALTER
						// below is still attempted.
						while (cursor != null && cursor.moveToNext()) {
							db.execSQL("update ZJOURNAL set zidshare=0 where z_pk=" + cursor.getInt(0));
						}
					} catch (final Exception e) {
						AppUtils.logException(e, false);
					}
					db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZPKG\"  VARCHAR ");
				} 
				catch (final Exception e) {
					AppUtils.logException(e, false);
				}
				finally{
					if(cursor!=null){
						cursor.close();
						cursor=null;
					}
				}
			}
			
			if(oldVersion <= 11){
				// move stored pictures out of the database into files
				try {
					// Only rows that have both stored bytes and a file name are exported.
					cursor = db.rawQuery("SELECT ZIMAGEFILENAME,ZPICTURE,z_pk FROM ZJOURNALENTRY where ZPICTURE is not null and ZIMAGEFILENAME is not null", null);
					String filePath;
					while (cursor != null && cursor.moveToNext()) {
						try {
							String fileName = cursor.getString(0);
							// Only the last extension is removed, so "photo.jpg" becomes "photo".
							// A name with no dot, or whose only dot is at position 0, is kept
							// whole.
							if (fileName!=null&&fileName.lastIndexOf(".")>0) {
								fileName = fileName.substring(0, fileName.lastIndexOf("."));
							}
							byte[] buffer = cursor.getBlob(1);
							filePath = StoragePaths.getInstance(config.context).getActivePicturesDir(config.context)+ "/" + fileName;
							FileOutputStream fileStream = null;
							boolean written = false;
							try {
								// The parent folders must exist before the FileOutputStream can
								// create the file.
								AppUtils2.ensureParentDir(new File(filePath));
								fileStream = new FileOutputStream(filePath);
								
								fileStream.write(buffer);
								written = true;
							} catch (final Exception e) {
								AppUtils.logException(e, false);
							} finally {
								if (null != fileStream) {
									try {
										fileStream.close();
									} catch (final IOException e) {
										// ignored
									}
								}
							}
							// The blob is cleared only when the file was written.
							if (written) {
								// The row is found by the z_pk in column 2 of the same cursor row.
								db.execSQL("UPDATE ZJOURNALENTRY SET  ZPICTURE =null WHERE z_pk ="+cursor.getInt(2));
							}
						} catch (final OutOfMemoryError e) {
							// skip entries whose picture is too large to load
						}
					}
				} catch (final Exception e) {
					AppUtils.logException(e, false);
				} finally {
					if(cursor!=null){
						cursor.close();
						cursor=null;
					}
				}
			}
			
			if(oldVersion <= 14){
				try {
					// Rows with a null file name get an empty string, so after this step the
					// column holds no nulls.
					db.execSQL("UPDATE ZJOURNALENTRY SET  ZIMAGEFILENAME ='' WHERE ZIMAGEFILENAME is null ");
				} catch (final Exception e) {
					AppUtils.logException(e, false);
				}
			}
			
			
			if(oldVersion <= 21){
				try {						
					db.execSQL("CREATE TABLE ZSUBJECT (" + " Z_PK INTEGER PRIMARY KEY NOT NULL, "
							+ "    ZIDMTRIP INTEGER NOT NULL  UNIQUE" 
							+ " , ZSBJMC VARCHAR" 
							+ ", ZSBJSMB VARCHAR)");
					
					final AppPreferences appPrefs = AppPreferences.getInstance(config.context);
					// The flag is set only when CREATE TABLE succeeds, because it runs after
					// execSQL in the same try.
					appPrefs.setBoolean("KY_NEED_MIGRATION", true);
				}
				catch (final Exception e) {
					AppUtils.logException(e, false);
				}
			}
			
			
			if(oldVersion <= 22){
				try {
					
					// This adds the last column that onCreate defines for ZJOURNAL.
					db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZCITY\"  VARCHAR ");
				}
				catch (final Exception e) {
					AppUtils.logException(e, false);
				}
			}
		} 
		
		catch (final Exception e) {
			// This outer catch logs anything thrown outside the per-step handlers, so onUpgrade
			// never throws.
			AppUtils.logException(e, false);
		}
	}

	
	
}
