/*
 * Shows a trip journal either as date-paged list pages or as a map, with both views driven by a
 * date strip fragment, and adds entries from picked images, camera shots and result screens. Date
 * strip callbacks go through requestLogin to whichever view the persisted map-mode flag selects,
 * and switchView with showFragment swaps the two fragments by tag. New entries are saved on
 * background tasks. addToJournal stores the entry date under "KY_T_J_D", and refreshJournal reads
 * it back to select that date and reload the list. A pending share id kept in settings links the
 * result and setup paths to shareContent and queueShare, which consume it.
 */
package com.velbevik.view.journal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.MapMarker;
import com.velbevik.model.Poi;
import com.velbevik.storage.AuthService;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.ShareMultiplePicturesTask;
import com.velbevik.view.browse.GuideBrowserCheckInListActivityNew;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.calendar.JournalDateFragment;
import com.velbevik.view.datepicker.DaySelectionListener;
import com.velbevik.view.fragment.JournalActionListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.TripJournalPagerFragment;
import com.velbevik.view.fragment.dialog.DialogItemSelectionListener;
import com.velbevik.view.fragment.dialog.SubjectDialog;
import com.velbevik.view.fragment.dialog.SubjectSelectListener;
import com.velbevik.view.fragment.journal.JournalDeletionListener;
import com.velbevik.view.fragment.journal.JournalEntryListener;
import com.velbevik.view.fragment.journal.JournalNoteDialog;
import com.velbevik.view.fragment.journal.PublishJournalDialog;
import com.velbevik.view.fragment.journal.TripJournalSettingsDialog;
import com.velbevik.view.fragment.map.GoogleMapPoiFragment;
import com.velbevik.view.fragment.map.JournalMapFragment;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the date strip, dialog and journal fragment listener interfaces, so those components
 * call back into this activity rather than acting on their own.
 */
