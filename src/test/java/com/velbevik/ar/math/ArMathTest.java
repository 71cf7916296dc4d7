/*
 * Plain JUnit checks of the compass math helpers, run with no Android runtime: the order of
 * Matrix3 products and the inverse of a rotation, MatrixCombiner's averaging over its history,
 * LowPassFilter's two thresholds, and OrientationSmoother's averaging of angles on the circle.
 * MatrixCombiner and OrientationSmoother keep static state, so their tests clear or reset them
 * first.
 */
package com.velbevik.ar.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArMathTest {

	private static Matrix3 matrix(float... v) {
		Matrix3 m = new Matrix3();
		m.set(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
		return m;
	}

	/** multiply() is this × other, so the order of the compass's rotations counts. */
	@Test
	public void multiplyKeepsOrder() {
		// Worked numbers: a times b gives a first row of (1·1 + 2·3, 2, 0) = (7, 2, 0) and a
		// second row of (3, 1, 0). The reverse product b times a would leave the first row as (1,
		// 2, 0), so the 7 shows which order was used.
		Matrix3 a = matrix(1, 2, 0, 0, 1, 0, 0, 0, 1);
		a.multiply(matrix(1, 0, 0, 3, 1, 0, 0, 0, 1));
		assertEquals(7, a.get(0, 0), 1e-6);
		assertEquals(2, a.get(0, 1), 1e-6);
		assertEquals(3, a.get(1, 0), 1e-6);
	}

	/** The compass inverts its rotation as transpose / determinant: the product is the identity. */
	@Test
	public void transposeOverDeterminantInvertsRotation() {
		double t = Math.toRadians(-30);
		// This builds a y rotation of -30 degrees, then multiplies by a 90 degree turn about x.
		// Their product is still a rotation, so norm() is asserted to be 1 and scaling by its
		// inverse leaves the plain transpose.
		Matrix3 r = matrix((float) Math.cos(t), 0, (float) Math.sin(t), 0, 1, 0, -(float) Math.sin(t), 0, (float) Math.cos(t));
		r.multiply(matrix(1, 0, 0, 0, 0, 1, 0, -1, 0));
		assertEquals(1, r.norm(), 1e-5);
		Matrix3 inverse = new Matrix3();
		inverse.set(r);
		inverse.transpose();
		inverse.scale(1 / r.norm());
		r.multiply(inverse);
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				assertEquals(i == j ? 1 : 0, r.get(i, j), 1e-5);
			}
		}
	}

	@Test
	public void combinerAveragesTheLastMatrices() {
		MatrixCombiner.clear();
		// The average of 2 and 0 is 1. Adding HISTORY_SIZE matrices of 4 then pushes both earlier
		// entries out, so the result is 4 only if old entries drop out of the history.
		MatrixCombiner.add(matrix(2, 0, 0, 0, 2, 0, 0, 0, 2));
		MatrixCombiner.add(matrix(0, 0, 0, 0, 0, 0, 0, 0, 0));
		assertEquals(1, MatrixCombiner.combine().get(1, 1), 1e-6);
		for (int i = 0; i < MatrixCombiner.HISTORY_SIZE; i++) {
			MatrixCombiner.add(matrix(4, 0, 0, 0, 4, 0, 0, 0, 4));
		}
		assertEquals(4, MatrixCombiner.combine().get(2, 2), 1e-6);
	}

	/** Jitter below low barely moves the output, a jump above high is mostly followed. */
	@Test
	public void lowPassFollowsBigChangesOnly() {
		float[] state = { 0, 9.8f, 0 };
		// The state starts as (0, 9.8, 0). A change of 0.2 is below low (0.5), and a change of 5
		// is above high (1.0). With an all-zero state, the third call returns its input unchanged.
		float[] jitter = LowPassFilter.filter(0.5f, 1.0f, new float[] { 0.2f, 9.8f, 0 }, state);
		assertTrue(jitter[0] < 0.01f);
		float[] jump = LowPassFilter.filter(0.5f, 1.0f, new float[] { 5, 9.8f, 0 }, state);
		assertTrue(jump[0] >= 2.5f && jump[0] < 5);
		float[] first = LowPassFilter.filter(0.5f, 1.0f, new float[] { 1, 2, 3 }, new float[3]);
		assertEquals(3, first[2], 0);
	}

	/** Angles are averaged on the circle: 179 and -179 give 180, not 0. */
	@Test
	public void smootherAveragesAcrossTheWrap() {
		OrientationSmoother.reset();
		// The two vectors point just above and just below the negative x axis, at about +179 and
		// -179 degrees. Their circular mean is 180, while a plain average of the two angles would
		// give 0.
		OrientationSmoother.update(new float[] { -1, 0.01745f, 0 });
		OrientationSmoother.update(new float[] { -1, -0.01745f, 0 });
		assertEquals(180, Math.abs(OrientationSmoother.getAngle()), 0.01);
	}
}
