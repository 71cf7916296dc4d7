/*
 * Lists points of interest near a given geographic point, with BasePoiListFragment handling the
 * list itself. newInstance packs the subject, POI key, subject symbol and optional latitude and
 * longitude into the arguments. onCreate unpacks the POI id and rebuilds the point, which
 * createProvider then hands to AroundMeQuery, and onViewCreated restores currentSubject. Opening a
 * row records the POI key, position and subject in prefs under names scoped to
 * GuideHtmlPoiNearByActivity and the session, then opens that activity.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AroundMeQuery;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.poi.GuideHtmlPoiNearByActivity;

import org.mapsforge.a.a.a_2;

public final class PoiNearByFragment extends BasePoiListFragment {
    private int poiId;
    /**
     * Null unless the arguments carried a latitude; createProvider passes whatever value is held
     * here when it runs.
     */
    private a_2 provider;

    /**
     * @param currentSubject current subject.
     * @param idPoiKeyOfTrip id poi key of trip.
     * @param geoPoint       geo point.
     * @param subjectSymbole subject symbole.
     *
     * @return {@link PoiNearByFragment}
     */
    public static PoiNearByFragment newInstance(int currentSubject, a_2 geoPoint, int idPoiKeyOfTrip,
                                                String subjectSymbole) {
        PoiNearByFragment frg = new PoiNearByFragment();

        Bundle args = new Bundle();
        args.putInt("KY_CURRENT_SUBJECT", currentSubject);
        args.putInt("ID_POI_KEY", idPoiKeyOfTrip);
        args.putString("SUBJECT_SYMBOLE", subjectSymbole);
        // Coordinates are written only for a non-null point, and onCreate checks for the latitude
        // key to tell whether a point was given.
        if (geoPoint != null) {
            args.putDouble("com.velbevik.osm.views.latitude", geoPoint.getLatitude());
            args.putDouble("com.velbevik.osm.views.longitude", geoPoint.getLongitude());
        }
        frg.setArguments(args);

        return frg;
    }


    @Override
    protected AroundMeQuery createProvider() {
        // Uses the stored point and POI id, with 1 as the third argument, where AroundMeFragment
        // passes the session location, -1 and 0.
        return new AroundMeQuery(provider, poiId, 1);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();

            if (args != null) {
                poiId = args.getInt("ID_POI_KEY");
                // Without the latitude key, provider stays null.
                if (args.containsKey("com.velbevik.osm.views.latitude")) {
                    this.provider = new a_2(
                            args.getDouble("com.velbevik.osm.views.latitude"),
                            args.getDouble("com.velbevik.osm.views.longitude"));
                }
            }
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
    protected void openPoiActivity(int idKey, int position) {
        final PageUrlSource source = getPageSource();
        if (source != null) {
            prefs.setBoolean(source.getHash(), true);
        }

        final String hash = GuideHtmlPoiNearByActivity.class.getName();
        SessionUtils.init(getAppContext());
        // The session key is read once and reused for all three pref names.
        final String session = SessionUtils.currentKey();

        // The POI key stored is the poiId taken from the arguments.
        prefs.setInt("id_poi_key_of_br_" + hash + "_" + session, poiId);
        prefs.setInt("CURRENT_POSITION_POI_" + hash + "_" + session, position);
        prefs.setInt("KY_CURRENT_SUBJECT_" + hash + "_" + session, currentSubject);

        GuideNavigator.getInstance().openHtmlPoi(getActivity(), GuideHtmlPoiNearByActivity.class);
    }

    @Override
    public boolean isConnected() {
        // Always false, whereas AroundMeFragment reports whether compass and location are
        // available.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            currentSubject = args.getInt("KY_CURRENT_SUBJECT");
        }

    }

}
