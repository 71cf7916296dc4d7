/*
 * Shows the menu's images in a ViewPager row that the user cannot swipe and that a RepeatingTask
 * advances instead. The constructor sizes the pager and installs the fade transformer and the
 * adapter. It starts the task only when there is more than one image, and the task stops itself
 * once the activity is finishing.
 */
package com.velbevik.view;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.RepeatingTask;
import com.reor_global.barbados.guide.R;

final class PointsOfInterestViewHolder extends RecyclerView.ViewHolder {
		ViewPager pager;
		final TravelMenuAdapter adapter;
		// Advances the pager every 5 seconds, wrapping back to the first page
		RepeatingTask autoScroller = new RepeatingTask(new Runnable() {
			// Own page counter, starting at 0 to match the setCurrentItem(0) call in the
			// constructor.
			int currentPage = 0;

			@Override
			public void run() {
				if(adapter.activity.isFinishing()) {
					if(autoScroller != null) {
						autoScroller.stop();
					}
				} else {
					if(adapter.activity.isFinishing() || pager == null || pager.getAdapter() == null) {
						return;
					}

					int totalPagers = pager.getAdapter().getCount();

					if(totalPagers >= 2) {
						// With 3 pages the sequence is 0, 1, 2, then back to 0 through the
						// one-argument setCurrentItem; with fewer than 2 pages nothing moves.
						if(currentPage >= totalPagers - 1) {
							currentPage = 0;
							pager.setCurrentItem(currentPage);
						} else {
							currentPage++;
							pager.setCurrentItem(currentPage, true);
						}
					}
				}
			}
		}, 5000);

		public PointsOfInterestViewHolder (TravelMenuAdapter adapter, View itemView, SparseArray poiArray) {
			super(itemView);
			this.adapter = adapter;
			pager = (ViewPager)itemView.findViewById(R.id.poinOfInterestVP);

			// Small pagers take 25% of the stored screen height and others take 35%, never less
			// than 180 dp. For example, a 1600 px screen gives 400 or 560 px unless 180 dp
			// converts to more.
			if (adapter.activity.menuData.useSmallPager) {
				pager.getLayoutParams().height = Math.max((int)(0.25d * AppPreferences.getInstance(adapter.activity.getApplicationContext()).screenHeight), AppUtils.dpToPx(180, adapter.activity.getResources().getDisplayMetrics()));
			} else {
				pager.getLayoutParams().height = Math.max((int)(0.35d * AppPreferences.getInstance(adapter.activity.getApplicationContext()).screenHeight), AppUtils.dpToPx(180, adapter.activity.getResources().getDisplayMetrics()));
			}
			
			// Consuming every touch keeps the user from swiping, so only the auto-scroller changes
			// pages and currentPage stays in step.
			pager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch (View v, MotionEvent event) {
					return true;
				}
			});
			pager.setPageTransformer(false, new FadePageTransformer());
			pager.setAdapter(new ItineraryPagerAdapter(adapter.activity.getSupportFragmentManager(), poiArray));
			pager.setCurrentItem(0);

			if (poiArray != null && poiArray.size() > 1) {
				autoScroller.start();
			}
		}
	}
