/*
 * Pages through trip journal days, one TripJournalFragment per entry date. The dates load in the
 * background once the activity is created; then a new JournalPagerAdapter is set, and the pager
 * jumps to the day saved under KY_T_J_D when that day is found beyond the first page. A
 * page-change listener tracks which page a swipe is heading for and reports it to the hosting
 * activity as a JournalActionListener. onTripSelected reloads the dates on the calling thread,
 * rebuilds the adapter, picks a page near the chosen date, saves it and tells the activity that
 * editing is finished.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Date;

public final class TripJournalPagerFragment extends BaseMtripFragment implements
        OnTripSelectedListener {
    /**
     * Read by JournalPagerAdapter for the page count and each page's date; null until the first
     * load succeeds.
     */
    ArrayList<Date> journalDates;
    ViewPager pager;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_trip_journal_fragment,
                container, false);
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        // Turns edit mode on in prefs each time the view is created.
        prefs.setBoolean("is_edit_mode", true);
        pager = (ViewPager)view.findViewById(R.id.viewpager);
        final ViewPager.SimpleOnPageChangeListener pageChangeListener =
                new ViewPager.SimpleOnPageChangeListener(){
                    private int currentPage;

                    private int targetPage;

                    @Override
                    public void onPageSelected(final int newPosition) {
                    }

                    @Override
                    public void onPageScrolled(final int position, float positionOffset,
                                                                                int positionOffsetPixels) {
                       // targetPage becomes the page to the right of position once the drag passes
                       // 5% of a page, otherwise position itself, e.g. position 2 at offset 0.3
                       // gives 3 and at offset 0.02 gives 2.
                       if(position == currentPage) {
                           if (positionOffset > 0.05) {
                               if(position + 1 != targetPage){
                                   targetPage = position + 1;
                               }
                           } else {
                               if(position != targetPage){
                                   targetPage = position;
                               }

                           }
                       }else {

                           if (positionOffset > 0.05) {
                               if (position + 1 != targetPage) {
                                   targetPage = position + 1;
                               }
                           } else {
                               if (position != targetPage) {
                                   targetPage = position;
                               }
                           }
                       }
                    }

                    @Override
                    public void onPageScrollStateChanged(final int state) {
                        // The variable named idle is true while the pager is moving, so the
                        // activity is told targetPage only when the state returns to
                        // SCROLL_STATE_IDLE, after a swipe settles.
                        final boolean idle = (state != ViewPager.SCROLL_STATE_IDLE);
                        if (!idle){
                            ((JournalActionListener)getActivity()).onItemAction(targetPage);
                        }

                    }

                };
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadDates();

    }

    public void loadDates() {
        new AsyncTask<Void, Void, ArrayList<Date>>() {

            @Override
            protected ArrayList<Date> doInBackground(Void... params) {
                final ArrayList<Date> res;
                try {
                    // Runs off the main thread; a failure is logged and returns null, which leaves
                    // the pager as it was.
                    res = getTripDataManager().getEntryDates();
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                    return null;
                }
                return res;
            }

            @Override
            protected void onPostExecute(ArrayList<Date> result) {
                super.onPostExecute(result);

                if (!isStateInvalid() && result != null) {
                    // The adapter reads journalDates from this fragment, so the list is assigned
                    // before the adapter is set.
                    journalDates = result;

                    pager.setAdapter(new JournalPagerAdapter(TripJournalPagerFragment.this,
                            getChildFragmentManager()));
                    final long lastPosition = prefs.getLong("KY_T_J_D");
                    if (lastPosition > 0) {
                        final Date positionDate = new Date(lastPosition);
                        // The saved millis are truncated to the day before lookup; index 0 needs
                        // no jump because a new adapter starts there, and -1 means the saved day
                        // is no longer in the list.
                        int position = journalDates.indexOf(AppUtils2.truncateDateToDay(positionDate));
                        if (position > 0) {
                            pager.setCurrentItem(position);
                        }
                    }
                }
            }
        }.execute();

    }

    @Override
    public void onTripSelected(long selectedTrip) {
        final Date tripDate = new Date(selectedTrip);
        // The index comes from the old list, before reloading, so it gives the chosen date's place
        // in the previous list.
        int position = journalDates.indexOf(tripDate);
        journalDates = getTripDataManager().getEntryDates();
        if(pager != null) {
            pager.setAdapter(new JournalPagerAdapter(this,
                    this.getChildFragmentManager()));
        }
        // Keeps the same index when it is above 0 and still inside the new list, and saves that
        // page's date.
        if(position > 0 && position < journalDates.size()) {
            showPage(position);
            prefs.setLong("KY_T_J_D", journalDates.get(position).getTime());
        }
        else{
            // Otherwise it falls back to one page earlier when that fits the new list, else page
            // 0; e.g. old index 5 with a new list of 5 dates gives page 4, and index -1 gives 0.
            position = position > 0 && position - 1 >= 0 && position - 1 < journalDates.size() ? position - 1 : 0;
            showPage(position);
            // The save is guarded because page 0 does not exist when the list is empty.
            if (!journalDates.isEmpty()) {
                prefs.setLong("KY_T_J_D", journalDates.get(position).getTime());
            }
        }
        ((JournalActionListener)getActivity()).onEditFinished();
    }

    public void showPage(final int position) {
        if(pager != null) {
            // Does nothing until onViewCreated has set the pager.
            pager.setCurrentItem(position);
        }
    }

}
