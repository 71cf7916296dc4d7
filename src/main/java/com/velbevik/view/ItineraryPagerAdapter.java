package com.velbevik.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.velbevik.view.fragment.ImageFragment;
import com.velbevik.view.fragment.TitledFlag;

/**
 * This class implements {@link FragmentStatePagerAdapter} and creates one
 * {@linkplain ImageFragment} per item.
 * 
 */
public final class ItineraryPagerAdapter extends FragmentStatePagerAdapter
{

    /**
     * The {@linkplain SparseArray} which holds one item per page to show.
     */
	private SparseArray<TitledFlag> fragments = new SparseArray<TitledFlag>();
	
	/**
	 * Constructor
	 * 
	 * @param fm
	 * @param fragments : the items to show, one per page
	 */
	public ItineraryPagerAdapter( FragmentManager fm, SparseArray<TitledFlag> fragments )
	{
		// The state adapter may destroy fragments for off-screen pages; getItem then builds a
		// fresh ImageFragment.
		super( fm );
		this.fragments = fragments;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public int getCount()
	{
		// A null array means no pages.
		return fragments == null ? 0 : fragments.size();
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Fragment getItem( int position )
	{
	    // Keys must run 0 to size-1, since getCount uses size; a missing key passes null to
	    // newInstance.
	    TitledFlag itemData = fragments.get( position );
		return ImageFragment.newInstance( itemData );
	}
}
