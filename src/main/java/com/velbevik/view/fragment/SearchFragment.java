/*
 * Shows search as a two-page pager with a two-button toggle, keeping the page, the toggle and the
 * KY_IS_POI_SEARCH preference in step. Page 0 goes with the first toggle and true, and page 1 with
 * the second toggle and false. The page-change listener writes the preference from the page, and
 * the touch listeners move the page and write the preference. On creation, the stored value
 * (default true) picks the starting page. The free version hides the selector.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.velbevik.view.component.ToggleSwitch;
import com.reor_global.barbados.guide.R;

public class SearchFragment extends BaseFragment 
{
	ViewPager pager;
	ToggleSwitch toggleController;
	String selectedKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		final View rootView = inflater.inflate(R.layout.search_fragment, container, false);
		
		if (isFreeVersion()) {
			rootView.findViewById(R.id.selector).setVisibility(View.GONE);
		}
		
		// The host activity must implement SearchResultListener, otherwise this cast throws; its
		// query is kept as selectedKey.
		this.selectedKey = ((SearchResultListener) getActivity()).getQuery();
		getAppContext();
		ToggleButton button1 = (ToggleButton) rootView.findViewById(R.id.firstTB);
		ToggleButton button2 = (ToggleButton) rootView.findViewById(R.id.secondTB);
		
		toggleController = new ToggleSwitch(button1, button2);
		
		
		this.pager = (ViewPager) rootView.findViewById(R.id.poinOfInterestVP);
		this.pager.setAdapter(new SearchPagerAdapter(this, getChildFragmentManager()));
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				// The check reads pager.getCurrentItem, not position, so any page index of 1 or
				// above counts as the second choice.
				if (pager.getCurrentItem() < 1) {
					toggleController.setFirstChecked(true);
					preferences.setBoolean("KY_IS_POI_SEARCH", true);
				} else {
					toggleController.setFirstChecked(false);
					preferences.setBoolean("KY_IS_POI_SEARCH", false);
				}
				
			}
		};
		this.pager.removeOnPageChangeListener(listener);
		this.pager.addOnPageChangeListener(listener);
		
		// With no stored value, the first page and the first toggle are selected.
		final boolean isPoiSelected = preferences.getBoolean("KY_IS_POI_SEARCH", true);
		toggleController.setFirstChecked(isPoiSelected);
		if (isPoiSelected) {
			this.pager.setCurrentItem(0);
		} else {
			this.pager.setCurrentItem(1);
		}
		
		
		
		toggleController.setFirstTouchListener(new PoiSearchTouchListener(this));
		
		toggleController.setSecondTouchListener(new StreetSearchTouchListener(this));
		
		return rootView;
	}
	
	/**
	 * The free version has the place search only: its page selector is hidden.
	 */
	final boolean isSingleTabMode() {
		return isFreeVersion();
	}

	public static boolean isPoiSearchSupported()
	{
		return true;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		selectedKey = null;
		toggleController = null;
		pager = null;
	}
	
	public final void refreshPages() {
		// Valid only between onCreateView and onDestroy; pager is null outside that span.
		this.pager.getAdapter().notifyDataSetChanged();
	}
	
}
