/*
 * Base for the map screens: it inflates the subclass layout, asks the subclass for the map content
 * fragment, and wires up the views only when content exists. The content lives from onViewCreated
 * until onDestroyView and receives visibility and category results, each call skipped while the
 * content is null. The PageUrlSource getters build string keys from a prefix, the class name from
 * getActivityClass and the current session id, so keys differ per screen and per session. Country,
 * guide id and email are null.
 */
package com.velbevik.view.fragment.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.fragment.BaseMtripFragment;
import com.velbevik.view.fragment.IntResultListener;
import com.velbevik.view.fragment.dialog.RoutingOptionsFragment;
import com.velbevik.view.fragment.dialog.RoutingOptionsListener;
import com.reor_global.barbados.guide.R;

public abstract class BaseMapFragment<T extends AbstractMapFragment> extends BaseMtripFragment implements PageUrlSource, IntResultListener, RoutingOptionsListener {
    /**
     * This field is set in onViewCreated and cleared in onDestroyView; it is also null when
     * createContent returns nothing, so every use must check it.
     */
    protected T content;

    protected abstract T createContent();

    protected abstract int getLayoutResId();

    protected abstract void setupViews();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        new DebugLog("onCreateView.inflate " + getClass().toString());
        return layoutInflater.inflate(getLayoutResId(), viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        new DebugLog("getViewLayoutRessId " + getClass().toString());
        super.onViewCreated(view, bundle);
        // A null content skips setupViews, leaving the screen's buttons without listeners.
        this.content = createContent();
        if (this.content != null) {
            setupViews();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.content = null;
    }

    /**
     * By default this is the runtime class; the key getters below use its name, so overriding it
     * changes every key.
     */
    public Class getActivityClass() {
        return getClass();
    }

    /**
     * The map screens show Google's map, online, where the device has Google Maps, and the
     * offline map otherwise.
     */
    protected final boolean isOnlineMode() {
        return AppUtils.hasGoogleMaps(getAppContext());
    }

    /**
     * Shows the title in the host's title bar.
     */
    protected final void setTitleText(String title) {
        getActivity().setTitle(title);
    }

    protected final void setupDisplayOptionButton() {
        // This needs the fragment's view to exist, so it can only be called from setupViews or
        // later.
        getView().findViewById(R.id.displayOptionMapBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                RoutingOptionsFragment.showDialog(getChildFragmentManager());
            }
        });
    }

    @Override
    public String getFormat() {
        String className = getActivityClass().getName();
        // The session is initialised before its id is read. Example: for class a.B and session id
        // 7 the key is KY_CURRENT_SUBJECT_a.B_7.
        SessionUtils.initSession(getAppContext());
        return "KY_CURRENT_SUBJECT_" + className + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getBaseUrl() {
        String className = getActivityClass().getName();
        SessionUtils.initSession(getAppContext());
        return "KY_MAP_MODE_" + className + "_" + SessionUtils.getSessionId();
    }

    public String getMessKey() {
        String className = getActivityClass().getName();
        SessionUtils.initSession(getAppContext());
        return "mess_" + className + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public String getGuideId() {
        return null;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getFileName() {
        String className = getActivityClass().getName();
        SessionUtils.initSession(getAppContext());
        return "id_poi_key_of_br_" + className + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getGuideName() {
        String className = getActivityClass().getName();
        SessionUtils.initSession(getAppContext());
        return "CURRENT_POSITION_POI_" + className + "_" + SessionUtils.getSessionId();
    }

    @Override
    public String getHash() {
        String className = getActivityClass().getName();
        SessionUtils.initSession(getAppContext());
        return "KY_HAS_VIEW_PAGER_" + className + "_" + SessionUtils.getSessionId();
    }

    @Override
    public void refresh() {
        // A plain refresh passes false to onVisibilityChanged; nothing happens while the host is
        // unavailable or there is no content.
        if (!isHostUnavailable() && this.content != null) {
            this.content.onVisibilityChanged(false);
        }
    }

    @Override
    public void onShowFavoritesChanged(boolean showFavorite) {
        if (!isHostUnavailable() && this.content != null) {
            this.content.onVisibilityChanged(showFavorite);
        }
    }

    @Override
    public final void onResult(int categoryId) {
        // Unlike refresh, this only needs content and does not check the host.
        if (this.content != null) {
            this.content.onResult(categoryId);
        }
    }
}
