package com.velbevik.view.journal;

/**
 * The note editor opened for a POI's journal entry ("ID_POI_KEY" above 0); entries without a POI
 * use GuideTripJournalEditNoteOnlyActivity itself.
 */
public class GuideTripJournalEditNoteActivityNEW extends GuideTripJournalEditNoteOnlyActivity {
}
