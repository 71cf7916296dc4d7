/*
 * HashMap whose get returns 2.5 instead of null for an absent or null-valued key; stored values
 * must be Float.
 */
package com.velbevik.model;

import java.util.HashMap;

public final class FloatMap extends HashMap {
    private final float defaultValue = 2.5f;

    public Object get(final Object o) {
        return this.getFloat(o);
    }

    public Float getFloat(final Object o) {
        final Float value = (Float)super.get(o);
        if (value == null) {
            return this.defaultValue;
        }
        return value;
    }
}
