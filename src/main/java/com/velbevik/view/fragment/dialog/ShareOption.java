/*
 * One row of the share menu: the action code ShareOptionViewHolder dispatches on, and the label
 * shown.
 */
package com.velbevik.view.fragment.dialog;

public final class ShareOption {

    String type;
    String label;

    public ShareOption(String type, String label) {
        this.type = type;
        this.label = label;
    }

}
