/*
 * Shows one album picture at a time from a cursor of pictures, and lets the user swipe between
 * them, toggle full screen with a tap, locate the picture on a map, edit its caption, delete it
 * and share it. Subclasses supply the storage side through the abstract methods: the cursor,
 * lookups by file name, deletion, saving, location and import. onSetup loads the cursor in a
 * background AsyncTask and only then creates pictureAdapter, so anything that runs before that
 * finds it null. Dialog answers return through onPageAction and onItemSelected, and other screens
 * and permission prompts return through onActivityResult and onRequestPermissionsResult. Most
 * actions work on pictureAdapter.getCurrentPicture(), and several settings keys are built per
 * concrete class and session by the key getters near the end.
 */
package com.velbevik.view.album;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.BrowserMode;
import com.velbevik.enums.MapMode;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.BitmapLoader;
import com.velbevik.model.PoiItem;
import com.velbevik.osm.items.MapArea;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.SharePictureTask;
import com.velbevik.view.component.ZoomableImageView;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.note.EditNoteDialogFragment;
import com.velbevik.view.fragment.note.NoteSaveListener;
import com.velbevik.view.journal.GuideTripJournalAlbumActivity;
import com.velbevik.view.journal.GuideTripJournalEditNoteAlbumActivity;
import com.reor_global.barbados.guide.R;

import java.io.File;
import java.util.Date;

/**
 * Abstract base for the full screen picture screens; it is its own gesture listener, note save
 * listener and list selection listener, so those callbacks all land here.
 */
