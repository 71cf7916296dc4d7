/*
 * Integer range whose upper bound can only grow, printed as one number or as "min - max".
 */
package com.velbevik.model;

public final class RangeValue extends Record {
    private int max;
    private int min;

    public RangeValue(final int min, final int max) {
        super();
        this.min = min;
        this.max = max;
    }

    public final int getMin() {
        return this.min;
    }

    public final int getMax() {
        return this.max;
    }

    public final String toString() {
        // Equal bounds print once, e.g. 4 and 4 give "4"; after incrementMax they give "4 - 5".
        if (this.min == this.max) {
            return "" + this.min;
        }
        return String.format("%d - %d", this.min, this.max);
    }

    public final void incrementMax() {
        ++this.max;
    }
}
