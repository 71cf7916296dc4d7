package com.velbevik.view.fragment.accommodation;

/**
 * This callback is used to be notified when the items change.
 */
public interface AddItemsListener {
    /**
     * Called when the items change
     */
    void onItemsChanged();
}
