package com.velbevik.ar.math;

import java.util.LinkedList;

/**
 * Keeps the last rotation matrices and combines them into their average, which steadies the
 * markers on screen.
 */
public final class MatrixCombiner {

	static final int HISTORY_SIZE = 10;

	private static final LinkedList<Matrix3> history = new LinkedList<Matrix3>();

	private MatrixCombiner() {
	}

	public static synchronized void add(Matrix3 matrix) {
		Matrix3 copy = new Matrix3();
		copy.set(matrix);
		history.addLast(copy);
		while (history.size() > HISTORY_SIZE) {
			history.removeFirst();
		}
	}

	public static synchronized Matrix3 combine() {
		Matrix3 result = new Matrix3();
		if (history.isEmpty()) {
			return result;
		}
		result.scale(0);
		for (Matrix3 m : history) {
			result.add(m);
		}
		result.scale(1.0f / history.size());
		return result;
	}

	public static synchronized void clear() {
		history.clear();
	}
}
