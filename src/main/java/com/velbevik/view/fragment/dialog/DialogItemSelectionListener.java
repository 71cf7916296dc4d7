package com.velbevik.view.fragment.dialog;

/**
 * Told which item of a list dialog was picked: an ItemSelectionListener2 under the name its
 * activities use.
 */
public interface DialogItemSelectionListener extends ItemSelectionListener2 {
}
