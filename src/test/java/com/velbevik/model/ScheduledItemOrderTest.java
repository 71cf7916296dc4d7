/*
 * Checks the natural order of ScheduledItem by sorting four items of kinds 0, 1 and 2, each built
 * with an opening date that is also its end date.
 */
package com.velbevik.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The order opening-hours entries are read in: the first entry that decides wins.
 */
public class ScheduledItemOrderTest {

    static ScheduledItem item(int kind, long opensAt) {
        ScheduledItem item = new ScheduledItem();
        item.kind = kind;
        // A negative opensAt gives a null date, so -1 makes an undated item.
        item.opensAt = opensAt < 0 ? null : new Date(opensAt);
        item.endDate = item.opensAt;
        return item;
    }

    @Test
    public void scheduledEntriesComeFirstThenByOpeningDate() {
        ScheduledItem fixed = item(2, 1000L);
        ScheduledItem late = item(1, 3000L);
        ScheduledItem early = item(1, 2000L);
        ScheduledItem unscheduled = item(0, -1L);
        List<ScheduledItem> items = new ArrayList<>();
        Collections.addAll(items, fixed, unscheduled, late, early);
        // The kind 2 item has the earliest date (1000) yet sorts last, so kind is compared before
        // the date; the two kind 1 items then go by date, 2000 before 3000.
        Collections.sort(items);
        assertEquals(early, items.get(0));
        assertEquals(late, items.get(1));
        assertEquals(unscheduled, items.get(2));
        assertEquals(fixed, items.get(3));
    }
}
