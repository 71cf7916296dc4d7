/*
 * Shows a single POI, picture or trip-journal entry on a Google map with a custom info window.
 * loadMapSettings resolves the mode and the poi from the fragment arguments or, when there are
 * none, from the activity intent. notifyHost turns that poi into one marker whose snippet packs
 * its fields as comma-separated text, then opens the info window. The adapter from
 * createInfoWindowAdapter splits the snippet back apart to choose and fill a picture or POI
 * balloon. saveMapState centres the camera on coordinates taken from intent extras.
 */
package com.velbevik.view.fragment.map;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.enums.RouteType;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.FontLoader;
import com.velbevik.view.component.RatingTextView;
import com.reor_global.barbados.guide.R;

public final class GooglePoiMapFragment extends AbstractGoogleMapFragment {

    /**
     * Both fields are set by loadMapSettings and read by notifyHost. mode also decides the
     * snippet's seventh field.
     */
    private RouteType mode;
    private Poi poi;

    @Override
    protected final int getLayoutId() {
        return R.layout.map_view_google;
    }

    @Override
    protected final void hideZoomButtons(View view) {

    }

    @Override
    protected final boolean loadMapSettings() {

        // -10 is used when neither the arguments nor the intent carry ID_POI_KEY.
        int poiId = -10;

        Bundle b = getArguments();
        // Fragment arguments take precedence. The intent branch below repeats the same selection
        // using intent extras.
        if (b != null) {
            boolean isPicture = b.getBoolean("is_picture", false);
            int value = b.getInt("com.velbevik.map.mode", RouteType.LOCATE_POI.value);
            mode = RouteType.fromValue(value);
            poiId = b.getInt("ID_POI_KEY", poiId);
            // Selection order: TRIP_JOURNAL loads a journal entry. LOCATE_POI_PICTURE with
            // is_picture loads the picture named by ID_PICTURE. Any other picture mode except
            // LOCATE_POI loads the picture named by ID_POI_KEY. Everything else is a plain POI.
            // For example, is_picture=true with LOCATE_POI still calls getPoi(poiId).
            if (mode == RouteType.TRIP_JOURNAL) {
                poi = new Poi(getJournalDatabase().getEntry(poiId), getDataSource());
            } else {
                if (mode == RouteType.LOCATE_POI_PICTURE && isPicture) {
                    int pictureId = b.getInt("ID_PICTURE", -10);
                    poi = new Poi(getDataSource().getPictureInfo(null, pictureId, true), getDataSource());
                } else {
                    if (isPicture && mode != RouteType.LOCATE_POI) {
                        poi = new Poi(getDataSource().getPictureInfo(null, poiId, true), getDataSource());
                    } else {
                        poi = getDataSource().getPoi(poiId);
                    }
                }
            }
        } else {
            Intent intent = getActivity().getIntent();
            boolean isPicture = intent.getBooleanExtra("is_picture", false);
            int value = intent.getIntExtra("com.velbevik.map.mode", RouteType.LOCATE_POI.value);
            mode = RouteType.fromValue(value);
            poiId = intent.getIntExtra("ID_POI_KEY", poiId);
            if (mode == RouteType.TRIP_JOURNAL) {
                poi = new Poi(getJournalDatabase().getEntry(poiId), getDataSource());
            } else {
                if (mode == RouteType.LOCATE_POI_PICTURE && isPicture) {
                    int pictureId = intent.getIntExtra("ID_PICTURE", -10);
                    poi = new Poi(getDataSource().getPictureInfo(null, pictureId, true), getDataSource());
                } else {
                    if (isPicture && mode != RouteType.LOCATE_POI) {
                        poi = new Poi(getDataSource().getPictureInfo(null, poiId, true), getDataSource());
                    } else {
                        poi = getDataSource().getPoi(poiId);
                    }
                }
            }
        }

        return true;

    }

    @Override
    protected final void notifyHost() {
        try {
            if (poi != null) {
                // A picture category gets a "!" glyph drawn in the custom font. Any other poi
                // shows its code with a null font argument.
                BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(toBitmap(MarkerDrawables.createMarker(poi.subjectIconId,
                        poi.categoryId  == 900002 ? "!" : poi.code, getAppContext(), (poi.categoryId == 900002) ? FontLoader.mtripFont(getContext()): null)));

                MarkerOptions options = null;
                boolean tripJournal = false;
                // Parsed as (mode != null && mode == TRIP_JOURNAL) || mode ==
                // LOCATE_POI_TRIP_JOURNAL. A null mode makes both comparisons false.
                if (mode != null && mode == RouteType.TRIP_JOURNAL || mode == RouteType.LOCATE_POI_TRIP_JOURNAL) {
                    tripJournal = true;
                }
                // the info window adapter reads these comma-separated fields back from the snippet
                if (tripJournal) {
                    // Fields are at index 0 dbId, 1 rating, 2 categoryId, 3 subjectIconId, 4 code,
                    // 5 -1, 6 name, 7 description. The adapter splits on every comma, so any comma
                    // inside a value shifts the later indexes.
                    options = new MarkerOptions().position(new LatLng(poi.getLatitude(), poi.getLongitude())).icon(descriptor)
                            .snippet(poi.dbId + "," +poi.rating+","+poi.categoryId+","+poi.subjectIconId+","+poi.code+","+-1+","+ poi.name+","+poi.description).title(poi.name);
                } else {
                    // Same layout, except index 6 carries imageUrl, which the picture balloon
                    // loads as a thumbnail path.
                    options = new MarkerOptions().position(new LatLng(poi.getLatitude(), poi.getLongitude())).icon(descriptor)
                            .snippet(poi.dbId + "," +poi.rating+","+poi.categoryId+","+poi.subjectIconId+","+poi.code+","+-1+","+ poi.imageUrl+","+poi.description).title(poi.name);
                }

                Marker addedMarker = ((GoogleMtripMap)map).getGoogleMap().addMarker(options);
                // Opening the info window right away makes the map call the adapter's
                // getInfoWindow for this marker.
                addedMarker.showInfoWindow();
            }
        } catch (Exception ex) {
            // Any failure, such as a null poi coordinate or a missing GoogleMap, is logged and
            // leaves the map without a marker.
            AppUtils.logException(ex, false);
        }
    }

