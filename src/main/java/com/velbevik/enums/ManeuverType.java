package com.velbevik.enums;

/**
 * The step of a route instruction: on foot (head, continue, turns) or on the metro.
 */
public enum ManeuverType {
    HEAD,
    CONTINUE,
    LEFT,
    RIGHT,
    SLIGHT_LEFT,
    SLIGHT_RIGHT,
    TAKEMETRO,
    ENTER,
    EXIT,
    STOP,
    TRANSIT
}
