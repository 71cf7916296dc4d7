/*
 * Supplies the two trip list pages, the Coming_trips page at 0 and the Past_trips page at 1,
 * titled from the parent fragment's strings. Each page created is tracked in a SparseArray by
 * position and removed when destroyed, so getPage returns null for a page not currently alive.
 */
package com.velbevik.view.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.reor_global.barbados.guide.R;

final class TripsPagerAdapter extends FragmentStatePagerAdapter {
    SparseArray<TripListFragment> pages = new SparseArray<>();
    final GuideLoadVoyageRootFragment parent;
    private boolean comingFirst = false;

    /**
     * Constructor of <code>TripsPagerAdapter</code>.
     *
     * @param parent GuideLoadVoyageRootFragment
     * @param fm     FragmentManager
     */
    public TripsPagerAdapter(GuideLoadVoyageRootFragment parent, FragmentManager fm) {
        super(fm);
        this.parent = parent;
    }

    @Override
    public Fragment getItem(int position) {
        // Page 0 gets true as its first flag; its second flag is true only when it is page 0 and
        // comingFirst is set.
        final TripListFragment frg = TripListFragment.newInstance(position == 0, position == 0 && comingFirst);
        pages.put(position, frg);
        return frg;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged recreate both pages, which refills pages
        // through getItem.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        pages.remove(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? parent.getString(R.string.Coming_trips) : parent.getString(R.string.Past_trips);
    }

    /**
     * Get page.
     *
     * @param index page index
     *
     * @return fragment
     */
    public TripListFragment getPage(int index) {
        return pages.get(index);
    }

}
