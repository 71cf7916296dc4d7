/*
 * Drives a map location button whose state is an int stored under GPS_MODE in prefs. Taps cycle it
 * through 121120, 43411 and 2, and each change redraws the icon and calls startLocating.
 * startLocating checks the runtime permission, the presence of a location provider, a pending
 * request and the last known location before asking LocationService for a fix. While an
 * interactive request is pending, the icon blinks on a RepeatingTask, and onLocationResult stops
 * or restarts the blinking by result code. Permission replies and a return from the
 * location-settings screen both feed back into startLocating.
 */
package com.velbevik.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationProvider;
import com.velbevik.util.AppUtils;
import com.velbevik.util.RepeatingTask;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.fragment.map.AbstractMapFragment;
import com.reor_global.barbados.guide.R;

public class WaitingGPSFragment extends BasePrefsFragment implements PageActionListener {

    /**
     * Mirrors the blinking state and is set only through setBlinking. startLocating returns early
     * while it is true.
     */
    private boolean locating = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 115 is the request code onPageAction uses to open location settings. On return the code
        // retries interactively, and -1 goes to requestLocation unchanged.
        if (requestCode == 115) {
            startLocating(false, -1);
        }
    }
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // 51 is the code startLocating passes to requestPermissions.
            case 51:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults==null || grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                {
                    // When the result is denied or empty, a dialog offers to open the app's
                    // settings.
                    GuideNavigator.showDialog(getActivity(), getString(R.string.Cancel), getString(R.string.Settings),
                            getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)),1445);

                }
                else {
                    // On grant, the mode becomes 43411, which startLocating maps to 434121 for the
                    // service.
                    prefs.setInt("GPS_MODE", 43411);
                    startLocating(false, 43411);
                }
            }

        }
    }

    private void startLocating(boolean isBackground, int GPS_MODE) {

        // Below API 23 there is no runtime permission, so the permission check is skipped.
        boolean locationAllowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

        //if we are in backround mode we do not open permission allow view
        boolean locationRequestInterractive = !isBackground;

        // Status is 1140 once a permission prompt has been issued, which stops this call. Its
        // result re-enters through onRequestPermissionsResult.
        int status = 1147;

        if (!locationAllowed) {
            if (ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (locationRequestInterractive) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 51);
                        // permission requested, the result arrives in onRequestPermissionsResult
                        status = 1140;
                } else {
                        status = 1148;
                }
            }
        }


        switch (status)
        {
            case 1140:
            case 1149:
            {
                // The mode is reset while the prompt is pending, and a grant later sets 43411 and
                // retries.
                resetGpsMode();
                return;
            }
        }

        // With no location provider, the mode is reset. The settings dialog shows only for
        // interactive calls, and it is tagged with its message id so onPageAction can recognise
        // it.
        boolean locationOn = AppUtils.hasLocationProvider(getActivity().getApplicationContext());

        if (!locationOn) {
            resetGpsMode();

            if (locationRequestInterractive) {
                GuideNavigator.getInstance().showDialogWithTag(
                        getChildFragmentManager(),
                        getString(R.string.Cancel),
                        getString(R.string.Settings),
                        getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings),
                        R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings,
                        null);
            }
            return;
        }

        // skip multiple requests
        if (locating) {
            return;
        }

        // Background calls never blink, so they leave locating false.
        if (locationRequestInterractive) {
            setBlinking(true);
        }

        // If a last known location exists and checkArrival returns false, the mode is reset and no
        // new request is made.
        Location lastLocation = LocationProvider.getInstance().getLastLocation();

        if (lastLocation != null) {
            if (!((AbstractMtripActivity)getActivity()).checkArrival(lastLocation, getSubject(), locationRequestInterractive)) {
                resetGpsMode();
                return;
            }
        }

        // Mode 43411 is sent as 434121. Others pass through unchanged, for example 2 stays 2 and
        // the background 3992 stays 3992.
        LocationService.requestLocation((AbstractMtripActivity)getActivity(), locationRequestInterractive, GPS_MODE==43411?434121:GPS_MODE);
    }

    /**
     * Storing 121120 and redrawing also stops blinking, through the default branch of
     * updateIconForMode.
     */
    private void resetGpsMode() {
        prefs.setInt("GPS_MODE", 121120);
        updateIconForMode(121120);
    }

    TextView locationIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored mode defaults to 121120 when nothing is saved.
        int mode = prefs.getInt("GPS_MODE", 121120);

        locationIcon = (TextView) view.findViewById(R.id.centerInUserPosisionIV);

        View focusOnMapBtn = view.findViewById(R.id.focusOnMapBtn);
        // The focus button is optional in the layout. It is shown only when a
        // ParentFragmentCallback can receive its action.
        if (focusOnMapBtn!=null) {
            if (canFocusOnMap()) {
                focusOnMapBtn.setVisibility(View.VISIBLE);
                focusOnMapBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping focus drops mode 2 back to 43411. The action 4 goes to the
                        // parent fragment first, or else to the activity.
                        if (prefs.getInt("GPS_MODE", 121120) == 2) {
                            prefs.setInt("GPS_MODE", 43411);
                            updateIconForMode(43411);
                        }
                        if (locationIcon != null) {
                            locationIcon.setTextColor(AppUtils.getColorStateList(getAppContext(), R.drawable._txt_icon_dark_gray_color));
                        }
                        if (getParentFragment() instanceof ParentFragmentCallback) {
                            ((ParentFragmentCallback) getParentFragment()).onChildAction(4);
                        } else if (getActivity() instanceof ParentFragmentCallback) {
                            ((ParentFragmentCallback) getActivity()).onChildAction(4);
                        }
                    }
                });
            } else {
                focusOnMapBtn.setVisibility(View.GONE);
            }
        }


        // Example cycle: 121120 becomes 43411, then 2, then 121120 again, and any unknown value
        // jumps to 43411. serviceToken is set true before locating starts.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int mod = prefs.getInt("GPS_MODE", 121120);

                prefs.setBoolean(LocationService.serviceToken, true);

                // cycle through the GPS modes
                switch (mod) {
                    case 2:
                        mod = 121120;
                        break;
                    case 43411:
                        mod = 2;
                        break;
                    default:
                        mod = 43411;
                        break;
                }

                prefs.setInt("GPS_MODE", mod);
                updateIconForMode(mod);

                startLocating(false, mod);
            }
        });

        // The icon starts from the stored mode, and blinking stops if a location is already known.
        updateIconForMode(mode);

        if (LocationProvider.getInstance().getLastLocation() != null) {
            setBlinking(false);
        }
    }

    /**
     * Mode 2 shows the active icon in blue and 43411 shows it in gray. Any other mode stops
     * blinking and shows the inactive icon. Every icon change is skipped while locationIcon is
     * null.
     */
    private void updateIconForMode(int mode) {
        switch (mode) {
            case 2:
                showActiveIcon();
                if (locationIcon != null) {
                    locationIcon.setTextColor(AppUtils.getColorStateList(getAppContext(), R.drawable._txt_icon_blue_color));
                }
                break;
            case 43411:
                showActiveIcon();
                if (locationIcon != null) {
                    locationIcon.setTextColor(AppUtils.getColorStateList(getAppContext(), R.drawable._txt_icon_dark_gray_color));
                }
                break;
            default:
                setBlinking(false);
                showInactiveIcon();
                if (locationIcon != null) {
                    locationIcon.setTextColor(AppUtils.getColorStateList(getAppContext(), R.drawable._txt_icon_dark_gray_color));
                }
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // serviceToken starts false here and is set true by a user tap. Inside an
        // AbstractMapFragment, a background request with mode 3992 runs, which never prompts,
        // shows dialogs or blinks.
        prefs.setBoolean(LocationService.serviceToken, false);

        if (getParentFragment() instanceof AbstractMapFragment) {
            startLocating(true, 3992);
        }
    }

    /**
     * Subclasses may swap the layout. For the icon to update, it should hold
     * centerInUserPosisionIV, while focusOnMapBtn is optional.
     */
    protected int getLayoutResId() {
        return R.layout.gps_waiting_navigation_on_map;
    }

    /**
     * The focus button shows only where its action has a receiver: the parent fragment or the
     * activity, as a ParentFragmentCallback.
     */
    final boolean canFocusOnMap() {
        // The focus button shows only where its action has a receiver: the parent fragment or the
        // activity, as a ParentFragmentCallback.
        return getParentFragment() instanceof ParentFragmentCallback || getActivity() instanceof ParentFragmentCallback;
    }

    /**
     * Each tick alternates the active and inactive icons, flipping showingActive, and ticks do
     * nothing once the activity is finishing.
     */
    private RepeatingTask blinkTimer = new RepeatingTask(new Runnable() {

        boolean showingActive = false;

        @Override
        public void run() {
            if (!WaitingGPSFragment.this.getActivity().isFinishing()) {
                if (showingActive) {
                    showInactiveIcon();
                } else {
                    showActiveIcon();
                }
                showingActive = !showingActive;
            }
        }
    });

    /**
     * Does nothing after onDestroy because blinkTimer is null by then, so locating also stops
     * changing.
     */
    private void setBlinking(boolean blinking) {
        if (blinkTimer!=null) {
            locating = blinking;
            if (blinking) {
                blinkTimer.start();
            } else {
                blinkTimer.stop();
            }
        }
    }

    public final void showActiveIcon() {
        if (locationIcon != null) locationIcon.setText("\u00c8");
    }

    public final void showInactiveIcon() {
        if (locationIcon != null) locationIcon.setText("\u00cd");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
        // Nulling the timer makes any later setBlinking call a no-op.
        blinkTimer = null;
        locationIcon = null;
    }

    @Override
    public final void onPageSelected(int tab, String message) {

    }

    @Override
    public final void onPageAction(int tab, String value) {
        // Matches the tag of the no-provider dialog from startLocating. The settings screen's
        // result then triggers a retry through request code 115.
        if (tab == R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings) {
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 115);
        }
    }

    @Override
    public final void onPageClosed(int tab) {

    }

    /**
     * Dispatches on the query code. For 125325, a fix stops blinking, while a null keeps it going
     * only in mode 43411 or 2. For 1253252343, rad carries a mode: 43411 or 2 keeps blinking only
     * for a null location that checkLocation rejects, while 121120 or 3992 stops it. 1253252 and
     * 125325234 stop blinking, and any other code starts it. The icon is then redrawn from the
     * stored mode, and exceptions are logged, not rethrown.
     */
    @Override
    public final void onLocationResult(int query, int rad, Location loc) {
        try {
            if (!isActivityGone()) {

                int currentMode = prefs.getInt("GPS_MODE", 121120);

                switch (query) {
                    case 125325:
                        if (loc != null) {
                            setBlinking(false);
                        } else {
                            setBlinking(currentMode == 43411 || currentMode == 2);
                        }
                        break;
                    case 1253252343:
                        if (rad == 43411 || rad == 2) {
                            boolean locationValid = ((AbstractMtripActivity) getActivity()).checkLocation(loc);
                            setBlinking(loc == null && !locationValid);
                        } else if (rad == 121120 || rad == 3992) {
                            setBlinking(false);
                        }
                        break;
                    case 1253252:
                        setBlinking(false);
                        break;
                    case 125325234:
                        setBlinking(false);
                        break;
                    default:
                        setBlinking(true);
                        break;
                }

                updateIconForMode(currentMode);
            }
        } catch(Exception e) {
            AppUtils.logException(e, false);
        }
    }

}
