/*
 * Static helpers that a travel guide app calls to show prices, check guide and route files on
 * disk, build guide pages for a web view, show toasts, build share and affiliate links and test
 * opening hours. Currency formats are built from the locale held in AppPreferences and cached
 * there, and a cached format is returned whatever code is passed later. Guide state on disk is
 * found through StoragePaths: the mark methods write marker files that the installed and wiki
 * checks look for later. Many methods catch any exception, log it through AppUtils and return a
 * neutral value such as an empty string, false or -1, so callers rarely see errors. The last group
 * of methods mostly forwards to the ones above under the names callers use.
 */
package com.velbevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevik.types.RecurrenceType;
import com.velbevik.enums.ComparisonResult;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.model.Credentials;
import com.velbevik.model.DayPlan;
import com.velbevik.model.PlaceLabel;
import com.velbevik.model.ScheduledItem;
import com.velbevik.storage.StoragePaths;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.packages.SKPackage;
import com.skobbler.ngx.packages.SKPackageManager;

import java.io.File;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility helpers for the travel guide app.
 */
public final class MtripUtils {
    /**
     * Language suffixes tried after an underscore when a package name is not installed as given.
     * launchPackage lets a later match in this order replace an earlier one, while
     * isPackageAvailable stops at the first match.
     */
    static final String[] languageCodes = {"en", "fr", "es", "de", "ja", "it", "us", "pt", "no"};

    /**
     * Files that must all exist in a city's route folder for hasStreetFiles to return true;
     * hasAnyStreetFile is satisfied by any one of them.
     */
    static final String[] streetFileNames = {
            "streets_name_dat.PNG",
            "tile_index_streets_dat.PNG",
            "streets_tile_def_dat.PNG",
            "streets_tile_def.plist",
            "name_to_nodes_dat.PNG",
            "coord_streets_node_dat.PNG",
            "adj_streets_node_dat.PNG"
    };

    /**
     * The metro counterpart of streetFileNames, checked the same way by hasMetroFiles and
     * hasAnyMetroFile.
     */
    static final String[] metroFileNames = {
            "station_lines_dat.PNG",
            "tile_index_metro_dat.PNG",
            "metro_tile_def_dat.PNG",
            "adj_metro_node_dat.PNG",
            "metro_tile_def.plist",
            "metro_way_name_dat.PNG",
            "metro_way_direction_dat.PNG",
            "metro_num_to_line.plist",
            "coord_metro_node_dat.PNG"
    };

