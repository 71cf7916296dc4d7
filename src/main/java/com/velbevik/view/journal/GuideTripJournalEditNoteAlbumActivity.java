package com.velbevik.view.journal;

/**
 * The journal album opened from a note's pictures; it shares the journal album's pictures and
 * postcard handling.
 */
public class GuideTripJournalEditNoteAlbumActivity extends GuideTripJournalAlbumActivity {
}
