/*
 * Hosts the POI search screen and keeps its search state in the activity's settings store. The
 * keys are built from the runtime class name and the current session key. onSetup clears any old
 * state, and so does a location check before it opens the guide. Choosing a POI stores its
 * subject, guide, category and query text, then opens the HTML POI search page. Choosing a map
 * suggestion switches the map mode to streets, opens exploration and records a street entry. The
 * PageUrlSource getters return these session-scoped keys, null, or the stored query.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.enums.RouteType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.SearchResultListener;
import com.velbevik.view.fragment.dialog.CategoryDialog;
import com.velbevik.view.fragment.dialog.CategoryListener;
import com.velbevik.view.fragment.dialog.LocationActionListener;
import com.velbevik.view.fragment.dialog.SubjectSelectListener;
import com.velbevik.view.poi.GuideHtmlPoiSearchActivity;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

public class MoreSearchPoiListActivity extends AbstractMtripActivity implements PageUrlSource, SearchResultListener, CategoryListener, SubjectSelectListener, LocationActionListener {

    @Override
    public final void onLocationResult(final int requestCode, final int resultCode, final Location location) {

    }

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
    }

    @Override
    public final void onLocationCheckRequired() {
        // Clears the whole search state, including the street entry and map mode, before leaving
        // for the guide.
        saveSearchState(false, -1, true, false, "");

        final GuideNavigator currentInstance = GuideNavigator.getInstance();
        currentInstance.openGuide(this);
    }

    @Override
    protected final void onSetup(final Bundle savedConfiguration) {
        super.onSetup(savedConfiguration);
        trackScreenIfEnabled("Search", true);
        setContentView(R.layout.more_search_poi_list_activity);
        // Each setup starts from a cleared state, so getQuery returns "" until a new selection
        // saves a message.
        saveSearchState(false, -1, true, true, "");
    }

    /**
     * With doSave true, it records the POI flag and then takes one of two paths. A route start
     * (isRouteStarted) sets the street entry and street-map flag and removes the POI-detail flag.
     * Otherwise it sets the POI-detail flag and the POI id, removing the street-map flag. Either
     * way it stores mess. With doSave false, it removes all five keys and, when isRouteStarted,
     * resets the street entry to -1 and the map mode. Example: onSetup's call (false, -1, true,
     * true, "") takes the reset path, where isPoi and mess are not used.
     */
    private void saveSearchState(final boolean doSave, final int pathId, final boolean isRouteStarted, final boolean isPoi, final String mess) {
        if (doSave) {
            settings.putBoolean("KY_IS_POI_SEARCH", isPoi);
            if (isRouteStarted) {
                AppPreferences.setStreetUserEntry(pathId, getApplicationContext());
            }
            if (isRouteStarted) {
                settings.putBoolean("is_street_map_open_in_search", true);
                settings.remove("is_poi_detail_open_in_search");
            } else {
                settings.putBoolean("is_poi_detail_open_in_search", true);
                settings.remove("is_street_map_open_in_search");
                settings.putInt("id_poi_key_of_search", pathId);
            }
            settings.putString(getMessageKey(), mess);
        } else {
            if (isRouteStarted) {
                AppPreferences.setStreetUserEntry(-1, getApplicationContext());
                AppPreferences.setMapMode(2, -1, getApplicationContext());
            }
            // The message key includes the session key, so only this session's entry is removed.
            settings.removeAll(new String[]{"KY_IS_POI_SEARCH", "is_poi_detail_open_in_search", "id_poi_key_of_search", getMessageKey(), "is_street_map_open_in_search"});
        }
    }

    @Override
    public final void onWirelessSettingsReturn() {
        super.onWirelessSettingsReturn();

        // SessionUtils is initialised before the session key, user name and token are read for the
        // trip sync that runs after returning from wireless settings.
        SessionUtils.init(getApplicationContext());
        MtripDataHandlerHelper.syncTrip(this, SessionUtils.getSessionKey(), SessionUtils.getUserName(getApplicationContext()), SessionUtils.getUserToken(getApplicationContext()));
    }

    @Override
    public final void onPrimaryAction() {
        ((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchPoiFragment)).refreshPages();
    }

    @Override
    public final void onSecondaryAction() {

    }

    @Override
    public final void onPoiSelected(final int subjectIndex, final int guideId, final int categoryId, final String message) {
        // Saved as a POI result (isRouteStarted false), so the subject index is also stored as the
        // POI id. The same values then go under the session-scoped keys from getFileName,
        // getGuideName and getFormat.
        saveSearchState(true, subjectIndex, false, true, message);
        settings.putInt(getFileName(), subjectIndex);
        settings.putInt(getGuideName(), guideId);
        settings.putInt(getFormat(), categoryId);
        settings.putString(getMessageKey(), message);
        final GuideNavigator currentInstance = GuideNavigator.getInstance();
        currentInstance.openHtmlPoi(this, GuideHtmlPoiSearchActivity.class);
    }

    @Override
    public final void onSuggestionSelected(final SKSearchResult result, final String message) {
        final GuideNavigator currentInstance = GuideNavigator.getInstance();
        AppPreferences.setMapMode(2, RouteType.STREETS.value, getApplicationContext());
        currentInstance.openExploration(this);
        // The suggestion's long id is narrowed to int and saved as a street entry, which sets the
        // street-map flag and removes the POI-detail flag.
        saveSearchState(true, (int) result.getId(), true, false, message);
    }

    @Override
    public final String getQuery() {
        // Returns "" when no query is stored, for example right after onSetup cleared the state.
        return settings.getString(getMessageKey(), "");
    }

    @Override
    public final String getCountry() {
        return null;
    }

    @Override
    public final String getGuideId() {
        return null;
    }

    @Override
    public final String getEmail() {
        return null;
    }

    @Override
    public final String getBaseUrl() {
        // Every key getter builds prefix + runtime class name + "_" + session key, such as
        // "KY_MAP_MODE_<class>_<session>", so stored values are separate per session and per
        // concrete class.
        final String id = getClass().getName();
        // SessionUtils is initialised on every call before the session key is read, so each getter
        // works even before anything else has initialised it.
        SessionUtils.init(getApplicationContext());
        return "KY_MAP_MODE_" + id + "_" + SessionUtils.getSessionKey();

    }

    private String getMessageKey() {
        final String id = getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "mess_" + id + "_" + SessionUtils.getSessionKey();
    }

    @Override
    public final String getFileName() {
        final String id = getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "id_poi_key_of_br_" + id + "_" + SessionUtils.getSessionKey();

    }

    @Override
    public final String getGuideName() {
        final String id = getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "CURRENT_POSITION_POI_" + id + "_" + SessionUtils.getSessionKey();
    }

    @Override
    public final String getFormat() {
        final String id = getClass().getName();
        SessionUtils.init(getApplicationContext());
        // The "_" is appended separately here, giving the same key shape as the other getters.
        return "KY_CURRENT_SUBJECT" + "_" + id + "_" + SessionUtils.getSessionKey();

    }

    @Override
    public final String getHash() {

        return null;
    }

    @Override
    public final void onItemSelected(final int index) {
        // The selected list index is handed to the category dialog, whose choice comes back
        // through onCategorySelected.
        CategoryDialog.show2(getSupportFragmentManager(), index);
    }

    @Override
    public final void onCategorySelected(final int subjectId, final int categoryId) {
        final GuideNavigator currentInstance = GuideNavigator.getInstance();
        currentInstance.showSelectionDialog(-1, subjectId, categoryId, -1, getSupportFragmentManager());
    }
}
