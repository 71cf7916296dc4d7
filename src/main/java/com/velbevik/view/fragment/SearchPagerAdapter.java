/*
 * Supplies the search tabs to a ViewPager. Page 0 is POI search and page 1 is street search, both
 * built with the SearchFragment's selected key. In single tab mode only page 0 exists.
 */
package com.velbevik.view.fragment;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class SearchPagerAdapter extends FragmentPagerAdapter {

	final SearchFragment fragment;

	public SearchPagerAdapter(SearchFragment fragment, FragmentManager fm) {
		super(fm);
		this.fragment = fragment;
	}

	// returns the fragment for the specified tab page
	@Override
	@NonNull
	public final Fragment getItem(int position) {
		Fragment fr = null;

		switch (position) {
		case 0:
			// The POI page's map mode follows isPoiSearchSupported.
			fr = PoiSearchFragment.newInstance(fragment.selectedKey, SearchFragment.isPoiSearchSupported());
			break;

		case 1:
			fr = StreetSearchFragment.newInstance(fragment.selectedKey);
			break;

		default: // hopefully never reached but you never know
			// Any other position falls back to the POI page.
			fr = PoiSearchFragment.newInstance(fragment.selectedKey, SearchFragment.isPoiSearchSupported());
			break;
		}

		return fr;
	}

	// gives the number of view pages to manage
	@Override
	public final int getCount() {
		return fragment.isSingleTabMode() ? 1 : 2;
	}

	@Override
	public final int getItemPosition(@Nullable Object object) {
		// Each time the pager asks for positions, for example after notifyDataSetChanged, a
		// Refreshable page is refreshed. The superclass then reports the page unchanged, so it is
		// kept rather than recreated.
		if (object != null && object instanceof Refreshable) {
			Refreshable fragmentToBeUpdated = (Refreshable) object;
			String currentFragmentTitle = fragment.selectedKey;
			fragmentToBeUpdated.refresh();
		}
		return super.getItemPosition(object);
	}

}
