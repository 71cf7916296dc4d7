package com.velbevik.ar.math;

/**
 * A 3x3 matrix of floats in row order, as the compass builds its rotations with it. reset() makes
 * it the identity, multiply() multiplies it on the right by another matrix.
 */
public final class Matrix3 {

	private final float[] m = new float[9];

	public Matrix3() {
		reset();
	}

	public final void set(float a1, float a2, float a3, float b1, float b2, float b3, float c1, float c2, float c3) {
		m[0] = a1; m[1] = a2; m[2] = a3;
		m[3] = b1; m[4] = b2; m[5] = b3;
		m[6] = c1; m[7] = c2; m[8] = c3;
	}

	public final void set(Matrix3 other) {
		System.arraycopy(other.m, 0, m, 0, 9);
	}

	public final float get(int row, int col) {
		return m[row * 3 + col];
	}

	public final void reset() {
		set(1, 0, 0, 0, 1, 0, 0, 0, 1);
	}

	/**
	 * this = this × other.
	 */
	public final void multiply(Matrix3 other) {
		float[] r = new float[9];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				r[row * 3 + col] = m[row * 3] * other.m[col] + m[row * 3 + 1] * other.m[3 + col]
						+ m[row * 3 + 2] * other.m[6 + col];
			}
		}
		System.arraycopy(r, 0, m, 0, 9);
	}

	/**
	 * The determinant, 1 for a rotation.
	 */
	public final float norm() {
		return m[0] * (m[4] * m[8] - m[5] * m[7]) - m[1] * (m[3] * m[8] - m[5] * m[6])
				+ m[2] * (m[3] * m[7] - m[4] * m[6]);
	}

	public final void transpose() {
		float t = m[1]; m[1] = m[3]; m[3] = t;
		t = m[2]; m[2] = m[6]; m[6] = t;
		t = m[5]; m[5] = m[7]; m[7] = t;
	}

	public final void scale(float factor) {
		for (int i = 0; i < 9; i++) {
			m[i] *= factor;
		}
	}

	public final void add(Matrix3 other) {
		for (int i = 0; i < 9; i++) {
			m[i] += other.m[i];
		}
	}

	/**
	 * Returns this × v as a new vector.
	 */
	public final float[] transform(float[] v) {
		return new float[] { m[0] * v[0] + m[1] * v[1] + m[2] * v[2], m[3] * v[0] + m[4] * v[1] + m[5] * v[2],
				m[6] * v[0] + m[7] * v[1] + m[8] * v[2] };
	}
}
