package com.velbevik.enums;

/**
 * The results of a comparison, with the values that compareTo gives for them.
 */
public enum ComparisonResult {
    NSOrderedAscending(-1),
    NSOrderedSame(0),
    NSOrderedDescending(1);

    public final int value;

    ComparisonResult(int value) {
        this.value = value;
    }
}
