/*
 * Stand-in for the map library's map view, under the name that the app's code gives it (the
 * library is not served; the renderer is not rebuilt): a plain layout that keeps the position
 * it shows, and places points on the screen with the Mercator projection of 256-pixel tiles
 * around its centre, and takes the room that its parent gives it. No map is drawn.
 */
package org.mapsforge.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.mapsforge.a.a.a_2;

public class h extends FrameLayout {

	private final b_2 position = new b_2(new a_2(0, 0), (byte) 2);

	public h(Context context) {
		this(context, null);
	}

	public h(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(242, 239, 233));
	}

	/** Takes all the room that its parent gives it, as a map does. */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(fill(widthSpec), fill(heightSpec));
	}

	private static int fill(int spec) {
		return MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY) : spec;
	}

	public b_2 getMapPosition() {
		return position;
	}

	/** The pixel of this view at which the point lies. */
	public void a(a_2 point, Point out) {
		double scale = 256.0 * Math.pow(2, position.b());
		a_2 center = position.a();
		out.x = (int) Math.round((x(point.getLongitude()) - x(center.getLongitude())) * scale + getWidth() / 2.0);
		out.y = (int) Math.round((y(point.getLatitude()) - y(center.getLatitude())) * scale + getHeight() / 2.0);
	}

	private static double x(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	private static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
