/*
 * Static entry points that an AbstractMtripActivity calls to start guide features and to switch
 * voyages. The feature checks run in a fixed order: activity state, then network or permission,
 * then camera or GPS, then last known location. Each may open a screen through GuideNavigator,
 * show a dialog, or ask LocationService for a new fix. startVoyage starts a chain of AsyncTasks:
 * FavoriteCheckTask, then VoyageImportTask, then DownloadProgressTask. The last two each call
 * saveVoyageData with a new AttractionDao.
 */
package com.velbevik.storage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationProvider;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.AlertDialogFragment;
import com.reor_global.barbados.guide.R;

public final class ActivityHelper {

    /**
     * Returns without doing anything when there is no activity, when it is finishing, or when its
     * fragment state is saved, because the offline dialog below goes through the fragment manager.
     * A false ensureFeatureEnabled also stops here. With no network, a titled dialog with request
     * code 7 is shown instead of the sync tasks.
     */
    public static void checkInternetAndUpdate(AbstractMtripActivity activity) {
        if (null == activity || activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (!activity.ensureFeatureEnabled()) {
            return;
        }

        Context appContext = activity.getApplicationContext();
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AlertDialogFragment.showTitledDialog(activity.getSupportFragmentManager(), DialogUtils.getDialogTag(activity),
                    activity.getString(R.string.try_again),
                    activity.getString(R.string.You_are_not_connected_to_the_Internet), activity
                            .getString(R.string.A_connection_to_the_Internet_is_required_to_update_the_mTrip_guide__),
                    7);
            return;
        }
        GuideNavigator.getInstance().openSyncTasks(activity);
    }

