/*
 * Supplies a newly created trip page fragment for each position of a state-saving pager, with the
 * page count fixed when the adapter is constructed.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velbevik.view.fragment.trip.TripPagerFragment;

public final class TripPagerAdapter extends FragmentStatePagerAdapter {

    final ArcMenuTripPagerFragment owner;
    private int pageCount = 0;

    public TripPagerAdapter(ArcMenuTripPagerFragment fragment, FragmentManager fm, int dayCount) {
        super(fm);
        owner = fragment;
        this.pageCount = dayCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE for every page makes notifyDataSetChanged discard and recreate all pages,
        // which is how the owner's refresh reloads them.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        final Fragment fragment = new TripPagerFragment();
        final Bundle args = new Bundle();
        // num is the 0-based pager position, so the first day gets num 0.
        args.putInt("num", position);
        fragment.setArguments(args);
        return fragment;
    }

}
