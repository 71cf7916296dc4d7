/*
 * HTML poi page opened from a trip. It reads pois through a PoiCursorSource, and after the base
 * location check it opens the trip list. Its format, extra-state, guide name, hash and tag keys
 * append the GuideHtmlPoiTripActivity class name, so each differs from the base key. getPoiClass
 * picks TripMapActivity in map mode and TripActivity otherwise.
 */
package com.velbevik.view.poi;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.PoiCursorSource;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.trip.TripActivity;

public class GuideHtmlUserPoiRelatedFromTripActivity extends AbstractGuideHtmlPoiActivity {


    @Override
    public final CursorSource createDataSource() {
        return new PoiCursorSource();
    }


    @Override
    public final void onLocationCheckRequired() {
        super.onLocationCheckRequired();
        GuideNavigator.getInstance().openTripList(this, true);
    }


    @Override
    public final String getFormat() {
        return super.getFormat() + GuideHtmlPoiTripActivity.class.getName();
    }


    @Override
    public final String getBaseUrl() {
        // Built only from fixed text and two class names, without super.getBaseUrl().
        return "KY_MAP_MODE_" + TripMapActivity.class.getName() + GuideHtmlPoiTripActivity.class.getName();
    }


    @Override
    public final String getFileName() {
        return "id_poi_key_of_br_" + TripActivity.class.getName() + GuideHtmlPoiTripActivity.class.getName();
    }


    @Override
    protected final Object getExtraState() {
        return settings.getInt("ID_SHARE_POI" + GuideHtmlPoiTripActivity.class.getName());
    }


    @Override
    public final String getGuideName() {
        return super.getGuideName() + GuideHtmlPoiTripActivity.class.getName();
    }


    @Override
    public final String getHash() {
        return super.getHash() + GuideHtmlPoiTripActivity.class.getName();
    }


    @Override
    protected final Class<?> getPoiClass() {
        return isMapModeEnabled() ? TripMapActivity.class : TripActivity.class;
    }


    @Override
    public final String tagKey() {
        return super.tagKey() + GuideHtmlPoiTripActivity.class.getName();
    }
}
