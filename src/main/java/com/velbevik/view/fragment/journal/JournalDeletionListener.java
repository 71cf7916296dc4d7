/*
 * Notified by the journal settings dialog after the main journal is deleted.
 */
package com.velbevik.view.fragment.journal;

public interface JournalDeletionListener {

    void onJournalDeleted();

}
