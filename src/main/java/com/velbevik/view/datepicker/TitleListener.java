/*
 * Callback; TitleEditor calls onTitleChanged after a dialog result sets a new title.
 */
package com.velbevik.view.datepicker;

public interface TitleListener {
    boolean isEnabled();

    void onTitleChanged();

    boolean isEditable();
}
