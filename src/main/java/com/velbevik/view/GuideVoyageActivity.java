/*
 * Shows the current voyage: a header with an image pager or guide logo, title and dates above a
 * list of trip rows. onSetup wires the views and ends with loadVoyage, whose background task reads
 * the default voyage, may fetch it again and pushes header changes to the UI thread by numbered
 * progress codes; its onPostExecute starts cursor loader 0, DownloadPromptTask and
 * TrackingPermissionTask. The loader's cursor feeds GuideVoyageAdapter, and reloadVoyage clears
 * the row caches and restarts it after any edit. Helper tasks share currentVoyage, retryCount and
 * autoSyncEnabled with the activity, while download broadcasts update visible rows through
 * onDownloadProgress.
 */
package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.GroupInfo;
import com.velbevik.model.Credentials;
import com.velbevik.model.MenuConfig;
import com.velbevik.model.MapMarker;
import com.velbevik.model.TripItem;
import com.velbevik.model.VoyageMenuItem;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.storage.StoragePaths;
import com.velbevik.storage.TravelHelper;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.Constants;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.RepeatingTask;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.component.NestedScrollViewParallaxAnim;
import com.velbevik.view.component.PageSelectListener;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.component.waiting.DotProgressView;
import com.velbevik.view.component.waiting.WaitingDialog;
import com.velbevik.view.fragment.LanguageRefreshable;
import com.velbevik.view.fragment.accommodation.AccommodationHost;
import com.velbevik.view.fragment.accommodation.AddItemsCallback;
import com.velbevik.view.fragment.accommodation.AddItemsDialog;
import com.velbevik.view.fragment.accommodation.AddItemsListener;
import com.velbevik.view.fragment.accommodation.ItemEditDialog;
import com.velbevik.view.fragment.dialog.DocumentListDialog;
import com.velbevik.view.fragment.dialog.ItemSelectListener;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.dialog.AddItemDialog;
import com.velbevik.view.fragment.dialog2.MoreItemsDialog;
import com.velbevik.view.fragment.flight.AddFlightDialog;
import com.velbevik.view.fragment.flight.FlightActionListener;
import com.velbevik.view.fragment.journal.JournalEntryListener;
import com.velbevik.view.fragment.journal.JournalNoteDialog;

