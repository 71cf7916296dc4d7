package com.velbevik.ar.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;

import com.velbevik.ar.math.Matrix3;
import com.velbevik.model.Poi;

/**
 * A place shown in the augmented view. updateDistance() places it around the user, in metres
 * east, up and south (x, y, z); update() turns it with the world-to-device rotation and projects
 * it onto the screen of the camera.
 */
public class MarkerView {

	static final float RADIUS = 24;

	public Poi poi;

	protected final String name;
	protected final double latitude;
	protected final double longitude;
	protected final int id;

	private float distance;
	private float bearing;
	private final float[] locationVector = new float[3];
	private boolean inView = false;
	private float screenX;
	private float screenY;
	protected final RectF bounds = new RectF();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MarkerView(String name, double latitude, double longitude, int id) {
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.id = id;
	}

	/**
	 * Distance and initial bearing from the user, and from them the marker's place around the user
	 * on flat ground.
	 */
	public void updateDistance(Location user) {
		if (user == null) {
			return;
		}
		float[] results = new float[2];
		Location.distanceBetween(user.getLatitude(), user.getLongitude(), latitude, longitude, results);
		distance = results[0];
		bearing = results[1];
		double rad = Math.toRadians(bearing);
		locationVector[0] = (float) (distance * Math.sin(rad));
		locationVector[1] = 0;
		locationVector[2] = (float) (-distance * Math.cos(rad));
	}

	public final float getDistance() {
		return distance;
	}

	public final float getBearing() {
		return bearing;
	}

	public final int getId() {
		return id;
	}

	/**
	 * Projects the marker on a screen of width × height whose camera sees fov degrees across. A
	 * marker behind the camera or off the screen is not in view.
	 */
	public void update(Matrix3 rotation, float width, float height, float fov) {
		float[] d = rotation.transform(locationVector);
		if (d[2] >= 0) {
			inView = false;
			return;
		}
		float focal = (float) ((width / 2) / Math.tan(Math.toRadians(fov / 2)));
		screenX = width / 2 + focal * d[0] / -d[2];
		screenY = height / 2 - focal * d[1] / -d[2];
		inView = screenX >= 0 && screenX <= width && screenY >= 0 && screenY <= height;
		bounds.set(screenX - RADIUS, screenY - RADIUS, screenX + RADIUS, screenY + RADIUS);
	}

	public final boolean isInView() {
		return inView;
	}

	public final float getScreenX() {
		return screenX;
	}

	public final float getScreenY() {
		return screenY;
	}

	public boolean containsPoint(float x, float y) {
		return inView && bounds.contains(x, y);
	}

	public void draw(Canvas canvas, boolean selected) {
		paint.setColor(selected ? Color.YELLOW : Color.WHITE);
		canvas.drawCircle(screenX, screenY, RADIUS, paint);
		if (name != null) {
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(name, screenX, bounds.bottom + paint.getTextSize(), paint);
		}
	}
}
