/*
 * Shows the pictures of one guide itinerary item in the full-screen album that it inherits, and
 * the album is read-only. It reads the item id from settings under the key returned by
 * getFileName(), and that same id drives both the picture query and the map location. Editing
 * hooks do nothing here: import, save, delete and caption editing are empty or report false, and
 * location features are disabled.
 */
package com.velbevik.view.trip;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.view.GestureDetector;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.BitmapLoader;
import com.velbevik.model.PoiItem;
import com.velbevik.view.album.AbstractAlbumPictureFullScreenActivity;
import com.velbevik.view.fragment.note.NoteSaveListener;

/**
 * Gallery/Album Activity within guide trip view
 * 
 */

public class GuideTripActivityAlbumActivity extends AbstractAlbumPictureFullScreenActivity implements GestureDetector.OnGestureListener, NoteSaveListener {

    @Override
    protected final void importPicture(Intent intent) {
    }

    @Override
    protected final void savePictureLocation(double lat, double lon, String fileName) {
    }

    @Override
    protected final Cursor getPicturesCursor() {
        // An id of zero or less means no item is selected, so the method returns a null cursor and
        // leaves currentPosition untouched.
        int itineraryItemId = settings.getInt(getFileName());
        Cursor c = null;
        if (itineraryItemId > 0) {
            // The picture position stored under the selection key is restored only when a valid
            // item id exists.
            currentPosition = settings.getInt(getSelectionKey());
            c = getDatabase().queryPictures(itineraryItemId);
        }
        return c;
    }
    @Override
    protected final org.mapsforge.a.a.a_2 getMapLocation() {
        // Uses the same settings key as getPicturesCursor, so the map shows the location of the
        // item whose pictures are listed.
        return getDatabase().getPoiLocation(settings.getInt(getFileName()));
    }

    @Override
    protected final void bindSubtitle(String textcap, TextView caption) {
    }

    @Override
    protected final BitmapLoader getPictureCache() {
        return getLocationDataCache();
    }

    @Override
    protected final PoiItem findPicture(String pictureId) {
        // The lookup goes through the database POI search, so hasPictures below is true exactly
        // when this returns a non-null item.
        return getDatabase().findPoi(pictureId, -1, false);
    }

    @Override
    protected final PoiItem getPicture(String pictureId) {
        return null;
    }

    @Override
    protected final String getPicturePath(String fileName) {
        return "";
    }

    @Override
    protected final boolean isCaptionEditable() {
        return false;
    }

    @Override
    protected final void savePicture(PoiItem pi) {
    }

    @Override
    protected final void openJournalEntry(int requestCode, int resultCode, PoiItem newpi) {
    }

    @Override
    public final void onLocationCheckRequired() {
        super.onLocationCheckRequired();
        // After the base check, opens the trip list with the flag set to true.
        GuideNavigator.getInstance().openTripList(this, true);
    }

    @Override
    protected final boolean deletePicture(String picture) {
        return false;
    }

    @Override
    protected final boolean isDeletable() {
        return false;
    }

    @Override
    protected final boolean isLocationEnabled() {
        return false;
    }

    @Override
    protected final boolean hasPictures(String pictureId) {
        return findPicture(pictureId) != null;
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {
    }
    
}
