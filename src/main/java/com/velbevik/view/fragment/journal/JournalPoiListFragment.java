/*
 * Journal-specific PictureFragment that lists map markers by id and answers each hook of the base
 * class by delegating to the trip data manager or the map provider. Markers, descriptions,
 * locations and picture info all come from the trip data manager. The id_poi_key_of_br argument is
 * shared by three steps: it picks the preselected row in loadCursor, the map layer, and the target
 * of imported photos.
 */
package com.velbevik.view.fragment.journal;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.BitmapLoader;
import com.velbevik.enums.RouteType;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PoiItem;
import com.velbevik.task.PhotoImportTask;
import com.velbevik.session.PoiScreenTracker;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.note.PictureFragment;

import org.mapsforge.a.a.a_2;

import java.text.SimpleDateFormat;

public final class JournalPoiListFragment extends PictureFragment implements GestureDetector.OnGestureListener {

    /**
     * Passed to AppUtils.formatDateWith along with the pattern, and dropped in onDestroy.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Shows whichever of the label and the formatted date exist, joined by a blank line when both
     * do. The field is hidden when neither exists or the marker id is unknown.
     */
    @Override
    protected void bindEntryView(String id, TextView titleField) {
        MapMarker entry = getTripDataManager().getMapMarker(id);
        String title = null;
        String cost = null;

        if (entry != null) {
            titleField.setVisibility(View.VISIBLE);
            if (entry.hasLabel()) {
                title = entry.label;
            }
            if (entry.getDate() != null) {
                cost = AppUtils.formatDateWith("EEEE MMM. d H:mm", entry.getDate(), dateFormat, getAppContext());
            }
        }

        if (title != null && cost != null) {
            titleField.setText(title + "\n\n" + cost);
        } else if (title != null) {
            titleField.setText(title);
        } else if (cost != null) {
            titleField.setText(cost);
        } else {
            titleField.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dateFormat = null;
    }

    @Override
    protected Cursor loadCursor() {
        Cursor cursor = null;
        Bundle options = getArguments();
        int[] ids = options.getIntArray("KY_POI_LIST");
        if (ids != null && ids.length > 0) {
            cursor = getTripDataManager().queryPoiCursor(ids);
            // A missing key reads as 0, so nothing is preselected. The scan matches column 0 and
            // stops at the first hit. With no hit, position keeps its previous value.
            int selectedKey = options.getInt("id_poi_key_of_br");
            if (selectedKey > 0) {
                // The scan moves the cursor, so it is left on the matched row or the last row
                // rather than before the first row.
                for (int j = 0; j < cursor.getCount(); j++) {
                    cursor.moveToPosition(j);
                    if (cursor.getInt(0) == selectedKey) {
                        position = j;
                        break;
                    }
                }
            }
        }
        return cursor;
    }

    @Override
    protected PoiItem createItem(String itemID) {
        return new PoiItem(getTripDataManager().getMapMarker(itemID));
    }

    @Override
    protected void openJournal(int poiKey, PoiItem poiItem) {
        GuideNavigator instance = GuideNavigator.getInstance();
        FragmentActivity activity = this.getActivity();
        int rowId = poiItem.rowId;
        RouteType routeType = RouteType.TRIP_JOURNAL;

        PoiScreenTracker.getInstance();
        getActivity().getIntent();
        GuideNavigator.showSearchResultsPoi(activity, rowId, -1, routeType, true, poiKey);
    }

    @Override
    protected boolean hasItem(String itemID) {
        return getTripDataManager().getMapMarker(itemID) != null;
    }

    @Override
    protected BitmapLoader getDao() {
        return getTripDataManager();
    }

    @Override
    protected String getDescription(String itemID) {
        return getTripDataManager().getDescriptionFor(itemID);
    }

    @Override
    protected void saveLocation(double lat, double lou, String itemID) {
        getTripDataManager().updateLocation(itemID, lat, lou);
    }

    @Override
    protected void geocodeIntent(Intent intent) {
        // A missing key reads as 0. The picked content URI and this id go to PhotoImportTask,
        // which also receives this fragment.
        int id = getArguments().getInt("id_poi_key_of_br");
        new PhotoImportTask(83, this).execute(intent.getData(), id);
    }

    @Override
    protected PoiItem findItem(String itemID) {
        return getTripDataManager().getPictureInfo(itemID, -1, false);
    }

    @Override
    protected void saveItem(PoiItem poiItem) {
        // A null item is ignored; otherwise its name, legend and time in milliseconds are written
        // through updateEntryText.
        if (poiItem != null) {
            getTripDataManager().updateEntryText(poiItem.name, poiItem.legend, poiItem.getTimeMillis());
        }
    }

    @Override
    protected boolean isSaved(String poiID) {
        // Delegates to removePicture and returns its result.
        return getTripDataManager().removePicture(poiID);
    }

    @Override
    protected a_2 getMapLayer() {
        // Uses the same id_poi_key_of_br argument as loadCursor and geocodeIntent, which reads as
        // 0 when absent.
        return getMapProvider().getPoiLocation(getArguments().getInt("id_poi_key_of_br"));
    }
}