    @Override
    public final boolean isSuppressed() {
        return false;
    }

    @Override
    protected final MapLoadTask createLoadTask(MapArea mapArea) {
        return null;
    }

    @Override
    public final void setZoom(float zoom) {

    }

    @Override
    public final void showLocation(Location location, String bearing, int radius, int colorRgb,
            String status, boolean keepZoom, boolean clockwise) {

    }

    @Override
    protected final Object[] cancelLoadTask() {
        // No bulk data is loaded for this map, so an empty result is returned and onDataLoaded
        // ignores it.
        return new Object[] { };
    }

    @Override
    protected final void onDataLoaded(Object[] objects) {

    }

    @Override
    protected final void onPreLoad() {

    }

    @Override
    protected final GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
        return new GoogleMap.InfoWindowAdapter() {

            // Each balloon layout is inflated on first use and then refilled for every later
            // marker.
            View balloonView;
            View pictureBalloonView;

            @Override
            public View getInfoContents(Marker marker) {

                // The Maps API calls this only when getInfoWindow returns null. A null result here
                // too makes it draw its default window.
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                try {
                    View balloonLayout = null;

                    String snippet = marker.getSnippet();
                    // Index 2 is categoryId. A value of 0 or below returns null, which leaves the
                    // default window in place.
                    String[] elementsArray = snippet.split(",");
                    Integer poiType = Integer.valueOf(elementsArray[2]);
                    if (poiType <= 0) {
                        return balloonLayout;
                    }
                    // The picture category fills the picture balloon from snippet index 6, used as
                    // the thumbnail path in the journal database.
                    if (poiType == 900002) {
                        if (pictureBalloonView == null) {
                            pictureBalloonView =
                                    getActivity().getLayoutInflater().inflate(R.layout.custom_balloon_overlay_google_picture, null);
                        }

                        ImageView imageView = (ImageView)pictureBalloonView.findViewById(R.id.pictureIV);
                        String path  = elementsArray[6];

                        // setBackground exists only from API 16, so older devices use
                        // setBackgroundDrawable instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getAppContext();
                            imageView.setBackgroundDrawable(new BitmapDrawable(
                                    getJournalDatabase().loadThumbnail(path)));
                        } else {
                            getAppContext();
                            imageView.setBackground(new BitmapDrawable(getResources(),
                                    getJournalDatabase().loadThumbnail(path)));
                        }

                        balloonLayout = pictureBalloonView;

                    } else {
                        if (balloonView == null) {
                            balloonView = getActivity().getLayoutInflater().inflate(R.layout.custom_balloon_overlay_osm, null);
                        }

                        View selMarkerView = balloonView;
                        TextView iconSubject1ITV = ((TextView)selMarkerView.findViewById(R.id.iconSubject1ITV));
                        View iconSubject1BkgLL = (View)selMarkerView.findViewById(R.id.iconSubject1BkgLL);
                        // Index 3, subjectIconId, is parsed as an int and used directly as an ARGB
                        // colour.
                        iconSubject1BkgLL.setBackgroundColor(Integer.valueOf(elementsArray[3]));
                        iconSubject1ITV.setTypeface(FontLoader.mtripSubjectsFont(getAppContext()));
                        // Index 4, code, is drawn as the subject glyph using the subjects font.
                        iconSubject1ITV.setText(elementsArray[4]);
                        TextView iconPoiTV = ((TextView)selMarkerView.findViewById(R.id.balloon_item_title));
                        iconPoiTV.setText(marker.getTitle());

                        // set rating
                        Float rating = Float.valueOf(elementsArray[1]);
                        ((RatingTextView)selMarkerView.findViewById(R.id.poiRatingBarRB)).setRating(rating, true);

                        balloonLayout = balloonView;
                    }

                    return balloonLayout;

                } catch (Exception ex){
                    // Any parsing or inflation failure is logged, and the method falls through to
                    // return null, giving the default window.
                    AppUtils.logException(ex, false);
                }

                return null;
            }
        };

    }

    @Override
    protected final void attachMapView() {
        super.attachMapView();
        // The data load starts as soon as the map view is attached, not after a delay.
        startDataLoad();
    }

    @Override
    protected final void saveMapState() {

        // -500 marks a missing extra, and the camera moves only when both values are present. For
        // example, latitude 13.1 with no longitude leaves the camera unchanged.
        Bundle b = getActivity().getIntent().getExtras();
        double centerLatitude = b.getDouble("center_latitude_key", -500);
        double centerLongitude = b.getDouble("center_longitude_key", -500);

        if (!(centerLatitude == -500 || centerLongitude == -500)) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(centerLatitude, centerLongitude), Constants.DEFAULT_ZOOM);
            ((GoogleMtripMap)map).animateCamera(update);
        }

    }

    @Override
    public final void onBearingChanged(float bearing) {

    }

}
