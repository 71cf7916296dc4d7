package com.velbevik.view.fragment.dialog;

/**
 * Notified by the routing options dialog when the displayed subjects or favorites change.
 */
public abstract interface RoutingOptionsListener
{
  /**
   * Receives the stored SHOW_FAVORITE value.
   */
  public abstract void onShowFavoritesChanged(boolean showFavorites);

  /**
   * Called after a subject's toggle has been saved.
   */
  public abstract void refresh();
}
