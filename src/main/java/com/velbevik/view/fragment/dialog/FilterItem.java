/*
 * Holds one filter row: its type, label, count and enabled flag, plus an optional date range that
 * ItemPickerDialog hands to the FilterCallback when the row is picked.
 */
package com.velbevik.view.fragment.dialog;

import com.velbevik.view.document.PoiItem;

import java.util.Date;

/**
 * POJO for Filter items
 */
public final class FilterItem extends PoiItem {

    String type;
    Date startDate, endDate;

    public FilterItem(final String type, final String description,
                      final int nbrItems, final boolean enabled, final Date startDate, final Date endDate) {
        super("", description, nbrItems, enabled);
        this.startDate = startDate;
        this.endDate = endDate;
        this.type = type;
    }

}
