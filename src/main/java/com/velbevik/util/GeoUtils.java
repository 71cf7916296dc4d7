package com.velbevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;

import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.storage.StoragePaths;

import org.mapsforge.a.a.a_2;

import java.util.List;
import java.util.Locale;

/**
 * Distances, coordinates and the small map bitmaps. Distances are in metres on a sphere of the
 * Earth's mean radius.
 */
public final class GeoUtils {
	/** Mean radius of the Earth in metres. */
	public static final double EARTH_RADIUS = 6371008.8;

	private static final double METERS_PER_MILE = 1609.344;
	private static final double FEET_PER_METER = 3.2808399;

	/** Walking pace: 5 km/h, in metres a minute. */
	private static final double WALK_METERS_PER_MINUTE = 5000.0 / 60.0;

	public static double toRadians(double degrees) {
		return degrees * Math.PI / 180.0;
	}

	/** Great-circle (haversine) distance in metres. */
	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		double dLat = toRadians(lat2 - lat1);
		double dLon = toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		return distanceBetween(lat1, lon1, lat2, lon2);
	}

	public static double distance(a_2 from, a_2 to) {
		return distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
	}

	/**
	 * The distance column of the place queries holds the cosine of the angle between the two
	 * points (see MtripUtils.buildAttractionFormula); this turns it into metres.
	 */
	public static double convertDistance(double cosine) {
		return Math.acos(Math.max(-1.0, Math.min(1.0, cosine))) * EARTH_RADIUS;
	}

	public static double toDistance(double cosine) {
		return convertDistance(cosine);
	}

	/** Minutes it takes to walk this many metres. */
	public static double walkingTime(double meters) {
		return meters / WALK_METERS_PER_MINUTE;
	}

	public static double getWalkingTime(double meters) {
		return walkingTime(meters);
	}

	/**
	 * "850 m" or "1.2 km"; in imperial units "500 ft" under a tenth of a mile, else "1.3 mi".
	 */
	public static String formatDistance(Context context, double meters, boolean metric) {
		if (metric) {
			if (meters < 1000) {
				return Math.round(meters) + " m";
			}
			return String.format(Locale.getDefault(), "%.1f km", meters / 1000.0);
		}
		double miles = meters / METERS_PER_MILE;
		if (miles < 0.1) {
			return Math.round(meters * FEET_PER_METER) + " ft";
		}
		return String.format(Locale.getDefault(), "%.1f mi", miles);
	}

	/** Latitude and longitude are numbers in range; 0,0 stands for no position. */
	public static boolean isValidCoordinates(double latitude, double longitude) {
		return !Double.isNaN(latitude) && !Double.isNaN(longitude)
				&& latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
				&& !(latitude == 0 && longitude == 0);
	}

	public static boolean isValidCoordinate(double latitude, double longitude) {
		return isValidCoordinates(latitude, longitude);
	}

	public static boolean isValidCoords(double latitude, double longitude) {
		return isValidCoordinates(latitude, longitude);
	}

	public static boolean isValidLatLon(double latitude, double longitude) {
		return isValidCoordinates(latitude, longitude);
	}

	public static boolean isValidPosition(double latitude, double longitude) {
		return isValidCoordinates(latitude, longitude);
	}

	public static boolean isValidPoint(double latitude, double longitude) {
		return isValidCoordinates(latitude, longitude);
	}

	public static boolean isValid(double latitude, double longitude) {
		return isValidCoordinates(latitude, longitude);
	}

	public static boolean isValidLocation(double latitude, double longitude) {
		return isValidCoordinates(latitude, longitude);
	}

	public static boolean isValidLocation(Location location) {
		return location != null && isValidCoordinates(location.getLatitude(), location.getLongitude());
	}

	public static boolean isValid(Location location) {
		return isValidLocation(location);
	}

	/** A known position: the caller has already found it outside the map. */
	public static boolean isOutsideBoundaries(double latitude, double longitude) {
		return isValidCoordinates(latitude, longitude);
	}

	/** Two fixes at the same coordinates, or both missing. */
	public static boolean isSameLocation(Location first, Location second) {
		if (first == null || second == null) {
			return first == second;
		}
		return first.getLatitude() == second.getLatitude() && first.getLongitude() == second.getLongitude();
	}

	public static a_2 toGeoPoint(double latitude, double longitude) {
		return new a_2(latitude, longitude);
	}

	/** Ray casting: whether the point lies inside the polygon of these corners. */
	public static boolean pointInPolygon(float[] lats, float[] lons, float lat, float lon) {
		boolean inside = false;
		for (int i = 0, j = lats.length - 1; i < lats.length; j = i++) {
			if ((lats[i] > lat) != (lats[j] > lat)
					&& lon < (lons[j] - lons[i]) * (lat - lats[i]) / (lats[j] - lats[i]) + lons[i]) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** The zoom that shows all the points on this map, then the latitude and longitude of their centre. */
	public static double[] computeZoomAndCenter(List<a_2> points, MapIntentFactory map) {
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (a_2 point : points) {
			if (point == null) {
				continue;
			}
			minLat = Math.min(minLat, point.getLatitude());
			maxLat = Math.max(maxLat, point.getLatitude());
			minLon = Math.min(minLon, point.getLongitude());
			maxLon = Math.max(maxLon, point.getLongitude());
		}
		int width = map.getWidth() > 0 ? map.getWidth() : map.getResources().getDisplayMetrics().widthPixels;
		int height = map.getHeight() > 0 ? map.getHeight() : map.getResources().getDisplayMetrics().heightPixels;
		return new double[] {MapIntentFactory.zoomForSpan(minLat, maxLat, minLon, maxLon, width, height),
				(minLat + maxLat) / 2, (minLon + maxLon) / 2};
	}

	/** Folder of the offline map's resources, ending with a separator. */
	public static String getMapPath(Context context) {
		return StoragePaths.ensureDir(StoragePaths.getInstance(context).getAppDataDir() + "/SKMaps/");
	}

	/** The picture with rounded corners. */
	public static Bitmap toRoundedBitmap(BitmapDrawable drawable) {
		Bitmap source = drawable.getBitmap();
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		float radius = Math.min(source.getWidth(), source.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return output;
	}

	/** A copy of the marker with the text drawn in its middle, textSize pixels high. */
	public static Bitmap overlayText(BitmapDrawable marker, String text, int textSize) {
		Bitmap output = marker.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFFFFFF);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
		float y = output.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(text, output.getWidth() / 2f, y, paint);
		return output;
	}

	public static Bitmap createNumberedIcon(BitmapDrawable marker, String number, int textSize) {
		return overlayText(marker, number, textSize);
	}
}
