/*
 * Runs on the fragment's handler after a favorites toggle. It re-enables the switch and reports
 * the stored SHOW_FAVORITE value to the host fragment. It does nothing once the activity is gone
 * or the view is destroyed.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.view.AbstractMtripActivity;

final class FavoriteRefreshRunnable
  implements Runnable
{
  final RoutingOptionsFragment fragment;

  FavoriteRefreshRunnable(RoutingOptionsFragment routingOptionsFragment)
  {
    this.fragment = routingOptionsFragment;
  }

  public final void run()
  {
    if ((!this.fragment.isActivityGone()) && (this.fragment.favoriteSwitch != null))
    {
      this.fragment.favoriteSwitch.setEnabled(true);
      this.fragment.getHostFragment().onShowFavoritesChanged(((AbstractMtripActivity)this.fragment.getActivity()).getSettings().getBoolean("SHOW_FAVORITE", false));
    }
  }
}
