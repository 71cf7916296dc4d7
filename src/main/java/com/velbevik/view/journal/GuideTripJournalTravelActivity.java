/*
 * Journal screen variant that, on close or journal deletion, clears its saved tab and map-mode
 * keys, turns off edit mode, then runs SyncDatabaseTask, which opens the voyage screen.
 */
package com.velbevik.view.journal;

public class GuideTripJournalTravelActivity
extends GuideTripJournalActivity {
    @Override
    public final void onLocationCheckRequired() {
        this.settings.removeKeys(new String[]{"SELECTED_TAB_INDEX" + this.getClass().getName(), "IS_MAP_MODE" + GuideTripJournalTravelActivity.class.getName()});
        this.settings.setBoolean("is_edit_mode", false);
        new SyncDatabaseTask(this).execute(new Void[0]);
    }

    @Override
    public final void onJournalDeleted() {
        this.onLocationCheckRequired();
    }
}
