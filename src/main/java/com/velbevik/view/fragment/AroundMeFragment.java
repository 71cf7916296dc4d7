/*
 * Shows the points of interest around the session's current location, with BasePoiListFragment
 * handling the list itself. newInstance stores the subject and subject symbol in the arguments,
 * and onViewCreated restores currentSubject from them. onActivityCreated checks compass and
 * location availability, then asks the base class to load the list for the session's location.
 * Opening a row writes the POI key, position and subject into prefs under names scoped to
 * GuideHtmlPoiAroundMeActivity and the current session key, then opens that activity.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.session.AppContext;
import com.velbevik.storage.AroundMeQuery;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.poi.GuideHtmlPoiAroundMeActivity;

import org.mapsforge.a.a.a_2;

public final class AroundMeFragment extends BasePoiListFragment {
    /**
     * Set in onActivityCreated from AppUtils.hasCompassAndLocation and returned by isConnected; it
     * is false until then.
     */
    private boolean connected;

    /**
     * @param currentSubject current subject
     * @param subjectSymbole subject symbol
     *
     * @return fragment
     */
    public static AroundMeFragment newInstance(int currentSubject, String subjectSymbole) {
        final AroundMeFragment frg = new AroundMeFragment();

        final Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", currentSubject);
        args.putString("SUBJECT_SYMBOLE", subjectSymbole);

        frg.setArguments(args);

        return frg;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();

        if (args != null) {
            currentSubject = args.getInt("KY_CURRENT_SUBJECT");
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        connected = AppUtils.hasCompassAndLocation(getAppContext());
        super.loadPoiList(-1, -1, AppContext.getInstance().location);

    }

    @Override
    protected AroundMeQuery createProvider() {
        // The query is built from the session's location at the moment the provider is created,
        // with -1 and 0 as its last two arguments; PoiNearByFragment passes its own point, POI id
        // and 1 instead.
        return new AroundMeQuery(new a_2(AppContext.getInstance().location), -1, 0);
    }

    @Override
    String getSubjectSymbol() {
        final Bundle args = getArguments();
        return args != null ? args.getString("SUBJECT_SYMBOLE") : null;
    }


    @Override
    public boolean isSearchable() {
        return true;
    }

    @Override
    protected void openPoiActivity(int poiKey, int position) {
        // When a page source exists, it is marked in prefs as true under its hash.
        final PageUrlSource source = getPageSource();
         if (source != null) {
            prefs.setBoolean(source.getHash(), true);
         }
        // Each pref name joins a fixed prefix, the detail activity's class name and the current
        // session key, so the values are scoped to that activity and session; SessionUtils.init
        // runs before each currentKey read.
        String hash = GuideHtmlPoiAroundMeActivity.class.getName();
        SessionUtils.init(getAppContext());

        prefs.setInt("id_poi_key_of_br_" + hash + "_" + SessionUtils.currentKey(), poiKey);

        hash = GuideHtmlPoiAroundMeActivity.class.getName();
        SessionUtils.init(getAppContext());

        prefs.setInt("CURRENT_POSITION_POI_" + hash + "_" + SessionUtils.currentKey(), position);

        hash = GuideHtmlPoiAroundMeActivity.class.getName();
        SessionUtils.init(getAppContext());

        // The subject is read from the arguments here, not from the currentSubject field.
        prefs.setInt("KY_CURRENT_SUBJECT_" + hash + "_" + SessionUtils.currentKey(),
                getArguments().getInt("KY_CURRENT_SUBJECT"));

        GuideNavigator.getInstance().openHtmlPoi(getActivity(), GuideHtmlPoiAroundMeActivity.class);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }


}
