package com.velbevik.util;

import android.content.Context;

import com.reor_global.barbados.guide.R;

/**
 * The session: the guide (trip) that is open, its destination id and its flags. The callers set
 * them with a context, then call init (or one of its other names) before they read the static
 * getters. The values live in the app's preferences, so they outlast the process.
 * Every no-argument String getter returns the key of the open guide; every boolean getter taking
 * only a context tells whether the network is there (the "ncp" and "force" flags of the
 * download, sync and file checks).
 */
public final class SessionUtils {
	private static SessionUtils instance;

	/** The key of the open guide; the guide's product SKU until another is set. */
	private static String sessionKey = "";

	private SessionUtils() {
	}

	public static SessionUtils getInstance(Context ctx) {
		init(ctx);
		return instance;
	}

	/** Loads the session from the preferences. */
	public static synchronized void init(Context ctx) {
		if (instance == null) {
			instance = new SessionUtils();
		}
		Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		sessionKey = AppPreferences.getInstance(appContext).getPref("KY_SESSION_KEY",
				appContext.getString(R.string.guide_product_sku));
	}

	public static void initSession(Context ctx) {
		init(ctx);
	}

	public static void initialize(Context ctx) {
		init(ctx);
	}

	public static void ensureSession(Context ctx) {
		init(ctx);
	}

	public static void load(Context ctx) {
		init(ctx);
	}

	public static void setContext(Context ctx) {
		init(ctx);
	}

	public static void bindSession(Context ctx) {
		init(ctx);
	}

	public static void refresh(Context ctx) {
		init(ctx);
	}

	public static void refreshSession(Context ctx) {
		init(ctx);
	}

	public static void clearSession(Context ctx) {
		init(ctx);
	}

	public static void resetSession(Context ctx) {
		init(ctx);
	}

	// ---- the open guide ----

	/** Opens the guide under this key. */
	public static void setTrip(String trip, Context ctx) {
		AppPreferences.getInstance(ctx).setString("KY_SESSION_KEY", trip);
		init(ctx);
	}

	public static void setItemKey(String itemKey, Context ctx) {
		setTrip(itemKey, ctx);
	}

	public static void saveGuideId(String guideId, Context ctx) {
		setTrip(guideId, ctx);
	}

	public String getCurrentTrip() {
		return sessionKey;
	}

	/** The trip key of a guide SKU, as the per-trip preference keys use it. */
	public String getTripForSku(Context ctx, String sku) {
		return sku;
	}

	public static String getSessionId() {
		return sessionKey;
	}

	public static String getSessionId(Context ctx) {
		init(ctx);
		return sessionKey;
	}

	public static String getSessionKey() {
		return sessionKey;
	}

	public static String getSessionKey(Context ctx) {
		return getSessionId(ctx);
	}

	public static String getSessionToken() {
		return sessionKey;
	}

	public static String getSessionToken(Context ctx) {
		return getSessionId(ctx);
	}

	public static String getGuideId() {
		return sessionKey;
	}

	public static String getCurrentGuideId() {
		return sessionKey;
	}

	public static String currentGuideId() {
		return sessionKey;
	}

	public static String getGuideKey() {
		return sessionKey;
	}

	public static String getGuideFolder() {
		return sessionKey;
	}

	public static String getGuideCode() {
		return sessionKey;
	}

	public static String getCurrentSku() {
		return sessionKey;
	}

	public static String getCurrentKey() {
		return sessionKey;
	}

	public static String currentKey() {
		return sessionKey;
	}

	public static String getKeySuffix() {
		return sessionKey;
	}

	public static String getSuffix() {
		return sessionKey;
	}

	public static String getKeyPrefix() {
		return sessionKey;
	}

	public static String getfacebookId() {
		return sessionKey;
	}

	public static String getUserId() {
		return sessionKey;
	}

	public static String getCurrentCity() {
		return sessionKey;
	}

	public static String getCityKey() {
		return sessionKey;
	}

	public static String getCityName() {
		return sessionKey;
	}

	public static String getFlavor() {
		return sessionKey;
	}

	public static String getAssetName(Context ctx) {
		return getSessionId(ctx);
	}

	public static String getSecondaryPath(Context ctx) {
		return getSessionId(ctx);
	}

	public static String getAssetPath(Context ctx) {
		return getSessionId(ctx);
	}

	public static String getGuide(Context ctx, String code) {
		return code;
	}

	public static String getGuideKey(Context ctx, String code) {
		return code;
	}

	// ---- the destination and the voyage ----

	/** The destination id shares "dest_voy_id" with the callers, who write it beside it. */
	public static void setDestinationId(int destinationId, Context ctx) {
		AppPreferences.getInstance(ctx).setSecureInt("dest_voy_id", destinationId);
	}

