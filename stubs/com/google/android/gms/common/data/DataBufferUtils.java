/* Stand-in for Google Play services' DataBufferUtils (the client library is not served). */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

	private DataBufferUtils() {
	}

	/** Copies the items out of the buffer and releases it. */
	public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
		ArrayList<T> result = new ArrayList<T>(buffer.getCount());
		for (T item : buffer) {
			result.add(item);
		}
		buffer.release();
		return result;
	}
}
