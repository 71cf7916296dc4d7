package com.velbevik.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.util.Locale;

/**
 * Filesystem paths used by the app.
 *
 * Access the singleton via {@link #getInstance(Context)} or the static
 * convenience {@link #ensureDir(String)}.
 */
public final class StoragePaths {

    // App-private "files" directory.
    private final String baseDir;

    private final String weatherCachePrefix;

    private final String pictureDir;
    private final String tempDir;
    private final String graphicConfPath;
    private final String graphicsConfPath;
    private final String graphicsConfOldPath;
    private final String wikiConfPath;
    private final String wConfNewPath;

    private final String webDir;
    private final String cssDir;
    private final String jsDir;

    private final String appDataDir;
    private final String databaseDir;
    private final String logDir;

    private final String dataNameV2;
    private final String dataNameV3;

    private final String journalPicDir;
    private final String expansionDir;
    private final String pdfTempDir;

    private static StoragePaths instance;

    /**
     * Builds every path once and creates the fixed directories. The per-session paths returned by
     * the getters are only strings and are never created here.
     */
    private StoragePaths(Context context) {
        // getDatabasePath only builds a path, so test.db need not exist. Its parent is the
        // databases directory and the next parent is the app data directory, e.g.
        // /data/user/0/pkg/databases/test.db gives /data/user/0/pkg/files.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            baseDir = context.getDatabasePath("test.db").getParentFile().getParent() + "/files";
        else
            baseDir = "/data" + Environment.getDataDirectory() + "/" + context.getPackageName() + "/files";
        StoragePaths.ensureDir(baseDir);
        weatherCachePrefix = StoragePaths.ensureDir(baseDir + "/weather/weather_cache_");
        pictureDir = StoragePaths.ensureDir(baseDir + "/picture");
        tempDir = StoragePaths.ensureDir(baseDir + "/temp");
        // These are file name stems, not directories; the conf getters append "_" and a version.
        graphicConfPath = tempDir + "/GRAPHIC_CONF";
        graphicsConfPath = tempDir + "/GRAPHICS_CONF";
        graphicsConfOldPath = tempDir + "/GRAPHICS_CONF_OLD";
        wikiConfPath = tempDir + "/WIKI_CONF";
        wConfNewPath = tempDir + "/W_CONF_NEW";
        webDir = StoragePaths.ensureDir(baseDir + "/web");
        cssDir = StoragePaths.ensureDir(baseDir + "/css");
        jsDir = StoragePaths.ensureDir(baseDir + "/js");
        // appDataDir, expansionDir and pdfTempDir sit under the directory returned by
        // AppUtils.getExternalFilesDirectory, not under baseDir.
        appDataDir = StoragePaths.ensureDir(AppUtils.getExternalFilesDirectory(context) + "/mtrip");
        databaseDir = StoragePaths.ensureDir(context.getDatabasePath("test.db").getParent());
        logDir = StoragePaths.ensureDir(pictureDir + "/log_cam_test_14907783");
        // Both names are the R.string.dataName text with a fixed suffix: a name X gives XV2 and
        // XV3.
        dataNameV2 = context.getString(R.string.dataName) + "V2";
        dataNameV3 = context.getString(R.string.dataName) + "V3";
        // Lies in the session-less data directory, the one getUserDataDir returns for a null or
        // empty id.
        journalPicDir = StoragePaths.ensureDir(appDataDir + "/data/user_journal_pic");
        expansionDir = StoragePaths.ensureDir(AppUtils.getExternalFilesDirectory(context) + "/expansion");
        pdfTempDir = StoragePaths.ensureDir(AppUtils.getExternalFilesDirectory(context) + "/temp/pdf");
    }

    // ---- infra ----

    public static StoragePaths getInstance(Context context) {
        // The first Context passed fixes all paths; later calls return the same instance and
        // ignore their argument.
        if (instance == null)
            instance = new StoragePaths(context);
        return instance;
    }

