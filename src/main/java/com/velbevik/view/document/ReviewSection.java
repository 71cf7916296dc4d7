/*
 * Drives the in-app review block of a POI detail view. The constructor hides the Yelp block and
 * its own container, and leaves the chevron and votes link invisible. bind then shows the
 * container in one of two states, and onClick opens the rating screen or the list of user reviews
 * for the fragment's POI. unbind drops the view references, so bind must not be called after it.
 */
package com.velbevik.view.document;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.view.poi.AbstractPoiFragment;
import com.reor_global.barbados.guide.R;

public final class ReviewSection implements View.OnClickListener, Bindable {
	public TextView rateButton;
	public View chevron;
	public View reviewContainer;
	public TextView votesText;
	public final AbstractPoiFragment poiFragment;
	
	@Override
	public final void bind(Object value) {
		// value must be a non-null Boolean, or the cast or unboxing throws.
		boolean verified = ((Boolean) value).booleanValue();
		
		// True shows the chevron, the Rate_it label and the link to the reviews; false shows the
		// Rate_the_place label and removes the other two from layout.
		if (verified) {
			chevron.setVisibility(View.VISIBLE);
			rateButton.setText(R.string.Rate_it);

			votesText.setVisibility(View.VISIBLE);
		} else {
			chevron.setVisibility(View.GONE);
			rateButton.setText(R.string.Rate_the_place);
			votesText.setVisibility(View.GONE);
		}
		reviewContainer.setVisibility(View.VISIBLE);
	}

	public ReviewSection(View view, AbstractPoiFragment poiFragment) {
		reviewContainer = view.findViewById(R.id.reviewInc);
		// The Yelp include is hidden here, and YelpReviewSection's constructor hides reviewInc, so
		// each section hides the other's block.
		view.findViewById(R.id.reviewYelpInc).setVisibility(View.GONE);
		reviewContainer.setVisibility(View.GONE);
		votesText = (TextView) reviewContainer.findViewById(R.id.numberOfVotesTV);
		rateButton = (TextView) reviewContainer.findViewById(R.id.rateItPoiDetailBtn);
		rateButton.setTypeface(FontLoader.robotoCondensedBoldFont(poiFragment.getSafeContext()));
		chevron = reviewContainer.findViewById(R.id.chevronTV);
		// INVISIBLE keeps the space until bind sets VISIBLE or GONE.
		chevron.setVisibility(View.INVISIBLE);
		votesText.setVisibility(View.INVISIBLE);
		String s = poiFragment.getString(R.string.Read_the_reviews);
		votesText.setText(s);
		votesText.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		this.poiFragment = poiFragment;
	}

	@Override
	public final void unbind() {
		// poiFragment is kept, so onClick still works after this, but bind would fail on the
		// cleared views.
		reviewContainer = null;
		votesText = null;
		rateButton = null;
		chevron = null;
	}

	@Override
	public final void onClick(View view) {
		Activity activity;
		 try {
			switch (view.getId()) {
			default:
				break;

			case R.id.rateItPoiDetailBtn:
				GuideNavigator.getInstance(); activity = poiFragment.getActivity();
				GuideNavigator.openRateReview(activity, poiFragment.getPoi().dbId, false, true);
				break;

			case R.id.numberOfVotesTV:
				GuideNavigator.getInstance().openUsersReview(poiFragment.getActivity(), poiFragment.getPoi().dbId, poiFragment.getActivity().getIntent());
				break;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
