/*
 * HashMap whose get returns 0 instead of null for an absent or null-valued key; values must be
 * Integer.
 */
package com.velbevik.model;

import java.util.HashMap;

public final class IntMap extends HashMap {
    public Object get(final Object o) {
        return this.getInteger(o);
    }

    public Integer getInteger(final Object o) {
        final Integer value = (Integer)super.get(o);
        if (value == null) {
            return 0;
        }
        return value;
    }
}
