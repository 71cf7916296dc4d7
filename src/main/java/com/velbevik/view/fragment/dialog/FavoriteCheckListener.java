/*
 * Reacts to the favorites switch in RoutingOptionsFragment. It stores the new state and refreshes
 * the list so rows pick up their enabled state. It then schedules FavoriteRefreshRunnable to
 * re-enable the switch and notify the host.
 */
package com.velbevik.view.fragment.dialog;

import android.widget.CompoundButton;

import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.CheckedListener;

final class FavoriteCheckListener
  implements CheckedListener
{
  final RoutingOptionsFragment fragment;

  FavoriteCheckListener(RoutingOptionsFragment routingOptionsFragment)
  {
    this.fragment = routingOptionsFragment;
  }

  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
  {
    this.fragment.favoriteSwitch.setEnabled(false);

    AppUtils.doNothing();

    ((AbstractMtripActivity)this.fragment.getActivity()).getSettings().setBoolean("SHOW_FAVORITE", isChecked);
    this.fragment.refreshAdapter();
    // The switch is re-enabled and the host notified after a short delay
    if ((this.fragment.handler != null) && (this.fragment.refreshRunnable != null))
    {
      // Removing before posting means repeated toggles within 200 ms leave a single pending run.
      // After onDestroyView the handler is null, so nothing is posted.
      this.fragment.handler.removeCallbacks(this.fragment.refreshRunnable);
      this.fragment.handler.postDelayed(this.fragment.refreshRunnable, 200L);
    }
  }
}
