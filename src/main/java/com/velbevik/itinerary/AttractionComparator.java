/*
 * Orders Poi objects by two keys, the double scale and the int status, and returns the value field
 * of a ComparisonResult constant, so the sign convention follows that enum. A null goes against a
 * non-null first. An object at least as high on both keys gets NSOrderedAscending outright, and a
 * scale lead of 2.0 or more decides next. Otherwise the sortMode given at construction weighs the
 * scale lead against the status gap, measured against itemCount.
 */
package com.velbevik.itinerary;

import com.velbevik.enums.ComparisonResult;
import com.velbevik.model.Poi;

import java.util.Comparator;

final class AttractionComparator implements Comparator {
	// A T T R I B U T E S ---------------------------------------
	final ItineraryBuilder owner;
	private String sortMode;
	/**
	 * In "top" itemCount scales the status thresholds, and in "popular" it is the divisor; zero
	 * there makes the integer division throw ArithmeticException.
	 */
	private int itemCount;
	
	// C O N S T R U C T O R -------------------------------------
	AttractionComparator(final ItineraryBuilder owner, final String sort, final int itemCount) {
		this.owner = owner;
		this.sortMode = sort;
		this.itemCount = itemCount;
	}

	// M E T H O D S ---------------------------------------------	
	@Override
	public final int compare(final Object o1, final Object o2) {
		final Poi obj1 = (Poi) o1;
		final Poi obj2 = (Poi) o2;
		
		if (obj1 == null && obj2 == null) {
			return ComparisonResult.NSOrderedSame.value;
		} else if (obj2 == null && obj1 != null) {
			return ComparisonResult.NSOrderedDescending.value;
		} else if (obj1 == null && obj2 != null) {
			return ComparisonResult.NSOrderedAscending.value;
		}
		final int s1 = obj1.status;
		final double p1 = obj1.scale;
		final int s2 = obj2.status;
		final double p2 = obj2.scale;
		
		if (p1 == p2 && s1 == s2) {
			return ComparisonResult.NSOrderedSame.value;
		}
		// Equal pairs have already returned, so these two checks settle every case where one
		// object is at least as high on both keys. What remains is strictly mixed: one object has
		// the higher scale and the lower status.
		if (p1 >= p2 && s1 >= s2) {
			return ComparisonResult.NSOrderedAscending.value;
		}
		if (p2 >= p1 && s2 >= s1) {
			return ComparisonResult.NSOrderedDescending.value;
		}
		
		// Consider preferences when one object ranks better in one category but worse in the other.
		// There is a difference threshold to determine when one factor takes precedence over the other.
		if (p2 >= p1 + 2.0) {
			return ComparisonResult.NSOrderedDescending.value;
		}
		if (p1 >= p2 + 2.0) {
			return ComparisonResult.NSOrderedAscending.value;
		}
		// Only reached with a scale gap under 2.0 and opposite status order; a null or
		// unrecognised sortMode falls through to the final NSOrderedAscending.
		if (sortMode != null) {
			if (p1 > p2 && s1 < s2) {
				// Worked example with itemCount 20: scales 4.5 and 4.0, statuses 3 and 10. The gap
				// 0.5 is under 1.0, so the limit is 0.35 * 20 = 7, and 10 - 3 = 7 is not below it,
				// giving NSOrderedDescending.
				if (sortMode.equalsIgnoreCase("top")) {
					if (p1 - p2 < 1.0) {
						if (s2 - s1 < 0.35 * itemCount) {
							return ComparisonResult.NSOrderedAscending.value;
						}
						return ComparisonResult.NSOrderedDescending.value;
					} else if (p1 - p2 < 2.0) {
						if (s2 - s1 < 0.40 * itemCount) {
							return ComparisonResult.NSOrderedAscending.value;
						}
						return ComparisonResult.NSOrderedDescending.value;
					} else if (p1 - p2 < 3.0) {
						if (s2 - s1 < 0.44999999999999996 * itemCount) {
							return ComparisonResult.NSOrderedAscending.value;
						}
						return ComparisonResult.NSOrderedDescending.value;
					} else if (p1 - p2 < 4.0) {
						if (s2 - s1 < 0.50 * itemCount) {
							return ComparisonResult.NSOrderedAscending.value;
						}
						return ComparisonResult.NSOrderedDescending.value;
					}
					if (s2 - s1 < 0.55 * itemCount) {
						return ComparisonResult.NSOrderedAscending.value;
					}
					return ComparisonResult.NSOrderedDescending.value;
				} else if (sortMode.equalsIgnoreCase("popular")) {
					// (s2 - s1) / itemCount is integer division: a status gap of 7 with itemCount
					// 20 gives 0, so any positive scale lead returns NSOrderedAscending.
					if (p1 - p2 > (s2 - s1) / itemCount) {
						return ComparisonResult.NSOrderedAscending.value;
					}
					return ComparisonResult.NSOrderedDescending.value;
				} else if (sortMode.equalsIgnoreCase("alternative")) {
					// Either a scale lead over 1.0 or a status gap under 10 is enough for
					// NSOrderedAscending.
					if (p1 - p2 > 1.0 || s2 - s1 < 10) {
						return ComparisonResult.NSOrderedAscending.value;
					}
					return ComparisonResult.NSOrderedDescending.value;
				} 
			}
			// Mirrors the block above with obj1 and obj2 swapped, so each result is inverted.
			if (p2 > p1 && s2 < s1) {
				if (sortMode.equalsIgnoreCase("top")) {
					if (p2 - p1 < 1.0) {
						if (s1 - s2 < 0.35 * itemCount) {
							return ComparisonResult.NSOrderedDescending.value;
						}
						return ComparisonResult.NSOrderedAscending.value;
					} else if (p2 - p1 < 2.0) {
						if (s1 - s2 < 0.40 * itemCount) {
							return ComparisonResult.NSOrderedDescending.value;
						}
						return ComparisonResult.NSOrderedAscending.value;
					} else if (p2 - p1 < 3.0) {
						if (s1 - s2 < 0.44999999999999996 * itemCount) {
							return ComparisonResult.NSOrderedDescending.value;
						}
						return ComparisonResult.NSOrderedAscending.value;
					} else if (p2 - p1 < 4.0) {
						if (s1 - s2 < 0.50 * itemCount) {
							return ComparisonResult.NSOrderedDescending.value;
						}
						return ComparisonResult.NSOrderedAscending.value;
					}
					if (s1 - s2 < 0.55 * itemCount) {
						return ComparisonResult.NSOrderedDescending.value;
					}
					return ComparisonResult.NSOrderedAscending.value;
				} else if (sortMode.equalsIgnoreCase("popular")) {
					if (p2 - p1 > (s1 - s2) / itemCount) {
						return ComparisonResult.NSOrderedDescending.value;
					}
					return ComparisonResult.NSOrderedAscending.value;
				} else if (sortMode.equalsIgnoreCase("alternative")) {
					if (p2 - p1 > 1.0 || s1 - s2 < 10) {
						return ComparisonResult.NSOrderedDescending.value;
					}
					return ComparisonResult.NSOrderedAscending.value;
				}
			}
		}		
		// Reached only when sortMode is null or matches none of the three modes.
		return ComparisonResult.NSOrderedAscending.value;
	}
}
