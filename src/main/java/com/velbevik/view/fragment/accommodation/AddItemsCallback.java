package com.velbevik.view.fragment.accommodation;

/**
 * Callback notified of the progress of an add operation
 */
public interface AddItemsCallback {
    /**
     * Called when the add operation is started
     */
    void onAddStarted();

    /**
     * Called when the add operation is finished
     */
    void onAddFinished();
}
