/*
 * Inflates the upgrade banner. In the free version it sets the banner text and wires the upgrade
 * button to a BannerUpgradeClickListener bound to the hosting activity. Otherwise the inflated
 * banner is returned with visibility GONE.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public class PreviousBannerFragment extends BaseFragment 
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		View previousFooter = inflater.inflate(R.layout.previousbarll, container, false);

		if (isFreeVersion()) 
		{			
			// The cast requires the host to be an AbstractMtripActivity; any other activity throws
			// ClassCastException here.
			final AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();			
			((TextView) previousFooter.findViewById(R.id.moreItemTV)).setText(previousFooter.getContext().getString(R.string.Get_OFFLINE_maps___navigation_with_additional_features_and_content));
			previousFooter.setVisibility(View.VISIBLE);
	        previousFooter.findViewById(R.id.upgradeBtn).setOnClickListener(new BannerUpgradeClickListener(previousFooter, activity));
		} 
		else 
		{
			previousFooter.setVisibility(View.GONE);
		}
		
		
		return previousFooter;
	}

	
}
