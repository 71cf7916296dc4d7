/*
 * Low-pass filters accelerometer and magnetometer samples and turns them into an orientation. It
 * sends the azimuth in degrees plus the magnetic declination to a BearingListener, at most once
 * per 250 ms. Nothing is computed until setLocation supplies a location, which also builds the
 * GeomagneticField used for declination. start registers for both sensors; stop unregisters them
 * and nulls the buffers, listener and location, and since it also nulls sensorManager, a later
 * start does nothing.
 */
package com.velbevik.storage;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;

/**
 * Turns accelerometer and magnetometer readings into a compass bearing. The sensor fields are
 * held per instance, so stop() on one instance clears only its own.
 */
public final class BearingSensor implements SensorEventListener {
   /**
    * False when AppUtils.hasCompassAndLocation fails at construction; then no sensors are looked
    * up, start registers nothing and every event is ignored.
    */
   private boolean enabled;
   private int screenRotation;
   private SensorManager sensorManager;
   private Sensor accelerometer;
   private Sensor magnetometer;
   private BearingListener listener;
   private GeomagneticField geomagneticField;
   /**
    * Starts at construction time, so the first bearing can be sent only after 250 ms have passed.
    */
   long lastUpdate = System.currentTimeMillis();
   /**
    * Weight of each new sample: 0.111 of the new reading plus 0.889 of the previous filtered
    * value.
    */
   private float filterAlpha = 0.111F;

   /**
    * Static, so shared by all instances; it ends up referring to whichever buffer lowPassFilter
    * last returned.
    */
   private static float[] filteredValues = new float[3];
   private float[] accelerometerValues = new float[3];
   private float[] magnetometerValues = new float[3];
   private float lastBearing = 0.0F;
   private float[] rotationMatrix = new float[9];
   private float[] inclinationMatrix = new float[9];
   private float[] orientationValues = new float[3];
   /**
    * Set once both buffers hold a nonzero check value, and never cleared afterwards.
    */
   private boolean hasReadings = false;
   private Location location;

   public BearingSensor(BearingListener listener, int screenRotation, Context context) {
      this.enabled = AppUtils.hasCompassAndLocation(context);
      this.screenRotation = screenRotation;
      this.listener = listener;
      if (this.enabled) {
         // Context.SENSOR_SERVICE; sensor types 1 and 2 are Sensor.TYPE_ACCELEROMETER and
         // Sensor.TYPE_MAGNETIC_FIELD.
         sensorManager = (SensorManager)context.getSystemService("sensor");
         accelerometer = sensorManager.getDefaultSensor(1);
         magnetometer = sensorManager.getDefaultSensor(2);
      }
   }

   @Override
   public final void onSensorChanged(SensorEvent event) {
      try {
         // Events are dropped until a location is set, and while the listener reports suppression.
         if (this.enabled && this.location != null && !this.listener.isSuppressed()) {
            switch(event.sensor.getType()) {
            case 1:
               filteredValues = this.lowPassFilter(event.values, this.accelerometerValues);
               System.arraycopy(filteredValues, 0, this.accelerometerValues, 0, 3);
               if (this.magnetometerValues[0] != 0.0F) {
                  this.hasReadings = true;
               }
               break;
            case 2:
               filteredValues = this.lowPassFilter(event.values, this.magnetometerValues);
               System.arraycopy(filteredValues, 0, this.magnetometerValues, 0, 3);

               if (this.accelerometerValues[2] != 0.0F) {
                  this.hasReadings = true;
               }
            }

            // getRotationMatrix returns false when the matrix cannot be derived, for example in
            // free fall, and then nothing is sent.
            if (this.hasReadings && SensorManager.getRotationMatrix(this.rotationMatrix, this.inclinationMatrix, this.accelerometerValues, this.magnetometerValues)) {
               SensorManager.getOrientation(this.rotationMatrix, this.orientationValues);
               if (System.currentTimeMillis() - this.lastUpdate > 250L && this.hasReadings && this.enabled && !this.listener.isSuppressed()) {
                  this.lastUpdate = System.currentTimeMillis();
                  // Azimuth from radians to degrees, corrected by the magnetic declination
                  float azimuth = this.orientationValues[0] * 360.0F / 6.2831855F;
                  // Example: an azimuth of π/2 rad becomes 90°, and a declination of -3° gives
                  // 87°. The result is not wrapped into 0–360, so negative values pass through
                  // unchanged.
                  float bearing = azimuth + this.geomagneticField.getDeclination();
                  // Only rotation value 3 adjusts the bearing, by subtracting 90°; every other
                  // value leaves it as is.
                  if (this.screenRotation >= 0) {
                     switch(this.screenRotation) {
                     case 3:
                        bearing -= 90.0F;
                     }
                  }
                  // Stored so bearingTo can use the latest heading.
                  this.lastBearing = bearing;
                  this.listener.onBearingChanged(bearing);
               }
            }
         }
      } catch (Exception ex) {
         AppUtils.logException(ex, false);
      }

   }

   /**
    * Updates output in place and returns it. Example: previous 10 and input 19 give 0.111×19 +
    * 0.889×10 ≈ 11.0. Buffers start at zero, so early outputs climb gradually toward the real
    * readings.
    */
   private float[] lowPassFilter(float[] input, float[] output) {
      for(int i = 0; i < input.length; ++i) {
         output[i] = (float)((double)(input[i] * this.filterAlpha) + (1.0D - (double)this.filterAlpha) * (double)output[i]);
      }
      return output;
   }

   @Override
   public final void onAccuracyChanged(Sensor sensor, int accuracy) {
      sensor.getType();
   }

   public final float bearingTo(double latitude, double longitude) {
      return this.relativeBearingTo(latitude, longitude, this.lastBearing);
   }

   /**
    * Returns 0 when no location is set or the coordinates fail validation. Otherwise it returns
    * the given heading minus Location.bearingTo from the current location to the target; for
    * example, heading 90 and target bearing 45 give 45. The result is not normalised.
    */
   public final float relativeBearingTo(double latitude, double longitude, float lastBearing) {
      float b = 0.0F;
      if (this.location != null && GeoUtils.isValidCoordinate(latitude, longitude)) {
         Location destination = new Location("gps");
         destination.setLatitude(latitude);
         destination.setLongitude(longitude);
         b = lastBearing - this.location.bearingTo(destination);
      }
      return b;
   }

   public final void start() {
      if (sensorManager != null) {
         // Rate 1 is SensorManager.SENSOR_DELAY_GAME.
         sensorManager.registerListener(this, accelerometer, 1);
         sensorManager.registerListener(this, magnetometer, 1);
      }
   }

   public final void stop() {
      if (sensorManager != null) {
         sensorManager.unregisterListener(this, accelerometer);
         sensorManager.unregisterListener(this, magnetometer);
         sensorManager = null;
      }
      accelerometer = null;
      magnetometer = null;
      this.accelerometerValues = null;
      this.magnetometerValues = null;
      this.rotationMatrix = null;
      this.inclinationMatrix = null;
      this.orientationValues = null;
      this.location = null;
      this.listener = null;
      this.geomagneticField = null;
   }

   public final void setLocation(Location location) {
      // The GeomagneticField is rebuilt only when the location changes; passing null clears the
      // location but keeps the previous field.
      if (! GeoUtils.isSameLocation(this.location, location)) {
         this.location = location;
         if (this.location != null) {
            this.geomagneticField = new GeomagneticField((float)location.getLatitude(), (float)location.getLongitude(), (float)location.getAltitude(), System.currentTimeMillis());
         }
      }

   }
}
