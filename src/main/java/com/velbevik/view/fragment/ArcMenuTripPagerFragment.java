/*
 * Hosts a day-by-day trip pager under a calendar child fragment, with an arc menu of trip actions.
 * The previous, next and selected callbacks move the ViewPager and then call loadCurrentTrip,
 * which replaces the pending SaveDayTask with a new one that writes the shown day in the
 * background. onActivityCreated adds the calendar synchronously, then starts CurrentTripLoadTask.
 * Dialog and activity results come back through onItemSelected, onActivityResult and
 * onDatesSelected, and the last two end in refresh. The trip field is read by both helper tasks
 * and is nulled in onDestroy, which is why SaveDayTask checks it.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.AccommodationType;
import com.velbevik.enums.RouteType;
import com.velbevik.model.DayPlan;
import com.velbevik.storage.PdfLauncher;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.calendar.CalendarFragment;
import com.velbevik.view.datepicker.DaySelectionListener;
import com.velbevik.view.fragment.dialog.DatesSelectedListener;
import com.velbevik.view.fragment.dialog.ListItemSelectionListener;
import com.velbevik.view.fragment.dialog.PageActionListener;
import com.velbevik.view.fragment.trip.TripController;
import com.velbevik.view.trip.TripListDialog;
import com.reor_global.barbados.guide.R;
import com.sa90.materialarcmenu.ArcMenu;

import org.mapsforge.a.a.a_2;

public final class ArcMenuTripPagerFragment extends BaseFragment implements View.OnClickListener, DaySelectionListener,
        DatesSelectedListener, PageActionListener, ListItemSelectionListener, TripController {
    /**
     * Never assigned within this class; refresh skips its notify and restore steps while this is
     * null.
     */
    TripPagerAdapter adapter;
    View orderReorderView;
    View setPeriodView;
    View geniusView;
    boolean viewCreated;
    ViewPager viewPager;
    /**
     * Trip state shared with SaveDayTask and DeleteItemTask, which read selectedDay, dayNumber and
     * endIndex from it; onDestroy sets it to null.
     */
    DayPlan trip;
    CalendarFragment calendarFragment;
    private ViewGroup topBannerLayout;
    ArcMenu arcMenu;

    /**
     * onPrevious, onNext and onSelected have identical bodies: jump to the given index, then
     * persist it through loadCurrentTrip.
     */
    @Override
    public final void onPrevious(int currentIndex) {
        if (!isInvalidState()) {
            if (viewPager != null) {
                // The pager must move first, because loadCurrentTrip reads the day from the
                // pager's current item rather than from currentIndex.
                viewPager.setCurrentItem(currentIndex);
            }
            loadCurrentTrip();
        }
    }

    @Override
    public final void onNext(int currentIndex) {
        if (!isInvalidState()) {
            if (viewPager != null) {
                viewPager.setCurrentItem(currentIndex);
            }
            loadCurrentTrip();
        }
    }

    @Override
    public final void onSelected(int currentIndex) {
        if (!isInvalidState()) {
            if (viewPager != null) {
                viewPager.setCurrentItem(currentIndex);
            }
            loadCurrentTrip();
        }
    }

    /*
     * Stores the day shown by the pager in the background
     */
    final void loadCurrentTrip() {
        // Cancelling the earlier task before starting a new one means that, as far as cancellation
        // reaches, rapid paging ends with only the latest day being written.
        if (!isInvalidState()) {
            if (pendingTask != null) {
                pendingTask.cancel(true);
            }
            // selectedDay is 1-based, so pager item 0 is day 1. CurrentTripLoadTask subtracts 1 again
            // when it restores the pager.
            trip.selectedDay = viewPager.getCurrentItem() + 1;
            // Example: pager item 2 gives selectedDay 3, which SaveDayTask passes to
            // updateCurrentDayNumber along with the trip's dayNumber and endIndex.
            pendingTask = new SaveDayTask(this);
            pendingTask.execute();
        }
    }

    /**
     * Request codes 30 and 3030 refresh whatever the resultCode is; every other code needs
     * RESULT_OK, and among those only 645 does anything.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30 || requestCode == 3030) {
            refresh();
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
                case 645: {
                    if (data != null) {
                        // -500 lies outside valid latitude and longitude ranges, so a missing
                        // extra gives an impossible start point rather than a real place.
                        a_2 startPoi = new a_2(data.getDoubleExtra("start_lat", -500),
                                data.getDoubleExtra("start_lon", -500));
                        // The end point comes from stored preferences and the start point from the
                        // returned extras; both go to saveLocationAndOpenMap with routing type
                        // ROUTAGE.
                        GuideNavigator.getInstance().saveLocationAndOpenMap(AppPreferences.getEndPoiId(getActivity().getApplicationContext()),
                                startPoi, RouteType.ROUTAGE, getActivity());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps the current index, notifies the adapter, then restores the index. Because
     * TripPagerAdapter returns POSITION_NONE for every page, all pages are rebuilt before the
     * index is set back.
     */
    @Override
    public final void refresh() {
        if (!isInvalidState() && viewPager != null) {
            final int prevItem = viewPager.getCurrentItem();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                this.viewPager.setCurrentItem(prevItem);
            }
        }
    }

    /**
     * 1042 deletes the item in the background and 1041 maps the chosen menu id to a navigation
     * action; other request codes are ignored.
     */
    @Override
    public final void onItemSelected(int requestCode, int itemId) {
        if (requestCode == 1042) {
            new DeleteItemTask(this, itemId).execute();
        } else if (requestCode == 1041) {
            FragmentActivity activity;
            AccommodationType action;
            switch (itemId) {
                case 12111111: {
                    // Both list shortcuts need a positive accommodation attraction id; with zero
                    // or less they do nothing, and both return before the add-to-trip call.
                    int tripId = getDataManager().getAccommodationAttractionId();
                    if (tripId > 0) {
                        GuideNavigator.getInstance();
                        GuideNavigator.openOnMyWayList(tripId, getActivity());
                    }
                    return;
                }
                case 12111112: {
                    int tripId = getDataManager().getAccommodationAttractionId();
                    if (tripId > 0) {
                        GuideNavigator.getInstance();
                        GuideNavigator.openNearAccomodationList(tripId, getActivity());
                    }
                    return;
                }
                case 12111113:
                    // adding from favorites always uses the favorites item id
                    activity = getActivity();
                    action = AccommodationType.ADD_TO_MY_TRIP_FROM_FAVORITE;
                    itemId = 900001;
                    break;
                default:
                    activity = getActivity();
                    // Outside the three fixed ids, 900001 still counts as the favourites item, and
                    // any other id becomes an ordinary add.
                    action = itemId == 900001 ? AccommodationType.ADD_TO_MY_TRIP_FROM_FAVORITE : AccommodationType.ADD_TO_MY_TRIP;
                    break;
            }
            // Reached only from case 12111113 and from default.
            PdfLauncher.openAddToTrip(itemId, activity, true, action);
        }
    }

    /*
     * This will save currentDay that was selected to AppPreferences
     */
    @Override
    public final void reset() {
        // Writes the pager index under the SELECTED_TAB_INDEX key in prefs. Nothing is written
        // when the state is invalid or the pager is gone.
        if (!isInvalidState() && viewPager != null) {
            prefs.putInt("SELECTED_TAB_INDEX", viewPager.getCurrentItem());
        }
    }

    @Override
    public final DayPlan getTripState() {
        return trip;
    }

    /**
     * onPageSelected and onPageAction behave identically: only the provider-owner string id opens
     * the dialog with code 900000.
     */
    @Override
    public final void onPageSelected(int resId, String pageId) {
        if (resId == R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {
            GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), 900000, getChildFragmentManager());
        }
    }

    @Override
    public final void onPageAction(int resId, String pageId) {
        if (resId == R.string.Are_you_the_provider_owner_of_this_point_of_interest__) {
            GuideNavigator.showAbDialog((AbstractMtripActivity) getActivity(), 900000, getChildFragmentManager());
        }
    }

    @Override
    public final void onPageClosed(int resId) {
    }

    /**
     * Cancels the pending save and drops view and data references. If a SaveDayTask has not yet
     * read trip, it finds it null here and skips the write.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(0);
        if (topBannerLayout != null) {
            topBannerLayout.removeAllViews();
            topBannerLayout = null;
        }
        calendarFragment = null;
        trip = null;
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        viewPager = null;
        orderReorderView = null;
        adapter = null;
        setPeriodView = null;
        geniusView = null;
        if (pendingTask != null) {
            pendingTask.cancel(true);
        }
        pendingTask = null;
    }

    /**
     * Latest SaveDayTask; loadCurrentTrip and onDestroy cancel it before replacing or discarding
     * it.
     */
    private AsyncTask<Void, Void, Void> pendingTask = null;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trip_activity_fragment_new, container, false);
    }

    // ================================================================
    // GUI/DELEGATE
    // ================================================================

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Resetting both flags on every view creation keeps map mode and an open detail view from
        // carrying over into this screen.
        prefs.putBoolean("IS_MAP_MODE", false);
        prefs.putBoolean("KY_IS_DETAIL_VIEW_OPEN", false);
        arcMenu = (ArcMenu) view.findViewById(R.id.arcMenu);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        orderReorderView = view.findViewById(R.id.orderReorderTV);
        setPeriodView = view.findViewById(R.id.setPeriodITV);
        geniusView = view.findViewById(R.id.genius);
        viewPager.setPageMargin(10);
        viewPager.setPageMarginDrawable(R.drawable.bkg_row_items);
        topBannerLayout = (ViewGroup) view.findViewById(R.id.topBannerLL);
        // The session is loaded before the current city is read, because the city decides which
        // menu items appear.
        SessionUtils.load(getAppContext());
        // The match ignores case. For ghost_city the three action items are hidden and the whole
        // arc menu is made gone and disabled; otherwise only the genius item depends on a
        // preference.
        if ("ghost_city".equalsIgnoreCase(SessionUtils.getCurrentCity())) {
            ArcMenu.hideView(orderReorderView);
            ArcMenu.hideView(geniusView);
            ArcMenu.hideView(setPeriodView);
            arcMenu.setVisibility(View.GONE);
            arcMenu.setEnabled(false);
        } else {
            if (!AppPreferences.getInstance(getAppContext()).showDisplayYourTripGenius)
                ArcMenu.hideView(geniusView);
            arcMenu.setVisibility(View.VISIBLE);
        }
        // Listeners are attached even to hidden items, and the settings item is never hidden here;
        // onClick dispatches on view id.
        arcMenu.setItemOnClickListener(setPeriodView, this);
        arcMenu.setItemOnClickListener(orderReorderView, this);
        arcMenu.setItemOnClickListener(geniusView, this);
        arcMenu.setItemOnClickListener(view.findViewById(R.id.settingTV), this);
        // Called last, after items have been hidden or shown and their listeners set.
        arcMenu.updateRadius();
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentManager fm = getChildFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        // The tag is the class's toString, so a calendar the child manager already holds is reused
        // instead of being added twice.
        calendarFragment = (CalendarFragment) fm.findFragmentByTag(CalendarFragment.class.toString());
        if (calendarFragment == null) {
            calendarFragment = new CalendarFragment();
        }
        // A fragment that is already added is only shown; a new one is added to the date
        // container.
        if (!calendarFragment.isAdded()) {
            ft.add(R.id.trip_date_fragment_container, calendarFragment, CalendarFragment.class.toString());
        } else {
            ft.show(calendarFragment);
        }
        ft.commit();
        // The transaction runs at once, so the calendar exists before CurrentTripLoadTask calls loadDates
        // on it.
        fm.executePendingTransactions();
        new CurrentTripLoadTask(this).execute();
    }

    @Override
    public final void onClick(final View v) {
        // Any exception from a navigation call is logged and swallowed rather than propagated out
        // of the click.
        if (v != null) {
            try {
                switch (v.getId()) {
                    default:
                        break;
                    case R.id.setPeriodITV: {
                        GuideNavigator.getInstance();
                        TripListDialog.show(getChildFragmentManager());
                        break;
                    }
                    case R.id.genius: {
                        GuideNavigator.getInstance();
                        GuideNavigator.openTripGeniusForResult(this);
                        break;
                    }
                    // mainMenu and settingTV trigger the same settings action.
                    case R.id.mainMenu:
                    case R.id.settingTV:
                        GuideNavigator.getInstance().openTripSettings(getActivity());
                        break;
                    case R.id.orderReorderTV: {
                        GuideNavigator.getInstance().openTripSwitch(getActivity());
                        break;
                    }
                }
            } catch (Exception exp) {
                AppUtils.logException(exp, false);
            }
        }
    }

    @Override
    public final void onDatesSelected(final int startIndex, final int endIndex,
                                      final int selectedIndex) {
        // Applies the new start, end and selected indexes, then refresh rebuilds the pages so they
        // reflect the new dates.
        DialogUtils.applyTripDates((AbstractMtripActivity) getActivity(), startIndex, endIndex,
                selectedIndex);
        refresh();
    }

}
