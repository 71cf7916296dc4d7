package com.velbevik.view.fragment.dialog;

/**
 * Told which option of an options dialog was picked: an ItemSelectionListener2 under the name
 * its activities use.
 */
public interface OptionSelectListener extends ItemSelectionListener2 {
}
