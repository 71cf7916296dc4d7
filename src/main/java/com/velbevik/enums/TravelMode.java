package com.velbevik.enums;

/**
 * How a route instruction is travelled: on foot along streets, or by metro between stations.
 */
public enum TravelMode {
    WALK,
    METRO
}
