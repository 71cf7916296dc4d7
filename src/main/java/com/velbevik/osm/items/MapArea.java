/*
 * Describes a latitude/longitude box, optionally narrowed by a polygon given as parallel float
 * arrays, plus display flags and ordering fields. Point tests come in three strengths:
 * containsCoords checks the box and then the polygon, containsPrecise checks only the polygon, and
 * containsLocation checks only the box with inclusive edges. The centre is computed lazily from
 * the box and cached, and the label falls back to the name.
 */
package com.velbevik.osm.items;

import android.location.Location;

import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;

import java.io.Serializable;

public final class MapArea implements Serializable {
  /**
   * Bounds stay 0, so getCenter returns null and containsCoords rejects every point until they are
   * set.
   */
  public MapArea() {
    hidden = false;
    disabled = false;
    visible = true;
  }

  public MapArea(double minLat, double maxLat, double minLon, double maxLon) {
    hidden = false;
    disabled = false;
    visible = true;
    this.minLat = minLat;
    this.maxLat = maxLat;
    this.minLon = minLon;
    this.maxLon = maxLon;
  }

  /**
   * Computes the box midpoint once and caches it: latitude 10..20 and longitude 30..40 give 15,
   * 35. If min is not below max on either axis, the result is null, and a cached centre does not
   * follow later bound changes.
   */
  public final org.mapsforge.a.a.a_2 getCenter() {
    if(center == null) {
      if(minLat < maxLat && minLon < maxLon)
        center = new org.mapsforge.a.a.a_2((minLat + (maxLat - minLat) / 2D), minLon + (maxLon - minLon) / 2D);
    }
    return center;
  }

  public final void setCenter(org.mapsforge.a.a.a_2 center) {
    this.center = center;
  }

  public final boolean containsPoint(org.mapsforge.a.a.a_2 point) {
	if(point == null) {
        return false;
	}
    return containsCoords(point.getLatitude(), point.getLongitude());
  }

  public final boolean containsCoords(double lat, double lon) {
	    boolean contains = false;
	      if (GeoUtils.isValidLatLon(lat, lon)) {
	    	  // Minimum edges are excluded and maximum edges included: with minLat 10 and maxLat
	    	  // 20, latitude 10 fails and 20 passes.
	    	  contains = (lat > minLat && lat <= maxLat) && (lon > minLon && lon <= maxLon);
		      if (contains && polygonLats != null && polygonLons != null) {
		        contains = GeoUtils.pointInPolygon(polygonLats, polygonLons, (float) lat, (float) lon);
		      }
	      }
	    return contains;
  }

  /**
   * The box bounds are not consulted, so without a polygon any point passing isValidLatLon counts
   * as inside.
   */
  public final boolean containsPrecise(org.mapsforge.a.a.a_2 point) {
    return point != null &&
           GeoUtils.isValidLatLon(point.getLatitude(), point.getLongitude()) &&
           (!hasPolygon() || GeoUtils.pointInPolygon(polygonLats, polygonLons, (float) point.getLatitude(), (float) point.getLongitude()));
  }

  public final boolean hasPolygon() {
    return polygonLats != null && polygonLons != null;
  }

  public final boolean equals(Object area) {
	  return area instanceof MapArea && ((MapArea)area).id == id;
  }

  public final String toString() {
    return String.valueOf(minLat) + " latmax " + String.valueOf(maxLat) + " lonmin " +
           String.valueOf(minLon) + " lonmax " + String.valueOf(maxLon);
  }

  public final String getLabel() {
    if(AppUtils.isBlankString(label)) {
      label = name;
    }
    return label;
  }

  public final void setLabel(String label) {
    this.label = label;
  }

  public final boolean containsLocation(Location location) {
    return location != null && minLat <= location.getLatitude() && maxLat >= location.getLatitude()
           && minLon <= location.getLongitude() && maxLon >= location.getLongitude();
  }

  public int id;
  public String name;
  private String label;
  private org.mapsforge.a.a.a_2 center;
  public double minLat;
  public double maxLat;
  public double minLon;
  public double maxLon;
  public int level;
  public float polygonLats[];
  public float polygonLons[];
  public int markerType;
  public boolean hidden;
  public boolean disabled;
  public boolean visible;
  public int rowIndex;
  public int order;
}
