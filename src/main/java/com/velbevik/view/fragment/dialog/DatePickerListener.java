package com.velbevik.view.fragment.dialog;

/**
 * A host of ItemPickerDialog's date filter: a FilterCallback under the name its fragments use.
 */
public interface DatePickerListener extends FilterCallback {
}
