/*
 * Opens the guide's screens and shows its dialogs from one place. Most methods build an explicit
 * Intent with extras and pass it to startActivitySafely, startActivityForResult or
 * startActivityForResultSafe. Those helpers cast the Context to Activity, may finish the caller,
 * and turn off the transition animation. Some screens get their input from AppPreferences instead
 * of extras, under keys built from the target class name and SessionUtils.getSessionKey(), so
 * those values must be written before the screen starts. Dialog helpers pass labels, a message and
 * a request code to dialog fragments, and log any exception they throw.
 */
package com.velbevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.widget.Toast;

import com.velbevik.dao.AttractionDao;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.BrowserMode;
import com.velbevik.enums.DetailOrigin;
import com.velbevik.types.InfoType;
import com.velbevik.enums.MapMode;
import com.velbevik.enums.RouteType;
import com.velbevik.session.AppState;
import com.velbevik.session.PoiScreenTracker;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMainMtripActivity;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.AugmentedRealityActivity;
import com.velbevik.view.DialogChangePicturePoiActivity;
import com.velbevik.view.DialogShareItineraryLinkActivity;
import com.velbevik.view.GuideAboutWebViewActivity;
import com.velbevik.view.GuideAboutYourVoyageActivity;
import com.velbevik.view.GuideActivity;
import com.velbevik.view.GuideAdsActivity;
import com.velbevik.view.GuideAroundMeActivity;
import com.velbevik.view.GuideBookingDateActivity;
import com.velbevik.view.GuideBookingWebViewActivity;
import com.velbevik.view.GuideChooserMtripLoginActivity;
import com.velbevik.view.GuideContainerSplashScreenActivity;
import com.velbevik.view.GuideIAMtripEditActivity;
import com.velbevik.view.GuideLoadTripActivity;
import com.velbevik.view.GuideLoadVoyageActivity;
import com.velbevik.view.GuideLoginActivity;
import com.velbevik.view.GuideLoginMainActivity;
import com.velbevik.view.GuideLoginRegisterActivity;
import com.velbevik.view.GuideMoreSubwayActivity;
import com.velbevik.view.GuideMtripLoginActivity;
import com.velbevik.view.GuideNearByPlaceActivity;
import com.velbevik.view.GuideOthersDestinationsActivity;
import com.velbevik.view.GuidePoiPhotoActivityNew;
import com.velbevik.view.GuidePostCardActivity;
import com.velbevik.view.GuidePostCardJournalActivity;
import com.velbevik.view.GuideRateReviewActivity;
import com.velbevik.view.GuideSuggestedItineraryActivity;
import com.velbevik.view.GuideTreeArticleListActivity;
import com.velbevik.view.GuideUsersReviewActivity;
import com.velbevik.view.GuideVoyageActivity;
import com.velbevik.view.GuideVoyageDocumentsActivity;
import com.velbevik.view.GuideVoyageSelectionActivity;
import com.velbevik.view.GuideYourAgencyActivity;
import com.velbevik.view.InfoTabWebViewActivity;
import com.velbevik.view.InternalWebViewPageActivity;
import com.velbevik.view.MorePanelHelpListActivity;
import com.velbevik.view.MorePanelListActivity;
import com.velbevik.view.MoreSearchPoiListActivity;
import com.velbevik.view.MoreSettingsActivity;
import com.velbevik.view.SaveUserItineraryProgressActivity;
import com.velbevik.view.SavedItemsActivity;
import com.velbevik.view.ShareItemsDetailActivity;
import com.velbevik.view.ShareJournalProgressActivity;
import com.velbevik.view.SynchronisationTaskUpdateActivity;
import com.velbevik.view.WebViewActivity;
import com.velbevik.view.WebViewDescriptionActivity;
import com.velbevik.view.browse.GuideBrowserCheckInListActivityNew;
import com.velbevik.view.browse.GuideBrowserCouponListActivityNew;
import com.velbevik.view.browse.GuideBrowserFilteredListActivity;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivityNew;
import com.velbevik.view.browse.GuideBrowserListActivityNew;
import com.velbevik.view.browse.GuideBrowserListPassTourActivityNew;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivityNew;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivityNew;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.StreetSearchFragment;
import com.velbevik.view.fragment.dialog.AddItemDialog;
import com.velbevik.view.fragment.dialog.AddPoiFragment;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.velbevik.view.fragment.dialog.CategoryDialog;
import com.velbevik.view.fragment.dialog.DatePickerFragment;
import com.velbevik.view.fragment.dialog.LocationDialogFragment;
import com.velbevik.view.fragment.dialog.NonCancelableAlertDialogFragment;
import com.velbevik.view.fragment.dialog.PhotoSourceDialog;
import com.velbevik.view.fragment.dialog.RouteUserDialog;
import com.velbevik.view.fragment.dialog.UserMessageDialog;
import com.velbevik.view.fragment.dialog.WaitingDialogFragment;
import com.velbevik.view.fragment.map.PoiPictureMapDialog;
import com.velbevik.view.fragment.search.ArticleDialog;
import com.velbevik.view.fragment.search.SearchArticleDialogFragment;
import com.velbevik.view.journal.GuideTripJournalActivity;
import com.velbevik.view.journal.GuideTripJournalAddPictureDActivity;
import com.velbevik.view.journal.GuideTripJournalEditNoteActivityNEW;
import com.velbevik.view.journal.GuideTripJournalEditNoteOnlyActivity;
import com.velbevik.view.journal.GuideTripJournalMainActivity;
import com.velbevik.view.journal.GuideTripJournalShareJournalLinkDialogActivity;
import com.velbevik.view.journal.GuideTripJournalTravelActivity;
import com.velbevik.view.map.GuideBrowserMapActivity;
import com.velbevik.view.map.GuideBrowserMapCheckInActivity;
import com.velbevik.view.map.GuideBrowserMapNearMyAccomodationActivity;
import com.velbevik.view.map.GuideBrowserMapOnMyWayActivity;
import com.velbevik.view.map.LocateOnMapActivity;
import com.velbevik.view.map.MapViewActivity;
import com.velbevik.view.map.MapViewRoutingActivity;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.map.TripMapSwitchActivity;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponMapActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponRelatedActivity;
import com.velbevik.view.poi.GuideHtmlPoiBrowserCouponSingleActivity;
import com.velbevik.view.postcard.DialogChangePicturePostCardActivity;
import com.velbevik.view.postcard.WriteYourMessageActivity;
import com.velbevik.view.publish.GuideUpdateSyncActivity;
import com.velbevik.view.trip.PrivatePlacesFragment;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripActivitySwitchActivity;
import com.velbevik.view.trip.TripGeniusActivity;
import com.velbevik.view.trip.TripSettingActivity;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Only a private constructor exists. Static members need no instance, and instance methods are
 * reached through getInstance().
 */
public final class GuideNavigator {

    /**
     * Private, so the single instance held in the static field comes only from getInstance().
     */
    private GuideNavigator() {
    }

    /**
     * Filled on the first getInstance() call and kept for the life of the process. The navigator
     * has no other fields, so the instance only gives access to the non-static methods.
     */
    private static GuideNavigator instance;

