/*
 * Callback that receives the group id and entry id of a changed journal entry.
 */
package com.velbevik.view.fragment.journal;

public interface JournalEntryListener {
    void onEntryChanged(int groupId, long entryId);
}
