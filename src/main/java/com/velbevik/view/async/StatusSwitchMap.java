package com.velbevik.view.async;

/**
 * Maps a Status, less one, to the case BackgroundTask.execute refuses it with: 1 running,
 * 2 finished; a pending task is not refused.
 */
final class StatusSwitchMap {
    static final int[] map = {0, 1, 2};

    private StatusSwitchMap() {
    }
}
