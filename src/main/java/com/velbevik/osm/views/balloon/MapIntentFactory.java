package com.velbevik.osm.views.balloon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.map.MtripMap;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;
import org.mapsforge.android.maps.b_2;
import org.mapsforge.android.maps.h;

/**
 * The offline map of the guide's places, over the mapsforge view. It keeps the places shown
 * (itemOverlay, filled by LoadItemsTask from the guide around the map centre), the selected place
 * with its balloon, and the user's position; it centres and zooms the map on what is shown.
 */
public class MapIntentFactory extends h implements MtripMap {

	public static final byte MIN_ZOOM = 3;
	public static final byte MAX_ZOOM = 18;
	static final int TILE_SIZE = 256;

	final AttractionDao dataSource;
	MapViewListener listener;
	/** The places shown on the map. */
	final ItemOverlay itemOverlay;
	/** The overlay LoadItemsTask fills: the places overlay itself. */
	final ItemOverlay itemCache;
	MapItem selectedItem;
	/** Where the selected place's balloon was last drawn on the map. */
	final Rect balloonBounds = new Rect();
	MapItem userItem;
	/** The user's last reported position, or null. */
	Location myLocation;
	/** The balloon of the selected place, or null. */
	ItemOverlay balloon;
	private LoadItemsTask loadTask;
	private boolean stopped = false;

	public MapIntentFactory(Context context, AttractionDao dataSource) {
		super(context);
		this.dataSource = dataSource;
		this.itemOverlay = new ItemOverlay(null);
		this.itemCache = itemOverlay;
	}

	/**
	 * The intent that opens the map centred on a place of the guide.
	 */
	public static Intent create(int poiId) {
		Intent intent = new Intent();
		intent.setClassName(R.class.getPackage().getName(), "com.velbevik.view.map.MapViewActivity");
		intent.putExtra("ID_POI_KEY_TO_CENTER", poiId);
		return intent;
	}

	/**
	 * The map marker of an item: its place, title and subtitle; a place of the guide gets an
	 * AttractionOverlayItem.
	 */
	public org.mapsforge.android.maps.c.f create(MapItem item) {
		if (item.poiId > 0) {
			return new AttractionOverlayItem(item);
		}
		return new org.mapsforge.android.maps.c.f(item, item.title, item.subtitle);
	}

	public final h getMapView() {
		return this;
	}

	public final MapIntentFactory getOverlayView() {
		return this;
	}

	public final boolean isStopped() {
		return stopped;
	}

