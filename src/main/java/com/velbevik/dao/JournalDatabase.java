/*
 * Keeps a per-user trip journal in a SQLite file under the current user's directory: journals in
 * ZJOURNAL, their entries (pictures, notes, check-ins) in ZJOURNALENTRY, and subject colour and
 * symbol rows in ZSUBJECT. The constructor opens or creates the file and, steered by preference
 * flags, runs at most one chain of one-off data migrations. Writers share one ContentValues field
 * that each clears before filling and again in a finally block. Most readers restrict rows to the
 * main journal (zismain=1) and append getUserFilter as raw SQL text. Picture files live under
 * names with "local_" and "thb_" prefixes, and several methods treat a prefixed name and its bare
 * form as one picture.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.model.EventOrTour;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PoiItem;
import com.velbevik.model.Visit;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.ItemAccessChecker;
import com.velbevik.view.fragment.journal.JournalInfo;
import com.reor_global.barbados.guide.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Serves as a BitmapLoader through loadBitmap, which hands every request to loadThumbnail.
 */
public final class JournalDatabase implements BitmapLoader {
	/**
	 * Reused by every writer. clearValues empties it before a row is built and again in finally,
	 * so columns from one write never carry into the next. For the same reason, a helper that
	 * itself fills values (clearMainJournalFlags) must run before the caller starts filling it.
	 */
	private final ContentValues values = new ContentValues();
	String databasePath;
	/**
	 * Longest side, in pixels, that loadThumbnail aims for when it picks a power-of-two sample
	 * size.
	 */
	private final int maxSize = 200;
	private SQLiteDatabase database;
	Context context;
	/**
	 * Taken from the agency info's shareType. getUserFilter compares it with ZJOURNAL.zuserid, and
	 * saveJournal and setTripName write it there.
	 */
	private int userId;

