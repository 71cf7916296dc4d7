package com.velbevik.osm.views.balloon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.Poi;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.osm.views.overlay.ItemOverlay;

import org.mapsforge.a.a.a_2;
import org.mapsforge.android.maps.b_2;

import java.util.ArrayList;
import java.util.List;

/**
 * A map of places that the user works with: zoom buttons, a listener told of taps, and one
 * selected place whose balloon shows its title, subject and rating.
 */
public abstract class AbstractOsmMapView extends MapIntentFactory {

	/** How near to a place, in pixels, a tap selects it. */
	static final int TAP_RADIUS = 40;

	/** The lines drawn over the map, each a list of points. */
	final List<List> routes = new ArrayList<List>();
	private final Paint routePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Where the current touch went down, and whether it has since panned or pinched the map. */
	private float downX, downY;
	private boolean dragged;

	public AbstractOsmMapView(Context context, AttractionDao dataSource) {
		super(context, dataSource);
		routePaint.setColor(Color.BLUE);
		routePaint.setStrokeWidth(6);
	}

	/**
	 * Draws these lines (streets, routes) over the map in place of the previous ones; null draws
	 * none.
	 */
	public final void setRoutes(List lines) {
		synchronized (routes) {
			routes.clear();
			if (lines != null) {
				for (Object line : lines) {
					routes.add((List) line);
				}
			}
		}
		refresh();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Point from = new Point();
		Point to = new Point();
		synchronized (routes) {
			for (List line : routes) {
				for (int i = 1; i < line.size(); i++) {
					a((a_2) line.get(i - 1), from);
					a((a_2) line.get(i), to);
					canvas.drawLine(from.x, from.y, to.x, to.y, routePaint);
				}
			}
		}
		super.dispatchDraw(canvas);
	}

	public final void setListener(MapViewListener listener) {
		this.listener = listener;
	}

	public final void setZoomButtons(View zoomIn, View zoomOut) {
		zoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setZoomLevel(getZoomLevel() + 1);
			}
		});
		zoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setZoomLevel(getZoomLevel() - 1);
			}
		});
	}

	public final void setZoomLevel(float level) {
		moveTo(null, (byte) level);
	}

	public final byte getZoomLevel() {
		return getZoomLevel2();
	}

	public final b_2 getMapController() {
		return getMapPosition();
	}

	/**
	 * Drops the places and the selection, then loads the places around the centre again.
	 */
	public void prepareMap() {
		clearSelection();
		itemOverlay.getItems().clear();
		if (userItem != null) {
			itemOverlay.getItems().add(userItem);
		}
		loadItems();
	}

	public final MapItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Makes the overlay's place the selected one, its balloon shown.
	 */
	public final void selectOverlay(ItemOverlay overlay) {
		if (selectedItem != null) {
			selectedItem.selected = false;
		}
		balloon = overlay;
		selectedItem = overlay == null ? null : overlay.getItem();
		if (selectedItem != null) {
			selectedItem.selected = true;
		}
		refresh();
	}

	public final void clearSelection() {
		selectOverlay(null);
	}

	/**
	 * The balloon of a place: the coupon layout for a coupon, the place's otherwise.
	 */
	ItemOverlay balloonOf(MapItem item) {
		return "coupon".equalsIgnoreCase(item.kind) ? new CouponBalloonOverlay(this, item) : new PoiBalloonOverlay(this, item);
	}

	/**
	 * Selects a place and tells the listener, which may fill a balloon of its own.
	 */
	final void showItem(MapItem item, ItemOverlay overlay) {
		selectOverlay(overlay);
		if (listener != null) {
			listener.showOverlayItem(create(item), item, overlay);
		}
	}

	/**
	 * Centres on the place, adds it to the places shown and selects it. False for no place or one
	 * without a position.
	 */
	public boolean selectPoi(Poi poi) {
		if (poi == null || !poi.hasCoordinates()) {
			return false;
		}
		MapItem item = new MapItem(poi);
		showPlace(item);
		showItem(item, balloonOf(item));
		return true;
	}

	/**
	 * As selectPoi, the balloon showing the picture.
	 */
	public boolean selectPoiWithImage(Poi poi, final Bitmap image) {
		if (poi == null || !poi.hasCoordinates()) {
			return false;
		}
		final MapItem item = new MapItem(poi);
		showPlace(item);
		showItem(item, new ItemOverlay(item) {
			@Override
			public Drawable createDrawable(org.mapsforge.a.a.a_2 point) {
				return MarkerDrawables.createPictureBalloon(item, getMapView(), getContext(), image);
			}
		});
		return true;
	}

	final void showPlace(MapItem item) {
		synchronized (itemOverlay.getItems()) {
			if (!itemOverlay.getItems().contains(item)) {
				itemOverlay.getItems().add(item);
			}
		}
		getMapPosition().setCenter(item);
	}

	/**
	 * The place nearest to the point (x, y) within TAP_RADIUS pixels, or null.
	 */
	final MapItem itemAt(float x, float y) {
		MapItem nearest = null;
		double best = TAP_RADIUS;
		Point p = new Point();
		synchronized (itemOverlay.getItems()) {
			for (Object o : itemOverlay.getItems()) {
				MapItem item = (MapItem) o;
				if (item == userItem) {
					continue;
				}
				a(item, p);
				double d = Math.hypot(p.x - x, p.y - y);
				if (d <= best) {
					best = d;
					nearest = item;
				}
			}
		}
		return nearest;
	}

	/**
	 * A tap on the selected place's balloon goes to the balloon; a tap on a place selects it; a
	 * tap elsewhere clears the selection.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		super.onTouchEvent(event);
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			dragged = false;
		} else if (event.getPointerCount() > 1 || action == MotionEvent.ACTION_MOVE
				&& Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			dragged = true;
		}
		if (action != MotionEvent.ACTION_UP || dragged) {
			return true;
		}
		if (balloon != null && selectedItem != null && balloonBounds.contains((int) event.getX(), (int) event.getY())) {
			return balloon.onTap();
		}
		MapItem item = itemAt(event.getX(), event.getY());
		if (item != null && item == selectedItem && balloon != null) {
			return balloon.onTap();
		}
		if (item != null) {
			showItem(item, balloonOf(item));
		} else {
			clearSelection();
			if (listener != null) {
				listener.clearOverlays();
			}
		}
		return true;
	}
}
