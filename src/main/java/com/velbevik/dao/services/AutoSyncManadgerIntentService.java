/*
 * Runs the app's background sync and prompt checks, driven by the integer "action" extra of each
 * intent it receives. Actions 0, 3 and 5 build a list of AutoSyncTask objects with enqueueTask,
 * and executeQueue runs them in order, including any child tasks, until the first failure. The
 * result code becomes a "mode" extra on a local broadcast. Action 1 uploads directly, and action 6
 * only decides whether an ad, rating, update or share prompt should be shown. The static volatile
 * syncRunning flag is shared state: actions set it, action 4 and onDestroy clear it, and
 * enqueueing and every long loop check it so a stop takes effect quickly. Collaborators are
 * created lazily and released in onDestroy; tasks read tripRepository directly, so
 * getTripRepository must have filled it before they run.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.dao.TripDao;
import com.velbevik.model.DayPlan;
import com.velbevik.model.MediaInfo;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.reor_global.barbados.guide.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * The base service calls handleIntent for each intent, while onStartCommand still sees every
 * intent first; the stop action relies on that.
 */
public class AutoSyncManadgerIntentService extends IntentService {

    /**
     * Created on first use by getSyncStateManager with the trip repository, and closed in
     * onDestroy; action 0 needs it for the isShared check and to build remoteSyncClient.
     */
    protected JournalDatabase syncStateManager;
    /**
     * Many task bodies read this field directly instead of calling getTripRepository, so it must
     * already be set when they run; queueSyncTasks forces that at its start.
     */
    protected AttractionDao tripRepository;
    /**
     * Built once, in action 0, the first time the user is authenticated and shared, then reused by
     * all three action-0 tasks and released in onDestroy.
     */
    AuthService remoteSyncClient;
    /**
     * Created lazily by actions 1, 3 and 5, and by nothing else; its running flag is kept in step
     * with syncRunning when it exists.
     */
    Synchronisation serverSync;

    /**
     * Count of finished tasks used as the second value of progress broadcasts; it is only
     * incremented, never reset, so it keeps growing across runs of one service instance.
     */
    private int progressCounter;

    /**
     * One Intent is reused for every broadcast, so each broadcastMode call overwrites the previous
     * "mode" extra.
     */
    Intent broadcastIntent = new Intent("com.velbevik.dl2");

    /**
     * Total used as the first progress value; enqueueTask increments it for every accepted task
     * and nothing resets it, so a second run reports a total that includes the first run's tasks.
     */
    int submittedCount = 0;

    /**
     * Static and volatile so a change made on one thread, as in onStartCommand, is seen by loops
     * running in handleIntent; true means work may proceed, false means stop.
     */
    static volatile boolean syncRunning = false;

    /**
     * Guarded by synchronizing on the list itself in both enqueueTask and executeQueue.
     */
    private LinkedList<AutoSyncTask> taskQueue = new LinkedList<AutoSyncTask>();

