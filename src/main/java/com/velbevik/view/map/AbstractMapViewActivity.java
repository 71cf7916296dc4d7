/*
 * Serves as the base for map screens, generic over the map fragment type each screen creates.
 * onSetup sets the layout from getLayoutRes, gets the fragment from createMapFragment, and calls
 * initMapViews only when a fragment was returned, so subclasses can decline to build views when no
 * map is available. Preference key builders combine getSubjectClass with the guide folder, and the
 * date, country, guide and email keys return null here for subclasses to supply. Route-start
 * results from other screens and int results are passed on to navigation or to the map fragment.
 */
package com.velbevik.view.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.RouteType;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.IntResultListener;
import com.velbevik.view.fragment.map.AbstractMapFragment;
import com.reor_global.barbados.guide.R;

public abstract class AbstractMapViewActivity<T extends AbstractMapFragment> extends AbstractFacebookActivity
        implements PageUrlSource, IntResultListener
{
    protected T mapFragment;

    protected abstract int getLayoutRes();

    protected abstract void initMapViews();

    protected abstract T createMapFragment();

    /**
     * Builds per-class map preference keys; for example latitudeKey("home", Foo.class) gives
     * "latitude_" + Foo's full class name + "_home".
     */
    public static String latitudeKey(String suffix, Class cls)
    {
        return "latitude_" + cls.getName() + "_" + suffix;
    }

    public static String longitudeKey(String suffix, Class cls)
    {
        return "longitude_" + cls.getName() + "_" + suffix;
    }

    public static String zoomLevelKey(String suffix, Class cls)
    {
        return "zoomLevel_" + cls.getName() + "_" + suffix;
    }


    @Override
    public void onLocationResult(int requestCode, int resultCode, Location location)
    {
    }



    @Override
    protected void onSetup(Bundle savedInstanceState)
    {
        super.onSetup(savedInstanceState);
        // Logs the concrete class for debugging.
        new DebugLog("getViewLayoutRessId " + getClass().toString());
        setContentView(getLayoutRes());
        mapFragment = createMapFragment();

        if (mapFragment != null)
        {
            // Views are wired only when a fragment exists, so initMapViews can rely on mapFragment
            // not being null.
            initMapViews();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cleared so that onResult ignores results that arrive after destruction.
        mapFragment = null;
    }

    @Override
    public final void onWirelessSettingsReturn()
    {
        super.onWirelessSettingsReturn();
        // After the user returns from wireless settings, the guide asset is copied into the guide
        // folder when it is missing.
        SessionUtils.init(getApplicationContext());
        MtripDataHandlerHelper.copyAssetIfMissing(this, SessionUtils.getGuideFolder(),
                SessionUtils.getDefaultResource(getApplicationContext()), SessionUtils.getAssetName(getApplicationContext()));
    }

    @Override
    public final void onPermissionGranted()
    {
        MtripUtils.showStartToastResource(this, R.string.Download_finish);
    }

    /**
     * The map screens show Google's map where the device has Google Maps, the offline map
     * otherwise.
     */
    protected final boolean useGoogleMap()
    {
        return AppUtils.hasGoogleMaps(getApplicationContext());
    }

    /**
     * Defaults to the runtime class, so each concrete screen gets its own preference keys; a
     * subclass can override it to share keys with another screen.
     */
    public Class getSubjectClass()
    {
        return getClass();
    }

    @Override
    public String getFormat()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getBaseUrl()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_MAP_MODE_" + key + "_" + SessionUtils.getGuideFolder();
    }

    public String getMessageKey()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "mess_" + key + "_" + SessionUtils.getGuideFolder();
    }

    /**
     * Returns null; screens that store date ranges override it.
     */
    public String getStartDateKey()
    {
        return null;
    }

    public String getEndDateKey()
    {
        return null;
    }

    @Override
    public String getCountry()
    {
        return null;
    }

    @Override
    public String getGuideId()
    {
        return null;
    }

    @Override
    public String getEmail()
    {
        return null;
    }

    public String getSelectionKey()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "current_selection_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getFileName()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "id_poi_key_of_br_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getGuideName()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "CURRENT_POSITION_POI_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    public String getHash()
    {
        String key = getSubjectClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + key + "_" + SessionUtils.getGuideFolder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            // Handles only the two route-start request codes; other results go straight to the
            // superclass, which is called for every result.
            switch (requestCode)
            {
                case 645:
                case 923:
                    // -500.0 is used when an extra is absent; the point is then saved with the end
                    // point id from preferences and the routing map is opened.
                    double lat = data.getDoubleExtra("start_lat", -500.0);
                    double lon = data.getDoubleExtra("start_lon", -500.0);
                    final org.mapsforge.a.a.a_2 point = new org.mapsforge.a.a.a_2(lat, lon);
                    int poiId = AppPreferences.getEndPoiId(getApplicationContext());
                    GuideNavigator.getInstance().saveLocationAndOpenMap(poiId, point, RouteType.ROUTAGE, this);
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected ImageLoader createUiComponent()
    {
        int loadingColor = AppUtils.getColor(getApplicationContext(), R.color.white);
        return new ImageLoader(loadingColor);
    }

    @Override
    public final void onResult(int idPoi)
    {
        // Results are dropped when no fragment exists, which happens before setup, after
        // destruction, or when createMapFragment returned null.
        if (mapFragment != null)
        {
            mapFragment.onResult(idPoi);
        }
    }
}
