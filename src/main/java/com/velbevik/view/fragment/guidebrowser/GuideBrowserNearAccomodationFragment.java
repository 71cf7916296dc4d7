/*
 * Keeps the on-my-way list as it is, but reports the near-accommodation list activity's class name
 * and turns the footer into a tap target that opens the accommodation map.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivityNew;

/**
 * The on-my-way list under the near-my-accommodation screen's keys, with its own map.
 */
public final class GuideBrowserNearAccomodationFragment extends GuideBrowserOnMyWayFragment {

   @Override
   public final String getClassName() {
      return GuideBrowserNearAccomodationListActivityNew.class.getName();
   }

   @Override
   final void bindFooter(View footer) {
      // The footer is made visible on every bind, whatever state it was in before.
      footer.setVisibility(View.VISIBLE);
      footer.setOnClickListener(new View.OnClickListener() {

         @Override
         public final void onClick(View v) {
            GuideNavigator.getInstance().openAccomodationMap(getActivity());
         }
      });
   }
}
