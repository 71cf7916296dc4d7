/*
 * Pairs the journal activity with a map marker; both final fields are set once, in the
 * constructor.
 */
package com.velbevik.view.journal;

import com.velbevik.model.MapMarker;

final class SharedMarkerHolder {

    final GuideTripJournalActivity activity;
    final MapMarker poi;

    SharedMarkerHolder(GuideTripJournalActivity activity, MapMarker mapmarker) {
        this.activity = activity;
        poi = mapmarker;
    }
}
