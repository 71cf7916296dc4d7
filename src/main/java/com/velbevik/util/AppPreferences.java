/*
 * Keeps the app's settings in one lazily built instance and sends each stored read and write
 * through the preference store set up in the constructor over a private SharedPreferences file.
 * The constructor records display metrics, the saved language and distance unit, and fills the
 * deep-link list. Static helpers fetch that instance from a Context, and many of them add the
 * current trip from SessionUtils to the key, so one setting is kept apart for each trip. Accessors
 * pass either true or false as the store's third argument, and pairs such as setPoiMapMode and
 * getPoiMapMode pass the same value. The instance also caches a currency label, number formats,
 * share settings and the open guide's database in memory, and applyLanguage clears the currency
 * caches so they are built again.
 */
package com.velbevik.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.dao.TripDao;
import com.velbevik.model.DayPlan;
import com.velbevik.model.PlaceLabel;
import com.velbevik.model.ShareSettings;
import com.velbevik.storage.GuideConfigLoader;
import com.velbevik.storage.StoragePaths;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

/**
 * Deprecated calls such as getDefaultDisplay, display.getMetrics and Configuration.locale with
 * updateConfiguration are used below, so their warnings are silenced for the whole class.
 */
@SuppressWarnings("deprecation")
public final class AppPreferences {
	/**
	 * Built by the first getInstance call that gets a non-null Context and returned by every later
	 * call.
	 */
	private static AppPreferences instance;

	/**
	 * Whole numbers with no grouping; with the default HALF_EVEN rounding, 12.7 formats as "13".
	 */
	public final DecimalFormat integerFormat = new DecimalFormat("#####0");

	/**
	 * Always two decimals, so 3 becomes "3.00" and 3.14159 becomes "3.14" (shown with a period
	 * where the default locale uses one).
	 */
	public final DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
	/**
	 * Up to two decimals and drops trailing zeros, so 3.10 becomes "3.1" and 2.0 becomes "2".
	 */
	public final DecimalFormat shortDecimalFormat = new DecimalFormat("#.##");

	/**
	 * Every stored value passes through this object; the constructor must create it before getPref
	 * or getBoolean is called.
	 */
	private com.android.vending.licensing.n store;

	/**
	 * Replaced by applyLanguage and applyTripLanguage and read by the static getLocale.
	 */
	public Locale locale;

	/**
	 * Taken from DisplayMetrics at construction; px150Dp is derived from it.
	 */
	public final float density;
	public final int densityDpi;
	private boolean isHighDensity;

	public boolean isMtripApp;

	private boolean guidesLoaded;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Pixel width of 150 dp for this screen's density.
	 */
	public final int px150Dp;
	public int rotation;
	/**
	 * Computed once when the class loads, from AppUtils.getCpuCount.
	 */
	public final static int flavorId = AppUtils.getCpuCount();
	private boolean largeScreen;
	/**
	 * One-line summary of OS version, API level, device, model and product, built once.
	 */
	public final String deviceInfo;

