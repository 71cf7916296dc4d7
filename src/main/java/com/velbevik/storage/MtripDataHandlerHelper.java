/*
 * Static helpers that decide which parts of a trip guide are already on the device and then
 * install the missing ones from assets, expansion archives or downloads. getFileCheckingStatus
 * builds a PoiFilter whose boolean fields record whether each part is available.
 * getInsufficientSpaceMessage reads those same fields to estimate how much internal and external
 * storage the missing parts need. The copy and unzip methods each install one part, mostly by
 * copying an asset into a temporary zip, unpacking it and then checking the result; the expansion
 * variants first unpack the expansion archives when their folder is absent. State is shared
 * through files and AppPreferences keys: getFileCheckingStatus renames a database to an _old file
 * that setupDatabase later cleans and deletes, setupDatabase resets the pop-up timestamp that
 * getFileCheckingStatus reads, and syncPicture clears the forced picture-sync flag that
 * getFileCheckingStatus checks.
 */
package com.velbevik.storage;

import android.content.Context;
import android.database.Cursor;

import com.google.android.vending.expansion.downloader.Helpers;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.services.DatabaseService;
import com.velbevik.model.ExpansionFile;
import com.velbevik.model.PoiFilter;
import com.velbevik.osm.items.MapArea;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.DebugLog;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ValueListener;
import com.velbevik.view.AbstractMainMtripActivity;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class MtripDataHandlerHelper
 */
public final class MtripDataHandlerHelper {

	/**
	 * Sync trip.
	 * 
	 * @param mainActivity
	 *            the main activity
	 * @param tagName
	 *            the tag name
	 * @param forceSync
	 *            the force sync
	 * @param cityId
	 *            the city id
	 */
	public static void syncTrip(final AbstractMainMtripActivity mainActivity,
			String tagName, boolean forceSync, int cityId) {
		// A null activity makes the call a no-op; otherwise the sync, including how forceSync and
		// cityId are used, is left to DatabaseService.
		if (mainActivity != null) {
			DatabaseService.syncTrip(mainActivity, tagName, forceSync, cityId);
		}
	}

