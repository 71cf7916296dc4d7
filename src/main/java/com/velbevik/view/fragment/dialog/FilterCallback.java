/*
 * Receives the chosen filter type and date range and reports the current selection back.
 */
package com.velbevik.view.fragment.dialog;

import java.util.Date;

public interface FilterCallback {

    void onDatesSelected(String type, Date startDate, Date endDate);

    Date getStartDate();

    Date getEndDate();

    String getSelectedType();
}