	public static void setItemId(int itemId, Context ctx) {
		setDestinationId(itemId, ctx);
	}

	public static int getDestinationId(Context ctx) {
		return AppPreferences.getInstance(ctx).getSecureInt("dest_voy_id", -1);
	}

	public static int getUserToken(Context ctx) {
		return getDestinationId(ctx);
	}

	public static int getSessionInfo(Context ctx) {
		return getDestinationId(ctx);
	}

	public static int getTripIdFor(Context ctx) {
		return getDestinationId(ctx);
	}

	public static int getVoyageId(Context ctx) {
		return AppPreferences.getInstance(ctx).getSecureInt("voy_id", -1);
	}

	// ---- flags ----

	/** Whether the open trip's data is loaded: the "m_load_trip_" flag that AppPreferences keeps. */
	public static void setTripReady(boolean ready, Context ctx) {
		init(ctx);
		AppPreferences.getInstance(ctx).setBoolean("m_load_trip_" + sessionKey, ready);
	}

	public static void setRefreshNeeded(boolean ready, Context ctx) {
		setTripReady(ready, ctx);
	}

	public static void setLoading(boolean ready, Context ctx) {
		setTripReady(ready, ctx);
	}

	public static void setState(boolean ready, Context ctx) {
		setTripReady(ready, ctx);
	}

	public static void setDownloadPending(boolean ready, Context ctx) {
		setTripReady(ready, ctx);
	}

	public static void setFromFavorite(boolean fromFavorite, Context ctx) {
		AppPreferences.getInstance(ctx).setBoolean("KY_SESSION_FROM_FAVORITE", fromFavorite);
	}

	public static void setActive(boolean active, Context ctx) {
		AppPreferences.getInstance(ctx).setBoolean("KY_SESSION_ACTIVE", active);
	}

	public static boolean isSessionActive(Context ctx) {
		return AppPreferences.getInstance(ctx).getBoolean("KY_SESSION_ACTIVE", false);
	}

	public static void setSessionFlag(boolean flag, Context ctx) {
		AppPreferences.getInstance(ctx).setBoolean("KY_SESSION_RESTORE", flag);
	}

	public static boolean getRestoreFlag(Context ctx) {
		return AppPreferences.getInstance(ctx).getBoolean("KY_SESSION_RESTORE", false);
	}

	/** The flag set once a guide's database is in place. */
	public static String getKey(String sku) {
		return "KY_SESSION_DB_" + sku;
	}

	public static String getFlagKey() {
		return getKey(sessionKey);
	}

	// ---- the network ----

	public static boolean isConnected(Context ctx) {
		return AppUtils.isNetworkAvailable(ctx);
	}

	public static boolean getSessionExtra(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean getSessionName(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean getDefaultResource(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean getPrimaryPath(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean getDataPath(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean getAccountId(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean getUserLogin(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean getUserName(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean getUserId(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean getCurrentSession(Context ctx) {
		return isConnected(ctx);
	}

	public static boolean isDefaultMapMode(Context ctx) {
		return isConnected(ctx);
	}

	public static int getSpeedLevel(Context ctx) {
		return AppUtils.isWifiConnected(ctx) ? 1 : 0;
	}

	// ---- the purchase ----

	public static String getPurchaseSku(Context ctx) {
		return ctx.getString(R.string.guide_product_sku);
	}

	/** Upgraded once the purchase of the guide's SKU is recorded ("3", see AbstractInAppActivity). */
	public static boolean isUpgraded(Context ctx) {
		return AppPreferences.isListPoiAroundMe(getPurchaseSku(ctx), ctx);
	}

	public static boolean isRestricted(Context ctx) {
		return !isUpgraded(ctx);
	}

	public static boolean isUploadDisabled(Context ctx) {
		return isRestricted(ctx);
	}

	public static boolean isMapDisabled(Context ctx) {
		return !AppUtils.hasGoogleMaps(ctx);
	}

	/** The stored count of places for the guide's SKU. */
	public static int getPoiLimit(Context ctx) {
		return AppPreferences.getPoiMapMode(getPurchaseSku(ctx), ctx);
	}

	public static String getUpgradeUrl(Context ctx) {
		return "market://details?id=" + ctx.getPackageName();
	}

	/** The article that tells of the upgrade; -1 (none) until the guide names one under this key. */
	public static int getUpgradeArticleId(Context ctx) {
		return AppPreferences.getInstance(ctx).getInt("KY_UPGRADE_ARTICLE_ID", -1);
	}
}
