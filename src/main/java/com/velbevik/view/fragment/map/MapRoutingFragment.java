/*
 * Hosts the routing map: it embeds an offline navigation map fragment under the tag
 * CURRENT_FRAGMENT_MAP, highlights the toolbar's map tab, and wires the search and display-option
 * buttons. In online mode with no existing child it creates no content, so setupViews is skipped
 * and content stays null. A page action or close with id 645 resets the content. Search and POI
 * results go to the content, and the child back stack is then popped.
 */
package com.velbevik.view.fragment.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.velbevik.view.fragment.SearchResultListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.fragment.dialog.RoutingOptionsListener;
import com.velbevik.view.map.MapViewActivity;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

public class MapRoutingFragment extends BaseMapFragment<AbstractMapFragment> implements SearchResultListener, PageActionListener, RoutingOptionsListener, PoiSelectionListener {

    @Override
    protected final int getLayoutResId() {
        return R.layout.map_routing_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    protected final AbstractMapFragment createContent() {
        // A fragment already held under the tag is reused whatever the mode.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (fragment == null) {
            if (isOnlineMode()) {
                return null;
            }
            fragment = new MapNavigationFragment();
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(R.id.map_fragment_container, fragment, "CURRENT_FRAGMENT_MAP");
        } else {
            ft.show(fragment);
        }
        ft.commit();
        // The transaction is executed at once, so the content is attached before setupViews runs.
        getChildFragmentManager().executePendingTransactions();
        return (AbstractMapFragment) fragment;
    }

    @Override
    protected final void setupViews() {
        setupDisplayOptionButton();
        ((ToolBarFragment) getChildFragmentManager().findFragmentById(R.id.toolbarFragment)).highlightTab(R.id.mapRL);
        getView().findViewById(R.id.searchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GuideNavigator.showSearch(getChildFragmentManager());
            }
        });
    }

    @Override
    public final Class getActivityClass() {
        // Keys from the base getters therefore use MapViewActivity's name, the same names as in
        // MapFragment.
        return MapViewActivity.class;
    }

    @Override
    public final void onPageClosed(int pageId) {
        // Both a close and an action with id 645 reset the content.
        if (pageId == 645) {
            this.content.onReset();
        }
    }

    /**
     * Selections are not handled here, unlike SettingsFragment, which forwards them to the
     * activity.
     */
    @Override
    public final void onPageSelected(int pageId, String path) {
    }

    @Override
    public final void onPageAction(int actionId, String title) {
        if (actionId == 645) {
            this.content.onReset();
        }
    }

    @Override
    public final void onPoiSelected(int categoryId, int poiId, int subPoiId, String title) {
        if (this.content != null) {
            if (!this.content.onOptionSelected(categoryId)) {
                MtripUtils.showToastWithResource(getActivity(), "}", R.string.This_location_is_outside_the_map_boundaries, (ViewGroup) getView(), 0);
            }
            GuideNavigator.popBackOrContinue(getActivity(), getChildFragmentManager());
        }
    }

    @Override
    public final void onSuggestionSelected(SKSearchResult result, String query) {
        this.content.onSearchResult(result);
        GuideNavigator.popBackOrContinue(getActivity(), getChildFragmentManager());
    }

    @Override
    public final String getQuery() {
        return imageLoader.getString(getMessKey(), "");
    }

    @Override
    public final void refresh() {
        // Unlike the base version, this skips the host check and only requires content.
        if (this.content != null) {
            this.content.onVisibilityChanged(false);
        }
    }

    @Override
    public final void onShowFavoritesChanged(boolean showFavorite) {
        if (this.content != null) {
            this.content.onVisibilityChanged(showFavorite);
        }
    }

    @Override
    public final boolean onBackPressed() {
        // This inverts popBackOrContinue's result, as MapFragment does.
        return !GuideNavigator.popBackOrContinue(getActivity(), getChildFragmentManager());
    }

    @Override
    public final boolean onSearchRequested() {
        return false;
    }
}