    /** Ensures the directory exists and returns the path, or an empty string for a null or empty path. */
    public static String ensureDir(String path) {
        // A null or empty path returns "" without touching the filesystem.
        if (path == null || path.length() <= 0) {
            return "";
        }
        File f = new File(path);
        // mkdirs also creates missing parents. Its result is not checked, so the path is returned
        // whether or not creation succeeded.
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    // ---- base ----

    public final String getDataDir() {
        return baseDir;
    }

    public final String getAppDataDir() {
        return appDataDir;
    }

    /** Per-session data root. */
    public final String getUserDataDir(String sessionId) {
        // Lowercased with the default locale, so "AbC" and "abc" map to one directory. A null or
        // empty id falls back to appDataDir/data, which also holds journalPicDir and
        // getGraphicsDataDir.
        if (sessionId != null && sessionId.length() > 0) {
            return appDataDir + "/" + sessionId.toLowerCase(Locale.getDefault()) + "/data";
        }
        return appDataDir + "/data";
    }

    /** Alias of {@link #getUserDataDir(String)}. */
    public final String getUserDataPath(String sessionId) {
        return getUserDataDir(sessionId);
    }

    public final String getCurrentUserDir(Context context) {
        // The Context-based getters call initSession before every read of the session id.
        SessionUtils.initSession(context);
        return getUserDataDir(SessionUtils.getSessionId());
    }

    /** Alias of {@link #getCurrentUserDir(Context)}. */
    public final String getCurrentUserPath(Context context) {
        return getCurrentUserDir(context);
    }

    /** Alias of {@link #getCurrentUserDir(Context)}. */
    public final String getCurrentDataDir(Context context) {
        return getCurrentUserDir(context);
    }

    public final String getDataV2Dir(String sessionId) {
        return getUserDataDir(sessionId) + "/" + dataNameV2;
    }

    // ---- user content ----

    public final String getUserPicturesDir(String sessionId) {
        return getUserDataDir(sessionId) + "/pictures";
    }

    /** Directory for the active user's pictures (based on the current session). */
    public final String getActivePicturesDir(Context context) {
        SessionUtils.initSession(context);
        return getUserPicturesDir(SessionUtils.getSessionId());
    }

    /** Alias of {@link #getUserPicturesDir(String)}. */
    public final String getPicturesDirFor(String sessionId) {
        return getUserPicturesDir(sessionId);
    }

    public final String getPicMarkerFile(String sessionId) {
        return getUserPicturesDir(sessionId) + "/pic.v1.do.not.delete.file";
    }

    public final String getUserWikiDir(String sessionId) {
        return getUserDataDir(sessionId) + "/wiki";
    }

    public final String getWikiDir(Context context) {
        SessionUtils.initSession(context);
        return getUserWikiDir(SessionUtils.getSessionId());
    }

    public final String getWikiMarkerFile(String sessionId) {
        return getUserWikiDir(sessionId) + "/wiki.v1.do.not.delete.file";
    }

    public final String getUserGraphicsDir(String sessionId) {
        return getUserDataDir(sessionId) + "/graphics";
    }

    /**
     * Same path as getUserGraphicsDir(null), with no session segment.
     */
    public final String getGraphicsDataDir() {
        return appDataDir + "/data/graphics";
    }

    /** Graphics directory for the active session. */
    public final String getActiveGraphicsDir(Context context) {
        SessionUtils.initSession(context);
        return getUserGraphicsDir(SessionUtils.getSessionId());
    }

    /** Graphics directory in the user's data location (sessionId-based). */
    public final String getCurrentGraphicsDir(Context context) {
        // Resolves to the same path as getActiveGraphicsDir.
        return getCurrentUserDir(context) + "/graphics";
    }

    /** Alias of {@link #getUserGraphicsDir(String)}. */
    public final String getGraphicsDirFor(String sessionId) {
        return getUserGraphicsDir(sessionId);
    }

    public final String getJournalPicDir() {
        return journalPicDir;
    }

    public final String getJournalPicFile(String fileName) {
        String base = fileName;
        // Only the last extension is dropped: "a.b.jpg" gives journalPicDir/a.b. A name whose only
        // dot is at index 0, such as ".jpg", is kept whole.
        if (fileName != null && fileName.lastIndexOf(".") > 0) {
            base = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return journalPicDir + "/" + base;
    }

    /** Directory of the pictures the app keeps for itself, such as company logos. */
    public final String getPicturesPath() {
        return pictureDir;
    }

    /** The device's public download folder, where shared header pictures may be found. */
    public final String getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    public final String getPdfTempDir() {
        return pdfTempDir;
    }

    public final String getExpansionDir() {
        return expansionDir;
    }

    // ---- weather ----

    /** Weather cache file: the cache prefix followed by the given suffix. */
    public final String getWeatherCachePath(String sessionId) {
        // No separator is added: the prefix ending in weather_cache_ plus "x" gives
        // .../weather/weather_cache_x.
        return weatherCachePrefix + sessionId;
    }

    // ---- temp ----

    public final String getTempDir() {
        return tempDir;
    }

    public final String getSuggestedDir(String segment) {
        return tempDir + "/suggested/" + segment;
    }

    /** KML path inside the suggested directory. */
    public final String getKmlPath(String guideSku, int a, int b) {
        // The SKU appears twice: "G1", 2, 5 gives tempDir/suggested/G1/kml_G1_2_5.
        return getSuggestedDir(guideSku) + "/kml_" + guideSku + "_" + a + "_" + b;
    }

    /** Cached GRAPHIC_CONF file for the given version. */
    public final String getGraphicConfFile(int configVersion) {
        // Version 7 gives tempDir/GRAPHIC_CONF_7. GRAPHIC_CONF and GRAPHICS_CONF are separate
        // files.
        return graphicConfPath + "_" + configVersion;
    }

    /** Cached GRAPHICS_CONF file for the given version. */
    public final String getGraphicsConfFile(int configVersion) {
        return graphicsConfPath + "_" + configVersion;
    }

    /** Cached WIKI_CONF file for the given version. */
    public final String getWikiConfFile(int configVersion) {
        return wikiConfPath + "_" + configVersion;
    }

    /** Cached W_CONF_NEW file for the given version. */
    public final String getWConfNewFile(int configVersion) {
        return wConfNewPath + "_" + configVersion;
    }

    /** Cached active items (JSON array) of the given voyage. */
    public final String getActiveItemsPath(int voyageId) {
        return tempDir + "/ACTIVE_ITEMS_" + voyageId;
    }

    /** Cached ancillaries (JSON array) of the given voyage. */
    public final String getAncillariesPath(int voyageId) {
        return tempDir + "/ANCILLARIES_" + voyageId;
    }

    /** Cached suggested places (JSON object) of the given destination. */
    public final String getSuggestedPoisPath(int destinationId) {
        return tempDir + "/SUGGESTED_POIS_" + destinationId;
    }

    // ---- logging ----

    public final String getLogDir() {
        return logDir;
    }

    // ---- web assets ----

    public final String getCssDir() {
        return cssDir;
    }

    public final String getJsDir() {
        return jsDir;
    }

    // ---- route ----

    public final String getRouteFile(String guideSku) {
        return baseDir + "/route_" + guideSku;
    }

    public final String getRouteDir(String sessionId) {
        // getUserDataDir lowercases the directory segment, but the file name keeps the id as
        // given: "AB" gives appDataDir/ab/data/route_AB.
        return getUserDataDir(sessionId) + "/route_" + sessionId;
    }

    /** Route-file path of the given attraction, or null when there is none. */
    public final String getTripRoutePath(AttractionDao step) {
        // A null step gives null rather than a path.
        return step != null ? getRouteFile(step.getMainCityProductSku()) : null;
    }

    public final String getDataNameV3() {
        return dataNameV3;
    }

    public final String getDataV3Dir(String sessionId) {
        return getUserDataDir(sessionId) + "/" + dataNameV3;
    }

    /** The guide's map data, the archive the map task unpacks as dataNameV3. */
    public final String getGuideFilePath(String guideSku) {
        return getDataV3Dir(guideSku);
    }

    // ---- database ----

    public final String getDatabaseDir() {
        return databaseDir;
    }

    // ---- helpers ----

    /** Wiki suffix segment ("wiki" or "wiki_pre"). */
    public static final String getWikiSuffix(boolean preview) {
        return preview ? "wiki_pre" : "wiki";
    }

    /** Base data name (real or preview), resolving R.string resources. */
    public static final String getDataName(Context context, boolean preview) {
        return preview ? context.getString(R.string.dataNamePreview) : context.getString(R.string.dataName);
    }

    /** JS asset resource name by integer id. */
    public static final String getScriptName(int scriptId) {
        String scriptName = "wikipedia.js";
        // Any id other than 1, including 2, yields wikipedia.js.
        switch (scriptId) {
            case 1:
                scriptName = "jquery.min.js";
                break;
            case 2:
                scriptName = "wikipedia.js";
                break;
        }
        return scriptName;
    }

    /** Name of the POI database (poi_db_<guide>_<schemaVersion>). */
    public static String getPoiDbName(String guideSku, Context context) {
        // Guide "G1" gives poi_db_G1_ followed by the R.string.schemaVervion text.
        return "poi_db_" + guideSku + "_" + context.getString(R.string.schemaVervion);
    }

}
