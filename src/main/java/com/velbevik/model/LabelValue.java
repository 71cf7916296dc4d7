/*
 * Plain holder pairing a name with a string value.
 */
package com.velbevik.model;

public final class LabelValue {
    public String value;
    public String name;
}