    /**
     * Puts a new SearchFragment into the searchContentVG container and records the change on the
     * back stack, so Back returns to the previous content. executePendingTransactions runs the
     * commit at once, so the fragment is attached, and findable by its class-name tag, when this
     * method returns.
     */
    public static void showSearch(FragmentManager fragmentManager) {
        SearchFragment searchFragment = new SearchFragment();
        fragmentManager.beginTransaction().replace(R.id.searchContentVG, searchFragment, SearchFragment.class.getName()).addToBackStack(null).commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Same flow as showSearch, with a StreetSearchFragment built from the query. Each call adds
     * one more back stack entry, so two searches in a row need two Back presses to get back to the
     * first content.
     */
    public static void showSearchResults(String query, FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().replace(R.id.searchContentVG, StreetSearchFragment.newInstance(query), StreetSearchFragment.class.getName()).addToBackStack(null).commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Returns false when a back stack entry was popped and true when there was nothing to pop.
     * Callers fall back to their own Back handling only when true is returned. For example, with
     * one search fragment on the stack the call pops it, hides the keyboard and returns false;
     * with an empty stack it returns true and changes nothing.
     */
    public static boolean popBackOrContinue(Activity activity, FragmentManager fragmentManager) {
        boolean handled;
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            AppUtils.hideKeyboardFromFocus(activity);
            handled = false;
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * Resolves the Cancel and OK labels from resources and passes them to showDialog with
     * dialogText and requestCode. The result is a cancelable dialog with no tag.
     */
    public static void showOkCancelDialog(FragmentActivity fragmentActivity, String dialogText, int requestCode) {
        getInstance();
        showDialog(fragmentActivity, fragmentActivity.getString(R.string.Cancel), fragmentActivity.getString(R.string.OK), dialogText, requestCode);
    }

    /**
     * Creates the navigator on the first call and returns that same object afterwards.
     */
    public static GuideNavigator getInstance() {
        if (instance == null) {
            instance = new GuideNavigator();
        }
        return instance;
    }

    /**
     * Uses request code 560, so the host's dialog-result handling can tell an answer to this
     * question apart from other dialogs.
     */
    public static void showAbortDownloadDialog(FragmentActivity fragmentActivity) {
        String title = fragmentActivity.getString(R.string.This_one_time_download_is_required_to_run_the_guide___Are_you_sure_you_want_to_abort_the_download__);
        showOkCancelDialog(fragmentActivity, title, 560);
    }

    /**
     * A one-button dialog with the Cancel label and request code 6. The code lets the host route
     * the dismissal.
     */
    public static void showCancelDialog(FragmentActivity fragmentActivity, String dialogText) {
        getInstance();
        showSimpleDialog(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getString(R.string.Cancel), dialogText, 6);
    }

    /**
     * A one-button dialog with the OK label and request code 1.
     */
    public static void showOkDialog(FragmentActivity fragmentActivity, String dialogText) {
        getInstance();
        String okText = fragmentActivity.getString(R.string.OK);
        showSimpleDialog(fragmentActivity.getSupportFragmentManager(), okText, dialogText, 1);
    }

    /**
     * Shows a titled text dialog with an OK button. Any exception from showing it is logged
     * without a crash report instead of reaching the caller.
     */
    public static void showOkMessageDialog(FragmentActivity fragmentActivity, String dialogMessage, String summary) {
        try {
            AlertDialogFragment.showTitleTextDialog(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getString(R.string.OK), dialogMessage, summary);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Same as showCancelDialog, but with request code 2 so the result can be told apart.
     */
    public static void showCancelOptionDialog(FragmentActivity fragmentActivity, String dialogText) {
        getInstance();
        showSimpleDialog(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getString(R.string.Cancel), dialogText, 2);
    }

    /**
     * Arguments are passed on by position. The second and third become the cancel and OK labels of
     * showDialogWithTag, and the fourth becomes its message. No tag is set.
     */
    public static void showDialog(FragmentActivity fragmentActivity, String dialogText, String okText, String dialogTitle, int requestCode) {
        showDialogWithTag(fragmentActivity.getSupportFragmentManager(), dialogText, okText, dialogTitle, requestCode, null);
    }

    /**
     * Variant for callers that already hold a FragmentManager, such as a fragment using its own
     * manager. It behaves like showDialog.
     */
    public static void showDialogOnManager(FragmentManager fragmentManager, String dialogText, String okText, String dialogTitle, int requestCode) {
        showDialogWithTag(fragmentManager, dialogText, okText, dialogTitle, requestCode, null);
    }

    /**
     * Always asks for a cancelable dialog. The AlertDialogFragment path is therefore taken, and
     * the fixed "loading" fragment tag is never read.
     */
    public static void showDialogWithTag(FragmentManager fragmentManager, String cancelLabel, String okLabel, String dialogMessage, int requestCode, String dialogTag) {
        showDialogFull(fragmentManager, cancelLabel, okLabel, dialogMessage, requestCode, dialogTag, true, "loading");
    }

    /**
     * The cancelable flag picks the fragment class. Only the non-cancelable path receives
     * FRAGMENT_TAG. Fragment transactions can throw, for example when a dialog is shown after the
     * activity saved its state. Such exceptions are logged here so a dialog that cannot appear
     * does not crash the screen.
     */
    public static void showDialogFull(FragmentManager fragmentManager, String title, String positiveText, String message, int requestCode, String dialogTag, boolean cancelable, String FRAGMENT_TAG) {
        try {
            if (cancelable) {
                AlertDialogFragment.showDialogWithData(fragmentManager, title, positiveText, message, requestCode, dialogTag);
            } else {
                NonCancelableAlertDialogFragment.showNonCancelableDialog(fragmentManager, title, positiveText, message, requestCode, dialogTag, FRAGMENT_TAG);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * One-button text dialog. requestCode is handed to AlertDialogFragment so its result can be
     * matched later, and exceptions are logged as in showDialogFull.
     */
    public static void showSimpleDialog(FragmentManager fragmentManager, String dialogText, String okText, int requestCode) {
        try {
            AlertDialogFragment.showTextDialog(fragmentManager, dialogText, okText, requestCode);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Shows a WaitingDialogFragment with an empty string as its tag. Failures are logged and not
     * rethrown.
     */
    public static void showTextDialog(FragmentManager fragmentManager, String okText, String dialogMessage, int requestCode) {
        try {
            WaitingDialogFragment.showWaitingDialog(fragmentManager, okText, dialogMessage, requestCode, "");
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * runOnUiThread runs the PurchaseDialogRunnable at once when called on the main thread, and
     * otherwise queues it there. This lets background code trigger it.
     */
    public final void showInUiThread(FragmentActivity activity) {
        activity.runOnUiThread(new PurchaseDialogRunnable(this, activity));
    }

    /**
     * Same pattern as showInUiThread, with a LicenseErrorRunnable built from this navigator and
     * the activity.
     */
    public final void showInUiThreadAlt(FragmentActivity activity) {
        activity.runOnUiThread(new LicenseErrorRunnable(this, activity));
    }

    /**
     * The first button slot gets the Forgot_password label and the second gets Cancel. The message
     * is two resource strings joined by a blank line. Request code 9 and the caller's dialogTag
     * let the host tell which button was pressed for which dialog.
     */
    public static void showForgotPasswordDialog(FragmentActivity context, String dialogTag) {
        getInstance();
        String cancelLabel = context.getString(R.string.Forgot_password);
        String okLabel = context.getString(R.string.Cancel);
        String dialogMessage = context.getString(R.string.The_login_information_corresponds_to_an_account_but_the_password_is_incorrect) + "\n\n" + context.getString(R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password);
        showDialogWithTag(context.getSupportFragmentManager(), cancelLabel, okLabel, dialogMessage, 9, dialogTag);
    }

    /**
     * The format string receives the constant 2, the free external megabytes from
     * AppUtils.getFreeExternalMb, and a third string argument. The dialog uses request code 654.
     */
    public static void showOfflineStorageDialog(FragmentActivity fragmentActivity) {
        long bytesAvailable = AppUtils.getFreeExternalMb();
        String message = fragmentActivity.getString(R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available___If_this_message_persists__please_contact_us_at_STRING__, 2L, bytesAvailable, "admin@company.example");
        getInstance();
        showSimpleDialog(fragmentActivity.getSupportFragmentManager(), fragmentActivity.getString(R.string.OK), message, 654);
    }

    /**
     * A null class falls back to openGuide. Otherwise the given POI screen starts and the caller
     * is finished.
     */
    public final void openHtmlPoi(Context context, Class<? extends AbstractGuideHtmlPoiActivity> resultClass) {
        if (resultClass == null) {
            openGuide(context);
        } else {
            Intent intent = new Intent(context, resultClass);
            startActivitySafely(context, true, intent);
        }
    }

    /**
     * The parent intent travels as KY_PARENT_INTENT, so openParent in the new screen can restart
     * the screen it came from.
     */
    public final void openHtmlPoiWithParent(Context context, Class<? extends AbstractGuideHtmlPoiActivity> resultClass, Intent parentIntent) {
        Intent intent = new Intent(context, resultClass);
        intent.putExtra("KY_PARENT_INTENT", parentIntent);
        startActivitySafely(context, true, intent);
    }

    /**
     * Goes back to the screen whose intent was passed on as "KY_PARENT_INTENT"; without one the
     * screen only closes.
     */
    public final void openParent(Activity activity) {
        Intent parentIntent = activity.getIntent().getParcelableExtra("KY_PARENT_INTENT");
        if (parentIntent != null) {
            activity.startActivity(parentIntent);
        }
        // Finishing after the start call means the parent is already on its way when this screen
        // closes. Without a parent, the user lands on whatever lies below in the task.
        activity.finish();
    }

    /**
     * Clears the is_browser_open flag before the guide home starts, so the home screen does not
     * see a browser as still open. The caller is finished.
     */
    public final void openGuide(Context context) {
        AppPreferences.getInstance(context.getApplicationContext()).resetBoolean("is_browser_open");
        startActivity(context, GuideActivity.class, true);
    }

    /**
     * Starts the coupon browser and closes the caller.
     */
    public final void openCouponBrowser(Context context) {
        startActivitySafely(context, true, new Intent(context, GuideHtmlPoiBrowserCouponActivity.class));
    }

    /**
     * Shared start path. It adds NO_ANIMATION and CLEAR_TOP, starts the intent, finishes the
     * caller when closeCurrent is true, then sets a zero transition so neither screen animates.
     * context must be an Activity, because it is cast below.
     */
    static void startActivitySafely(Context context, boolean closeCurrent, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        } catch (NumberFormatException e) {
        }
        // With CLEAR_TOP, when the target activity already runs in this task, the activities above
        // it are closed and it comes to the front instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (NoClassDefFoundError e) {
            // A NoClassDefFoundError at start time is treated as a missing Google API and handed
            // to reportMissingGoogleApi instead of crashing.
            reportMissingGoogleApi(context);
        }
        // A Context that is not an Activity, such as an application context, causes a
        // ClassCastException here. The intent has already been started by then.
        Activity activity = (Activity) context;
        if (closeCurrent) {
            activity.finish();
        }
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Returns false and does nothing when AppUtils.hasGoogleMaps reports that the maps library is
     * present. Otherwise it shows a short toast, only when the context is a FragmentActivity, and
     * calls onBackPressed, only when it is an AbstractMainMtripActivity, then returns true.
     */
    private static boolean reportMissingGoogleApi(Context context) {
        if (AppUtils.hasGoogleMaps(context.getApplicationContext())) {
            return false;
        }
        if (context instanceof FragmentActivity) {
            Toast.makeText((FragmentActivity) context, R.string.can_t_find_google_api, Toast.LENGTH_SHORT).show();
        }
        if (context instanceof AbstractMainMtripActivity) {
            ((AbstractMainMtripActivity) context).onBackPressed();
        }
        return true;
    }

    /**
     * Starts the related-coupons screen with the caller's intent as KY_PARENT_INTENT, so that
     * screen can return to it, and closes the caller.
     */
    public final void openCouponRelated(Context context, Intent parentIntent) {
        Intent intent = new Intent(context, GuideHtmlPoiBrowserCouponRelatedActivity.class);
        intent.putExtra("KY_PARENT_INTENT", parentIntent);
        startActivitySafely(context, true, intent);
    }

    /**
     * Writes the subject and categories under the coupon list's session-scoped keys before
     * starting the single-coupon screen. For subjectIdPoi 12 the int lands under
     * "KY_CURRENT_SUBJECT_com.velbevik.view.browse.GuideBrowserCouponListActivityNew_" followed by
     * the session key. A value of 0 or less writes nothing, so the earlier value stays.
     */
    public final void openCouponSingle(List<Integer> categoryIds, int subjectIdPoi, Context context) {
        AppPreferences appPrefs = AppPreferences.getInstance(context.getApplicationContext());
        if (subjectIdPoi > 0) {
            String name = GuideBrowserCouponListActivityNew.class.getName();
            SessionUtils.init(context.getApplicationContext());
            appPrefs.setInt("KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionKey(), subjectIdPoi);
        }
        // The category key embeds subjectIdPoi even when it is not positive. With subject 0 the
        // ids are stored under "current_category_key_<list class name>_0_<session key>", a
        // different key from the one used for subject 12.
        if (categoryIds != null) {
            String name = GuideBrowserCouponListActivityNew.class.getName();
            SessionUtils.init(context.getApplicationContext());
            appPrefs.setString("current_category_key_" + name + "_" + subjectIdPoi + "_" + SessionUtils.getSessionKey(), AppUtils2.joinList(categoryIds));
        }
        startActivitySafely(context, true, new Intent(context, GuideHtmlPoiBrowserCouponSingleActivity.class));
    }

    /**
     * Writes the same two preferences as openCouponSingle, then opens the coupon list with request
     * code -1 and finishes the caller.
     */
    public static void openCouponList(Context context, int subjectIdPoi, List<Integer> categoryIds) {
        AppPreferences appPrefs = AppPreferences.getInstance(context.getApplicationContext());
        if (subjectIdPoi > 0) {
            String name = GuideBrowserCouponListActivityNew.class.getName();
            SessionUtils.init(context.getApplicationContext());
            appPrefs.setInt("KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionKey(), subjectIdPoi);
        }
        if (categoryIds != null) {
            String name = GuideBrowserCouponListActivityNew.class.getName();
            SessionUtils.init(context.getApplicationContext());
            appPrefs.setString("current_category_key_" + name + "_" + subjectIdPoi + "_" + SessionUtils.getSessionKey(), AppUtils2.joinList(categoryIds));
        }
        startActivityForResultSafe(false, context, GuideBrowserCouponListActivityNew.class, true, -1);
    }

    /**
     * Builds the intent from the application context and copies requestCode into the request_code
     * extra, so the started screen can read it. The caller is finished only when closeCurrent is
     * true. The zero transition is applied in every case.
     */
    private static void startActivityForResultSafe(boolean isFileImport, Context context, Class<?> resultClass, boolean closeCurrent, int requestCode) {
        Intent intent = new Intent(context.getApplicationContext(), resultClass);
        intent.putExtra("request_code", requestCode);
        // setFlags replaces any flags already on the intent. Only calls with isFileImport true get
        // NO_ANIMATION and CLEAR_TOP; the others start with no flags.
        if (isFileImport) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Activity activity = (Activity) context;
        // Android returns a result only for a request code of 0 or more. The -1 passed by
        // openCouponList, openAroundMe and the list openers makes this a plain start with no
        // callback.
        activity.startActivityForResult(intent, requestCode);
        if (closeCurrent) {
            activity.finish();
        }
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Like startActivityForResultSafe but for a ready-made intent. No flags or extras are added,
     * and the caller is finished only when closeCurrent is true.
     */
    private static void startActivityForResult(Context context, boolean closeCurrent, int requestCode, Intent intent) {
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        if (closeCurrent) {
            activity.finish();
        }
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Starts the coupon map and closes the caller.
     */
    public final void openCouponMap(Context context) {
        startActivitySafely(context, true, new Intent(context, GuideHtmlPoiBrowserCouponMapActivity.class));
    }

    /**
     * Unlike the coupon openers, this stores subjectIdPoi unconditionally, so 0 or a negative
     * value overwrites the previous subject. It then opens the on-my-way list with no result
     * expected.
     */
    public static void openOnMyWayList(int subjectIdPoi, Context context) {
        AppPreferences appPrefs = AppPreferences.getInstance(context.getApplicationContext());
        String name = GuideBrowserOnMyWayListActivityNew.class.getName();
        SessionUtils.init(context.getApplicationContext());
        appPrefs.setInt("KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionKey(), subjectIdPoi);
        startActivityForResultSafe(false, context, GuideBrowserOnMyWayListActivityNew.class, true, -1);
    }

    /**
     * Same as openOnMyWayList for the near-accommodation list. The subject is always written under
     * that list's session key.
     */
    public static void openNearAccomodationList(int subjectIdPoi, Context context) {
        AppPreferences appPrefs = AppPreferences.getInstance(context.getApplicationContext());
        String name = GuideBrowserNearAccomodationListActivityNew.class.getName();
        SessionUtils.init(context.getApplicationContext());
        appPrefs.setInt("KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionKey(), subjectIdPoi);
        startActivityForResultSafe(false, context, GuideBrowserNearAccomodationListActivityNew.class, true, -1);
    }

    /**
     * Opens the near-accommodation list without writing any preferences, so the list sees whatever
     * subject an earlier openNearAccomodationList stored.
     */
    public final void openNearAccomodationListNav(Context context) {
        startActivity(context, GuideBrowserNearAccomodationListActivityNew.class, true);
    }

    /**
     * Starts the check-in list and closes the caller. No preferences are written first.
     */
    public final void openCheckInList(Context context) {
        startActivity(context, GuideBrowserCheckInListActivityNew.class, true);
    }

    /**
     * Convenience wrapper that builds an explicit intent from the application context and routes
     * it through startActivitySafely.
     */
    void startActivity(Context context, Class<?> cls, boolean closeCurrent) {
        startActivitySafely(context, closeCurrent, new Intent(context.getApplicationContext(), cls));
    }

    /**
     * Reads the stored map mode, falling back to the exploration value when none is stored. It
     * converts the result with RouteType.fromValue and opens the matching map.
     */
    public final void openExploration(Activity activity) {
        openMap(activity, true, RouteType.fromValue(AppPreferences.getMapMode(activity, RouteType.EXPLORATION.value)));
    }

    /**
     * ROUTAGE opens the routing map and every other route type opens the plain map. The caller is
     * always finished. A NoClassDefFoundError raised while the map class is being loaded is also
     * reported as a missing Google API.
     */
    public final void openMap(Activity activity, boolean isFileImport, RouteType routeType) {
        try {
            startActivity(activity, routeType == RouteType.ROUTAGE ? MapViewRoutingActivity.class : MapViewActivity.class, true);
        } catch (NoClassDefFoundError e) {
            reportMissingGoogleApi(activity);
        }
    }

    /**
     * Shows the category dialog with GOOGLE_RESULT_CODE only when showUpgradeDialog returns false.
     * When it returns true, nothing more is shown.
     */
    public static void showAbDialog(AbstractMtripActivity activity, int GOOGLE_RESULT_CODE, FragmentManager fragmentManager) {
        if (!activity.showUpgradeDialog()) {
            CategoryDialog.show2(fragmentManager, GOOGLE_RESULT_CODE);
        }
    }

    /**
     * Same as saveMapLocation with isGeolocation false.
     */
    public final void saveLocationAndOpenMap(int poiId, a_2 geopoint, RouteType routeType, FragmentActivity activity) {
        saveMapLocation(poiId, geopoint, routeType, activity, false);
    }

    /**
     * Stores the whole route set-up in AppPreferences, then opens the map. The preferences are
     * written first, so they are in place before the map screen starts. The target POI is the end
     * point, and the given geopoint is the start.
     */
    public final void saveMapLocation(int poiId, a_2 geoPoint, RouteType routeType, FragmentActivity fragmentActivity, boolean isGeolocation) {
        Context context = fragmentActivity.getApplicationContext();
        AppPreferences.setEndPoiId(poiId, context);
        AppPreferences.setGeoLoc(isGeolocation, context);
        AppPreferences.setMapMode(2, routeType.value, context);
        // The coordinates are narrowed to float before storing, so about seven significant digits
        // survive. A latitude of 48.8583701 is kept as roughly 48.85837.
        AppPreferences.setStartLat((float) geoPoint.getLatitude(), context);
        AppPreferences.setStartLon((float) geoPoint.getLongitude(), context);
        // -1 is stored for the start POI and the direction, which leaves the coordinates written
        // just above as the only start.
        AppPreferences.setStartPoiId(-1, context);
        AppPreferences.setCurrentDirection(-1, context);
        AppPreferences.setMapMode(2, routeType.value, fragmentActivity.getApplicationContext());
        openMap(fragmentActivity, true, routeType);
    }

    /**
     * Counterpart of saveMapLocation for a route between two POIs. The start is a POI id, the
     * stored start coordinates are cleared, and geolocation is turned off before the map opens.
     */
    public final void saveMapPreferences(int endPoiId, int startPoiId, RouteType routeType, FragmentActivity activity) {
        AppPreferences.setEndPoiId(endPoiId, activity.getApplicationContext());
        AppPreferences.setGeoLoc(false, activity.getApplicationContext());
        AppPreferences.setMapMode(2, routeType.value, activity.getApplicationContext());
        AppPreferences.setStartPoiId(startPoiId, activity.getApplicationContext());
        AppPreferences.clearStartLatLon(activity.getApplicationContext());
        AppPreferences.setMapMode(2, routeType.value, activity.getApplicationContext());
        openMap(activity, true, routeType);
    }

    /**
     * Only the map mode goes to preferences. The POI to center on travels as the
     * ID_POI_KEY_TO_CENTER extra, and the activity class is chosen from the route type as in
     * openMap.
     */
    public final void openMapCenteredOnPoi(RouteType routeType, Activity activity, int idPoiKeyToCenter) {
        AppPreferences.setMapMode(2, routeType.value, activity.getApplicationContext());
        Intent mapIntent = new Intent(activity, routeType == RouteType.ROUTAGE ? MapViewRoutingActivity.class : MapViewActivity.class);
        mapIntent.putExtra("ID_POI_KEY_TO_CENTER", idPoiKeyToCenter);
        startActivitySafely(activity, true, mapIntent);
    }

    /**
     * FORCE_DL carries replaceUserData to the voyage loader, and the caller is finished.
     */
    public final void openLoadVoyage(Context context, boolean replaceUserData) {
        Intent intent = new Intent(context, GuideLoadVoyageActivity.class);
        intent.putExtra("FORCE_DL", replaceUserData);
        startActivitySafely(context, true, intent);
    }

    /**
     * Creates a StartActivityTask holding this navigator, the application context and the
     * activity, and starts it with execute().
     */
    public final void runBackgroundTask(AbstractMtripActivity mainActivity) {
        StartActivityTask avoidContentOverlap = new StartActivityTask(this, mainActivity.getApplicationContext(), mainActivity);
        avoidContentOverlap.execute();
    }

    /**
     * The int argument is sent under the "facebook-session" extra key. That key name is used for
     * different values by several openers here.
     */
    public final void openVoyageDocuments(FragmentActivity activity, int userEmail) {
        Intent intent = new Intent(activity, GuideVoyageDocumentsActivity.class);
        intent.putExtra("facebook-session", userEmail);
        startActivitySafely(activity, true, intent);
    }

    /**
     * Opens the voyage screen and closes the caller.
     */
    public final void openVoyage(Context context) {
        startActivity(context, GuideVoyageActivity.class, true);
    }

    /**
     * Opens voyage selection and closes the caller.
     */
    public final void openVoyageSelection(Context context) {
        startActivity(context, GuideVoyageSelectionActivity.class, true);
    }

    /**
     * Keeps the caller on the stack, so Back from the load screen returns to it.
     */
    public final void openLoadTrip(Context context) {
        startActivity(context, GuideLoadTripActivity.class, false);
    }

    /**
     * Unlike openLoadTrip, this finishes the caller and passes its intent as KY_PARENT_INTENT so
     * the load screen can go back to it.
     */
    public final void openLoadTripWithParent(Context context, Intent parentIntent) {
        Intent intent = new Intent(context, GuideLoadTripActivity.class);
        intent.putExtra("KY_PARENT_INTENT", parentIntent);
        startActivitySafely(context, true, intent);
    }

    /**
     * Does nothing when ensureInternetConnected fails; that call is given the not-connected
     * message resource. Otherwise the chooser starts for a result under the caller's chooserLogin
     * code, with accountType under MODE_KEY, and the caller stays open.
     */
    public static void openChooserLogin(int accountType, AbstractMtripActivity activity, int chooserLogin) {
        if (activity.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
            Intent intent = new Intent(activity, GuideChooserMtripLoginActivity.class);
            intent.putExtra("MODE_KEY", accountType);
            startActivityForResult(activity, false, chooserLogin, intent);
        }
    }

    /**
     * Opens the splash screen and keeps the caller.
     */
    public final void openSplashScreen(Context context) {
        startActivity(context, GuideContainerSplashScreenActivity.class, false);
    }

    /**
     * Same as openSplashScreen, but finishes the calling activity.
     */
    public final void openSplashScreenFinish(Activity activity) {
        startActivity(activity, GuideContainerSplashScreenActivity.class, true);
    }

    /**
     * The MAIN action and LAUNCHER category make the intent match the app's launch entry. NEW_TASK
     * and CLEAR_TOP are set here, and startActivitySafely then adds NO_ANIMATION and CLEAR_TOP.
     * The caller is not finished.
     */
    public final void openLauncher(Context context) {
        Intent intent = new Intent(context, GuideContainerSplashScreenActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivitySafely(context, false, intent);
    }

    /**
     * accountType travels as MODE_KEY, and the caller is finished once the login screen starts.
     */
    public final void openMtripLogin(Context context, int accountType) {
        Intent intent = new Intent(context, GuideMtripLoginActivity.class);
        intent.putExtra("MODE_KEY", accountType);
        startActivitySafely(context, true, intent);
    }

    /**
     * Opens the same login screen as openLogin, but under the caller's RC_ANY request code. The
     * caller stays open to receive the result.
     */
    public static void openJoinMtrip(int RC_ANY, Context context, int accountType) {
        Intent intent = new Intent(context, GuideLoginActivity.class);
        intent.putExtra("MODE_KEY", accountType);
        startActivityForResult(context, false, RC_ANY, intent);
    }

    /**
     * Fixed request code 91 identifies the login result in the caller's onActivityResult.
     */
    public static void openLogin(Context context, int accountType) {
        Intent intent = new Intent(context, GuideLoginActivity.class);
        intent.putExtra("MODE_KEY", accountType);
        startActivityForResult(context, false, 91, intent);
    }

    /**
     * The FB_LOGIN_REQUEST int goes under "facebook-session". The result comes back with request
     * code 34.
     */
    public static void openLoginMain(Context context, int FB_LOGIN_REQUEST) {
        Intent intent = new Intent(context, GuideLoginMainActivity.class);
        intent.putExtra("facebook-session", FB_LOGIN_REQUEST);
        startActivityForResult(context, false, 34, intent);
    }

    /**
     * The registration screen reports back under request code 92. The caller is kept.
     */
    public static void openLoginRegister(Context context, int accountType) {
        Intent intent = new Intent(context, GuideLoginRegisterActivity.class);
        intent.putExtra("MODE_KEY", accountType);
        startActivityForResult(context, false, 92, intent);
    }

    /**
     * The tag is Class.toString(), which begins with "class ", not the bare class name used as the
     * tag by showSearch.
     */
    public static void showTripDialog(FragmentManager fragmentManager) {
        PrivatePlacesFragment privatePlacesFragment = new PrivatePlacesFragment();
        privatePlacesFragment.show(fragmentManager, PrivatePlacesFragment.class.toString());
    }

    /**
     * requestCameraPermission(12) returns a status code. 1140 and 1148 leave the method without
     * starting a capture, 1149 offers a settings dialog with request code 1446, and any other
     * value starts the camera.
     */
    public static void takePicture(AbstractMtripActivity activity) {
        switch (activity.requestCameraPermission(12)) {
            case 1140:
            case 1148:
                break;
            case 1149:
                // The permission was refused for good: offer to open the settings
                showDialogWithTag(activity.getSupportFragmentManager(),
                        activity.getString(R.string.Cancel),
                        activity.getString(R.string.Settings),
                        activity.getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, activity.getString(R.string.app_icone_name)),
                        1446,
                        null);
                break;
            // Creates the target file up front, so the camera app can write into a path that
            // already exists.
            default:
                StoragePaths currentPath = StoragePaths.getInstance(activity);
                String dataDir = currentPath.getCurrentDataDir(activity.getApplicationContext());
                // The name is the data directory plus "camera_" and the current milliseconds. At
                // 123456 ms this gives "<dataDir>/camera_123456.jpg", so each capture gets its own
                // file.
                String fullFileName = String.format(dataDir + "/camera_%d.jpg",
                        System.currentTimeMillis());
                StoragePaths.ensureDir(dataDir);
                File targetFile = new File(fullFileName);
                try {
                    // A failure to create the file is logged, and the capture is still started.
                    targetFile.createNewFile();
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                // With EXTRA_OUTPUT the camera's result intent carries no image path, so the path
                // is kept in preferences for the code that handles request 84.
                AppPreferences.getInstance(activity.getApplicationContext()).setString("C_IMAGE_FILE_NAME_", fullFileName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file is exposed through AppUtils.getFileUri rather than a raw path, and the
                // camera writes the picture to that URI.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(activity.getApplicationContext(), targetFile));
                activity.startActivityForResult(intent, 84);
                break;
        }
    }

    /**
     * Fragment version of takePicture. Both the permission request and the capture go through the
     * dialog fragment, so their results arrive in that fragment rather than in the activity.
     */
    public static void takePictureFromFragment(LocationDialogFragment dialog) {
        int permissionResult = 1147;
        // Runtime permissions exist only from API 23 (M). Below that, or when CAMERA is already
        // granted, permissionResult keeps its start value 1147 and the capture begins at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(dialog.getActivity(), CAMERA) != PackageManager.PERMISSION_GRANTED) {
                dialog.requestPermissions(new String[]{CAMERA}, 12);
                // The permission is being requested; the result arrives later
                permissionResult = 1140;
            }
        }
        // When a request was just made, nothing more happens here; the capture has to be started
        // again after the permission result arrives.
        if (permissionResult != 1140) {
            StoragePaths currentPath = StoragePaths.getInstance(dialog.getActivity().getApplicationContext());
            String dataDir = currentPath.getCurrentDataDir(dialog.getActivity().getApplicationContext());
            String fullFileName = String.format(dataDir + "/camera_%d.jpg",
                    System.currentTimeMillis());
            StoragePaths.ensureDir(dataDir);
            File targetFile = new File(fullFileName);
            try {
                targetFile.createNewFile();
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
            AppPreferences.getInstance(dialog.getActivity().getApplicationContext()).setString("C_IMAGE_FILE_NAME_", fullFileName);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getFileUri(dialog.getActivity().getApplicationContext(), targetFile));
            dialog.startActivityForResult(intent, 84);
        }
    }

    /**
     * Starts the geofence list and closes the caller.
     */
    public final void openGeofenceList(Context context) {
        startActivitySafely(context, true, new Intent(context, GuideBrowserGeofenceListActivityNew.class));
    }

    /**
     * accommodationType in AppState is overwritten every time, including with null. The subject
     * is written under the key that the list's GuideBrowserListFragment.getFormat reads, only when
     * both subjectIdPoi is greater than 0 and origin is non-null. The tag is always written.
     */
    public final void openBrowserList(Context context, boolean closeCurrent, AccommodationType origin, int subjectIdPoi, int tag) {
        AppState.getInstance().accommodationType = origin;
        AppPreferences appPrefs = AppPreferences.getInstance(context.getApplicationContext());
        if (subjectIdPoi > 0 && origin != null) {
            String name = GuideBrowserCheckInListActivityNew.class.getName();
            SessionUtils.init(context.getApplicationContext());
            appPrefs.setInt("KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionKey(), subjectIdPoi);
        }
        // The tag is always stored under the list activity's own session key, so a caller passing
        // -1 overwrites any earlier tag.
        String name = GuideBrowserListActivityNew.class.getName();
        SessionUtils.init(context.getApplicationContext());
        appPrefs.setInt("KY_KEY_TAG_" + name + "_" + SessionUtils.getSessionKey(), tag);
        startActivitySafely(context, closeCurrent, new Intent(context, GuideBrowserListActivityNew.class));
    }

    /**
     * The subject key includes the accommodation type's string, so each type keeps its own
     * subject. For a type whose toString is "HOTEL", subject 7 is stored under
     * "KY_CURRENT_SUBJECT_HOTEL_<class name>_<session key>". The tag is reset to -1 on every call.
     */
    public final void openFilteredList(Context context, AccommodationType accommodationType, int subjectIdPoi) {
        AppState.getInstance().accommodationType = accommodationType;
        AppPreferences appPrefs = AppPreferences.getInstance(context.getApplicationContext());
        if (subjectIdPoi > 0 && accommodationType != null) {
            String typeName = accommodationType.toString();
            String name = GuideBrowserFilteredListActivity.class.getName();
            SessionUtils.init(context.getApplicationContext());
            appPrefs.setInt("KY_CURRENT_SUBJECT_" + typeName + "_" + name + "_" + SessionUtils.getSessionKey(), subjectIdPoi);
        }
        String name = GuideBrowserFilteredListActivity.class.getName();
        SessionUtils.init(context.getApplicationContext());
        appPrefs.setInt("KY_KEY_TAG_" + name + "_" + SessionUtils.getSessionKey(), -1);
        startActivitySafely(context, true, new Intent(context, GuideBrowserFilteredListActivity.class));
    }

    /**
     * Only a positive subject is stored. Otherwise the pass-tour list keeps the subject from an
     * earlier call.
     */
    public final void openPassTourList(int subjectIdPoi, Context context) {
        AppPreferences appPrefs = AppPreferences.getInstance(context.getApplicationContext());
        if (subjectIdPoi > 0) {
            String name = GuideBrowserListPassTourActivityNew.class.getName();
            SessionUtils.init(context.getApplicationContext());
            appPrefs.setInt("KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getSessionKey(), subjectIdPoi);
        }
        startActivitySafely(context, true, new Intent(context, GuideBrowserListPassTourActivityNew.class));
    }

    /**
     * Opens the browser map and closes the caller.
     */
    public final void openBrowserMap(Context context) {
        startActivity(context, GuideBrowserMapActivity.class, true);
    }

    /**
     * With isIgnorePrefs true, the POI and subject keys are left as they are and the screen reads
     * older values. SRC_CLASS is passed as an extra, and the caller is finished.
     */
    public static void openNearByPlace(boolean isIgnorePrefs, int idPoiKey, int subjectIdPoi, Context context, Class<? extends AbstractGuideHtmlPoiActivity> SRC_CLASS) {
        if (!isIgnorePrefs) {
            AppPreferences appPrefs = AppPreferences.getInstance(context.getApplicationContext());
            String name = GuideNearByPlaceActivity.class.getName();
            SessionUtils.init(context.getApplicationContext());
            appPrefs.setInt("id_poi_key_of_br_" + name + "_" + SessionUtils.getSessionKey(), idPoiKey);
            if (subjectIdPoi > 0) {
                String subjectName = GuideNearByPlaceActivity.class.getName();
                SessionUtils.init(context.getApplicationContext());
                appPrefs.setInt("KY_CURRENT_SUBJECT_" + subjectName + "_" + SessionUtils.getSessionKey(), subjectIdPoi);
            }
        }
        Intent intent = new Intent(context, GuideNearByPlaceActivity.class);
        // A Class object is Serializable, so it fits in the intent extras as is.
        intent.putExtra("ON_ACTIVITY_CCCC", SRC_CLASS);
        startActivityForResult(context, true, -1, intent);
    }

    /**
     * Opens the around-me screen with request code -1, so no result is delivered, and finishes the
     * caller.
     */
    public static void openAroundMe(Context context) {
        startActivityForResultSafe(false, context, GuideAroundMeActivity.class, true, -1);
    }

    /**
     * The review screen gets the POI, whether to close itself (KY_AUTO_CLOSE), and whether to skip
     * login (KEY_NO_LOGIN). The caller stays open for request code 243.
     */
    public static void openRateReview(Context context, int idPoiKey, boolean autoClose, boolean noProfile) {
        Intent intent = new Intent(context, GuideRateReviewActivity.class);
        intent.putExtra("ID_POI_KEY", idPoiKey);
        intent.putExtra("KY_AUTO_CLOSE", autoClose);
        intent.putExtra("KEY_NO_LOGIN", noProfile);
        startActivityForResult(context, false, 243, intent);
    }

    /**
     * Same screen and request code as openRateReview, with auto-close on and login required. It
     * calls the activity directly, so no zero transition is applied.
     */
    public static void openRateReviewForResult(FragmentActivity activity, int idPoiKey) {
        Intent intent = new Intent(activity, GuideRateReviewActivity.class);
        intent.putExtra("ID_POI_KEY", idPoiKey);
        intent.putExtra("KY_AUTO_CLOSE", true);
        intent.putExtra("KEY_NO_LOGIN", false);
        activity.startActivityForResult(intent, 243);
    }

    /**
     * POI id plus KY_PARENT_INTENT lets the reviews screen return to the POI page it came from.
     * The caller is finished.
     */
    public final void openUsersReview(Context context, int idPoiKey, Intent parentIntent) {
        Intent intent = new Intent(context, GuideUsersReviewActivity.class);
        intent.putExtra("ID_POI_KEY", idPoiKey);
        intent.putExtra("KY_PARENT_INTENT", parentIntent);
        startActivitySafely(context, true, intent);
    }

    /**
     * Builds the intent from the application context, starts the photo screen with request code
     * 647 and finishes the caller.
     */
    public static void openPoiPhoto(Context context, int idPoiKey, Intent parentIntent) {
        Intent intent = new Intent(context.getApplicationContext(), GuidePoiPhotoActivityNew.class);
        intent.putExtra("ID_POI_KEY", idPoiKey);
        intent.putExtra("KY_PARENT_INTENT", parentIntent);
        startActivityForResult(context, true, 647, intent);
    }

    /**
     * Arguments are passed on by position. The second parameter becomes AddPoiFragment's message
     * and the first becomes its last argument.
     */
    public static void showSelectionDialog(int DIALOG_MESSAGE, int dialogMessage, int SOURCE, int POI_CLOSED, FragmentManager fragmentManager) {
        AddPoiFragment.showAddPoi(fragmentManager, dialogMessage, SOURCE, POI_CLOSED, DIALOG_MESSAGE);
    }

    public final void openSuggestedItinerary(Context context) {
        startActivity(context, GuideSuggestedItineraryActivity.class, true);
    }

    /**
     * Creates a TripRouteTask holding this navigator, the activity and the given DAO, and starts
     * it with execute().
     */
    public final void loadDataAsync(FragmentActivity activity, AttractionDao dataStorageFetchData) {
        TripRouteTask loadDataTask = new TripRouteTask(this, activity, dataStorageFetchData);
        loadDataTask.execute();
    }

    /**
     * IS_MAP_MODE chooses between the trip map and the trip list. When the flag is false, the list
     * opens.
     */
    public final void openTrip(Context context, boolean closeCurrent) {
        if (AppPreferences.getInstance(context).getBoolean("IS_MAP_MODE")) {
            openTripMap(context, closeCurrent);
        } else {
            openTripList(context, closeCurrent);
        }
    }

    /**
     * Opens the trip list; closeCurrent decides whether the caller is finished.
     */
    public final void openTripList(Context context, boolean closeCurrent) {
        startActivity(context, TripActivity.class, closeCurrent);
    }

    /**
     * Opens the trip map; closeCurrent decides whether the caller is finished.
     */
    public final void openTripMap(Context context, boolean closeCurrent) {
        startActivity(context, TripMapActivity.class, closeCurrent);
    }

    /**
     * Opens the trip map switch screen and closes the caller.
     */
    public final void openTripMapSwitch(Context context) {
        startActivity(context, TripMapSwitchActivity.class, true);
    }

    /**
     * Opens the check-in map and closes the caller.
     */
    public final void openCheckInMap(Context context) {
        startActivity(context, GuideBrowserMapCheckInActivity.class, true);
    }

    /**
     * Opens the accommodation map and closes the caller.
     */
    public final void openAccomodationMap(Context context) {
        startActivity(context, GuideBrowserMapNearMyAccomodationActivity.class, true);
    }

    /**
     * Opens the on-my-way map and closes the caller.
     */
    public final void openOnMyWayMap(Context context) {
        startActivity(context, GuideBrowserMapOnMyWayActivity.class, true);
    }

    /**
     * The flag is written before openTrip, so the trip screen that opens already sees the new edit
     * mode. The caller is always finished.
     */
    public final void setTripEditMode(Context context, boolean isRouteRefreshRequired) {
        AppPreferences.getInstance(context.getApplicationContext()).setBoolean("trip_is_edit_mode", isRouteRefreshRequired);
        openTrip(context, true);
    }

    /**
     * While the IS_DOWNLOADING_DATA flag is set, only a toast is shown. Otherwise the ids and
     * button switches go into a bundle for RouteUserDialog. detailOrigin must be non-null, because
     * its toString is read.
     */
    public static void showTripStepDialog(int currentPoiId, int startPoiId, int idPoiKey, Activity activity, boolean isCurrentPositionAroundHimAvailable, boolean isAutoHideDisabled, DetailOrigin detailOrigin, FragmentManager fragmentManager) {
        AppPreferences appPreferences = AppPreferences.getInstance(activity.getApplicationContext());
        if (appPreferences.isSecureFlag("IS_DOWNLOADING_DATA")) {
            MtripUtils.showEndToastResource(activity, R.string.Downloading_data);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_acco_btn", isCurrentPositionAroundHimAvailable);
            bundle.putBoolean("show_previous_btn", isAutoHideDisabled);
            bundle.putInt("end_location_id", currentPoiId);
            bundle.putInt("previous_location_id", startPoiId);
            bundle.putInt("KY_CURRENT_SUBJECT", idPoiKey);
            bundle.putString("MODE_KEY", detailOrigin.toString());
            RouteUserDialog.showDialog(fragmentManager, bundle);
        }
    }

    /**
     * Wraps showDialogWithButtons with the Cancel and OK labels taken from resources.
     */
    public static void showDialogWithLabels(FragmentManager fragmentManager, String title, String message, int code, Context context) {
        String cancel = context.getString(R.string.Cancel);
        String ok = context.getString(R.string.OK);
        showDialogWithButtons(fragmentManager, title, message, cancel, ok, code);
    }

    /**
     * The labels are passed on before the title and message, in the order
     * AlertDialogFragment.showTitledDialog expects.
     */
    public static void showDialogWithButtons(FragmentManager fragmentManager, String title, String message, String cancelLabel, String okLabel, int requestCode) {
        AlertDialogFragment.showTitledDialog(fragmentManager, cancelLabel, okLabel, title, message, requestCode);
    }

    /**
     * A request code of -1 means no result is wanted, so the plain start path is used. Any other
     * code, for example 30, goes through startActivityForResult so the caller can receive the
     * outcome.
     */
    public final void openTripGenius(Context context, boolean closeCurrent, int requestCode) {
        if (requestCode == -1) {
            startActivity(context, TripGeniusActivity.class, closeCurrent);
        } else {
            Intent intent = new Intent(context, TripGeniusActivity.class);
            startActivityForResult(context, closeCurrent, requestCode, intent);
        }
    }

    /**
     * Started from the fragment, so the result under request code 30 comes back to that fragment.
     */
    public static void openTripGeniusForResult(Fragment fragment) {
        Context context = fragment.getActivity();
        Intent intent = new Intent(context, TripGeniusActivity.class);
        fragment.startActivityForResult(intent, 30);
    }

    /**
     * Passes -1 for both bounds to showDatePickerRange.
     */
    public static void showDatePicker(FragmentManager fragmentManager, boolean isFirstDay, long d, boolean autoValidate) {
        showDatePickerRange(fragmentManager, isFirstDay, d, autoValidate, -1, -1);
    }

    /**
     * Every value travels in the fragment's arguments bundle, and those arguments are restored
     * when the fragment is recreated. The tag is Class.toString().
     */
    public static void showDatePickerRange(FragmentManager fragmentManager, boolean isFirstDay, long d, boolean autoValidate, long minDate, long maxDate) {
        DatePickerFragment newFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("KY_IS_FIRST_DAY", isFirstDay);
        bundle.putLong("KY_d", d);
        bundle.putBoolean("auto_validate", autoValidate);
        bundle.putLong("minDate", minDate);
        bundle.putLong("maxDate", maxDate);
        newFragment.setArguments(bundle);
        newFragment.show(fragmentManager, DatePickerFragment.class.toString());
    }

    /**
     * Opens the trip switch screen and closes the caller.
     */
    public final void openTripSwitch(Context context) {
        startActivity(context, TripActivitySwitchActivity.class, true);
    }

    /**
     * Opens the trip settings and closes the caller.
     */
    public final void openTripSettings(Context context) {
        startActivity(context, TripSettingActivity.class, true);
    }

    /**
     * Uses request code -1, so no result is delivered, and finishes the caller.
     */
    public static void openAugmentedReality(Activity activity) {
        startActivityForResult(activity, true, -1, new Intent(activity, AugmentedRealityActivity.class));
    }

    /**
     * idPoiKey 0 or below selects the note-only editor; a positive id such as 5 selects the POI
     * note editor. The extras fix KY_d at -1 and KY_IS_O_M at false, the image resource goes under
     * "facebook-session", and the result returns under request code 249.
     */
    public static void openJournalEditNote(Context context, boolean closeCurrent, int idPoiKey, boolean CALL_FROM_MAP, int imageResource) {
        Class cls = idPoiKey <= 0 ? GuideTripJournalEditNoteOnlyActivity.class : GuideTripJournalEditNoteActivityNEW.class;
        Intent intent = new Intent(context, cls);
        intent.putExtra("ID_POI_KEY", idPoiKey);
        intent.putExtra("facebook-session", imageResource);
        intent.putExtra("KY_d", -1L);
        intent.putExtra("KY_IS_O_M", false);
        intent.putExtra("KY_F_US_B_P", CALL_FROM_MAP);
        startActivityForResult(context, closeCurrent, 249, intent);
    }

    /**
     * The end POI id goes to preferences first. Center, zoom, tile value and mode go in a bundle,
     * with c_s_picture fixed at -1. The result comes back under request code 923, and the caller
     * is neither finished nor given a zero transition.
     */
    public static void openLocateOnMap(FragmentActivity activity, double endLatitude, double endLongitude, int get, int endPoiId, int pre, MapMode mapMode) {
        AppPreferences.setEndPoiId(endPoiId, activity.getApplicationContext());
        Intent map = new Intent(activity, LocateOnMapActivity.class);
        Bundle bnd = new Bundle();
        bnd.putDouble("center_latitude_key", endLatitude);
        bnd.putDouble("center_longitude_key", endLongitude);
        bnd.putInt("com.velbevik.osm.views.zoom", get);
        bnd.putInt("com.velbevik.osm.views.tile", pre);
        bnd.putString("MODE_KEY", mapMode.toString());
        bnd.putInt("c_s_picture", -1);
        map.putExtras(bnd);
        activity.startActivityForResult(map, 923);
    }

    /**
     * Same screen and request code 923 as openLocateOnMap, but with no stored end POI and no tile
     * value. The caller chooses c_s_picture, and the context must still be an Activity.
     */
    public static void openLocateOnMapNoActivity(MapMode mapMode, double endLatitude, double endLongitude, int get, Context activity, int c_s_picture) {
        Intent map = new Intent(activity, LocateOnMapActivity.class);
        Bundle bnd = new Bundle();
        bnd.putDouble("center_latitude_key", endLatitude);
        bnd.putDouble("center_longitude_key", endLongitude);
        bnd.putInt("com.velbevik.osm.views.zoom", get);
        bnd.putString("MODE_KEY", mapMode.toString());
        bnd.putInt("c_s_picture", c_s_picture);
        map.putExtras(bnd);
        startActivityForResult(activity, false, 923, map);
    }

    public final void openMoreSettings(Context context) {
        startActivity(context, MoreSettingsActivity.class, true);
    }

    public final void openMorePanelHelp(Context context) {
        startActivity(context, MorePanelHelpListActivity.class, true);
    }

    public final void openMorePanel(Context context) {
        startActivity(context, MorePanelListActivity.class, true);
    }

    /**
     * Delegates to SearchArticleDialogFragment.newInstance with the same arguments.
     */
    public static void showFragmentDialog(FragmentManager fragmentManager, String title, String url, boolean cancelWhenUnload, int requestCode) {
        SearchArticleDialogFragment.newInstance(fragmentManager, title, url, cancelWhenUnload, requestCode);
    }

    /**
     * The URL goes under "facebook-session" and MODE_KEY is fixed at -1. The caller is kept, so
     * Back returns to it.
     */
    public final void openTreeArticles(Context context, String title, String url, Intent parentIntent) {
        Intent intent = new Intent(context, GuideTreeArticleListActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("facebook-session", url);
        intent.putExtra("KY_PARENT_INTENT", parentIntent);
        intent.putExtra("MODE_KEY", -1);
        startActivitySafely(context, false, intent);
    }

    /**
     * Passes the screen tag, text, parent intent and POI id to ArticleDialog.open.
     */
    public static void showCommentDialog(FragmentManager fragmentManager, String screenTag, String textBody, Intent parentIntent, int idPoiKey) {
        ArticleDialog.open(fragmentManager, screenTag, textBody, parentIntent, idPoiKey);
    }

    /**
     * The parent class is stored in PoiScreenTracker before the postcard screen opens, and the caller is
     * then finished.
     */
    public final void openPostCard(int idPoiKey, Context context, BrowserMode mode, Class<? extends AbstractGuideHtmlPoiActivity> className, Intent intent) {
        PoiScreenTracker.getInstance().targetClass = className;
        Intent postCardIntent = new Intent(context, GuidePostCardActivity.class);
        postCardIntent.putExtra("ID_POI_KEY", idPoiKey);
        postCardIntent.putExtra("MODE_KEY", mode.toString());
        postCardIntent.putExtra("KY_PARENT_INTENT", intent);
        startActivitySafely(context, true, postCardIntent);
    }

    /**
     * Same as openPostCard plus the picture file name, but PoiScreenTracker is not updated.
     */
    public final void openPostCardWithFile(int idPoiKey, Context context, String picture_file_name, BrowserMode mode, Intent intent) {
        Intent postCardIntent = new Intent(context, GuidePostCardActivity.class);
        postCardIntent.putExtra("ID_POI_KEY", idPoiKey);
        postCardIntent.putExtra("MODE_KEY", mode.toString());
        postCardIntent.putExtra("file_name_key", picture_file_name);
        postCardIntent.putExtra("KY_PARENT_INTENT", intent);
        startActivitySafely(context, true, postCardIntent);
    }

    /**
     * Journal variant with no parent intent. The caller stays open.
     */
    public final void openPostCardJournal(int idPoiKey, Context context, String picture_file_name, BrowserMode mode) {
        Intent postCardIntent = new Intent(context, GuidePostCardJournalActivity.class);
        postCardIntent.putExtra("ID_POI_KEY", idPoiKey);
        postCardIntent.putExtra("MODE_KEY", mode.toString());
        postCardIntent.putExtra("file_name_key", picture_file_name);
        startActivitySafely(context, false, postCardIntent);
    }

    /**
     * The dialog's activity must be an AbstractMtripActivity, because it is cast. When
     * ensureFeatureEnabled fails, nothing is shown. A device with a camera gets the photo source
     * choice in the dialog's child fragment manager; otherwise the gallery picker opens directly.
     */
    public static void showPictureChooser(LocationDialogFragment dialog, Context context) {
        AbstractMtripActivity abstractMTripActivity = (AbstractMtripActivity) dialog.getActivity();
        if (abstractMTripActivity.ensureFeatureEnabled()) {
            if (AppUtils.hasCamera(context)) {
                PhotoSourceDialog.showDialog(dialog.getChildFragmentManager());
            } else {
                getInstance();
                pickImageFromFragment(dialog);
            }
        }
    }

    /**
     * The result comes back under request code 83, which openChangePicturePostCard and
     * openAddPictureJournal also use.
     */
    public static void openChangePicturePoi(Context context, int idPoiKey) {
        Intent intent = new Intent(context, DialogChangePicturePoiActivity.class);
        intent.putExtra("ID_POI_KEY", idPoiKey);
        startActivityForResult(context, false, 83, intent);
    }

    /**
     * request_code is -1 both in the extra and in the call, so no result is delivered. finish
     * decides whether the caller closes.
     */
    public static void openShareItinerary(Context context, boolean finish) {
        Intent intent = new Intent(context.getApplicationContext(), DialogShareItineraryLinkActivity.class);
        intent.putExtra("request_code", -1);
        startActivityForResult(context, finish, -1, intent);
    }

    /**
     * Same request code 83 as openChangePicturePoi, for the postcard picture.
     */
    public static void openChangePicturePostCard(Context context, int idPoiKey) {
        Intent intent = new Intent(context, DialogChangePicturePostCardActivity.class);
        intent.putExtra("ID_POI_KEY", idPoiKey);
        startActivityForResult(context, false, 83, intent);
    }

    /**
     * ID_POI_KEY is -1, so the picture is not tied to any POI.
     */
    public static void openAddPictureJournal(Context context) {
        Intent intent = new Intent(context, GuideTripJournalAddPictureDActivity.class);
        intent.putExtra("ID_POI_KEY", -1);
        startActivityForResult(context, false, 83, intent);
    }

    /**
     * The first flag is true except on the journal travel screen, and the second is true only on
     * the journal main screen.
     */
    public static void showJournalDialog(AbstractMtripActivity context) {
        AddItemDialog.showDialog(context.getSupportFragmentManager(), !(context instanceof GuideTripJournalTravelActivity), context instanceof GuideTripJournalMainActivity, context);
    }

    /**
     * Result expected under request code 86, and the caller is kept.
     */
    public static void openJournalShareLink(Context context) {
        Intent intent = new Intent(context, GuideTripJournalShareJournalLinkDialogActivity.class);
        startActivityForResult(context, false, 86, intent);
    }

    /**
     * The current text is passed as previous_message_key. The edited message comes back under
     * request code 80.
     */
    public static void openWriteMessage(Context context, String textPoiDetails) {
        Intent intent = new Intent(context, WriteYourMessageActivity.class);
        intent.putExtra("previous_message_key", textPoiDetails);
        startActivityForResult(context, false, 80, intent);
    }

    /**
     * KY_AUTO_CLOSE is false for the ads screen, and the caller is finished.
     */
    public final void openAds(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), GuideAdsActivity.class);
        intent.putExtra("KY_AUTO_CLOSE", false);
        startActivitySafely(context, true, intent);
    }

    /**
     * Passes the title and text to the voyage info screen and keeps the caller.
     */
    public final void openAboutVoyage(Context context, String data, String title) {
        Intent intent = new Intent(context.getApplicationContext(), GuideAboutYourVoyageActivity.class);
        intent.putExtra("title_key", title);
        intent.putExtra("KY_TEXT", data);
        startActivitySafely(context, false, intent);
    }

    /**
     * KW_VIEW_BKG is -1 and show_best_app is false. isLoad and the open-in-browser switch come
     * from the caller, who stays on the stack.
     */
    public final void openWebView(Context context, String dataHtml, String title, String urlLink, boolean isLoad, boolean showOpenInBrowserButton) {
        Intent intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("data_web_view_key", dataHtml);
        intent.putExtra("url_web_view_key", urlLink);
        intent.putExtra("title_key", title);
        intent.putExtra("KW_VIEW_BKG", -1);
        intent.putExtra("is_load_web_view_key", isLoad);
        intent.putExtra("show_best_app", false);
        intent.putExtra("show_best_app_new", showOpenInBrowserButton);
        startActivitySafely(context, false, intent);
    }

    /**
     * Same extras as openWebView but without show_best_app_new, and the caller is finished.
     */
    public final void openInfoWebView(Context context, String dataHtml, String title, String urlLink) {
        Intent intent = new Intent(context.getApplicationContext(), InfoTabWebViewActivity.class);
        intent.putExtra("data_web_view_key", dataHtml);
        intent.putExtra("url_web_view_key", urlLink);
        intent.putExtra("title_key", title);
        intent.putExtra("KW_VIEW_BKG", -1);
        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("show_best_app", false);
        startActivitySafely(context, true, intent);
    }

    /**
     * The caller's KW_FULL_SCREEN value goes into KW_VIEW_BKG. The result returns under request
     * code 34, the same code openLoginMain uses.
     */
    public static void openWebViewWithBackground(Context context, String dataHtml, String title, String urlLink, int KW_FULL_SCREEN) {
        Intent intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("data_web_view_key", dataHtml);
        intent.putExtra("url_web_view_key", urlLink);
        intent.putExtra("title_key", title);
        intent.putExtra("KW_VIEW_BKG", KW_FULL_SCREEN);
        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("show_best_app", false);
        startActivityForResult(context, false, 34, intent);
    }

    /**
     * About-page web view; it does not load from the URL and keeps the caller.
     */
    public final void openAboutWebView(Context context, String dataHtml, String title, String urlLink) {
        Intent intent = new Intent(context.getApplicationContext(), GuideAboutWebViewActivity.class);
        intent.putExtra("data_web_view_key", dataHtml);
        intent.putExtra("url_web_view_key", urlLink);
        intent.putExtra("title_key", title);
        intent.putExtra("KW_VIEW_BKG", -1);
        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("show_best_app", false);
        startActivitySafely(context, false, intent);
    }

    /**
     * Omits KW_VIEW_BKG, so the web view sees the key as absent rather than -1.
     */
    public final void openWebViewNoAppLink(Context context, String dataHtml, String title, String urlLink, boolean showOpenInBrowserButton) {
        Intent intent = new Intent(context.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("data_web_view_key", dataHtml);
        intent.putExtra("url_web_view_key", urlLink);
        intent.putExtra("title_key", title);

        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("show_best_app_new", showOpenInBrowserButton);
        intent.putExtra("show_best_app", false);
        startActivitySafely(context, false, intent);
    }

    /**
     * Carries the POI id with the HTML. The description screen opens without loading a URL and the
     * caller is kept.
     */
    public final void openWebViewDescription(Context context, String dataHtml, String title, int idPoiKey) {
        Intent intent = new Intent(context.getApplicationContext(), WebViewDescriptionActivity.class);
        intent.putExtra("data_web_view_key", dataHtml);
        intent.putExtra("title_key", title);
        intent.putExtra("is_load_web_view_key", false);
        intent.putExtra("ID_POI_KEY", idPoiKey);
        intent.putExtra("show_best_app", false);
        startActivitySafely(context, false, intent);
    }

    /**
     * The base URL points at the app's bundled assets, so relative references in the HTML resolve
     * there.
     */
    public final void openOtherDestinations(Context context, String data, String title) {
        Intent intent = new Intent(context.getApplicationContext(), GuideOthersDestinationsActivity.class);
        intent.putExtra("data_web_view_key", data);
        intent.putExtra("title_key", title);
        intent.putExtra("url_web_view_key", "file:///android_asset/");
        intent.putExtra("is_load_web_view_key", false);
        startActivitySafely(context, false, intent);
    }

    /**
     * The external browser is tried first. Only a failure (-9) falls back to the in-app booking
     * view, with the POI stored under that screen's session key. An invalid URL (0) opens nothing.
     */
    public final void openBooking(int idPoiKey, FragmentActivity context, String title, String url) {
        getInstance();
        int intentResult = openUrlInBrowser(url, context);
        if (intentResult == -9) {
            AppPreferences appPrefs = AppPreferences.getInstance(context.getApplicationContext());
            String name = GuideBookingWebViewActivity.class.getName();
            SessionUtils.init(context.getApplicationContext());
            appPrefs.setInt("id_poi_key_of_br_" + name + "_" + SessionUtils.getSessionKey(), idPoiKey);
            Intent intent = new Intent(context.getApplicationContext(), GuideBookingWebViewActivity.class);
            intent.putExtra("url_web_view_key", url);
            intent.putExtra("title_key", title);
            intent.putExtra("is_load_web_view_key", true);
            startActivitySafely(context, false, intent);
        }
    }

    /**
     * Returns -1 when the browser was opened, -9 when opening it failed and 0 when nothing was tried.
     */
    public static int openExternalUrlInBrowser(String url, AbstractMainMtripActivity context) {
        int result = 0;
        try {
            if (context.checkInternetConnection() && AppUtils.isValidUrl(url)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                result = -1;
            }
        } catch (Exception e) {
            MtripUtils.showStartToastResource(context, R.string.noBrowerFound);
            AppUtils.logException(e, false);
            result = -9;
        }
        return result;
    }

    /**
     * An installed package is launched directly; otherwise the store's details page for the
     * package is opened through openExternalUrlInBrowser.
     */
    public static void openAppStore(String packageName, AbstractMainMtripActivity context) {
        if (AppUtils.isPackageInstalled(packageName, context.getApplicationContext())) {
            AppUtils.launchApp(packageName, context, true);
        } else {
            getInstance();
            openExternalUrlInBrowser("market://details?id=" + packageName, context);
        }
    }

    /**
     * Returns -1 when the browser was opened, -9 when opening it failed and 0 when nothing was tried.
     */
    public static int openUrlInBrowser(String url, Context context) {
        int result = 0;
        try {
            if (AppUtils.isValidUrl(url)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                result = -1;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            result = -9;
        }
        return result;
    }

    /**
     * Falls back to the in-app page only when the browser start failed (-9). With no connection or
     * an invalid URL the result is 0 and nothing opens. isFileImport is passed on as the finish
     * flag.
     */
    public final void openInternalWebView(AbstractMainMtripActivity activity, boolean isFileImport, String title, String url) {
        getInstance();
        int intentResult = openExternalUrlInBrowser(url, activity);
        if (intentResult == -9) {
            startInternalWebView(activity, isFileImport, title, url);
        }
    }

    /**
     * isFileImport decides whether the caller is finished after the page starts loading.
     */
    public final void startInternalWebView(AbstractMainMtripActivity activity, boolean isFileImport, String title, String url) {
        Intent intent = new Intent(activity.getApplicationContext(), InternalWebViewPageActivity.class);
        intent.putExtra("url_web_view_key", url);
        intent.putExtra("title_key", title);
        intent.putExtra("is_load_web_view_key", true);
        startActivitySafely(activity, isFileImport, intent);
    }

    /**
     * Delegates to openJournalEditOrMain.
     */
    public final void openTripJournalEntry(Activity activity) {
        openJournalEditOrMain(activity);
    }

    /**
     * Result returned under request code 35, the same code openSyncTasks uses.
     */
    public static void openUpdateSync(Activity activity) {
        startActivityForResult(activity, false, 35, new Intent(activity, GuideUpdateSyncActivity.class));
    }

    /**
     * With is_edit_mode set, the journal editor opens; otherwise the journal main screen. The
     * caller is finished either way.
     */
    public final void openJournalEditOrMain(Activity activity) {
        if (AppPreferences.getInstance(activity.getApplicationContext()).getBoolean("is_edit_mode")) {
            openJournal(activity, true);
        } else {
            startActivity(activity, GuideTripJournalMainActivity.class, true);
        }
    }

    /**
     * Opens the journal; closeCurrent decides whether the caller is finished.
     */
    public final void openJournal(Activity activity, boolean closeCurrent) {
        startActivity(activity, GuideTripJournalActivity.class, closeCurrent);
    }

    /**
     * Opens the journal travel screen; closeCurrent decides whether the caller is finished.
     */
    public final void openJournalTravel(Activity activity, boolean closeCurrent) {
        startActivity(activity, GuideTripJournalTravelActivity.class, closeCurrent);
    }

    /**
     * Opens the POI search list and closes the caller.
     */
    public final void openSearchPoi(Activity activity) {
        startActivity(activity, MoreSearchPoiListActivity.class, true);
    }

    /**
     * The subway URL is passed as file_name_key and the caller stays open.
     */
    public final void openMoreSubway(Activity activity, String subwayUrl) {
        Intent intent = new Intent(activity, GuideMoreSubwayActivity.class);
        intent.putExtra("file_name_key", subwayUrl);
        startActivitySafely(activity, false, intent);
    }

    /**
     * requestStoragePermission(81, ...) returns a status. 1140 ends the method, 1149 offers a
     * settings dialog with request code 1447, and any other value opens the picker.
     */
    public static void pickImageFromGallery(FragmentActivity dialog) {
        switch (AbstractMainMtripActivity.requestStoragePermission(81, dialog)) {
            case 1140:
                break;
            case 1149:
                // The permission was refused for good: offer to open the settings
                GuideNavigator.getInstance();
                showDialogWithTag(dialog.getSupportFragmentManager(),
                        dialog.getString(R.string.Cancel),
                        dialog.getString(R.string.Settings),
                        dialog.getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, dialog.getString(R.string.app_icone_name)),
                        1447,
                        null);
                break;
            default:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                dialog.startActivityForResult(intent, 81);
                break;
        }
    }

    /**
     * Fragment version of pickImageFromGallery. Below API 23 or with WRITE_EXTERNAL_STORAGE
     * granted, the value stays 1147 and the picker opens; after a request is made, the picker
     * waits for the permission result.
     */
    public static void pickImageFromFragment(LocationDialogFragment dialog) {
        int permissionResult = 1147;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(dialog.getActivity(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                dialog.requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 81);
                // The permission is being requested; the result arrives later
                permissionResult = 1140;
            }
        }
        switch (permissionResult) {
            case 1140:
            case 1149:
                break;
            default:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                dialog.startActivityForResult(intent, 81);
                break;
        }
    }

    /**
     * Starts the edit screen and closes the caller.
     */
    public final void openIAMtripEdit(Context context) {
        startActivitySafely(context, true, new Intent(context, GuideIAMtripEditActivity.class));
    }

    /**
     * Opens the agency screen and keeps the caller.
     */
    public final void openYourAgency(Context context) {
        startActivity(context, GuideYourAgencyActivity.class, false);
    }

    /**
     * Turns on every sync step the screen receives here, starts it for request code 35 and keeps
     * the caller. No connection check is made.
     */
    public static void openSyncTasks(Context context) {
        Intent synchIntent = new Intent(context, SynchronisationTaskUpdateActivity.class);

        synchIntent.putExtra("EXECUTE_SUGGEST", true);
        synchIntent.putExtra("EXECUTE_CORRECTION", true);
        synchIntent.putExtra("EXECUTE_CORRECTION", true);
        synchIntent.putExtra("EXECUTE_REVIEW", true);
        synchIntent.putExtra("EXECUTE_CURRENCY", true);
        synchIntent.putExtra("EXECUTE_FETCH_OPERATION", true);
        synchIntent.putExtra("EXECUTE_POPULARITY", true);
        startActivityForResult(context, false, 35, synchIntent);
    }

    /**
     * Checks the connection first and does nothing when offline. Currency, fetch and popularity
     * steps are off, review by Facebook is on, and the result returns under request code 46.
     */
    public static void openSyncTasksIfOnline(AbstractMtripActivity context) {
        if (context.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
            Intent synchIntent = new Intent(context, SynchronisationTaskUpdateActivity.class);
            synchIntent.putExtra("EXECUTE_SUGGEST", true);
            synchIntent.putExtra("EXECUTE_CORRECTION", true);
            synchIntent.putExtra("EXECUTE_CORRECTION", true);
            synchIntent.putExtra("EXECUTE_REVIEW", true);
            synchIntent.putExtra("EXECUTE_CURRENCY", false);
            synchIntent.putExtra("EXECUTE_FETCH_OPERATION", false);
            synchIntent.putExtra("EXECUTE_POPULARITY", false);
            synchIntent.putExtra("EXECUTE_REVIEW_BY_FACEBOOK", true);
            startActivityForResult(context, false, 46, synchIntent);
        }
    }

    /**
     * Opens the share details screen and keeps the caller.
     */
    public final void openShareItemsDetail(Context context) {
        startActivity(context, ShareItemsDetailActivity.class, false);
    }

    /**
     * Opens the saved items screen and closes the caller.
     */
    public final void openSavedItems(Context context) {
        startActivity(context, SavedItemsActivity.class, true);
    }

    /**
     * accountType serves as both the request code and the request_code extra. isFileImport true
     * sets NO_ANIMATION and CLEAR_TOP, and the caller stays open.
     */
    public static void openSaveItineraryProgress(AbstractMtripActivity context, int accountType) {
        if (context.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
            startActivityForResultSafe(true, context, SaveUserItineraryProgressActivity.class, false, accountType);
        }
    }

    /**
     * Same path as openSaveItineraryProgress with the fixed request code 36.
     */
    public static void openShareJournalProgress(AbstractMtripActivity context) {
        if (context.ensureInternetConnected(R.string.You_are_not_connected_to_the_Internet)) {
            startActivityForResultSafe(true, context, ShareJournalProgressActivity.class, false, 36);
        }
    }

    /**
     * Delegates to PoiPictureMapDialog.newInstance using the activity's support fragment manager.
     */
    public static void showSearchResultsPoi(FragmentActivity fragmentActivity, int idPoiKey, int poi_id, RouteType mode, boolean cancel_when_away, int zoom_auto) {
        PoiPictureMapDialog.newInstance(fragmentActivity.getSupportFragmentManager(), idPoiKey, poi_id, mode, cancel_when_away, zoom_auto);
    }

    /**
     * The page URL goes under "facebook-session" and src under LINK_KEY. The result returns under
     * request code 41.
     */
    public static void openBookingDate(Context context, String urlpage, String src) {
        Intent intent = new Intent(context, GuideBookingDateActivity.class);
        intent.putExtra("LINK_KEY", src);
        intent.putExtra("facebook-session", urlpage);
        startActivityForResult(context, false, 41, intent);
    }

    /**
     * Builds a mail draft with the app name and session key as subject, and the summary plus
     * device, network, storage and version details as body. Any failure, such as no app handling
     * the mailto URI, is only logged.
     */
    public static void sendErrorReport(Activity fragmentActivity, String summary) {
        Context context;
        try {
            context = fragmentActivity.getApplicationContext();

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "admin@company.example", null));
            String appName = context.getString(R.string.Guide);
            SessionUtils.init(context);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " " + SessionUtils.getSessionKey());
            String message = context.getString(R.string.Error) + ": \n\n " + summary + "\n\n";
            message += "\nMy devices information : \n ";
            message += "\nSystem version : " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
            message += "\nAndroid version : " + Build.VERSION.SDK_INT;
            message += "\nDevice info : " + Build.DEVICE + "/" + Build.MODEL + " (" + Build.PRODUCT + ")";
            message += "\nWIFI Status : " + (AppUtils.isWifiConnected(context) ? " ON " : " OFF ");
            message += "\nWIFI Speed : " + AppUtils.getWifiLinkSpeed(context);
            message += "\nConnection status : " + (AppUtils.isNetworkAvailable(context) ? " ON " : " OFF ");
            message += "\nInternal memory free : " + AppUtils2.formatFileSize(AppUtils.getInternalFreeBytes());
            message += "\nExternal memory free : " + AppUtils2.formatFileSize(AppUtils.getExternalFreeBytes());
            message += "\n\nApplication info : \n";
            message += "\nVersion : " + context.getString(R.string.userDisplayedVersion);
            // The same pattern formats both the local time and AppUtils2.getNow(), in the device's
            // default locale.
            SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss", Locale.getDefault());
            message += "\nDate : " + dt.format(Calendar.getInstance().getTime());
            message += "\nDate (GMT) : " + dt.format(AppUtils2.getNow());

            // Eighteen leading newlines leave blank space above the report in the draft.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + message);

            fragmentActivity.startActivity(sendIntent);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Passes message before title to UserMessageDialog.newInstance, the reverse of this method's
     * parameter order.
     */
    public static void showBnDialog(FragmentManager fragmentManager, String title, String message, int requestCode) {
        UserMessageDialog.newInstance(fragmentManager, message, title, requestCode);
    }

    /**
     * A blank memo, or HTML that fails to parse, becomes an empty string. Parsed HTML is reduced
     * to plain text through toString, which drops styling. infoType.value serves as the request
     * code.
     */
    public static void showHtmlDialog(String despMemo, InfoType infoType, FragmentManager fragmentManager, String roomName) {
        Spanned d = null;
        if (!AppUtils.isBlankString(despMemo)) {
            try {
                d = AppUtils.fromHtml(despMemo);
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        }
        showBnDialog(fragmentManager, d != null ? d.toString() : "", roomName, infoType.value);
    }
}