public class GuideTripJournalActivity extends AbstractFacebookActivity implements DaySelectionListener,
        JournalActionListener, SubjectSelectListener, DialogItemSelectionListener, JournalEntryListener,
        JournalDeletionListener {

    /**
     * Set in onSetup and cleared in onDestroy; requestLogin and the map toggle handler use it
     * without a null check, while the other users check it first.
     */
    JournalDateFragment journalDateFragment;
    /**
     * Filled from the request 249 result extra or from the stored pending share id, just before a
     * share is attempted.
     */
    int poiId;
    /**
     * Shows either the Sync or the Publish label. It is nulled in onDestroy, so the async
     * callbacks check it before use.
     */
    TextView publishTripTextView;
    /**
     * Made visible when the loaded journal state has index 2 true, or after result 36. Nulled in
     * onDestroy.
     */
    View shareButton;

    @Override
    protected final ImageLoader createUiComponent() {
        // Builds the loader once and reuses it on later calls; its empty view is hidden.
        if (uiComponent == null) {
            uiComponent = new ImageLoader();
            uiComponent.setEmptyVisibility(View.GONE);
        }
        return uiComponent;
    }

    @Override
    public void onLocationCheckRequired() {
        // Removing the map-mode key makes the next getBoolean fall back to false, so the journal
        // reopens in list mode.
        settings.removeKeys(new String[] {
                "SELECTED_TAB_INDEX" + getClass().getName(),
                "IS_MAP_MODE" + GuideTripJournalActivity.class.getName(),
                });
        settings.setBoolean("is_edit_mode", false);
        GuideNavigator.getInstance().openJournalEditOrMain(this);
    }

    @Override
    public final void onPrevious(int i) {
        // All three date strip callbacks forward the index unchanged, so the current view follows
        // every move of the strip.
        requestLogin(i);
    }

    @Override
    public final void onNext(int i) {
        requestLogin(i);
    }

    @Override
    public final void onSelected(int i) {
        requestLogin(i);
    }

    /**
     * Shows the strip date at this index in whichever view is current; no login is involved. It
     * depends on showFragment having already run executePendingTransactions, so the fragments can
     * be found by tag.
     */
    public final void requestLogin(int position) {
        // Reads the same key that the map toggle writes in onSetup, so the toggle's new state is
        // seen here straight away.
        if (settings.getBoolean("IS_MAP_MODE" + GuideTripJournalActivity.class.getName(), false)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
            if (fragment != null) {
                // The cast mirrors switchView, which creates GoogleMapPoiFragment when isAdFree()
                // is true and JournalMapFragment otherwise.
                if (isAdFree()) {
                    ((GoogleMapPoiFragment) fragment).showCountsForDate(journalDateFragment.getDateAt(position));
                } else {
                    ((JournalMapFragment)fragment).showDate(journalDateFragment.getDateAt(position));
                }
            }
        } else {
            // In list mode the pager page index equals the date strip position.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
            if (fragment != null) {
                ((TripJournalPagerFragment)fragment).showPage(position);
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. onEditStarted and super run afterwards for every path
     * except result 36, result 53 with a logged-in user, and result 249 with a missing POI id,
     * because those return early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 81: {
                // The returned Uri is captured in a final local so the background task can read
                // it.
                final Uri data = resultIntent.getData();
                // onPreExecute and the finally block in onPostExecute send message 95 as a pair
                // around the save. The save runs in doInBackground, and the date is applied on the
                // UI thread.
                new AsyncTask() {

                    private final boolean showToast = false;

                    @SuppressLint("SimpleDateFormat")
                    @Override
                    protected final Object doInBackground(Object[] params) {
                        return readPhotoDate(data);
                    }

                    @Override
                    protected final void onPostExecute(Object result) {
                        MapMarker imagePoint = (MapMarker) result;
                        // When the activity is finishing, nothing is applied, and the closing
                        // progress message is not sent either.
                        if (!isFinishing()) {
                            try {
                                // Falls back to the current time when the save returned null or
                                // the marker has no date, so the strip then jumps to today.
                                addToJournal((imagePoint != null && imagePoint.getDate() != null ? imagePoint.getDate() : new Date()).getTime());
                                refreshJournal();
                                if (showToast) {
                                    MtripUtils.showStartToastResource(GuideTripJournalActivity.this,
                                            R.string.Added_to_your_Journal);
                                }
                            } catch (Exception exception) {
                                AppUtils.logException(exception, false);
                            } finally {
                                sendProgressMessage(95);
                            }
                        }
                    }

                    @Override
                    protected final void onPreExecute() {
                        sendHandlerMessage(95);
                    }

                    @SuppressLint("SimpleDateFormat")
                    private MapMarker readPhotoDate(Uri uri) {
                        MapMarker imagePoint = new MapMarker(1);
                        imagePoint.source = AppUtils2.newLocalPngName();
                        try {
                            String filePath = AppUtils.getFilePath(uri, GuideTripJournalActivity.this);
                            // Throwing here sends an unresolvable Uri to the MediaStore fallback
                            // in the catch block.
                            if (filePath == null) {
                                throw new Exception();
                            }
                            File file = new File(filePath);
                            ExifInterface exifInterface = new ExifInterface(file.getAbsolutePath());

                            a_2 exifLocation = new a_2(exifInterface);
                            // When h() returns false, the last known fix is used; if that is also
                            // null, the marker keeps no coordinates.
                            if (!exifLocation.h()) {
                                Location location = LocationProvider.getInstance().getLastLocation();
                                if (location != null) {
                                    imagePoint.setLatitude(location.getLatitude());
                                    imagePoint.setLongitude(location.getLongitude());
                                }
                            } else {
                                imagePoint.setLatitude(exifLocation.getLatitude());
                                imagePoint.setLongitude(exifLocation.getLongitude());
                            }

                            String dateTime = exifInterface.getAttribute("DateTime");
                            if (!AppUtils.isBlankString(dateTime)) {
                                // EXIF stores DateTime with colons in the date part; it is parsed
                                // in the device default time zone. A parse failure jumps to the
                                // catch block, which overwrites any EXIF coordinates with the last
                                // known fix.
                                Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime);
                                imagePoint.setPositiveTimeMillis(date.getTime());
                            }
                        } catch (Exception exception) {
                            Location location = LocationProvider.getInstance().getLastLocation();
                            if (location != null) {
                                imagePoint.setLatitude(location.getLatitude());
                                imagePoint.setLongitude(location.getLongitude());
                            }
                            Cursor cursor = null;
                            try {
                                String column = Images.ImageColumns.DATE_ADDED;
                                String[] projection = { column };
                                cursor = getContentResolver().query(uri, projection, null, null, null);
                                long addDate;
                                if (cursor != null) {
                                    // The result of moveToFirst is not checked. On an empty
                                    // cursor, getLong throws, the inner catch logs it, and the
                                    // marker keeps no time.
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(projection[0]);
                                    if (columnIndex != -1) {
                                        // DATE_ADDED holds seconds since the epoch, so it is
                                        // scaled to milliseconds; for example, 1,500,000,000
                                        // becomes 1,500,000,000,000.
                                        addDate = cursor.getLong(columnIndex) * 1000L;
                                        imagePoint.setPositiveTimeMillis(addDate);
                                    }
                                }
                            } catch (Exception ex) {
                                AppUtils.logException(ex, false);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        // The save runs whichever branch filled the marker. Its return value is
                        // the input to onPostExecute.
                        return getTripDataManager().saveEntryFromUri(imagePoint, uri, getApplicationContext(),
                                null, getDatabase());
                    }

                }.execute(new Void[] { });
                break;
            }
            case 84: {
                // The file path stored under this key becomes a file Uri. It is handed to the
                // anonymous task through the instance initializer below.
                Uri newPhotoFileUri = Uri.fromFile(new File(settings.getPref("C_IMAGE_FILE_NAME_")));
                new AsyncTask() {

                    @Override
                    protected final Object doInBackground(Object[] params) {
                        // Reads photoUri, the field the initializer sets, rather than the outer
                        // local variable.
                        return loadRecentPhoto(photoUri);
                    }

                    @Override
                    protected final void onPostExecute(Object result) {
                        MapMarker imagePoint = (MapMarker) result;
                        if (!isFinishing()) {
                            try {
                                addToJournal((imagePoint != null && imagePoint.getDate() != null ? imagePoint.getDate() : new Date()).getTime());
                                refreshJournal();
                            } catch (Exception exception) {
                                AppUtils.logException(exception, false);
                            } finally {
                                sendProgressMessage(95);
                            }
                        }
                    }

                    @Override
                    protected final void onPreExecute() {
                        sendHandlerMessage(95);
                    }

                    // Assigned once, in the instance initializer, from the enclosing local.
                    private final Uri photoUri;

                    private MapMarker loadRecentPhoto(Uri uri) {
                        MapMarker imagePoint = new MapMarker(1);
                        Cursor cursor = null;
                        try {
                            // Waits 1.5 seconds before reading. If the activity finishes during
                            // the wait, null is returned, and onPostExecute also skips its work in
                            // that case.
                            Thread.sleep(1500L);
                            if (isFinishing()) {
                                return null;
                            }
                            imagePoint.source = AppUtils2.newLocalPngName();
                            Location location = LocationProvider.getInstance().getLastLocation();
                            if (location != null) {
                                imagePoint.setLatitude(location.getLatitude());
                                imagePoint.setLongitude(location.getLongitude());
                            }
                            String column = Images.ImageColumns.DATE_ADDED;
                            String[] projection = { column };
                            // If the query throws or has no DATE_ADDED column, the marker keeps
                            // only the last known fix and no time; the scaling is seconds to
                            // milliseconds, as for the gallery path.
                            cursor = getContentResolver().query(uri, projection, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(projection[0]);
                                if (columnIndex != -1) {
                                    imagePoint.setPositiveTimeMillis(cursor.getLong(columnIndex) * 1000L);
                                }
                            }
                        } catch (Exception exception) {
                            AppUtils.logException(exception, false);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // The entry is saved even when the cursor gave no time.
                        return getTripDataManager().saveEntryFromUri(imagePoint, uri, getApplicationContext(),
                                null, getDatabase());
                    }

                    {
                        photoUri = newPhotoFileUri;
                    }
                }.execute(new Void[] { });
                break;
            }
            // Nothing is done here beyond the shared tail of the method.
            case 44: {
                break;
            }
            case 36: {
                // Returning skips both the label refresh and super.onActivityResult.
                shareButton.setVisibility(View.VISIBLE);
                GuideNavigator.getInstance().openJournalShareLink(this);
                return;
            }
            // 53 is the request code that the publish button passes to openChooserLogin. Once the
            // user is logged in, the publish dialog opens from here; otherwise control falls
            // through to the shared tail.
            case 53: {
                if (AuthService.isLoggedIn(getApplicationContext())) {
                    GuideNavigator.getInstance();
                    PublishJournalDialog.showDialog(getSupportFragmentManager());
                    return;
                }
                break;
            }
            case 249: {
                if (resultIntent != null) {
                    // A missing "date" extra stores -1, so refreshJournal then selects new
                    // Date(-1), one millisecond before the epoch.
                    addToJournal(resultIntent.getLongExtra("date", -1L));
                    // The action marks a pending share for the POI. An id of 0 or less returns
                    // before refreshJournal, so the stored date is not applied to the strip.
                    if ("send_by_fbk".equalsIgnoreCase(resultIntent.getAction())) {
                    	poiId = resultIntent.getIntExtra("ID_POI_KEY", -1);
                        if (poiId <= 0) {
                            return;
                        }
                        // The sync-state callback in onSetup reads this id back and calls
                        // shareOrQueue with 310.
                        settings.setShouldShareOnFb(poiId);
                    }
                }
                refreshJournal();
                break;
            }
            default:
                // Reselecting the current date re-applies it to the strip for any other result
                // code.
                if (journalDateFragment != null) {
                    journalDateFragment.setSelectedDate(journalDateFragment.getSelectedDate());
                }
                break;
            }
        }
        // The publish label is reloaded after every handled result that reaches this point.
        onEditStarted();
        super.onActivityResult(requestCode, resultCode, resultIntent);
    }

    @Override
    protected void onDestroy() {
        // The view references are cleared after super, so async callbacks that finish later see
        // null and skip their UI work.
        super.onDestroy();
        publishTripTextView = null;
        journalDateFragment = null;
        shareButton = null;
    }

    @Override
    protected final void onSetup(Bundle bundle) {
        super.onSetup(bundle);
        setContentView(R.layout.guide_trip_journal_activity);
        journalDateFragment = (JournalDateFragment)getSupportFragmentManager()
                .findFragmentById(R.id.journalDateFragment);
        publishTripTextView = (TextView) findViewById(R.id.publishTripTV);
        final View view = findViewById(R.id.publishTripBtn);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Nothing happens without a connection beyond what ensureInternetConnected itself
                // does.
                if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                    if (AuthService.isLoggedIn(getApplicationContext())) {
                        // An already shared journal opens the share progress screen; otherwise the
                        // publish dialog opens.
                        if (getTripDataManager().isShared()) {
                            GuideNavigator.getInstance().openShareJournalProgress(GuideTripJournalActivity.this);
                        } else {
                            GuideNavigator.getInstance();
                            PublishJournalDialog.showDialog(getSupportFragmentManager());
                        }
                    } else {
                        // The login result comes back as case 53 in onActivityResult, which then
                        // opens the publish dialog.
                        GuideNavigator.getInstance().openChooserLogin(53,
                                GuideTripJournalActivity.this, 53);
                    }
                }
            }
        });

        findViewById(R.id.settingsIV).setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View view) {
                TripJournalSettingsDialog.newInstance(getSupportFragmentManager());
            }
        });
        final ToggleButton button = (ToggleButton)findViewById(R.id.mapBtn);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Stores the flag before switching, so that requestLogin reads the new mode.
                settings.setBoolean(
                        "IS_MAP_MODE" + GuideTripJournalActivity.class.getName(),
                        button.isChecked());
                switchView(button.isChecked());
                // After the swap, the newly shown view jumps to the date selected in the strip.
                requestLogin(journalDateFragment.getSelectedIndex());
            }
        });
        // The camera button is hidden on devices without a camera.
        if (AppUtils.hasCamera(getApplicationContext())) {
            findViewById(R.id.takePictureBtn).setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    GuideNavigator.getInstance().takePicture(GuideTripJournalActivity.this);
                }

            });
        } else {
            findViewById(R.id.takePictureBtn).setVisibility(View.GONE);
        }
        findViewById(R.id.addNewEntryBtn).setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                GuideNavigator.getInstance().showJournalDialog(GuideTripJournalActivity.this);
            }
        });
        shareButton = findViewById(R.id.shareJournalBtn);
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View v) {
                GuideNavigator.getInstance().openJournalShareLink(GuideTripJournalActivity.this);
            }
        });
        // Loads the journal state off the UI thread. Index 0 decides whether the journal is usable
        // and index 2 whether it is shared. A null result or a false index 0 resets the stored
        // keys and navigates away through onLocationCheckRequired.
        new AsyncTask<Void, Void, Boolean[]>() {

            @Override
            protected final Boolean[] doInBackground(Void[] voids) {
                return loadSyncState();
            }

            @Override
            protected final void onPostExecute(Boolean[] booleans) {
                super.onPostExecute(booleans);
                // The shareButton check also catches a destroyed activity, because onDestroy nulls
                // it.
                if (!isFinishing() && shareButton != null) {
                    if (booleans != null && booleans[0]) {
                        shareButton.setVisibility(booleans[2] ? View.VISIBLE : View.GONE);
                        // The publish button is hidden whenever the state loads with index 0 true.
                        view.setVisibility(View.GONE);
                        // The first list or map view is shown only here, after the state has
                        // loaded.
                        switchView(button.isChecked());
                        publishTripTextView.setText(booleans[2] ? R.string.Sync : 
                            R.string.Publish);
                        // A share left pending by request 249 stays until shareContent or
                        // queueShare reads and clears it, so one that needs a login first is
                        // still shared after it.
                        int poiId = settings.getShouldShareOnFb();
                        // Only a positive stored id triggers a share; shareOrQueue receives 310,
                        // the check-in link share.
                        if (poiId > 0) {
                        	GuideTripJournalActivity.this.poiId = poiId;
                            shareOrQueue(310);
                        }
                        return;
                    } else {
                        onLocationCheckRequired();
                        return;
                    }
                }
            }

            private Boolean[] loadSyncState() {
                // Exceptions are swallowed, so a failed load returns null and takes the reset
                // path.
                Boolean[] booleans = null;
                try {
                    if (!isFinishing()) {
                        booleans = getTripDataManager().getJournalState();
                    }
                } catch (Exception exception) {
                    // Nothing
                }
                return booleans;
            }

        }.execute(new Void[] {});
        // setChecked does not fire the click listener, so restoring the toggle neither rewrites
        // the setting nor switches the view.
        button.setChecked(settings.getBoolean("IS_MAP_MODE" + GuideTripJournalActivity.class.getName(), false));

        ((ToolBarFragment)getSupportFragmentManager().findFragmentById(R.id.toolbarFragment))
            .highlightTab(R.id.shareRL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A grant for code 12 retries takePicture. A grant for any other code does nothing, while
        // a denial or an empty result goes to super.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 12:
                    GuideNavigator.getInstance().takePicture(this);
                    break;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected final void shareContent(int requestCode) {
        try {
            AttractionDao attractionDao = getDatabase();
            if (requestCode == 3041) {
                String picPath = settings.getFbSharePicName();
                if (!AppUtils.isBlankString(picPath)) {
                    final ArrayList<String> list = new ArrayList<String>();
                    list.add(picPath);

                    // canSharePhoto selects a direct bitmap share; otherwise the single path goes
                    // to ShareMultiplePicturesTask as a one-element list.
                    if (canSharePhoto) {
                        Bitmap bitmap = getTripDataManager().loadBitmap(picPath, getApplicationContext());

                        attractionDao.getPictureCaption(picPath);

                        sharePhoto(bitmap, requestCode);
                    } else {
                        new ShareMultiplePicturesTask(this).execute(list);
                    }
                }
            } else {
                // The pending id is reset before the already-shared check, so it is consumed even
                // when only the toast is shown.
                poiId = settings.getShouldShareOnFb();
                if (poiId > 0) {
                	settings.resetShouldShareOnFb();
                    // A POI whose remote id is already shared just gets the published toast.
                    if (getTripDataManager().isAlreadyShared(attractionDao.getAttractionRemoteId(poiId))) {
                        MtripUtils.showStartToastResource(this, R.string.Published_on_Facebook);
                        return;
                    }
                    final Poi poi = attractionDao.loadAttraction(poiId);
                    if (poi != null) {
                        switch (requestCode) {
                            // Code 304 shares a link whose name is "<attraction name> - <guide
                            // name>" and whose picture URL ends with the POI id.
                            case 304: {
                                sendHandlerMessage(95);
                                Bundle params = new Bundle();
                                getApplicationContext();
                                final String bookingSource = "http://www.islandtourism.example";
                                params.putString("link", MtripUtils.ensureHttps(bookingSource));
                                params.putString("caption", MtripUtils.keepHttpScheme(bookingSource));
                                params.putString("picture", "https://www.guideapp.example/redirect_to_poi_picture/" + poi.poiId);
                                params.putString("name", attractionDao.getAttractionName(poi.poiId) + " - " + attractionDao.getGuideName(true));
                                shareLink(params, requestCode);
                                break;
                            }
                            // Code 310 takes its text from the journal marker of the POI. A blank
                            // label gives the MtripUtils empty string as description, and the
                            // picture URL uses the marker rank.
                            case 310: {
                                getApplicationContext();
                                final String bookingSource = "http://www.islandtourism.example";
                                String guideName = attractionDao.getGuideName(true);
                                final MapMarker imagePoint = getTripDataManager().findMapMarker(poi.poiId);
                                String message = getString(R.string.Check_out_the_place_I_have_visited_during_my_trip);
                                Bundle params = new Bundle();
                                params.putString("link", MtripUtils.ensureHttps(bookingSource));
                                params.putString("caption", MtripUtils.keepHttpScheme(bookingSource));
                                if (!AppUtils.isBlankString(imagePoint.label)) {
                                    params.putString("description", AppUtils2.defaultIfEmpty(imagePoint.label, ""));
                                } else {
                                    params.putString("description", MtripUtils.getEmptyString());
                                }
                                params.putString("message", message);
                                params.putString("picture", "https://www.guideapp.example/redirect_to_poi_picture/" + imagePoint.rank);
                                params.putString("name", imagePoint.heading + " - " + guideName);
                                shareLink(params, requestCode);
                                break;
                            }
                            // Code 314 builds a per-POI link from the marker rank, the locale
                            // language and the normalized SKU. It shares the description HTML in
                            // that language, with the marker date or the current time.
                            case 314: {
                                Context context = getApplicationContext();
                                MapMarker mapMarker = getTripDataManager().findMapMarker(poi.poiId);
                                String lang = AppPreferences.getLocale(context).getLanguage();
                                String description = attractionDao.getDescriptionHtml(
                                        attractionDao.findPrimaryKeyById(mapMarker.rank, "zattraction"), lang);
                                Date date = mapMarker.getDateOrNow();
                                final String bookingSource = "https://journal.islandguide.example/redirect_to_poi/" + mapMarker.rank + "/" + lang + "/" + attractionDao.getNormalizedSku();
                                if (description == null) {
                                    description = null;
                                }
                                String pictureUrl = attractionDao.getPictureUrl(mapMarker.rank);
                                new SharedMarkerHolder(this, mapMarker);
                                shareVisit(requestCode, date, bookingSource, description, pictureUrl);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any failure here is logged and nothing is shared.
            AppUtils.logException(exception, false);
        }
    }

    @Override
    protected final void queueShare(int requestCode) {
        try {
            switch (requestCode) {
                case 304:
                    Bundle bundle = new Bundle();
                    String localFileName = settings.getFbSharePicName();
                    bundle.putString("picture_local", localFileName);
                    bundle.putString("is_journal_entry", "true");
                    getDatabase().savePost("picture_" + localFileName, bundle);
                    break;
                case 310:
                case 314:
                    // As in shareContent, the pending id is cleared before the already-shared
                    // check.
                    poiId = settings.getShouldShareOnFb();
                    if (poiId > 0) {
                    	settings.resetShouldShareOnFb();
                        if (getTripDataManager().isAlreadyShared(getDatabase().getAttractionRemoteId(poiId))) {
                            MtripUtils.showStartToastResource(this, R.string.Published_on_Facebook);
                            return;
                        }
                        final Poi poi = getDatabase().loadAttraction(poiId);
                        if (poi != null) {
                            getApplicationContext();
                            final String bookingSource = "http://www.islandtourism.example";
                            String guideName = getDatabase().getGuideName(true);
                            final MapMarker imagePoint = getTripDataManager().findMapMarker(poi.poiId);
                            String message = getString(R.string.Check_out_the_place_I_have_visited_during_my_trip);
                            Bundle params = new Bundle();
                            params.putString("link", MtripUtils.ensureHttps(bookingSource));
                            params.putString("caption", MtripUtils.keepHttpScheme(bookingSource));
                            if (!AppUtils.isBlankString(imagePoint.label)) {
                                params.putString("description", AppUtils2.defaultIfEmpty(imagePoint.label, ""));
                            } else {
                                params.putString("description", MtripUtils.getEmptyString());
                            }
                            params.putString("message", message);
                            params.putString("picture", "https://www.guideapp.example/redirect_to_poi_picture/" + imagePoint.rank);
                            params.putString("name", imagePoint.heading + " - " + guideName);
                            // Only this path, 304 and unknown codes reach the queued-share toast;
                            // a missing id or a missing POI returns without it.
                            getDatabase().savePost("check_in_" + imagePoint.kind, params);
                            break;
                        }
                    }
                    return;
                default:
                    break;
            }
            MtripUtils.showStartToastResource(this, R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
        } catch (Exception exception) {
            AppUtils.logException(exception, false);
        }
    }

    /**
     * true shows a map fragment and false shows the list. A fragment already registered under the
     * tag is reused, so its state survives the toggle.
     */
    public final void switchView(boolean checked) {
        if (checked) {
            if (isAdFree()) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
                if (fragment == null) {
                    fragment = new GoogleMapPoiFragment();
                }
                showFragment(fragment, "CURRENT_FRAGMENT_MAP",
                        checked);
            } else {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
                if (fragment == null) {
                	fragment = new JournalMapFragment();
	            }
	            showFragment(fragment, "CURRENT_FRAGMENT_MAP",
	                    checked);
            }

        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
            if (fragment == null) {
                fragment = new TripJournalPagerFragment();
            }
            showFragment(fragment, "CURRENT_FRAGMENT_LIST",
                    checked);
        }
    }

    private void showFragment(Fragment fragment, String fragmentTag, boolean isMapMode) {
        // Hides the fragment of the opposite mode: a map switch hides the list, and the reverse.
        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(isMapMode ? "CURRENT_FRAGMENT_LIST" : "CURRENT_FRAGMENT_MAP");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (oldFragment != null && !oldFragment.isHidden()) {
            transaction.hide(oldFragment);
        }
        if (!fragment.isAdded()) {
            transaction.add(R.id.fragment_container, fragment, fragmentTag);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        // Runs the commit at once, so that requestLogin, called right after switchView, can find
        // the fragment by tag.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Stores the entry date that refreshJournal reads back under the same key through settings,
     * and confirms the add with a toast on each call.
     */
    private void addToJournal(long dateInMillis) {
        AppPreferences.getInstance(getApplicationContext()).setLong("KY_T_J_D", dateInMillis);
        MtripUtils.showStartToastResource(this, R.string.Added_to_your_Journal);
    }

    /**
     * Selects the stored date in the strip and reloads the list dates. The map fragment is not
     * reloaded here.
     */
    final void refreshJournal() {
        if (!isFinishing()) {
            if (journalDateFragment != null) {
                journalDateFragment.setSelectedDate(new Date(settings.getLong("KY_T_J_D")));
            }
            TripJournalPagerFragment listFragment = (TripJournalPagerFragment)getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
            if (listFragment != null) {
                listFragment.loadDates();
            }
        }
    }

    @Override
    public final void onEditStarted() {
        if (publishTripTextView != null) {
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    return loadPublishLabel();
                }

                @Override
                protected final void onPostExecute(Object result) {
                    Integer labelResId = (Integer) result;
                    super.onPostExecute(labelResId);
                    // publishTripTextView is checked again because onDestroy may have cleared it
                    // while the task ran.
                    if (!isFinishing() && labelResId != null && publishTripTextView != null) {
                        publishTripTextView.setText(labelResId.intValue());
                    }
                }

                private Integer loadPublishLabel() {
                    Integer labelResId = null;
                    try {
                        labelResId = (getTripDataManager().isShared() ? R.string.Sync : R.string.Publish);
                    } catch (Exception exception) {
                        AppUtils.logException(exception, false);
                    }
                    return labelResId;
                }

            }.execute(new Void[] { });
        }
    }

    @Override
    public final void onItemAction(int position) {
        // A list page position maps directly to a strip index.
        if (journalDateFragment != null) {
            journalDateFragment.setSelectedIndex(position);
        }
    }

    @Override
    public final void onEditFinished() {
        // Finishing an edit reapplies the stored date and reloads the list.
        refreshJournal();
    }

    @Override
    public final void onItemSelected(int subjectId) {
        if (!isFinishing()) {
            // The key is scoped by the check-in list class name and the current session id, so
            // each session keeps its own selected subject.
            settings.setInt("KY_CURRENT_SUBJECT_" + GuideBrowserCheckInListActivityNew.class.getName() + "_" + SessionUtils.getInstance(getApplicationContext()).getSessionId(), subjectId);
            GuideNavigator.getInstance().openCheckInList(this);
        }
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {
    }

    @Override
    public final void onItemSelected(int requestId, int selectedId) {
        // Only request 1044 is handled. Its three item ids open the subject dialog, the note
        // dialog or the gallery picker, and any other id is ignored.
        if (requestId == 1044) {
            switch (selectedId) {
            case 12111111:
                SubjectDialog.showDialog(getSupportFragmentManager());
                break;
            case 12111112:
                JournalNoteDialog.showDialog(getSupportFragmentManager());
                break;
            case 12111113:
                GuideNavigator.getInstance().pickImageFromGallery(this);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public final void onEntryChanged(int position, long dateInMillis) {
        addToJournal(dateInMillis);
        refreshJournal();
    }

    @Override
    public void onJournalDeleted() {
        // After a deletion, the trip journal entry screen opens.
        GuideNavigator.getInstance().openTripJournalEntry(this);
    }

    @Override
    public final boolean shouldRegisterLocalReceiver() {
        // Returning false opts this activity out of the local broadcast receiver.
        return false;
    }

}