    /**
     * The string is only the name handed to the base service.
     */
    public AutoSyncManadgerIntentService() {
        super("AutoSyncRequestIntentService");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        try {
            // A missing extra gives -1, which matches no case, so such an intent is then handled
            // only by the base class.
            int action = intent.getIntExtra("action", -1);
            switch (action) {
                case 4:
                    // The stop is applied here, as the intent arrives, rather than waiting its
                    // turn in handleIntent. Loops that are running test syncRunning between steps
                    // and end early.
                    AutoSyncManadgerIntentService.syncRunning = false;
                    if (serverSync != null) {
                        serverSync.setRunning(false);
                    }
                    // Mode 125 is the same code sent when a queue run had nothing to do.
                    this.broadcastMode(125);
                    break;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        // The intent is still passed on, but handleIntent has no case 4, so nothing more happens
        // for it there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The repository is only dropped, not closed, because it comes from AppPreferences.The other
        // collaborators are closed, released or reset.
        if (tripRepository != null) {
            tripRepository = null;
        }
        if (syncStateManager != null) {
            syncStateManager.close();
            syncStateManager = null;
        }
        if (localDataStore != null) {
            localDataStore.release();
            localDataStore = null;
        }
        if (remoteSyncClient != null) {
            remoteSyncClient.release();
            remoteSyncClient = null;
        }
        if (serverSync != null) {
            serverSync.reset();
            serverSync = null;
        }
        // Clearing the static flag keeps a later instance from inheriting a running state;
        // enqueueTask drops tasks while it is false, so the next action must set it again.
        AutoSyncManadgerIntentService.syncRunning = false;
    }

    /**
     * Dispatches on the "action" extra of the intent.
     */
    @Override
    final protected void handleIntent(final Intent intent) {
        try {
            int action = intent.getIntExtra("action", -1);
            switch (action) {
                // Uploads run here directly, one after another, without the queue. They do not
                // check syncRunning, their results are ignored, and no broadcast is sent.
                case 1:
                    if (serverSync == null) {
                        serverSync = new Synchronisation(getApplicationContext(), getTripRepository());
                    }
                    // Picture corrections are uploaded before the corrections themselves. Then
                    // each save ID gets its POI suggestions, ratings and reviews in that order.
                    serverSync.uploadCorrectionPictures();
                    serverSync.uploadCorrections();
                    ArrayList<String> ids = getTripRepository().getSaveIds();

                    for (String saveId : ids) {
                        serverSync.uploadPoiSuggestions(saveId);

                        serverSync.uploadRatings(saveId);

                        serverSync.uploadReviews(saveId);
                    }
                    break;
                case 3:
                    if (serverSync == null) {
                        serverSync = new Synchronisation(getApplicationContext(), getTripRepository());
                    }
                    // This becomes the enable argument of queueSyncTasks. When it is true, the
                    // picture write-permission task does work and the update-download task returns
                    // at once without downloading.
                    boolean doEnablePicture = intent.getBooleanExtra("GINGERBREAD", false);
                    // Defaults to true. When it is false, queueSyncTasks skips the currency
                    // update, the update download and the popularity refresh.
                    boolean sendStats = intent.getBooleanExtra("COUNTER", true);
                    queueSyncTasks(intent, doEnablePicture, sendStats);
                    break;
                case 0: {
                    // Both an authenticated session and a shared journal are needed. Otherwise
                    // nothing is queued and no broadcast is sent for this action.
                    if (AuthService.isAuthenticated(getApplicationContext())
                            && getSyncStateManager().isShared()) {
                        if (remoteSyncClient == null) {
                            remoteSyncClient = new AuthService(getApplicationContext(),
                                    getTripRepository(), getSyncStateManager());
                        }
                        // The flag must be true before enqueueTask, which silently drops tasks
                        // while stopped.
                        AutoSyncManadgerIntentService.syncRunning = true;
                        if (serverSync != null) {
                            serverSync.setRunning(true);
                        }
                        // Each of the three tasks overwrites its call's result with true, so none
                        // of them counts as a failure in executeQueue; the queue always runs
                        // through all three unless stopped.
                        enqueueTask(new AutoSyncTask(this, "") {
                            public final void run() {
                                this.enabled = remoteSyncClient.syncUser(AutoSyncManadgerIntentService.this.getApplicationContext());
                                this.enabled = true;
                            }
                        });
                        enqueueTask(new AutoSyncTask(this, "") {
                            public final void run() {
                                this.enabled = remoteSyncClient.syncSettings();
                                this.enabled = true;
                            }
                        });
                        enqueueTask(new AutoSyncTask(this, "") {
                            public final void run() {
                                JSONObject syncRequest = new JSONObject();
                                try {
                                    // The request object is filled and then sent. A JSONException
                                    // skips the send, but the task is still marked as succeeded
                                    // below.
                                    remoteSyncClient.fillSyncRequest(syncRequest);
                                    this.enabled = remoteSyncClient.sendSyncRequest(syncRequest, getApplicationContext());
                                } catch (JSONException e) {
                                    AppUtils.logException(e, false);
                                }
                                this.enabled = true;
                            }
                        });
                        // Result mapping, here and in both queue methods: -1 (everything succeeded
                        // while still running) gives mode 122, 0 (nothing queued) gives 125, and
                        // -9 gives 121.
                        int resultCode = executeQueue();
                        // No result broadcast is sent if a stop arrived during the run. The stop
                        // action already broadcast mode 125.
                        if (syncRunning) {
                            switch (resultCode) {
                                case -1:
                                    broadcastMode(122);
                                    break;

                                case 0:
                                    broadcastMode(125);
                                    break;
                                default:
                                    broadcastMode(121);

                            }
                        }
                    }
                }
                break;
                case 5:
                    if (serverSync == null) {
                        serverSync = new Synchronisation(getApplicationContext(),
                                getTripRepository());
                    }
                    // The trip repository field is set at this point, because building serverSync
                    // above called getTripRepository; queueRefreshTasks reads the field directly.
                    queueRefreshTasks();
                    break;
                // Up to three independent prompt checks run in order: ad (action2), rating
                // (action3), then update or share (action4). The first check that decides to show
                // something broadcasts its mode and leaves the switch, so later checks are
                // skipped.
                case 6:
                    // The later checks call isStopped, so the flag is raised first; otherwise a
                    // service stopped earlier would skip the rating and update prompts.
                    syncRunning = true;
                    if (intent.getBooleanExtra("action2", false)) {
                        boolean hasAd = false;
                        AppPreferences appPreference = AppPreferences.getInstance(getApplicationContext());
                        // Counter-based throttle. At 150 or below the counter is only incremented.
                        // From 151 it is reset to 0, and an ad is shown if the repository has one;
                        // otherwise the counter goes to 1. Example: a stored 151 gives 0 and mode
                        // 1321; a stored 150 gives 151 and no ad.
                        if (appPreference.getInt("KEY_PUB_COUNT") > 150) {
                            appPreference.setInt("KEY_PUB_COUNT", 0);
                            if (getTripRepository().hasAdvertising()) {
                                hasAd = true;
                            } else {
                                appPreference.setInt("KEY_PUB_COUNT", appPreference.getInt("KEY_PUB_COUNT") + 1);
                            }
                        } else {
                            appPreference.setInt("KEY_PUB_COUNT", appPreference.getInt("KEY_PUB_COUNT") + 1);
                        }
                        if (hasAd) {
                            broadcastMode(1321);
                            break;
                        }
                    }

                    // Rating-prompt check. The do/while(false) block only lets the checks exit
                    // early with break.
                    if (intent.getBooleanExtra("action3", false)) {
                        boolean showPopUp = false;
                        // action6 decides whether this call counts toward the usage counter.
                        // action7 lets the prompt be shown, but only when a network is available.
                        boolean pick = intent.getBooleanExtra("action6", false);
                        boolean checkNetwork = intent.getBooleanExtra("action7", false);
                        AppPreferences prefs = AppPreferences.getInstance(getApplicationContext());
                        do {
                            if (isStopped()) {
                                break;
                            }

                            String Version = getString(R.string.andVersion);
                            boolean isRestricted = SessionUtils.isRestricted(getApplicationContext());
                            if (isRestricted) {
                                break;
                            }
                            // When the stored version differs from the current version string, or
                            // the string is null, the reminder, counter, voted and don't-ask flags
                            // are cleared, so each new version starts counting from zero.
                            if (Version == null || !Version.equalsIgnoreCase(prefs.getPref("KY_AND_VERSION", "not_set"))) {
                                prefs.removeKeys(new String[]{"REMIND_ME_LATER", "COUNTER",
                                        "ALREADY_VOTED", "DONT_ASK_AGAIN"});
                                prefs.setString("KY_AND_VERSION", Version);
                            }

                            boolean hasPersistedVersion2 = prefs.getBoolean("DONT_ASK_AGAIN", false);
                            if (!hasPersistedVersion2) {
                                int counter = prefs.getInt("COUNTER", 0);
                                // Users who have already voted are asked again only after twice as
                                // many counted uses.
                                int threshold = 80;
                                boolean persistedVoted = prefs.getBoolean("ALREADY_VOTED", false);
                                if (persistedVoted) {
                                    threshold = 160;
                                }
                                // && binds tighter than ||. So the test is: counter above the
                                // threshold, or "remind me later" set and counter above half of
                                // it. Example: not voted, remind-later set, counter 45 gives 45 >
                                // 40, so a prompt is shown. Without remind-later it would need
                                // more than 80.
                                if (counter > threshold || prefs.getBoolean("REMIND_ME_LATER", false) && counter > threshold / 2) {
                                    // When the threshold is met but the prompt cannot be shown,
                                    // the counter is not incremented either, because the increment
                                    // is only in the else branch.
                                    if (checkNetwork && AppUtils.isNetworkAvailable(getApplicationContext())) {
                                        showPopUp = true;
                                    }
                                } else {
                                    if (pick) {
                                        prefs.setInt("COUNTER", counter + 1);
                                    }
                                }
                            }
                        } while (false);
                        if (showPopUp) {
                            broadcastMode(1322);
                            break;
                        }
                    }
                    // Equivalent to: not stopped and action4 set.
                    if (!(isStopped() || !intent.getBooleanExtra("action4", false))) {
                        boolean showPopUp = false;
                        Context context = getApplicationContext();
                        if (SessionUtils.isRestricted(context)) {
                            showPopUp = false;
                        } else {
                            AppPreferences prefs = AppPreferences.getInstance(context);
                            SessionUtils.init(context);
                            // The key is per guide, and -1 means no value is stored. The last task
                            // of queueSyncTasks writes the time of each completed full sync here,
                            // so a sync also restarts this five-day window.
                            long lastPopUpTime = prefs.getLong("KY_LAST_POP_UP_DISPLAY_" + SessionUtils.getGuideId(), -1);
                            // The update prompt is considered only if no earlier time is stored
                            // (value 1 or less) or at least 5 days have passed since it.
                            if (lastPopUpTime <= 1 || !(AppUtils2.daysBetween(lastPopUpTime, System.currentTimeMillis()) < 5)) {
                                long guideTime = MtripUtils.getGuideTimestamp(getTripRepository());
                                if (AppUtils.isWifiConnected(context)) {
                                    // On Wi-Fi, the update prompt is shown when the guide data is
                                    // at least 10 days old, or when no earlier prompt time is
                                    // stored.
                                    if (AppUtils2.daysBetween(guideTime, System.currentTimeMillis()) >= 10 || lastPopUpTime < 1) {
                                        showPopUp = true;
                                    } else {
                                        showPopUp = false;
                                    }
                                } else {
                                    showPopUp = false;
                                }
                            } else {
                                showPopUp = false;
                            }
                        }
                        if (showPopUp) {
                            if (!isStopped()) {
                                this.broadcastMode(1323);
                            }
                        } else {
                            // When there is no update prompt, the share prompt is considered
                            // instead. It uses its own per-guide timestamp key.
                            AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
                            SessionUtils.init(getApplicationContext());
                            long persistedTime = appPreferences.getLong("KY_LAST_SHARE_POP_UP_DISPLAY_" + SessionUtils.getGuideId(), -1);
                            // The share prompt is suppressed if it was shown within the last 6
                            // days, if Wi-Fi is off, or if the repository reports no pending items
                            // to share. Otherwise mode 1324 is sent.
                            if ((persistedTime > 1 && AppUtils2.daysBetween(persistedTime, System.currentTimeMillis()) < 6) || !AppUtils.isWifiConnected(getApplicationContext()) || getTripRepository().countPendingItems() <= 0) {
                                showPopUp = false;
                            } else {
                                showPopUp = true;
                            }
                            if (showPopUp && !isStopped()) {
                                this.broadcastMode(1324);
                            }
                        }
                    }
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }


    private void broadcastMode(final int mode) {
        // BRODCAST_INFO_INTENT is set to an empty string on every broadcast. The mode value is
        // what tells receivers which event happened.
        if (broadcastIntent != null) {
            broadcastIntent.putExtra("mode", mode);
            AutoSyncManadgerIntentService.this.broadcastIntent
                    .putExtra("BRODCAST_INFO_INTENT", "");
            sendBroadcast(broadcastIntent);
        }
    }

    // Sync broadcasts stay inside the app.
    @Override
    public void sendBroadcast(Intent intent) {
        // Every sendBroadcast call made on this service is routed to LocalBroadcastManager, so
        // receivers must register through LocalBroadcastManager to get these intents.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sets syncRunning before queueing, because enqueueTask drops tasks while stopped, and then
     * runs the queue in the same call.
     */
    private void queueRefreshTasks() {
        AutoSyncManadgerIntentService.syncRunning = true;
        if (serverSync != null) {
            serverSync.setRunning(true);
        }
        // The field is read without the lazy getter. Case 5 filled it when it built serverSync.
        ArrayList<String> ids = tripRepository.getSaveIds();
        // Global uploads are queued first: corrections, then correction pictures. Each task
        // reports success whatever the upload returns.
        enqueueTask(new AutoSyncTask(this, "") {
            public final void run() {
                this.enabled = serverSync.uploadCorrections();
                this.enabled = true;
            }
        });
        enqueueTask(new AutoSyncTask(this, "") {
            public final void run() {
                this.enabled = AutoSyncManadgerIntentService.this.serverSync.uploadCorrectionPictures();
                this.enabled = true;
            }
        });
        for (final String saveId : ids) {
            // If a stop arrives while queueing, the remaining save IDs are skipped; tasks already
            // queued are then handled by executeQueue's stopped path.
            if (!AutoSyncManadgerIntentService.isStopped()) {
                enqueueTask(new AutoSyncTask(this, "") {
                    public final void run() {
                        this.enabled = serverSync.uploadPoiSuggestions(saveId);
                        this.enabled = true;
                    }
                });
                enqueueTask(new AutoSyncTask(this, "") {
                    public final void run() {
                        this.enabled = serverSync.uploadRatings(saveId);
                        this.enabled = true;
                    }
                });
                enqueueTask(new AutoSyncTask(this, "") {
                    public final void run() {
                        this.enabled = serverSync.uploadReviews(saveId);
                        this.enabled = true;
                    }
                });
            } else {
                break;
            }
        }
        int resultCode = executeQueue();
        if (syncRunning) {
            switch (resultCode) {
                case -1:
                    broadcastMode(122);
                    break;

                case 0:
                    broadcastMode(125);
                    break;
                default:
                    broadcastMode(121);

            }
        }

    }

    /**
     * Queues the full sync in a fixed order and then runs it. The order is: clean up temporary
     * PDFs, picture permissions, global uploads, currencies, per-save uploads, update download
     * (with child tasks), force-picture flag, suggested trips, and a final bookkeeping task. A
     * null intent enables every optional step, because each EXECUTE_* test treats a null intent as
     * true. Missing extras also default to true.
     */
    private void queueSyncTasks(final Intent intent, final boolean enable, final boolean sendStats) {
        // Called only for its side effect of filling tripRepository, which the task bodies below
        // read directly.
        getTripRepository();
        AutoSyncManadgerIntentService.syncRunning = true;
        if (serverSync != null) {
            serverSync.setRunning(true);
        }
        enqueueTask(new AutoSyncTask(this, "") {
            @Override
            public final void run() {
                try {
                    AppUtils2.deleteRecursive(new File(StoragePaths.getInstance(
                            getApplicationContext()).getPdfTempDir()));
                    // Deleting the temporary PDF folder never fails the queue; any Throwable is
                    // swallowed.
                    enabled = true;
                } catch (Throwable e) {
                    enabled = true;
                }
            }
        });
        enqueueTask(new AutoSyncTask(this, "") {
            public final void run() {
                try {
                    // When enable is false there is nothing to do. When it is true, write access
                    // is enabled for the listed pictures only if the repository needs it. An
                    // exception is logged, and this task does not set enabled on that path.
                    if (!enable) {
                        this.enabled = true;
                    } else {
                        if (AppUtils.needToEnableWritePermission(AutoSyncManadgerIntentService.this.tripRepository)) {
                            AppUtils.enableWritting(AppUtils2.getListPictures(tripRepository));
                        }
                        this.enabled = true;
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
        });
        // Correction pictures are uploaded only when the repository reports suggested pictures;
        // otherwise the task just reports success.
        if (intent == null
                || intent.getBooleanExtra("EXECUTE_SUGGEST", true)) {
            enqueueTask(new AutoSyncTask(this, "") {
                public final void run() {
                    if (tripRepository.hasSuggestedPictures()) {
                        this.enabled = serverSync.uploadCorrectionPictures();
                    }
                    this.enabled = true;
                }
            });
        }

        if (intent == null
                || intent.getBooleanExtra("EXECUTE_CORRECTION", true)) {
            enqueueTask(new AutoSyncTask(this, "") {
                public final void run() {
                    if (tripRepository.hasSuggestPoiCorrections()) {
                        this.enabled = serverSync.uploadCorrections();
                    }
                    this.enabled = true;
                }
            });
        }

        // A currency failure sets enabled to false, and executeQueue then stops the whole run,
        // reporting -9 (mode 121).
        if (sendStats) {
            if (intent == null
                    || intent.getBooleanExtra("EXECUTE_CURRENCY", true)) {
                enqueueTask(new AutoSyncTask(this, "") {
                    @Override
                    public final void run() {
                        try {
                            if (!AppUtils.adviseUpdateFromUI(getApplicationContext())) {
                                this.enabled = true;
                            } else {
                                getTripRepository().updateCurrencies(getApplicationContext());
                                this.enabled = true;
                            }
                        } catch (Exception e) {
                            this.enabled = false;
                        }
                    }
                });
            }
        }

        ArrayList<String> ids = tripRepository.getSaveIds();
        // Per save ID, up to three tasks are queued. Ratings are gated by the EXECUTE_CORRECTION
        // extra, not by a ratings-specific key.
        for (final String saveId : ids) {
            if (!AutoSyncManadgerIntentService.isStopped()) {
                if (intent == null
                        || intent.getBooleanExtra("EXECUTE_SUGGEST", true)) {
                    enqueueTask(new AutoSyncTask(this, "") {
                        public final void run() {
                            this.enabled = serverSync.uploadPoiSuggestions(saveId);
                            this.enabled = true;
                        }
                    });
                }

                if (intent == null
                        || intent.getBooleanExtra("EXECUTE_CORRECTION",
                                true)) {
                    enqueueTask(new AutoSyncTask(this, "") {
                        public final void run() {
                            if (tripRepository.hasUnsuggestedRating(saveId)) {
                                this.enabled = serverSync.uploadRatings(saveId);
                            }
                            this.enabled = true;
                        }
                    });
                }
                if (intent == null
                        || intent.getBooleanExtra("EXECUTE_REVIEW", true)) {
                    enqueueTask(new AutoSyncTask(this, "") {
                        public final void run() {
                            if (tripRepository.hasReviews(saveId)) {
                                this.enabled = serverSync.uploadReviews(saveId);
                            }
                            this.enabled = true;
                        }
                    });
                }

            } else {
                break;
            }
        }

        // The update download builds its work at run time. Each entry of the server's "updates"
        // array becomes a child task, which executeQueue runs right after this task.
        if (sendStats) {
            if (intent == null
                    || intent.getBooleanExtra("EXECUTE_FETCH_OPERATION", true)) {
                enqueueTask(new AutoSyncTask(this, "") {
                    // Shared by the child tasks created below. Each download child ANDs its result
                    // into it, and the booking-refresh child checks it.
                    boolean succeeded2 = true;

                    @Override
                    public final void run() {
                        // Here enable (the picture flag) skips the download entirely and counts as
                        // success.
                        if (enable) {
                            this.enabled = true;
                        } else {
                            new DebugLog(
                                    "AutoSyncManadgerIntentService.downloadUpdate");
                            try {
                                SessionUtils.init(tripRepository.context);
                                String result = serverSync.downloadUpdate(SessionUtils.getGuideId());
                                this.enabled = true;
                                // A blank response means there are no updates, and no child tasks
                                // are added.
                                if (!AppUtils.isBlankString(result)) {
                                    // The booking sync state is captured before any update is
                                    // applied. The booking-refresh child compares against it and
                                    // refreshes only if the updates changed it.
                                    final int bookingState = tripRepository.getBookingSyncState();
                                    JSONObject data = new JSONObject(result);
                                    final JSONArray jsonArray = data.getJSONArray("updates");
                                    new StringBuilder().append("AutoSyncManadgerIntentService.getSyncWithBookingComValue.count: ").append(jsonArray.length());
                                    ArrayList<AutoSyncTask> moreTasks = new ArrayList<AutoSyncTask>();

                                    // Child creation stops as soon as the sync is stopped, so
                                    // fewer children than updates may be queued.
                                    for (int ix = 0; ix < jsonArray.length() && AutoSyncManadgerIntentService.syncRunning; ix++) {
                                        final int index = ix;
                                        moreTasks.add(new AutoSyncTask(AutoSyncManadgerIntentService.this, "") {
                                            @Override
                                            public final void run() {
                                                new DebugLog(
                                                        "AutoSyncManadgerIntentService.downloadUpdate");
                                                boolean succeeded1 = false;
                                                try {
                                                    // Each child takes the "data" URL and the
                                                    // "timestamp" of its entry. It retries a blank fetch
                                                    // up to three more times while the network is up,
                                                    // sleeping 5 seconds after each blank retry. Worst
                                                    // case: 4 fetches and 15 seconds of sleep.
                                                    JSONObject json = jsonArray.optJSONObject(index);
                                                    String url = json.optString("data");
                                                    Context ctx = getApplicationContext();
                                                    String content = AppUtils2
                                                            .fetchRemoteString(
                                                                    url, ctx);
                                                    boolean blank = AppUtils.isBlankString(content);
                                                    int count = 0;
                                                    // retry up to three times while the network is up
                                                    while (blank && AppUtils.isNetworkAvailable(ctx) && count < 3) {
                                                        content = AppUtils2
                                                                .fetchRemoteString(
                                                                        url,
                                                                        ctx);
                                                        blank = AppUtils.isBlankString(content);
                                                        count++;
                                                        if (blank) {
                                                            Thread.sleep(5000);
                                                        }
                                                    }
                                                    // Success needs both a non-blank body and
                                                    // applyJsonUpdate returning true. Invalid JSON
                                                    // throws and lands in the catch block, which marks
                                                    // the task failed.
                                                    if (!blank && serverSync.applyJsonUpdate(new JSONObject(content), json.optLong("timestamp"))) {
                                                        succeeded1 = true;
                                                    }
                                                    this.enabled = succeeded1;
                                                    succeeded2 &= this.enabled;
                                                } catch (Exception e) {
                                                    AppUtils.logException(e, false);
                                                    this.enabled = false;
                                                }
                                            }
                                        });
                                    }
                                    // Added after all download children. It fails if any download
                                    // failed, and otherwise refreshes booking sync only when the
                                    // state captured before the downloads has changed.
                                    moreTasks.add(new AutoSyncTask(AutoSyncManadgerIntentService.this, "") {
                                        public final void run() {
                                            try {
                                                if (!succeeded2) {
                                                    this.enabled = false;
                                                } else {
                                                    if (bookingState != tripRepository.getBookingSyncState()) {
                                                        tripRepository.refreshBookingSync();
                                                    }
                                                    this.enabled = true;
                                                }
                                            } catch (Throwable e) {
                                                this.enabled = false;
                                            }
                                        }
                                    });

                                    // The enabled tested here is the parent task's, which was set
                                    // to true just above, so in practice only sendStats and
                                    // EXECUTE_POPULARITY decide this.
                                    if (enabled && sendStats && (intent == null || intent.getBooleanExtra("EXECUTE_POPULARITY", true))) {
                                        moreTasks.add(new AutoSyncTask(AutoSyncManadgerIntentService.this, "") {
                                            @Override
                                            public final void run() {
                                                try {
                                                    tripRepository.updatePopularityRatings();
                                                    this.enabled = true;
                                                } catch (Throwable e) {
                                                    this.enabled = false;
                                                }
                                            }
                                        });
                                    }

                                    // Always the last child task. Its result is whatever
                                    // renameCoverDirectories returns.
                                    moreTasks.add(new AutoSyncTask(AutoSyncManadgerIntentService.this, "") {
                                        @Override
                                        public final void run() {
                                            try {
                                                this.enabled = serverSync.renameCoverDirectories();
                                            } catch (Throwable e) {
                                                this.enabled = false;
                                            }
                                        }
                                    });
                                    // Children are held by this task. executeQueue takes and runs
                                    // them one by one, stopping at the first failure.
                                    addChildTasks(moreTasks);
                                }
                            } catch (Exception e) {
                                AppUtils.logException(e, false);
                            }
                        }
                    }
                });
            }
        }
        enqueueTask(new AutoSyncTask(this, "") {
            @Override
            public final void run() {
                try {
                    AppPreferences appPreference = AppPreferences.getInstance(AutoSyncManadgerIntentService.this.getApplicationContext());
                    SessionUtils.init(getApplicationContext());
                    appPreference.setSecureBoolean(
                            "KY_FORCE_SYNC_PIC" + SessionUtils.getGuideId(),
                            true);
                } catch (Throwable e) {
                    return;
                } finally {
                    // finally runs even after the early return in the catch block, so this task
                    // never fails the queue.
                    this.enabled = true;
                }
            }
        });
        // Replaces the local template trips with the server's suggested trips. Each trip has its
        // infos and visits, and the task always reports success.
        enqueueTask(new AutoSyncTask(this, "") {
            @Override
            public final void run() {
                try {
                    new DebugLog("get from web suggested");
                    AuthService remoteData = new AuthService(getApplicationContext(), getTripRepository());
                    JSONArray details = remoteData
                            .fetchSuggestedTrips(getApplicationContext());
                    int detailslength = details != null ? details.length() : 0;
                    // Nothing is reset when the server returns no trips, so the existing templates
                    // survive an empty or failed fetch.
                    if (detailslength > 0) {
                        if (!AutoSyncManadgerIntentService.isStopped() && AutoSyncManadgerIntentService.syncRunning) {
                            if (!AutoSyncManadgerIntentService.isStopped()) {
                                JSONObject temp;
                                // Templates are reset only after a non-empty list has arrived and
                                // the sync is still running.
                                tripRepository.resetTemplateTrips();
                                for (int i = 0; i < detailslength && !AutoSyncManadgerIntentService.isStopped() && AutoSyncManadgerIntentService.syncRunning; i++) {
                                    try {
                                        DayPlan day = new DayPlan();
                                        temp = details.optJSONObject(i);
                                        day.isDirty = true;
                                        day.title = temp.optString("name");
                                        // JSON fields are mapped onto DayPlan fields as they
                                        // stand: user_id into startIndex and the server id into
                                        // endIndex. endIndex is then used as the share id to find
                                        // the local row.
                                        day.startIndex = temp.optInt("user_id");
                                        day.endIndex = temp.optInt("id");
                                        int savedId = tripRepository
                                                .getPkByShareId(day.endIndex, "ztrip");
                                        day.dayNumber = savedId;
                                        day.hasSchedule = temp.optBoolean("is_template");
                                        day.isShared = temp.optBoolean("is_active");
                                        // Example: nb_days 1, nb_hours 2, nb_minutes 0 are passed
                                        // to AppUtils2.toMillis as (1, 2, 0).
                                        day.duration = AppUtils2.toMillis(temp
                                                .optInt("nb_days"), temp
                                                .optInt("nb_hours"),
                                                temp.optInt("nb_minutes"));
                                        // updated_at is parsed as GMT in this fixed pattern. A
                                        // missing or differently formatted value throws here,
                                        // before writeTrip, so that trip is skipped and the loop
                                        // goes on with the next one.
                                        String sFormat = "yyyy-MM-dd'T'HH:mm:ss";
                                        SimpleDateFormat formatter = new SimpleDateFormat(sFormat);
                                        formatter.setTimeZone(TimeZone
                                                .getTimeZone("GMT"));
                                        Date date = formatter.parse(temp
                                                .optString("updated_at"));
                                        day.createdAt = date.getTime();

                                        tripRepository.writeTrip(day, true);
                                        // A savedId of 0 or less means the trip was not stored
                                        // before. After writeTrip the lookup is repeated so infos
                                        // and visits attach to the new row.
                                        if (savedId <= 0) {
                                            savedId = tripRepository.getPkByShareId(day.endIndex,
                                                            "ztrip");
                                        }
                                        new StringBuilder().append("looking for entry ").append(i).append(" trip infos done ");
                                        JSONArray jsonTripInfos = temp
                                                .optJSONArray("trip_infos");
                                        if (jsonTripInfos != null) {
                                            int infoLength = jsonTripInfos.length();
                                            // All infos of one trip are saved in a single
                                            // transaction. The loop may end early on a stop, and
                                            // what was written is still committed.
                                            tripRepository.beginTransaction();
                                            MediaInfo info;
                                            for (int j = 0; j < infoLength && !AutoSyncManadgerIntentService.isStopped() && AutoSyncManadgerIntentService.syncRunning; j++) {
                                                new DebugLog(">>>>init ZTripInfo");
                                                info = new MediaInfo();
                                                JSONObject jsonTripInfo = jsonTripInfos.getJSONObject(j);
                                                // The info id goes into width and the local trip key
                                                // into height. A blank info name falls back to the
                                                // trip title.
                                                info.width = jsonTripInfo.optInt("id");
                                                String name = jsonTripInfo.optString("name");
                                                if (!AppUtils.isBlankString(name)) {
                                                    info.thumbUrl = name;
                                                } else {
                                                    info.thumbUrl = day.title;
                                                }

                                                info.url = AppUtils2.defaultIfEmpty(jsonTripInfo.optString("language_code"), "");
                                                info.title = AppUtils2.defaultIfEmpty(jsonTripInfo.optString("description"), "");
                                                info.caption = AppUtils2.defaultIfEmpty(jsonTripInfo.optString("theme"), "");
                                                info.height = savedId;
                                                tripRepository.saveTripInfo(info);

                                            }
                                            tripRepository.commitTransaction();
                                            tripRepository.endTransaction();
                                            new StringBuilder().append(">>>>looking for entry ").append(i).append(" visit done : ").append(infoLength);
                                        }

                                        JSONArray jsonVisits = temp
                                                .optJSONArray("visits");
                                        if (jsonVisits != null) {
                                            // Existing visits of the trip are deleted first, so a
                                            // re-sync replaces the visit list instead of adding to
                                            // it.
                                            tripRepository.deleteVisitsOfTrip(savedId);
                                            int visitLength = jsonVisits.length();
                                            tripRepository.beginTransaction();
                                            JSONObject jsonVisit;
                                            int periodType, order, zpoiId, dayNumberInTrip;
                                            for (int j = 0; j < visitLength && !AutoSyncManadgerIntentService.isStopped() && AutoSyncManadgerIntentService.syncRunning; j++) {
                                                jsonVisit = jsonVisits
                                                        .optJSONObject(j);
                                                periodType = jsonVisit.optInt("period_type_id");
                                                // Server POI ids are turned into local attraction
                                                // keys before each visit is added with its day
                                                // number, period type and order.
                                                zpoiId = tripRepository.findPkOfIdmtrip(jsonVisit.optInt("poi_id"), "zattraction");
                                                dayNumberInTrip = jsonVisit.optInt("day_number");
                                                order = jsonVisit.optInt("order_in_period");
                                                tripRepository.addVisit(zpoiId, dayNumberInTrip, periodType, order, savedId, null);
                                            }
                                            tripRepository.commitTransaction();
                                            tripRepository.endTransaction();
                                        }
                                    } catch (Exception e) {
                                        AppUtils.logException(e, false);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                } finally {
                    // As with the other best-effort tasks, errors are logged and never stop the
                    // queue.
                    this.enabled = true;
                }
            }
        });
        // Final bookkeeping task. It records the sync time as both the last update date and the
        // last pop-up time for the current guide, then notifies that the sync is done.
        enqueueTask(new AutoSyncTask(this, "") {
            @Override
            public final boolean isCancellable() {
                return true;
            }

            @Override
            public final void run() {
                try {
                    // Success is set before the work starts, and again in the catch block, so this
                    // task can never fail the run.
                    this.enabled = true;
                    long dirtyTimeout = System.currentTimeMillis();
                    AppPreferences appPreference = AppPreferences.getInstance(getApplicationContext());
                    SessionUtils.init(getApplicationContext());
                    appPreference.setLong("KY_LAST_UPDATE_DATE_" + SessionUtils.getGuideId(), dirtyTimeout);
                    SessionUtils.init(getApplicationContext());
                    // The same timestamp is written to the key that the update-prompt check of
                    // action 6 reads. A completed sync therefore holds back that prompt for 5
                    // days.
                    appPreference.setLong("KY_LAST_POP_UP_DISPLAY_" + SessionUtils.getGuideId(), dirtyTimeout);
                    Context applicationContext = getApplicationContext();
                    SessionUtils.init(getApplicationContext());
                    DatabaseService.notifySyncDone(applicationContext, SessionUtils.getGuideId(), SessionUtils.isRestricted(getApplicationContext()), SessionUtils.getSessionInfo(getApplicationContext()));
                } catch (Throwable e) {
                    this.enabled = true;
                }
            }
        });
        // Runs everything queued above, including tasks left in the queue by an earlier failed
        // run, and then maps the result code to a broadcast as in action 0.
        int resultCode = executeQueue();
        if (syncRunning) {

            switch (resultCode) {
                case -1:
                    broadcastMode(122);
                    break;

                case 0:
                    broadcastMode(125);
                    break;
                default:
                    broadcastMode(121);

            }
        }
    }

    /**
     * Runs the queued tasks and their child tasks.
     *
     * @return 0 when nothing was queued, -1 when every task succeeded while the sync
     * was still running, -9 otherwise
     */
    private int executeQueue() {
        int resultCode;
        // 1 until the first task starts; used to send a single "started" progress value of
        // {submittedCount, 0}.
        int started = 1;
        // An empty or null queue returns 0 without taking the lock.
        if (taskQueue != null && !taskQueue.isEmpty()) {
            new DebugLog(getClass().toString() + ".executeQueue");
            boolean succeeded = true;
            boolean running = false;
            try {
                // The lock is held for the whole run, so enqueueTask calls from other threads wait
                // until it ends.
                synchronized (taskQueue) {
                    whileLoop:
                    while (syncRunning && taskQueue != null
                            && !taskQueue.isEmpty()) {
                        // Tasks are removed before they run, so a task is never run twice by the
                        // same loop.
                        AutoSyncTask task = taskQueue.removeFirst();
                        new StringBuilder().append(getClass().toString()).append(".executeQueue.").append(task.title);
                        if (started == 1) {
                            started = 0;
                            task.broadcastProgress(new int[]{submittedCount, 0});
                        }
                        // Example with three plain tasks that succeed and submittedCount at 3:
                        // progress {3,0} is sent before the first, then {3,1}, {3,2} and {3,3}
                        // after each, assuming none is active.
                        task.run();
                        new StringBuilder().append(getClass().toString()).append(".executeQueue.child.").append(task.title).append(": ").append(task.hasChildTasks());
                        // succeeded only goes from true to false. One failure anywhere makes the
                        // run end with -9.
                        succeeded &= task.enabled;
                        // Child tasks added by this task run right away, before the next queued
                        // task. A child failure while running sends the child's completion and
                        // leaves this loop.
                        while (syncRunning && task.hasChildTasks()) {
                            AutoSyncTask childTask = task.takeChildTask();
                            new StringBuilder().append(getClass().toString()).append(".executeQueue.").append(task.title).append(".").append(childTask.title);
                            childTask.run();
                            succeeded &= childTask.enabled;
                            // A stopped run skips the failure branch, and the outer loop then ends
                            // on its syncRunning test.
                            if (!syncRunning || succeeded) {
                                if (syncRunning && !childTask.active) {
                                    progressCounter++;
                                    childTask.broadcastProgress(new int[]{submittedCount, progressCounter});
                                }
                                continue;
                            } else {
                                childTask.broadcastComplete();
                                break;
                            }
                        }
                        succeeded &= task.enabled;
                        // A failure while running ends the main loop. The rest of the queue is
                        // neither run nor cleared, because the stopped path and the clear below
                        // need syncRunning to be false, so those tasks remain queued for the next
                        // executeQueue call.
                        if (syncRunning && !succeeded) {
                            task.broadcastComplete();
                            break whileLoop;
                        } else if (syncRunning && !task.active) {
                            progressCounter++;
                            task.broadcastProgress(new int[]{submittedCount, progressCounter});
                        }
                    }
                    new StringBuilder().append(getClass().toString()).append(".executeQueue.on running ").append(syncRunning);
                    // once stopped, only cancellable tasks are still run
                    while (!syncRunning && taskQueue != null && !taskQueue.isEmpty()) {
                        AutoSyncTask task = taskQueue.removeFirst();
                        if (!task.isCancellable()) {
                            continue;
                        }
                        if (started == 1) {
                            started = 0;
                            task.broadcastProgress(new int[]{submittedCount, 0});
                        }
                        task.run();
                        succeeded &= task.enabled;
                        // While stopped, this condition is always true, so a failing cancellable
                        // task does not end the drain.
                        if (!syncRunning || succeeded) {
                            if (syncRunning && !task.active) {
                                progressCounter++;
                                task.broadcastProgress(new int[]{submittedCount, progressCounter});
                            }
                            continue;
                        } else {
                            task.broadcastComplete();
                            break;
                        }
                    }
                    // After a stop the queue is emptied, so nothing queued before the stop runs
                    // later.
                    if (!syncRunning && taskQueue != null) {
                        taskQueue.clear();
                    }
                }
                // -1 needs every task to have succeeded and the flag still to be true after the
                // lock is released. An exception thrown by a task leaves running false and gives
                // -9.
                if (succeeded) {
                    running = syncRunning;
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
            if (running) {
                resultCode = -1;
            } else {
                resultCode = -9;
            }
        } else {
            resultCode = 0;
        }
        return resultCode;
    }

    /**
     * Reads the shared volatile flag, so it sees a stop set from another thread.
     */
    static boolean isStopped() {
        return !syncRunning;
    }

    private void enqueueTask(AutoSyncTask task) {
        // Tasks offered while stopped are dropped without counting, so callers must set
        // syncRunning first.
        if (!isStopped()) {
            if (taskQueue == null) {
                // The queue is recreated if it has been set to null.
                taskQueue = new LinkedList<AutoSyncTask>();
            }
            synchronized (taskQueue) {
                taskQueue.addLast(task);
                // Counted inside the lock together with the add, so the progress total matches the
                // tasks actually queued.
                submittedCount++;
                taskQueue.notify();
            }
        }
    }

    /**
     * Lazily created and shared by later calls until onDestroy closes it. It is built with the
     * trip repository, which is fetched first if needed.
     */
    private JournalDatabase getSyncStateManager() {
        if (syncStateManager == null) {
            syncStateManager = new JournalDatabase(getApplicationContext(), getTripRepository());
        }
        return syncStateManager;
    }

    /**
     * Released and set to null in onDestroy together with the other collaborators.
     */
    protected TripDao localDataStore;

    public final AttractionDao getTripRepository() {
        // Obtained from the AppPreferences singleton on first use. onDestroy only drops the
        // reference, so the next call fetches it again.
        if (tripRepository == null) {
            tripRepository = AppPreferences.getInstance(getApplicationContext()).getAttractionDao(getApplicationContext());
        }
        return tripRepository;
    }
}
