/*
 * Itinerary screen fragment that hosts a pager child under a fixed tag, wires the settings, map
 * and online buttons, and loads the day plan on an AsyncTask to adjust the UI and possibly prompt
 * the user. Dialog selections arrive through onItemSelected and activity results through
 * onActivityResult, both dispatched on numeric codes to login, sync, share, PDF or map navigation.
 * The loading flag is shared between the load task and handleLoginAction, which ignores requests
 * until the load completes.
 */
package com.velbevik.view.fragment.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.RouteType;
import com.velbevik.model.DayPlan;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugLog;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.PoiSelectionListener;
import com.velbevik.view.fragment.ArcMenuTripPagerFragment;
import com.velbevik.view.fragment.TripPagerFragment;
import com.velbevik.view.fragment.dialog.CategoryDialog;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.dialog.ItineraryOptionsDialog;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;

public class TripFragment extends BaseFragment implements View.OnClickListener, ListItemSelectionListener, PoiSelectionListener {

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trip_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // A child already restored under the tag is reused, so recreating the view does not stack
        // a second pager.
        if (fm.findFragmentByTag("KY_KEY_TAG") == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ArcMenuTripPagerFragment fragment = new ArcMenuTripPagerFragment();
            ft.add(R.id.container_fragment_trip, fragment, "KY_KEY_TAG");
            ft.commit();
        }
        View settingTv = view.findViewById(R.id.settingTv);
        settingTv.setOnClickListener(this);
        View mapBtn = view.findViewById(R.id.mapIcon1);
        mapBtn.setOnClickListener(this);
        View onlineBtn = view.findViewById(R.id.onlineBtn);
        onlineBtn.setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new DebugLog("START-setContentView " + this.getClass().toString());
        AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                return loadTripState();
            }

            @Override
            protected void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                // Cleared before any early return, so a failed or discarded load still unblocks
                // handleLoginAction.
                loading = false;
                if (result == null || isFinished()) {
                    return;
                }
                View parentView = getView();
                if (parentView == null) {
                    return;
                }
                DayPlan plan = (DayPlan) result[0];
                // result[1] is the Boolean true set in loadTripState, read back through its string
                // form.
                boolean hasGps = Boolean.valueOf(result[1].toString());
                // A plan with a schedule hides both the settings view and the online button.
                // Otherwise only the settings view is hidden, and a deleted, non-favorite plan
                // prompts the user: through onItemSelected with request 1045 if sync was never
                // prompted, or else through ItineraryOptionsDialog.
                if (plan.hasSchedule) {
                    View settingTv = parentView.findViewById(R.id.settingTv);
                    settingTv.setVisibility(View.GONE);
                    parentView.findViewById(R.id.onlineBtn).setVisibility(View.GONE);
                } else {
                    View settingTv = parentView.findViewById(R.id.settingTv);
                    settingTv.setVisibility(View.GONE);
                    if (plan.isDeleted && !plan.isFavorite) {
                        if (!isFinished()) {
                            if (!AppPreferences.getInstance(getFragmentContext()).syncPrompted) {
                                onItemSelected(1045, 12111111);
                            } else {
                                GuideNavigator.getInstance();
                                ItineraryOptionsDialog.showDialog(getChildFragmentManager());
                            }
                        }
                    }
                }
            }

            private Object[] loadTripState() {
                try {
                    // Returns the plan and true, or null on any exception, which onPostExecute
                    // treats as nothing to show.
                    return new Object[]{getDatabase().loadDayPlan(false), true};
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return null;
            }
        };
        // Set before execute so that login requests arriving during the load are ignored; it is
        // only written here and in onPostExecute, both on the UI thread.
        loading = true;
        task.execute();
        trackScreen("Itinerary/List");
    }

    @Override
    public final void onItemSelected(int requestedItem, int selectedItem) {
        if (requestedItem == 1043) {
            switch (selectedItem) {
                case 12111112:
                    CategoryDialog.show2(getActivity().getSupportFragmentManager(), 900000);
                    break;
                case 900000:
                case 12111111:
                    if (!getDatabase().hasAccess()) {
                        GuideNavigator.getInstance().showSelectionDialog(-1, 102, 900000, R.string.Private_Place, getActivity().getSupportFragmentManager());
                    } else {
                        PdfLauncher.launch(900000, getActivity(), true, AccommodationType.ACCOMODATION);
                    }
                    break;
                case 12111113:
                    PdfLauncher.launch(900001, getActivity(), false, AccommodationType.ACCOMODATION);
                    break;
            }
        } else if (requestedItem == 90) {
            // Under request 90, each selection goes to its handler, and the selection value is
            // passed through as the login mode.
            switch (selectedItem) {
                case 12111111:
                    handleLoginAction(selectedItem);
                    break;
                case 12111112:
                    handleSyncAction(selectedItem);
                    break;
                case 12111113:
                    handleRouteAction(selectedItem);
                    break;
            }
        } else if (requestedItem == 1045) {
            switch (selectedItem) {
                case 12111112:
                    GuideNavigator.openTripGeniusForResult(this);
                    break;
            }
        }
    }

    /** True while the day plan is being loaded. */
    private boolean loading;

    final boolean isLoading() {
        return loading;
    }

    /**
     * Ignored when detached or while the day plan loads. Signed-in users go to load-trip with the
     * activity's intent; others go to login with the given mode.
     */
    private void handleLoginAction(int loginMode) {
        if (!isAttached() || isLoading()) {
            // not attached or still loading
            return;
        }
        if (AuthService.isAuthenticated(getFragmentContext())) {
            GuideNavigator.getInstance().openLoadTripWithParent(getActivity(), getActivity().getIntent());
        } else {
            GuideNavigator.getInstance().openLoginMain(getActivity(), loginMode);
        }
    }

    /**
     * Unlike the login action, this one does not wait for loading. Signed-in users open save
     * progress with 88.
     */
    private void handleSyncAction(int syncMode) {
        if (!isAttached()) {
            // not yet attached
            return;
        }
        if (AuthService.isAuthenticated(getFragmentContext())) {
            GuideNavigator.getInstance().openSaveItineraryProgress((AbstractMtripActivity) getActivity(), 88);
        } else {
            GuideNavigator.getInstance().openLoginMain(getActivity(), syncMode);
        }
    }

    private void handleRouteAction(int syncMode) {
        if (AuthService.isAuthenticated(getFragmentContext())) {
            // With saved ids, sharing opens without the attachment check. Without them, save
            // progress opens with 36, the same code whose onActivityResult case opens sharing with
            // true.
            if (getDatabase().getSaveIds().size() > 0) {
                GuideNavigator.getInstance().openShareItinerary(getActivity(), false);
            } else if (isAttached()) {
                GuideNavigator.getInstance().openSaveItineraryProgress((AbstractMtripActivity) getActivity(), 36);
            }
        } else if (isAttached()) {
            GuideNavigator.getInstance().openLoginMain(getActivity(), syncMode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 34:
                if (data != null) {
                    // A missing extra gives -1, which matches no case.
                    int selection = data.getIntExtra("facebook-session", -1);
                    switch (selection) {
                        case 12111111:
                            handleLoginAction(selection);
                            break;
                        case 12111112:
                            handleSyncAction(selection);
                            break;
                        case 12111113:
                            handleRouteAction(selection);
                            break;
                    }
                }
                break;
            case 645:
            case 923:
                if (data != null) {
                    // Missing coordinates default to -500.0, outside any valid latitude or
                    // longitude.
                    a_2 point = new a_2(data.getDoubleExtra("start_lat", -500.0), data.getDoubleExtra("start_lon", -500.0));
                    // Opens the map in ROUTAGE mode toward the end POI id stored in preferences.
                    GuideNavigator.getInstance().saveLocationAndOpenMap(AppPreferences.getEndPoiId(getFragmentContext()), point, RouteType.ROUTAGE, getActivity());
                }
                break;
            case 36:
                GuideNavigator.getInstance().openShareItinerary(getActivity(), true);
                break;
            case 30:
                // Refresh the child list
                Fragment f = getChildFragmentManager().findFragmentByTag("KY_KEY_TAG");
                // The child under this tag may be either a TripPagerFragment or an ArcMenuTripPagerFragment; both
                // can refresh.
                if (f != null) {
                    // Either pager type can sit under the tag, so each one is checked before
                    // calling refresh.
                    if (f instanceof TripPagerFragment) {
                        ((TripPagerFragment) f).refresh();
                    } else if (f instanceof ArcMenuTripPagerFragment) {
                        ((ArcMenuTripPagerFragment) f).refresh();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settingTv:
                GuideNavigator.getInstance().openTripSettings(getActivity());
                break;
            case R.id.mapBtn:
            case R.id.mapIcon1:
                GuideNavigator.getInstance().openTripMap(getActivity(), true);
                break;
            case R.id.onlineBtn:
                GuideNavigator.getInstance();
                // This ItineraryOptionsDialog is the fully qualified class from the view.trip
                // package, not the imported one used in onPostExecute.
                com.velbevik.view.trip.ItineraryOptionsDialog.show(getChildFragmentManager());
                break;
        }
    }
}
