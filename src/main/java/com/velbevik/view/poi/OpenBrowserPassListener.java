/*
 * Opens the skip-line page for the current poi. Before starting GuideHtmlPoiBrowserPassActivity,
 * it stores that page's start state in preferences: pager on, map mode off, this poi's dbId, and
 * position 0. The current activity's intent is passed as the parent.
 */
package com.velbevik.view.poi;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.util.SessionUtils;

final class OpenBrowserPassListener implements View.OnClickListener {
    final PoiDetailFragment owner;
    OpenBrowserPassListener(PoiDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        String str = GuideHtmlPoiBrowserPassActivity.class.getName();
        SessionUtils.init(owner.getContext());
        String sessionID = SessionUtils.getSessionId();
        // Each key ends with this suffix, for example "KY_MAP_MODE_" + the class name + "_" + the
        // session id. The opened activity must build the same suffix to find its values.
        String genKey = str+"_"+sessionID;
        owner.appPrefs.setBoolean("KY_HAS_VIEW_PAGER"+"_"+genKey, true);
        owner.appPrefs.setBoolean("KY_MAP_MODE"+"_"+genKey, false);
        owner.appPrefs.setInt("id_poi_key_of_br"+"_"+genKey, owner.poi.dbId);
        owner.appPrefs.setInt("CURRENT_POSITION_POI"+"_"+genKey, 0);
        GuideNavigator.getInstance().openHtmlPoiWithParent(owner.getActivity(), GuideHtmlPoiBrowserPassActivity.class, owner.getActivity().getIntent());
    }
}
