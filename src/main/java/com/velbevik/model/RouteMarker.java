/*
 * Record whose equality requires another RouteMarker with the same id; hashCode remains Record's
 * id.
 */
package com.velbevik.model;

/**
 * Marker record compared by id.
 */
public final class RouteMarker extends Record
{
    @Override
    public final boolean equals(Object object)
    {
        if (!(object instanceof RouteMarker))
            return false;

        return this.id == ((RouteMarker)object).id;
    }
}
