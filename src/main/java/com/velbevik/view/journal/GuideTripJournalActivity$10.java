package com.velbevik.view.journal;

import com.velbevik.model.MapMarker;

/**
 * Holds the activity and the map marker given at construction.
 */
final class GuideTripJournalActivity$10 {

    final GuideTripJournalActivity activity;
    final MapMarker poi;

    GuideTripJournalActivity$10(GuideTripJournalActivity activity, MapMarker mapmarker) {
        this.activity = activity;
        poi = mapmarker;
    }
}