	public final byte getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/**
	 * The zoom level at which a span of latitudes and longitudes fills a view of width × height
	 * pixels, within MIN_ZOOM and MAX_ZOOM.
	 */
	public static byte zoomForSpan(double minLat, double maxLat, double minLon, double maxLon, int width, int height) {
		double lonFraction = Math.abs(maxLon - minLon) / 360.0;
		double latFraction = Math.abs(mercatorY(maxLat) - mercatorY(minLat));
		double zoomLon = lonFraction > 0 ? log2(width / (TILE_SIZE * lonFraction)) : MAX_ZOOM;
		double zoomLat = latFraction > 0 ? log2(height / (TILE_SIZE * latFraction)) : MAX_ZOOM;
		int zoom = (int) Math.floor(Math.min(zoomLon, zoomLat));
		return (byte) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** The Mercator y of a latitude, as a fraction of the world's height, 0 at the top. */
	static double mercatorY(double lat) {
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** The latitude of a Mercator y, the inverse of mercatorY. */
	static double latitudeOf(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	/**
	 * Centres and zooms on the box around the points; returns the zoom and the centre's latitude
	 * and longitude, or null for no points.
	 */
	public final double[] fitPoints(java.util.List points) {
		if (points.isEmpty()) {
			return null;
		}
		double[] zoomAndCenter = GeoUtils.computeZoomAndCenter(points, this);
		moveTo(new a_2(zoomAndCenter[1], zoomAndCenter[2]), (byte) zoomAndCenter[0]);
		return zoomAndCenter;
	}

	/**
	 * The part of the world the map shows.
	 */
	public final MapArea getVisibleArea() {
		a_2 center = getMapCenter();
		double worldSize = TILE_SIZE * Math.pow(2, getZoomLevel2());
		double halfLon = viewWidth() / worldSize * 180.0;
		double centerY = mercatorY(center.getLatitude());
		double halfY = viewHeight() / worldSize / 2;
		return new MapArea(latitudeOf(centerY + halfY), latitudeOf(centerY - halfY), center.getLongitude() - halfLon,
				center.getLongitude() + halfLon);
	}

	final int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	final int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Centres on p at the given zoom, within MIN_ZOOM and MAX_ZOOM.
	 */
	final void moveTo(a_2 p, byte zoom) {
		b_2 position = getMapPosition();
		if (p != null) {
			position.setCenter(p);
		}
		position.setZoom((byte) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
		loadItems();
	}

	/**
	 * Reloads the places around the map centre, dropping a load still running.
	 */
	public void loadItems() {
		if (stopped || dataSource == null) {
			return;
		}
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new LoadItemsTask(this);
		loadTask.execute();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		stopped = false;
	}

	@Override
	public void destroy() {
		stopped = true;
		if (loadTask != null) {
			loadTask.cancel(false);
			loadTask = null;
		}
		listener = null;
	}

	@Override
	public void refresh() {
		postInvalidate();
	}

	@Override
	public final void showLocation(Location p, byte zoom) {
		moveTo(new a_2(p.getLatitude(), p.getLongitude()), zoom);
	}

	@Override
	public final void animateToLocation(Location p, byte zoom) {
		showLocation(p, zoom);
	}

	@Override
	public final a_2 getMapCenter() {
		return getMapPosition().a();
	}

	@Override
	public final byte getZoomLevel2() {
		return getMapPosition().b();
	}

	/**
	 * Centres on the region and zooms so that all of it shows.
	 */
	@Override
	public final void showRegion(MapArea region, boolean showSelection, boolean animate) {
		if (region == null || region.getCenter() == null) {
			return;
		}
		moveTo(region.getCenter(), zoomForSpan(region.minLat, region.maxLat, region.minLon, region.maxLon, viewWidth(), viewHeight()));
	}

	/**
	 * Shows the user's position as a place of its own; null removes it.
	 */
	@Override
	public void reportLocation(Location p) {
		myLocation = p;
		synchronized (itemOverlay.getItems()) {
			if (userItem != null) {
				itemOverlay.getItems().remove(userItem);
			}
			if (p == null) {
				userItem = null;
			} else {
				userItem = new MapItem(p.getLatitude(), p.getLongitude());
				userItem.poiId = -1;
				userItem.kind = "user";
				itemOverlay.getItems().add(userItem);
			}
		}
		refresh();
	}

	/**
	 * Draws each place at its point, then the balloon of the selected place over them.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Point point = new Point();
		synchronized (itemOverlay.getItems()) {
			for (Object o : itemOverlay.getItems()) {
				MapItem item = (MapItem) o;
				drawAt(canvas, MarkerDrawables.createMarker(item.dayId, item.iphoneId, getContext(),
						FontLoader.mtripSubjectsFont(getContext())), item, point);
			}
		}
		if (balloon != null && selectedItem != null) {
			Drawable drawn = balloon.createDrawable(selectedItem);
			drawAt(canvas, drawn, selectedItem, point);
			balloonBounds.set(drawn == null ? new Rect() : drawn.getBounds());
			balloonBounds.offset(point.x, point.y);
		}
	}

	private void drawAt(Canvas canvas, Drawable drawable, a_2 p, Point point) {
		if (drawable == null) {
			return;
		}
		a(p, point);
		canvas.save();
		canvas.translate(point.x, point.y);
		drawable.draw(canvas);
		canvas.restore();
	}
}
