/*
 * Inflates the upgrade footer and, in the free version, fills it through bindFooter; otherwise the
 * footer is returned with visibility GONE. bindFooter initializes the session, reads the purchase
 * SKU and looks up a place count for that SKU. It then sets both texts, wires the upgrade button
 * and hides the already-bought button.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.reor_global.barbados.guide.R;

public class PreviousFooterFragment extends BaseFragment
{
	/**
	 * Public and static, so it can fill any view that holds the detailedInfoTV, moreItemTV,
	 * upgradeBtn and alreadyBougthBtn ids; a missing id throws NullPointerException.
	 */
	public static void bindFooter(View view, AbstractMtripActivity activity) 
	{
		Context context = activity.getApplicationContext();
		
		// The session is initialized before getPurchaseSku is read, as both upgrade listeners also
		// do.
		SessionUtils.initSession(context);
		
		final String poiSku = SessionUtils.getPurchaseSku(context);
		int count = AppPreferences.getPoiMapMode(poiSku, context);
		TextView detailedInfoText = ((TextView) view.findViewById(R.id.detailedInfoTV));
		TextView moreItemText = ((TextView) view.findViewById(R.id.moreItemTV));
		
		moreItemText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		detailedInfoText.setText(activity.getString(R.string.also_included_tow_points____Offline_maps___Navigation___Trip_Genius___Add_your_own_places___Sync_itineraries_between_devices));
        // A count of 0 or less is replaced by 1000, so a SKU with no stored count shows 1000; a
        // stored count of 250 shows as 250.
        moreItemText.setText(activity.getString(R.string.Get__decimalValue__places_in_the_premium_guide, count > 0 ? count : 1000));
        final View upgrateBtn = view.findViewById(R.id.upgradeBtn);
        upgrateBtn.setOnClickListener(new FooterUpgradeClickListener(activity));
        final View bought = view.findViewById(R.id.alreadyBougthBtn);
        bought.setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View previousFooter = inflater.inflate(R.layout.preview_footer_fragment, container, false);
		
		if (isFreeVersion()) 
		{
			final AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();			
			bindFooter(previousFooter, activity);
		} 
		else 
		{
			previousFooter.setVisibility(View.GONE);
		}
		
		
		return previousFooter;
	}

	
}
