/*
 * Pairs a name and a distance, tagged with an index fixed at construction; name and distance start
 * as null and 0.0 until set.
 */
package com.velbevik.model;

public final class NamedDistance {
    private int index;
    private String name;
    private double distance;

    public NamedDistance(final int index) {
        super();
        this.index = index;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final void setDistance(final double distance) {
        this.distance = distance;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }
}
