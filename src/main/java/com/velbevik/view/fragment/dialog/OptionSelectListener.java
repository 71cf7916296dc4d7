package com.velbevik.view.fragment.dialog;

/**
 * Told which option of an options dialog was picked: a ListItemSelectionListener under the name
 * its activities use.
 */
public interface OptionSelectListener extends ListItemSelectionListener {
}
