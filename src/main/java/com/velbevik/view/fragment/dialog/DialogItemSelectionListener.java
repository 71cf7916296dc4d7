package com.velbevik.view.fragment.dialog;

/**
 * Told which item of a list dialog was picked: a ListItemSelectionListener under the name its
 * activities use.
 */
public interface DialogItemSelectionListener extends ListItemSelectionListener {
}
