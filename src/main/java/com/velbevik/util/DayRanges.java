/*
 * Holds buildRanges output: runs of open days as start/end pairs, and lone open days.
 */
package com.velbevik.util;

import java.util.ArrayList;

final class DayRanges {
	final ArrayList<int[]> ranges;
	final ArrayList<Integer> singleDays;
	
	public DayRanges() {
		ranges = new ArrayList<int[]>();
		singleDays = new ArrayList<Integer>();
	}
}