	/**
	 * Runs only from getInstance. The store is built first because the locale and distance-unit
	 * reads further down go through it.
	 */
	private AppPreferences(Context ctx) {
		Resources res = ctx.getResources();
		// obfuscated preference store bound to this device and package
		store = new com.android.vending.licensing.n(
				ctx.getSharedPreferences(
						ctx.getString(R.string.user_private_pref),
						Context.MODE_PRIVATE),
				new com.android.vending.licensing.a_2(
						MtripUtils.getSaltBytes(res), ctx.getPackageName(),
						Settings.Secure.getString(ctx.getContentResolver(),
								Settings.Secure.ANDROID_ID)
								+ ctx.getString(R.string.app_name)
								+ ctx.getString(R.string.app_name)
								+ "mtrip"
								+ ctx.getPackageName()
								+ AppUtils.getInstallId(ctx),
						ctx.getString(R.string.algo)));
		// Decides whether resetAppData deletes the "@2x" logo file or the plain one.
		isHighDensity = AppUtils.isTablet(res);
		Display display = ((WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Metrics come from the default display, read once here and not refreshed when the screen
		// size changes.
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Both sides are clamped to at least 300 pixels, so a reported width of 240 is stored as
		// 300.
		screenHeight = Math.max(300, outMetrics.heightPixels);
		screenWidth = Math.max(300, outMetrics.widthPixels);

		density = outMetrics.density;
		densityDpi = outMetrics.densityDpi;

		// An empty saved langKey makes parseLocale fall back to the device locale.
		locale = parseLocale(getPref("langKey", ""));
		largeScreen = AppUtils.hasKeyboard(res);

		// Guards against a null result so locale is never null once construction ends.
		if (locale == null) {
			locale = new Locale("en");
		}
		language = locale.getLanguage();
		// Default is true unless the device country is US: "GB" gives kilometres and "US" gives
		// miles until the user saves a choice.
		useKilometers = getBoolean("distance_unit_key",
				!Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry()));

		// Read once here; a later rotation changes it only if a caller assigns the public field.
		rotation = display.getRotation();

		// Package check: "com.velbevik.tour" gives true and "com.velbevik.guides.paris" gives false.
		// Both sides are evaluated because & does not short-circuit.
		isMtripApp = ctx.getPackageName().toLowerCase(Locale.getDefault())
				.contains("com.velbevik")
				& !ctx.getPackageName().toLowerCase(Locale.getDefault())
						.contains("com.velbevik.guides");

		guidesLoaded = false;

		// With a density of 2.0 this is 300; the int cast truncates, so 1.33 gives 199.
		px150Dp = (int) (150 * outMetrics.density);

		// Only system properties and Build fields go into this string, no stored settings.
		deviceInfo = " OS Version: " + System.getProperty("os.version") + "("
				+ Build.VERSION.INCREMENTAL + ")" + "  OS API Level: "
				+ android.os.Build.VERSION.SDK_INT + " Device: "
				+ android.os.Build.DEVICE + " Model (Product): "
				+ android.os.Build.MODEL + " (" + android.os.Build.PRODUCT
				+ ")";

		// The deepLinks field initializer runs before the constructor body even though it is
		// declared further down, so the list already exists here; getDeepLinks returns this same
		// list in the order it was added.
		deepLinks.add("mtrip://load_guides");
		deepLinks.add("mtrip://message_agency");
		deepLinks.add("mtrip://guide_documents");
		deepLinks.add("mtrip://agency_info");
		deepLinks.add("concurmobile://");
		deepLinks.add("mtrip://booking_options");
		deepLinks.add("mtrip://journal");
		deepLinks.add("mtrip://schiphol_sti");
		deepLinks.add("mtrip://elegantresorts_24help");
		deepLinks.add("mtrip://explore_map");
		deepLinks.add("mtrip://add_voyage_items");
		deepLinks.add("mtrip://about_trip");
		deepLinks.add("mtrip://schiphol_sso");
		deepLinks.add("mtrip://settings");
		deepLinks.add("mtrip://share");
		deepLinks.add("mtrip://and_doc");
		deepLinks.add("mtrip://tour_leader");
	}

	/**
	 * Empty string is the default for a missing key.
	 */
	public String getPref(String key) {
		return getPref(key, "");
	}

	/**
	 * Passes false as the store's third argument; getSecureString reads the same store with true.
	 */
	public String getPref(String K, String d) {
		return store.b(K, d, false);
	}

	/**
	 * Uses the in-memory cache, as described for the two-argument form.
	 */
	public static PlaceLabel getCachedTrip(AttractionDao db) {
		return getCachedTrip(db, false);
	}

	/**
	 * With force true, the AppPreferences cache is neither read nor written. Any exception yields
	 * null.
	 */
	public static PlaceLabel getCachedTrip(AttractionDao db, boolean force) {
		// With force false, a cached label is returned as is; otherwise loadTrip runs and its
		// result, even null, is cached, so a null result is looked up again on the next call.
		PlaceLabel trip = null;
		try {
			if (!force) {
				AppPreferences preferences = AppPreferences.getInstance(db.context);
				trip = preferences.getPlaceLabel();
			}
			if (trip == null) {
				trip = loadTrip(db);
				if (!force) {
					AppPreferences preferences = AppPreferences.getInstance(db.context);
					preferences.setPlaceLabel(trip);
				}
			}
		} catch (Exception e) {
			// Any failure, including one inside loadTrip's own lookup, leads to null rather than
			// an exception.
			AppUtils.logException(e, false);
			trip = null;
		}
		return trip;
	}

	/**
	 * Looks up the label whose name is the saved currencyKey, defaulting to the currency code of
	 * the device locale.
	 */
	public static PlaceLabel loadTrip(AttractionDao db) {
		PlaceLabel trip = null;
		try {
			// Currency.getInstance throws IllegalArgumentException for a default locale that has
			// no country, which the catch turns into a null result.
			final String currencyname = AppPreferences.getInstance(db.context)
					.getPref(
							"currencyKey",
							Currency.getInstance(Locale.getDefault())
									.getCurrencyCode());
			trip = db.getCurrencyByName(currencyname);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return trip;
	}

	/**
	 * When the instance is not yet built and ctx is null this returns null, so the static helpers
	 * that dereference it throw and most of them catch that and return their default.
	 */
	public static AppPreferences getInstance(Context ctx) {
		if (instance == null && ctx != null) {
			instance = new AppPreferences(ctx);
		}
		return instance;
	}

	/**
	 * Reads the same key and default that the constructor used for useKilometers, but from the
	 * store each time, so it reflects later saves.
	 */
	public static boolean isMetricDistance(Context ctx) {
		return AppPreferences.getInstance(ctx).getBoolean(
				"distance_unit_key",
				!Locale.getDefault().getCountry()
						.equalsIgnoreCase(Locale.US.getCountry()));
	}

	/**
	 * Passes false as the store's third argument, like the other plain getters.
	 */
	public boolean getBoolean(String K, boolean d) {
		return store.a(K, d, false);
	}

	/**
	 * Same default rule as distance: Celsius except for a device country of US.
	 */
	public static boolean isCelsius(Context ctx) {
		return AppPreferences.getInstance(ctx).getBoolean(
				"IS_CELSIUS_TEMPERATURE_UNIT",
				!Locale.getDefault().getCountry()
						.equalsIgnoreCase(Locale.US.getCountry()));
	}

	/**
	 * Key is per id, so id 3 reads "U_INTENSITY_3"; 2.5 is used when nothing is saved.
	 */
	public static float getIntensity(Context c, int id) {
		return getFloat(c, "U_INTENSITY_" + id, 2.5F);
	}

	/**
	 * Any exception, such as a null instance, is logged and d is returned.
	 */
	public static float getFloat(Context ctx, String K, float d) {

		try {
			return AppPreferences.getInstance(ctx).getFloat(K, d);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return d;
	}

	public float getFloat(String K, float d) {
		return store.b(K, d);
	}

	public static boolean setIntensity(Context ctx, int id, float b) {
		return setFloat(ctx, "U_INTENSITY_" + id, b);
	}

	/**
	 * Always reports true; the store call gives no result to pass on.
	 */
	public static boolean setFloat(Context ctx, String K, float b) {
		AppPreferences.getInstance(ctx).setFloat(K, b);
		return true;
	}

	public void setFloat(String K, float b) {
		store.a(K, b);
	}

	/**
	 * Always returns true, like setFloat.
	 */
	public static boolean setInt(Context ctx, String K, int b) {
		AppPreferences.getInstance(ctx).setInt(K, b);
		return true;
	}

	public void setInt(String K, int b) {
		store.a(K, b, false);
	}

	/**
	 * Missing keys read as 0.
	 */
	public static int getInt(Context c, String K) {
		return getInt(c, K, 0);
	}

	/**
	 * Falls back to d on any exception, like getFloat.
	 */
	public static int getInt(Context ctx, String K, int d) {

		try {
			return AppPreferences.getInstance(ctx).getInt(K, d);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return d;
	}

	public int getInt(String K, int d) {
		return store.b(K, d, false);
	}

	/**
	 * Marks the trip of every in-app SKU from GuideConfigLoader, mapped to its trip by
	 * SessionUtils, then calls commit once after the loop.
	 */
	public static void loadTrips(Context appCtx, String allAgencyApp,
			String defAgencyApp) {
		ArrayList<String> skus = GuideConfigLoader.getInAppSkus(defAgencyApp, appCtx,
				allAgencyApp);
		for (String s : skus) {
			setTripLoadFlag(
					appCtx,
					SessionUtils.getInstance(appCtx).getTripForSku(appCtx, s), false);
		}
		AppPreferences.getInstance(appCtx).commit();
	}

	/**
	 * Always stores true under "m_load_trip_" plus the trip; v goes to the last argument of
	 * setBoolean, which is the blockUI parameter.
	 */
	private static void setTripLoadFlag(Context ctx, String trip, boolean v) {
		AppPreferences.getInstance(ctx).setBoolean("m_load_trip_" + trip,
				true, v);
	}

	/**
	 * loadTrips calls this after its batch of flag writes.
	 */
	public void commit() {
		store.a();
	}

	/**
	 * The store's third argument is fixed at false; blockUI is passed through as the fourth.
	 */
	private void setBoolean(String K, boolean V, boolean blockUI) {
		store.a(K, V, false, blockUI);
	}

	/**
	 * Passes true as blockUI, unlike loadTrips which passes false for each SKU.
	 */
	public static void markTripLoaded(Context ctx, String trip) {
		setTripLoadFlag(ctx, trip, true);
	}

	/**
	 * Key is "m_user_doc_" plus the id; b is the stored value and blockUI is true.
	 */
	public static void setUserDocFlag(Context ctx, int id, boolean b) {
		AppPreferences.getInstance(ctx).setBoolean("m_user_doc_" + id, b,
				true);
	}

	/**
	 * Public form that always passes blockUI true.
	 */
	public void setBoolean(String K, boolean V) {
		setBoolean(K, V, true);
	}

	/**
	 * A stored code of -1 (never saved) or 0 gives false; a stored 5 against a running 6 gives
	 * true, and a stored 6 against 6 gives false.
	 */
	public static boolean isAppUpdated(Context ctx) {
		int installedVersion = AppPreferences.getInstance(ctx).getInt(
				"app_version_code", -1);
		return installedVersion != AppUtils.getVersionCode(ctx)
				&& installedVersion > 0;
	}

	/**
	 * Unlike isAppUpdated, a never-saved key gives -1 and so counts as changed, which makes a
	 * first run return true.
	 */
	public static boolean isVersionChanged(Context ctx, String key) {
		int versionCode = AppPreferences.getInstance(ctx).getInt(
				"app_version_code" + key, -1);
		return versionCode != AppUtils.getVersionCode(ctx);
	}

	/**
	 * Stores the running version code under "app_version_code" plus key, which makes the next
	 * isVersionChanged call with the same key return false.
	 */
	public static void setVersionCode(Context ctx, String key) {
		AppPreferences.getInstance(ctx).setInt("app_version_code" + key,
				AppUtils.getVersionCode(ctx));
	}

	/**
	 * Records the running version under the plain key read by isAppUpdated.
	 */
	public static void setVersionCode(Context ctx) {
		AppPreferences.getInstance(ctx).setInt("app_version_code",
				AppUtils.getVersionCode(ctx));
	}

	/**
	 * True for any value other than 0, so both a missing key and a stale 1 mean migration is
	 * needed until setMigrationDone writes 0.
	 */
	public static boolean needsMigration(Context ctx) {
		int needMigration = AppPreferences.getInstance(ctx).getInt(
				"need_migration", -1);
		return needMigration == -1 || needMigration != 0;
	}

	public static void setMigrationDone(Context ctx) {
		AppPreferences.getInstance(ctx).setInt("need_migration", 0);
	}

	/**
	 * Stored value is read with the secure flag; 0 when unset, and -1 only if an exception is
	 * thrown.
	 */
	public static int getPoiMapMode(String appDefKey, Context targetActivity) {
		int ret = -1;
		try {
			ret = AppPreferences.getInstance(targetActivity).getSecureInt(
					"KY_MAP_MODE_WITH_USER_POI_ALWAYS_2" + appDefKey, 0);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	public int getSecureInt(String K) {
		return getSecureInt(K, 0);
	}

	/**
	 * Passes true as the store's third argument, so it reads what setSecureInt wrote.
	 */
	public int getSecureInt(String K, int d) {
		return store.b(K, d, true);
	}

	/**
	 * Writes the key that getPoiMapMode reads, so appDefKey must match between the two calls.
	 */
	public static void setPoiMapMode(String appDefKey, int i, Context ctx) {
		AppPreferences.getInstance(ctx).setSecureInt(
				"KY_MAP_MODE_WITH_USER_POI_ALWAYS_2" + appDefKey, i);
	}

	public void setSecureInt(String K, int i) {
		store.a(K, i, true);
	}

	/**
	 * The stored string is parsed as an int and only "1" gives true; the "-1" default gives false,
	 * and a non-numeric value throws NumberFormatException and gives false, so the initial true is
	 * never returned.
	 */
	public static boolean isAlwaysShowAccommodation(String appDefKey,
			Context targetActivity) {
		boolean ret = true;
		try {
			ret = Integer.valueOf(
					AppPreferences.getInstance(targetActivity).getSecureString(
							"KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION" + appDefKey,
							"-1")).intValue() == 1;
		} catch (Exception e) {
			AppUtils.logException(e, false);
			ret = false;
		}

		return ret;
	}

	/**
	 * Private two-argument reader; the public getSecureString(String) supplies "" as the default.
	 */
	private String getSecureString(String K, String d) {
		return store.b(K, d, true);
	}

	/**
	 * Stores the caller's string without checking it, so a value that is not a number later makes
	 * isAlwaysShowAccommodation return false.
	 */
	public static void setAlwaysShowAccommodation(String appDefKey,
			String value, Context targetActivity) {
		try {
			AppPreferences.getInstance(targetActivity).setSecureString(
					"KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION" + appDefKey, value);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	public void setSecureString(String K, String v) {
		store.a(K, v, true);
	}

	/**
	 * Same parsing as isAlwaysShowAccommodation, but only the value "2" gives true.
	 */
	public static boolean isLocatePrivatePoi(String appDefKey,
			Context targetActivity) {
		boolean ret = false;
		try {
			ret = Integer.valueOf(
					AppPreferences
							.getInstance(targetActivity)
							.getSecureString(
									"KY_MAP_MODE_LOCATE_PRIVATE_POI"
											+ appDefKey, "-1")).intValue() == 2;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return ret;
	}

	/**
	 * Only the value "3" gives true; unset, other numbers and unparseable text give false.
	 */
	public static boolean isListPoiAroundMe(String appDefKey,
			Context targetActivity) {
		boolean ret = false;
		try {
			ret = Integer.valueOf(
					AppPreferences.getInstance(targetActivity).getSecureString(
							"KY_LIST_POI_AROUND_ME" + appDefKey, "-1"))
					.intValue() == 3;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

		return ret;
	}

	public static void setListPoiAroundMe(String appDefKey, String value,
			Context targetActivity) {
		try {
			AppPreferences.getInstance(targetActivity).setSecureString(
					"KY_LIST_POI_AROUND_ME" + appDefKey, value);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Only "1" gives true, and a parse failure returns false.
	 */
	public static boolean hasCityAreaNameTranslated(String appDefKey,
			Context targetActivity) {
		boolean ret = true;
		try {
			ret = Integer.valueOf(
					AppPreferences
							.getInstance(targetActivity)
							.getSecureString(
									"KY_HAS_CITY_AREA_NAME_TRANSLATED"
											+ appDefKey, "-1")).intValue() == 1;
		} catch (Exception e) {
			AppUtils.logException(e, false);
			ret = false;
		}

		return ret;
	}

	/**
	 * Calls resetBoolean on KEY_ROUTE_MODIFY_BY_USER before saving the id; the key gets the
	 * current trip appended, so trip "paris" stores under "end_poi_idparis".
	 */
	public static void setEndPoiId(int poiId, Context ctx) {
		try {
			AppPreferences.getInstance(ctx).resetBoolean(
					"KEY_ROUTE_MODIFY_BY_USER");
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setInt("end_poi_id" + sessionUtils.getCurrentTrip(), poiId);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	/**
	 * Two-argument store call with false, also used by the start and end point setters.
	 */
	public void resetBoolean(String K) {
		store.a(K, false);
	}

	/**
	 * Returns 0 when no end point is saved for the current trip and -1 only when an exception is
	 * thrown.
	 */
	public static int getEndPoiId(Context ctx) {
		int ret = -1;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getInt("end_poi_id" + sessionUtils.getCurrentTrip(), 0);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Missing keys read as 0.
	 */
	public int getInt(String K) {
		return getInt(K, 0);
	}

	/**
	 * Same steps as setEndPoiId under "start_poi_id" plus the current trip.
	 */
	public static void setStartPoiId(int poiId, Context ctx) {
		try {
			AppPreferences.getInstance(ctx).resetBoolean(
					"KEY_ROUTE_MODIFY_BY_USER");
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setInt("start_poi_id" + sessionUtils.getCurrentTrip(), poiId);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	/**
	 * 0 means nothing saved for this trip; -1 means the lookup threw.
	 */
	public static int getStartPoiId(Context ctx) {
		int ret = -1;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getInt("start_poi_id" + sessionUtils.getCurrentTrip(), 0);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Per-trip flag written with blockUI true.
	 */
	public static void setGeoLoc(boolean geoLoc, Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setBoolean("IS_GEO_LOC" + sessionUtils.getCurrentTrip(), geoLoc, true);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	/**
	 * Missing keys read as false.
	 */
	public boolean getBoolean(String K) {
		return getBoolean(K, false);
	}

	/**
	 * False when unset or when the lookup throws.
	 */
	public static boolean isGeoLoc(Context ctx) {
		boolean ret = false;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getBoolean("IS_GEO_LOC" + sessionUtils.getCurrentTrip(), false);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Per-trip int under "street_user_entry" plus the current trip.
	 */
	public static void setStreetUserEntry(int u, Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setInt("street_user_entry" + sessionUtils.getCurrentTrip(), u);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	/**
	 * Same return convention as getStartPoiId: 0 when unset, -1 on exception.
	 */
	public static int getStreetUserEntry(Context ctx) {
		int ret = -1;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getInt("street_user_entry" + sessionUtils.getCurrentTrip(), 0);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Per-trip flag written with blockUI true.
	 */
	public static void setSecondBtnChecked(boolean flag, Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setBoolean("is_second_btn_checked" + sessionUtils.getCurrentTrip(),
					flag, true);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	/**
	 * False when unset for the current trip.
	 */
	public static boolean isSecondBtnChecked(Context ctx) {
		boolean ret = false;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getBoolean(
					"is_second_btn_checked" + sessionUtils.getCurrentTrip(), false);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Not tied to a trip: one flag shared by all trips.
	 */
	public static boolean isResetGmap(Context ctx) {
		boolean isResetGmap = false;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			isResetGmap = appPrefs.getBoolean("RESET_GMAP", false);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return isResetGmap;

	}

	/**
	 * Global flag read back by isResetGmap.
	 */
	public static void setResetGmap(Context ctx, boolean b) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			appPrefs.setBoolean("RESET_GMAP", b, true);

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Key is "com.velbevik.map.mode" plus positionId plus the current trip, so position 2 on trip
	 * "paris" stores under "com.velbevik.map.mode2paris".
	 */
	public static void setMapMode(int positionId,
			int mode, Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setInt("com.velbevik.map.mode" + positionId
					+ sessionUtils.getCurrentTrip(), mode);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Reads "com.velbevik.map.mode2" plus the current trip and returns defMode when that key is
	 * missing or the lookup throws.
	 */
	public static int getMapMode(Context ctx, int defMode) {
		int ret = defMode;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getInt("com.velbevik.map.mode2"
					+ sessionUtils.getCurrentTrip(), defMode);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Per-trip int under "current_direction" plus the current trip.
	 */
	public static void setCurrentDirection(int mode, Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setInt("current_direction" + sessionUtils.getCurrentTrip(), mode);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * 0 when unset for the trip, -1 on exception.
	 */
	public static int getCurrentDirection(Context ctx) {
		int ret = -1;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getInt("current_direction" + sessionUtils.getCurrentTrip(), 0);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Calls resetBoolean on KEY_ROUTE_MODIFY_BY_USER first, like the point-id setters; the
	 * latitude is stored per trip as a float.
	 */
	public static void setStartLat(float lat, Context ctx) {
		try {
			AppPreferences.getInstance(ctx).resetBoolean(
					"KEY_ROUTE_MODIFY_BY_USER");
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setFloat("start_lat" + sessionUtils.getCurrentTrip(), lat);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Removes both coordinates in one call; the two SessionUtils lookups both give the current
	 * trip.
	 */
	public static void clearStartLatLon(Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			SessionUtils sessionUtils2 = SessionUtils.getInstance(ctx);
			appPrefs.removeKeys("start_lat"
					+ sessionUtils.getCurrentTrip(), "start_lon"
					+ sessionUtils2.getCurrentTrip());

		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	/**
	 * The varargs form passes uiBlocking true.
	 */
	public void removeKeys(String... K) {
		removeKeys(true, K);
	}

	/**
	 * The store call gets false first, then uiBlocking, then the keys.
	 */
	public void removeKeys(boolean uiBlocking, String... K) {
		store.a(false, uiBlocking, K);
	}

	/**
	 * -500 is outside any valid latitude, so callers can test for an unset start; -1 appears only
	 * when the lookup throws.
	 */
	public static float getStartLat(Context ctx) {
		float ret = -1;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getFloat("start_lat" + sessionUtils.getCurrentTrip(),
					-500);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Same steps as setStartLat for the longitude.
	 */
	public static void setStartLon(float lon, Context ctx) {
		try {
			AppPreferences.getInstance(ctx).resetBoolean(
					"KEY_ROUTE_MODIFY_BY_USER");
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setFloat("start_lon" + sessionUtils.getCurrentTrip(), lon);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * -500 for unset as with latitude, -1 on exception.
	 */
	public static float getStartLon(Context ctx) {
		float ret = -1;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getFloat("start_lon" + sessionUtils.getCurrentTrip(),
					-500);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Stores the string that hasCityAreaNameTranslated parses; "1" turns it on.
	 */
	public static void setHasCityAreaNameTranslated(String appDefKey,
			String value, Context targetActivity) {
		try {
			AppPreferences.getInstance(targetActivity).setSecureString(
					"KY_HAS_CITY_AREA_NAME_TRANSLATED" + appDefKey, value);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	/**
	 * Renames the current trip's POI database to the name StoragePaths gives for the trip plus
	 * "_pre", then deletes the trip's pictures folder whether or not the database existed.
	 */
	public static void archiveTripFiles(Context ctx) {
		SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
		String currentTrip = sessionUtils.getCurrentTrip();
		File trip = new File(StoragePaths.getInstance(ctx).getDatabaseDir()
				+ '/' + StoragePaths.getPoiDbName(currentTrip, ctx));
		if (trip.exists()) {
			trip.renameTo(new File(StoragePaths.getInstance(ctx)
					.getDatabaseDir()
					+ '/'
					+ StoragePaths.getPoiDbName(currentTrip + "_pre", ctx)));
		}
		AppUtils2.deleteRecursive(new File(StoragePaths.getInstance(ctx)
				.getPicturesDirFor(currentTrip)));
	}

	/**
	 * The double is narrowed to float: near 48 degrees the float step is about 3.8e-6 degrees,
	 * roughly 0.4 m, which is the precision kept.
	 */
	public static void setLatitude(double latitude, int id, Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setFloat("com.velbevik.osm.views.latitude" + id
					+ sessionUtils.getCurrentTrip(), (float) latitude);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * -500 when no latitude is saved for this id and trip, -1 on exception.
	 */
	public static float getLatitude(int id, Context ctx) {
		float ret = -1;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs
					.getFloat(
							"com.velbevik.osm.views.latitude" + id
									+ sessionUtils.getCurrentTrip(), -500);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Same float narrowing as setLatitude.
	 */
	public static void setLongitude(double longitude, int id,
			Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setFloat("com.velbevik.osm.views.longitude" + id
					+ sessionUtils.getCurrentTrip(), (float) longitude);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * -500 for unset, -1 on exception.
	 */
	public static float getLongitude(int id, Context ctx) {
		float ret = -1;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs
					.getFloat(
							"com.velbevik.osm.views.longitude" + id
									+ sessionUtils.getCurrentTrip(), -500);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Writes -1 under "com.velbevik.osm.views.zoom22" plus the current trip.
	 */
	public static void resetZoom(Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			appPrefs.setInt("com.velbevik.osm.views.zoom22"
					+ sessionUtils.getCurrentTrip(), -1);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Reads "com.velbevik.osm.views.zoom2" plus id plus the current trip; 0 when unset.
	 */
	public static int getZoom(int id, Context ctx) {
		int ret = -1;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			ret = appPrefs.getInt("com.velbevik.osm.views.zoom2" + id
					+ sessionUtils.getCurrentTrip(), 0);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Removes the zoom, latitude and longitude keys of one map id for the current trip together,
	 * with uiBlocking true.
	 */
	public static void clearMapView(int id, Context ctx) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			SessionUtils sessionUtils = SessionUtils.getInstance(ctx);
			SessionUtils sessionUtils2 = SessionUtils.getInstance(ctx);
			SessionUtils sessionUtils3 = SessionUtils.getInstance(ctx);
			appPrefs.removeKeys(true, "com.velbevik.osm.views.zoom2"
					+ id + sessionUtils.getCurrentTrip(),
					"com.velbevik.osm.views.latitude" + id
							+ sessionUtils2.getCurrentTrip(),
					"com.velbevik.osm.views.longitude" + id
							+ sessionUtils3.getCurrentTrip());
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Shorthand that stores true.
	 */
	public static void setUserAskSync(Context ctx) {
		setUserAskSync(ctx, true);
	}

	public static void setUserAskSync(Context ctx, boolean b) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			appPrefs.setBoolean("USER_ASK_SYNC", b, true);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Reads USER_ASK_SYNC_J, a key separate from USER_ASK_SYNC.
	 */
	public static boolean getUserAskSyncJ(Context ctx) {
		boolean ret = false;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			ret = appPrefs.getBoolean("USER_ASK_SYNC_J", false);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	public static void setUserAskSyncJ(Context ctx) {
		setUserAskSyncJ(ctx, true);
	}

	public static void setUserAskSyncJ(Context ctx, boolean b) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			appPrefs.setBoolean("USER_ASK_SYNC_J", b, true);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Reads USER_ASK_SYNC, the key written by setUserAskSync.
	 */
	public static boolean getUserAskSync(Context ctx) {
		boolean ret = false;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			ret = appPrefs.getBoolean("USER_ASK_SYNC", false);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Unset means enabled (default true), while an exception gives false.
	 */
	public static boolean isAutoSyncEnabled(Context ctx) {
		boolean ret = false;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			return appPrefs.getBoolean("PREF_AUTO_SYNC_JN", true);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	public static void setAutoSyncEnabled(Context ctx, boolean enabled) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			appPrefs.setBoolean("PREF_AUTO_SYNC_JN", enabled, true);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	/**
	 * Constant true; reads nothing.
	 */
	public static boolean isEnabled() {
		return true;

	}

	/**
	 * Global flag written with blockUI true.
	 */
	public static void setDebugVerbose(Context ctx, boolean verbose) {
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			appPrefs.setBoolean("debug_mode_verbose_for_issue1", verbose, true);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * False when unset or on error.
	 */
	public static boolean isDebugVerbose(Context ctx) {
		boolean ret = false;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(ctx);
			ret = appPrefs.getBoolean("debug_mode_verbose_for_issue1", false);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	/**
	 * Global flag, false unless setFreeGuideV4 stored true.
	 */
	public static boolean isFreeGuideV4(Context context) {
		boolean ret = false;
		try {
			AppPreferences appPrefs = AppPreferences.getInstance(context);
			ret = appPrefs.getBoolean("IS_FREE_GUIDE_V4", false);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return ret;
	}

	public static void setFreeGuideV4(Context context, boolean v4) {
		try {
			AppPreferences.getInstance(context).setBoolean("IS_FREE_GUIDE_V4",
					v4, true);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Blank input is ignored. Otherwise applyLanguage saves and parses it, and then the app's
	 * Resources get new Locale(language) directly rather than the parseLocale result.
	 */
	public static void setLanguage(String language, Context activity) {
		try {
			if (!AppUtils.isBlankString(language)) {
				AppPreferences.getInstance(activity).applyLanguage(language,
						activity);
				Resources resources = activity.getResources();
				Configuration conf = resources.getConfiguration();
				conf.locale = new Locale(language);
				resources.updateConfiguration(conf,
						resources.getDisplayMetrics());
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Traced for "nb": langKey is set to "nb", locale becomes no_NO, then getSettings returns this
	 * and setLanguage rewrites langKey as "no". The currency format and cached label are cleared
	 * so the next getCachedTrip loads them again.
	 */
	public void applyLanguage(String language, Context ctx) {
		setString("langKey", language);
		locale = parseLocale(language);

		if (locale == null) {
			locale = new Locale("en");
		}

		AppPreferences preferences = AppPreferences.getInstance(ctx);
		preferences.getSettings(ctx).setLanguage(locale.getLanguage());
		preferences.setNumberFormat((NumberFormat) null);
		preferences.setPlaceLabel((PlaceLabel) null);
	}

	/**
	 * Passes false as the store's third argument, matching getPref.
	 */
	public void setString(String K, String V) {
		store.a(K, V, false);
	}

	/**
	 * Constant, with no stored state.
	 */
	public static int getTierThree() {
		return 3;
	}

	public static int getTierFour() {
		return 4;
	}

	public static String getSupportEmail() {
		return "admin@support.example";
	}

	/**
	 * Starts empty, so getAgencyInfo's reload branch runs on the first call.
	 */
	private ShareSettings agency = new ShareSettings();

	/**
	 * Refills the cached ShareSettings from the secure store whenever its token or caption is
	 * blank; otherwise returns the cache untouched.
	 */
	public ShareSettings getAgencyInfo(Context ctx) {

		if (agency == null || AppUtils.isBlankString(agency.getFacebookToken(ctx))
				|| AppUtils.isBlankString(agency.caption)) {
			AppUtils.doNothingI();
			agency.setFacebookUserId(
					store.b("ZEMAIL", "", true), ctx);
			agency.caption = store.b("ZNAME", "", true);
			agency.shareTitle = store.b("logo", "", true);
			agency.shareMessage = store.b("logo2x", "", true);
			agency.setFacebookToken(
					store.b("ZSECRETKEY", "", true), ctx);

			agency.setTwitterUserId(
					store.b("fmane", "", true), ctx);
			agency.setGoogleUserId(
					store.b("lmane", "", true), ctx);
			agency.setGoogleToken(
					store.b("royalty", "", true), ctx);

			agency.sharingState = store.b("ZTYPE",
					"", true);
			// Default "-1" parses to -1; an empty stored string leaves shareType as it was, and
			// non-numeric text is logged without changing it.
			String shareTypeText = store.b("ZIDSHARE",
					"-1", true);
			if (shareTypeText != null) {
				try {
					if (shareTypeText.length() > 0) {
						agency.shareType = Integer.valueOf(shareTypeText);
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
			}
			agency.link = store.b("ZWEBAPPLOGIN",
					"", true);
			agency.setTwitterToken(
					store.b("ZWEBAPPPASSWORD", "",
							true), ctx);
			agency.imageUrl = store.b("ZWEBPAGE",
					"", true);

			agency.setGoogleUserId(
					store.b("lmane", "", true), ctx);
			agency.setInstagramToken(
					store.b("toppoiname", "", true), ctx);
			agency.setInstagramUserId(
					store.b("toptenpoi", "", true), ctx);

			// With no caption saved, the values read from fmane and lmane are joined with a space,
			// so "A" and "B" give "A B" and "A" with a blank second gives "A "; if both are blank
			// the caption takes the value read from royalty.
			if (AppUtils.isBlankString(agency.caption)) {
				String t = agency.getTwitterUserId(ctx);
				String g = agency.getGoogleUserId(ctx);
				if (AppUtils.isBlankString(t) && AppUtils.isBlankString(g)) {
					agency.caption = agency.getGoogleToken(ctx);
				} else {
					agency.caption = t + " " + g;
				}
			}
		} else {
			AppUtils.doNothingI();
		}

		return agency;
	}

	/**
	 * Reads the current settings first so saving the new caption keeps every other field; always
	 * returns true.
	 */
	public static boolean setAgencyName(String n, Context ctx) {
		ShareSettings a = AppPreferences.getInstance(ctx)
				.getAgencyInfo(ctx);
		a.caption = n;
		AppPreferences.getInstance(ctx).saveAgencyInfo(a, ctx);
		return true;
	}

	/**
	 * Replaces the cache and writes every field with the secure flag; the "" + value forms store a
	 * null field as the text "null", so a null link saves as "null".
	 */
	public ShareSettings saveAgencyInfo(ShareSettings info, Context ctx) {
		agency = info;
		store.a("ZEMAIL", info.getFacebookUserId(ctx),
				true);
		store.a("logo", info.shareTitle, true);
		store.a("logo2x", info.shareMessage, true);
		store.a("ZNAME", info.caption, true);
		store.a("ZSECRETKEY", info.getFacebookToken(ctx),
				true);
		store.a("ZTYPE", info.sharingState, true);
		store.a("ZIDSHARE", "" + info.shareType, true);
		store.a("ZWEBAPPLOGIN", "" + info.link, true);
		store.a("ZWEBAPPPASSWORD", info.getTwitterToken(ctx),
				true);
		store.a("ZWEBPAGE", "" + info.imageUrl, true);
		store.a("fmane", info.getTwitterUserId(ctx),
				true);
		store.a("lmane", info.getGoogleUserId(ctx), true);
		store.a("royalty", info.getGoogleToken(ctx), true);
		store.a("toppoiname", info.getInstagramToken(ctx),
				true);
		store.a("toptenpoi", info.getInstagramUserId(ctx),
				true);
		return info;
	}

	/**
	 * Same read-modify-write as setAgencyName, changing only the value passed to
	 * setInstagramUserId.
	 */
	public static boolean setAgencyOwner(String n, Context ctx) {
		ShareSettings a = AppPreferences.getInstance(ctx)
				.getAgencyInfo(ctx);
		a.setInstagramUserId(n, ctx);
		AppPreferences.getInstance(ctx).saveAgencyInfo(a, ctx);
		return true;
	}

	/**
	 * Returns the list itself, not a copy, so callers that change it change it for everyone.
	 */
	public ArrayList<String> getDeepLinks() {
		return deepLinks;
	}

	private final ArrayList<String> deepLinks = new ArrayList<String>();

	/**
	 * One-argument store reads; which stored form they return is decided by the store.
	 */
	public String getRawString(String K) {
		return store.b(K);
	}

	public String getPlainString(String K) {
		return store.c(K);
	}

	/**
	 * Deletes the logo files named by shareTitle and shareMessage and the app logo file, clears
	 * the share keys, the temp folder and the share states in both DAOs and the journal. When the
	 * store is null all of this is skipped and it still returns true.
	 */
	public boolean resetAppData(Context appContext, TripDao dataCT,
			AttractionDao dataCM) {
		if (store != null) {

			ShareSettings agency = getAgencyInfo(appContext);
			if (agency != null && agency.shareTitle != null
					&& agency.shareTitle.length() > 0) {
				File toDelete = new File(StoragePaths.getInstance(
						appContext).getCurrentGraphicsDir(appContext)
						+ "/" + agency.shareTitle);
				toDelete.delete();
			}

			if (agency != null && agency.shareMessage != null
					&& agency.shareMessage.length() > 0) {
				File toDelete = new File(StoragePaths.getInstance(
						appContext).getCurrentGraphicsDir(appContext)
						+ "/" + agency.shareMessage);
				toDelete.delete();
			}

			// The "@2x" name is chosen when isHighDensity is set, matching the file kept for that
			// screen type.
			File toDelete = new File(StoragePaths.getInstance(appContext)
					.getCurrentGraphicsDir(appContext)
					+ "/picture_app_logo_img"
					+ (getInstance(appContext).isHighDensity ? "@2x" : ""));
			toDelete.delete();

			// Removes the same keys that saveAgencyInfo writes.
			store.a(new String[] {
					"ZEMAIL",
					"ZNAME",
					"ZSECRETKEY",
					"ZTYPE",
					"royalty",
					"ZIDSHARE",
					"ZWEBAPPLOGIN",
					"ZWEBAPPPASSWORD",
					"ZWEBPAGE",
					"fmane",
					"lmane",
					"logo",
					"logo2x",
					"toptenpoi",
					"toppoiname",
			});

			// Declared outside the try so the finally block can close it even when a clear step
			// throws.
			JournalDatabase jl = null;
			try {
				StoragePaths paths = StoragePaths.getInstance(appContext);
				File tempDir = new File(paths.getTempDir());
				AppUtils2.deleteRecursive(tempDir);
				if (dataCT != null) {
					dataCT.queryMainTrip();

					dataCT.clearAllShareStates();
				}
				if (dataCM != null) {
					dataCM.clearAllShareStates();
				}

				jl = new JournalDatabase(appContext, null);

				jl.clearShareState("ZJOURNAL");
				jl.clearShareState("ZJOURNALENTRY");
			} catch (Exception e) {
				AppUtils.logException(e, false);

				// Returning here leaves the cached agency unchanged; only the success path below
				// replaces it with an empty one.
				return false;
			} finally {
				if (jl != null) {
					jl.close();
				}
			}

		}
		agency = new ShareSettings();
		return true;
	}

	/**
	 * Asks the guide for the language it supports closest to the current one, after normalizing;
	 * with no data, or when the lookup throws before assigning, "en" is used. It sets locale and
	 * langKey but clears no cached currency, unlike applyLanguage.
	 */
	public static void applyTripLanguage(Context ctx, AttractionDao data) {
		String language = "en";
		if (data != null) {
			try {
				String normalized = normalizeLanguage(getLocale(ctx).getLanguage());
				language = data.getSupportedLanguage(normalized);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}

		AppPreferences.getInstance(ctx).locale = parseLocale(language);
		AppPreferences.getInstance(ctx).setString("langKey", language);
	}

	/**
	 * Empty or null gives "en"; "nn", "nb", "no" and "nb_NO" in any case give "no"; anything else
	 * comes back unchanged, so "fr" stays "fr".
	 */
	public static String normalizeLanguage(String language) {
		if (language == null || language.length() <= 0) {
			return "en";
		} else {
			boolean isNorwegian = "nn".equalsIgnoreCase(language)
					|| "nb_NO".equalsIgnoreCase(language)
					|| "no".equalsIgnoreCase(language)
					|| "nb".equalsIgnoreCase(language);
			if (isNorwegian) {
				return "no";
			}
		}
		return language;
	}

	/**
	 * A null instance makes the field access throw, and the catch then gives English.
	 */
	public static final Locale getLocale(Context context) {
		Locale l = null;
		try {
			l = AppPreferences.getInstance(context).locale;
		} catch (Exception e) {
			try {
				l = new Locale("en");
			} catch (Exception e2) {
				l = new Locale("en");
			}
		}
		return l;
	}

	/**
	 * Empty input uses the device locale, replaced by English for Norwegian on releases before API
	 * 9; non-empty Norwegian codes map to no_NO and any other code becomes a language-only Locale,
	 * so "de" gives Locale("de").
	 */
	private static Locale parseLocale(String locale) {
		Locale newLoc = null;
		try {
			if (locale == null || locale.equals("")) {
				newLoc = Locale.getDefault();
				String language = newLoc.getLanguage();
				boolean isNb = "nb".equalsIgnoreCase(language)
						|| "no".equalsIgnoreCase(language)
						|| "nn".equalsIgnoreCase(language)
						|| "nb_NO".equalsIgnoreCase(language);
				if (isNb && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
					newLoc = new Locale("en");
				}
			} else {
				boolean isNb = "nn".equalsIgnoreCase(locale)
						|| "nb_NO".equalsIgnoreCase(locale)
						|| "no".equalsIgnoreCase(locale)
						|| "nb".equalsIgnoreCase(locale);

				if (isNb) {
					newLoc = new Locale("no", "NO");
				} else {
					newLoc = new Locale(locale);
				}
			}
		} catch (Exception e) {
			newLoc = new Locale("en");
		}

		return newLoc;
	}

	/**
	 * No method of this class sets it to true.
	 */
	public boolean isGuidesLoaded() {
		return guidesLoaded;
	}

	public boolean isHighDensity() {
		return isHighDensity;
	}

	/**
	 * Both the third and fourth store arguments are true; isSecureFlag reads with the third
	 * argument true.
	 */
	public void setSecureBoolean(String K, boolean b) {
		store.a(K, b, true, true);
	}

	public boolean isFlagSet(String K) {
		return isSecureFlag(K);
	}

	/**
	 * Missing keys read as false.
	 */
	public boolean isSecureFlag(String K) {
		return store.a(K, false, true);
	}

	public boolean hasKey(String K) {
		return store.a(K);
	}

	/**
	 * Two-argument store writes, without the secure flag.
	 */
	public void setLong(String K, long i) {
		store.a(K, i);
	}

	/**
	 * Missing keys read as 0.
	 */
	public long getLong(String K) {
		return getLong(K, 0);
	}

	public long getLong(String K, long d) {
		return store.b(K, d);
	}

	/**
	 * Comes from AppUtils.hasKeyboard in the constructor, not from screen size.
	 */
	public boolean isLargeScreen() {
		return largeScreen;
	}

	/**
	 * Clears three open-screen keys in one store call.
	 */
	public void resetScreenStates() {
		clearKeys("is_browser_open", "is_street_map_open_in_search",
				"is_poi_detail_open_in_search");
	}

	/**
	 * Single-argument store call, the same one resetAppData uses on its list of share keys.
	 */
	public void clearKeys(String... k) {
		store.a(k);
	}

	/**
	 * Empty string when no name is saved.
	 */
	public String getFbSharePicName() {
		return getSecureString("fb_share_pic_name");
	}

	public String getSecureString(String K) {
		return getSecureString(K, "");
	}

	public void setFbSharePicName(String n) {
		setSecureString("fb_share_pic_name", n);
	}

	/**
	 * Secure int, 0 when unset.
	 */
	public int getShouldShareOnFb() {
		return getSecureInt("sould_share_on_fb");
	}

	public void setShouldShareOnFb(int i) {
		setSecureInt("sould_share_on_fb", i);
	}

	/**
	 * Calls markFlag, the store's two-argument form with true, on the same key that
	 * setShouldShareOnFb writes as an int.
	 */
	public void resetShouldShareOnFb() {
		markFlag("sould_share_on_fb");
	}

	public void markFlag(String K) {
		store.a(K, true);
	}

	// ---- the names the screens use for the accessors above ----

	public void putBoolean(String K, boolean V) {
		// Alias that writes with blockUI true through setBoolean.
		setBoolean(K, V);
	}

	/**
	 * Same as putBoolean.
	 */
	public void preBoolean(String K, boolean V) {
		setBoolean(K, V);
	}

	/**
	 * Plain int write, not secure.
	 */
	public void putInt(String K, int V) {
		setInt(K, V);
	}

	/**
	 * Same as putInt.
	 */
	public void preInt(String K, int V) {
		setInt(K, V);
	}

	/**
	 * Plain long write.
	 */
	public void putLong(String K, long V) {
		setLong(K, V);
	}

	/**
	 * Plain string write, read back by getString and getPref.
	 */
	public void putString(String K, String V) {
		setString(K, V);
	}

	/**
	 * Empty default for a missing key.
	 */
	public String getString(String K) {
		return getPref(K);
	}

	public String getString(String K, String d) {
		return getPref(K, d);
	}

	/**
	 * Same as getString(K).
	 */
	public String getValue(String K) {
		return getPref(K);
	}

	/**
	 * Delegates to hasKey.
	 */
	public boolean contains(String K) {
		return hasKey(K);
	}

	/**
	 * The key removers below all go through removeKeys with uiBlocking true.
	 */
	public void remove(String K) {
		removeKeys(K);
	}

	public void removeKey(String K) {
		removeKeys(K);
	}

	public void clearKey(String K) {
		removeKeys(K);
	}

	public void delete(String K) {
		removeKeys(K);
	}

	/**
	 * Array form of the same removal.
	 */
	public void remove(String[] K) {
		removeKeys(K);
	}

	public void removeAll(String[] K) {
		removeKeys(K);
	}

	/** The first visible row of a list, kept under the list's key. */
	public void saveSelection(String key, int position) {
		// Plain int write under the caller's key.
		setInt(key, position);
	}

	/**
	 * Rows start at 0 when nothing is saved.
	 */
	public int getSelectionPosition(String key) {
		return getInt(key, 0);
	}

	/**
	 * Removes the key so the next getSelectionPosition returns 0.
	 */
	public void clearSelection(String key) {
		removeKeys(key);
	}

	/**
	 * Clears only the three screen-state keys.
	 */
	public void resetSettings() {
		resetScreenStates();
	}

	/**
	 * Same value as isHighDensity, set from AppUtils.isTablet.
	 */
	public boolean isHighResolution() {
		return isHighDensity();
	}

	public boolean isHighDpi() {
		return isHighDensity();
	}

	/** Set from AppUtils.hasKeyboard, as largeScreen is. */
	public boolean isKeepKeyboard() {
		return isLargeScreen();
	}

	/**
	 * Returns the public field, which is never stored in the preference store.
	 */
	public boolean isOfflineMode() {
		return offlineMode;
	}

	/**
	 * Both share-path setters write the same key as setFbSharePicName.
	 */
	public void setShareImagePath(String n) {
		setFbSharePicName(n);
	}

	public void setSharedPhotoPath(String n) {
		setFbSharePicName(n);
	}

	/**
	 * Plain long write under "shared_poi_id".
	 */
	public void setSharedPoiId(long id) {
		setLong("shared_poi_id", id);
	}

	/** Reservation codes and phones are kept HTML-escaped, as the detail pages show them. */
	public String encodeValue(String value) {
		// TextUtils.htmlEncode escapes &, <, > and quotes, so "A&B" becomes "A&amp;B".
		return android.text.TextUtils.htmlEncode(value);
	}

	/**
	 * Ignores ctx and returns this instance, which is how applyLanguage reaches setLanguage.
	 */
	public AppPreferences getSettings(Context ctx) {
		return this;
	}

	/**
	 * Writes langKey only; locale keeps its value until applyLanguage or applyTripLanguage runs.
	 */
	public void setLanguage(String language) {
		setString("langKey", language);
	}

	/**
	 * Same as getInstance, including its null result for a null Context before the first build.
	 */
	public static AppPreferences load(Context ctx) {
		return getInstance(ctx);
	}

	/**
	 * Reads the stored unit, not the useKilometers field.
	 */
	public static boolean isMetricUnit(Context ctx) {
		return isMetricDistance(ctx);
	}

	/**
	 * Reads USER_ASK_SYNC_J.
	 */
	public static boolean getUserAskAutoSync(Context ctx) {
		return getUserAskSyncJ(ctx);
	}

	/**
	 * Same mapping as normalizeLanguage.
	 */
	public static String formatLanguage(String language) {
		return normalizeLanguage(language);
	}

	/**
	 * Stores through setLatitude, with the same float narrowing.
	 */
	public static void saveLatitude(double latitude, int id, Context ctx) {
		setLatitude(latitude, id, ctx);
	}

	public static void saveLongitude(double longitude, int id, Context ctx) {
		setLongitude(longitude, id, ctx);
	}

	/**
	 * Stores under the map-mode key of setMapMode.
	 */
	public static void setRouteMode(int positionId, int mode, Context ctx) {
		setMapMode(positionId, mode, ctx);
	}

	/** The count of places of the full guide, read back by getPoiMapMode. */
	public static void updateFullVersionPoiCount(String sku, int count, Context ctx) {
		// Writes the count as a secure int under the map-mode key for that SKU.
		setPoiMapMode(sku, count, ctx);
	}

	/**
	 * The guide came with the coupon code that GuideConfigLoader.validatePromoCode kept: the same
	 * code does not download it again.
	 */
	public static boolean isCodeRestricted(String code, Context ctx) {
		// A blank code gives false; otherwise the match ignores case, so "SUMMER" matches a saved
		// "summer".
		return !AppUtils.isBlankString(code) && code.equalsIgnoreCase(
				AppPreferences.getInstance(ctx).getSecureString("KY_MAP_MODE_ALWAYS_SHOW_FAVORITE_IN_NAV_ONLY"));
	}

	/**
	 * Written with blockUI true through setBoolean.
	 */
	public static void setSubjectOpened(Context ctx, boolean opened) {
		AppPreferences.getInstance(ctx).setBoolean("KY_SUBJECT_OPENED", opened);
	}

	// ---- the currency ----

	private PlaceLabel placeLabel;
	/**
	 * Set to null by applyLanguage.
	 */
	private NumberFormat currencyFormat;
	/**
	 * Kept apart from currencyFormat; applyLanguage leaves it unchanged.
	 */
	private NumberFormat guideCurrencyFormat;

	/**
	 * Only the cached value; it may be null until getCachedTrip has run.
	 */
	public PlaceLabel getPlaceLabel() {
		return placeLabel;
	}

	/**
	 * Null makes the next getCachedTrip without force load the label again.
	 */
	public void setPlaceLabel(PlaceLabel label) {
		placeLabel = label;
	}

	public void setCurrency(PlaceLabel label) {
		setPlaceLabel(label);
	}

	/**
	 * The getters below all return getCachedTrip(db) without force.
	 */
	public static PlaceLabel getPlaceLabel(AttractionDao db) {
		return getCachedTrip(db);
	}

	public static PlaceLabel getCachedLabel(AttractionDao db) {
		return getCachedTrip(db);
	}

	public static PlaceLabel getSelectedCity(AttractionDao db) {
		return getCachedTrip(db);
	}

	public static PlaceLabel getHomeCurrency(AttractionDao db) {
		return getCachedTrip(db);
	}

	public static PlaceLabel getSavedCurrency(AttractionDao db) {
		return getCachedTrip(db);
	}

	public NumberFormat getCurrencyFormat() {
		return currencyFormat;
	}

	public void setCurrencyFormat(NumberFormat format) {
		currencyFormat = format;
	}

	/**
	 * Alias used by applyLanguage to clear the cached currency format.
	 */
	public void setNumberFormat(NumberFormat format) {
		setCurrencyFormat(format);
	}

	public NumberFormat getGuideCurrencyFormat() {
		return guideCurrencyFormat;
	}

	public void setGuideCurrencyFormat(NumberFormat format) {
		guideCurrencyFormat = format;
	}

	// ---- the open guide's database and trip ----

	private AttractionDao database;
	/**
	 * Held in memory only; setDayPlan replaces it.
	 */
	private DayPlan dayPlan;

	/**
	 * The three setters below all assign this field, overwriting the previous database without
	 * closing it.
	 */
	public void setDatabase(AttractionDao dao) {
		database = dao;
	}

	public void setDao(AttractionDao dao) {
		setDatabase(dao);
	}

	public void importDatabase(AttractionDao dao) {
		setDatabase(dao);
	}

	/**
	 * Ignores ctx and returns the last database set, or null.
	 */
	public AttractionDao getAttractionDao(Context ctx) {
		return database;
	}

	/**
	 * Returns the database, the same as getAttractionDao.
	 */
	public AttractionDao getItineraryId(Context ctx) {
		return getAttractionDao(ctx);
	}

	/** The cached plan of the trip; null makes the next reader load it again. */
	public void setDayPlan(DayPlan plan) {
		dayPlan = plan;
	}

	// ---- settings of this build ----

	/** Distances in kilometres; MoreSettingsActivity changes it with the setting. */
	public boolean useKilometers;
	/**
	 * Two-letter language of the constructor's locale; applyLanguage and applyTripLanguage change
	 * locale but not this field.
	 */
	public String language;
	/**
	 * In-memory flag read by isOfflineMode; it starts false on each launch.
	 */
	public boolean offlineMode = false;
	public boolean accommodationEnabled = true;
	public boolean privateAccommodationEnabled = true;
	public boolean cityAreaEnabled = true;
	public boolean compactMode = false;
	public boolean featureEnabled = true;
	public boolean geniusEnabled = true;
	public boolean geniusUser = true;
	public boolean routeModeEnabled = true;
	public boolean routeByCoordinates = false;
	public boolean showAccommodation = true;
	public boolean showDisplayYourTripGenius = true;
	public boolean showStartingPoint = true;
	public boolean showTransportInfo = true;
	public boolean tripOptionsEnabled = true;
	public boolean syncPrompted = false;
	/** Shows the trip's title editor and reorders through the order dialog (off: from the position). */
	public boolean enabled = true;
	/** Geofence radius in metres. */
	public double geofenceRadius = 200;
	/** Range of the augmented-reality view in metres. */
	public int maxDistance = 5000;
	/** Pull distance, in pixels, of the swipe-to-refresh lists. */
	public int refreshTriggerDistance = 300;
	/** Quotes around a surrounded text. */
	public String prefix = "\u201c";
	/**
	 * Closing quote matching prefix.
	 */
	public String suffix = "\u201d";
}
