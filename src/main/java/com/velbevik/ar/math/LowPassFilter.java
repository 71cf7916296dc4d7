package com.velbevik.ar.math;

/**
 * Smooths sensor readings. A change smaller than low is taken as noise and barely followed, a
 * change larger than high is followed almost at once, and between the two the weight grows with
 * the change.
 */
public final class LowPassFilter {

	static final float ALPHA_STEADY = 0.001f;
	static final float ALPHA_MOVING = 0.6f;

	private LowPassFilter() {
	}

	/**
	 * Returns previous + alpha·(current − previous) per component, alpha chosen from the size of
	 * the change. A previous state of all zeros takes the reading as it is.
	 */
	public static float[] filter(float low, float high, float[] current, float[] previous) {
		if (current == null || previous == null || current.length != previous.length) {
			return current;
		}
		boolean empty = true;
		double change = 0;
		for (int i = 0; i < current.length; i++) {
			if (previous[i] != 0) {
				empty = false;
			}
			change += (current[i] - previous[i]) * (current[i] - previous[i]);
		}
		if (empty) {
			return current.clone();
		}
		change = Math.sqrt(change);
		float alpha;
		if (change < low) {
			alpha = ALPHA_STEADY;
		} else if (change >= high) {
			alpha = ALPHA_MOVING;
		} else {
			alpha = ALPHA_STEADY + (ALPHA_MOVING - ALPHA_STEADY) * (float) ((change - low) / (high - low));
		}
		float[] result = new float[current.length];
		for (int i = 0; i < current.length; i++) {
			result[i] = previous[i] + alpha * (current[i] - previous[i]);
		}
		return result;
	}
}
