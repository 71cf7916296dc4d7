/*
 * Adapts a Google Maps Marker into an SKAnnotation with the given unique ID, copying the marker's
 * latitude and longitude into an SKCoordinate; a null position leaves the location unset.
 * Selection, highlight and favorite flags start false.
 */
package com.velbevik.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;

public final class MarkerAnnotation extends SKAnnotation {
    public boolean isSelected;
    public boolean isHighlighted;
    public boolean isFavorite;

    public MarkerAnnotation(final Marker marker, final int uniqueID) {
        super(uniqueID);
        this.isHighlighted = false;
        this.isSelected = false;
        this.isFavorite = false;
        final LatLng position = marker.getPosition();
        if (position != null) {
            final SKCoordinate skCoordinate = new SKCoordinate();
            skCoordinate.setLatitude(position.latitude);
            skCoordinate.setLongitude(position.longitude);
            this.setLocation(skCoordinate);
        }
    }

    public final boolean equals(final Object o) {
        boolean equal = false;
        if (o instanceof MarkerAnnotation) {
            final MarkerAnnotation other = (MarkerAnnotation)o;
            // Equality needs the same unique ID and the same favorite flag; selection and
            // highlight are ignored.
            if (this.getUniqueID() == other.getUniqueID() && this.isFavorite == other.isFavorite) {
                equal = true;
            }
        }
        return equal;
    }
}
