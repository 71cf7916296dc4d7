package com.velbevik.view.fragment.dialog;

/**
 * Hold against activities or fragments willing to be notified of a photo source selection
 */
public abstract interface PhotoSourceListener
{
  /**
   * which is 0 for the album and 1 for the camera, following PhotoSourceDialog's item order.
   */
  public abstract void onSourceSelected(int which);
}