	/**
	 * Opens the journal database and runs at most one pending migration. When no file exists at
	 * databasePath, a JournalDatabaseHelper supplies the handle and no migration runs. Otherwise
	 * the file is opened directly, and any version other than 29 swaps in a helper-made handle and
	 * sets IS_PAID_COUPON_PERIOD so the full chain runs at once. Every exception is logged and
	 * swallowed, so a failure can leave database null and userId at 0.
	 */
	public JournalDatabase(Context ctx, AttractionDao dataFile) {
		try {
			context = ctx;

			databasePath = new StringBuilder()
					.append(StoragePaths.getInstance(ctx).getCurrentUserDir(ctx))
					.append("/users_article").toString();

			final AppPreferences prefs = AppPreferences.getInstance(ctx);
			File fpF = new File(databasePath);
			if (!fpF.exists()) {
				JournalDatabaseHelper databaseHelper = new JournalDatabaseHelper(this, ctx);
				database = databaseHelper.getWritableDatabase();
			} else {

				database = SQLiteDatabase.openOrCreateDatabase(fpF, null);
				// Version check
				if (database.getVersion() != 29) {
					// The directly opened handle is closed before the helper opens its own.
					// Forcing the version to 29 means later constructions skip this branch, while
					// the flag set next starts the migration chain below in this same call.
					database.close();
					JournalDatabaseHelper databaseHelper = new JournalDatabaseHelper(this, ctx);
					database = databaseHelper.getWritableDatabase();
					database.setVersion(29);
					prefs.setBoolean("IS_PAID_COUPON_PERIOD", true);
				}
				// Only the first flag that is set, in this order, takes effect. fixNoteSubjects
				// continues into moveImagesToCities, fixPictureSubjects and importSubjects, and
				// importSubjects clears both of the first two flags. removeThbEntries clears the
				// V2 flag, which defaults to true, so on an existing file it runs once after the
				// other two are false.
				if (prefs.getBoolean("IS_PAID_COUPON_PERIOD", false)) {
					fixNoteSubjects(dataFile);
				} else if (prefs.getBoolean("IS_FREE_MTRIP_GUIDES", false)) {
					importSubjects(dataFile);
				} else if (prefs.getBoolean("IS_FREE_MTRIP_GUIDES_V2", true)) {
					removeThbEntries();
				}
			}

			// If anything above throws, the catch skips this read and userId stays 0, which
			// getUserFilter still matches through its zuserid=0 clause.
			userId = prefs.getAgencyInfo(context).shareType;

			// createDefaultJournal reads this stored guide name when it builds the name of a new
			// main journal.
			if (dataFile != null) {
				prefs.setString("HACK_ZCITY_ZNAME_VALUE",
						dataFile.getTranslatedGuideName());
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Copies each note's subject id onto every row that shares its POI id, then continues the
	 * migration chain. With a null mDatabase it returns false before anything runs, so
	 * IS_PAID_COUPON_PERIOD stays set and the whole chain is tried again on the next construction.
	 */
	private boolean fixNoteSubjects(AttractionDao mDatabase) {
		if (mDatabase == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String q_ = "SELECT ZPOIIDMTRIP,ZSUBJECTIDMTRIP  FROM ZJOURNALENTRY  where zjournalentry.ZPOIIDMTRIP>0 and zjournalentry.ztype=2";
			cursor = database.rawQuery(q_, null);
			while (cursor != null && cursor.moveToNext()) {
				try {
					// The WHERE clause filters on ZPOIIDMTRIP only, so pictures that carry the
					// same POI id also take the note's subject. A failing row is skipped and the
					// loop goes on.
					String updateString = "UPDATE ZJOURNALENTRY SET  ZSUBJECTIDMTRIP ='"
							+ cursor.getInt(1)
							+ "' WHERE ZPOIIDMTRIP ="
							+ cursor.getInt(0);
					database.execSQL(updateString);
				} catch (Exception e) {
					// a row that fails to update is skipped
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached even when the query above failed, so the rest of the chain always gets its
		// chance.
		return moveImagesToCities(mDatabase);
	}

	/**
	 * For each triple from the guide data (id, ZSBJMC colour, ZSBJSMB symbol), deletes any
	 * ZSUBJECT row with that id and inserts the new one, so each id ends up with a single row. The
	 * same ContentValues is reused, but all three keys are overwritten on every pass. A null
	 * mInfoBaseDB throws in the outer try and is logged, and both flags then stay set. The method
	 * always returns false.
	 */
	private boolean importSubjects(AttractionDao mInfoBaseDB) {
		try {
			ContentValues subjectValues = new ContentValues();
			for (String subject[] : mInfoBaseDB.getSubjectColors()) {

				try {
					subjectValues.put("ZIDMTRIP", subject[0]);
					subjectValues.put("ZSBJMC", subject[1]);
					subjectValues.put("ZSBJSMB", subject[2]);
					// The id is concatenated into the statement without quotes. A subject that
					// fails is logged and the loop moves to the next one.
					database.execSQL("delete from  ZSUBJECT where ZIDMTRIP = "
							+ subject[0]);
					database.insertWithOnConflict("ZSUBJECT", null, subjectValues,
							SQLiteDatabase.CONFLICT_REPLACE);
				} catch (Exception e) {
					AppUtils.logException(e, false);

				}

			}
			// Both flags are cleared even when some subjects failed, so this import does not run
			// again.
			AppPreferences.getInstance(context).setBoolean(
					"IS_FREE_MTRIP_GUIDES", false);
			AppPreferences.getInstance(context).setBoolean(
					"IS_PAID_COUPON_PERIOD", false);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return false;
	}

	/**
	 * Removes every entry row whose image name begins with "thb", in any letter case, since LIKE
	 * in SQLite ignores ASCII case. Only rows go; picture files stay on disk. The V2 flag is
	 * cleared only when the delete succeeds.
	 */
	private boolean removeThbEntries() {
		try {
			database.execSQL("delete from  ZJOURNALENTRY where ZIMAGEFILENAME like 'thb%'");
			AppPreferences.getInstance(context).setBoolean(
					"IS_FREE_MTRIP_GUIDES_V2", false);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return false;
	}

	/**
	 * Runs only when at least one image name is stored. For each distinct ZCITY, it resolves that
	 * city's user pictures folder and, if the folder exists, looks there for a file named after
	 * each image name with its extension stripped. A city that throws is skipped, and the chain
	 * always continues into fixPictureSubjects.
	 */
	private boolean moveImagesToCities(AttractionDao mDatabase) {
		Cursor cursor = null;
		try {
			ArrayList<String> list = queryImageFileNames();
			if (!list.isEmpty()) {
				String q_ = "SELECT distinct(ZCITY)  FROM ZJOURNAL";
				cursor = database.rawQuery(q_, null);
				while (cursor != null && cursor.moveToNext()) {
					try {
						String city = cursor.getString(0);

						String path = StoragePaths.getInstance(context).getUserPicturesDir(city);

						File destFolder = new File(path);
						if (destFolder.exists()) {
							for (String mList : list) {
								File fx = new File(path + "/"
										+ stripExtension(mList));
								if (fx.exists()) {
									File source = new File(
											StoragePaths.getInstance(context)
													.getJournalPicFile(mList));
									AppUtils2.copyFile(source, path + "/"
											+ stripExtension(mList));
									fx.delete();
								}
							}

						}
					} catch (Exception e) {
						// a city that fails is skipped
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
		return fixPictureSubjects(mDatabase);
	}

	/**
	 * Lists the distinct ZIMAGEFILENAME values, which can include null and "". On error it logs
	 * and returns whatever was collected up to that point.
	 */
	private ArrayList<String> queryImageFileNames() {
		Cursor cursor = null;
		ArrayList<String> list = new ArrayList<String>();
		try {
			String q_ = "SELECT distinct(ZIMAGEFILENAME)  FROM ZJOURNALENTRY ";
			cursor = database.rawQuery(q_, null);
			while (cursor != null && cursor.moveToNext()) {
				list.add(cursor.getString(0));

			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Cuts at the last dot only when that dot is not the first character. "a.b.jpg" becomes "a.b",
	 * while ".hidden" and "name" come back unchanged, and null comes back as null.
	 */
	private static String stripExtension(String str) {
		if (str == null)
			return null;
		int pos = str.lastIndexOf(".");
		if (pos > 0)
			return str.substring(0, pos);
		return str;
	}

	/**
	 * Gives subject 900002 to every picture (ztype 1) whose POI id is below 1, the same default
	 * writeEntry assigns to new pictures without a subject. Rows with a NULL POI id do not satisfy
	 * "<1" in SQL and are left alone. The chain then ends in importSubjects.
	 */
	private boolean fixPictureSubjects(AttractionDao mDatabase) {
		Cursor cursor = null;
		try {
			String q_ = "SELECT Z_PK  FROM ZJOURNALENTRY  where zjournalentry.ZPOIIDMTRIP<1 and zjournalentry.ztype=1";
			cursor = database.rawQuery(q_, null);
			while (cursor != null && cursor.moveToNext()) {
				try {
					int recId = cursor.getInt(0);
					String updateString = "UPDATE ZJOURNALENTRY SET  ZSUBJECTIDMTRIP ='900002' WHERE z_pk ="
							+ recId;
					database.execSQL(updateString);
				} catch (Exception e) {
					// a row that fails to update is skipped
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return importSubjects(mDatabase);
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * Normalises the name to its full-size "local_" form before reading: "thb_12.jpg" becomes
	 * "12.jpg" and then "local_12.jpg", and "local_12.jpg" is kept as it is. A null or empty name
	 * returns null, and so does any read failure, including running out of memory, since Throwable
	 * is caught and logged.
	 */
	public byte[] readImageBytes(String filename) {
		byte[] data = null;
		try {
			if (filename != null && filename.length() != 0) {
				String nameToLoad = filename;
				if (nameToLoad.startsWith("thb_")) {
					nameToLoad = nameToLoad.replaceFirst("thb_", "");
				}
				// The test is for "local" without the underscore, so a name such as "localmap.jpg"
				// is also left without a prefix.
				if (!nameToLoad.startsWith("local")) {
					nameToLoad = "local_" + nameToLoad;
				}

				String localPosFile = StoragePaths.getInstance(context).getJournalPicFile(nameToLoad);

				BufferedInputStream is = new BufferedInputStream(
						new FileInputStream(localPosFile));
				data = AppUtils2.readAllBytes(is);
			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		}
		return data;
	}

	/**
	 * Path of the full-size file of a picture, named as readImageBytes reads it.
	 */
	public String findPicturePath(String filename) {
		String nameToLoad = filename;
		if (nameToLoad.startsWith("thb_")) {
			nameToLoad = nameToLoad.replaceFirst("thb_", "");
		}
		if (!nameToLoad.startsWith("local")) {
			nameToLoad = "local_" + nameToLoad;
		}
		return StoragePaths.getInstance(context).getJournalPicFile(nameToLoad);
	}

	/**
	 * Puts the bitmap on the entry so that writeEntry's saveBitmap writes it as a JPEG under
	 * entry.source. Any Throwable is swallowed, and the caller gets back the same entry object,
	 * possibly with groupId and sourceId changed in place.
	 */
	public MapMarker saveEntryWithBitmap(MapMarker entry, Bitmap bitmap,
			ItemAccessChecker dbRegistrationBean, AttractionDao dataFile) {
		MapMarker returnEntry = entry;

		clearValues();
		try {
			entry.icon = bitmap;
			returnEntry = writeEntry(entry, dbRegistrationBean, dataFile);

		} catch (Throwable t) {

		} finally {
			clearValues();
		}

		return returnEntry;
	}

	/**
	 * Builds one ZJOURNALENTRY row from the marker. It updates the row whose z_pk is entry.kind
	 * when kind is positive and that row still exists, and inserts a new row otherwise. It changes
	 * entry in place (groupId, sourceId) and returns that same object. Only the insert path
	 * reports to the access checker and may start auto sync.
	 */
	private MapMarker writeEntry(MapMarker entry,
			ItemAccessChecker dbRegistrationBean, AttractionDao dataFile) {
		MapMarker returnEntry = entry;
		clearValues();
		try {
			// When this flag is set, a fresh main journal is created first. Because
			// createDefaultJournal marks it as main, saveJournal first drops the main flag from
			// every other journal, and getMainJournal below then finds the new one.
			if (AppPreferences.getInstance(context).getBoolean("PREF_IS_NEW_JOURNAL")) {
				Visit mJournal = createDefaultJournal();
				saveJournal(mJournal, dbRegistrationBean);
				AppPreferences.getInstance(context).setBoolean("PREF_IS_NEW_JOURNAL", false);
			}
			// An entry with no journal goes to the main journal, which is created if none exists
			// yet.
			if (entry.groupId <= 0) {
				// Add it to the main journal by default
				Visit mainJournal = getMainJournal(true, dbRegistrationBean);
				entry.groupId = mainJournal.tripId;
			}
			boolean entrySaved = false;
			// The file is written before the row, on the update path as well, so re-saving an
			// entry with an icon overwrites its file. A null icon writes nothing.
			saveBitmap(entry.icon, entry.source);
			values.put("ZISFULLPICTURE", 1);
			values.put("ZPOINAME", entry.heading);
			values.put("ZTEXT", entry.label);
			// A null source is stored as "", not NULL, so NOT LIKE filters such as the one in
			// getPoiEntries still keep these rows.
			values.put("ZIMAGEFILENAME", AppUtils2.defaultIfEmpty(entry.source, ""));
			values.put("ZTYPE", entry.type);
			values.put("ZPOIIDMTRIP", entry.rank);

			// Pictures without a subject get the same default subject id that fixPictureSubjects
			// gives older rows.
			if (entry.sourceId <= 0 && entry.type == 1) {
				entry.sourceId = 900002;
			}

			// Refreshes the ZSUBJECT row for the entry's subject from the guide data whenever that
			// subject has a non-blank imageUrl. The colour keeps only the low 24 bits of
			// sortIndex, so 0x12AB34CD becomes "#AB34CD" and -1 becomes "#FFFFFF". A failure here,
			// including a null dataFile, is logged, and the entry is still saved.
			try {
				if (entry.sourceId > 0) {
					EventOrTour sujb = dataFile
							.getSubjectDetails(entry.sourceId);
					String data = sujb.imageUrl;
					if (!AppUtils.isBlankString(data)) {
						ContentValues subjectValues = new ContentValues();
						subjectValues.put("ZIDMTRIP", entry.sourceId);
						subjectValues.put("ZSBJMC",
								String.format("#%06X",
										(0xFFFFFF & sujb.sortIndex)));
						subjectValues.put("ZSBJSMB", data);
						database.execSQL("delete from  ZSUBJECT where ZIDMTRIP = "
								+ entry.sourceId);
						database.insertWithOnConflict("ZSUBJECT", null, subjectValues,
								SQLiteDatabase.CONFLICT_REPLACE);
					}

				}

			} catch (Exception e) {
				AppUtils.logException(e, false);
			}

			values.put("ZPOIIDSHARE", entry.priority);
			values.put("ZSUBJECTIDMTRIP", entry.sourceId);

			values.put("ZIDSHARE", entry.colorIndex);

			values.put("ZCATEGORYNAME", entry.owner);
			values.put("ZCATEGORYIDMTRIP", entry.index);

			values.put("ZSHOULDSHAREONFACEBOOK", entry.selected);

			values.put("ZJOURNAL", entry.groupId);
			// ZDATE and ZCREATEDAT both come from entry.getTimeMillis(). The day queries filter on
			// ZCREATEDAT, while ZUPDATEDAT below is the current time passed through
			// shiftToTimezone.
			values.put("ZDATE", entry.getTimeMillis());
			values.put("ZLATITUDE", entry.getLatitude());
			values.put("ZLONGITUDE", entry.getLongitude());

			// With a null timestamp the column is left out of values, so an update keeps whatever
			// ZSHAREDAT the row already had.
			if (entry.timestamp != null) {
				values.put("ZSHAREDAT", entry.timestamp.getTime());
			}

			long updatedTime = AppUtils2.shiftToTimezone(
					System.currentTimeMillis(), false);
			values.put("ZUPDATEDAT", updatedTime);

			// Existing local ids are kept, so updating a loaded entry preserves them, and a new
			// entry gets freshly generated ones. secondaryColor maps to ZPOIIDLOCAL and
			// primaryColor to ZIDLOCAL.
			if (entry.secondaryColor != null && entry.secondaryColor.length() > 0) {
				values.put("ZPOIIDLOCAL", entry.secondaryColor);
			} else {
				values.put("ZPOIIDLOCAL", AppUtils2.newLocalAltId());
			}

			if (entry.primaryColor != null && entry.primaryColor.length() > 0) {
				values.put("ZIDLOCAL", entry.primaryColor);
			} else {
				values.put("ZIDLOCAL", AppUtils2.newLocalId());
			}

			values.put("ZCREATEDAT", entry.getTimeMillis());

			// kind is the "_id" that cursorToEntry reads. If no row has that pk any more, rowCount
			// is 0 and the entry is inserted as a new row with a new pk, because kind is not among
			// the values.
			if (entry.kind > 0) {
				int rowCount = database.update("ZJOURNALENTRY", values, "z_pk="
						+ entry.kind, null);
				if (rowCount > 0) {
					entrySaved = true;
				}

			}

			// The sync flag is set on both the update path and the insert path.
			AppPreferences.setUserAskSyncJ(context);

			if (!entrySaved) {
				database.insert("ZJOURNALENTRY", null, values);
				if (dbRegistrationBean != null) {
					String type = "";
					// The label follows ZTYPE (1 gives "Picture", 2 gives "Note", anything else
					// gives ""). A positive POI id overrides it, so a note with POI id 42 is
					// reported as "Check-in".
					switch (entry.type) {
					case 1:
						type = "Picture";
						break;
					case 2:
						type = "Note";
						break;
					}

					if (entry.rank > 0) {
						type = "Check-in";
					}

					dbRegistrationBean.checkAccess("add", type, null, true);

					// Auto sync can start only when the checker is also a FragmentActivity; other
					// checkers just get the checkAccess call.
					if (dbRegistrationBean instanceof FragmentActivity) {
						AutoSyncHelper
								.startAutoSyncIfAllowed((FragmentActivity) dbRegistrationBean);
					}

				}

			}

		} catch (Throwable t) {
			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return returnEntry;
	}

	/**
	 * Matches rows whose file name is the name with "thb_" and "local_" removed, alone or with
	 * either prefix, so both variants of one picture move together. A null filename returns false.
	 */
	public boolean updateLocation(String filename, double lat, double lng) {
		boolean saved = false;

		clearValues();
		try {
			AppPreferences.setUserAskSyncJ(context);
			values.put("ZLATITUDE", lat);
			values.put("ZLONGITUDE", lng);

			int rowCount = 0;

			// replace strips every occurrence anywhere in the name, not only a leading prefix.
			// "local_7.jpg" becomes "7.jpg" and matches "7.jpg", "thb_7.jpg" and "local_7.jpg",
			// while "a_thb_b.jpg" becomes "a_b.jpg". The sync flag is set above even when no row
			// matches.
			rowCount = database.update("ZJOURNALENTRY", values, VARIANTS,
					variantArgs(filename.replace("thb_", "").replace("local_", "")));

			if (rowCount > 0) {
				saved = true;
			}

		} catch (Throwable t) {

		} finally {
			clearValues();
		}

		return saved;
	}

	private void clearValues() {
		if (values != null) {
			if (values.size() > 0) {
				values.clear();
			}
		}
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeQuotes(String value) {
		// String.valueOf turns null into the text "null", so a null name only matches a row whose
		// stored name is literally "null".
		return String.valueOf(value).replace("'", "''");
	}

	// Matches the prefix-free name of variantArgs alone or with a "thb_" or "local_" prefix
	private static final String VARIANTS = " ZIMAGEFILENAME in (?,?,?)";

	/**
	 * The order of the array matches the three placeholders in VARIANTS.
	 */
	private static String[] variantArgs(String stripped) {
		return new String[] { stripped, "thb_" + stripped, "local_" + stripped };
	}

	/**
	 * Returns -1 when there is no main journal or the query fails. If several rows qualify, the
	 * first one read is used.
	 */
	public int getMainJournalId() {
		int tripId = -1;
		Cursor cursor = null;
		try {
			cursor = database.query(true, "ZJOURNAL", new String[] { "Z_PK" },
					"ZISMAIN=1" + getUserFilter(), new String[0], null, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				tripId = cursor.getInt(0);
			}
		} catch (Throwable t) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tripId;
	}

	/**
	 * Starts with " and ", so it can only be appended after another condition. It names ZJOURNAL
	 * directly, so every query that uses it must select from or join ZJOURNAL. Rows owned by this
	 * user, or by no one (zuserid NULL, 0 or -1), pass.
	 */
	public String getUserFilter() {
		return " and (ZJOURNAL.zuserid=" + userId
				+ " or ZJOURNAL.zuserid is null or ZJOURNAL.zuserid =0 or ZJOURNAL.zuserid =-1 )  " + getPackageFilter();
	}

	/**
	 * Matches journals whose zpkg contains the package name as a substring, or is NULL or empty.
	 * Any "_" in the package name acts as a single-character LIKE wildcard.
	 */
	private String getPackageFilter() {
		return " and (ZJOURNAL.zpkg like '%" + context.getPackageName()
				+ "%' or ZJOURNAL.zpkg is null or ZJOURNAL.zpkg like '' )";
	}

	/**
	 * Returns one row per journal of this user, not only the main journal, newest zcreatedat
	 * first, with "_id" as an alias for adapters. Because the where clause requires
	 * ZJOURNALENTRY.z_pk>0, journals without any entry are not returned. Grouping and ordering
	 * travel inside the where string, since buildAndQuery adds ORDER BY only for a non-null
	 * orderClause. The caller closes the cursor, which is null on failure.
	 */
	public Cursor queryAll() {
		Cursor cursor = null;

		try {
			cursor = buildAndQuery(
					"ZJOURNAL",
					"left join ZJOURNALENTRY on ZJOURNALENTRY.zjournal=zjournal.z_pk",
					new String[] {
							"distinct(ZJOURNAL.Z_PK)  as _id",
							"ZJOURNAL.zname",
							"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ztype=2  and zjournalentry.ztext not null and zjournalentry.ztext not like ''  ) as numberNote",
							"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ztype=1) as numberNotePicture",
							"(select min(zjournalentry.zdate) from zjournalentry where  zjournalentry.zjournal=zjournal.z_pk ) as minDate",
							"(select  max(zjournalentry.zdate) from zjournalentry where  zjournalentry.zjournal=zjournal.z_pk ) as maxDate",
							"(select zjournalentry.ZIMAGEFILENAME from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ztype=1 order by zjournalentry.zdate desc limit 1) as picture",
							"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ZPOIIDMTRIP>0 and zjournalentry.ztype=2     ) as numberNotePlace" },
					"ZJOURNALENTRY.z_pk>0  " + getUserFilter() + " group by ZJOURNAL.Z_PK ORDER BY zjournal.zcreatedat desc", null);

		} catch (Throwable t) {

		}
		return cursor;
	}

	/**
	 * Assembles "select cols from table joins where ... ORDER BY ...". A null where or order
	 * clause is left out, but joins is always appended, so pass "" when there is no join. Errors
	 * are logged and give null, and the caller owns and closes the returned cursor.
	 */
	private Cursor buildAndQuery(String table, String joins,
			String[] columnList, String whereClause, String orderClause) {
		Cursor cursor = null;
		try {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("select ");
			int sl = columnList.length;
			for (int index = 0; index < sl; index++) {
				strBuilder.append(columnList[index]);
				if (index != sl - 1) {
					strBuilder.append(",");
				}
			}
			strBuilder.append(" from ");
			strBuilder.append(table);
			strBuilder.append(" " + joins);

			if (whereClause != null) {
				strBuilder.append(" where ").append(whereClause);
			}
			if (orderClause != null) {
				strBuilder.append(" ORDER BY ").append(orderClause);
			}

			String cursorQuery = strBuilder.toString();

			cursor = database.rawQuery(cursorQuery, null);
		} catch (Throwable t) {
			AppUtils.logException(t, false);
		}
		return cursor;
	}

	/**
	 * Counts the main journal's entries on the day that contains dateLong, skipping rows whose
	 * latitude or longitude is -500.0. A note counts as a place note when it has a POI id,
	 * non-null text and a non-empty POI name, and as a plain note when its text is non-empty. The
	 * result is {0,0,0} when there is no main journal or the query fails.
	 */
	public int[] getDayCounts(long dateLong) {
		int[] dayCounts = new int[] { 0, 0, 0 };
		Cursor cursor = null;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateLong);
			AppUtils2.clearTimeOfDay(calendar);

			long mDate = calendar.getTimeInMillis();

			// The window runs from the cleared start of day to the last millisecond before the
			// next day. Unlike getMainJournalRow, these bounds are not passed
			// through shiftToTimezone.
			calendar.add(Calendar.DAY_OF_MONTH, 1);

			long mEndDate = calendar.getTimeInMillis() - 1;

			String dateRange = "  and ZJOURNALENTRY.z_pk>0 and ZJOURNALENTRY.ZCREATEDAT" + " BETWEEN "
					+ mDate + " AND " + mEndDate;

			cursor = buildAndQuery(
					"ZJOURNAL",
					"left join ZJOURNALENTRY on ZJOURNALENTRY.zjournal=zjournal.z_pk",
					new String[] {
							"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ZPOIIDMTRIP >0  and zjournalentry.ztype=2"
									+ dateRange
									+ " and  zjournalentry.ztext not null and zjournalentry.zpoiname not like '' and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0) as numberNotePlace",
							"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and  zjournalentry.ztype=1"
									+ dateRange
									+ " and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0) as numberNotePicture",
							"(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk and  zjournalentry.ztype=2"
									+ dateRange
									+ " and  zjournalentry.ztext not null and zjournalentry.ztext not like '' and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0) as numberNote" },
					" ZJOURNAL.zismain=1" + getUserFilter(), "zjournal.zcreatedat");
			// The order follows the column list: [0] place notes, [1] pictures, [2] notes. The
			// left join repeats the journal row once per entry, but every copy carries the same
			// subquery values, so the first row is enough.
			if (cursor != null && cursor.moveToFirst()) {
				dayCounts = new int[] { cursor.getInt(0), cursor.getInt(1),
						cursor.getInt(2) };
			}
		} catch (Throwable t) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dayCounts;
	}

	/* Main Journal Methods */
	private Visit createDefaultJournal() {
		Visit mDefaultJournal = new Visit();
		mDefaultJournal.isVisited = true;
		String cityName = AppPreferences.getInstance(context).getPref(
				"HACK_ZCITY_ZNAME_VALUE");

		mDefaultJournal.comment = context.getString(
				R.string.My_Trip_Journal___STRING, cityName);
		mDefaultJournal.rating = userId;
		return mDefaultJournal;
	}

	/**
	 * Always starts from a default journal, and fills in tripId and the name when a main row is
	 * found. When none exists and createIfNotExists is true, it saves the default and reads again
	 * with false, so it recurses at most once. If that second read also finds nothing, the unsaved
	 * default is returned. Errors are swallowed.
	 */
	public Visit getMainJournal(boolean createIfNotExists,
			ItemAccessChecker dbRegistrationBean) {
		Visit mainJournalInfoBase = createDefaultJournal();
		Cursor cursor = null;
		try {
			cursor = database.query(true, "ZJOURNAL", new String[] { "Z_PK",
					"ZNAME" }, "zismain=1" + getUserFilter(), new String[0],
					null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				mainJournalInfoBase.tripId = cursor.getInt(0);
				mainJournalInfoBase.comment = cursor.getString(1);
			} else {
				if (createIfNotExists) {
					saveJournal(mainJournalInfoBase, dbRegistrationBean);
					mainJournalInfoBase = getMainJournal(false, null);
				}
			}
		} catch (Throwable t) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mainJournalInfoBase;
	}

	/**
	 * Updates the row whose z_pk is tripId when tripId is positive and that row exists, and
	 * inserts a row otherwise. Returns true when a row was written.
	 */
	private boolean saveJournal(Visit mainJournalInfoBase,
			ItemAccessChecker dbRegistrationBean) {
		boolean isUpdated = false;
		try {

			// clearMainJournalFlags fills and clears the shared values itself, so it must run
			// before the fields below are put. Calling it afterwards would wipe them. It drops
			// zismain on every journal, with no user or package filter.
			if (mainJournalInfoBase.isVisited) {
				clearMainJournalFlags();
			}
			clearValues();
			values.put("ZNAME", mainJournalInfoBase.comment);
			values.put("ZIDSHARE", mainJournalInfoBase.dayId);
			values.put("zuserid", userId);
			values.put("zismain", mainJournalInfoBase.isVisited ? 1 : 0);

			if (mainJournalInfoBase.visitedAt != null) {
				values.put("ZSHAREDAT", mainJournalInfoBase.visitedAt.getTime());
			}

			long updatedTime;
			updatedTime = AppUtils2.shiftToTimezone(
					System.currentTimeMillis(), false);

			values.put("ZUPDATEDAT", updatedTime);
			values.put("ZCREATEDAT", mainJournalInfoBase.getTimeMillis());
			values.put("ZPKG", context.getPackageName());
			// The session is refreshed first so that getCurrentCity returns the current city.
			SessionUtils.refresh(context);
			values.put("ZCITY", SessionUtils.getCurrentCity());

			// A new local id is generated on every save, updates included, which replaces the one
			// the row had.
			values.put("zidlocal", AppUtils2.newJournalLocalId());
			int updatedRows = 0;
			if (mainJournalInfoBase.tripId > 0) {
				updatedRows = database.update("ZJOURNAL", values,
						"z_pk=" + mainJournalInfoBase.tripId, null);
				if (updatedRows > 0) {
					isUpdated = true;
				}
			}

			if (!isUpdated) {
				long rowInserted = database.insert("ZJOURNAL", null, values);
				if (rowInserted > 0) {
					isUpdated = true;
				}
				// The checker hears of the create whenever the insert branch runs.
				if (dbRegistrationBean != null) {
					dbRegistrationBean.checkAccess("Journal", "create", "",
							true);
				}
			}
		} catch (Throwable t) {

		} finally {
			clearValues();
		}

		return isUpdated;
	}

	/**
	 * Reads the EXIF orientation from data.getPath() and handles only the 90, 180 and 270 degree
	 * cases; any other value, mirrored ones included, leaves the image unrotated. With a null uri,
	 * the EXIF read throws and is logged, decoding is skipped, and writeEntry saves the entry with
	 * the icon it already had. In this method dataFile is the access checker and dBase is the
	 * guide data, in the order writeEntry expects.
	 */
	public MapMarker saveEntryFromUri(MapMarker entry, Uri data, Context ctxt,
			ItemAccessChecker dataFile, AttractionDao dBase) {
		MapMarker returnEntry = entry;
		try {
			int screenOrientation = 1;
			try {
				ExifInterface exif = new ExifInterface(data.getPath());
				screenOrientation = exif.getAttributeInt(
						ExifInterface.TAG_ORIENTATION, 1);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}

			int rotate = 0;

			switch (screenOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

			Matrix matrix = new Matrix();
			matrix.postRotate(rotate);

			if (data != null) {
				InputStream istream = ctxt.getContentResolver()
						.openInputStream(data);
				// A null stream returns the entry without saving anything.
				if (istream == null)
					return returnEntry;

				BitmapFactory.Options bfaops = new BitmapFactory.Options();
				bfaops.inJustDecodeBounds = true;

				BitmapFactory.decodeStream(istream, null, bfaops);

				// Save memory
				bfaops.inTempStorage = new byte[16 * 1024];
				// Halves each side: a 4000x3000 photo decodes at 2000x1500.
				bfaops.inSampleSize = 2;

				bfaops.inPurgeable = true;
				bfaops.inInputShareable = true;
				bfaops.inJustDecodeBounds = false;
				bfaops.inDither = true;

				if (istream != null) {
					istream.close();
				}

				// The bounds-only decode above consumed the stream, so a second stream is opened
				// for the real decode.
				istream = ctxt.getContentResolver().openInputStream(data);

				try {
					entry.icon = BitmapFactory.decodeStream(istream, null, bfaops);

					// Rotating by 90 or 270 swaps width and height. If the decode returned null,
					// getWidth throws, the outer catch swallows it, and nothing is saved.
					entry.icon = Bitmap.createBitmap(entry.icon, 0, 0, entry.icon.getWidth(),
							entry.icon.getHeight(), matrix, true);
				} finally {
					if (istream != null) {
						istream.close();
					}
				}
			}
			returnEntry = writeEntry(entry, dataFile, dBase);
		} catch (Throwable t) {
		} finally {
			clearValues();
		}

		return returnEntry;

	}

	/**
	 * Same as saveEntryWithBitmap, except it leaves entry.icon untouched; whatever icon the entry
	 * already holds is written.
	 */
	public MapMarker saveEntry(MapMarker entry,
			ItemAccessChecker dbRegistrationBean, AttractionDao dataFile) {
		MapMarker returnEntry = entry;
		clearValues();
		try {

			returnEntry = writeEntry(entry, dbRegistrationBean, dataFile);

		} catch (Throwable t) {

		} finally {
			clearValues();
		}

		return returnEntry;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to the journal picture path for fileName. It
	 * returns true once compress ran and the stream closed without error, and false for a null
	 * bitmap or any failure, with the stream closed on the error path.
	 */
	private boolean saveBitmap(Bitmap bitmapImage, String fileName) {
		if (bitmapImage != null) {
			FileOutputStream fos = null;
			try {

				fos = new FileOutputStream(new File(StoragePaths.getInstance(context).getJournalPicFile(fileName)));
				bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (Throwable e) {
				AppUtils.logException(e, false);
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Throwable closeError) {
				}
				return false;
			}
			try {
				fos.close();
				return true;
			} catch (Throwable e) {
			}
		}
		return false;
	}

	/**
	 * True when the main journal's ZIDSHARE is positive. False when there is no main journal, or
	 * on error.
	 */
	public boolean isShared() {
		Cursor cursor = null;
		try {
			cursor = database.query("ZJOURNAL",
					new String[] { "ZIDSHARE" }, "zjournal.zismain=1"
							+ getUserFilter(), null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0) > 0;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Copies name, ZIDSHARE into linkCount and ZTRIPJOURNALPRIVACY into sharedCount. Returns null
	 * when no main journal is found or the query fails.
	 */
	public JournalInfo getMainJournalInfo() {
		Cursor cursor = null;
		try {
			JournalInfo journalInfoBase = new JournalInfo();
			cursor = database
					.rawQuery(
							"select ZNAME,ZIDSHARE,ZTRIPJOURNALPRIVACY from ZJOURNAL where zjournal.zismain=1 "
									+ getUserFilter() + " limit 1 ", null);

			if (cursor != null && cursor.moveToFirst()) {
				journalInfoBase.name = cursor.getString(0);
				journalInfoBase.linkCount = cursor.getInt(1);
				journalInfoBase.sharedCount = cursor.getInt(2);
				return journalInfoBase;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns -1 when no main journal is found.
	 */
	public int getMainJournalShareId() {
		int tripId = -1;
		Cursor cursor = null;
		try {
			cursor = database.query(true, "ZJOURNAL",
					new String[] { "ZIDSHARE" },
					"ZISMAIN=1" + getUserFilter() + " limit 1 ", new String[0],
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				tripId = cursor.getInt(0);
			}
		} catch (Throwable t) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return tripId;
	}

	/**
	 * Returns 0 when no main journal is found.
	 */
	public int getPrivacy() {
		int privacy = 0;
		Cursor cursor = null;
		try {
			cursor = database.query(true, "ZJOURNAL",
					new String[] { "ZTRIPJOURNALPRIVACY" }, "ZISMAIN=1"
							+ getUserFilter() + " limit 1 ", new String[0], null,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				privacy = cursor.getInt(0);
			}
		} catch (Throwable t) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return privacy;
	}

	/**
	 * Returns "" when no main journal is found or on error.
	 */
	public String getTripName() {
		Cursor cursor = null;
		try {
			cursor = database.query("ZJOURNAL", new String[] { "ZNAME" },
					"zjournal.zismain=1" + getUserFilter(), null, null, null,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * Also writes this user's id, so an unowned main journal that passes the filter becomes owned
	 * by this user. A null or empty name writes nothing and returns false.
	 */
	public boolean setTripName(String name) {
		boolean wasSucess = false;
		if (name != null && name.length() > 0) {
			try {
				clearValues();
				values.put("zuserid", userId);
				values.put("zname", name);
				AppPreferences.setUserAskSyncJ(context);
				int rowCount = database.update("ZJOURNAL", values,
						"zismain=1" + getUserFilter(), null);
				if (rowCount > 0) {
					wasSucess = true;
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			} finally {
				clearValues();
			}
		}
		return wasSucess;
	}

	/**
	 * True when at least one main journal row passing the user filter changed.
	 */
	public boolean setPrivacy(int privacyFlag) {
		boolean wasSucess = false;
		try {
			clearValues();
			values.put("ZTRIPJOURNALPRIVACY", privacyFlag);
			int rowCount = database.update("ZJOURNAL", values,
					"zismain=1" + getUserFilter(), null);
			if (rowCount > 0) {
				wasSucess = true;
			}

		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
		return wasSucess;
	}

	/**
	 * Overwrites ZCREATEDAT as well as the text, for every row whose name is the prefix-free
	 * file name, alone or with a "thb_" or "local_" prefix. Both arguments must be non-empty.
	 */
	public boolean updateEntryText(String fileName, String text, long date) {
		boolean wasSucess = false;
		if (fileName != null && fileName.length() > 0) {
			if (text != null && text.length() > 0) {
				try {
					clearValues();
					// Only ZCREATEDAT is rewritten, not ZDATE. ZCREATEDAT is the column the day
					// queries filter on, so a new date can move the entry to another day.
					values.put("ZCREATEDAT", date);
					values.put("ztext", text);
					int rowCount = database.update("ZJOURNALENTRY", values, VARIANTS,
							variantArgs(fileName.replace("thb_", "").replace("local_", "")));
					if (rowCount > 0) {
						wasSucess = true;
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				} finally {
					clearValues();
				}
			}
		}
		return wasSucess;
	}

	/**
	 * Returns the distinct calendar days, with time cleared, of main-journal entries in ascending
	 * order. Rows arrive sorted by ZCREATEDAT, and each day is added the first time it is seen.
	 * Each value goes through one reused MapMarker to become a Date.
	 */
	public ArrayList<Date> getEntryDates() {
		ArrayList<Date> dates = new ArrayList<Date>();
		Cursor cursor = null;
		try {
			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join zjournal on ZJOURNALENTRY.zjournal=zjournal.z_pk ",
					new String[] { "ZJOURNALENTRY.Z_PK",
							"ZJOURNALENTRY.zcreatedat" },
					"zjournal.zismain=1" + getUserFilter(),
					"ZJOURNALENTRY.ZCREATEDAT asc");

			MapMarker entryInfoBase = new MapMarker(0);
			Calendar calendar = Calendar.getInstance();
			while (cursor != null && cursor.moveToNext()) {
				entryInfoBase.setTimeMillis(cursor.getLong(1));
				calendar.setTimeInMillis(entryInfoBase.getDate().getTime());
				AppUtils2.clearTimeOfDay(calendar);
				Date date = calendar.getTime();
				if (!dates.contains(date)) {
					dates.add(date);
				}

			}
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dates;
	}

	/**
	 * Same query as getEntryDates, handed to the caller unread. The caller must close it, and it
	 * is null on failure.
	 */
	public Cursor getEntryCursor() {
		Cursor cursor = null;
		try {
			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join zjournal on ZJOURNALENTRY.zjournal=zjournal.z_pk ",
					new String[] { "ZJOURNALENTRY.Z_PK",
							"ZJOURNALENTRY.zcreatedat" },
					"zjournal.zismain=1" + getUserFilter(),
					"ZJOURNALENTRY.ZCREATEDAT asc");
		} catch (Throwable t) {

			AppUtils.logException(t, false);

		}
		return cursor;
	}

	/**
	 * True when the main journal has at least one entry visible to this user.
	 */
	public boolean hasEntries() {
		boolean hasEntries = false;
		Cursor cursor = null;
		try {
			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join zjournal on ZJOURNALENTRY.zjournal=zjournal.z_pk ",
					new String[] { "ZJOURNALENTRY.Z_PK" },
					"zjournal.zismain=1" + getUserFilter(),
					"ZJOURNALENTRY.ZCREATEDAT asc");

			if (cursor != null && cursor.moveToFirst()) {
				hasEntries = true;
			}

		} catch (Throwable t) {

			AppUtils.logException(t, false);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasEntries;
	}

	/**
	 * Returns null when the main journal has no entries. Otherwise it returns [true, zpkg is
	 * non-blank, the journal's ZIDSHARE is positive].
	 */
	public Boolean[] getJournalState() {
		Boolean[] flags = null;
		Cursor cursor = null;
		try {
			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join zjournal on ZJOURNALENTRY.zjournal=zjournal.z_pk ",
					new String[] { "ZJOURNALENTRY.Z_PK", "ZJOURNAL.zpkg",
							"ZJOURNAL.ZIDSHARE" },
					"zjournal.zismain=1 " + getUserFilter(),
					"ZJOURNALENTRY.ZCREATEDAT asc");

			if (cursor != null && cursor.moveToFirst()) {
				flags = new Boolean[3];
				flags[0] = true;
				flags[1] = !AppUtils.isBlankString(cursor.getString(1));
				flags[2] = cursor.getInt(2) > 0;
			}

		} catch (Throwable t) {

			AppUtils.logException(t, false);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flags;
	}

	/**
	 * Both day bounds pass through shiftToTimezone, unlike getDayCounts and getEntriesInRegion. A
	 * dateLong in the afternoon gives a window from that day's start to its last millisecond, each
	 * end then shifted. The usual entry columns gain ZJOURNAL_ZIDSHARE. The caller closes the
	 * cursor.
	 */
	public Cursor getEntries(long dateLong) {
		Cursor cursor = null;
		try {
			long mDate = 0;
			long mEndDate = 0;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateLong);
			AppUtils2.clearTimeOfDay(calendar);

			mDate = calendar.getTimeInMillis();
			mDate = AppUtils2.shiftToTimezone(mDate, false);

			calendar.add(Calendar.DAY_OF_MONTH, 1);

			mEndDate = calendar.getTimeInMillis() - 1;
			mEndDate = AppUtils2.shiftToTimezone(mEndDate, false);

			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
					AttractionQueries.concatColumns(AttractionQueries.journalEntryColumns,
							"ZJOURNAL.ZIDSHARE as ZJOURNAL_ZIDSHARE"),
					"ZJOURNAL.zismain=1"
							+ " and ZJOURNALENTRY.ZCREATEDAT BETWEEN " + mDate
							+ " AND " + mEndDate + getUserFilter(),
					"ZJOURNALENTRY.ZCREATEDAT asc");

		} catch (Throwable t) {

			AppUtils.logException(t, false);

		}
		return cursor;
	}

	/**
	 * Selects main-journal pictures that have never been shared (ZIDSHARE NULL or below 1), or
	 * that have a share id and were updated after ZSHAREDAT. A NULL ZSHAREDAT makes that
	 * comparison NULL, so such rows enter only through the first branch.
	 */
	public Cursor getUnsharedPictures() {
		return buildAndQuery(
				"ZJOURNALENTRY",
				"left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
				AttractionQueries.journalEntryColumns,
				"ZJOURNAL.ZISMAIN=1"
						+ " and ZJOURNALENTRY.ZTYPE=1 and ((ZJOURNALENTRY.ZIDSHARE is null or ZJOURNALENTRY.ZIDSHARE<1) OR (ZJOURNALENTRY.ZIDSHARE is not null AND ZJOURNALENTRY.ZUPDATEDAT is not null AND ZJOURNALENTRY.ZUPDATEDAT > ZJOURNALENTRY.ZSHAREDAT))"
						+ getUserFilter(), null);
	}

	/**
	 * Returns the day's main-journal entries inside an inclusive longitude and latitude box,
	 * newest first, skipping rows at -500.0. A box whose minLon is greater than its maxLon matches
	 * nothing.
	 */
	public ArrayList<MapMarker> getEntriesInRegion(long dateLong,
			MapArea geoPointSpan) {
		ArrayList<MapMarker> entries = new ArrayList<MapMarker>();
		Cursor cursor = null;
		try {

			double minx1 = geoPointSpan.minLon;
			double maxx1 = geoPointSpan.maxLon;
			double miny1 = geoPointSpan.minLat;
			double maxy1 = geoPointSpan.maxLat;

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateLong);
			AppUtils2.clearTimeOfDay(calendar);

			long mDate = calendar.getTimeInMillis();

			calendar.add(Calendar.DAY_OF_MONTH, 1);

			long mEndDate = calendar.getTimeInMillis() - 1;

			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
					AttractionQueries.journalEntryColumns,
					"ZJOURNAL.zismain=1 and ZJOURNALENTRY.ZCREATEDAT"
							+ " BETWEEN " + mDate + " AND " + mEndDate
							+ " and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0" +
							" and (ZJOURNALENTRY.zlongitude BETWEEN " + minx1
							+ " and " + maxx1 + ") and (ZJOURNALENTRY.zlatitude BETWEEN " + miny1
							+ " and  " + maxy1 + ") " + getUserFilter(),
					"ZJOURNALENTRY.ZCREATEDAT desc");

			while (cursor != null && cursor.moveToNext()) {
				MapMarker mEntryInfo = cursorToEntry(cursor);

				if (mEntryInfo.type == 2) {
					// Notes without a subject get the symbol "Y" in place of the ZSBJSMB value
					// read from the join.
					if (mEntryInfo.sourceId <= 0) {
						mEntryInfo.iconName = "Y";
					}
				}
				entries.add(mEntryInfo);
			}

		} catch (Throwable t) {

			AppUtils.logException(t, false);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entries;
	}

	/**
	 * Reads columns by the aliases in AttractionQueries.journalEntryColumns, so any cursor passed
	 * here must select that column set; getColumnIndex returns -1 for a missing alias. kind
	 * receives the row pk that writeEntry later uses for updates, and rank receives the POI id. A
	 * NULL ZSHAREDAT reads as 0, so timestamp is never null.
	 */
	private static MapMarker cursorToEntry(Cursor cursor) {
		final int type = cursor.getInt(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZTYPE"));
		MapMarker mEntryInfo = new MapMarker(type);
		mEntryInfo.kind = cursor.getInt(cursor.getColumnIndex("_id"));
		mEntryInfo.source = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME"));
		mEntryInfo.label = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT"));
		mEntryInfo.heading = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOINAME"));
		mEntryInfo.rank = cursor.getInt(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDMTRIP"));
		mEntryInfo.colorIndex = cursor.getInt(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE"));
		mEntryInfo.priority = cursor.getInt(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDSHARE"));
		mEntryInfo.selected = cursor.getInt(cursor
				.getColumnIndex("ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK")) == 1;

		mEntryInfo.groupId = cursor.getInt(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZJOURNAL"));
		mEntryInfo.setTimeMillis(cursor.getLong(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZDATE")));
		mEntryInfo.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZLATITUDE")));
		mEntryInfo.setLongitude(cursor.getDouble(cursor
				.getColumnIndex("ZTRIPJOURNALENTRY_ZLONGITUDE")));
		mEntryInfo.timestamp = new Date(cursor.getLong(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSHAREDAT")));

		mEntryInfo.secondaryColor = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDLOCAL"));
		mEntryInfo.sourceId = cursor.getInt(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP"));
		mEntryInfo.iconName = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB"));
		mEntryInfo.flags = AppUtils.parseColorOrZero(cursor
				.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJMC")));
		mEntryInfo.owner = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZCATEGORYNAME"));
		mEntryInfo.primaryColor = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIDLOCAL"));
		return mEntryInfo;
	}

	/**
	 * Returns every entry of the given journal, newest first, with no user filter. The "_" in
	 * 'thb_%' is a LIKE wildcard, so "thbx.jpg" is excluded too. Rows with a NULL name also drop
	 * out, because NOT LIKE on NULL is not true.
	 */
	public Cursor getPoiEntries(int journalId) {
		Cursor cursor = null;
		try {
			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
					AttractionQueries.journalEntryColumns,
					"zjournalentry.ZIMAGEFILENAME not like 'thb_%' and zjournal.z_pk="
							+ journalId, "ZJOURNALENTRY.ZCREATEDAT desc");
		} catch (Throwable t) {

			AppUtils.logException(t, false);

		}
		return cursor;
	}

	/**
	 * Returns the main journal row or rows with their share, date, privacy and local-id columns.
	 * The caller closes the cursor.
	 */
	public Cursor getUnsharedEntriesCursor() {
		Cursor cursor = null;
		try {

			cursor = database.query(true, "ZJOURNAL", new String[] { "Z_PK",
					"ZIDSHARE", "ZCREATEDAT", "ZSHAREDAT", "ZUPDATEDAT",
					"ZNAME", "ZISMAIN", "ZTRIPJOURNALPRIVACY", "ZIDLOCAL" },
					"zismain=1" + getUserFilter(), new String[0], null, null, null,
					null);

		} catch (Throwable t) {

			AppUtils.logException(t, false);

		}
		return cursor;
	}

	/**
	 * Returns the main-journal entries for one POI, newest first. Its aliases differ from
	 * journalEntryColumns (plain ZTYPE, ZTEXT and so on), so this cursor does not fit
	 * cursorToEntry.
	 */
	public Cursor getPoiEntriesByPoiId(int poiId) {
		Cursor cursor = null;
		try {
			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk",
					new String[] { "ZJOURNALENTRY.Z_PK as _id",
							"ZJOURNALENTRY.zcreatedat", "ZJOURNALENTRY.ZTYPE",
							"ZJOURNALENTRY.ZIMAGEFILENAME as ZJOURNALENTRY_ZIMAGEFILENAME",
							"ZJOURNALENTRY.ZTEXT", "ZJOURNALENTRY.ZPOINAME",
							"ZJOURNALENTRY.ZPOIIDMTRIP", "ZJOURNALENTRY.ZIDSHARE",
							"ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK",
							"ZJOURNALENTRY.ZJOURNAL", "ZJOURNALENTRY.ZLATITUDE",
							"ZJOURNALENTRY.ZLONGITUDE",
							"ZJOURNALENTRY.ZSHAREDAT", "ZJOURNALENTRY.ZUPDATEDAT",
							"ZJOURNALENTRY.ZPOIIDLOCAL",
							"ZJOURNALENTRY.ZSUBJECTIDMTRIP",
							"ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL" },
					"ZJOURNAL.zismain=1  and zjournalentry.ZPOIIDMTRIP= "
							+ poiId + getUserFilter(), "ZJOURNALENTRY.ZCREATEDAT desc");

		} catch (Throwable t) {

			AppUtils.logException(t, false);

		}
		return cursor;
	}

	/**
	 * Substring match on ZPOINAME with single quotes doubled. Any % or _ in searchString acts as a
	 * wildcard. A null searchString throws inside the try, so the result is null.
	 */
	public Cursor searchPoiEntries(String searchString) {
		Cursor cursor = null;
		try {
			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk",
					new String[] { "ZJOURNALENTRY.Z_PK as _id",
							"ZJOURNALENTRY.zcreatedat", "ZJOURNALENTRY.ZTYPE",
							"ZJOURNALENTRY.ZIMAGEFILENAME as ZJOURNALENTRY_ZIMAGEFILENAME",
							"ZJOURNALENTRY.ZTEXT", "ZJOURNALENTRY.ZPOINAME",
							"ZJOURNALENTRY.ZPOIIDMTRIP", "ZJOURNALENTRY.ZIDSHARE",
							"ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK",
							"ZJOURNALENTRY.ZJOURNAL", "ZJOURNALENTRY.ZLATITUDE",
							"ZJOURNALENTRY.ZLONGITUDE",
							"ZJOURNALENTRY.ZSHAREDAT", "ZJOURNALENTRY.ZUPDATEDAT",
							"ZJOURNALENTRY.ZPOIIDLOCAL",
							"ZJOURNALENTRY.ZSUBJECTIDMTRIP",
							"ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL" },
					"ZJOURNAL.zismain=1  and zjournalentry.ZPOINAME like '%"
							+ searchString.replaceAll("'", "''") + "%'"
							+ getUserFilter(), "ZJOURNALENTRY.ZCREATEDAT desc");

		} catch (Throwable t) {

			AppUtils.logException(t, false);

		}
		return cursor;
	}

	/**
	 * Appends one marker per main-journal entry of the day to the given list and returns that
	 * list. Values are read by column position (0 pk, 2 type, 3 file name, 5 POI name, 10
	 * latitude, 11 longitude, 15 subject, 17 ZSBJMC, 18 ZSBJSMB), so reordering the column list
	 * breaks the reads. The day bounds are shifted as in getEntries.
	 */
	public List<org.mapsforge.android.maps.c.f> getEntriesForDayOnMap(long dateLong,
			List<org.mapsforge.android.maps.c.f> markers, MapIntentFactory mapIntentFactory) {

		Cursor cursor = null;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateLong);
			AppUtils2.clearTimeOfDay(calendar);
			long mDate = calendar.getTimeInMillis();
			mDate = AppUtils2.shiftToTimezone(mDate, false);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			long mEndDate = calendar.getTimeInMillis() - 1;

			mEndDate = AppUtils2.shiftToTimezone(mEndDate, false);
			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
					new String[] { "ZJOURNALENTRY.Z_PK",
							"ZJOURNALENTRY.zcreatedat", "ZJOURNALENTRY.ZTYPE",
							"ZJOURNALENTRY.ZIMAGEFILENAME",
							"ZJOURNALENTRY.ZTEXT", "ZJOURNALENTRY.ZPOINAME",
							"ZJOURNALENTRY.ZPOIIDMTRIP", "ZJOURNALENTRY.ZIDSHARE",
							"ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK",
							"ZJOURNALENTRY.ZJOURNAL", "ZJOURNALENTRY.ZLATITUDE",
							"ZJOURNALENTRY.ZLONGITUDE",
							"ZJOURNALENTRY.ZSHAREDAT", "ZJOURNALENTRY.ZUPDATEDAT",
							"ZJOURNALENTRY.ZPOIIDLOCAL",
							"ZJOURNALENTRY.ZSUBJECTIDMTRIP",
							"ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL",
							"zsubject.ZSBJMC", "zsubject.ZSBJSMB" },
					" ZJOURNAL.ZISMAIN=1 and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0 and ZJOURNALENTRY.ZCREATEDAT"
							+ " BETWEEN " + mDate + " AND " + mEndDate + getUserFilter() + getPackageFilter(),
					"ZJOURNALENTRY.ZCREATEDAT desc");

			while (cursor != null && cursor.moveToNext()) {

				MapItem item = new MapItem(cursor.getDouble(10),
						cursor.getDouble(11));

				item.id = cursor.getInt(0);
				item.type = cursor.getInt(2);

				// Pictures are titled with their file name. Other types use the POI name, except
				// entries with subject 900002, which use the file name.
				switch (item.type) {
				case 1: {
					item.subjectId = cursor.getInt(15);
					item.color = AppUtils.parseColorOrZero(cursor
							.getString(17));
					item.symbol = cursor.getString(18);
					item.title = cursor.getString(3);
					break;
				}
				case 2: {

					item.subjectId = cursor.getInt(15);
					item.color = AppUtils.parseColorOrZero(cursor
							.getString(17));
					item.symbol = cursor.getString(18);
					item.title = cursor.getString(5);
					if (item.subjectId == 900002) {
						item.title = cursor.getString(3);
					}

					break;
				}
				default:
					item.subjectId = cursor.getInt(15);
					item.color = AppUtils.parseColorOrZero(cursor
							.getString(17));
					item.symbol = cursor.getString(18);
					item.subjectId = cursor.getInt(15);

					if (item.subjectId == 900002) {
						item.title = cursor.getString(3);
					} else {
						item.title = cursor.getString(5);
					}
					break;
				}

				// The object mapIntentFactory.create returns for the item is what goes into the
				// list.
				org.mapsforge.android.maps.c.f marker = mapIntentFactory.create(item);

				markers.add(marker);
			}

		} catch (Throwable t) {

			AppUtils.logException(t, false);

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return markers;
	}

	/**
	 * Returns the text of the newest row whose name matches fileName with LIKE, so matching
	 * ignores case and treats % and _ as wildcards. Returns "" when nothing matches.
	 */
	public String getDescriptionFor(String fileName) {
		Cursor cursor = null;
		try {
			String q_ = "ZJOURNALENTRY.ZIMAGEFILENAME like '" + escapeQuotes(fileName) + "'";
			cursor = database.query("ZJOURNALENTRY",
					new String[] { "ZTEXT" }, q_, null, null, null,
					"ZJOURNALENTRY.ZCREATEDAT desc");

			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return "";
	}

	/**
	 * With byId true it looks up the row by pk; otherwise it matches the name with LIKE. The
	 * newest match is read, and ZUPDATEDAT comes back as a double in imageUpdatedAt. Returns null
	 * when nothing matches.
	 */
	public PoiItem getPictureInfo(String filename,
									  int pictureID, boolean byId) {

		Cursor cursor = null;
		try {
			String q_ = byId ? ("Z_PK =" + pictureID) : ("ZIMAGEFILENAME like '" + escapeQuotes(filename) + "'");
			cursor = database
					.query("ZJOURNALENTRY",
							new String[] { "Z_PK", "ZUPDATEDAT as ZIMAGEUPDATEDAT", "ZLONGITUDE", "ZLATITUDE", "ZCREATEDAT", "ZIMAGEFILENAME", "ZTEXT AS ZCAPTION", "ZDATE", "ZIDSHARE" },
							q_, null, null, null, "ZCREATEDAT desc ");

			if (cursor != null && cursor.moveToFirst()) {
				PoiItem pictureInfoBase = new PoiItem();
				pictureInfoBase.rowId = cursor.getInt(cursor.getColumnIndex("Z_PK"));
				pictureInfoBase.name = cursor.getString(cursor.getColumnIndex("ZIMAGEFILENAME"));
				pictureInfoBase.setLongitude(cursor.getDouble(cursor.getColumnIndex("ZLONGITUDE")));
				pictureInfoBase.setLatitude(cursor.getDouble(cursor.getColumnIndex("ZLATITUDE")));
				pictureInfoBase.imageUpdatedAt = cursor.getDouble(cursor.getColumnIndex("ZIMAGEUPDATEDAT"));
				pictureInfoBase.setTimeMillis(cursor.getLong(cursor.getColumnIndex("ZDATE")));
				pictureInfoBase.legend = cursor.getString(cursor.getColumnIndex("ZCAPTION"));
				pictureInfoBase.serverId = cursor.getInt(cursor.getColumnIndex("ZIDSHARE"));
				return pictureInfoBase;

			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}

	/**
	 * Returns the newest main-journal note for the POI, or null.
	 */
	public MapMarker findMapMarker(int poiID) {
		Cursor cursor = null;
		try {

			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
					AttractionQueries.journalEntryColumns,
					"ZJOURNAL.ZISMAIN=1 and ZJOURNALENTRY.ZPOIIDMTRIP = "
							+ poiID + " and ZJOURNALENTRY.ZTYPE = 2" + getUserFilter(),
					"ZJOURNALENTRY.ZCREATEDAT desc");

			if (cursor != null && cursor.moveToFirst()) {
				return cursorToEntry(cursor);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Returns the newest main-journal note whose POI name contains poyName, or null, including
	 * when poyName is null.
	 */
	public MapMarker getNoteByPoiName(String poyName) {
		Cursor cursor = null;
		try {
			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip ",
					AttractionQueries.journalEntryColumns,
					"ZJOURNAL.ZISMAIN=1"
							+ " and "
							+ "ZJOURNALENTRY.ZPOINAME like '%"
							+ poyName
									.replaceAll("'", "''") + "%' and ZJOURNALENTRY.ZTYPE = 2" + getUserFilter(),
					"ZJOURNALENTRY.ZCREATEDAT desc");

			if (cursor != null && cursor.moveToFirst()) {
				return cursorToEntry(cursor);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Releases the handle and the context. A second call skips the database close because the
	 * field is already null. After this, loadThumbnail returns null because it checks isOpen.
	 */
	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
		context = null;
		SQLiteDatabase.releaseMemory();
	}

	/**
	 * For names with a "local_" or "thb_" prefix, removes both image files and every row whose
	 * name is the part after the first "_", alone or with either prefix. For "local_12.jpg" that is "12.jpg", which
	 * covers the thb_ and local_ rows. The result reflects only the final delete by pk, which is
	 * false if that row already went with the group.
	 */
	public boolean deleteEntry(int pkId) {
		// Only names containing "local_" or "thb_" lose their files and their sibling rows. Any
		// other entry loses just its own row, and its file stays on disk.
		MapMarker entry = getEntry(pkId);
		if (entry != null) {
			if (!AppUtils.isBlankString(entry.source)) {
				if (entry.source.contains("local_") || entry.source.contains("thb_")) {

					deleteImageVariants(entry.source);

					try {
						// Everything after the first "_" is kept, so "thb_9.png" gives "9.png".
						String stripped = entry.source.substring(
								entry.source.indexOf("_") + 1, entry.source.length());

						deleteRows("ZJOURNALENTRY", VARIANTS, variantArgs(stripped));
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
				}
			}
		}
		return deleteRows("ZJOURNALENTRY", " z_pk=" + pkId);
	}

	/**
	 * The undo of a swipe: the entry is deleted only when its Snackbar times out, so it is still
	 * stored here. True when it is.
	 */
	public boolean restoreEntry(int pkId) {
		return getEntry(pkId) != null;
	}

	/**
	 * Looks up the entry by pk alone, with no journal, user or package filter.
	 */
	public MapMarker getEntry(int entryID) {
		Cursor cursor = null;
		try {

			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
					AttractionQueries.journalEntryColumns,
					"ZJOURNALENTRY.Z_PK = " + entryID,
					"ZJOURNALENTRY.ZCREATEDAT desc");

			if (cursor != null && cursor.moveToFirst()) {
				return cursorToEntry(cursor);
			}
		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Deletes the named file and its counterpart: "local_4.jpg" also removes "thb_4.jpg", and
	 * otherwise every "thb_" becomes "local_". The result reflects only the counterpart. For a
	 * name with neither prefix, the same file is targeted twice; the second call finds it gone,
	 * and deleteFile counts that as success.
	 */
	public boolean deleteImageVariants(String fileName) {
		boolean wasDeleted = false;
		try {
			if (fileName != null && !fileName.trim().isEmpty()) {
				deleteFile(fileName);
				boolean variantDeleted = false;
				if (fileName.startsWith("local_")) {
					String fileThumb = fileName.replace("local_", "thb_");
					variantDeleted = deleteFile(fileThumb);
				} else {
					String fileLocal = fileName.replace("thb_", "local_");
					variantDeleted = deleteFile(fileLocal);
				}

				wasDeleted = variantDeleted;
			}
		} catch (Throwable t) {

			AppUtils.logException(t, false);

		}
		return wasDeleted;
	}

	/**
	 * True when at least one row was deleted. With no args, an empty array is passed, which suits
	 * expressions without placeholders.
	 */
	private boolean deleteRows(String entries, String idExpression, String... args) {
		boolean wasDeleted = false;
		try {
			int rowsDeleted = database.delete(entries, idExpression, args);
			if (rowsDeleted > 0) {
				wasDeleted = true;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return wasDeleted;
	}

	/**
	 * Counts a missing file as success. False for a null name or a failed delete.
	 */
	private boolean deleteFile(String fileName) {
		boolean status = false;
		try {
			if (fileName != null) {
				File path = new File(StoragePaths.getInstance(context)
						.getJournalPicFile(fileName));
				if (path.exists()) {
					if (path.delete()) {
						status = true;
					}
				} else {
					status = true;
				}
			}
		} catch (Throwable t) {

			AppUtils.logException(t, false);
		}
		return status;
	}

	/**
	 * Finds the newest row whose name matches with LIKE. Its files are removed only when it is a
	 * picture, and then only that one row is deleted, so other rows under the variant names
	 * remain.
	 */
	public boolean removePicture(String imageFileName) {
		MapMarker entry = getMapMarker(imageFileName);
		boolean wasDeleted = false;
		if (entry != null) {

			if (entry.type == 1) {
				deleteImageVariants(entry.source);
			}
			wasDeleted = deleteRows("ZJOURNALENTRY", " z_pk=" + entry.kind);
		}

		return wasDeleted;
	}

	/**
	 * Returns the newest row whose name matches with LIKE, across all journals and users, or null.
	 */
	public MapMarker getMapMarker(String imageFileName) {
		Cursor cursor = null;
		try {

			cursor = buildAndQuery(
					"ZJOURNALENTRY",
					"left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
					AttractionQueries.journalEntryColumns,
					"ZJOURNALENTRY.ZIMAGEFILENAME like '" + escapeQuotes(imageFileName) + "'",
					"ZJOURNALENTRY.ZCREATEDAT desc");

			if (cursor != null && cursor.moveToFirst()) {
				return cursorToEntry(cursor);
			}

		} catch (Throwable e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * For any id of 0 or more, deletes the files of each entry, then the entry rows, then the
	 * journal row. The result reflects only the journal delete. Files go first, so they are
	 * already gone if a later row delete fails.
	 */
	public boolean deleteJournal(int journalId) {

		boolean wasDeleted = false;
		if (journalId >= 0) {
			Cursor c = null;
			try {
				String q_ = "ZJOURNALENTRY";
				c = database.query(q_, new String[] { "ZIMAGEFILENAME" },
						"ZJOURNAL=" + journalId, null, null, null, null);

				while (c != null && c.moveToNext()) {
					String fileName = c.getString(0);
					deleteImageVariants(fileName);
				}

			} catch (Exception e) {
				AppUtils.logException(e, false);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			deleteRows("ZJOURNALENTRY", " ZJOURNAL=" + journalId);
			wasDeleted = deleteRows("ZJOURNAL", " z_pk=" + journalId);
		}
		return wasDeleted;
	}

	/**
	 * Unlike most readers, this has no try, so SQL errors reach the caller. The caller closes the
	 * cursor.
	 */
	public Cursor queryPoiCursor(int[] ids) {
		String q_ = "Z_PK in (" + joinIds(ids) + ")";
		return database
				.query("ZJOURNALENTRY",
						new String[] { "Z_PK as _id", "ZIMAGEFILENAME" }, q_,
						null, null, null, "ZJOURNALENTRY.ZCREATEDAT asc");
	}

	/**
	 * For {3,8} it builds "3,8," and passes it to removeTrailingSegment along with ",". A null
	 * array is caught and logged, leaving the builder empty.
	 */
	private static String joinIds(int[] ids) {
		StringBuilder builder = new StringBuilder();
		try {
			for (int i = 0; i < ids.length; i++) {
				builder.append(ids[i]);
				builder.append(",");
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return AppUtils2.removeTrailingSegment(",", builder.toString());
	}

	/**
	 * Clears zismain on every journal first, since both steps use the shared values. If journalId
	 * matches no row, no journal is left as main and the method returns false.
	 */
	public boolean setActiveJournalId(int journalId) {
		boolean wasUpdated = false;
		try {
			clearMainJournalFlags();
			clearValues();
			values.put("zismain", 1);
			if (database.update("ZJOURNAL", values, "z_pk=" + journalId,
					null) > 0) {
				wasUpdated = true;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			clearValues();
		}
		return wasUpdated;
	}

	/**
	 * Applies to every ZJOURNAL row regardless of user or package. Success means the statement
	 * ran, even if it changed no rows.
	 */
	private boolean clearMainJournalFlags() {
		boolean success = false;
		try {
			clearValues();
			values.put("zismain", 0);
			database.update("ZJOURNAL", values, "zismain=1", null);
			success = true;
		} catch (Throwable t) {
			AppUtils.logException(t, false);

		} finally {
			clearValues();
		}
		return success;
	}

	/**
	 * Reads ZALREADYSHAREONFACEBOOK from the first row with this POI id and returns true only for
	 * 1. A poiId of 0 or less returns false without querying.
	 */
	public boolean isAlreadyShared(int poiId) {
		Cursor cursor = null;
		if (poiId > 0) {
			clearValues();
			try {
				String cond = "ZPOIIDMTRIP=" + poiId + " limit 1 ";
				cursor = database.query("ZJOURNALENTRY",
						new String[] { "ZALREADYSHAREONFACEBOOK" }, cond,
						null, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {
					return (cursor.getInt(0) == 1);
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				clearValues();
			}
		}
		return false;
	}

	/**
	 * Passes straight to SQLiteDatabase.update without touching the shared values, and errors
	 * reach the caller. A null where updates every row of the table.
	 */
	public int saveEntryUpdate(String tripjournal, String where, ContentValues bindValues) throws Throwable {
		return database.update(tripjournal, bindValues, where, null);

	}

	/**
	 * Decodes only while the database handle is open, although only the file is read. The sample
	 * size is 2 raised to ceil(log2(longest side / maxSize)): 1000 px gives 8 and decodes at 125,
	 * and 300 px gives 2 and decodes at 150. A side of exactly 200 keeps 1. A missing file leaves
	 * outWidth and outHeight at -1, so the sample stays 1 and decodeFile returns null.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap loadThumbnail(String fileName) {
		Bitmap loadedImage = null;
		if (fileName != null && fileName.length() > 0) {
			if (database != null && database.isOpen()) {
				try {
					String localPosFile = StoragePaths.getInstance(context).getJournalPicFile(fileName);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(localPosFile, opts);

					int height = opts.outHeight;
					int width = opts.outWidth;

					int realMaxSize = maxSize;
					int samplePower = 1;

					if ((height > realMaxSize) || (width > realMaxSize)) {
						samplePower = (int) Math.ceil(Math.log(realMaxSize / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5));

						samplePower = (int) Math.pow(2, samplePower);
					}

					BitmapFactory.Options opts2 = new BitmapFactory.Options();
					opts2.inSampleSize = samplePower;
					opts2.inTempStorage = new byte[16 * 1024];

					opts2.inPurgeable = true;
					opts2.inInputShareable = true;
					opts2.inJustDecodeBounds = false;
					opts2.inDither = true;

					loadedImage = BitmapFactory
							.decodeFile(localPosFile, opts2);

				} catch (Throwable t) {
					AppUtils.logException(t, false);
				}
			}
		}
		return loadedImage;
	}

	/**
	 * Sets ZIDSHARE and ZSHAREDAT to 0 on every row of the named table, so that table must have
	 * both columns, as ZJOURNAL and ZJOURNALENTRY do. True when at least one row changed.
	 */
	public boolean clearShareState(String table) {
		boolean isUpdated = false;
		try {

			clearValues();
			values.put("ZIDSHARE", 0);
			values.put("ZSHAREDAT", 0);
			if (database.update(table, values, null, null) > 0) {
				isUpdated = true;
			}
		} catch (Throwable t) {

			AppUtils.logException(t, false);
		} finally {
			clearValues();
		}
		return isUpdated;
	}

	/**
	 * ctx is ignored; the path comes from the context stored at construction.
	 */
	@Override
	public Bitmap loadBitmap(String uri, Context ctx) {
		return loadThumbnail(uri);
	}

}
