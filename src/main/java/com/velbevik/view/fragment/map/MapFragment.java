/*
 * Hosts the explore map: it picks the online or offline map fragment, embeds it under the tag
 * CURRENT_FRAGMENT_MAP, and wires the display-option and search buttons. Search suggestions and
 * POI selections go to that content, and the child back stack is then popped. Title queries are
 * forwarded to the embedded fragment when it implements TitleListener. Every session key is built
 * from MapViewActivity's class name rather than this fragment's, matching what getActivityClass
 * returns.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.datepicker.TitleListener;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.velbevik.view.fragment.SearchResultListener;
import com.velbevik.view.map.MapViewActivity;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

public class MapFragment extends BaseMapFragment<AbstractMapFragment> implements TitleListener, SearchResultListener, PoiSelectionListener {

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The title is set only while the host is available.
        if (!isHostUnavailable()) {
            setTitleText("Map");
        }
        Context appContext = getAppContext();
        // A missing network is reported only in online mode.
        if (isOnlineMode() && !AppUtils.isNetworkAvailable(appContext)) {
            MtripUtils.showToastWithResource(getActivity(), "}", R.string.No_network_is_detected, (ViewGroup) view, 0);
        }
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.map_explorator_fragment;
    }

    @Override
    protected final AbstractMapFragment createContent() {
        // A child already held under the tag is reused, for example after the child manager
        // restored it, so a second map is never stacked on the first.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (fragment == null) {
            if (isOnlineMode()) {
                getActivity();
                // When showGoogleApiWarning returns true, no content is created and
                // BaseMapFragment then skips setupViews.
                if (AbstractMtripActivity.showGoogleApiWarning(getActivity())) {
                    return null;
                }
                fragment = new GoogleMapFragment2();
            } else {
                fragment = new ExplorationMapFragment();
            }
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // A reused fragment may already be added, in which case it is only shown; a new one is
        // added to the container.
        if (!fragment.isAdded()) {
            ft.add(R.id.map_fragment_container, fragment, "CURRENT_FRAGMENT_MAP");
        } else {
            ft.show(fragment);
        }
        ft.commit();
        // The transaction runs at once, so the content is attached before setupViews and later
        // callbacks use it.
        getChildFragmentManager().executePendingTransactions();
        return (AbstractMapFragment) fragment;
    }

    @Override
    protected final void setupViews() {
        setupDisplayOptionButton();
        getView().findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GuideNavigator.showSearch(getChildFragmentManager());
            }
        });
    }

    /**
     * This uses the same key scheme as the base class but is pinned to MapViewActivity: the key is
     * KY_CURRENT_SUBJECT_, then that class name, then an underscore and the session id.
     */
    @Override
    public final String getFormat() {
        String name = MapViewActivity.class.getName();
        SessionUtils.initSession(getAppContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getBaseUrl() {
        String name = MapViewActivity.class.getName();
        SessionUtils.initSession(getAppContext());
        return "KY_MAP_MODE_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getMessKey() {
        String name = MapViewActivity.class.getName();
        SessionUtils.initSession(getAppContext());
        return "mess_" + name + "_" + SessionUtils.getSessionId();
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
    public final String getFileName() {
        String name = MapViewActivity.class.getName();
        SessionUtils.initSession(getAppContext());
        return "id_poi_key_of_br_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getGuideName() {
        String name = MapViewActivity.class.getName();
        SessionUtils.initSession(getAppContext());
        return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getHash() {
        String name = MapViewActivity.class.getName();
        SessionUtils.initSession(getAppContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final Class getActivityClass() {
        return MapViewActivity.class;
    }

    @Override
    public final void onPoiSelected(int categoryId, int poiId, int subPoiId, String title) {
        if (this.content != null) {
            // A false result shows the outside-the-boundaries toast; the pop-back call runs either
            // way.
            if (!this.content.onOptionSelected(categoryId)) {
                MtripUtils.showToastWithResource(getAppContext(), "}", R.string.This_location_is_outside_the_map_boundaries, (ViewGroup) getView(), 0);
            }
            GuideNavigator.popBackOrContinue(getActivity(), getChildFragmentManager());
        }
    }

    @Override
    public final void onSuggestionSelected(SKSearchResult result, String query) {
        // The result goes to the content first, and then popBackOrContinue runs on the child
        // manager.
        this.content.onSearchResult(result);
        GuideNavigator.popBackOrContinue(getActivity(), getChildFragmentManager());
    }

    @Override
    public final String getQuery() {
        // The query is read from imageLoader under the session key from getMessKey, defaulting to
        // an empty string.
        return imageLoader.getString(getMessKey(), "");
    }

    @Override
    public final boolean onBackPressed() {
        // This returns the inverse of popBackOrContinue's result.
        return !GuideNavigator.popBackOrContinue(getActivity(), getChildFragmentManager());
    }

    @Override
    public final boolean onSearchRequested() {
        // Returning false leaves the search request unhandled here.
        return false;
    }

    @Override
    public final void onTitleChanged() {
        Fragment mapFragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (mapFragment != null && (mapFragment instanceof TitleListener)) {
            ((TitleListener) mapFragment).onTitleChanged();
        }
    }

    @Override
    public final boolean isEditable() {
        Fragment mapFragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        // Without an embedded map that implements TitleListener, the title is neither editable nor
        // enabled.
        return (mapFragment == null || !(mapFragment instanceof TitleListener)) ? false : ((TitleListener) mapFragment).isEditable();
    }

    @Override
    public final boolean isEnabled() {
        Fragment mapFragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        return (mapFragment == null || !(mapFragment instanceof TitleListener)) ? false : ((TitleListener) mapFragment).isEnabled();
    }
}
