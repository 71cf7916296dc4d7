/*
 * Hosts a trip's days as swipeable pages under a date strip and routes the trip screen's dialogs
 * and buttons. onActivityCreated attaches the TripDateFragment child and starts LoadDaysTask,
 * which fills trip, adapter and pager. Those package-private fields are read and written directly
 * by the task and listener classes in this package. Date-strip callbacks move the pager and start
 * LoadTripTask to save the chosen day. Dialog callbacks delete days, open lists or documents, or
 * refresh the pages. onDestroy cancels the pending save and clears the view fields, and isUiGone
 * checks keep most callbacks from touching views after that.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.RouteType;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.datepicker.DaySelectionListener;
import com.velbevik.view.fragment.dialog.DatesSelectedListener;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.fragment.trip.TripController;
import com.velbevik.model.DayPlan;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

public final class TripPagerFragment extends BaseFragment implements View.OnClickListener, DaySelectionListener, DatesSelectedListener, PageActionListener, ListItemSelectionListener, TripController {

    /**
     * Holds only the latest LoadTripTask, and reloadTrip cancels it before starting another.
     */
    private AsyncTask<Void, Void, Void> loadTask = null;

    /**
     * Replaced by LoadDaysTask on every type-0 update. refresh does nothing while it is null.
     */
    DayPagerAdapter adapter;

    ViewPager pager;

    View orderReorderView;

    /**
     * The date-strip child, found by its class-name tag. LoadTripTask and DayPageChangeListener
     * look it up again when this is null.
     */
    TripDateFragment calendarFragment;

    /**
     * The loaded day plan. It is written on LoadDaysTask's background thread, read by the other
     * tasks and getTripState, and cleared in onDestroy.
     */
    DayPlan trip;

    View setPeriodView;

    View geniusView;

    /**
     * Set in onViewCreated. LoadDaysTask uses the schedule-based count and labels only once this
     * is true.
     */
    boolean viewReady;

    private ViewGroup dateBannerContainer;

    private ViewGroup topBannerContainer;

    /**
     * Builds one 1-based Day N string per manager day, so a count of 3 gives Day 1, Day 2 and Day
     * 3. The count is a double, so 2.5 would also give three labels.
     */
    ArrayList getDayLabels() {
        final ArrayList result = new ArrayList();

        final double dayCount = getTripManager().getDayCount();
        int i = 0;

        while (i < dayCount) {
            result.add(getString(R.string.Day_decimalValue_, (i + 1)));
            i++;
        }

        return result;
    }

    /**
     * The previous, next and selected callbacks all jump the pager to the index and then save the
     * chosen day.
     */
    @Override
    public void onPrevious(final int index) {
        if (!isUiGone()) {
            if (pager != null) {
                pager.setCurrentItem(index);
            }
            reloadTrip();
        }
    }

    @Override
    public void onNext(final int index) {
        if (!isUiGone()) {
            if (pager != null) {
                pager.setCurrentItem(index);
            }
            reloadTrip();
        }
    }

    @Override
    public void onSelected(final int index) {
        if (!isUiGone()) {
            if (pager != null) {
                pager.setCurrentItem(index);
            }
            reloadTrip();
        }
    }

    /**
     * Keeps at most one save running. Cancelling asks the old task to stop, but it may already
     * have written.
     */
    private void reloadTrip() {
        if (!isUiGone()) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new LoadTripTask(this).execute();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 30 and 3030 refresh the pages whatever the result code. Other codes act only on
        // RESULT_OK.
        if (requestCode == 30 || requestCode == 3030) {
            refresh();
        } else {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                case 645:
                    if (data != null) {
                        // Missing extras default to -500, which is outside any valid latitude or
                        // longitude.
                        final org.mapsforge.a.a.a_2 location = new org.mapsforge.a.a.a_2(data.getDoubleExtra("start_lat", -500), data.getDoubleExtra("start_lon", -500));
                        GuideNavigator.getInstance().saveLocationAndOpenMap(AppPreferences.getEndPoiId(getActivity().getApplicationContext()), location, RouteType.ROUTAGE, getActivity());
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public void refresh() {
        if (!isUiGone() && pager != null) {
            // getItemPosition returns POSITION_NONE, so notifyDataSetChanged recreates every page.
            // The saved index puts the pager back on the same day.
            final int currentItem = pager.getCurrentItem();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                pager.setCurrentItem(currentItem);
            }
        }
    }

    @Override
    public void onItemSelected(final int itemId, final int whichButton) {
        // For 1042 the button value is taken as the day index to delete. For 1041 it selects an
        // action.
        if (itemId == 1042) {
            new DeleteDayTask(this, whichButton).execute();
        } else if (itemId == 1041) {
            final int selectedItemId;
            switch (whichButton) {
            // Both list actions need a stored accommodation attraction id above 0. Otherwise
            // nothing opens.
            case 12111111:
                selectedItemId = getTripManager().getAccommodationAttractionId();
                if (selectedItemId > 0) {
                    GuideNavigator.getInstance();
                    GuideNavigator.openOnMyWayList(selectedItemId, getActivity());
                }
                break;
            case 12111112:
                selectedItemId = getTripManager().getAccommodationAttractionId();
                if (selectedItemId > 0) {
                    GuideNavigator.getInstance();
                    GuideNavigator.openNearAccomodationList(selectedItemId, getActivity());
                }
                break;
            case 12111113:
                PdfLauncher.launch(900001, getActivity(), true, AccommodationType.ADD_TO_MY_TRIP_FROM_FAVORITE);
                break;
            default:
                // Any other button value goes to PdfLauncher as its id, and 900001 gets the
                // favourite variant, as in the 12111113 case.
                PdfLauncher.launch(whichButton, getActivity(), true, 900001 == whichButton ? AccommodationType.ADD_TO_MY_TRIP_FROM_FAVORITE : AccommodationType.ADD_TO_MY_TRIP);
                break;
            }
        }
    }

    @Override
    public void reset() {
        if (!isUiGone() && pager != null) {
            // imageLoader is inherited from BaseFragment. The current page is stored under
            // SELECTED_TAB_INDEX.
            imageLoader.setInt("SELECTED_TAB_INDEX", pager.getCurrentItem());
        }
    }

    @Override
    public DayPlan getTripState() {
        return trip;
    }

    @Override
    public void onPageSelected(final int type, final String id) {
        // onPageSelected and onPageAction react only to the provider-owner string id, and both
        // show the same dialog with 900000.
        if (type == R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {
            GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), 900000, getChildFragmentManager());
        }
    }

    @Override
    public void onPageAction(final int type, final String id) {
        if (type == R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {
            GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), 900000, getChildFragmentManager());
        }
    }

    @Override
    public void onPageClosed(final int type) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views and shared fields are cleared after the loader, so a LoadTripTask that runs
        // afterward finds trip null and skips its save.
        getLoaderManager().destroyLoader(0);
        if (topBannerContainer != null) {
            topBannerContainer.removeAllViews();
            topBannerContainer = null;
        }
        calendarFragment = null;
        trip = null;

        if (dateBannerContainer != null) {
            dateBannerContainer.removeAllViews();
            dateBannerContainer = null;
        }

        if (pager != null) {
            pager.setAdapter(null);
        }
        pager = null;
        orderReorderView = null;
        adapter = null;
        setPeriodView = null;
        geniusView = null;

        // Only the LoadTripTask is tracked. LoadDaysTask and DeleteDayTask instances are not
        // cancelled here.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.trip_activity_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // LoadDaysTask relies on this flag for the scheduled-trip path.
        viewReady = true;
        imageLoader.setBoolean("IS_MAP_MODE", false);
        imageLoader.setBoolean("KY_IS_DETAIL_VIEW_OPEN", false);
        pager = (ViewPager) view.findViewById(R.id.viewpager);
        orderReorderView = view.findViewById(R.id.orderReorderTV);

        setPeriodView = view.findViewById(R.id.setPeriodITV);
        setPeriodView.setOnClickListener(new SetPeriodClickListener(this));
        geniusView = view.findViewById(R.id.genius);
        // With the feature flag off, the genius view is hidden and gets no click listener.
        if (!AppPreferences.getInstance(getAppContext()).featureEnabled) {
            geniusView.setVisibility(View.GONE);
        } else {
            geniusView.setOnClickListener(new GeniusClickListener(this));
        }
        pager.setPageMargin(10);
        pager.setPageMarginDrawable(R.drawable.bkg_row_items);
        dateBannerContainer = (ViewGroup) view.findViewById(R.id.dateBannerLL2);
        topBannerContainer = (ViewGroup) view.findViewById(R.id.topBannerLL);
        orderReorderView.setOnClickListener(this);
        SessionUtils.init(getAppContext());
        // For the ghost_city flavor, genius and set-period are hidden regardless of the feature
        // flag.
        if ("ghost_city".equalsIgnoreCase(SessionUtils.getFlavor())) {
            geniusView.setVisibility(View.GONE);
            setPeriodView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // Reuses a TripDateFragment the child manager already holds, such as after recreation,
        // instead of adding a second one under the same tag.
        calendarFragment = (TripDateFragment) fm.findFragmentByTag(TripDateFragment.class.toString());
        if (calendarFragment == null) {
            calendarFragment = new TripDateFragment();
        }
        if (!calendarFragment.isAdded()) {
            ft.add(R.id.trip_date_fragment_container, calendarFragment, TripDateFragment.class.toString());
        } else {
            ft.show(calendarFragment);
        }

        ft.commit();
        // Runs the transaction at once, so the date strip is attached before LoadDaysTask and its
        // listener look it up by tag.
        fm.executePendingTransactions();
        new LoadDaysTask(this).execute();
    }

    @Override
    public void onClick(final View v) {
        try {
            if (v == null)
                return;
            switch (v.getId()) {
            // The order/reorder view is the only view wired to this listener.
            case R.id.orderReorderTV:
                GuideNavigator.getInstance().openTripSwitch(getActivity());
                break;
            default:
                break;
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    public void onDatesSelected(final int year, final int month, final int day) {
        final AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
        getActivity();
        DialogUtils.show(activity, year, month, day);
        // After the date dialog is shown, the pages are rebuilt on the current day.
        refresh();
    }

}
