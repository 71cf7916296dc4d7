package com.velbevik.view.fragment.dialog;

public interface ItemSelectionListener2 {

    /**
     * listId tells the receiver which list dialog reported the selection.
     */
    public void onItemSelected(int listId, int itemPosition);

}
