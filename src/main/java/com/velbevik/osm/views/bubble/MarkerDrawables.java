/*
 * Renders map markers and balloons by inflating an Android layout, filling in its views, forcing a
 * measure and layout pass off-screen and copying the view's drawing cache into a BitmapDrawable.
 * The marker methods differ only in the layout they inflate, how they handle the typeface and
 * which vector view they set up. The three balloon methods also project a location through the map
 * object, shift the bubble inward when that location is near the left or right screen edge, and
 * round the captured bitmap with GeoUtils before wrapping it. Each result goes through c.a or c.b.
 * Any exception is logged and turned into a null return, so callers must check for null.
 */
package com.velbevik.osm.views.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.model.PoiMarker;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.MarkerItineraryVector;
import com.velbevik.osm.views.MarkerVector;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.RatingTextView;
import com.reor_global.barbados.guide.R;

import org.mapsforge.a.a.a_2;
import org.mapsforge.android.maps.c.c;
import org.mapsforge.android.maps.h;

/**
 * Holds only static factory methods with no fields, and each call inflates its own view tree, so
 * calls share no state.
 */
public final class MarkerDrawables {

	/**
	 * Builds a small marker from marker_layout by passing the int and title to
	 * MarkerVector.setColorAndText. commonTrueType is applied only when it is non-null; otherwise
	 * the vector keeps whatever typeface the layout gives it.
	 */
	public static Drawable createMarker(final int point, final String title,
			final Context applicationContext, final Typeface commonTrueType) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater inflater = (LayoutInflater) applicationContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent gives the root no layout params from a container, which
			// is why ensureLayoutParams runs before any measuring.
			View mLayout = inflater.inflate(R.layout.marker_layout, null);
			AppUtils.ensureLayoutParams(mLayout);
			MarkerVector markerVector = (MarkerVector) mLayout.findViewById(R.id.markerVector1);
			markerVector.setColorAndText(point,title);
			if (commonTrueType != null) {
				markerVector.setTypeface(commonTrueType);
			}
			AppUtils.ensureLayoutParams(mLayout);
			// MeasureSpec.getSize reduces whatever measured size the view reports now to its size
			// bits, and that value is passed back as both measure specs. This measure pass is what
			// gives layout below a size to use.
			int measuredW = mLayout.getMeasuredWidth();
			int measuredH = mLayout.getMeasuredHeight();
			mLayout.measure(View.MeasureSpec.getSize(measuredW),
					View.MeasureSpec.getSize(measuredH));
			// Lays the tree out at the origin with its fresh measured size, so the drawing cache
			// has bounds to render into.
			mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
					mLayout.getMeasuredHeight());

			// The bitmap must be built while caching is on, because turning caching off destroys
			// the cache.
			mLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(mLayout.getDrawingCache());
			// Passing Resources makes the drawable use the display density for its bitmap.
			BitmapDrawable bitmapDrawable = new BitmapDrawable(applicationContext.getResources(),bitmap);
			mLayout.setDrawingCacheEnabled(false);
			drawable = c.a(bitmapDrawable);
		} catch (Exception ex) {
			AppUtils.logException(ex,false);
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Runs the same pipeline as createMarker but inflates marker_big_layout and never touches the
	 * vector's typeface.
	 */
	public static Drawable createBigMarker(final int point, final String title,
			final Context applicationContext) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater inflater = (LayoutInflater) applicationContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLayout = inflater.inflate(R.layout.marker_big_layout, null);
			AppUtils.ensureLayoutParams(mLayout);
			MarkerVector markerVector = (MarkerVector) mLayout.findViewById(R.id.markerVector1);
			markerVector.setColorAndText(point,title);
			int measuredW = mLayout.getMeasuredWidth();
			int measuredH = mLayout.getMeasuredHeight();
			mLayout.measure(View.MeasureSpec.getSize(measuredW),
					View.MeasureSpec.getSize(measuredH));
			mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
					mLayout.getMeasuredHeight());

			mLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(mLayout.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(applicationContext.getResources(),bitmap);
			mLayout.setDrawingCacheEnabled(false);
			drawable = c.a(bitmapDrawable);
		} catch (Exception ex) {
			AppUtils.logException(ex,false);
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Big-layout variant that also applies mTypeface when it is non-null. Unlike createMarker, it
	 * calls ensureLayoutParams only once, before the vector is set up.
	 */
	public static Drawable createBigMarkerWithTypeface(final int point, final String title,
			final Context applicationContext, final Typeface mTypeface) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater inflater = (LayoutInflater) applicationContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLayout = inflater.inflate(R.layout.marker_big_layout, null);
			AppUtils.ensureLayoutParams(mLayout);
			MarkerVector markerVector = (MarkerVector) mLayout.findViewById(R.id.markerVector1);
			markerVector.setColorAndText(point,title);
			if (mTypeface != null){
				markerVector.setTypeface(mTypeface);
			}
			int measuredW = mLayout.getMeasuredWidth();
			int measuredH = mLayout.getMeasuredHeight();
			mLayout.measure(View.MeasureSpec.getSize(measuredW),
					View.MeasureSpec.getSize(measuredH));
			mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
					mLayout.getMeasuredHeight());

			mLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(mLayout.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(applicationContext.getResources(),bitmap);
			mLayout.setDrawingCacheEnabled(false);
			drawable = c.a(bitmapDrawable);
		} catch (Exception ex) {
			AppUtils.logException(ex,false);
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Builds the itinerary marker with no caller data, and the result is typed as BitmapDrawable
	 * rather than Drawable.
	 */
	public static BitmapDrawable createItineraryBigMarker(final Context context) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLayout = inflater.inflate(R.layout.marker_itinerary_big_layout, null);
			AppUtils.ensureLayoutParams(mLayout);
			MarkerItineraryVector markerVector = (MarkerItineraryVector) mLayout.findViewById(R.id.markerVector1);
			// AppUtils.getColor resolves the map_unselected_color resource against this context
			// before it is handed to the vector.
			markerVector.setItineraryColor(AppUtils.getColor(context, R.color.map_unselected_color));
			int measuredW = mLayout.getMeasuredWidth();
			int measuredH = mLayout.getMeasuredHeight();
			mLayout.measure(View.MeasureSpec.getSize(measuredW),
					View.MeasureSpec.getSize(measuredH));
			mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
					mLayout.getMeasuredHeight());

			mLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(mLayout.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(),bitmap);
			mLayout.setDrawingCacheEnabled(false);
			drawable = c.a(bitmapDrawable);
		} catch (Exception ex) {
			AppUtils.logException(ex,false);
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Uses the no-arrow balloon layout and FontLoader's subjects font for the type icon text.
	 */
	public static Drawable createPoiBalloonNoArrow(final PoiMarker poi, final h mapView,
			final Context applicationContext) {
		return createPoiBalloon(poi, mapView, applicationContext,
				R.layout.custom_balloon_overlay_osm_no_arrow,FontLoader.mtripSubjectsFont(applicationContext));
	}

	/**
	 * Fills a POI balloon from layoutId, shifts it away from screen edges and renders it. The
	 * layout must contain iconSubject1BkgLL, iconSubject1ITV, balloon_item_title and
	 * mainViewBubble, with mainViewBubble inside a LinearLayout because its params are cast to
	 * LinearLayout.LayoutParams. poiRatingBarRB is optional.
	 */
	public static Drawable createPoiBalloon(final PoiMarker overlayItem,
			final h mapView, final Context applicationContext,int layoutId,final Typeface typeface) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater inflater = (LayoutInflater) applicationContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLayout = inflater.inflate(layoutId, null);
			// With a null marker the labels keep their layout defaults, but the marker is still
			// passed to mapView.a below.
			if(overlayItem!=null && mLayout!=null){
				// The marker's dayId field is used as the background colour int and iphoneId as
				// the icon text drawn in the given typeface; imageName fills the title.
				mLayout.findViewById(R.id.iconSubject1BkgLL).setBackgroundColor(overlayItem.dayId);
				TextView typeTV = (TextView) mLayout.findViewById(R.id.iconSubject1ITV);				
				typeTV.setTypeface(typeface);
				typeTV.setText(overlayItem.iphoneId);
				
				TextView titleTV = (TextView) mLayout.findViewById(R.id.balloon_item_title);
				titleTV.setText(overlayItem.imageName);				
				
				RatingTextView ratingBarReview = (RatingTextView) mLayout.findViewById(R.id.poiRatingBarRB);
				// The rating is shown, with zoom as its value, only when isFree is true. Otherwise
				// the view is made INVISIBLE, which unlike GONE keeps its space in the layout.
				if(overlayItem.isFree && ratingBarReview!=null){					
					ratingBarReview.setRating(overlayItem.zoom,true);
				}else if(ratingBarReview!=null){
					ratingBarReview.setVisibility(View.INVISIBLE);
				}
			}			
			View bubbleView = mLayout.findViewById(R.id.mainViewBubble);			

			// mapView.a receives the item and this Point. Its x field is then compared against
			// half the bubble width and the screen width in pixels, so the bubble is treated as
			// centred over that x.
			final Point centerPixleyPoint = new Point();
			mapView.a(overlayItem, centerPixleyPoint);
			int screenWidth = applicationContext.getResources().getDisplayMetrics().widthPixels;
			int measuredW = mLayout.getMeasuredWidth();
			int measuredH = mLayout.getMeasuredHeight();
			// This first measure is what lets bubbleView.getMeasuredWidth return the width that
			// the edge test needs.
			mLayout.measure(View.MeasureSpec.getSize(measuredW),View.MeasureSpec.getSize(measuredH));

			LinearLayout.LayoutParams currentLayoutParams = (LinearLayout.LayoutParams) bubbleView.getLayoutParams();
			int layoutWidth = bubbleView.getMeasuredWidth();
			int halfLayoutWidth = layoutWidth / 2;

			// Both margins stay zero when the bubble fits, and then the margin update below is
			// skipped.
			int leftMargin = 0;
			int rightMargin = 0;

			// shift the bubble when the point is too close to a screen edge
			if (centerPixleyPoint.x < halfLayoutWidth) {				
				int leftDiff = layoutWidth - centerPixleyPoint.x;
				leftMargin = leftDiff;
				if (leftMargin > halfLayoutWidth - 5) {
					leftMargin = halfLayoutWidth - 5;
				}
				currentLayoutParams.setMargins(leftMargin, 0, 0, 0);
				bubbleView.setLayoutParams(currentLayoutParams);
			} else if (centerPixleyPoint.x + halfLayoutWidth > screenWidth) {				
				rightMargin = centerPixleyPoint.x + halfLayoutWidth	- screenWidth;
				int leftDiff = screenWidth - (centerPixleyPoint.x);
				if (leftDiff < 5) {
					leftDiff = 5;
				}
				rightMargin += leftDiff;
				if (rightMargin > halfLayoutWidth - 5) {
					rightMargin = halfLayoutWidth - 5;
				}				
			}
			// Passing the changed params back through setLayoutParams makes the view pick up the
			// margins. When half is 5 or less, the right-edge margin is not positive and nothing
			// is applied.
			if (leftMargin > 0 || rightMargin > 0) {
				currentLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);
				bubbleView.setLayoutParams(currentLayoutParams);
			}

			// The second measure and layout make the new margins part of the size and positions
			// that are captured.
			measuredW = mLayout.getMeasuredWidth();
			measuredH = mLayout.getMeasuredHeight();
			mLayout.measure(View.MeasureSpec.getSize(measuredW),
					View.MeasureSpec.getSize(measuredH));
			mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
					mLayout.getMeasuredHeight());

			mLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(mLayout.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(applicationContext.getResources(),bitmap);
			mLayout.setDrawingCacheEnabled(false);
			// toRoundedBitmap is given the square capture, and its result is wrapped again with
			// Resources so the density matches.
			Bitmap roundedBitmapImage = GeoUtils.toRoundedBitmap(bitmapDrawable);
			bitmapDrawable = new BitmapDrawable(applicationContext.getResources(),roundedBitmapImage);

			// This balloon finishes through c.b, while the markers and the picture balloon use
			// c.a.
			drawable = c.b(bitmapDrawable);
		} catch (Exception ex) {
			AppUtils.logException(ex,false);
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Default POI balloon, using the arrowed custom_balloon_overlay_osm layout and
	 * FontLoader.mtripFont for the icon text.
	 */
	public static Drawable createPoiBalloonDefault(final PoiMarker poi, h mapView,
			final Context applicationContext) {		
		return createPoiBalloon(poi, mapView, applicationContext,
				R.layout.custom_balloon_overlay_osm,FontLoader.mtripFont(applicationContext));
	}
	
	/**
	 * Shows imgbitmap as the background of pictureIV, then runs the same edge shifting, second
	 * layout, capture and rounding as createPoiBalloon. mainViewBubble must again sit inside a
	 * LinearLayout.
	 */
	public static Drawable createPictureBalloon(final MapItem overlayItem,
			final h mapView, final Context applicationContext, Bitmap imgbitmap) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater inflater = (LayoutInflater) applicationContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLayout = inflater.inflate(R.layout.custom_balloon_overlay_osm_picture,null);
						
			ImageView pictureIV = (ImageView) mLayout.findViewById(R.id.pictureIV);
			// The one-argument BitmapDrawable constructor does not take its target density from
			// Resources, unlike the other drawables built here.
			pictureIV.setBackgroundDrawable(new BitmapDrawable(imgbitmap));
						
			View bubbleView = mLayout.findViewById(R.id.mainViewBubble);			

			final Point centerPixleyPoint = new Point();
			// Here the item passed for projection is the MapItem; the x it yields drives the same
			// edge test as in the POI balloon.
			mapView.a(overlayItem, centerPixleyPoint);
			int screenWidth = applicationContext.getResources().getDisplayMetrics().widthPixels;
			int measuredW = mLayout.getMeasuredWidth();
			int measuredH = mLayout.getMeasuredHeight();
			mLayout.measure(View.MeasureSpec.getSize(measuredW),View.MeasureSpec.getSize(measuredH));

			LinearLayout.LayoutParams currentLayoutParams = (LinearLayout.LayoutParams) bubbleView.getLayoutParams();
			int layoutWidth = bubbleView.getMeasuredWidth();
			int halfLayoutWidth = layoutWidth / 2;

			int leftMargin = 0;
			int rightMargin = 0;

			// shift the bubble when the point is too close to a screen edge
			if (centerPixleyPoint.x < halfLayoutWidth) {				
				int leftDiff = layoutWidth - centerPixleyPoint.x;
				leftMargin = leftDiff;
				if (leftMargin > halfLayoutWidth - 5) {
					leftMargin = halfLayoutWidth - 5;
				}
				currentLayoutParams.setMargins(leftMargin, 0, 0, 0);
				bubbleView.setLayoutParams(currentLayoutParams);
			} else if (centerPixleyPoint.x + halfLayoutWidth > screenWidth) {				
				rightMargin = centerPixleyPoint.x + halfLayoutWidth	- screenWidth;
				int leftDiff = screenWidth - (centerPixleyPoint.x);
				if (leftDiff < 5) {
					leftDiff = 5;
				}
				rightMargin += leftDiff;
				if (rightMargin > halfLayoutWidth - 5) {
					rightMargin = halfLayoutWidth - 5;
				}				
			}
			if (leftMargin > 0 || rightMargin > 0) {
				// The margins are applied only if either is positive, which is the same rule as in
				// createPoiBalloon.
				currentLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);
				bubbleView.setLayoutParams(currentLayoutParams);
			}

			measuredW = mLayout.getMeasuredWidth();
			measuredH = mLayout.getMeasuredHeight();
			mLayout.measure(View.MeasureSpec.getSize(measuredW),
					View.MeasureSpec.getSize(measuredH));
			mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
					mLayout.getMeasuredHeight());

			mLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(mLayout.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(applicationContext.getResources(),bitmap);
			mLayout.setDrawingCacheEnabled(false);
			Bitmap roundedBitmapImage = GeoUtils.toRoundedBitmap(bitmapDrawable);
			bitmapDrawable = new BitmapDrawable(applicationContext.getResources(),roundedBitmapImage);

			// Unlike the POI and city-area balloons, the rounded picture balloon is wrapped with
			// c.a.
			drawable = c.a(bitmapDrawable);
		} catch (Exception ex) {
			AppUtils.logException(ex,false);
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Balloon carrying only a title, positioned for a bare a_2 point rather than an item, with the
	 * bubble drawn at reduced alpha.
	 */
	public static Drawable createCityAreaBalloon(final CharSequence titleText, a_2 geoPoint, final h mapView, final Context applicationContext) {
		BitmapDrawable drawable = null;
		try {
			LayoutInflater inflater = (LayoutInflater) applicationContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mLayout = inflater.inflate(R.layout.custom_balloon_overlay_osm_city_area, null);
			TextView titleTV = (TextView) mLayout.findViewById(R.id.balloon_item_title);
			titleTV.setText(titleText);
						
			View bubbleView = mLayout.findViewById(R.id.mainViewBubble);
			// View.setAlpha exists only from API 11 (Honeycomb), so on older devices this step is
			// skipped and the bubble stays opaque; 0.7 means 70 percent opacity.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				try{
					bubbleView.setAlpha(0.7f);
				}catch (Exception e) {
				}					
			}

			final Point centerPixleyPoint = new Point();
			// The raw point goes to mapView.a, and its x feeds the same edge rules traced in
			// createPoiBalloon.
			mapView.a(geoPoint, centerPixleyPoint);
			int screenWidth = applicationContext.getResources().getDisplayMetrics().widthPixels;
			int measuredW = mLayout.getMeasuredWidth();
			int measuredH = mLayout.getMeasuredHeight();
			mLayout.measure(View.MeasureSpec.getSize(measuredW),View.MeasureSpec.getSize(measuredH));

			LinearLayout.LayoutParams currentLayoutParams = (LinearLayout.LayoutParams) bubbleView.getLayoutParams();
			int layoutWidth = bubbleView.getMeasuredWidth();
			int halfLayoutWidth = layoutWidth / 2;

			int leftMargin = 0;
			int rightMargin = 0;

			// shift the bubble when the point is too close to a screen edge
			if (centerPixleyPoint.x < halfLayoutWidth) {				
				int leftDiff = layoutWidth - centerPixleyPoint.x;
				leftMargin = leftDiff;
				if (leftMargin > halfLayoutWidth - 5) {
					leftMargin = halfLayoutWidth - 5;
				}
				currentLayoutParams.setMargins(leftMargin, 0, 0, 0);
				bubbleView.setLayoutParams(currentLayoutParams);
			} else if (centerPixleyPoint.x + halfLayoutWidth > screenWidth) {				
				rightMargin = centerPixleyPoint.x + halfLayoutWidth	- screenWidth;
				int leftDiff = screenWidth - (centerPixleyPoint.x);
				if (leftDiff < 5) {
					leftDiff = 5;
				}
				rightMargin += leftDiff;
				if (rightMargin > halfLayoutWidth - 5) {
					rightMargin = halfLayoutWidth - 5;
				}				
			}
			if (leftMargin > 0 || rightMargin > 0) {
				currentLayoutParams.setMargins(leftMargin, 0, rightMargin, 0);
				bubbleView.setLayoutParams(currentLayoutParams);
			}

			measuredW = mLayout.getMeasuredWidth();
			measuredH = mLayout.getMeasuredHeight();
			mLayout.measure(View.MeasureSpec.getSize(measuredW),
					View.MeasureSpec.getSize(measuredH));
			// The tree is re-laid out at the origin after the margin change and before the cache
			// is captured.
			mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
					mLayout.getMeasuredHeight());

			mLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(mLayout.getDrawingCache());
			BitmapDrawable bitmapDrawable = new BitmapDrawable(applicationContext.getResources(),bitmap);
			mLayout.setDrawingCacheEnabled(false);
			Bitmap roundedBitmapImage = GeoUtils.toRoundedBitmap(bitmapDrawable);
			bitmapDrawable = new BitmapDrawable(applicationContext.getResources(),roundedBitmapImage);

			// Like the POI balloon, this one finishes through c.b, and a failure anywhere above
			// leaves the result null.
			drawable = c.b(bitmapDrawable);
		} catch (Exception ex) {
			AppUtils.logException(ex,false);
			drawable = null;
		}
		return drawable;
	}	
}
