package com.velbevik.view.fragment.map;

/**
 * Marker interface for fragments and activities that host the map.
 */
public interface MapHost {
}
