/*
 * Turns accelerometer and magnetometer readings into a world-aligned rotation matrix and azimuth,
 * and publishes them to the shared CompassState. onStart builds two fixed axis-correction
 * matrices, registers both sensors and asks for a location. onLocationResult turns that location
 * into a magnetic-declination rotation. Until a location has arrived, onSensorChanged does
 * nothing. After that, each event is low-pass filtered and passed through SensorManager's rotation
 * and remap calls, smoothed against the previous matrix, and multiplied by declination, axis and
 * optional landscape corrections. The result is transposed and fed to MatrixCombiner. An
 * AtomicBoolean lets only one event be processed at a time, and declinationMatrix is locked
 * whenever it is written or read.
 */
package com.velbevik.ar;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.Surface;

import com.velbevik.ar.math.LowPassFilter;
import com.velbevik.ar.math.Matrix3;
import com.velbevik.ar.math.MatrixCombiner;
import com.velbevik.ar.math.OrientationSmoother;
import com.velbevik.dao.services.LocationService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CompassActivity extends AbstractMtripActivity implements SensorEventListener {

	private final int updateIntervalMs = (1000 * 30);
	private final int minUpdateCount = 10;
	/**
	 * Last location accepted by onLocationResult; it is replaced only when a new fix differs from
	 * it.
	 */
	public Location location;
	/**
	 * True when the last magnetic field reading was out of range.
	 */
	protected boolean isShaking = false;

	/** Guards against processing sensor events concurrently. */
	private AtomicBoolean processing = new AtomicBoolean(false);

	/**
	 * Stays null until the first location arrives, and onSensorChanged ignores every event while
	 * it is null.
	 */
	private GeomagneticField geoField = null;
	/**
	 * Low-pass-filtered accelerometer vector; it is also the history the filter blends each new
	 * reading with.
	 */
	private float[] gravity = new float[3];
	/**
	 * Holds the filtered magnetic-field reading, not an acceleration, and is passed to
	 * getRotationMatrix as the geomagnetic vector.
	 */
	private float[] acceleration = new float[3];
	private Matrix3 rotationMatrix = new Matrix3();
	private Matrix3 declinationMatrix = new Matrix3();
	/**
	 * Previous smoothed rotation, blended into each new remapped matrix.
	 */
	private float[] smoothedMatrix = new float[9];
	private float[] remappedMatrix = new float[9];
	private Sensor accelSensor = null;
	private Sensor magnetSensor = null;
	private SensorManager sensorManager = null;
	private List<Sensor> sensorList = null;
	/**
	 * Scratch reference to the filter's output, copied into gravity or acceleration right after
	 * each call.
	 */
	private float[] filtered = new float[3];
	private float[] rotation = new float[9];
	private Matrix3 deviceMatrix = new Matrix3();
	/**
	 * Fixed rotation of -90 degrees about the X axis, filled in onStart.
	 */
	private Matrix3 axisMatrix = new Matrix3();
	/**
	 * Fixed rotation of -90 degrees about the Y axis, applied only when the display is rotated 90
	 * degrees.
	 */
	private Matrix3 landscapeMatrix = new Matrix3();

	@Override
	public final boolean shouldRegisterLocalReceiver() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clears the shared compass state so the next screen does not see stale markers or
		// matrices.
		CompassState.reset();
		// With processing null, a late sensor event fails the guard in onSensorChanged and is
		// skipped.
		this.processing = null;
		this.rotation = null;
		this.remappedMatrix = null;
		this.gravity = null;
		this.acceleration = null;
		this.deviceMatrix = null;
		this.rotationMatrix = null;
		this.axisMatrix = null;
		this.geoField = null;
		this.declinationMatrix = null;
		this.filtered = null;
		this.sensorManager = null;
		this.accelSensor = null;
		this.magnetSensor = null;
		if (this.sensorList != null) {
			this.sensorList = null;
		}
		this.landscapeMatrix = null;
		this.smoothedMatrix = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// -90 degrees in radians; its cosine is about 0 and its sine is -1, so both matrices below
		// are quarter-turn rotations.
		final float axisAdjustment = (float) Math.toRadians(-90);

		this.axisMatrix.set(1.0f, 0.0f, 0.0f, 0.0f, (float) Math.cos(axisAdjustment),
				-(float) Math.sin(axisAdjustment), 0.0f, (float) Math.sin(axisAdjustment),
				(float) Math.cos(axisAdjustment));

		this.landscapeMatrix.set((float) Math.cos(axisAdjustment), 0.0f, (float) Math.sin(axisAdjustment), 0.0f,
				1.0f, 0.0f, -(float) Math.sin(axisAdjustment), 0.0f, (float) Math.cos(axisAdjustment));

		/*
		 * 1 . Basic Setup
		 */
		try {
			this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
			// If a device has no sensor of a type, the field for it stays null.
			this.sensorList = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (this.sensorList.size() > 0) {
				this.accelSensor = this.sensorList.get(0);
			}
			this.sensorList = this.sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
			if (this.sensorList.size() > 0) {
				this.magnetSensor = this.sensorList.get(0);
			}
			// SENSOR_DELAY_GAME asks for fairly frequent updates, which keeps the overlay
			// responsive.
			this.sensorManager.registerListener(this, this.accelSensor, SensorManager.SENSOR_DELAY_GAME);
			this.sensorManager.registerListener(this, this.magnetSensor, SensorManager.SENSOR_DELAY_GAME);
		} catch (Exception e) {
			// On setup failure the listeners are removed and the manager dropped. Only if that
			// cleanup also throws is a location check requested.
			try {
				if (this.sensorManager != null) {
					this.sensorManager.unregisterListener(this, this.accelSensor);
					this.sensorManager.unregisterListener(this, this.magnetSensor);
					this.sensorManager = null;
				}
			} catch (Exception f) {
				// location check required
				this.onLocationCheckRequired();
			}
		}
		// The location is requested whether or not the sensors came up, because declination and
		// all sensor processing wait on it.
		LocationService.requestLocation(this, false, 3992);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Each unregister has its own try, so a manager already set to null by a failed
			// onStart does not stop the next step.
			this.sensorManager.unregisterListener(this, this.accelSensor);
		} catch (Exception e) { /* unchecked exception */
		}
		try {
			this.sensorManager.unregisterListener(this, this.magnetSensor);
		} catch (Exception e) { /* unchecked exception */
		}
		try {
			this.sensorManager = null;
		} catch (Exception e) { /* unchecked exception */
		}
	}

	@Override
	public void onLocationResult(int uid, int resultCode, Location received) {
		if (received != null) {
			/*
			 * Set the Declination matrix
			 */
			if (this.declinationMatrix != null) {
				// The magnetic model is rebuilt only for a new position or on the first fix, which
				// avoids recomputing it for repeated identical fixes.
				if (!GeoUtils.isSameLocation(received, this.location) || this.geoField == null) {
					this.location = received;
					CompassState.setLocation(this.location);
					this.geoField = new GeomagneticField((float) this.location.getLatitude(),
							(float) this.location.getLongitude(), (float) this.location.getAltitude(),
							System.currentTimeMillis());
					// Declination is negated and turned into radians; for example 10 degrees east
					// gives about -0.1745 rad, a rotation about Y that cancels it.
					float paramFloat = (float) Math.toRadians(-this.geoField.getDeclination());
					// Locked because onSensorChanged reads this matrix under the same lock while
					// multiplying.
					synchronized (this.declinationMatrix) {
						this.declinationMatrix.reset();
						this.declinationMatrix.set((float) Math.cos(paramFloat), 0.0f, (float) Math.sin(paramFloat),
								0.0f, 1.0f, 0.0f, -(float) Math.sin(paramFloat), 0.0f, (float) Math.cos(paramFloat));
					}
				}
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		try {
			// proceed only once a location is known
			if (!this.isFinishing() && this.geoField != null && this.processing != null) {
				// check if we're currently processing, if so, don't overflow it
				if (this.processing.compareAndSet(false, true)) {
					// Only ROTATION_90 counts as landscape; every other display rotation takes the
					// portrait path.
					boolean landscape = (this.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90);

					// Copied so that filtering never writes into the event's own array.
					float[] values = evt.values.clone();

					switch (evt.sensor.getType()) {
					case Sensor.TYPE_ACCELEROMETER:
						this.filtered = LowPassFilter.filter(0.5f, 1.0f, values, this.gravity);
						this.gravity[0] = this.filtered[0];
						this.gravity[1] = this.filtered[1];
						this.gravity[2] = this.filtered[2];
						OrientationSmoother.update(this.gravity);
						// In portrait the smoothed angle is shifted by -90; for example 30 becomes
						// -60. In landscape it is published unchanged.
						int adjustment = (!landscape ? -90 : 0);
						CompassState.setAzimuth(adjustment + OrientationSmoother.getAngle());
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						this.filtered = LowPassFilter.filter(2.0f, 4.0f, values, this.acceleration);
						this.acceleration[0] = this.filtered[0];
						this.acceleration[1] = this.filtered[1];
						this.acceleration[2] = this.filtered[2];
						// Magnitude of the filtered magnetic vector; for example (150, 150, 0)
						// gives about 212.
						double normOfG = Math.sqrt(this.acceleration[0] * this.acceleration[0]
								+ this.acceleration[1] * this.acceleration[1] + this.acceleration[2]
								* this.acceleration[2]);
						// skip readings whose magnitude is out of range
						if (normOfG < 0 || normOfG > 200) {
							// The lock must be released before returning, or every later event
							// would be dropped.
							this.isShaking = true;
							this.processing.set(false);
							return;
						}
						this.isShaking = false;
						break;
					}
					/*
					 * 2 . Get the Rotation Vectors
					 */
					SensorManager.getRotationMatrix(this.rotation, null, this.gravity, this.acceleration);
					/*
					 * 3 . Remap the Rotation Vectors
					 */
					if (landscape) {
						// Remaps the axes for the landscape display so the matrix follows the
						// screen's orientation.
						SensorManager.remapCoordinateSystem(this.rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z,
								this.remappedMatrix);
					} else {
						SensorManager.remapCoordinateSystem(this.rotation, SensorManager.AXIS_X, SensorManager.AXIS_Y,
								this.remappedMatrix);
					}
					// 4 . Smooth the Rotation Vectors
					float factor = 0.90f;
					float[] a = this.smoothedMatrix;
					float[] b = this.remappedMatrix;
					for (int i = 0; i < a.length; i++) {
						// Keeps 90% of the old value and 10% of the new; for example old 1.0 and
						// new 0.0 give 0.9.
						b[i] = b[i] + factor * (a[i] - b[i]);
					}
					// The smoothed result becomes the history for the next event.
					System.arraycopy(this.remappedMatrix, 0, this.smoothedMatrix, 0, this.smoothedMatrix.length);
					/*
					 * 5 . Matrices Transformations
					 */
					this.deviceMatrix.set(this.remappedMatrix[0], this.remappedMatrix[1], this.remappedMatrix[2],
							this.remappedMatrix[3], this.remappedMatrix[4], this.remappedMatrix[5],
							this.remappedMatrix[6], this.remappedMatrix[7], this.remappedMatrix[8]);
					// Builds the product declination × axis × device, with the landscape
					// correction appended last when the display is rotated.
					this.rotationMatrix.reset();
					synchronized (this.declinationMatrix) {
						this.rotationMatrix.multiply(this.declinationMatrix);
					}
					this.rotationMatrix.multiply(this.axisMatrix);
					this.rotationMatrix.multiply(this.deviceMatrix);
					if (landscape) {
						this.rotationMatrix.multiply(this.landscapeMatrix);
					}
					// invert the combined matrix in place
					Matrix3 inverse = this.rotationMatrix;
					float norm = inverse.norm();
					inverse.transpose();
					inverse.scale(1.0f / norm);
					CompassState.setRotation(this.rotationMatrix);

					MatrixCombiner.add(this.rotationMatrix);
					// The published matrix is MatrixCombiner's combination of the matrices added
					// so far, not just this event's matrix.
					CompassState.setMatrix(MatrixCombiner.combine());
					
					// we're done processing, unlock mutex
					this.processing.set(false);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

}
