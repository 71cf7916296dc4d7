package com.velbevik.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Date;

import org.junit.Test;

/**
 * The enums whose numbers are stored (map mode preference, visit period type) or compared with
 * compareTo results.
 */
public class StoredEnumValuesTest {

    @Test
    public void storedMapModeReadsBackAsTheSameType() {
        for (RouteType type : RouteType.values()) {
            assertSame(type, RouteType.fromValue(type.value));
        }
        // setMapMode(2, -1, ...) clears the mode.
        assertNull(RouteType.fromValue(-1));
    }

    @Test
    public void visitPeriodTypesReadBackAsTheirPeriods() {
        for (Category period : Category.values()) {
            assertSame(period, Category.fromValue(period.value));
        }
        // TripCleaner stores day period "0" as 1 and any other as 2.
        assertSame(Category.MORNING, Category.fromValue(1));
        assertSame(Category.AFTERNOON, Category.fromValue(2));
        assertNull(Category.fromValue(-1));
    }

    @Test
    public void comparisonResultsAreTheValuesOfCompareTo() {
        Date early = new Date(1000L), late = new Date(2000L);
        assertEquals(ComparisonResult.NSOrderedAscending.value, early.compareTo(late));
        assertEquals(ComparisonResult.NSOrderedSame.value, early.compareTo(new Date(1000L)));
        assertEquals(ComparisonResult.NSOrderedDescending.value, late.compareTo(early));
    }
}
