/*
 * Callback for list dialogs: receives the list id and the number of the item that was picked.
 */
package com.velbevik.view.fragment.dialog;

public interface ListItemSelectionListener {

    public void onItemSelected(int listId, int itemPosition);

}
