package com.velbevik.ar.math;

/**
 * Turns the filtered gravity vector into the roll of the screen, in degrees, averaged over the
 * last readings: 90 when the device stands upright in portrait, 0 when it lies on its right
 * side.
 */
public final class OrientationSmoother {

	static final int SIZE = 10;

	private static final float[] angles = new float[SIZE];
	private static int count = 0;
	private static int next = 0;

	private OrientationSmoother() {
	}

	public static synchronized void update(float[] gravity) {
		angles[next] = (float) Math.toDegrees(Math.atan2(gravity[1], gravity[0]));
		next = (next + 1) % SIZE;
		if (count < SIZE) {
			count++;
		}
	}

	/**
	 * The mean of the stored angles, taken on the circle so that 179 and -179 give 180.
	 */
	public static synchronized float getAngle() {
		if (count == 0) {
			return 0;
		}
		double x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			x += Math.cos(Math.toRadians(angles[i]));
			y += Math.sin(Math.toRadians(angles[i]));
		}
		return (float) Math.toDegrees(Math.atan2(y, x));
	}

	public static synchronized void reset() {
		count = 0;
		next = 0;
	}
}