	/**
	 * * Checks which type of content is downloaded and available for use.
	 * 
	 * @param context
	 *            the context
	 * @param productSKU
	 *            the product sku
	 * @param forceCheck
	 *            the force check
	 * @param cityId
	 *            the city id
	 * @return the file checking status
	 */
	public static PoiFilter getFileCheckingStatus(final Context context,
			final String productSKU, final boolean forceCheck,
			final int cityId) {
		new DebugLog("MtripDataHandlerHelper.getFileCheckingStatus");
		// Every field set below is returned in this filter, even when an exception ends the checks
		// early, because the outer catch falls through to the final return.
		final PoiFilter poiFilter = new PoiFilter(productSKU, forceCheck);
		try {
			final boolean dbVersionChanged = AppPreferences.isVersionChanged(
					context, productSKU);
			poiFilter.isOutdoor = true;
			poiFilter.isPetFriendly = true;
			// With neither a SKU nor a positive city id there is nothing to check, so the filter
			// returns with isOutdoor and isPetFriendly true and every other field as the
			// constructor left it.
			if (AppUtils.isBlankString(productSKU) && cityId <= 0) {
				return poiFilter;
			}
			final StoragePaths storageManager = StoragePaths
					.getInstance(context);
			// if ghost city
			if (poiFilter.isGhostCity() && cityId > 0) {
				// Ghost-city settings come from a JSON string stored under ghost_city_<cityId>; a
				// blank or unparsable value leaves jData null, which skips both the graphics check
				// and the package check below.
				JSONObject jData = null;
				try {
					final String sGhostCityData = AppPreferences.getInstance(
							context).getPref("ghost_city_" + cityId);
					if (!AppUtils.isBlankString(sGhostCityData)) {
						jData = new JSONObject(sGhostCityData);
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				AttractionDao attractionDao = null;
				try {
					// The DAO is opened with productSKU here, while the regular branch opens it
					// with poiFilter.tagName; the finally block releases it whatever happens.
					attractionDao = new AttractionDao(context, productSKU,
							false);
					poiFilter.hasRating = true;
					poiFilter.hasPhoto = true;
					poiFilter.hasRestaurant = MtripUtils.deleteGuideFile(
							context, productSKU, attractionDao);
					poiFilter.isOpen = true;
					poiFilter.hasWheelchairAccess = true;
					poiFilter.isKidFriendly = true;
					poiFilter.isFreeEntry = true;
					poiFilter.hasToilets = true;
					poiFilter.hasReviews = poiFilter.hasRestaurant;
					poiFilter.hasReviews = true;
					poiFilter.hasParking = true;
					// hasInfo starts from a stored boolean and can only be narrowed after this
					// point: the package loop ANDs each check into it and stops at the first
					// false.
					poiFilter.hasInfo = AppPreferences.getInstance(context)
							.getBoolean("SK_PK_NAME_MAP_ghost_city_" + cityId);
					// ghost city attraction graphics
					if (jData != null && poiFilter.hasInfo) {
						if (jData.has("guide_pictures")) {
							final JSONArray jGuidePictures = jData
									.optJSONArray("guide_pictures");
							final String sUserGraphicsPath = storageManager
									.getUserGraphicsDir(poiFilter.tagName)
									+ "/";
							final boolean bisHighDensity = AppPreferences
									.getInstance(context).isHighDensity();
							// The loop runs at most once per guide_pictures entry, stops as soon
							// as isKidFriendly becomes false, and clears that flag when the header
							// image is missing from the user graphics folder.
							for (int i = 0; jGuidePictures != null
									&& i < jGuidePictures.length()
									&& poiFilter.isKidFriendly; i++) {
								// On a high-density screen the name gets @2x, so city 7 gives
								// ghost_city_7_header_img@2x.
								String sGraphicName = "ghost_city_"
										+ cityId + "_header_img"
										+ (bisHighDensity ? "@2x" : "");
								int iIndex;
								// Text after the last dot is cut off, so the name is compared
								// against files stored without an extension.
								if ((iIndex = sGraphicName.lastIndexOf(".")) > 0) {
									sGraphicName = sGraphicName.substring(0,
											iIndex);
								}
								poiFilter.isKidFriendly = poiFilter.isKidFriendly
										& (new File(sUserGraphicsPath
												+ sGraphicName).exists());
							}
						}
						// ghost city package installed
						if (jData.has("skobbler_packages")) {
							final JSONObject jPackages = jData
									.optJSONObject("skobbler_packages");
							// Each key of the packages object names a package; hasInfo stays true
							// only if that package is installed, hasRestaurant is true and the DAO
							// reports a bounding box for the package and this city.
							Iterator<String> itKeys = jPackages.keys();
							while (itKeys.hasNext() && poiFilter.hasInfo) {
								String sPackageName = itKeys.next();
								poiFilter.hasInfo = poiFilter.hasInfo
										& (MtripUtils.isPackageInstalled(
												context, sPackageName)
												&& poiFilter.hasRestaurant && (attractionDao
													.hasBoundingBox(
															sPackageName,
															cityId)));
							}
						}
					}
				} catch (Exception e) {
					// A failure here keeps the fields already set and still returns the filter.
					AppUtils.logException(e, false);
				} finally {
					if (attractionDao != null) {
						attractionDao.release();
					}
				}
				// The ghost-city path ends here, so none of the database, weather or data V2 steps
				// below run for it.
				poiFilter.isIndoor = true;
				return poiFilter;
			}
			poiFilter.hasRating = true;
			poiFilter.hasPhoto = true;
			// isPetFriendly, set true above, is cleared for regular guides and becomes true again
			// only when the database is present and the timing rules below allow it.
			poiFilter.isPetFriendly = false;
			// the database version changed since the last check
			boolean isPoi123_present = true;
			if (dbVersionChanged) {
				final String dbPath = storageManager.getDatabaseDir();
				final String productSKUforDB = StoragePaths.getPoiDbName(
						productSKU, context);
				final String oldFilePath = dbPath + "/" + productSKUforDB;
				// The rh file for the SKU is removed outright, with no copy kept.
				final String recomand = dbPath + "/rh" + productSKU;
				new File(recomand).delete();
				// keep the current database as the old one
				final File rOldFile = new File(oldFilePath);
				if (rOldFile.exists()) {
					final File nOldFile = new File(dbPath + "/"
							+ productSKUforDB + "_old");
					// Renaming to <db>_old keeps the previous data for setupDatabase, which runs a
					// TripCleaner on that file and then deletes it.
					rOldFile.renameTo(nOldFile);
				}

				// The database is reported as missing, and the two route fields are true only when
				// forceCheck is set, so a fresh copy is requested.
				poiFilter.hasRestaurant = false;
				poiFilter.isOpen = forceCheck;
				poiFilter.hasWheelchairAccess = forceCheck;
				// Storing the version code here is what makes a later call with an unchanged
				// version take the else branch.
				AppPreferences.setVersionCode(context, productSKU);
			} else {
				AttractionDao attractionDao = null;
				try {
					poiFilter.hasRestaurant = false;
					final String sDbPath = storageManager.getDatabaseDir();
					// The directory is created if needed before the existence check; mkdirs has no
					// effect when it already exists.
					new File(sDbPath + "/").mkdirs();
					final String sDbFilePath = sDbPath
							+ "/"
							+ StoragePaths.getPoiDbName(productSKU, context);
					// With no database file, hasRestaurant stays false and the two route fields
					// follow forceCheck.
					if (!new File(sDbFilePath).exists()) {
						poiFilter.isOpen = forceCheck;
						poiFilter.hasWheelchairAccess = forceCheck;
					} else {
						attractionDao = new AttractionDao(context,
								poiFilter.tagName, false);
						poiFilter.hasRestaurant = MtripUtils.deleteGuideFile(
								context, productSKU, attractionDao);
						if (poiFilter.hasRestaurant) {
							// The stored pop-up time defaults to -1 and setupDatabase resets it to
							// -1, so a value above 1 means a real timestamp has been saved since.
							final long lLastUpdateTime = AppPreferences
									.getInstance(context).getLong(
											"KY_LAST_POP_UP_DISPLAY_"
													+ poiFilter.tagName, -1L);
							final long lCurrentTime = System
									.currentTimeMillis();
							if (!forceCheck) {
								// With a saved time the flag is true, stays true below 10 days and
								// turns false at 10 days or more; for example, 4 days keeps it
								// true and 12 days makes it false.
								if (lLastUpdateTime > 1) {
									poiFilter.isPetFriendly = true;
									final double dDifDay = AppUtils2.daysBetween(
											lLastUpdateTime, lCurrentTime);
									if (dDifDay <= 1) {
										poiFilter.isPetFriendly = true;
									} else if (dDifDay >= 10) {
										poiFilter.isPetFriendly = false;
									}
								} else {
									// Without a saved time, the guide timestamp from the database
									// is the reference: 9.5 days gives true and 10 days gives
									// false.
									final long lGuideStamp = MtripUtils
											.getGuideTimestamp(attractionDao);
									final double dDifDay = AppUtils2.daysBetween(
											lGuideStamp, lCurrentTime);
									if (dDifDay >= 10) {
										poiFilter.isPetFriendly = false;
									} else {
										poiFilter.isPetFriendly = true;
									}
								}
							} else {
								poiFilter.isPetFriendly = true;
							}

							if (forceCheck) {
								poiFilter.isOpen = true;
								poiFilter.hasWheelchairAccess = true;
							} else {
								// The returned array is read as index 1 for isOpen and index 0 for
								// hasWheelchairAccess.
								boolean[] routeFlags = MtripUtils
										.checkRouteStreetAndMetroFiles(attractionDao);
								poiFilter.isOpen = routeFlags[1];
								poiFilter.hasWheelchairAccess = routeFlags[0];
							}
							// When hasPictures is false, the guide path is marked and hasParking
							// is later set to true without calling isGuideInstalled.
							isPoi123_present = attractionDao.hasPictures();
							if (!isPoi123_present) {
								MtripUtils.markGuidePath(context,
										poiFilter.tagName);
							}
						} else {
							poiFilter.isOpen = forceCheck;
							poiFilter.hasWheelchairAccess = forceCheck;
						}
					}
				} catch (Exception e) {
					// Any failure while reading the database clears both route fields, so those
					// parts are reported as missing.
					poiFilter.isOpen = false;
					poiFilter.hasWheelchairAccess = false;
					AppUtils.logException(e, false);
				} finally {
					if (attractionDao != null) {
						attractionDao.release();
					}
				}
			}
			final AppPreferences appPrefs = AppPreferences.getInstance(context);
			final boolean isHighRes = appPrefs.isHighDensity();
			final String sFileName = poiFilter.tagName
					+ "_header_img" + (isHighRes ? "@2x" : "");
			poiFilter.isKidFriendly = true;
			poiFilter.isFreeEntry = true;
			// hasToilets is true when forceCheck is set or the wiki check passes;
			// getInsufficientSpaceMessage adds wiki space only while it is false.
			poiFilter.hasToilets = forceCheck
					|| MtripUtils.isWikiAvailable(context, false, productSKU);
			// A pending forced picture sync, whose flag syncPicture clears when it finishes, makes
			// hasReviews false whatever the database state.
			if (appPrefs.isFlagSet("KY_FORCE_SYNC_PIC" + productSKU)) {
				poiFilter.hasReviews = false;
			} else {
				poiFilter.hasReviews = poiFilter.hasRestaurant;
			}
			if (isPoi123_present) {
				poiFilter.hasParking = MtripUtils.isGuideInstalled(context,
						false, productSKU);
			} else {
				poiFilter.hasParking = true;
			}
			// Any file at the data V2 path for the SKU is deleted on every regular (non-ghost)
			// check.
			final File poam = new File(storageManager.getDataV2Dir(productSKU));
			if (poam.exists()) {
				poam.delete();
			}
			// An enabled filter gets hasInfo true without touching the file system; otherwise
			// hasInfo depends on whether the guide file is present.
			poiFilter.hasInfo = poiFilter.isEnabled
					|| MtripUtils.hasGuideFile(context, poiFilter.tagName);
			// Arabic falls back to the English weather file
			final String language = AppPreferences.getInstance(context).locale
					.getLanguage();
			// For SKU abc the name is abc_weather_en when the language is ar, and abc_weather_fr
			// when it is fr.
			final String sWeatherFile = productSKU + "_weather_"
					+ ("ar".equalsIgnoreCase(language) ? "en" : language);
			poiFilter.isIndoor = new File(
					storageManager.getWeatherCachePath(sWeatherFile)).exists();
		} catch (Exception e) {
			// Exceptions are logged and the partly filled filter is returned, not null.
			AppUtils.logException(e, false);
		}
		return poiFilter;
	}

	/**
	 * Checks for cache data.
	 * 
	 * @param context
	 *            the context
	 * @param trip
	 *            the trip
	 * @return true, if successful
	 */
	public static boolean hasCacheData(final Context context, final String trip) {
		new DebugLog("MtripDataHandlerHelper.hasCacheData");
		try {
			// Right after an app update, only the POI database file counts as cached data;
			// otherwise a guide folder, a street file or a metro file is enough.
			if (AppPreferences.isAppUpdated(context)) {
				final String poiDbPath = StoragePaths.getInstance(context)
						.getDatabaseDir()
						+ "/"
						+ StoragePaths.getPoiDbName(trip, context);
				if (new File(poiDbPath).exists()) {
					return true;
				}
			} else {
				if (MtripUtils.guideFolderExists(context, trip)
						|| MtripUtils.hasAnyStreetFile(context, trip)
						|| MtripUtils.hasAnyMetroFile(context, trip)) {
					return true;
				}
			}
			// Both branches fall back to the guide file, installed-guide and wiki checks before
			// answering false.
			if ((MtripUtils.hasGuideFile(context, trip)
					|| MtripUtils.isGuideInstalled(context, false, trip) || MtripUtils
						.isWikiAvailable(context, true, trip))) {
				return true;
			}
		} catch (Exception e) {
			// Any exception makes the method return false.
			AppUtils.logException(e, false);
		}
		return false;
	}

	/**
	 * Gets the insufficient space message.
	 * 
	 * @param poiFilter
	 *            the poi filter
	 * @param context
	 *            the context
	 * @param jManifest
	 *            the j manifest
	 * @return the insufficient space message, an empty string if there is
	 *         enough space
	 */
	public static String getInsufficientSpaceMessage(final PoiFilter poiFilter,
			final Context context, JSONObject jManifest) {
		try {
			// Sizes are summed in bytes as int, kept separately for internal and external storage,
			// from the flags getFileCheckingStatus filled in; each false flag adds the space its
			// part needs.
			int iNeededInternalSpace = 0;
			int iNeededExternalSpace = 0;
			int iNeededFileSize = 0;
			// space for wiki
			if (!poiFilter.hasToilets) {
				if (jManifest.has("wiki")) {
					// For wiki_size 10000000 spread over 4 wiki entries with 1 already downloaded,
					// each entry counts 2500000 bytes, so 7500000 are added. An empty wiki array
					// throws on the division, and the outer catch turns that into null.
					iNeededFileSize = jManifest.optInt("wiki_size");
					if (iNeededFileSize > 0) {
						int nFileCount = jManifest.getJSONArray("wiki").length();
						int nFolderSize = iNeededFileSize / nFileCount;
						int nDownloadedFiles = AppPreferences.getInstance(
								context).getSecureInt(
								StoragePaths.getWikiSuffix(poiFilter.isEnabled),
								0);
						iNeededExternalSpace += iNeededFileSize
								- (nDownloadedFiles * nFolderSize);
					}
				} else {
					// A manifest without wiki marks the wiki as present on the caller's filter and
					// stores a preference key so the wiki is not checked again.
					poiFilter.hasToilets = true;
					AppPreferences
							.getInstance(context)
							.setSecureBoolean(
									"KY_DO_NOT_CHECK_WIKI_n"
											+ poiFilter.tagName, true);
				}
			}
			// space for db
			if (!poiFilter.hasRestaurant) {
				// Database space is the size of the bundled asset of the same name.
				iNeededInternalSpace += AppUtils.getAssetSize(context, "data/"
						+ StoragePaths.getPoiDbName(poiFilter.tagName,
								context));
			}
			// space for metro
			StoragePaths storageManager = StoragePaths.getInstance(context);
			File fileR = null;
			String sRouteFolder = storageManager.getRouteFile(poiFilter.tagName);
			if (!poiFilter.isOpen) {
				// Metro space is 3145728 bytes, or the manifest size if that is larger, minus what
				// the r_db folder under the route folder already holds; a well-filled folder can
				// make this term negative.
				iNeededInternalSpace += Math.max(3145728,
						jManifest.optInt("route_metro_size"))
						- AppUtils2.folderSize((fileR = new File(sRouteFolder
								+ "/r_db")));
			}
			// space for street
			if (!poiFilter.hasWheelchairAccess) {
				// Street space is measured against the same r_db folder, reusing the File from the
				// metro step when that step ran.
				iNeededInternalSpace += Math.max(3145728,
						jManifest.optInt("route_street_size"))
						- AppUtils2.folderSize((fileR == null ? new File(
								sRouteFolder + "/r_db") : fileR));
			}
			// space for graphics
			if (!poiFilter.isFreeEntry) {
				// Graphics follow the same rule, measured against the user graphics folder.
				iNeededInternalSpace += Math.max(3145728,
						jManifest.optInt("graphics_size"))
						- AppUtils2.folderSize(new File(storageManager
								.getUserGraphicsDir(poiFilter.tagName)));
			}
			if (!poiFilter.hasPhoto) {
				// Fixed amounts are added for a missing photo part and a missing kid-friendly
				// part, without reading the manifest.
				iNeededExternalSpace += 2097152;
			}
			if (!poiFilter.isKidFriendly) {
				iNeededExternalSpace += 1048576;
			}
			// space for the map
			if (!poiFilter.hasInfo) {
				iNeededExternalSpace += AppUtils.getAssetSize(context,
						"data/map");
			}
			// space for pictures
			if (!poiFilter.hasParking) {
				iNeededExternalSpace += AppUtils.getAssetSize(context,
						"data/pictures");
			}

			// One extra 1048576 bytes is added to each total before doubling; with nothing
			// missing, each total becomes 2097152, which divides to 2 in the Mb checks.
			iNeededExternalSpace += 1048576;
			iNeededInternalSpace += 1048576;
			iNeededExternalSpace *= 2;
			iNeededInternalSpace *= 2;

			// When both totals are positive, both stores must have room. An empty string means
			// there is enough; otherwise the message reports the needed and free Mb for both
			// stores.
			if (iNeededExternalSpace > 0 && iNeededInternalSpace > 0) {
				// Integer division truncates, so 3500000 bytes is checked as 3 Mb.
				if (AppUtils.hasFreeExternalSpace((long) (iNeededExternalSpace / 1048576))
						&& AppUtils.hasFreeInternalSpace((long) (iNeededInternalSpace / 1048576))) {
					return "";
				}
				long lFreeInternalMemory = AppUtils.getFreeInternalMb();
				long lFreeMemory = AppUtils.getFreeExternalMb();
				return context
						.getString(
								R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__,
								iNeededInternalSpace / 1048576,
								lFreeInternalMemory, iNeededExternalSpace
										/ 1048576, lFreeMemory,
								"support@company.example");
			}
			// The single-store branches are reached only when one total ended up not positive, for
			// instance when existing folder sizes exceeded the estimates.
			if (iNeededInternalSpace > 0) {
				if (AppUtils.hasFreeInternalSpace((long) (iNeededInternalSpace / 1048576))) {
					return "";
				}
				long lFreeInternalMemory = AppUtils.getFreeInternalMb();
				return context
						.getString(
								R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__,
								iNeededInternalSpace / 1048576,
								lFreeInternalMemory, "support@company.example");
			}
			if (iNeededExternalSpace > 0) {
				if (AppUtils.hasFreeExternalSpace((long) (iNeededExternalSpace / 1048576))) {
					return "";
				}
				long lFreeMemory = AppUtils.getFreeExternalMb();
				return context
						.getString(
								R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available___If_this_message_persists__please_contact_us_at_STRING__,
								iNeededExternalSpace / 1048576,
								lFreeMemory, "support@company.example");
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		// null, unlike the empty string, is returned after an exception or when neither total is
		// positive.
		return null;
	}

	/**
	 * * Extracts internal db file of trip from zip file and puts it in the
	 * database directory
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param isPre
	 *            the is pre
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean copyInternalTripDatabase(String productSKU,
			boolean isPre, Context context, final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.copyInternalTripDatabase");
		boolean result = true;
		try {
			String treeUri, filePath;
			String dbPath = StoragePaths.getInstance(context).getDatabaseDir();
			// The database directory and an empty target file are created first, so the
			// destination exists before unzipping.
			new File(dbPath + "/").mkdirs();
			String sDbFileName = StoragePaths.getPoiDbName(productSKU, context);
			filePath = dbPath + "/" + sDbFileName;
			new File(filePath).createNewFile();
			treeUri = StoragePaths.getInstance(context).getUserDataDir(
					productSKU);
			// With isPre the _pre asset, data/<db>_pre, is copied into db.zip in the user data
			// folder; a failed copy skips the unzip and gives false.
			if (!AppUtils.copyStreamToFile(
					context.getAssets().open(
							"data/" + sDbFileName
									+ (isPre ? "_pre" : "")),
					AppUtils2.ensureFileExists(treeUri + "/db.zip"))) {
				result = false;
			} else if (!AppUtils2.unzipFile(treeUri + "/db.zip", dbPath, true,
					valueListener)) {
				result = false;
			}
			// The temporary zip is deleted whether or not the copy and unzip succeeded, but an
			// exception thrown earlier skips this line.
			new File(treeUri + "/db.zip").delete();
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

	/**
	 * Unzip expansion file.
	 * 
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean unzipExpansionFile(final Context context,
			final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.unzipExpansionFile");
		boolean result = true;
		try {
			final String sDestinationFolder = StoragePaths.getInstance(context)
					.getExpansionDir();
			// Only the expansion files listed in DebugFlags are considered; with none listed, the
			// method does nothing and returns true.
			if (DebugFlags.expansionFiles != null
					&& DebugFlags.expansionFiles.length > 0) {
				for (ExpansionFile expFile : DebugFlags.expansionFiles) {
					final String fileName = Helpers.getExpansionAPKFileName(
							context, expFile.isMain, expFile.versionCode);
					// A file is unpacked only if it exists with the expected size; the unzip
					// result is ignored, so the method returns true unless an exception occurs.
					if (Helpers.doesFileExist(context, fileName,
							expFile.fileSize, false)) {
						AppUtils2.unzipFile(
								Helpers.generateSaveFileName(context, fileName),
								sDestinationFolder, false,
								valueListener);
					}
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;

	}

	/**
	 * Unzip expansion street file.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean unzipExpansionStreetFile(final String productSKU,
			final Context context, final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.unzipExpansionStreetFile");
		boolean result = true;
		AttractionDao dao = null;
		Cursor cursor = null;
		try {
			final String sDestinationFolder = AppUtils
					.getExternalFilesDirectory(context) + "/expansion";
			// The folder name combines st_, the SKU and the schema string, so a different schema
			// string points to a different folder.
			final String sExpansionFolder = sDestinationFolder
					+ "/st_"
					+ productSKU
					+ "_"
					+ context.getString(R.string.schemaVervion);
			// A missing folder triggers unpacking of all expansion files, after which existence is
			// checked again; if the folder is still missing, the result stays true.
			if (!new File(sExpansionFolder).exists()) {
				unzipExpansionFile(context, valueListener);
			}
			if (new File(sExpansionFolder).exists()) {
				try {
					final StoragePaths storageManager = StoragePaths
							.getInstance(context);
					String cityName = null;
					try {
						dao = new AttractionDao(context, productSKU, false);
						cursor = dao.queryGuideCities();
						if (cursor != null) {
							// Only the first city returned is unpacked and checked; an empty
							// cursor leaves the result true.
							if (cursor.moveToNext()) {
								cityName = cursor.getString(0);
								// The non-short-circuit & runs the street check even after a
								// failed unzip, and either false makes the result false.
								result = result
										& AppUtils2.unzipFile(sExpansionFolder,
												storageManager.getRouteFile(cityName),
												true, valueListener);
								result = result
										& MtripUtils
												.hasStreetFiles(context, cityName);
							}
						}
					} catch (Exception e) {
						// Errors in this block are logged without changing result, so the method
						// can still return true.
						AppUtils.logException(e, false);
					} finally {
						// The cursor and the DAO are closed here on both the success and the error
						// path.
						if (cursor != null) {
							cursor.close();
						}
						if (dao != null) {
							dao.release();
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

	/**
	 * Unzip expansion metro file.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean unzipExpansionMetroFile(final String productSKU,
			final Context context, final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.unzipExpansionMetroFile");
		AttractionDao dao = null;
		Cursor cursor = null;
		boolean result = true;

		try {

			final String sDestinationFolder = AppUtils
					.getExternalFilesDirectory(context) + "/expansion";
			// The folder follows the same layout as the street variant with the me_ prefix, as in
			// me_<sku>_<schema>.
			final String sExpansionFolder = sDestinationFolder
					+ "/me_" + productSKU
					+ "_" + context.getString(R.string.schemaVervion);
			// if the folder doesn't exist yet, unpack the expansion files
			if (!new File(sExpansionFolder).exists()) {
				unzipExpansionFile(context, valueListener);
			}
			if (new File(sExpansionFolder).exists()) {
				try {
					String cityName = null;
					try {
						dao = new AttractionDao(context, productSKU, false);
						cursor = dao.queryGuideCities();
						if (cursor != null) {
							// As with streets, only the first city is unpacked into its route
							// folder and verified with hasMetroFiles.
							if (cursor.moveToNext()) {
								cityName = cursor.getString(0);
								result = result
										& AppUtils2.unzipFile(
												sExpansionFolder,
												StoragePaths.getInstance(context)
														.getRouteFile(
																cityName), true,
												valueListener);
								result = result
										& MtripUtils
												.hasMetroFiles(context, cityName);
							}
						}
					} catch (Exception e) {
						// Logged errors leave result unchanged.
						AppUtils.logException(e, false);
					} finally {
						if (cursor != null) {
							cursor.close();
						}
						if (dao != null) {
							dao.release();
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

	/**
	 * Unzip expansion db file.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean unzipExpansionDbFile(final String productSKU,
			final Context context, final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.unzipExpansionDbFile");
		// result starts false, so only a completed unzip can give true; an exception leaves it
		// false.
		boolean result = false;
		try {
			final String sFileName = StoragePaths.getPoiDbName(productSKU,
					context);
			final String sDestinationFolder = AppUtils
					.getExternalFilesDirectory(context) + "/expansion";
			final String sExpansionFilePath = sDestinationFolder + "/"
					+ sFileName;
			// The expansion copy is expected at expansion/<db name>; if it is missing, all
			// expansion files are unpacked first.
			if (!new File(sExpansionFilePath).exists()) {
				unzipExpansionFile(context, valueListener);
			}
			final String sDbFolderPath = StoragePaths.getInstance(context)
					.getDatabaseDir();
			new File(sDbFolderPath + "/").mkdirs();
			// An empty file is created under the target name before the archive is unpacked into
			// the directory.
			new File(sDbFolderPath + "/" + sFileName).createNewFile();
			result = AppUtils2.unzipFile(sExpansionFilePath, sDbFolderPath, true,
					valueListener);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return result;
	}

	/**
	 * Unzip expansion map file.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean unzipExpansionMapFile(final String productSKU,
			final Context context, final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.unzipExpansionMapFile");
		boolean result = true;
		try {
			final String sDestinationFolder = AppUtils
					.getExternalFilesDirectory(context) + "/expansion";
			final String sExpansionFile = sDestinationFolder
					+ "/mtrip_v3";
			// The map archive has a fixed name under the expansion folder; if it is still absent
			// after unpacking, the method returns true without doing anything.
			if (!new File(sExpansionFile).exists()) {
				unzipExpansionFile(context, valueListener);
			}
			if (new File(sExpansionFile).exists()) {
				// The archive is unpacked into the trip's user data path.
				result = result
						& AppUtils2.unzipFile(sExpansionFile, StoragePaths.getInstance(
										context).getUserDataPath(productSKU),
										true, valueListener);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

	/**
	 * Gets the package info name.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @return the package info name
	 */
	public static String getPackageInfoName(final String productSKU,
			final Context context) {
		String sResult = "";
		try {
			if (AppUtils.isBlankString(sResult)) {
				// The stored preference SK_PK_NAME_<sku>_-1 takes precedence; package_info.json is
				// read only when that preference is blank.
				sResult = AppPreferences.getInstance(context).getPref(
						"SK_PK_NAME_" + productSKU + "_-1");
				if (AppUtils.isBlankString(sResult)) {
					final File file = new File(StoragePaths.getInstance(context)
							.getUserDataPath(productSKU)
							+ "/package_info.json");
					if (!file.exists()) {
						sResult = "";
					} else {
						// The file is read as ISO_8859_1 and its name field is returned, empty
						// when absent; any read or parse error gives an empty string.
						JSONObject jsonObject = new JSONObject(
								AppUtils2.readStream(new FileInputStream(file),
										"ISO_8859_1", true));
						sResult = jsonObject.optString("name");
					}
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			sResult = "";
		}
		return sResult;
	}

	/**
	 * Starts the download of the parts of the guide that are missing on this device.
	 */
	public static void copyAssetIfMissing(Context context, String productSKU,
			boolean forceCheck, String token) {
		// The token argument is not passed on, and the sync runs with city id -1.
		DatabaseService.syncTrip(context, productSKU, forceCheck, -1);
	}

	/**
	 * Copies an asset into the given folder unless the file is already there.
	 * 
	 * @param context
	 *            the context
	 * @param sFolderPath
	 *            the destination folder
	 * @param sFileName
	 *            the file name
	 * @param sAssetFolder
	 *            the asset folder, ending with a slash
	 */
	private static void copyAssetIfMissing(Context context, String sFolderPath,
			String sFileName, String sAssetFolder) {
		// An existing file is kept as it is, whatever its content, so each asset is copied at most
		// once per folder.
		File file = new File(sFolderPath + "/" + sFileName);
		if (!file.exists()) {
			try {
				// The empty file is created before the copy, and copy errors are only logged.
				file.createNewFile();
				AppUtils.copyStreamToFile(
						context.getAssets().open(sAssetFolder + sFileName),
						file.getAbsolutePath());
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	/**
	 * Sets up the database.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean setupDatabase(final String productSKU,
			final Context context, final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.setupDatabase");
		File file = null;
		// result is 1 or 0 and is mapped to the boolean return value.
		int result = 1;
		AttractionDao dao = null;
		TripCleaner cleaner = null;

		try {
			// An invalid guide returns false without opening the database, but the finally block
			// still resets the pop-up time.
			if (!MtripUtils.isGuideValid(context, productSKU)) {
				result = 0;
			} else {
				// ghost city
				if ("ghost_city".equalsIgnoreCase(productSKU)) {
					// For the ghost city only the trip language, the session flag and the version
					// code are set; there is no bounding box lookup or cleanup.
					dao = new AttractionDao(context, productSKU, true);
					AppPreferences.applyTripLanguage(context, dao);
					final AppPreferences appPrefs = AppPreferences
							.getInstance(context);
					SessionUtils.init(context);
					appPrefs.setSecureBoolean(SessionUtils.getKey(productSKU),
							true);
					AppPreferences.setVersionCode(context);
				} else {
					dao = new AttractionDao(context, productSKU, true);
					// The bounding box is read and then looked up again with its disabled and
					// markerType values; a failure here or in applyTripLanguage reaches the outer
					// handler and returns false.
					MapArea boundingBox = dao.getBoundingBox(false, false,
							false, false);
					dao.findBoundingBox(boundingBox.disabled,
							boundingBox.markerType);
					AppPreferences.applyTripLanguage(context, dao);
					// failures from here on are only logged
					try {
						final AppPreferences appPrefs = AppPreferences
								.getInstance(context);
						SessionUtils.init(context);
						appPrefs.setSecureBoolean(
								SessionUtils.getKey(productSKU), true);
						// The database whose POI name is built from <sku>_pre is cleaned with
						// TripCleaner, then deleted even if cleaning failed.
						file = new File(StoragePaths.getInstance(context)
								.getDatabaseDir()
								+ "/"
								+ StoragePaths.getPoiDbName(productSKU
										+ "_pre", context));
						if (file.exists()) {
							cleaner = null;
							try {
								cleaner = new TripCleaner(context, productSKU,
										StoragePaths.getPoiDbName(
												productSKU + "_pre",
												context));
								cleaner.cleanUnusedData(valueListener);
							} catch (Exception e) {
								AppUtils.logException(e, false);
							} finally {
								if (cleaner != null)
									cleaner.close();
							}
							file.delete();
						}
						// The _old file is the one getFileCheckingStatus renames when the version
						// changes; it gets the same clean-then-delete treatment.
						file = new File(StoragePaths.getInstance(context)
								.getDatabaseDir()
								+ "/"
								+ StoragePaths.getPoiDbName(productSKU, context)
								+ "_old");
						if (file.exists()) {
							cleaner = null;
							try {
								cleaner = new TripCleaner(context, productSKU,
										StoragePaths.getPoiDbName(productSKU,
												context) + "_old");
								cleaner.cleanUnusedData(valueListener);
							} catch (Exception e) {
								AppUtils.logException(e, false);
							} finally {
								if (cleaner != null)
									cleaner.close();
							}
							file.delete();
						}
						AppPreferences.setVersionCode(context);
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}
				}
			}
		} catch (Exception e) {
			result = 0;
			AppUtils.logException(e, false);
		} finally {
			// Resetting the pop-up time to -1 on every exit makes the next getFileCheckingStatus
			// use the guide timestamp instead.
			AppPreferences.getInstance(context).setLong(
					"KY_LAST_POP_UP_DISPLAY_" + productSKU, -1L);
			if (dao != null) {
				dao.release();
			}
		}

		return (result > 0 ? true : false);
	}

	/**
	 * Sync picture.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean syncPicture(String productSKU, Context context,
			ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.syncPicture");
		AttractionDao dao = null;
		Cursor cursor = null;
		long time = 0;
		try {
			dao = new AttractionDao(context, productSKU, false);
			cursor = dao.queryMediaList();
			// maxCount stays 1 when there is no cursor, and it is reported once through onSelected
			// before the loop starts.
			int maxCount = 1;
			if (cursor != null) {
				maxCount = cursor.getCount();
			}
			if (valueListener != null) {
				valueListener.onSelected(maxCount);
			}
			long lastProgressTime = System.currentTimeMillis();
			String pictureNameWithHash, progressBarValue, guideImgThumbUrl;
			final String picturesLocalPath = StoragePaths.getInstance(context)
					.getPicturesDirFor(productSKU)
					+ "/";
			final String graphicsLocalPath = StoragePaths.getInstance(context)
					.getUserGraphicsDir(productSKU) + "/";
			// The loop stops at the end of the cursor or as soon as the listener becomes inactive;
			// a null listener never stops it.
			while (cursor != null && cursor.moveToNext()
					&& (valueListener == null || valueListener.isActive())) {
				// Column 0 holds the media type, column 1 the file name and, for pictures, column
				// 2 an integer used in the download path.
				progressBarValue = cursor.getString(0);
				pictureNameWithHash = cursor.getString(1);
				if ("picture".equalsIgnoreCase(progressBarValue)) {
					int nIndex;
					// The local name drops the extension: a.b.jpg becomes a.b, while a name
					// without a dot, or with its only dot at the start, is used unchanged.
					String sPath = picturesLocalPath
							+ (pictureNameWithHash != null
									&& (nIndex = pictureNameWithHash
											.lastIndexOf(".")) > 0 ? pictureNameWithHash
									.substring(0, nIndex) : pictureNameWithHash);
					if (!new File(sPath).exists()) {
						try {
							// The name is URL-encoded twice before it goes into the download
							// address; a failed download is logged and the loop continues.
							guideImgThumbUrl = "https://cdn.example/img/"
									+ cursor.getInt(2)
									+ "/original/"
									+ Synchronisation.urlEncode(Synchronisation
											.urlEncode(pictureNameWithHash));
							AppUtils2.downloadFile(guideImgThumbUrl, sPath,
									context);
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
					}
				} else if ("graphic".equalsIgnoreCase(progressBarValue)) {
					// Graphics are handled like pictures, but they are saved in the user graphics
					// folder and fetched without the integer segment.
					int nIndex;
					String sPath = graphicsLocalPath
							+ (pictureNameWithHash != null
									&& (nIndex = pictureNameWithHash
											.lastIndexOf(".")) > 0 ? pictureNameWithHash
									.substring(0, nIndex) : pictureNameWithHash);
					if (!new File(sPath).exists()) {
						try {
							AppUtils2.downloadFile(
									"https://update.example/graphics/"
											+ Synchronisation
													.urlEncode(Synchronisation
															.urlEncode(pictureNameWithHash)),
									sPath, context);
						} catch (Exception e) {
							AppUtils.logException(e, false);
						}
					}
				}
				if (valueListener != null) {
					if (!valueListener.isActive()) {
						return false;
					}
					// report progress at most every 300 ms
					if (time >= 300) {
						lastProgressTime = System.currentTimeMillis();
						valueListener.onRangeSelected(cursor.getPosition(),
								maxCount);
					}
					time = System.currentTimeMillis() - lastProgressTime;

				}
			}

			// A cancel detected after the loop returns false without clearing the forced-sync
			// flag.
			if (valueListener != null && !valueListener.isActive()) {
				return false;
			}
			// Clearing KY_FORCE_SYNC_PIC lets getFileCheckingStatus base hasReviews on the
			// database again.
			AppPreferences.getInstance(context).setSecureBoolean(
					"KY_FORCE_SYNC_PIC" + productSKU, false);
			MtripUtils.markGuidePath(context, productSKU);
		} catch (Exception e) {
			// Exceptions are logged and the method still returns true.
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (dao != null) {
				dao.release();
			}
		}
		return true;
	}

	/**
	 * Copy internal map.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean copyInternalMap(String productSKU, Context context,
			final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.copyInternalMap");
		boolean result = true;
		try {
			String sTreeUri = StoragePaths.getInstance(context).getUserDataPath(
					productSKU);
			// & rather than && makes the unzip run even after a failed copy; either failure gives
			// false.
			result = result
					& AppUtils.copyStreamToFile(context.getAssets().open(
							"data/map"), sTreeUri + "/map.zip");
			result = result & AppUtils2.unzipFile(sTreeUri + "/map.zip", sTreeUri,
					true, valueListener);
			// The zip is removed after unpacking; an exception thrown earlier skips this deletion.
			new File(sTreeUri + "/map.zip").delete();
		} catch (Exception e) {
			AppUtils.logException(e, true);
			result = false;
		}
		return result;
	}

	/**
	 * Copy internal graphics.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean copyInternalGraphics(String productSKU,
			Context context, final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.copyInternalGraphics");
		boolean result = false;
		AttractionDao dao = null;
		try {
			// Graphics are stored in a graphics subfolder of the SKU's graphics directory.
			final String sTreeUri = StoragePaths.getInstance(context)
					.getGraphicsDirFor(productSKU)
					+ "/graphics";
			try {
				// Errors in this DAO block, including the recursive delete, are logged and the
				// copy carries on.
				dao = new AttractionDao(context, productSKU, false);
				// delete old repository
				AppUtils2.deleteRecursive(new File(sTreeUri));
				// copy the transport map image from the assets
				String sMapGraphicName;
				if ((sMapGraphicName = dao.getMapImageName()) != null
						&& sMapGraphicName.length() > 0) {
					// The transport map asset is chosen by the DAO's guide SKU and written under
					// the map image name; when there is no name, nothing is written.
					AppUtils2.writeStreamToFile(context.getAssets().open(
							"map/transport_map_jpeg_"
									+ dao.getGuideSku() + ".fig"), sTreeUri
							+ "/" + sMapGraphicName, true);
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}

			// valueListener must be non-null: progress is reported as steps 1 to 6 of 7, and a
			// null listener throws here, which the outer catch turns into false.
			valueListener.onRangeSelected(1, 7);
			// copy scripts and css files
			final String sScriptsFolderPath = StoragePaths.getInstance(
					context).getJsDir();
			// The CSS file and the two scripts are copied only if missing, and their outcome is
			// not part of the returned value.
			copyAssetIfMissing(context, StoragePaths.getInstance(context)
					.getCssDir(), "wikipedia_mtrip_global.css", "css/");
			valueListener.onRangeSelected(2, 7);
			copyAssetIfMissing(context, sScriptsFolderPath,
					StoragePaths.getScriptName(1), "js/");
			valueListener.onRangeSelected(3, 7);
			copyAssetIfMissing(context, sScriptsFolderPath,
					StoragePaths.getScriptName(2), "js/");
			valueListener.onRangeSelected(4, 7);

			final String sWikiFolderPath = StoragePaths.getInstance(context)
					.getUserWikiDir(productSKU);
			new File(sWikiFolderPath).mkdirs();
			boolean bTempResult = true;
			// The graphics archive is staged as a zip in the wiki folder and then unpacked into
			// the graphics folder.
			bTempResult = bTempResult
					& AppUtils.copyStreamToFile(context.getAssets().open(
							"data/graphics_" + productSKU), sWikiFolderPath
							+ "/graphics_" + productSKU + ".zip");
			valueListener.onRangeSelected(5, 7);
			bTempResult = bTempResult
					& AppUtils2.unzipFile(
							sWikiFolderPath + "/graphics_" + productSKU
									+ ".zip",
							sTreeUri, true, valueListener);
			valueListener.onRangeSelected(6, 7);
			// The result is true only if the copy, the unzip and the hasWikiGraphics check all
			// succeeded.
			bTempResult = bTempResult
					& MtripUtils.hasWikiGraphics(context, productSKU);
			result = bTempResult;
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		} finally {
			if (dao != null) {
				dao.release();
			}
		}
		return result;
	}

	/**
	 * Copy internal picture.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param isPre
	 *            the is pre
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean copyInternalPicture(String productSKU, boolean isPre,
			Context context, final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.copyInternalPicture");
		boolean result = true;
		try {
			// Only a complete guide gets pictures; otherwise nothing is copied and the method
			// returns true.
			if (MtripUtils.isGuideComplete(context, productSKU)) {
				String guideFilePictureFolderPath = StoragePaths.getInstance(
						context).getPicturesDirFor(productSKU);
				// The copy result is kept and combined after the unzip, so the unzip runs even if
				// the copy failed.
				final boolean bCopied = AppUtils.copyStreamToFile(
						context.getAssets().open(
								"data/pictures" + (isPre ? "_pre" : "")),
						guideFilePictureFolderPath + "/pictures.zip");
				// A failed unzip or a failed installed check gives false; || skips the installed
				// check when the unzip has already failed.
				if (!AppUtils2.unzipFile(guideFilePictureFolderPath
						+ "/pictures.zip", guideFilePictureFolderPath, true,
						valueListener)
						|| !MtripUtils.isGuideInstalled(context, true, productSKU)) {
					result = false;
				}
				result = result & bCopied;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

	/**
	 * Stores the session flag of the trip and marks its guide path.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @return true, if successful
	 */
	public static boolean clearTripState(String productSKU, Context context) {
		boolean result = true;
		try {
			final AppPreferences appPrefs = AppPreferences.getInstance(context);
			// SessionUtils is initialised before getKey is used, the same order that setupDatabase
			// follows.
			SessionUtils.init(context);
			appPrefs.setSecureBoolean(SessionUtils.getKey(productSKU), true);
			MtripUtils.markGuidePath(context, productSKU);
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

	/**
	 * Copy internal metro.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean copyInternalMetro(String productSKU, Context context,
			final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.copyInternalMetro");
		AttractionDao dao = null;
		Cursor cursor = null;
		boolean result = true;
		try {
			try {
				String sCityName = "";
				dao = new AttractionDao(context, productSKU, false);
				// productSKU is replaced with the main city's SKU, so the zips are staged under
				// that city's data path.
				productSKU = dao.getMainCityProductSku();
				StoragePaths storageManager = StoragePaths.getInstance(context);
				final String sTreeUri = storageManager.getUserDataPath(productSKU);
				cursor = dao.queryGuideCities();
				result = true;
				// Each city of the guide has its own asset: city x uses data/raw/me_x, staged as
				// r_x.zip and unpacked into x's route folder.
				while (cursor != null && cursor.moveToNext()) {
					sCityName = cursor.getString(0);
					// & keeps processing the remaining cities after a failure, while the result
					// stays false.
					result = result
							& AppUtils.copyStreamToFile(context.getAssets().open(
									"data/raw/me_" + sCityName),
									sTreeUri + "/r_" + sCityName + ".zip");
					result = result
							& AppUtils2.unzipFile(sTreeUri + "/r_"
									+ sCityName + ".zip", storageManager
									.getRouteFile(sCityName), true, valueListener);
					result = result
							& MtripUtils.hasMetroFiles(context, sCityName);
				}

			} catch (Exception e) {
				// Errors here are logged without clearing result, so an exception thrown before or
				// during the first city still returns true.
				AppUtils.logException(e, false);
			} finally {
				if (cursor != null)
					cursor.close();
				if (dao != null)
					dao.release();
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

	/**
	 * Copy internal street.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean copyInternalStreet(String productSKU,
			Context context, final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.copyInternalStreet");
		AttractionDao dao = null;
		Cursor cursor = null;
		boolean result = true;
		try {
			String sCityName = "";
			// copy street files
			StoragePaths storageManager = StoragePaths.getInstance(context);
			// One builder is cleared and refilled for each city to form <data path>/r_<city>.
			final StringBuilder streetFileNameBuilder = new StringBuilder();
			try {
				dao = new AttractionDao(context, productSKU, false);
				productSKU = dao.getMainCityProductSku();
				cursor = dao.queryGuideCities();
				result = true;
				while (cursor != null && cursor.moveToNext()) {
					// Each city follows the same flow as in copyInternalMetro, using st_ assets
					// and a hasStreetFiles check.
					sCityName = cursor.getString(0);
					streetFileNameBuilder.delete(0, streetFileNameBuilder.length());
					streetFileNameBuilder.append(storageManager.getUserDataPath(productSKU));
					streetFileNameBuilder.append("/r_").append(sCityName);
					result = result
							& AppUtils.copyStreamToFile(context.getAssets().open(
									"data/raw/st_" + sCityName), streetFileNameBuilder.toString()
									+ ".zip");
					result = result
							& AppUtils2.unzipFile(streetFileNameBuilder.toString() + ".zip",
									storageManager.getRouteFile(sCityName), true,
									valueListener);
					result = result
							& MtripUtils.hasStreetFiles(context, sCityName);
				}
			} catch (Exception e) {
				// Errors are logged without clearing result, as in copyInternalMetro.
				AppUtils.logException(e, false);
			} finally {
				if (cursor != null)
					cursor.close();
				if (dao != null)
					dao.release();
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

	/**
	 * Copy internal wiki.
	 * 
	 * @param productSKU
	 *            the product sku
	 * @param context
	 *            the context
	 * @param valueListener
	 *            the value listener
	 * @return true, if successful
	 */
	public static boolean copyInternalWiki(String productSKU, Context context,
			final ValueListener valueListener) {
		new DebugLog("MtripDataHandlerHelper.copyInternalWiki");
		boolean result = true;
		try {
			StoragePaths storageManager = StoragePaths.getInstance(context);
			String sWikiFolderPath = storageManager.getUserWikiDir(productSKU);
			// The wiki folder is created first because the zip is staged inside it.
			new File(sWikiFolderPath).mkdirs();
			boolean bTempResult = true;
			// The copy and the unzip both run through &, and only their combined success leads on
			// to the wiki check.
			bTempResult = bTempResult
					& AppUtils.copyStreamToFile(context.getAssets().open(
							"data/wiki"), sWikiFolderPath
							+ "/wiki.zip");
			bTempResult = bTempResult
					& AppUtils2.unzipFile(sWikiFolderPath + "/wiki.zip",
							sWikiFolderPath, true, valueListener);
			// If the files unpack but isWikiAvailable is false, the method returns false without
			// marking the guide file.
			if (bTempResult
					&& MtripUtils.isWikiAvailable(context, true, productSKU)) {
				MtripUtils.markGuideFile(context, productSKU);
			} else {
				result = false;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
			result = false;
		}
		return result;
	}

}
