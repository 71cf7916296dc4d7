package com.velbevik.view;

import com.velbevik.model.Poi;

import java.util.Comparator;

/**
 * Orders places by the first day they are open (earliest first), then by distance (nearest
 * first); a place with no day or no distance (negative) comes after those that have one.
 */
public final class PoiComparator implements Comparator<Poi> {

	@Override
	public int compare(Poi a, Poi b) {
		if (a.visitDate != null && b.visitDate != null) {
			final int byDate = a.visitDate.compareTo(b.visitDate);
			if (byDate != 0)
				return byDate;
		} else if (a.visitDate != null || b.visitDate != null) {
			return a.visitDate != null ? -1 : 1;
		}
		if ((a.distance < 0) != (b.distance < 0))
			return a.distance < 0 ? 1 : -1;
		return Double.compare(a.distance, b.distance);
	}
}
