/*
 * HashMap whose get returns 0.0 instead of null for an absent or null-valued key; stored values
 * must be Double.
 */
package com.velbevik.model;

import java.util.HashMap;

public final class DoubleMap extends HashMap {
    public Object get(final Object o) {
        return this.getDouble(o);
    }

    public Double getDouble(final Object o) {
        final Double value = (Double)super.get(o);
        if (value == null) {
            return 0.0;
        }
        return value;
    }
}
