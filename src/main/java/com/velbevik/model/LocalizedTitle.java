/*
 * Describes an item known by a dotted full name together with its JSON: per-language titles, a
 * list of language codes, and whether a free period covers today. Three constructors do increasing
 * work. The two-argument one parses the name, the free flag, the titles and the languages. The
 * context one sets only the titles and a resolved title. The four-argument one chains to the
 * two-argument one, then reads unlock flags from AppPreferences and records the full-version POI
 * count.
 */
package com.velbevik.model;

import android.content.Context;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalizedTitle {
    private JSONArray languages;
    public boolean isUnlocked;
    public boolean isFreeNow;
    public boolean isLoaded;
    public boolean isBundled;
    public boolean isDownloaded;
    public String localizedTitle;
    /**
     * Language-code-to-title map from the JSON "titles" key; null when built without JSON, in
     * which case getTitle falls back to the short name.
     */
    private JSONObject titles;
    public String simpleName;
    private String fullName;

    public LocalizedTitle() {
        super();
        this.isLoaded = false;
        this.isDownloaded = false;
    }

    public LocalizedTitle(final String fullName, final JSONObject jsonObject) {
        super();
        this.isLoaded = false;
        this.isDownloaded = false;
        if (jsonObject != null) {
            this.fullName = fullName;
            // The short name is the text after the last dot, e.g. "a.b.Rome" gives "Rome"; with no
            // dot, or a dot only at index 0, the full name is kept.
            final int lastIndex = fullName.lastIndexOf(".");
            if (lastIndex > 0) {
                this.simpleName = fullName.substring(lastIndex + 1, fullName.length());
            }
            else {
                this.simpleName = fullName;
            }
            this.isFreeNow = isCurrentlyFree(jsonObject);
            this.titles = jsonObject.optJSONObject("titles");
            this.languages = jsonObject.optJSONArray("languages");
        }
    }

    public LocalizedTitle(final String fullName, final JSONObject jsonObject, final Context context) {
        super();
        this.isLoaded = false;
        this.isDownloaded = false;
        if (jsonObject != null) {
            this.fullName = fullName;
            // With no dot, lastIndexOf is -1, so the substring starts at 0 and keeps the whole
            // name; this constructor sets neither languages nor isFreeNow.
            this.simpleName = fullName.substring(fullName.lastIndexOf(".") + 1, fullName.length());
            this.titles = jsonObject.optJSONObject("titles");
            this.localizedTitle = this.getTitle(context);
        }
    }

    /**
     * The byte parameter only tells this signature apart from the others; it is never read.
     */
    public LocalizedTitle(final String fullName, final JSONObject jsonObject, final Context context, final byte unused) {
        this(fullName, jsonObject);
        this.isBundled = AppPreferences.isLocatePrivatePoi(fullName, context);
        // Bundled items count as unlocked even when neither preference flag is set.
        this.isUnlocked = AppPreferences.isListPoiAroundMe(fullName, context) || AppPreferences.isAlwaysShowAccommodation(fullName, context) || this.isBundled;
        this.localizedTitle = this.getTitle(context);
        // optInt yields 0 when "nb_pois_full_version" is missing.
        AppPreferences.updateFullVersionPoiCount(AppUtils2.defaultIfEmpty(this.fullName, ""), jsonObject.optInt("nb_pois_full_version"), context);
    }

    public final String getTitle(final Context context) {
        return this.getTitle(AppPreferences.getLocale(context).getLanguage());
    }

    public final String getTitle(final String language) {
        while (true) {
            try {
                final String title = this.titles.optString(language);
                if (!AppUtils.isBlankString(title)) {
                    return title;
                }
                // A blank title for the requested language falls back to English, and a blank
                // English title falls back to the short name.
                final String englishTitle = this.titles.optString("en");
                if (AppUtils.isBlankString(englishTitle)) {
                    return this.extractName();
                }
                return englishTitle;
            }
            catch (Exception ex) {
                AppUtils.logException(ex, false);
                return this.extractName();
            }
        }
    }

    private String extractName() {
        String substring = "";
        if (!AppUtils.isBlankString(this.fullName)) {
            try {
                substring = this.fullName.substring(this.fullName.lastIndexOf(".") + 1, this.fullName.length());
            }
            catch (Exception ex) {
                AppUtils.logException(ex, false);
                substring = "";
            }
        }
        return substring;
    }

    public final String getBaseName() {
        return AppUtils2.defaultIfEmpty(this.fullName, "");
    }

    private static boolean isCurrentlyFree(final JSONObject jsonObject) {
        boolean free;
        final boolean defaultFree = free = false;
        if (jsonObject != null) {
            try {
                free = defaultFree;
                if (jsonObject.optBoolean("free")) {
                    // Free only if "free" is true and today, truncated to the day, lies within the
                    // start and end days inclusive: with a start on the 10th and an end on the
                    // 12th, the 12th counts and the 13th does not. Both dates come from int fields
                    // through AppUtils2.getTimeMillis, and a missing field reads as 0.
                    final Date truncateDateToDay = AppUtils2.truncateDateToDay(new Date());
                    free = defaultFree;
                    if (!truncateDateToDay.before(AppUtils2.truncateDateToDay(new Date(AppUtils2.getTimeMillis(jsonObject.optInt("free_start_date"), false))))) {
                        if (truncateDateToDay.after(AppUtils2.truncateDateToDay(new Date(AppUtils2.getTimeMillis(jsonObject.optInt("free_end_date"), false))))) {
                            free = defaultFree;
                        }
                        else {
                            free = true;
                        }
                    }
                }
            }
            catch (Exception ex) {
                AppUtils.logException(ex, false);
                free = defaultFree;
            }
        }
        return free;
    }

    public final ArrayList<String> getLanguages() {
        final ArrayList<String> list = new ArrayList<String>();
        if (this.languages != null) {
            for (int length = this.languages.length(), i = 0; i < length; ++i) {
                list.add(this.languages.optString(i));
            }
        }
        return list;
    }

    public final boolean equals(final Object o) {
        // Two titles match when their short names are equal ignoring case, or both are null; other
        // types fall back to Object.equals.
        return o != null && ((o instanceof LocalizedTitle) ? (((LocalizedTitle)o).simpleName == null ? this.simpleName == null : ((LocalizedTitle)o).simpleName.equalsIgnoreCase(this.simpleName)) : super.equals(o));
    }
}