    public static void checkCameraPermission(AbstractMtripActivity activity) {
        // Only states other than 1140 and 1148 go further. State 1149 shows the settings dialog
        // with code 1446, and any other state runs the camera checks in order. A missing camera
        // and an unusable camera report the same message.
        int permissionState = activity.requestCameraPermission(55);
        if (permissionState != 1140 && permissionState != 1148) {
            if (permissionState == 1149) {
                // ask the user to enable the permission in the settings
                Context appContext = activity.getApplicationContext();
                GuideNavigator.getInstance().showDialogWithTag(activity.getSupportFragmentManager(),
                        appContext.getString(R.string.Cancel), appContext.getString(R.string.Settings),
                        appContext.getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__,
                                appContext.getString(R.string.app_icone_name)),
                        1446, null);
            } else if (!AppUtils.hasCamera(activity.getApplicationContext())) {
                GuideNavigator.sendErrorReport(activity,
                        activity.getString(R.string.No_camera_available));
            } else if (!AppUtils.isCameraUsable(activity.getApplicationContext())) {
                GuideNavigator.sendErrorReport(activity,
                        activity.getString(R.string.No_camera_available));
            } else if (!activity.checkGpsEnabled()) {
                // Reached only when both camera checks pass and checkGpsEnabled returns false. A
                // cached location that passes checkArrival opens augmented reality at once;
                // otherwise handler message 95 is sent and a new fix is requested for the
                // augmentedRealityBtn id.
                Location location = LocationProvider.getInstance().getLastLocation();

                if (location != null && activity.checkArrival(location, activity.getDatabase(), false)) {
                    GuideNavigator.getInstance().openAugmentedReality((Activity) activity);
                } else {
                    activity.sendHandlerMessage(95);
                    LocationService.requestLocation(activity, true, R.id.augmentedRealityBtn);
                }
            }
        }
    }

    public static void checkLocationForNearby(AbstractMtripActivity activity) {
        // Same flow as checkCameraPermission without the camera checks. State 1149 leads to the
        // settings dialog with code 1445, and a new location request is tagged with nearByBtn.
        int permissionState = activity.requestLocationPermission(true, 52);
        if (permissionState != 1140 && permissionState != 1148) {
            if (permissionState == 1149) {
                // ask the user to enable the permission in the settings
                Context appContext = activity.getApplicationContext();
                GuideNavigator.getInstance().showDialogWithTag(activity.getSupportFragmentManager(),
                        appContext.getString(R.string.Cancel), appContext.getString(R.string.Settings),
                        appContext.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,
                                appContext.getString(R.string.app_icone_name)),
                        1445, null);
            } else if (!activity.checkGpsEnabled()) {
                Location location = LocationProvider.getInstance().getLastLocation();

                if (location != null && activity.checkArrival(location, activity.getDatabase(), false)) {
                    GuideNavigator.getInstance().openAroundMe(activity);
                } else {
                    activity.sendHandlerMessage(95);
                    LocationService.requestLocation(activity, true, R.id.nearByBtn);
                }
            }
        }
    }

    /**
     * Catches any failure of the blur and returns the input bitmap unchanged, so a caller gets
     * either a new blurred bitmap or the same instance it passed in.
     */
    public static Bitmap blurBitmapSafely(Bitmap bmp, Context context) {
        Bitmap blurredBitmap = bmp;
        try {
            blurredBitmap = blurBitmap(bmp, context);
        } catch (Exception e) {
        }

        return blurredBitmap;
    }

    private static Bitmap blurBitmap(Bitmap bmp, Context context) {
        Bitmap softwareBitmap;
        try {
            // Copies the pixels into a new ARGB_8888 bitmap so the input matches the four-byte
            // U8_4 element of the blur script. The array holds one int per pixel, so 1080x720
            // takes 777,600 ints, about 3 MB. If the copy fails, the original bitmap becomes the
            // blur input.
            int[] argb = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(argb, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            softwareBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            softwareBitmap.setPixels(argb, 0, softwareBitmap.getWidth(), 0, 0, softwareBitmap.getWidth(),
                    softwareBitmap.getHeight());
        } catch (Exception e) {
            AppUtils.logException(e,false);
            softwareBitmap = bmp;
        }

        Bitmap outBitmap = Bitmap.createBitmap(softwareBitmap.getWidth(), softwareBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation tmpIn = Allocation.createFromBitmap(rs, softwareBitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
            // Intrinsic Gausian blur filter
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            theIntrinsic.setInput(tmpIn);
            // Radius for Gaussian Blur Filter
            float radius = 25f;
            theIntrinsic.setRadius(radius);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outBitmap);
        } finally {
            // Frees the RenderScript context even when an allocation or the blur throws; the
            // exception then reaches blurBitmapSafely.
            rs.destroy();
        }
        return outBitmap;
    }

    public static void loadVoyage(int currentVoyageId, AbstractMtripActivity activity) {
        new VoyageLoadTask(currentVoyageId, activity).execute();
    }

    /**
     * Resets session state before any task runs. The trip is stored as not ready, the destination
     * id and dest_voy_id are set to -1, and voy_id holds the new voyage.
     */
    public static void startVoyage(AbstractMtripActivity activity, String trip, int voyageId) {
        Context context = activity.getApplicationContext();
        SessionUtils.setTrip(trip, context);
        SessionUtils.setTripReady(false, context);
        SessionUtils.setDestinationId(-1, context);
        AppPreferences settings = activity.getSettings();
        settings.setSecureInt("dest_voy_id", -1);
        settings.setSecureInt("voy_id", voyageId);
        new FavoriteCheckTask(activity, settings, trip, voyageId).execute();
    }

    /**
     * Registers the dao with the AppPreferences singleton before querying it. It then loads the
     * articles for the voyage's English external link and clears the stored scroll state. Any
     * exception is logged and returned as false: VoyageImportTask then stops the chain, and
     * DownloadProgressTask falls back to default flags.
     */
    public static boolean saveVoyageData(AbstractMtripActivity activity, int voyageId, AttractionDao dao) {
        try {
            AppPreferences.getInstance(activity.getApplicationContext()).setDao(dao);

            dao.findArticlesByCategory(activity.getLocalDatabase().getEnglishExternalLink(voyageId), false);

            AppPreferences pref = activity.getSettings();
            pref.resetBoolean("KY_KEY_SCROLL_STATE");
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
        return true;
    }

}
