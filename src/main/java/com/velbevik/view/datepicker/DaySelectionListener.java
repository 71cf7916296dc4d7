/*
 * Callback that receives the strip's selected index for each kind of change.
 */
package com.velbevik.view.datepicker;

public interface DaySelectionListener {
    void onPrevious(int index);

    void onNext(int index);

    void onSelected(int index);
}