import com.reor_global.barbados.guide.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GuideVoyageActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks, PageUrlSource,
        PageSelectListener, AddItemsListener, AddItemsCallback, AccommodationHost, ItemSelectListener, ListItemSelectionListener,
        JournalEntryListener, FlightActionListener, LanguageRefreshable {
    /**
     * State sets in Android's order of matching: pressed, then not enabled (a negated attribute
     * matches when the state is off), then the empty set, which matches anything and so has to
     * come last.
     */
    int[][] colorStates = new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{-android.R.attr.state_enabled},
            new int[]{}
    };

    private int darkGreyColor;

    private int ultraLightGreyColor;

    private TextView titleTv;
    private TextView subtitleTv;

    /**
     * Receives the debounced intents from connectivityReceiver; onDestroy sets it to null, which
     * the receiver checks before posting.
     */
    GuideVoyageHandler handler = new GuideVoyageHandler(this);

    private View contentView;
    /**
     * RGB parts of the top-bar color, split out in onSetup so onPageSelected can rebuild the color
     * with a varying alpha.
     */
    int redChannel, greenChannel, blueChannel;
    boolean hasUpdates = false;
    boolean needsRegen = false;
    boolean needsRefresh;
    /**
     * Raised just before this screen navigates away or finishes on request; onPause then skips
     * saving the list position.
     */
    boolean finishing = false;
    private View headerOverlay;
    /**
     * Local broadcasts with this action reach connectivityReceiver between onResume and onPause.
     */
    private IntentFilter filter = new IntentFilter("com.velbevik.dl");
    ImageView headerLogoIv;

    boolean highDensity;

    /**
     * True from the start of loadCursor until onLoadFinished; onDownloadProgress leaves rows alone
     * meanwhile.
     */
    boolean loadPending = true;
    private NestedScrollViewParallaxAnim parallaxAnim;

    DotProgressView loadingProgress;

    TextView groupInfoNameTv;
    TextView uploadGuideBtn;
    private RecyclerView.ItemDecoration itemDecoration;
    private AuthService tripSyncHelper;
    SwipeRefreshLayout swipeRefresh;
    private GuideVoyageAdapter tripAdapter;
    StickyListHeadersRecyclerGridView tripList;
    TextView myTripTitleTv;
    View myTripLayout;
    TextView contactInfoTv;

    TextView settingTv;

    DateFormat dateFormat;
    DateFormat timeFormat;
    DateFormat localTimeFormat;
    DateFormat localDateFormat;
    ViewPager poiViewPager;
    TextView yourTripVoyageTv;
    TextView titleDestinationTv;
    /**
     * Default voyage as read by loadVoyage's background task; null means none was found.
     * loadCursor and TrackingPermissionTask read it off the UI thread.
     */
    MenuConfig currentVoyage = null;
    boolean hasCoverImage;
    boolean logoPending;

    int unusedIndexK;
    int unusedIndexL;
    int unusedIndexM;
    int jsonColumn;
    int unusedIndexO;
    int unusedIndexP;
    int unusedIndexQ;

    // cursor column indexes
    private int requestCode0 = 0;
    int requestCode1 = 1;
    int requestCode2 = 2;
    int requestCode3 = 3;
    int requestCode4 = 4;
    int requestCode5 = 5;
    int requestCode6 = 6;
    int requestCode7 = 7;
    int requestCode8 = 8;
    int requestCode9 = 9;
    int requestCode10 = 10;
    private int requestCode11 = 11;
    int requestCode12 = 12;
    int requestCode13 = 13;
    int requestCode14 = 14;
    int requestCode15 = 15;
    private int requestCode16 = 16;
    int requestCode17 = 17;
    int requestCode19 = 19;
    int requestCode20 = 20;
    int requestCode21 = 21;
    int requestCode22 = 22;
    int requestCode23 = 23;
    int requestCode24 = 24;
    int requestCode25 = 25;
    int requestCode26 = 26;

    /**
     * Debounces broadcasts: each one removes every pending message and posts itself 200 ms later,
     * so three broadcasts 50 ms apart lead to a single message carrying the last intent, handled
     * 200 ms after it arrived.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null && !isFinishing()) {
                Message msg = handler.obtainMessage();
                msg.obj = intent;
                handler.removeCallbacksAndMessages(null);
                handler.sendMessageDelayed(msg, 200);
            }
        }
    };

    /**
     * itemByKey is filled by parseVoyageItem; reloadVoyage empties all three maps and
     * FetchVoyageTask empties tripCache.
     */
    SparseArray<TripItem> tripCache = new SparseArray<>();
    HashMap<String, TripItem> voyageByKey = new HashMap<>();
    HashMap<String, Credentials> itemByKey = new HashMap<>();
    /**
     * Shared by loadVoyage and FetchVoyageTask: counts consecutive error results up to 2 and
     * returns to 0 when the error message is shown.
     */
    int retryCount = 0;

    // cycles through the header pages every 5 seconds
    RepeatingTask autoScrollTimer = new RepeatingTask(new Runnable() {
        // Counts upward on each tick. Once it reaches the last page it jumps back to page 0
        // without animation.
        int position = 0;

        @Override
        public void run() {
            if (!isFinishing() && poiViewPager != null && poiViewPager.getAdapter() != null) {
                int count = poiViewPager.getAdapter().getCount();
                // With fewer than two pages the tick does nothing; with three pages the ticks show
                // page 1 and page 2 with animation, then page 0.
                if (count >= 2) {
                    if (position >= count - 1) {
                        position = 0;
                        poiViewPager.setCurrentItem(position);
                    } else {
                        position++;
                        poiViewPager.setCurrentItem(position, true);
                    }
                }
            }
        }
    }, 5000);

    /**
     * -100 marks that the main voyage id has not been read yet; FetchVoyageTask replaces it on
     * first use.
     */
    int cachedVoyageId = -100;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;

        // A null swipeRefresh means onDestroy has already run. The first delivery creates and
        // attaches the adapter; later ones swap the cursor into it.
        if (!isFinishing() && swipeRefresh != null) {
            AppUtils.debugTrace();
            if (tripAdapter == null) {
                tripAdapter = new GuideVoyageAdapter(this, cursor);
                tripList.setAdapter(tripAdapter);
            } else {
                tripAdapter.swapCursor(cursor);
            }

            // The position saved by onPause is restored once and removed, so later reloads keep
            // the current scroll; a saved 0 needs no restore, and an empty cursor leaves it stored
            // for the next load.
            if (settings.getInt("KY_KEY_SCROLL_STATE_TRAVEL") > 0 && cursor != null
                    && cursor.getCount() > 0) {
                tripList.scrollToPositionSafe(settings.getInt("KY_KEY_SCROLL_STATE_TRAVEL"));
                settings.remove("KY_KEY_SCROLL_STATE_TRAVEL");
            }
            // Clearing loadPending lets onDownloadProgress update rows again.
            loadPending = false;
            swipeRefresh.setRefreshing(false);
            AppUtils.debugTrace();
            if (loadingProgress != null) {
                loadingProgress.stop();
            }
        }
    }

    /**
     * Created on first use and reused; onDestroy releases it. FetchVoyageTask calls this from its
     * background thread.
     */
    public final AuthService getTripLoader() {
        if (tripSyncHelper == null) {
            tripSyncHelper = new AuthService(getApplicationContext(), getLocalDatabase());
        }
        return tripSyncHelper;
    }

    /**
     * Sets the upload button's enabled state from the intent's mode and the pending queue, then
     * lets the view holder of each visible row read the intent.
     */
    public void onDownloadProgress(Intent intent) {
        if (!isFinishing() && !autoSyncEnabled) {
            int firstPosition = tripList.getFirstVisibleItemPosition();
            int lastPosition = tripList.getLastVisibleItemPosition();
            // Extends the range by one row when the last position plus one is below the child
            // count; first 3, last 4 and 6 children give positions 3 to 5.
            if (lastPosition + 1 < tripList.getChildCount()) {
                lastPosition++;
            }
            List<Integer> requests = DownloadManadgerCTIntentService.getPendingRequests();
            int mode = intent.getIntExtra("mode", -1);
            // These four mode values count as stopped and enable the upload button outright;
            // otherwise it is enabled when nothing is queued or isDownloadInProgress is false. A
            // missing extra gives -1, which is none of them.
            boolean isDownloadStopped = mode == 131 || mode == 130 || mode == 121 || mode == 126;
            getApplicationContext();
            if (uploadGuideBtn != null) {
                if (isDownloadStopped) {
                    uploadGuideBtn.setEnabled(true);
                } else {
                    boolean isUploadGuideBtnEnabled = requests.size() <= 0 || !isDownloadInProgress();
                    uploadGuideBtn.setEnabled(isUploadGuideBtnEnabled);
                }
            }
            // Children are counted from the first visible row, so position i maps to child i -
            // firstPosition; the loop also stops if a load starts or autoSyncEnabled turns true
            // while it runs.
            for (int i = firstPosition; i <= lastPosition && i - firstPosition < tripList.getChildCount() && !loadPending && !autoSyncEnabled; i++) {
                View view = tripList.getChildAt(i - firstPosition);
                if (view != null) {
                    Object tag = view.getTag();
                    if (tag != null && tag instanceof AbstractDownloadViewHolder) {
                        ((AbstractDownloadViewHolder) tag).refreshWithIntent(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onEntryChanged(int offset, long articleId) {
        showTabAt(offset);
    }

    /**
     * Stores the journal id as active before the trip screen opens; uploadVoyagePhoto passes a new
     * photo's groupId here.
     */
    private void showTabAt(int offset) {
        getTripDataManager().setActiveJournalId(offset);
        GuideNavigator.getInstance().openTrip(this, false);
    }

    /**
     * alpha = 255 * clamp(v, 0, 4 * height) / (4 * height). For a 100 px overlay, v = 200 gives
     * 127 after truncation, v of 400 or more gives 255 and a negative v gives 0. A height of 0
     * makes the ratio NaN, which the int cast turns into 0.
     */
    @Override
    public void onPageSelected(int v) {
        if (headerOverlay != null) {
            int maxPx = headerOverlay.getHeight() * 4;
            headerOverlay.setBackgroundColor(Color.argb(
                    (int) (255 * ((float) Math.min(Math.max(v, 0), maxPx) / maxPx)), redChannel, greenChannel, blueChannel));
        }
    }

    /**
     * Called from onSetup and again from its own onPostExecute on retry; each call starts a new
     * task that ends by starting the list loader.
     */
    public void loadVoyage() {
        new AsyncTask<Void, Object, Object[]>() {

            @Override
            protected Object[] doInBackground(Void... params) {
                return syncVoyage();
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                // A null result means syncVoyage threw (no voyage): there is no code to handle,
                // and the finally block still starts the loader.
                if (!isFinishing()) {
                    try {
                        // A null result becomes code 1, which is not an error code, so no retry
                        // follows.
                        int code = result != null ? Integer.valueOf(result[0].toString()) : 1;
                        // Same rules as FetchVoyageTask: up to two retries, each a whole new
                        // loadVoyage, then a message chosen by the code, with -500 getting the
                        // authentication-server text.
                        if (code == -500 || code == -501 || code == -502) {
                            if (!ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                                return;
                            }
                            if (retryCount < 2) {
                                retryCount++;
                                loadVoyage();
                            } else {
                                retryCount = 0;
                                if (code != -501 && code != -502) {
                                    showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
                                } else {
                                    showErrorMessage(R.string.An_error_has_occured__please_try_later);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    } finally {
                        if (loadingProgress != null) {
                            loadingProgress.stop();
                        }
                        getApplicationContext();
                        if (uploadGuideBtn != null) {
                            uploadGuideBtn.setEnabled(true);
                        }
                        if (swipeRefresh != null) {
                            // Moves the spinner 24 dp down and shows it until onLoadFinished turns
                            // it off.
                            swipeRefresh.setProgressViewOffset(false, 0, AppUtils.dpToPx(24, getResources().getDisplayMetrics()));
                            swipeRefresh.setRefreshing(true);
                        }
                        AppUtils.debugTrace();
                        getSupportLoaderManager().initLoader(0, null, GuideVoyageActivity.this);
                        AppUtils.debugTrace();
                        promptMissingDownloads();
                        AppUtils.debugTrace();
                        new TrackingPermissionTask(GuideVoyageActivity.this).execute();
                        AppUtils.debugTrace();
                    }
                }
            }

            // Returns {code, voyage id}. Loads the header first, then fetches the voyage again
            // when it is due by time or when getDefaultHotelDescription is true for it. With no
            // voyage, currentVoyage.version throws, which is logged and gives null.
            private Object[] syncVoyage() {
                Object[] result;
                try {
                    loadHeaderData();

                    boolean needsFetch;
                    boolean hasSyncedOneTime;
                    int idTravel = currentVoyage.version;
                    // -1 is the default when nothing is stored; any time below 2 makes a fetch due
                    // whenever online. Otherwise 120 minutes must have passed: a fetch 90 minutes
                    // ago gives none, 150 minutes ago gives one.
                    long timMs = settings.getLong("LAST_VOYAGE_FETCH_CURRENT", -1L);
                    if (AppUtils.isOnline(getApplicationContext())
                            && (timMs < 2L || AppUtils2.minutesBetween(timMs, System.currentTimeMillis()) >= 120L)) {
                        needsFetch = true;
                    } else {
                        needsFetch = false;
                    }
                    hasSyncedOneTime = getLocalDatabase().getDefaultHotelDescription(idTravel);
                    // Outcomes: database flag set → the fetch code is returned whatever needsFetch
                    // is; time-based fetch alone → the code is returned only when it is -10, else
                    // 1; neither → 1 without fetching.
                    if (needsFetch || hasSyncedOneTime) {
                        int fetchResult = TravelHelper.refetchVoyage(idTravel, GuideVoyageActivity.this, new AuthService(getApplicationContext(), getLocalDatabase()));
                        if (!needsFetch || hasSyncedOneTime || fetchResult == -10) {
                            // Read again so the loader and TrackingPermissionTask see the fetched
                            // data.
                            currentVoyage = localDatabase.getDefaultGuideName();
                            return new Object[]{fetchResult, idTravel};
                        }
                    }
                    result = new Object[]{1, idTravel};
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                    result = null;
                }
                return result;
            }

            // Chooses the header and sends it by progress code: 94 with the voyage images, else 90
            // with the guide logo, else 95 with the guide name; then 92 with the label and 91 with
            // the dates. Returns -500 with no voyage or on error, else 200.
            private Integer loadHeaderData() {
                Integer result;
                try {
                    TripDao ds = getLocalDatabase();
                    // Stays true unless a logo is chosen with a blank URL.
                    logoPending = true;
                    currentVoyage = ds.getDefaultGuideName();
                    hasCoverImage = currentVoyage != null && currentVoyage.enabled;
                    if (currentVoyage != null && currentVoyage.hasImages()) {
                        publishProgress(94, currentVoyage.getImages());
                    } else {
                        GroupInfo curGuide = ds.buildCityAreaJoin();
                        if (curGuide != null && (new File(StoragePaths.getInstance(getApplicationContext()).getGraphicsDataDir()
                                + "/picture_app_logo_img_" + curGuide.id + "_" + (highDensity ? "@2x" : "")).exists()
                                || !AppUtils.isBlankString(highDensity ? curGuide.pictureBigX2 : curGuide.pictureBig))) {
                            String logoName = "picture_app_logo_img_" + curGuide.id + "_" + (highDensity ? "@2x" : "") + ".png";
                            String logoUrl = highDensity ? curGuide.pictureBigX2 : curGuide.pictureBig;
                            publishProgress(90, logoName, logoUrl);
                            if (AppUtils.isBlankString(logoUrl)) {
                                logoPending = false;
                            }
                            AppUtils.debugTrace();
                        } else if (curGuide != null && !AppUtils.isBlankString(curGuide.name)) {
                            publishProgress(95, curGuide.name);
                        }
                    }
                    if (currentVoyage == null) {
                        result = -500;
                    } else {
                        publishProgress(92, currentVoyage.label);
                        publishProgress(91, currentVoyage.updatedDates);
                        AppUtils.debugTrace();
                        result = 200;
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                    result = -500;
                }
                return result;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (loadingProgress != null) {
                    loadingProgress.start();
                }
                getApplicationContext();
                if (uploadGuideBtn != null) {
                    uploadGuideBtn.setEnabled(false);
                }
            }

            @Override
            protected void onProgressUpdate(Object... values) {
                super.onProgressUpdate(values);
                // Each update carries a code plus at least one value; shorter calls are ignored.
                if (values != null && values.length >= 2 && values[0] != null) {
                    try {
                        int code = Integer.valueOf(values[0].toString());
                        AppUtils.debugTraceUi();
                        switch (code) {
                            case 92:
                                AppUtils.debugTrace();

                                if (titleDestinationTv != null) {
                                    // Cleared first, so a blank or non-String label leaves no
                                    // stale title.
                                    titleDestinationTv.setText("");
                                    if (values[1] != null && values[1] instanceof String) {
                                        String label = values[1].toString();
                                        if (!AppUtils.isBlankString(label)) {
                                            titleDestinationTv.setText(label);
                                        }
                                    }
                                }
                                break;
                            case 95:
                                groupInfoNameTv.setText(values[1] != null ? values[1].toString() : "");
                                break;
                            case 94:
                                // Image header: white text on the header views, a pager of the
                                // images starting at page 0, and auto-scrolling only with more
                                // than one image.
                                if (autoScrollTimer != null && poiViewPager != null) {
                                    ColorStateList colorStateList = AppUtils.getColorStateList(getApplicationContext(), R.drawable._txt_icon_white_color);
                                    myTripTitleTv.setTextColor(colorStateList);
                                    uploadGuideBtn.setTextColor(colorStateList);
                                    contactInfoTv.setTextColor(colorStateList);
                                    settingTv.setTextColor(colorStateList);
                                    yourTripVoyageTv.setTextColor(colorStateList);
                                    titleDestinationTv.setTextColor(colorStateList);
                                    SparseArray images = (SparseArray) values[1];
                                    poiViewPager.setAdapter(new ItineraryPagerAdapter(getSupportFragmentManager(), images));
                                    poiViewPager.setCurrentItem(0);
                                    if (images != null && images.size() > 1) {
                                        autoScrollTimer.start();
                                    }
                                }
                                break;
                            case 90:
                                // Logo header: dark grey text, and the image loader gets the local
                                // file name first and the URL second, for headerLogoIv in the
                                // graphics directory.
                                ColorStateList colorStateList = AppUtils.getColorStateList(getApplicationContext(), R.drawable._txt_icon_dark_gray_color);
                                myTripTitleTv.setTextColor(colorStateList);
                                uploadGuideBtn.setTextColor(colorStateList);
                                contactInfoTv.setTextColor(colorStateList);
                                settingTv.setTextColor(colorStateList);
                                yourTripVoyageTv.setTextColor(colorStateList);
                                titleDestinationTv.setTextColor(colorStateList);
                                AppUtils.debugTrace();
                                Object o1 = values[1];
                                Object o2 = values[2];
                                String icon1Url = o1 != null ? o1.toString() : null;
                                String icon2Url = o2 != null ? o2.toString() : null;
                                getImageLoader().loadImage(icon1Url,
                                        icon2Url,
                                        headerLogoIv,
                                        getApplicationContext(), true,
                                        StoragePaths.getInstance(getApplicationContext()).getGraphicsDataDir(), true);
                                break;
                            case 91:
                                AppUtils.debugTrace();
                                if (yourTripVoyageTv != null) {
                                    // One date is shown when both ends format to the same
                                    // medium-style string, else "start - end"; both times are
                                    // stored in milliseconds, and a missing array removes those
                                    // keys and blanks the text.
                                    if (values[1] != null && (values[1] instanceof Date[])) {
                                        Date[] times = (Date[]) values[1];
                                        yourTripVoyageTv.setVisibility(View.VISIBLE);
                                        String startStr = dateFormat.format(times[0]);
                                        String endStr = dateFormat.format(times[1]);
                                        if (!startStr.equalsIgnoreCase(endStr)) {
                                            yourTripVoyageTv.setText(startStr + " - " + endStr);
                                        } else {
                                            yourTripVoyageTv.setText(startStr);
                                        }
                                        settings.putLong("LOCALYTICS_END_DATE", times[1].getTime());
                                        settings.putLong("LOCALYTICS_START_DATE", times[0].getTime());
                                    } else {
                                        settings.remove(new String[]{"LOCALYTICS_END_DATE", "LOCALYTICS_START_DATE"});
                                        yourTripVoyageTv.setText("");
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        // Caught per update, so one bad value leaves the rest of the header as it
                        // was.
                        AppUtils.logException(e, false);
                    }
                }
            }
        }.execute();
    }

    @Override
    public void onLocationResult(int serviceResult, int checkCode, Location location) {
        // Reacts only to results tagged with the voyage menu item layout id; when checkLocation
        // returns false, checkArrival gets the coordinates.
        if (checkCode == R.layout.voyage_menu_item_layout && !isFinishing()) {
            if (!checkLocation(location)) {
                VoyageMenuItem.checkArrival(this, getLocalDatabase(), location.getLatitude(), location.getLongitude());
            }
        }
    }

    @Override
    public void onLocationCheckRequired() {
        // Raised before finish so onPause saves no scroll position.
        finishing = true;
        finish();
    }

    @Override
    public void onPageSelected(int wField, String tag) {
        // The download prompt's id stores the current time under LAST_TIM_POPUP, the key
        // promptMissingDownloads reads; the tracking prompt's id stores 2, which
        // TrackingPermissionTask reads as answered with tracking off. Other ids go to the
        // superclass.
        if (wField == R.string.Do_you_want_to_proceed_now__) {
            AppPreferences.getInstance(getApplicationContext()).setLong("LAST_TIM_POPUP", System.currentTimeMillis());
        } else if (wField == R.string.To_ensure_your_security__this_device_will_track_your_location_only_during_the_course_of_your_trip__) {
            settings.putInt(Constants.TRACKING_PERMISSION_KEY, 2);
        } else {
            super.onPageSelected(wField, tag);
        }
    }

    @Override
    public void onPageAction(int messageResId, String optionalData) {
        // The download prompt starts the download service and reloads the list when online; the
        // tracking prompt stores 3 and requests location at once, and later loads then track
        // without asking. Id 2110 syncs the trip, using the session's guide id when no data came
        // with it.
        if (messageResId == R.string.Do_you_want_to_proceed_now__) {
            if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
                TravelHelper.startDownloadService(this);
                reloadVoyage();
            }
        } else if (messageResId == R.string.To_ensure_your_security__this_device_will_track_your_location_only_during_the_course_of_your_trip__) {
            settings.putInt(Constants.TRACKING_PERMISSION_KEY, 3);
            LocationService.requestLocation(this, true, 3992);
        } else if (messageResId == 2110) {
            try {
                if (AppUtils.isBlankString(optionalData)) {
                    SessionUtils.init(getApplicationContext());
                    optionalData = SessionUtils.getGuideId();
                }
                MtripDataHandlerHelper.syncTrip(this, optionalData, SessionUtils.getUserId(this), SessionUtils.getVoyageId(getApplicationContext()));
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        } else {
            super.onPageAction(messageResId, optionalData);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys loader 0 and drops view and cache references; autoSyncEnabled is left true so
        // onDownloadProgress returns early, and the null handler stops connectivityReceiver from
        // posting.
        getSupportLoaderManager().destroyLoader(0);
        headerLogoIv = null;
        parallaxAnim = null;
        headerOverlay = null;
        autoSyncEnabled = true;
        if (tripList != null) {
            if (itemDecoration != null) {
                tripList.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            tripList = null;
        }
        swipeRefresh = null;
        tripAdapter = null;
        filter = null;
        connectivityReceiver = null;
        uploadGuideBtn = null;
        dateFormat = null;
        contentView = null;
        subtitleTv = null;
        titleTv = null;
        localDateFormat = null;
        localTimeFormat = null;
        timeFormat = null;
        if (tripSyncHelper != null) {
            tripSyncHelper.release();
        }
        if (tripCache != null) {
            tripCache.clear();
            tripCache = null;
        }
        loadingProgress = null;
        poiViewPager = null;
        if (autoScrollTimer != null) {
            autoScrollTimer.stop();
        }
        autoScrollTimer = null;
        myTripTitleTv = null;
        groupInfoNameTv = null;
        contactInfoTv = null;
        settingTv = null;
        yourTripVoyageTv = null;
        titleDestinationTv = null;
        myTripLayout = null;
        currentVoyage = null;
        if (voyageByKey != null) {
            voyageByKey.clear();
        }
        voyageByKey = null;
        if (itemByKey != null) {
            itemByKey.clear();
        }
        itemByKey = null;
        handler = null;
    }

    @Override
    public void onSetup(Bundle savedInstanceState) {
        // Builds the screen in order: layout, colors, locale, views and listeners, and loadVoyage
        // last, since its progress updates write into the views found here.
        super.onSetup(savedInstanceState);
        AppUtils.debugTrace();
        setContentView(R.layout.guide_voyage_activity);
        Context ctx = getApplicationContext();

        darkGreyColor = AppUtils.getColor(ctx, R.color.darkGreyColor);

        ultraLightGreyColor = AppUtils.getColor(ctx, R.color.ultraLightGreyColor);
        int color = AppUtils.getColor(ctx, R.color.TGTopBarBkgColor);
        // Splits the packed ARGB int; 0xFF3366CC gives red 51, green 102, blue 204, dropping the
        // alpha byte.
        redChannel = (color >> 16) & 0xFF;
        greenChannel = (color >> 8) & 0xFF;
        blueChannel = (color >> 0) & 0xFF;

        poiViewPager = (ViewPager) findViewById(R.id.poinOfInterestVP);
        // Consuming every touch stops manual swiping, so pages move through autoScrollTimer rather
        // than gestures.
        poiViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        poiViewPager.setPageTransformer(false, new FadePageTransformer());
        loadingProgress = (DotProgressView) findViewById(R.id.loadingViewProgress);

        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

        localDateFormat = AppUtils2.getMediumMonthDayFormat(ctx);
        localTimeFormat = AppUtils2.getShortMonthDayFormat(ctx);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

        highDensity = settings.isHighDensity();
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // The preference locale is applied before any text below is read from resources.
        conf.locale = AppPreferences.getLocale(ctx);
        res.updateConfiguration(conf, res.getDisplayMetrics());

        findViewById(R.id.addFreeGuideLL).setVisibility(View.GONE);

        settingTv = (TextView) findViewById(R.id.settingTv);
        settingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreItemsDialog.showDialog(getSupportFragmentManager());
            }

        });
        headerLogoIv = (ImageView) findViewById(R.id.hearderLogoIV);
        // Height is the larger of a quarter of the screen height and 150 dp: a 1920 px screen at
        // density 3 gives max(480, 450) = 480 px. Width is half the screen.
        headerLogoIv.getLayoutParams().height = Math.max(
                (int) (0.25 * AppPreferences.getInstance(ctx).screenHeight),
                AppUtils.dpToPx(150,
                        getResources().getDisplayMetrics()));
        headerLogoIv.getLayoutParams().width = AppPreferences.getInstance(ctx).screenWidth / 2;

        yourTripVoyageTv = (TextView) findViewById(R.id.yourTripVoyageTV);
        titleDestinationTv = (TextView) findViewById(R.id.titleDestinationTV);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.light_light_gray);
        swipeRefresh.setColorSchemeResources(R.color.mainColor);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts FetchVoyageTask only when no download request is pending;
                // otherwise the spinner stops at once.
                if (DownloadManadgerCTIntentService.getPendingRequests().isEmpty()) {
                    new FetchVoyageTask(GuideVoyageActivity.this).execute();
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        // The distance an element must be dragged to trigger the refresh listener.
        swipeRefresh.setDistanceToTriggerSync(settings.refreshTriggerDistance);

        tripList = (StickyListHeadersRecyclerGridView) findViewById(android.R.id.list);
        tripList.setHasFixedSize(true);

        tripList.setLayoutManager(new LinearLayoutManager(ctx) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });

        int leftNavMarginPadding = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
        // Each row gets a bottom gap of one margin and the first row a top gap too, so rows are
        // one margin apart, not two.
        tripList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = leftNavMarginPadding;
                outRect.left = 0;
                outRect.right = 0;
                if (parent.getChildAdapterPosition(view) == 0) {//first element
                    outRect.top = leftNavMarginPadding;
                }
            }
        }, 0);
        uploadGuideBtn = (TextView) findViewById(R.id.uploadGuideBtn);

        myTripTitleTv = (TextView) findViewById(R.id.myTripTitleTv);
        groupInfoNameTv = (TextView) findViewById(R.id.groupInfoNameTV);
        myTripLayout = findViewById(R.id.myTripLL);
        myTripLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the trip header runs CheckDownloadTask, which may leave this screen.
                new CheckDownloadTask(GuideVoyageActivity.this).execute();
            }
        });
        contactInfoTv = (TextView) findViewById(R.id.contactInfoTV);
        contactInfoTv.setVisibility(View.GONE);

        loadVoyage();
    }

    @Override
    public boolean shouldRegisterLocalReceiver() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        autoSyncEnabled = false;

        // onPause undoes both the registration and the page cycling started here; cycling restarts
        // only with more than one page.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(connectivityReceiver, filter);

        if (autoScrollTimer != null && poiViewPager != null && poiViewPager.getAdapter() != null && poiViewPager.getAdapter().getCount() > 1) {
            autoScrollTimer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(connectivityReceiver);
        if (autoScrollTimer != null) {
            autoScrollTimer.stop();
        }
        // Saved for onLoadFinished to restore, except when finishing, so a screen being left
        // stores no position.
        if (!finishing && tripList != null) {
            settings.putInt("KY_KEY_SCROLL_STATE_TRAVEL", tripList.getFirstVisibleItemPosition());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 115 requests location and 35 with 412 finishes. Otherwise 35 cancelled recreates the
        // activity, 37 cancelled reruns updateVoyageAsync with the session's ids, and OK for 81 or
        // 84 flags a new journal entry and uploads a photo: 81 from the returned Uri, 84 from the
        // path stored under C_IMAGE_FILE_NAME_.
        if (requestCode == 115) {
            LocationService.requestLocation(this, true, 3992);
        } else if (requestCode == 35 && resultCode == 412) {
            finish();
        } else {
            if (requestCode == 35 && resultCode == RESULT_CANCELED) {
                recreateActivity();
            }
            if (resultCode == RESULT_CANCELED) {
                switch (requestCode) {
                    case 37:
                        SessionUtils.init(getApplicationContext());
                        updateVoyageAsync(SessionUtils.getGuideId(), SessionUtils.getVoyageId(getApplicationContext()));
                        break;
                    default:
                        break;
                }
            }
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 81:
                        if (data != null) {
                            AppPreferences.getInstance(getApplicationContext()).setBoolean("PREF_IS_NEW_JOURNAL", true);
                            uploadVoyagePhoto(data.getData());
                        }
                        break;
                    case 84:
                        AppPreferences.getInstance(getApplicationContext()).setBoolean("PREF_IS_NEW_JOURNAL", true);
                        uploadVoyagePhoto(Uri.fromFile(new File(settings.getString("C_IMAGE_FILE_NAME_"))));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows the waiting dialog, prepares the guide in the background, then chooses by the
     * publicity flags: first true → ads; else second false → guide; else trip list. A failed
     * preparation yields {false, false} and opens the guide.
     */
    void updateVoyageAsync(final String guideId, final int idVoyage) {
        new AsyncTask<Void, Void, Boolean[]>() {
            @Override
            protected Boolean[] doInBackground(Void... params) {
                return checkGuide();
            }

            @Override
            protected void onPostExecute(Boolean[] flags) {
                super.onPostExecute(flags);
                if (!isFinishing()) {
                    autoSyncEnabled = false;
                    WaitingDialog.dismiss(getSupportFragmentManager());
                    if (flags[0]) {
                        GuideNavigator.getInstance().openAds(GuideVoyageActivity.this);
                    } else if (!flags[1]) {
                        GuideNavigator.getInstance().openGuide((Context) GuideVoyageActivity.this);
                    } else {
                        GuideNavigator.getInstance().openTripList(GuideVoyageActivity.this, true);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                autoSyncEnabled = true;
                WaitingDialog.show(getSupportFragmentManager(), 95);
            }

            private Boolean[] checkGuide() {
                try {
                    AttractionDao dao = new AttractionDao(getApplicationContext(), guideId);
                    if (prepareGuide(idVoyage, dao)) {
                        return dao.getPublicityFlags();
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return new Boolean[]{false, false};
            }
        }.execute();
    }

    /**
     * Saves the picked image as a journal entry in the background and, on success, opens the trip
     * screen at the entry's group; message 93 goes out before and after.
     */
    private void uploadVoyagePhoto(final Uri uri) {
        new AsyncTask() {
            private MapMarker createMapMarker() {
                MapMarker photoMarker;
                try {
                    // Waits 1.5 s first; the marker gets a new local png name and, when known, the
                    // last location. Any failure gives null and no navigation.
                    Thread.sleep(1500);
                    photoMarker = new MapMarker(1);
                    photoMarker.source = AppUtils2.newLocalPngName();
                    Location loc = LocationProvider.getInstance().getLastLocation();
                    if (loc != null) {
                        photoMarker.setLatitude(loc.getLatitude());
                        photoMarker.setLongitude(loc.getLongitude());
                    }
                    photoMarker = getTripDataManager().saveEntryFromUri(photoMarker, uri, getApplicationContext(), GuideVoyageActivity.this, getDatabase());
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                    photoMarker = null;
                }
                return photoMarker;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return createMapMarker();
            }

            @Override
            protected void onPostExecute(Object o) {
                MapMarker pic = (MapMarker) o;
                if (!isFinishing()) {
                    sendProgressMessage(93);
                    if (pic != null) {
                        showTabAt(pic.groupId);
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                if (!isFinishing()) {
                    sendHandlerMessage(93);
                }
            }
        }.execute();
    }

    /**
     * PrepareGuideTask prepares the guide and then calls updateVoyageAsync.
     */
    void prepareGuideAsync(String guideId, int voyageId, int unusedArg) {
        new PrepareGuideTask(this, unusedArg, guideId, voyageId).execute();
    }

    void showTripOptionsDialog() {
        AddItemDialog.showDialog(getSupportFragmentManager(), false, true, this);
    }

    /**
     * Steps in order: make the dao the preferences' database, write the trip from the voyage's
     * English external link, update active items for the main voyage, load suggested points, clear
     * the saved scroll state. Any Throwable gives false; true means every step ran.
     */
    public boolean prepareGuide(int idVoyage, AttractionDao dao) {
        boolean ready = false;
        new DebugLog(getClass().toString() + ".isReadyToOpenGuide");
        try {
            AppPreferences.getInstance(getApplicationContext()).setDatabase(dao);
            new StringBuilder().append(getClass().toString()).append(".insertOrUpdateTrip");
            dao.insertOrUpdateTrip(localDatabase.getEnglishExternalLink(idVoyage), false);
            new StringBuilder().append(getClass().toString()).append(".updateActiveItems");
            dao.updateActiveItems(localDatabase.getMainVoyageId());
            new StringBuilder().append(getClass().toString()).append(".loadSuggestedPoi");
            DownloadManadgerCTIntentService.loadSuggestedPoi(idVoyage, dao);
            settings.remove("KY_KEY_SCROLL_STATE");
            ready = true;
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return ready;
    }

    /**
     * Empties the row caches before restarting loader 0, so rows are rebuilt from the new cursor;
     * restartLoader drops the old load and runs loadCursor again.
     */
    final void reloadVoyage() {
        if (voyageByKey != null) {
            voyageByKey.clear();
        }
        if (itemByKey != null) {
            itemByKey.clear();
        }
        if (tripCache != null) {
            tripCache.clear();
        }
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked; 0 is PackageManager.PERMISSION_GRANTED and resumes the
        // action that needed it. For request 12 a denial shows a Cancel/Settings dialog with id
        // 1446.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == 0) {
            switch (requestCode) {
                case 12:
                    GuideNavigator.getInstance();
                    GuideNavigator.takePicture(this);
                    break;
                case 51:
                    LocationService.requestLocation(this, true, 3992);
                    break;
                case 553:
                    VoyageMenuItem.openExploreMap(this);
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                case 12:
                    showLoadingDialog(getString(R.string.Cancel), getString(R.string.Settings),
                            getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)),
                            1446);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // loadCursor marks the load pending, reads the voyage's sharing flag and two per-voyage
        // settings (for voyage 42, "RGETr42" and "QREGE42") and loads the same join
        // DownloadPromptTask scans. With no currentVoyage the catch returns a null cursor.
        return new AsyncCursorLoader(this) {
            @Override
            public Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {
                loadPending = true;
                AppUtils.debugTrace();
                Cursor cursor;

                new DebugLog("Voyage.loadInBackground");
                try {
                    int idTrip = currentVoyage.version;
                    hasUpdates = currentVoyage.allowSharing;
                    needsRegen = settings.getBoolean("RGETr" + idTrip);
                    needsRefresh = settings.getBoolean("QREGE" + idTrip);
                    cursor = AppUtils.ensureCursorLoaded(getLocalDatabase().categoryTranslationJoin());
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                    cursor = null;
                }

                return cursor;
            }

            @Override
            protected void onStartLoading() {
                // forceLoad on every start means returning to the screen reloads the cursor
                // instead of reusing the last one.
                forceLoad();
                super.onStartLoading();
            }
        };
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (!isFinishing() && tripAdapter != null) {
            // Swapping in null makes the adapter let go of the old cursor.
            tripAdapter.swapCursor((Cursor) null);
        }
    }

    @Override
    public String getFileName() {
        // Keys are the runtime class name plus the session's guide id, so for guide g1 this one
        // ends in "GuideVoyageActivity_g1"; SessionUtils.init runs first each time.
        String name = getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + SessionUtils.getGuideId();
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getBaseUrl() {
        // Uses the class literal, so this key stays the same in a subclass, unlike the
        // getClass-based keys.
        String name = GuideVoyageActivity.class.getName();
        SessionUtils.init(getApplicationContext());
        return "KY_MAP_MODE_" + name + "_" + SessionUtils.getGuideId();
    }

    @Override
    public String getFormat() {
        String name = getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getGuideId();
    }

    @Override
    public String getGuideId() {
        return null;
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public String getHash() {
        String name = getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + name + "_" + SessionUtils.getGuideId();
    }

    @Override
    public String getGuideName() {
        String name = getClass().getName();
        SessionUtils.init(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getGuideId();
    }

    @Override
    public void onSubjectSelected(String subject) {
        // Needs a connection first; matching ignores case. "Plane" opens the flight dialog,
        // "accommodation" the add-items dialog, any other non-blank subject the item editor; the
        // last two also need isPlayServicesAvailable.
        if (ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
            if ("Plane".equalsIgnoreCase(subject)) {
                AddFlightDialog.newInstance(getSupportFragmentManager());
            } else if ("accommodation".equalsIgnoreCase(subject)) {
                if (isPlayServicesAvailable()) {
                    AddItemsDialog.display(getSupportFragmentManager());
                }
            } else if (!AppUtils.isBlankString(subject) && isPlayServicesAvailable()) {
                ItemEditDialog.newInstance(getSupportFragmentManager(), subject);
            }
        }
    }

    @Override
    public void onSearchRequested2() {
        // The flight and accommodation callbacks each show a toast and reload the list;
        // onAccommodationDeleted reloads without one.
        MtripUtils.showStartToast(this, getString(R.string.The_flight_has_been_created));
        reloadVoyage();
    }

    @Override
    public void onFlightsFound() {
        MtripUtils.showStartToast(this, getString(R.string.The_flight_has_been_updated));
        reloadVoyage();
    }

    @Override
    public void onSearchCleared() {
        MtripUtils.showStartToast(this, getString(R.string.The_flight_has_been_deleted));
        reloadVoyage();
    }

    @Override
    public void onAccommodationAdded() {
        MtripUtils.showStartToast(this, getString(R.string.The_accommodation_has_been_created));
        reloadVoyage();
    }

    @Override
    public void onAccommodationUpdated() {
        MtripUtils.showStartToast(this, getString(R.string.The_accommodation_has_been_updated));
        reloadVoyage();
    }

    @Override
    public void onAccommodationDeleted() {
        reloadVoyage();
    }

    @Override
    public void onAddStarted() {
        MtripUtils.showStartToast(this, getString(R.string.Done));
        reloadVoyage();
    }

    @Override
    public void onAddFinished() {
        MtripUtils.showStartToast(this, getString(R.string.Done));
        reloadVoyage();
    }

    @Override
    public void onItemsChanged() {
        AddItemsDialog.dismissExisting(getSupportFragmentManager(), AddItemsDialog.class.toString());
    }

    /**
     * Memoized per key. The label comes from translations for the locale's language, else "name":
     * {"name":"Hotel","translations":{"fr":"Hôtel"}} gives "Hôtel" for French, "Hotel" otherwise.
     * Fields go username ← label, password ← url, email ← affiliate_id, token ← affiliate_sub_id.
     */
    Credentials parseVoyageItem(Cursor cursor, String key) {
        Credentials item;
        try {
            item = itemByKey.get(key);
            if (item == null) {
                item = new Credentials();
                String values = cursor.getString(jsonColumn);
                // A blank column still caches an empty object, so that key is not parsed again.
                if (!AppUtils.isBlankString(values)) {
                    JSONObject json = new JSONObject(values);
                    JSONObject translations = json.optJSONObject("translations");
                    String label = "";
                    if (translations != null && translations.length() > 0 && settings.locale != null && translations.has(settings.locale.getLanguage())) {
                        label = translations.optString(settings.locale.getLanguage());
                    }
                    item.username = AppUtils.isBlankString(label) ? json.optString("name") :
                            label;
                    item.password = json.optString("url");
                    item.email = json.optString("affiliate_id");
                    item.token = json.optString("affiliate_sub_id");
                }
                itemByKey.put(key, item);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            // On a parse error nothing is cached and null comes back, so the next call tries
            // again.
            item = null;
        }
        return item;
    }

    @Override
    public void onItemSelected(int requestCode, int id) {
        // Only request 1044 is handled; its three ids open the note dialog, gallery picking or the
        // camera.
        if (requestCode == 1044) {
            switch (id) {
                case 12111112:
                    JournalNoteDialog.showDialog(getSupportFragmentManager());
                    break;
                case 12111113:
                    GuideNavigator.getInstance();
                    GuideNavigator.pickImageFromGallery((FragmentActivity) this);
                    break;
                case 12111114:
                    GuideNavigator.getInstance();
                    GuideNavigator.takePicture(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void refresh() {
        // Resets the title from resources for the current language, then reloads the list.
        myTripTitleTv.setText(R.string.My_Trips);
        reloadVoyage();
    }

    // asks to download missing guide data, at most once a day and only when no download is running
    private void promptMissingDownloads() {
        if (DownloadManadgerCTIntentService.getPendingRequests().isEmpty() && !isFinishing() && settings != null) {
            long lastPopupTime = settings.getLong("LAST_TIM_POPUP");
            // A stored time of zero or less lets the task run; otherwise daysBetween from that
            // time to now must reach 1.0.
            if (lastPopupTime <= 0L || !(AppUtils2.daysBetween(lastPopupTime, System.currentTimeMillis()) < 1.0)) {
                new DownloadPromptTask(this).execute();
            }
        }
    }

    // the contact row's documents entry lists the voyage's documents
    final void openTripDoc() {
        DocumentListDialog.showDocumentList(getSupportFragmentManager());
    }
}