public abstract class AbstractAlbumPictureFullScreenActivity extends AbstractFacebookActivity
        implements GestureDetector.OnGestureListener, PageUrlSource, NoteSaveListener, ListItemSelectionListener {

    /**
     * Starting index handed to FullScreenPictureNavigator; onSetup reads it from settings under
     * getSelectionKey() and clamps negative values to 0.
     */
    protected int currentPosition;
    /**
     * Bundle key for the navigator position, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    final String positionKey = "CURRENT_PICTURE_POSITION";
    /**
     * Bundle key for isFullScreen, paired with positionKey across recreation.
     */
    final String fullScreenKey = "fullscreen";
    /**
     * Null until the cursor task in onSetup finishes, and stays null if that load fails; released
     * in onDestroy.
     */
    FullScreenPictureNavigator pictureAdapter;

    ZoomableImageView photoImageView;
    TextView commentTV;
    TextView numberOfPhotosTV;
    /**
     * Mirrors the window mode last applied by setFullScreen; single taps toggle it and it is saved
     * across recreation.
     */
    boolean isFullScreen;

    /**
     * Fed by the image view's touch listener; this activity is the listener, so taps reach
     * onSingleTapUp and swipes reach onFling.
     */
    GestureDetector gestureDetector;

    protected abstract String getPicturePath(String name);

    protected abstract PoiItem getPicture(String name);

    protected abstract Cursor getPicturesCursor();

    protected abstract boolean hasPictures(String name);

    protected abstract boolean deletePicture(String name);

    protected abstract void importPicture(Intent data);

    protected abstract boolean isLocationEnabled();

    protected abstract boolean isDeletable();

    protected abstract boolean isCaptionEditable();

    protected abstract BitmapLoader getPictureCache();

    protected abstract org.mapsforge.a.a.a_2 getMapLocation();

    protected abstract void savePictureLocation(double lat, double lon, String pictureFileName);

    protected abstract PoiItem findPicture(String name);

    protected abstract void savePicture(PoiItem poiItem);

    protected abstract void bindSubtitle(String text, TextView view);

    protected abstract void openJournalEntry(int subjectId, int position, PoiItem poiItem);

    @Override
    public void onLocationCheckRequired() {
        if (settings != null)
            settings.resetBoolean(getFileName());
    }

    @Override
    protected void onDestroy() {
        // pictureAdapter can still be null if the activity is destroyed before the cursor task
        // returns.
        if (pictureAdapter != null)
            pictureAdapter.release();
        super.onDestroy();
    }

    @Override
    public boolean shouldRegisterLocalReceiver() {
        return false;
    }

    @Override
    public void onLocationResult(int requestCode, int resultCode, Location location) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The position is saved only once the navigator exists; the full screen flag is saved in
        // every case.
        if (pictureAdapter != null)
            outState.putInt(positionKey, pictureAdapter.getCurrentPosition());
        outState.putBoolean(fullScreenKey, isFullScreen);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void shareContent(int requestCode) {
        switch (requestCode) {
            // Loads the current picture's bitmap from the subclass cache and passes it to
            // sharePhoto; super.shareContent runs afterwards for every request code.
            case 304:
                String fileName = pictureAdapter.getCurrentPicture();
                Bitmap resultBitmap = getPictureCache().loadBitmap(fileName, getApplicationContext());
                getPicturePath(fileName);
                sharePhoto(resultBitmap, requestCode);
                break;
            default:
                break;
        }
        super.shareContent(requestCode);
    }

    @Override
    protected final void queueShare(int requestCode) {
        switch (requestCode) {
            case 305:
                // Saves a post keyed "postcard_" plus the file name, whose bundle holds the local
                // file name under "picture_local"; the toast below is shown for every request
                // code, not only this one.
                Bundle bundle = new Bundle();
                String fileName = pictureAdapter.getCurrentPicture();
                bundle.putString("picture_local", fileName);
                getDatabase().savePost("postcard_" + fileName, bundle);
                break;
            default:
                break;
        }
        MtripUtils.showStartToastResource(this,
                R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reapplies the saved window mode so the banners match it again.
        isFullScreen = savedInstanceState.getBoolean(fullScreenKey);
        setFullScreen(isFullScreen);

        // The navigator is built asynchronously, so it may still be null here; then the saved
        // position is not applied and the navigator starts from currentPosition read in onSetup.
        if (pictureAdapter != null) {
            int restoredPosition = savedInstanceState.getInt(positionKey, 0);
            pictureAdapter.onPositionChanged(restoredPosition);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Switches modes by setting one window flag and clearing the opposite one, and by hiding or
     * showing the top and bottom banners and the top banner background together; the navigator's
     * buttons are refreshed last so they follow the new mode.
     */
    private void setFullScreen(boolean isFS) {

        final View bannerDown = findViewById(R.id.bannerDownGuidePhotoLL);
        final View bannerUp = findViewById(R.id.bannerTopGuidePhotoLL);
        final View bannerUpBG = findViewById(R.id.backgroundBannerTopIV);

        Window window = getWindow();
        if (isFS) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // status bar will not show.
            bannerUp.setVisibility(View.GONE);
            bannerDown.setVisibility(View.GONE);
            bannerUpBG.setVisibility(View.GONE);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // status bar will show.
            bannerUp.setVisibility(View.VISIBLE);
            bannerDown.setVisibility(View.VISIBLE);
            bannerUpBG.setVisibility(View.VISIBLE);
        }
        if (pictureAdapter != null)
            pictureAdapter.updateNavButtons();
    }

    @Override
    protected final void onSetup(Bundle savedInstanceState) {
        super.onSetup(savedInstanceState);
        setContentView(R.layout.more_album_picture_full_sreen_activity);
        Context applicationContext = getApplicationContext();
        // Example: a stored -1 becomes 0, so the navigator never starts at a negative index.
        currentPosition = settings.getInt(getSelectionKey());
        if (currentPosition < 0)
            currentPosition = 0;

        commentTV = (TextView) findViewById(R.id.commentTV);
        commentTV.setTypeface(FontLoader.openSansRegularFont(applicationContext));

        //Photo ImageView
        photoImageView = (ZoomableImageView) findViewById(R.id.photoImageView);
        // The screen always starts in normal mode; onRestoreInstanceState may switch it
        // afterwards.
        isFullScreen = false;

        gestureDetector = new GestureDetector(getApplicationContext(), this);

        // take picture btn
        View takePictureBtn = findViewById(R.id.takePictureBtn);
        AppUtils.isDeviceHasCamera(applicationContext);
        takePictureBtn.setVisibility(View.INVISIBLE);
        takePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View arg0) {
                GuideNavigator.getInstance().takePicture(AbstractAlbumPictureFullScreenActivity.this);
            }
        });

        // initialize views
        numberOfPhotosTV = (TextView) findViewById(R.id.titleNumberOfPhotos);

        final RelativeLayout previousLayout = (RelativeLayout) findViewById(R.id.previousPictureRL);
        final RelativeLayout nextLayout = (RelativeLayout) findViewById(R.id.nextPictureRL);

        photoImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the ZoomableImageView still
                // receives it for its own handling while the detector only watches.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        View locateOnMap = findViewById(R.id.locateOnMapIV);
        // The locate button shows only when the subclass enables location.
        if (isLocationEnabled())
            locateOnMap.setVisibility(View.VISIBLE);
        else
            locateOnMap.setVisibility(View.GONE);

        locateOnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks one of three outcomes from the current picture's coordinates; nothing
                // happens when getPicture returns null.
                String currentFileName = pictureAdapter.getCurrentPicture();
                PoiItem poiItem = getPicture(currentFileName);
                if (poiItem != null) {
                    double lon = poiItem.getLongitude();
                    double lat = poiItem.getLatitude();
                    MapArea mainCityBox = getDatabase().findBoundingBox(true,
                            true);
                    // Case one: GeoUtils accepts the coordinates and they lie inside the main city
                    // box or, for a main only database, inside any box found at that point.
                    if (GeoUtils.isValidCoordinates(lat, lon)
                            && ((mainCityBox != null && mainCityBox
                                .containsPoint(new org.mapsforge.a.a.a_2(lat, lon)))
                                || (getDatabase().isMainOnly() && getDatabase()
                                .getBoundingBoxAt(new org.mapsforge.a.a.a_2(lat, lon),
                                        false) != null))) {
                        // Stores the position in preferences slot 1 before the subclass opens the
                        // journal entry for the subject id kept under getFileName().
                        AppPreferences.setLatitude(lat, 1, getApplicationContext());
                        AppPreferences.setLongitude(lon, 1, getApplicationContext());
                        openJournalEntry(settings.getInt(getFileName()), pictureAdapter.getCurrentPosition(), poiItem);
                    } else if (lat != -500.0 && lon != -500.0
                            && (lat != 0.0 || lon != 0.0)) {
                        // Case two: any other pair that is neither both -500.0 nor both 0.0. The
                        // dialog carries "lat;lon" as its parameter, e.g. 13.1 and -59.6 give
                        // "13.1;-59.6", which onPageAction splits when the dialog is confirmed.
                        GuideNavigator.getInstance().showDialogWithTag(getSupportFragmentManager(),
                                getString(R.string.Cancel),
                                getString(R.string.OK),
                                getString(R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map)
                                        + "\n" + getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__),
                                R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map,
                                lat + ";" + lon);
                    } else if ((lat == -500.0
                            && lon == -500.0) || (lat == 0.0 & lon == 0.0)) {
                        // open location on map window to select the location
                        org.mapsforge.a.a.a_2 mainCityCenter = getDatabase().getMainCityCenter();
                        // Case three: both -500.0 or both 0.0. A map picker opens on the main city
                        // center, or on the picture's own values when no center is found, and is
                        // given the current position.
                        GuideNavigator.getInstance().openLocateOnMapNoActivity(
                                MapMode.LOCATION_ON_PICTURE,
                                mainCityCenter != null ? mainCityCenter.getLatitude() : lat,
                                mainCityCenter != null ? mainCityCenter.getLongitude() : lon,
                                getDatabase().findBoundingBoxTile(false, false, false).rowIndex + 1,
                                AbstractAlbumPictureFullScreenActivity.this,
                                pictureAdapter.getCurrentPosition());
                    }
                }
            }
        });

        View editCaptionIV = findViewById(R.id.editCaptionIV);
        // The caption dialog opens for the current file; the edited note comes back through
        // saveNote.
        if (isCaptionEditable()) {
            editCaptionIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditNoteDialogFragment.newInstance(getSupportFragmentManager(), pictureAdapter.getCurrentPicture());
                }
            });
        } else
            editCaptionIV.setVisibility(View.GONE);

        // The confirmation dialog uses the message resource id as its qualifier, and onPageAction
        // matches that id to run the delete.
        if (isDeletable()) {
            findViewById(R.id.deleteIV).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuideNavigator.showOkCancelDialog(AbstractAlbumPictureFullScreenActivity.this,
                            getString(R.string.Are_you_sure_to_delete_this_picture),
                            R.string.Are_you_sure_to_delete_this_picture);
                }
            });
        } else
            findViewById(R.id.deleteIV).setVisibility(View.GONE);

        findViewById(R.id.shareIV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share options appear only when the subclass reports pictures for the current
                // file; otherwise an error is shown.
                if (hasPictures(pictureAdapter.getCurrentPicture())) {
                    ShareOptionsDialog.newInstance(getSupportFragmentManager());
                } else
                    showErrorMessage(R.string.No_Pictures);
            }
        });

        // The query runs off the main thread, and the navigator is built on the main thread in
        // onPostExecute.
        AsyncTask<Void, Void, Cursor> task = new AsyncTask<Void, Void, Cursor>() {

            @Override
            protected Cursor doInBackground(Void... params) {
                return loadCursor();
            }

            @Override
            protected void onPostExecute(Cursor result) {
                super.onPostExecute(result);
                // If the activity is finishing, the cursor is closed instead of being handed to a
                // navigator; a null result leaves pictureAdapter null.
                if (!isFinishing() && result != null)
                    pictureAdapter = new FullScreenPictureNavigator(
                            AbstractAlbumPictureFullScreenActivity.this, result,
                            previousLayout, nextLayout,
                            currentPosition, "ZIMAGEFILENAME");
                else if (result != null)
                    result.close();
            }

            // Any exception from the subclass query or from ensureCursorLoaded is logged and turns
            // into a null cursor.
            private Cursor loadCursor() {
                Cursor cursor = null;
                try {
                    cursor = getPicturesCursor();
                    cursor = AppUtils.ensureCursorLoaded(cursor);
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                    cursor = null;
                }
                return cursor;
            }
        };
        task.execute();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Each single tap flips between full screen and normal mode.
        isFullScreen = !isFullScreen;
        setFullScreen(isFullScreen);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Swipes that drift more than 250 px vertically are ignored, so diagonal drags do not
        // change the picture.
        if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
            return false;

        // Needs over 120 px of horizontal travel and over 200 px/s horizontal speed. Example: a
        // swipe from x=400 to x=250 at 300 px/s travels 150 px right to left and shows the next
        // picture; the mirror image shows the previous one.
        if (e1.getX() - e2.getX() > 120.0F
                && Math.abs(velocityX) > 200.0F) {
            if (pictureAdapter != null)
                pictureAdapter.showNext();
        } else if (e2.getX() - e1.getX() > 120.0F
                && Math.abs(velocityX) > 200.0F) {
            if (pictureAdapter != null)
                pictureAdapter.showPrevious();

        } else if (e1.getY() - e2.getY() > 120.0F
                && Math.abs(velocityX) > 200.0F) {

        } else if (e2.getY() - e1.getY() > 120.0F
                && Math.abs(velocityX) > 200.0F) {

        }
        // The fling is always reported as unconsumed.
        return false;
    }

    @Override
    public final void onImportFinished(Integer errorType, Integer errorMessage1, String errorMessage2) {

        // Unless errorMessage1 is -110, the cursor is reloaded and the navigator is rebound at the
        // row of the file named by errorMessage2; super runs in both cases.
        if (errorMessage1 != -110) {
            Cursor c = getPicturesCursor();
            getDatabase();
            pictureAdapter.bindItem(c, AttractionDao.findImagePosition(errorMessage2, c));
        }

        super.onImportFinished(errorType, errorMessage1, errorMessage2);
    }

    @Override
    public final void onPageAction(int qualifier, String params) {
        super.onPageAction(qualifier, params);
        if (qualifier == R.string.Are_you_sure_to_delete_this_picture) {
            // Picks the index to show after the delete. Example: size 5 at index 4 steps back to
            // 3, index 2 stays 2, and size 1 at index 0 stays 0.
            int cursorIndex = pictureAdapter.getCurrentPosition();
            int size = pictureAdapter.getCount();
            if (cursorIndex == (size - 1) && size > 1)
                cursorIndex--;
            else if (cursorIndex >= (size - 1))
                cursorIndex = size - 1;

            // The list is reloaded below even when this fails, so the navigator reflects whatever
            // the subclass still holds.
            boolean success = deletePicture(pictureAdapter.getCurrentPicture());
            if (!success)
                showErrorMessage(R.string.The_picture_can_t_be_deleted__Please_try_later);

            // A lone picture resets the value stored under getFileName() instead of rebinding.
            // Rebinding also runs when the delete failed.
            if (cursorIndex <= 0 && size <= 1)
                onLocationCheckRequired();
            else {
                // A fresh cursor is needed because the old one does not reflect the deletion.
                Cursor pictureCursor = getPicturesCursor();
                pictureAdapter.bindItem(pictureCursor, cursorIndex);
            }
        }

        if (qualifier == R.string.The_picture_s_location_is_outside_the_boundaries_of_the_map) {
            // Without an internet connection nothing is opened.
            if (!ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet))
                return;

            try {
                boolean isValid = false;
                if (params != null) {
                    // Expects exactly two parts such as "13.1" and "-59.6", and turns commas into
                    // dots so the query has dot decimals; when params are null or do not split in
                    // two, getMapLocation is used instead. Any exception is logged.
                    String[] strLatLon = params.split(";");
                    if (strLatLon != null && strLatLon.length == 2) {
                        GuideNavigator.getInstance().openExternalUrlInBrowser(
                                String.format("http://maps.google.com/maps?q=%s,%s",
                                        strLatLon[0].replace(',', '.'),
                                        strLatLon[1].replace(',', '.')), this);
                        isValid = true;
                    }
                }

                if (!isValid) {
                    org.mapsforge.a.a.a_2 point = getMapLocation();
                    if (point != null) {
                        GuideNavigator.getInstance().openExternalUrlInBrowser(
                                String.format("http://maps.google.com/maps?q=%s,%s",
                                        String.valueOf(point.getLatitude())
                                                .replace(',', '.'),
                                        String.valueOf(point.getLongitude())
                                                .replace(',', '.')), this);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
    }

    @Override
    public final String getFormat() {
        // Each key getter joins a fixed prefix, the concrete class name and the session id,
        // initializing SessionUtils first, so stored values differ per subclass and per session.
        String tripId = "KY_CURRENT_SUBJECT_" + getClass().getName();
        SessionUtils.initialize(getApplicationContext());
        tripId = tripId + "_" + SessionUtils.getSessionId();
        return tripId;
    }

    @Override
    public final String getBaseUrl() {
        String tripId = "KY_MAP_MODE_" + getClass().getName();
        SessionUtils.initialize(getApplicationContext());
        tripId = tripId + "_" + SessionUtils.getSessionId();
        return tripId;
    }

    @Override
    public final String getCountry() {
        // Always null here.
        return null;
    }

    @Override
    public final String getGuideId() {
        String tripId = "current_category_key_" + getClass().getName();
        SessionUtils.initialize(getApplicationContext());
        tripId = tripId + "_" + SessionUtils.getSessionId();
        return tripId;
    }

    @Override
    public final String getEmail() {
        String tripId = "current_municipality_key_" + getClass().getName();
        SessionUtils.initialize(getApplicationContext());
        tripId = tripId + "_" + SessionUtils.getSessionId();
        return tripId;
    }

    public final String getSelectionKey() {
        // Key under which onSetup reads the starting picture index.
        String tripId = "current_selection_" + getClass().getName();
        SessionUtils.initialize(getApplicationContext());
        tripId = tripId + "_" + SessionUtils.getSessionId();
        return tripId;
    }

    @Override
    public final String getFileName() {
        // Key for the int subject id passed to openJournalEntry and the post card openers, and for
        // the boolean that onLocationCheckRequired resets.
        String tripId = "id_poi_key_of_br_" + getClass().getName();
        SessionUtils.initialize(getApplicationContext());
        tripId = tripId + "_" + SessionUtils.getSessionId();
        return tripId;
    }

    @Override
    public final String getGuideName() {
        String tripId = "CURRENT_POSITION_POI_" + getClass().getName();
        SessionUtils.initialize(getApplicationContext());
        tripId = tripId + "_" + SessionUtils.getSessionId();
        return tripId;
    }

    @Override
    public final String getHash() {
        String tripId = "KY_HAS_VIEW_PAGER_" + getClass().getName();
        SessionUtils.initialize(getApplicationContext());
        tripId = tripId + "_" + SessionUtils.getSessionId();
        return tripId;
    }

    @Override
    public final void saveNote(String pictureFileName, String note, long createTime) {
        // Does nothing until the navigator exists; otherwise it stamps the picture with createTime
        // and the note, saves it, and refreshes the indicator and buttons so the new caption
        // shows.
        if (pictureAdapter != null) {
            PoiItem poiItem = findPicture(pictureFileName);
            poiItem.setDate(new Date(createTime));
            poiItem.legend = note;
            savePicture(poiItem);

            pictureAdapter.updatePageIndicator();
            pictureAdapter.updateNavButtons();
        }
    }

    @Override
    public final void onItemSelected(int qualifier, int itemId) {
        // Only qualifier 1046 is handled, with three item ids: the post card, a shared file that
        // needs storage permission, and a share through shareOrQueue(304).
        if (qualifier == 1046) {
            switch (itemId) {
                case 12111111:
                    // The two journal activities open the post card through openPostCardJournal;
                    // the others pass their own intent along.
                    boolean isJournal = this instanceof GuideTripJournalAlbumActivity || this instanceof GuideTripJournalEditNoteAlbumActivity;
                    if (isJournal) {
                        GuideNavigator.getInstance().openPostCardJournal(settings.getInt(getFileName()),
                                this, pictureAdapter.getCurrentPicture(), BrowserMode.MORE_PICTURE);
                    } else {
                        GuideNavigator.getInstance().openPostCardWithFile(settings.getInt(getFileName()),
                                this, pictureAdapter.getCurrentPicture(),
                                BrowserMode.MORE_PICTURE, getIntent());
                    }
                    break;
                case 12111112:
                    // Request code 9090 ties this to onRequestPermissionsResult. A result of 1140
                    // does nothing here, 1149 shows a dialog with a Settings button, and any other
                    // result shares at once.
                    int error = requestStoragePermission(9090, this);
                    switch (error) {
                        case 1140:
                            break;
                        case 1149:
                            GuideNavigator.getInstance().showDialogWithTag(getSupportFragmentManager(),
                                    getString(R.string.Cancel),
                                    getString(R.string.Settings),
                                    getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,
                                            getString(R.string.app_icone_name)),
                                    1447,
                                    null);
                            break;
                        default:
                            new SharePictureTask(this).execute(pictureAdapter.getCurrentPicture());
                            break;
                    }
                    break;
                case 12111113:
                    shareOrQueue(304);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK results are handled here; each handled code returns before super, and
        // other codes and non OK results go to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 90:
                    return;
                case 91:
                    shareOrQueue(304);
                    return;
                case 84:
                    Intent dataIntent = new Intent();
                    // Rebuilds the file from the path stored under "C_IMAGE_FILE_NAME_" and hands
                    // it to importPicture as a file Uri.
                    File importedPictureFile = new File(
                            settings.getPref("C_IMAGE_FILE_NAME_"));
                    dataIntent.setData(Uri.fromFile(importedPictureFile));
                    importPicture(dataIntent);
                    return;
                case 923:
                    // Saves the returned center coordinates for the current picture; a missing
                    // intent or bundle changes nothing.
                    if (data != null) {
                        final Bundle retrievedBundle = data.getBundleExtra("LOCATION_BUNDLE_KEY");
                        if (retrievedBundle != null) {
                            double lat = retrievedBundle
                                    .getDouble("center_latitude_key");
                            double lon = retrievedBundle
                                    .getDouble("center_longitude_key");
                            savePictureLocation(lat, lon, pictureAdapter.getCurrentPicture());
                            return;
                        }
                    }
                    return;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request 9090 is handled here. A grant runs the same SharePictureTask as
        // onItemSelected once the navigator exists, and a denial or an empty result shows the
        // dialog that points to Settings.
        if (requestCode != 9090) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pictureAdapter == null)
                return;
            new SharePictureTask(AbstractAlbumPictureFullScreenActivity.this).execute(pictureAdapter.getCurrentPicture());
        } else {
            showLoadingDialog(getString(R.string.Cancel),
                    getString(R.string.Settings),
                    getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__,
                            getString(R.string.app_icone_name)),
                    1447);
        }
    }
}
