/*
 * Callbacks through which the starting-point dialog reports the user's choice to its parent
 * fragment or, failing that, its activity.
 */
package com.velbevik.view.fragment.dialog;

import android.location.Location;

/**
 * @see StartingPointDialogFragment#show4(android.support.v4.app.FragmentManager)
 */
public interface StartingPointListener {

    void onYourAccommodationSelected();

    void onLocationSelected(Location location);

    void onLocateOnMapRequested();
}
