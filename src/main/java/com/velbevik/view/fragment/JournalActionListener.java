/*
 * Callbacks for the start and end of editing and for an action on an item id.
 */
package com.velbevik.view.fragment;

public interface JournalActionListener {

    void onEditStarted();

    void onEditFinished();

    void onItemAction(int id);
}
