/*
 * Hosts the main trip screen: onSetup inflates the trip layout and highlights the trip tab in the
 * bottom toolbar fragment, and falls back to the guide screen if that fails. A location check runs
 * an AsyncTask whose integer result picks the next screen in onPostExecute. onActivityResult first
 * handles a delete action by reopening the trip. Otherwise it turns an OK result for two request
 * codes into a saved start location and a map opened in routing mode. Deleting an accommodation
 * recreates the activity, while adding or updating one needs no action.
 */
package com.velbevik.view.trip;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.RouteType;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.accommodation.AccommodationHost;
import com.reor_global.barbados.guide.R;

/**
 * Class for main trip view activity
 * 
 */
public class TripActivity extends AbstractMtripActivity implements AccommodationHost {

    @Override
    public final void onLocationResult(int resultId,
            int requestCode, Location location) {
    }

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
    }

    @Override
    public final void onLocationCheckRequired() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... paramArrayOfParams) {
                return loadResult();
            }

            // loadResult sets 5 when getApplicationContext() returns without throwing, so
            // onPostExecute takes the branch that opens the suggested itinerary; a caught
            // exception is logged and leaves the result null.
            private Integer loadResult() {
                Integer result = null;
                try {
                    getApplicationContext();
                    result = 5;
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer tab) {
                super.onPostExecute(tab);
                // Each value from 1 to 8 maps to one navigation action or to finish(), and any
                // other value does nothing.
                switch (tab) {
                    case 1:
                        GuideNavigator.getInstance().openExploration(TripActivity.this);
                        break;
                    case 2:
                        finish();
                        break;
                    case 3:
                        GuideNavigator.getInstance().openMtripLogin(TripActivity.this, 44);
                        break;
                    case 4:
                        GuideNavigator.getInstance().openVoyage(TripActivity.this);
                        break;
                    case 5:
                        GuideNavigator.getInstance().openSuggestedItinerary(TripActivity.this);
                        break;
                    case 6:
                        GuideNavigator.getInstance().openSearchPoi(TripActivity.this);
                        break;
                    case 7:
                        GuideNavigator.getInstance().openGuide(TripActivity.this);
                        break;
                    case 8:
                        GuideNavigator.getInstance().loadDataAsync(TripActivity.this, getDatabase());
                        break;
                    default:
                        break;
                }
            }

        }.execute();
    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        new DebugLog("START-setContentView " + TripActivity.this.getClass().toString());
        try {
            setContentView(R.layout.trip_activity);
            // If the toolbar fragment is not found, the cast yields null and highlightTab throws,
            // which lands in the catch below and sends the user to the guide screen.
            final ToolBarFragment bottom = (com.velbevik.view.fragment.ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
            bottom.highlightTab(R.id.myTripRL);
            MtripUtils.noop();
        } catch (Exception e) {
            AppUtils.logException(e, false);
            GuideNavigator.getInstance().openGuide(TripActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        boolean delete = false;
        if (intent != null) {
            String action = intent.getAction();
            // The action name is matched ignoring case; a delete reopens the trip and sets the
            // flag that skips the result-code handling below.
            if (action != null && action.equalsIgnoreCase("ACTION_DELETE")) {
                delete = true;
                GuideNavigator.getInstance().openTrip(this, true);
            }

        }

        if (!delete) {
            switch (resultCode) {
                case RESULT_OK:
                    switch (requestCode) {
                        case 645:
                        case 923:
                            if (intent != null) {
                                // Missing extras fall back to -500, which lies outside the valid
                                // latitude and longitude ranges, and those values are passed on as
                                // they are.
                                final double lat = intent.getDoubleExtra("start_lat", -500);
                                final double lon = intent.getDoubleExtra("start_lon", -500);
                                // The end POI id stored in preferences is saved together with the
                                // returned start coordinates, and the map opens with the ROUTAGE
                                // route type.
                                int id = AppPreferences.getEndPoiId(getApplicationContext());
                                GuideNavigator.getInstance().saveLocationAndOpenMap(id, new org.mapsforge.a.a.a_2(lat, lon),
                                        RouteType.ROUTAGE, this);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        // The base class receives every result, including after a delete.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onAccommodationDeleted() {
        // Recreates the activity so its content is built again after the deletion.
        recreateActivity();
    }

    @Override
    public final void onAccommodationAdded() {
    }

    @Override
    public final void onAccommodationUpdated() {
    }
}
