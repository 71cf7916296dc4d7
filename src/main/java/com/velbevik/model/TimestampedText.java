/*
 * Pairs a text with a long timestamp; no constructor sets either field.
 */
package com.velbevik.model;

public final class TimestampedText {
    public String text;
    public long timestamp;
}
