package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;


/**
 * A {@link FragmentStatePagerAdapter} that creates one page fragment per trip day.
 */

public final class DayPagerAdapter extends FragmentStatePagerAdapter {
 final TripPagerFragment owner;

 /**
  * This count is fixed when the adapter is built. A different count needs a new adapter, which is
  * what LoadDaysTask creates.
  */
 private int dayCount=0;

 /**
  * Create the adapter.
  * 
  * @param fm
  * @param size number of pages
  */
 public DayPagerAdapter(final TripPagerFragment tripPagerFragment, final FragmentManager fm, final int size) {
     super(fm);
     owner=tripPagerFragment;
     dayCount=size;
 }

 /**
  * @see android.support.v4.view.PagerAdapter#getCount()
  * @return
  */
 @Override
 public int getCount() {
     return dayCount;
 }

 /**
  * @param position
  *            index of fragment
  * @return fragment
  */
 @Override
 public Fragment getItem(final int position) {
     // Each page receives its 0-based day index under "num". The index travels in the arguments
     // because the state adapter may destroy and recreate pages.
     final Fragment fragment = new com.velbevik.view.fragment.trip.TripPagerFragment();
     final Bundle args = new Bundle();
     args.putInt("num", position); // Our object is just an integer :-P
     fragment.setArguments(args);

     return fragment;
 }

 // pages are always recreated on notifyDataSetChanged
 @Override
 public int getItemPosition(final Object object) {
     // TripPagerFragment.refresh() relies on this to redraw the days after the data changes.
     return POSITION_NONE;
 }

}