    /**
     * Fills the download string resource with two anchors, each ending in the guide's SKU and
     * coloured green inline. Any failure, such as getSku throwing, is logged and the empty string
     * is returned instead of a partial text.
     */
    public static String getDownloadMessage(AttractionDao attractionDao) {
        String message = "";
        try {
            final String guideSku = attractionDao.getSku();
            final String iosLink = String.format(
                    "<a href=\"https://www.vendor.example/itunes-link/%s\" style=\"color:#7da955;\">iPhone</a>",
                    guideSku);
            final String androidLink = String.format(
                    "<a href=\"https://www.vendor.example/google-play-link/%s\" style=\"color:#7da955;\">Android</a>",
                    guideSku);
            // The two anchors fill the resource's two string placeholders in the order given.
            message = attractionDao.context.getString(R.string.Download_the_travel_guide_for_STRING_and_STRING, iosLink, androidLink);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return message;
    }

    /**
     * Builds a dial URI by prefixing the number exactly as given, without removing spaces or other
     * characters.
     */
    public static android.net.Uri toTelUri(String phoneNumber) {
        return Uri.parse("tel:" + phoneNumber);
    }

    /**
     * Swaps every "thb_" for "local_", so "thb_beach.jpg" becomes "local_beach.jpg". Null comes
     * back as null, and a failing replace keeps the input.
     */
    public static String replaceThumbPrefix(String input) {
        String result = input;
        if (input != null) {
            try {
                result = result.replaceAll("thb_", "local_");
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * Looks up a drawable by its lowercased name in the app's own package. A null name gives -1,
     * while a name with no matching drawable gives the 0 that getIdentifier returns, so callers
     * meet two not-found values.
     */
    public static int getDrawableId(String fileName, Context context) {
        int id = -1;
        if (fileName != null) {
            id = context.getResources().getIdentifier(
                    fileName.toLowerCase(Locale.getDefault()),
                    "drawable", context.getPackageName());
        }
        return id;
    }

    /**
     * Formats cost with the cached guide format after cutting it to an int, so 12.9 prints as 12,
     * and colours it. When a cached trip currency exists and differs from mainCurrency, a grey
     * approximation in the trip currency follows.
     */
    public static String formatPrice(double cost, PlaceLabel mainCurrency, Context context, AttractionDao attractionDao) {
        NumberFormat guideCurrencyFormat = getGuideCurrencyFormat(attractionDao, mainCurrency.label);
        String formattedPrice = guideCurrencyFormat.format((int) cost);
        // Colour is applied before the approximation is appended, so only the guide amount carries
        // it.
        formattedPrice = OpeningHoursFormatter.applyColor(formattedPrice, context);
        final PlaceLabel mainTripCurrency = AppPreferences.getCachedTrip(attractionDao);
        // A cached trip currency equal to the guide's currency shows only the guide amount.
        if (mainTripCurrency != null && !mainTripCurrency.equals(mainCurrency)) {
            final NumberFormat currencyFormat2 = resolveCurrencyFormat(mainTripCurrency.label, context, false);
            // distance acts as each currency's rate against a common base: with
            // mainCurrency.distance 2.0, trip distance 1.8 and cost 100, the price is
            // (int)(1.8*100/2.0) = 90.
            final int convertedPrice = (int) (mainTripCurrency.distance * cost / mainCurrency.distance);
            String convertedPriceStr = currencyFormat2.format(convertedPrice);
            // The mask drops the alpha byte of the colour int so the text gets a six-digit colour:
            // 0xFF999999 becomes "#999999".
            String conversionMessage = OpeningHoursFormatter.colorText(" (\u2248" + convertedPriceStr + ") ", String.format("#%06X", 0xFFFFFF & AppUtils.getColor(context, R.color.TGLightGreyColor)));
            formattedPrice = formattedPrice + conversionMessage;
        }
        return formattedPrice;
    }

    /**
     * Once a format is cached in AppPreferences it is returned for every later call, so currencyCode
     * only matters on the first call.
     */
    private static NumberFormat getGuideCurrencyFormat(AttractionDao attractionDao, String currencyCode) {
        // Reads the guide format from its own slot in AppPreferences, separate from the slot
        // resolveCurrencyFormat uses, so the two caches can hold different currencies.
        NumberFormat currencyFormat = AppPreferences.getInstance(attractionDao.context).getGuideCurrencyFormat();
        if (currencyFormat == null) {
            AppUtils.logDebug();
            // The stored locale decides symbol placement and digit grouping; the currency set
            // below decides the symbol.
            currencyFormat = NumberFormat.getCurrencyInstance(AppPreferences.getInstance(attractionDao.context).locale);
            Currency currency;
            try {
                // Currency.getInstance throws on a null or unknown ISO code, and the US dollar is
                // then used, so a format is still built.
                currency = Currency.getInstance(currencyCode);
            } catch (Exception error) {
                currency = Currency.getInstance(Locale.US);
            }
            currencyFormat.setCurrency(currency);
            // Minimum fraction digits 0 lets whole amounts print without decimals, so 90 prints as
            // $90 rather than $90.00 in a dollar format.
            currencyFormat.setMinimumIntegerDigits(0);
            currencyFormat.setMinimumFractionDigits(0);

            // Stored only after all settings are applied, so later calls get the finished format.
            AppPreferences.getInstance(attractionDao.context).setGuideCurrencyFormat(currencyFormat);
        }
        return currencyFormat;
    }

    /**
     * Always takes the caching path, so the code passed here has no effect once any format is
     * cached.
     */
    public static NumberFormat getCurrencyFormat(String currencyCode, Context context) {
        return resolveCurrencyFormat(currencyCode, context, false);
    }

    /**
     * The flag only controls caching. When false, the format cached in AppPreferences is reused
     * whatever currencyCode is passed, and a newly built one is stored. When true, a new format is
     * built on every call and never cached. The digit settings are the same in both cases.
     */
    public static NumberFormat resolveCurrencyFormat(String currencyCode, Context context, boolean includeCents) {
        NumberFormat currencyFormat;
        if (!includeCents) {
            currencyFormat = AppPreferences.getInstance(context).getCurrencyFormat();
            if (currencyFormat != null) {
                return currencyFormat;
            }
        }

        AppUtils.logDebug();
        // The locale comes from AppPreferences rather than the device default, matching the guide
        // format.
        currencyFormat = NumberFormat.getCurrencyInstance(AppPreferences.getInstance(context).locale);

        Currency currency;
        try {
            // Same fallback as the guide format: a bad code yields US dollars rather than an
            // exception.
            currency = Currency.getInstance(currencyCode);
        } catch (Exception error) {
            currency = Currency.getInstance(Locale.US);
        }

        currencyFormat.setCurrency(currency);
        currencyFormat.setMinimumIntegerDigits(0);
        currencyFormat.setMinimumFractionDigits(0);

        // Caching only when includeCents is false keeps per-call formats from replacing the shared
        // one.
        if (!includeCents) {
            AppPreferences.getInstance(context).setCurrencyFormat(currencyFormat);
        }
        return currencyFormat;
    }

    /**
     * Turns a budget into display text in the guide currency, or into an approximation in the trip
     * currency when a differing one is cached. Budgets below 1 and a null DAO give the empty
     * string. An exception is logged and the text built up to that point is returned.
     */
    public static String formatAmount(double budget, AttractionDao attractionDao) {
        String result = "";
        try {
            // Zero, negative and fractional budgets such as 0.5 are shown as nothing.
            if (budget < 1 || attractionDao == null) {
                return result;
            }

            result = String.valueOf(budget);
            final PlaceLabel mainGuideCurrency = attractionDao.getMainCurrency(false);
            final PlaceLabel mainTripCurrency = AppPreferences.getCachedTrip(attractionDao);

            // With no cached trip currency, or one equal to the guide's, the amount is shown in
            // the guide currency without conversion.
            if (mainTripCurrency == null || mainTripCurrency.equals(mainGuideCurrency)) {
                int len = result.length();
                // String.valueOf gives "150.0" for a whole budget of 150, which is trimmed to
                // "150"; 150.5 keeps its fraction.
                if (result.charAt(len - 2) == '.' && result.charAt(len - 1) == '0') {
                    result = result.substring(0, len - 2);
                }

                final String guideCurrencyCode = mainGuideCurrency.label;
                // showCurrencyCode picks the suffix: the currency's code field when it is true,
                // its label otherwise.
                if (showCurrencyCode(mainGuideCurrency))
                    result = result + " " + mainGuideCurrency.code;
                else
                    result = result + " " + guideCurrencyCode;
            } else {
                final NumberFormat currencyFormat2 = resolveCurrencyFormat(mainTripCurrency.label, attractionDao.context, false);
                // Same conversion as in formatPrice, truncated to an int. The text then holds only
                // the approximation, with a leading space and the approximately-equal sign.
                final int convertedPrice = (int) (mainTripCurrency.distance * budget / mainGuideCurrency.distance);
                String convertedPriceStr = currencyFormat2.format(convertedPrice);
                result = " \u2248" + convertedPriceStr;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return result;
    }

    /**
     * True for any non-null label other than AED or KRW, compared ignoring case. A null label
     * gives false, and formatAmount then uses the label instead of the code.
     */
    public static boolean showCurrencyCode(PlaceLabel info) {
        final String id = info.label;

        if (id != null && !id.equalsIgnoreCase("AED") // Arab Emirates Dirham
                && !id.equalsIgnoreCase("KRW")) //Korea
            return true;

        return false;
    }

    /**
     * Reads the salt integer array resource and narrows each value to a byte, keeping only its low
     * eight bits, so 200 becomes -56 and 300 becomes 44.
     */
    public static byte[] getSaltBytes(Resources resources) {
        final int[] saltInt = resources.getIntArray(R.array.salt);
        final byte[] saltByte = new byte[saltInt.length];
        for (int i = 0; i < saltInt.length; i++) {
            saltByte[i] = (byte) saltInt[i];
        }
        return saltByte;
    }

    /**
     * Starts the launcher activity of an app, also trying language variants of its name. Returns
     * false after logging when anything fails, including when no variant is installed: the launch
     * intent is then null and addCategory throws.
     */
    public static boolean launchPackage(String packageName, Activity activity) {
        boolean result = true;
        try {
            Context appContext = activity.getApplicationContext();
            String loadedPackage = packageName;
            if (!AppUtils.isPackageInstalled(packageName, appContext)) {
                // Every code is tried, and a later match overwrites an earlier one. For "guide_fr"
                // not installed but "guide" installed, the second test matches on fr and
                // loadedPackage becomes "guide"; for "guide" with "guide_es" installed, it becomes
                // "guide_es".
                for (String code : languageCodes) {

                    if (AppUtils.isPackageInstalled(packageName + "_" + code, appContext)) {
                        loadedPackage = packageName + "_" + code;
                    } else if (packageName.endsWith("_" + code)
                            && AppUtils.isPackageInstalled(packageName.substring(0, packageName.indexOf("_" + code)), appContext)) {
                        loadedPackage = packageName.substring(0, packageName.indexOf("_" + code));
                    }
                }
            }
            // loadedPackage is still the original name when no variant matched.
            Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(loadedPackage);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            activity.startActivity(launchIntent);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            result = false;
        }
        return result;
    }

    /**
     * Rewrites store buttons in guide HTML for apps that are installed: a download_btn2 div
     * becomes a download_btn div, and its content is replaced by the Launch string. Each package
     * name is read from just after the "?id=" of a match up to the next double quote, so it starts
     * with com.velbevik. Any exception is logged and the HTML is returned untouched.
     */
    public static String replaceDownloadButtons(String html, Context context) {
        try {
            String link = "?id=com.velbevik.";
            int idx = link.indexOf(link);
            String result = html;

            // The search steps through html, the original text, while every replacement goes into
            // result, so rewritten parts never shift the positions being scanned.
            while (idx >= 0) {
                if (idx > 0) {
                    int end = html.indexOf("\"", idx);
                    String pkgName = html.substring(idx + 4, end);
                    //Check if the app is installed
                    if (isPackageAvailable(pkgName, context)) {
                        AppUtils.logDebug();
                        //Check if download button
                        String fromOpen = pkgName + "\"><div class=\"download_btn2\">";
                        String fromOpentExtraSpace = pkgName + "\" ><div class=\"download_btn2\">";
                        String fromClose = pkgName + "\"><div class=\"download_btn\">";

                        // Both spellings, with and without a space before the closing bracket, are
                        // turned into the download_btn form, so the launch step below has one
                        // pattern to find.
                        if (result.indexOf(fromOpen) > 0) {
                            AppUtils.logDebug();
                            result = result.replace(fromOpen, fromClose);
                        } else if (result.indexOf(fromOpentExtraSpace) > 0) {
                            AppUtils.logDebug();
                            result = result.replace(fromOpentExtraSpace, fromClose);
                        }

                        //Check if launch button
                        String fromOld = pkgName + "\"><div class=\"download_btn\">";
                        int i = result.indexOf(fromOld);

                        if (i == -1)
                            i = result.indexOf(fromOpentExtraSpace);

                        // btnOpent runs from after the opening div up to and including the next
                        // "div>", so the button's inner text and closing tag are replaced
                        // together. Pattern.quote and quoteReplacement keep regex characters in
                        // the HTML and in the string literal.
                        if (i != -1) {
                            String btnOpent = result.substring(i + fromOld.length(), result.indexOf("div>", i + fromOld.length()) + 4);

                            AppUtils.logDebug();
                            AppUtils.logDebug();
                            AppUtils.logDebug();
                            result = result.replaceFirst(Pattern.quote(fromOld + btnOpent),
                                    Matcher.quoteReplacement(fromOld + context.getString(R.string.Launch) + "</div>"));
                        }
                    }
                }
                // Searches again from past the current match, and the loop ends when indexOf
                // returns -1.
                idx = html.indexOf(link, link.length() + idx);
            }
            html = result;
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return html;
    }

    /**
     * True when the package or a language variant of it is installed: "guide" matches when
     * "guide_it" is present, and "guide_it" matches when "guide" is present. A failure inside the
     * loop is logged and counts as not available.
     */
    public static boolean isPackageAvailable(String packageName, Context context) {
        boolean result = true;
        if (!AppUtils.isPackageInstalled(packageName, context)) {
            try {
                for (String code : languageCodes) {
                    if (AppUtils.isPackageInstalled(packageName + "_" + code, context)
                            || packageName.endsWith("_" + code) && AppUtils.isPackageInstalled(packageName.substring(0, packageName.indexOf("_" + code)), context)) {
                        return result;
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
            result = false;
        }
        return result;
    }

    /**
     * -1 stands for a missing DAO, so callers can tell it from a real timestamp.
     */
    public static long getGuideTimestamp(AttractionDao attractionDao) {
        return attractionDao != null ? attractionDao.getUpdateTimestamp() : -1;
    }

    /**
     * True once the current moment is strictly after a fixed day. The day is built from the
     * current Calendar, so its hour, minute and second are the current time's. Calendar recomputes
     * only on getTime, so setting the day before the zero-based month still gives that day of that
     * month.
     */
    public static boolean isPastSeptember2014() {
        Calendar septemberCal = Calendar.getInstance();
        septemberCal.set(Calendar.YEAR, 2014);
        septemberCal.set(Calendar.DAY_OF_MONTH, 28);
        septemberCal.set(Calendar.MONTH, 8);
        return Calendar.getInstance().getTime().after(septemberCal.getTime());
    }

    /**
     * Same check as the method above, against another fixed day.
     */
    public static boolean isPastDecember2018() {
        Calendar decemberCal = Calendar.getInstance();
        decemberCal.set(Calendar.YEAR, 2018);
        decemberCal.set(Calendar.DAY_OF_MONTH, 28);
        decemberCal.set(Calendar.MONTH, 11);
        return Calendar.getInstance().getTime().after(decemberCal.getTime());
    }

    /**
     * Logs with the second flag set to true and swallows anything the logger itself throws, so
     * callers inside catch blocks cannot fail a second time.
     */
    public static void logException(Exception e) {
        try {
            AppUtils.logException(e, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks the downloaded guide database and deletes it when it lacks guide info or belongs to
     * another package. The name ghost_city passes the name test whatever name is stored. An error
     * while opening or reading also deletes the file, and the DAO opened here is released in
     * finally.
     */
    public static boolean isGuideValid(Context context, String packageName) {
        boolean valid = false;
        if (packageName != null) {
            final String dbDir = StoragePaths.getInstance(context).getDatabaseDir();
            // Creates the database folder before any check, so this method does not depend on
            // another one having made it.
            new File(dbDir + "/").mkdirs();
            final File dbFile = new File(dbDir + "/" + StoragePaths.getPoiDbName(packageName, context));
            if (dbFile.exists()) {
                AttractionDao attractionDao = null;
                try {
                    attractionDao = new AttractionDao(context, packageName, false);
                    valid = attractionDao.hasGuideInfo()
                            && ("ghost_city".equalsIgnoreCase(packageName) || packageName.equalsIgnoreCase(attractionDao.getGuidePackageName()));
                    if (!valid) {
                        dbFile.delete();
                    }
                } catch (Exception e) {
                    dbFile.delete();
                } finally {
                    if (attractionDao != null) {
                        attractionDao.release();
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Same validity rule as isGuideValid, but on a DAO the caller opened and still owns, so it is
     * not released here. A null DAO throws inside the try, which deletes the file and returns
     * false.
     */
    public static boolean deleteGuideFile(Context context, String packageName, AttractionDao attractionDao) {
        boolean valid = false;
        if (packageName != null) {
            try {
                valid = attractionDao.hasGuideInfo()
                        && ("ghost_city".equalsIgnoreCase(packageName) || packageName.equalsIgnoreCase(attractionDao.getGuidePackageName()));
                if (!valid) {
                    new File(StoragePaths.getInstance(context).getDatabaseDir() + "/" + StoragePaths.getPoiDbName(packageName, context)).delete();
                }
            } catch (Exception e) {
                new File(StoragePaths.getInstance(context).getDatabaseDir() + "/" + StoragePaths.getPoiDbName(packageName, context)).delete();
            }
        }

        return valid;
    }

    /**
     * Complete means the guide database exists and hasPictures is true. Any error is logged and
     * counts as incomplete, and a DAO that was opened is released in finally.
     */
    public static boolean isGuideComplete(Context context, String packageName) {
        boolean valid = false;
        if (packageName != null) {
            final String dbDir = StoragePaths.getInstance(context).getDatabaseDir();
            new File(dbDir + "/").mkdirs();
            final String dbFile = dbDir + "/" + StoragePaths.getPoiDbName(packageName, context);
            if (new File(dbFile).exists()) {
                AttractionDao attractionDao = null;
                try {
                    attractionDao = new AttractionDao(context, packageName, false);
                    valid = attractionDao.hasPictures();
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                } finally {
                    if (attractionDao != null) {
                        attractionDao.release();
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Only tests that the guide database file exists, creating the database folder as a side
     * effect; a null name gives false.
     */
    public static boolean guideFolderExists(Context context, String packageName) {
        boolean exist = false;
        if (packageName == null) {
            exist = false;
        } else {
            final String dbDir = StoragePaths.getInstance(context).getDatabaseDir();
            new File(dbDir + "/").mkdirs();
            final String dbFile = dbDir + "/" + StoragePaths.getPoiDbName(packageName, context);
            exist = new File(dbFile).exists();
        }
        return exist;
    }

    /**
     * True when the skip flag for the package is set, or when its graphics folder holds at least
     * one entry. The flag key uses the prefix ending in n2, not the prefix isWikiAvailable reads.
     */
    public static boolean hasWikiGraphics(Context context, String packageName) {
        boolean result = false;
        if (packageName != null) {
            try {
                if (AppPreferences.getInstance(context).isFlagSet("KY_DO_NOT_CHECK_WIKI_n2" + packageName)) {
                    result = true;
                } else {
                    String[] filesLst = new File(StoragePaths
                            .getInstance(context).getGraphicsDirFor(packageName)
                            + "/graphics").list();
                    // File.list returns null when the folder is missing or unreadable, which
                    // counts as no graphics.
                    if (filesLst != null && filesLst.length > 0) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
        return result;
    }

    /**
     * A file that exists with zero bytes gives false, the same as a missing one.
     */
    public static boolean isGuideFileNonEmpty(Context context, String packageName) {
        File file = new File(StoragePaths.getInstance(context).getGuideFilePath(packageName));
        return file.exists() && file.length() > 0L;
    }

    /**
     * True only when every city of the guide has all street route files. A guide with no cities
     * gives true, a null DAO gives false, and the loop stops at the first city with a missing
     * file.
     */
    public static boolean checkRouteStreetFiles(Context context, AttractionDao attractionDao) {
        new DebugLog("UtilsMtrip.checkRouteStreetFileClient");
        boolean result = true;
        if (attractionDao == null) {
            result = false;
        } else {
            Cursor cursor = null;
            try {
                cursor = attractionDao.queryGuideCities();
                // A null cursor is treated like a guide with no cities and leaves result true.
                while (cursor != null && cursor.moveToNext()) {
                    // Column 0 of the cities cursor is the value handed to hasStreetFiles and from
                    // there to getRouteFile.
                    result = hasStreetFiles(context, cursor.getString(0)) & result;
                    if (!result) {
                        break;
                    }
                }
            } catch (Exception e) {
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
     * Works like checkRouteStreetFiles for metro files, but a guide without stations gives true
     * without checking any city.
     */
    public static boolean checkRouteMetroFiles(Context context, AttractionDao attractionDao) {
        new DebugLog("UtilsMtrip.checkRouteMetroFileClient");
        boolean result = true;
        if (attractionDao == null) {
            result = false;
        } else {
            Cursor cursor = null;
            try {
                if (attractionDao.hasStations()) {
                    cursor = attractionDao.queryGuideCities();
                    while (cursor != null && cursor.moveToNext()) {
                        // Each city must have every metro file, and the first city with a missing
                        // file ends the loop.
                        result = hasMetroFiles(context, cursor.getString(0)) & result;
                        if (!result) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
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
     * Returns {true, true} unless hasStations throws, for example on a null DAO, in which case
     * both are false. No route files are checked here.
     */
    public static boolean[] checkRouteStreetAndMetroFiles(AttractionDao attractionDao) {
        new DebugLog("UtilsMtrip.checkRouteMetroAndRouteStreetFileClient");
        boolean[] result = null;
        try {
            attractionDao.hasStations();
            result = new boolean[2];
            result[0] = true;
            result[1] = true;
        } catch (Exception e) {
            AppUtils.logException(e, false);
            result = new boolean[]{false, false};
        }
        return result;
    }

    /**
     * Every name in streetFileNames must exist in the city's route folder, and the first missing
     * one ends the loop with false. A null city gives false.
     */
    public static boolean hasStreetFiles(Context context, String city) {
        boolean result = false;
        if (city != null) {
            String baseFile = StoragePaths.getInstance(context).getRouteFile(city);
            result = true;
            for (String name : streetFileNames) {
                result = new File(baseFile + "/" + name).exists() & result;

                if (!result) {
                    break;
                }
            }
        }
        return result;
    }

    public static boolean hasMetroFiles(Context context, String city) {
        boolean result = false;
        if (city != null) {
            String baseFile = StoragePaths.getInstance(context).getRouteFile(city);
            result = true;
            for (String name : metroFileNames) {
                result = new File(baseFile + "/" + name).exists() & result;

                if (!result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * True as soon as one street file exists. The initial true is overwritten by the first check,
     * so with the non-empty name list the answer depends only on the files found.
     */
    public static boolean hasAnyStreetFile(Context context, String city) {
        boolean result = false;
        if (city != null) {
            String baseFile = StoragePaths.getInstance(context).getRouteFile(city);
            result = true;
            for (String name : streetFileNames) {
                result = new File(baseFile + "/" + name).exists();

                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Metro version of hasAnyStreetFile: the first existing metro file gives true, and a null city
     * gives false.
     */
    public static boolean hasAnyMetroFile(Context context, String city) {
        boolean result = false;
        if (city != null) {
            String baseFile = StoragePaths.getInstance(context).getRouteFile(city);
            result = true;
            for (String name : metroFileNames) {
                result = new File(baseFile + "/" + name).exists();

                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Wraps guide content into a full page for a web view. Host names and the support e-mail
     * placeholder are replaced, graphics paths point at the current graphics folder on disk, and
     * #VERSION# gets the app version plus, when an author is given, a picture credit. A head with
     * the app's stylesheets, fonts and visibility rules is put in front.
     */
    public static String buildGuideHtml(Context context, String data, String author, boolean isDownload) {
        data = data.replace("www.vendor.example", "guide.customer.example").replace("[SUPPORT_EMAIL]", AppPreferences.getSupportEmail())
                .replace("img alt=\"\" src=", "img src=")

                .replaceAll("url\\(/graphics/(.+?)\\.(png|jpg|gif|jpeg|PNG|JPG|GIF|JPEG)", "url(file://" + StoragePaths.getInstance(context).getCurrentGraphicsDir(context) + "/$1.$2")
                .replaceAll("\"/graphics/(.+?)\\.(png|jpg|gif|jpeg|PNG|JPG|GIF|JPEG)\"", "\"file://" + StoragePaths.getInstance(context).getCurrentGraphicsDir(context) + "/$1\"");

        if (AppUtils.isBlankString(author)) {
            data = data.replace("#VERSION#", "v" + context.getString(R.string.userDisplayedVersion));
        } else {
            data = data.replace("#VERSION#", String.format("v%s <br/> <span style='font-size:8px'>"
                    + " Guide picture: Creative commons - %s </span>", context.getString(R.string.userDisplayedVersion), author));
        }

        // Content marked iphone is hidden and content marked android is shown.
        String androidOnly = " .iphone { display:none;} .android {display:block;}";
        String genius = "";
        // The genius rule is added only for download pages and only for users who are not genius
        // users; a failure reading the preference leaves those blocks visible.
        if (isDownload) {
            try {
                final boolean geniusUser = AppPreferences.getInstance(context).geniusUser;
                if (!geniusUser) genius = " .genius {display:none;} ";
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }

        // Content marked pay is hidden on every page built here.
        String pay = " .pay {display:none;} ";

        final String header =
                "<head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\"/> "
                        + "<link href=\"file:///android_asset/css/new_global.css\" rel=\"stylesheet\" type=\"text/css\" /> "
                        + "<link href=\"file:///android_asset/css/custom.css\" rel=\"stylesheet\" type=\"text/css\" /> "
                        + "<style > .android {} .full { width:100%;} @font-face { font-family: 'mtrip'; src: url('file:///android_asset/fonts/mtrip.ttf'); } @font-face { font-family: 'RobotoCondensed-Bold'; "
                        + "src: url('file:///android_asset/fonts/RobotoCondensed-Bold.ttf'); } "
                        + "@font-face { font-family: 'OpenSans-Regular'; src: url('file:///android_asset/fonts/OpenSans-Regular.ttf');}"
                        + androidOnly + genius + pay + "  </style> </head>";

        // Both comment markers are removed after the page is assembled, so markup that was inside
        // HTML comments becomes live content.
        return (header + "<body style=\"padding:10px 10px 0px 10px; margin:0px;font-family:OpenSans-Regular, Arial, Helvetica, sans-serif; font-size:15px;\">  " + data + "</body>  ")
                .replaceAll("-->", "").replaceAll("<!--", "");
    }

    /**
     * Removes an image extension wherever it appears, not only at the end, so "a.png.txt" becomes
     * "a.txt". A blank input gives the empty string.
     */
    public static String stripImageExtensions(String input) {
        return AppUtils.isBlankString(input) ? "" : input.replaceAll("\\.(png|jpg|gif|jpeg|PNG|JPG|GIF|JPEG)", "");
    }

    /**
     * Drops image extensions, removes the empty alt attribute and puts a backslash before the #
     * after color:, so "color:#fff" becomes "color:\#fff".
     */
    public static String prepareHtml(String input) {
        return stripImageExtensions(input).replace("img alt=\"\" src=", "img src=").replace("color:#", "color:\\#");
    }

    /**
     * Short toast with "{" as the text of the icon view. showEndToast uses "}" and the long
     * duration.
     */
    public static void showStartToast(Activity activity, String message) {
        showToastInternal(activity, message, Toast.LENGTH_SHORT, "{");
    }

    /**
     * A null activity shows nothing. The activity's content view is used only as the parent that
     * supplies layout parameters.
     */
    private static void showToastInternal(Activity activity, String text, int duration, String imageChar) {
        if (activity != null) {
            try {
                final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
                inflateToast(activity, imageChar, text, parent, duration);
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    private static void inflateToast(Context context, String imageChar, String text, ViewGroup parent, int duration) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false gives the layout its parent's layout
            // parameters without adding it to the screen; the Toast shows it instead.
            View layout = inflater.inflate(R.layout.mtrip_toast, parent, false);
            TextView imageTV = layout.findViewById(R.id.iconIV);
            // INVISIBLE rather than GONE keeps the space of an empty view, so the icon and the
            // text keep their positions.
            if (!AppUtils.isBlankString(imageChar)) {
                imageTV.setText(imageChar);
            } else {
                imageTV.setVisibility(View.INVISIBLE);
            }

            TextView textView = layout.findViewById(R.id.messageTV);
            if (!AppUtils.isBlankString(text)) {
                textView.setText(text);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
            Toast toast = new Toast(context.getApplicationContext());
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(layout);
            toast.show();
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public static void showStartToastResource(Activity activity, int message) {
        showToastResourceInternal(activity, message, Toast.LENGTH_SHORT, "{");
    }

    private static void showToastResourceInternal(Activity activity, int resId, int length, String imageChar) {
        if (activity != null) {
            try {
                final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
                showToastWithResource(activity, imageChar, resId, parent, length);
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    /**
     * Resolves the string resource, then builds the same toast as the text variants.
     */
    public static void showToastWithResource(Context context, String imageChar, int textResId, ViewGroup parent, int duration) {
        try {
            inflateToast(context, imageChar, context.getString(textResId), parent, duration);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public static void showEndToastResource(Activity activity, int message) {
        showToastResourceInternal(activity, message, Toast.LENGTH_LONG, "}");
    }

    public static void showEndToast(Activity activity, String message) {
        showToastInternal(activity, message, Toast.LENGTH_LONG, "}");
    }

    /**
     * Gives the user link alone when the journal's share id is not positive; otherwise the user
     * link followed by /journal/ and the id, so id 42 ends in "/journal/42". The link has no
     * scheme. A null argument or an error gives the empty string.
     */
    public static String getJournalUrl(JournalDatabase journal, Context context) {
        String result = "";
        try {
            if (journal != null && context != null) {
                int shareId = journal.getMainJournalShareId();
                String userLink = getUserUrl(context);
                result = userLink;
                if (shareId > 0) {
                    result = userLink + "/journal/" + shareId;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            result = "";
        }
        return result;
    }

    /**
     * The user part of the link is the shareType of the agency info. A null context or an error
     * gives the empty string.
     */
    public static String getUserUrl(Context context) {
        String userLink = "";
        try {
            if (context != null) {
                userLink = "guide.customer.example/users/" + AppPreferences.getInstance(context).getAgencyInfo(context).shareType;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return userLink;
    }

    /**
     * Uses endIndex of the main trip as the share id, with the same rule as getJournalUrl: only a
     * positive id adds the /itinerary/ part.
     */
    public static String getItineraryUrl(AttractionDao attractionDao) {
        String result = "";
        try {
            if (attractionDao != null && attractionDao.context != null) {
                int shareId = attractionDao.getMainTrip().endIndex;
                String userLink = getUserUrl(attractionDao.context);
                result = userLink;
                if (shareId > 0) {
                    result = userLink + "/itinerary/" + shareId;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            result = "";
        }
        return result;
    }

    /**
     * Builds an SQL expression by multiplying the point's sine and cosine values with the ZSINLAT,
     * ZCOSLAT, ZCOSLON and ZSINLON columns. If those columns hold each row's sines and cosines,
     * the expression is the spherical law of cosines, sinφ1·sinφ2 + cosφ1·cosφ2·(cosλ1·cosλ2 +
     * sinλ1·sinλ2), which is 1 at the same point and falls as the distance grows.
     */
    public static String buildAttractionFormula(double latitude, double longitude) {
        double cosLat = Math.cos(GeoUtils.toRadians(latitude));
        return "("
                + Math.sin(GeoUtils.toRadians(latitude))
                + "*ZATTRACTION.ZSINLAT+" + cosLat
                + "*ZATTRACTION.ZCOSLAT*("
                + Math.cos(GeoUtils.toRadians(longitude))
                + "*ZATTRACTION.ZCOSLON+" + Math.sin(GeoUtils.toRadians(longitude)) + "*ZATTRACTION.ZSINLON" + "))";
    }

    /**
     * System.gc only asks the runtime to collect and may do nothing.
     */
    public static void runGarbageCollection() {
        System.gc();
    }

    /**
     * Decides whether an attraction is open at a moment from its opening-hour rules for that date.
     * Rules are read in list order, and the first one whose day and time match ends the search:
     * kind 0 returns false and kind 1 returns true. When no rule matches, the result is closed if
     * a kind 1 rule was seen and open otherwise, and an attraction with no rules counts as open.
     */
    public static boolean isOpenAt(Date utcDate, AttractionDao attractionDao, int attractionId) {
        final ArrayList<ScheduledItem> openingHours = attractionDao.getOpeningHours(attractionId, utcDate, utcDate);
        if (!openingHours.isEmpty()) {
            // Day, weekday, month and minute of day are read once, in Calendar's default time
            // zone, before cal is reused below for each rule's own dates.
            final Calendar cal = Calendar.getInstance();
            cal.setTime(utcDate);
            final int day = cal.get(Calendar.DAY_OF_MONTH);
            final int dow = cal.get(Calendar.DAY_OF_WEEK);
            final int mon = cal.get(Calendar.MONTH);
            // Minutes since midnight
            final int timeOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
            boolean closed = false;
            for (ScheduledItem info : openingHours) {
                // A dated rule applies when the day and month match, whatever the year.
                if (info.category == RecurrenceType.ON_DATE) {
                    cal.setTime(info.startDate);
                    final int oDay = cal.get(Calendar.DAY_OF_MONTH);
                    final int oMon = cal.get(Calendar.MONTH);
                    if (day == oDay && mon == oMon) {
                        // A rule with both hours negative, or with both hours and both minute
                        // fields zero, covers the whole day.
                        if ((info.endHour < 0 && info.startHour < 0) || (info.endHour == 0 && info.startHour == 0 && info.costScore == 0 && info.openingScore == 0)) {
                            if (info.kind == 0)
                                return false;
                            else if (info.kind == 1)
                                return true;
                        } else if (info.endHour < 0 && info.startHour >= 0) {
                            // Only an opening time: matches from startHour*60+openingScore on, so
                            // 9 and 30 match from minute 570, which is 09:30.
                            if (info.startHour * 60 + info.openingScore <= timeOfDay) {
                                if (info.kind == 0)
                                    return false;
                                else if (info.kind == 1)
                                    return true;
                            }
                        } else if (info.endHour >= 0 && info.startHour < 0) {
                            // Only a closing time: matches up to and including minute
                            // endHour*60+costScore.
                            if (info.endHour * 60 + info.costScore >= timeOfDay) {
                                if (info.kind == 0)
                                    return false;
                                else if (info.kind == 1)
                                    return true;
                            }
                        } else if (info.endHour >= 0 && info.startHour >= 0) {
                            // A same-day window includes both ends: 9:30 to 17:00 covers minutes
                            // 570 to 1020, so 12:00, minute 720, matches.
                            if (info.startHour <= info.endHour) {
                                if (info.startHour * 60 + info.openingScore <= timeOfDay && timeOfDay <= info.endHour * 60 + info.costScore) {
                                    if (info.kind == 0)
                                        return false;
                                    else if (info.kind == 1)
                                        return true;
                                }
                            } else if (info.startHour * 60 + info.openingScore <= timeOfDay || timeOfDay <= info.endHour * 60 + info.costScore) {
                                // Reached for a window that passes midnight, with the start after
                                // the end: 22:00 to 02:00 matches from minute 1320 on or up to
                                // minute 120.
                                if (info.kind == 0)
                                    return false;
                                else if (info.kind == 1)
                                    return true;
                            }
                        }
                    }

                    // A kind 1 dated rule that did not return above still sets the closed default.
                    if (info.kind == 1) {
                        closed = true;
                    }
                } else if (info.category == RecurrenceType.ALL_YEAR) {
                    // Each weekday reads its own field, which must equal 1: rank for Sunday,
                    // durationScore for Monday, and so on through priority for Saturday, in the
                    // order of the cases.
                    boolean isFor = true;
                    switch (dow) {
                        case Calendar.SUNDAY:
                            isFor = info.rank == 1;
                            break;
                        case Calendar.MONDAY:
                            isFor = info.durationScore == 1;
                            break;
                        case Calendar.TUESDAY:
                            isFor = info.distanceScore == 1;
                            break;
                        case Calendar.WEDNESDAY:
                            isFor = info.timeScore == 1;
                            break;
                        case Calendar.THURSDAY:
                            isFor = info.visits == 1;
                            break;
                        case Calendar.FRIDAY:
                            isFor = info.seconds == 1;
                            break;
                        case Calendar.SATURDAY:
                            isFor = info.priority == 1;
                            break;
                    }

                    // Set before the weekday test, so every kind 1 yearly rule counts toward the
                    // closed default, even on days it does not cover.
                    if (info.kind == 1) {
                        closed = true;
                    }

                    // The time tests below are the same as for dated rules.
                    if (isFor) {
                        if ((info.endHour < 0 && info.startHour < 0) || (info.endHour == 0 && info.startHour == 0 && info.costScore == 0 && info.openingScore == 0)) {
                            if (info.kind == 0)
                                return false;
                            else if (info.kind == 1)
                                return true;
                        } else if (info.endHour < 0 && info.startHour >= 0) {
                            if (info.startHour * 60 + info.openingScore <= timeOfDay) {
                                if (info.kind == 0)
                                    return false;
                                else if (info.kind == 1)
                                    return true;
                            }
                        } else if (info.endHour >= 0 && info.startHour < 0) {
                            if (info.endHour * 60 + info.costScore >= timeOfDay) {
                                if (info.kind == 0)
                                    return false;
                                else if (info.kind == 1)
                                    return true;
                            }
                        } else if (info.endHour >= 0 && info.startHour >= 0) {
                            if (info.startHour <= info.endHour) {
                                if (info.startHour * 60 + info.openingScore <= timeOfDay && timeOfDay <= info.endHour * 60 + info.costScore) {
                                    if (info.kind == 0)
                                        return false;
                                    else if (info.kind == 1)
                                        return true;
                                }
                            } else if (info.startHour * 60 + info.openingScore <= timeOfDay || timeOfDay <= info.endHour * 60 + info.costScore) {
                                if (info.kind == 0)
                                    return false;
                                else if (info.kind == 1)
                                    return true;
                            }
                        }
                    }
                } else if (info.category == RecurrenceType.FOR_PERIOD) {
                    // As with yearly rules, every kind 1 period rule sets the closed default
                    // before its weekday and period are checked.
                    if (info.kind == 1) {
                        closed = true;
                    }

                    boolean isFor = true;

                    switch (dow) {
                        case Calendar.SUNDAY:
                            isFor = info.rank == 1;
                            break;
                        case Calendar.MONDAY:
                            isFor = info.durationScore == 1;
                            break;
                        case Calendar.TUESDAY:
                            isFor = info.distanceScore == 1;
                            break;
                        case Calendar.WEDNESDAY:
                            isFor = info.timeScore == 1;
                            break;
                        case Calendar.THURSDAY:
                            isFor = info.visits == 1;
                            break;
                        case Calendar.FRIDAY:
                            isFor = info.seconds == 1;
                            break;
                        case Calendar.SATURDAY:
                            isFor = info.priority == 1;
                            break;
                    }

                    // With neither date the period has no bounds and always applies.
                    boolean isPeriod = true;
                    if (info.opensAt != null && info.endDate != null) {
                        cal.setTime(info.opensAt);
                        final int sDay = cal.get(Calendar.DAY_OF_MONTH);
                        final int sMon = cal.get(Calendar.MONTH);
                        cal.setTime(info.endDate);
                        final int eDay = cal.get(Calendar.DAY_OF_MONTH);
                        final int eMon = cal.get(Calendar.MONTH);

                        // The rule's full dates are tried first: a moment that compares as not
                        // before opensAt and not after endDate, by the ComparisonResult values, is
                        // inside.
                        if (utcDate.compareTo(info.opensAt) != ComparisonResult.NSOrderedAscending.value
                                && utcDate.compareTo(info.endDate) != ComparisonResult.NSOrderedDescending.value) {
                            isPeriod = true;
                        } else if (info.endDate.compareTo(info.opensAt) != ComparisonResult.NSOrderedAscending.value) {
                            // Otherwise, a start not after the end is taken as a yearly range of
                            // months and days. With start month 2 day 15 and end month 5 day 10,
                            // month 3 day 1 is neither before the start nor after the end, so it
                            // is inside.
                            isPeriod = !((mon <= sMon && (mon != sMon || day < sDay))
                                    || (mon >= eMon && (mon != eMon || day > eDay)));
                            if (!isPeriod) {
                                // A moment strictly between the two full dates is accepted even
                                // when the month and day test fails.
                                isPeriod = utcDate.after(info.opensAt) && utcDate.before(info.endDate);
                            }
                        } else {
                            // An end before the start is a range across the new year. With start
                            // month 10 day 1 and end month 1 day 28, month 0 passes because it is
                            // not after the end, while month 6 is both after the end and before
                            // the start and fails.
                            isPeriod = !((mon >= eMon && (mon != eMon || day > eDay))
                                    && (mon <= sMon && (mon != sMon || day < sDay)));
                        }
                    } else if (info.opensAt != null) {
                        cal.setTime(info.opensAt);
                        final int sDay = cal.get(Calendar.DAY_OF_MONTH);
                        final int sMon = cal.get(Calendar.MONTH);

                        // Only a start: from that month and day to the end of the year.
                        isPeriod = (mon > sMon || (mon == sMon && day >= sDay));
                    } else if (info.endDate != null) {
                        cal.setTime(info.endDate);
                        final int eDay = cal.get(Calendar.DAY_OF_MONTH);
                        final int eMon = cal.get(Calendar.MONTH);

                        // Only an end: from the start of the year up to and including that month
                        // and day.
                        isPeriod = (mon < eMon || (mon == eMon && day <= eDay));
                    }

                    // The rule applies only when both the weekday and the period fit; the time
                    // tests then match those of the other kinds.
                    if (isFor && isPeriod) {
                        if ((info.endHour < 0 && info.startHour < 0) || (info.endHour == 0 && info.startHour == 0 && info.costScore == 0 && info.openingScore == 0)) {
                            if (info.kind == 0)
                                return false;
                            else if (info.kind == 1)
                                return true;
                        } else if (info.endHour < 0 && info.startHour >= 0) {
                            if (info.startHour * 60 + info.openingScore <= timeOfDay) {
                                if (info.kind == 0)
                                    return false;
                                else if (info.kind == 1)
                                    return true;
                            }
                        } else if (info.endHour >= 0 && info.startHour < 0) {
                            if (info.endHour * 60 + info.costScore >= timeOfDay) {
                                if (info.kind == 0)
                                    return false;
                                else if (info.kind == 1)
                                    return true;
                            }
                        } else if (info.endHour >= 0 && info.startHour >= 0) {
                            if (info.startHour <= info.endHour) {
                                if (info.startHour * 60 + info.openingScore <= timeOfDay && timeOfDay <= info.endHour * 60 + info.costScore) {
                                    if (info.kind == 0)
                                        return false;
                                    else if (info.kind == 1)
                                        return true;
                                }
                            } else if (info.startHour * 60 + info.openingScore <= timeOfDay || timeOfDay <= info.endHour * 60 + info.costScore) {
                                if (info.kind == 0)
                                    return false;
                                else if (info.kind == 1)
                                    return true;
                            }
                        }
                    }
                }
            }
            // No rule matched: closed when a kind 1 rule was seen, open otherwise.
            return !closed;
        }
        // An empty rule list counts as open.
        return true;
    }

    /**
     * Writes the app version string into a fixed marker file in the wiki folder.
     */
    public static void createWikiMarker(Context context) {
        AppUtils2.writeText(StoragePaths.getInstance(context).getWikiDir(context) + "/" + "wiki.v1.do.not.delete.file", context.getString(R.string.andVersion));
    }

    /**
     * Writes the wiki marker for an SKU, which isWikiAvailable checks for non-user guides.
     */
    public static void markGuideFile(Context context, String sku) {
        AppUtils2.writeText(StoragePaths.getInstance(context).getWikiMarkerFile(sku), context.getString(R.string.andVersion));
    }

    /**
     * Writes the pictures marker that isGuideInstalled looks for, so a non-user guide counts as
     * installed only after this has run.
     */
    public static void markGuidePath(Context context, String sku) {
        AppUtils2.writeText(StoragePaths.getInstance(context).getPicMarkerFile(sku), context.getString(R.string.andVersion));
    }

    /**
     * A non-user guide is installed when its pictures marker exists. A user guide needs a pictures
     * folder with more than two entries and does not need the marker. Errors are logged and give
     * false.
     */
    public static boolean isGuideInstalled(Context context, boolean isUserGuide, String sku) {
        boolean isInstalled = false;
        try {
            if (!isUserGuide) {
                isInstalled = new File(StoragePaths.getInstance(context).getPicMarkerFile(sku)).exists();
            } else {
                File userPicPath = new File(StoragePaths.getInstance(context).getPicturesDirFor(sku));
                // The pictures folder must hold more than two entries
                if (userPicPath.exists() && userPicPath.list() != null && userPicPath.list().length > 2) {
                    // isUserGuide is true in this branch, so the marker file is not checked.
                    isInstalled = isUserGuide || new File(StoragePaths.getInstance(context).getPicMarkerFile(sku)).exists();
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return isInstalled;
    }

    /**
     * A non-user guide has its wiki when the skip flag for the SKU is set or markGuideFile has
     * written the marker. A user guide needs more than two entries in its wiki folder, and errors
     * give false.
     */
    public static boolean isWikiAvailable(Context context, boolean isUserGuide, String sku) {
        boolean isWikiAvailble = false;
        try {
            if (!isUserGuide) {
                isWikiAvailble = AppPreferences.getInstance(context).isFlagSet("KY_DO_NOT_CHECK_WIKI_n" + sku) ||
                        new File(StoragePaths.getInstance(context).getWikiMarkerFile(sku)).exists();
            } else {
                File wikiPath = new File(StoragePaths.getInstance(context).getUserWikiDir(sku));

                // Check file before returning true
                if (wikiPath.exists() && wikiPath.list() != null && wikiPath.list().length > 2) {
                    isWikiAvailble = true;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return isWikiAvailble;
    }

    /**
     * Formatting the code as hex and parsing it back with radix 16 gives the same number, which is
     * cast to a char, so 65 gives "A". Values above 0xFFFF lose their high bits in the cast, and
     * zero or negative codes give the empty string.
     */
    public static String hexToChar(int code) {
        if (code > 0) {
            try {
                return String.valueOf((char) Integer.parseInt(String.format("%X", code), 16));
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
        return "";
    }

    /**
     * Returns arrival, then departure. The given millis are used unless either is -1, they are
     * equal, or the end is less than 60 ms after the start, so 1000 and 1050 fall back. The
     * fallback takes the day plan's range when it is valid, otherwise now until the end of the
     * month.
     */
    public static Date[] getDateRange(long startDateMillis, long endDateMillis, DayPlan dayPlan) {
        Date arrivalDate = null;
        Date departureDate = null;
        if (endDateMillis == -1
                || startDateMillis == -1
                || startDateMillis == endDateMillis
                || endDateMillis - startDateMillis < 60L) {
            if (!dayPlan.hasValidRange()) {
                // Arrival is now. Departure is moved to 23:59:59.999 with the day of month set to
                // the last day of the current month.
                Calendar ca = Calendar.getInstance();
                arrivalDate = ca.getTime();
                ca.set(Calendar.HOUR_OF_DAY, ca.getMaximum(Calendar.HOUR_OF_DAY));
                ca.set(Calendar.MINUTE, ca.getMaximum(Calendar.MINUTE));
                ca.set(Calendar.SECOND, ca.getMaximum(Calendar.SECOND));
                ca.set(Calendar.MILLISECOND, ca.getMaximum(Calendar.MILLISECOND));
                ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
                departureDate = ca.getTime();
            } else {
                // A valid day plan supplies both ends, whatever the given millis were.
                arrivalDate = new Date(dayPlan.getStartMillis());
                departureDate = new Date(dayPlan.getEndMillis());
            }
        } else {
            arrivalDate = new Date(startDateMillis);
            departureDate = new Date(endDateMillis);
        }
        return new Date[]{arrivalDate, departureDate};
    }

    /**
     * Removes only a three- or four-letter extension: "photo.jpeg" has its dot at 5 in length 10
     * and becomes "photo", while "a.js" and "x.tar.gz" are kept. A name that starts with a dot,
     * such as ".profile", is kept because the index must be above 0.
     */
    public static String stripFileExtension(String file) {
        if (file != null) {
            try {
                final int index = file.lastIndexOf(".");
                if (index > 0 && (file.length() - 4 == index || index == file.length() - 5)) {
                    file = file.substring(0, file.lastIndexOf("."));
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
        return file;
    }

    public static String getDefaultSortField() {
        return "popularityRank";
    }

    /**
     * Automatic mode sorts by ac_date whatever sortChecked is, since both branches give the same
     * field; otherwise the sort is by popularity rank.
     */
    public static String getSortField(boolean sortChecked, boolean automaticMode) {
        if (automaticMode) {
            return sortChecked ? "ac_date" : "ac_date";
        } else {
            return "popularityRank";
        }
    }

    /**
     * Makes a snake case out of a string, if the string is not null of course.
     */
    public static String toSnakeCase(String str) {
        // Only spaces are replaced, and lower case follows the default locale, so "New York"
        // becomes "new_york". Blank input is returned unchanged.
        return (!AppUtils.isBlankString(str))
                ? str.replace(" ", "_").toLowerCase() : str;
    }

    /**
     * True when the guide names a map image and that file exists in the user graphics folder of
     * the current SKU. Any error gives false without logging.
     */
    public static boolean hasLocalGuideFile(AttractionDao attractionDao) {
        boolean result = false;
        try {
            String mapImageName = attractionDao.getMapImageName();
            if (mapImageName != null && mapImageName.length() > 0) {
                Context context = attractionDao.context;
                StoragePaths storagePaths = StoragePaths.getInstance(context);
                // The return value is not used; the call comes before the static getCurrentSku
                // read.
                SessionUtils.getInstance(context);
                result = new File(storagePaths.getUserGraphicsDir(SessionUtils.getCurrentSku()) + "/"
                        + mapImageName).exists();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Fills the placeholders of an affiliate link. Without a currency label, the whole
     * "currency=---currency---" text is cut, so "?a=1&currency=---currency---" becomes "?a=1&".
     * The country is URL-encoded, so "Costa Rica" gives "Costa+Rica"; blank ids become empty and a
     * blank language becomes en. A blank link is returned as given.
     */
    public static String applyAffiliateParams(String originalLink, String agency_id, String agency_sub_id, String guideLanguage, String guideCountry, PlaceLabel currentCurrency) {
        String link = originalLink;
        if (!AppUtils.isBlankString(link)) {

            if (currentCurrency == null || AppUtils.isBlankString(currentCurrency.label)) {
                link = link.replace("currency=---currency---", "");
            } else {
                link = link.replace("---currency---", currentCurrency.label);
            }
            String country = "";
            try {
                // An encoding failure leaves the destination empty.
                country = AppUtils.isBlankString(guideCountry) ? "" : URLEncoder.encode(guideCountry, "utf-8");
            } catch (Exception ignored) {
            }

            link = link
                    .replace("---affiliate_id---", AppUtils.isBlankString(agency_id) ? "" : agency_id)
                    .replace("---affiliate_sub_id---", AppUtils.isBlankString(agency_sub_id) ? "" : agency_sub_id)
                    .replace("---language---", AppUtils.isBlankString(guideLanguage) ? "en" : guideLanguage)
                    .replace("---destination---", country);

        }
        return link;
    }

    /**
     * Same substitution as applyAffiliateParams, using email as the affiliate id and token as the
     * sub id. The result is written back into affiliateLink.password, so the object passed in is
     * changed and a second call finds no placeholders left. A null link gives the empty string,
     * and a blank password is returned as it is.
     */
    public static String applyAffiliateParamsToLink(Credentials affiliateLink, String guideLanguage, String guideCountry, PlaceLabel currentCurrency) {
        if (affiliateLink == null) {
            return "";
        } else if (!AppUtils.isBlankString(affiliateLink.password)) {
            if (currentCurrency == null || AppUtils.isBlankString(currentCurrency.label)) {
                affiliateLink.password = affiliateLink.password.replace("currency=---currency---", "");
            } else {
                affiliateLink.password = affiliateLink.password.replace("---currency---", currentCurrency.label);
            }
            String country = "";
            try {
                country = AppUtils.isBlankString(guideCountry) ? "" : URLEncoder.encode(guideCountry, "utf-8");
            } catch (Exception ignored) {
            }
            affiliateLink.password = affiliateLink.password
                    .replace("---affiliate_id---", AppUtils.isBlankString(affiliateLink.email) ? "" : affiliateLink.email)
                    .replace("---affiliate_sub_id---", AppUtils.isBlankString(affiliateLink.token) ? "" : affiliateLink.token)
                    .replace("---language---", AppUtils.isBlankString(guideLanguage) ? "en" : guideLanguage)
                    .replace("---destination---", country);
            return affiliateLink.password;
        }

        return affiliateLink.password;
    }

    public static void noop() {
    }

    public static String getEmptyString() {
        return "";
    }

    /**
     * Maps a transport name, compared ignoring case, to a one-character string. Car and Private
     * car share a character, and any other name, null included, gets the final default.
     */
    public static final String getTransportIcon(String transport) {
        if ("Tram".equalsIgnoreCase(transport)) {
            return "\u00c3";
        } else if ("Plane".equalsIgnoreCase(transport)) {
            return "\u0100";
        } else if ("Boat".equalsIgnoreCase(transport)) {
            return "\u0102";
        } else if ("Ferry".equalsIgnoreCase(transport)) {
            return "\u0226";
        } else if ("Bus".equalsIgnoreCase(transport)) {
            return "\u00c4";
        } else if ("shuttle".equalsIgnoreCase(transport)) {
            return "\ue601";
        } else if ("Car".equalsIgnoreCase(transport)) {
            return "\u1ea2";
        } else if ("Private car".equalsIgnoreCase(transport)) {
            return "\u1ea2";
        } else if ("Taxi".equalsIgnoreCase(transport)) {
            return "\u00c5";
        } else if ("Train".equalsIgnoreCase(transport)) {
            return "\u01cd";
        } else if ("accommodation".equalsIgnoreCase(transport)) {
            return "J";
        } else return "\u00cb";
    }

    /**
     * Only Plane gets the Terminal string followed by a space; every other name gets the empty
     * string.
     */
    public static final String getTerminalSuffix(String transport, Context context) {
        return "Plane".equalsIgnoreCase(transport) ? (context.getString(R.string.Terminal) + " ") : "";
    }

    /**
     * Tram and Train share the large train drawable, Boat and Ferry the ferry drawable, and Bus
     * and shuttle the large shuttle drawable. Any other name gets the plain train drawable.
     */
    public static final int getTransportDrawable(String transports) {
        if ("Tram".equalsIgnoreCase(transports)) {
            return R.drawable.train_large;
        } else if ("Plane".equalsIgnoreCase(transports)) {
            return R.drawable.air;
        } else if ("Boat".equalsIgnoreCase(transports)) {
            return R.drawable.ferry;
        } else if ("Ferry".equalsIgnoreCase(transports)) {
            return R.drawable.ferry;
        } else if ("Bus".equalsIgnoreCase(transports)) {
            return R.drawable.shuttle_large;
        } else if ("shuttle".equalsIgnoreCase(transports)) {
            return R.drawable.shuttle_large;
        } else if ("Car".equalsIgnoreCase(transports)) {
            return R.drawable.car;
        } else if ("Private car".equalsIgnoreCase(transports)) {
            return R.drawable.car_large;
        } else if ("Taxi".equalsIgnoreCase(transports)) {
            return R.drawable.taxi_large;
        } else if ("Train".equalsIgnoreCase(transports)) {
            return R.drawable.train_large;
        } else {
            return R.drawable.train;
        }
    }

    public static String ensureHttps(String url) {
        if (!AppUtils.isBlankString(url) && !url.startsWith("http")) {
            return "https://" + url;
        }
        return url;
    }

    /** The url without its "http://", as a share's caption names the site. */
    public static String keepHttpScheme(String url) {
        try {
            if (!AppUtils.isBlankString(url) && url.startsWith("http://")) {
                url = url.substring(7);
            }
        } catch (Exception e) {

        }
        return url;
    }

    /**
     * Shows the later of two times: the update time stored in preferences for the current SKU and
     * the database's own timestamp, so 2000 against 1500 uses 2000. The chosen millis are
     * formatted as a medium month and day into the resource text, and errors give the empty
     * string.
     */
    public static CharSequence getLastUpdateText(AttractionDao attractionDao) {
        String returnMessage = "";

        try {
            if (attractionDao != null && attractionDao.context != null) {
                final long dbDate = attractionDao.getUpdateTimestamp();
                Context context = attractionDao.context;
                AppPreferences preferences = AppPreferences.getInstance(context);
                SessionUtils.getInstance(context);
                // A missing preference reads as -1, so it loses to any real database time.
                final long refDate = preferences.getLong("KY_LAST_UPDATE_DATE_" + SessionUtils.getCurrentSku(), -1L);
                final long validDate = refDate > dbDate ? refDate : dbDate;

                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(validDate);
                returnMessage = context.getString(R.string.Last_update_tow_points__STRING,
                        AppUtils2.getMediumMonthDayFormat(context).format(date.getTime()));
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            returnMessage = "";
        }

        return returnMessage;
    }

    /**
     * Checks whether a map package with the given name is installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // The map library is initialized before its package manager is read, and names are
        // compared ignoring case.
        boolean installed = false;
        MapInitializer.initialize(context, true);
        final SKPackage[] installedPackages = SKPackageManager.getInstance().getInstalledPackages();
        for (SKPackage sKPackage : installedPackages) {
            if (sKPackage.getName().equalsIgnoreCase(packageName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    // ---- the names the callers use ----

    /** The text of HTML with its entities decoded. */
    public static String decodeHtml(String html) {
        return AppUtils.fromHtml(html).toString();
    }

    /**
     * Returns the same drawable as getTransportDrawable.
     */
    public static int getHeaderImage(String transport) {
        return getTransportDrawable(transport);
    }

    public static String getTerminalLabel(String transport, Context context) {
        return getTerminalSuffix(transport, context);
    }

    /**
     * Shares the cached format of getCurrencyFormat, so currencyCode matters only before any
     * format is cached.
     */
    public static NumberFormat getNumberFormat(String currencyCode, Context context) {
        return getCurrencyFormat(currencyCode, context);
    }

    /** The date of the last update of the guide's content. */
    public static CharSequence getSyncStatus(AbstractMtripActivity activity) {
        return getLastUpdateText(activity.getDatabase());
    }

    /** The guide's database file is in place. */
    public static boolean hasGuideFile(Context context, String sku) {
        return guideFolderExists(context, sku);
    }

    /** Every metro file of the open guide's city is in place. */
    public static boolean hasMetroMap(Context context) {
        // The session is set up first, so getCurrentCity reads the city of the open guide.
        SessionUtils.init(context);
        return hasMetroFiles(context, SessionUtils.getCurrentCity());
    }

    /**
     * A short toast with "{" as the icon text.
     */
    public static void showMessage(Activity activity, int message) {
        showStartToastResource(activity, message);
    }

    public static void showMessageText(Activity activity, String message) {
        showStartToast(activity, message);
    }
}
