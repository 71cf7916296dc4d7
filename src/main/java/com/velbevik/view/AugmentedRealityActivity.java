/*
 * Shows nearby points of interest as markers over the camera view, filtered by one chosen subject
 * and by the distance bar. On setup a background task reads the subjects from the database and
 * builds one label for each. When it finishes, the labels are added to the subject strip, the
 * current subject is highlighted and a marker load is scheduled. Each load queries the POIs near
 * the current location, builds a PoiMarker for each row using one cached icon per subject, and
 * hands the markers to CompassState. Selecting a marker fills the info toolbar; an empty touch,
 * the close button or an overlay refresh hides it again.
 */
package com.velbevik.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.ar.AugmentedActivity;
import com.velbevik.ar.CompassState;
import com.velbevik.ar.views.MarkerView;
import com.velbevik.ar.views.PoiMarker;
import com.velbevik.model.MapTarget;
import com.velbevik.model.Poi;
import com.velbevik.osm.views.bubble.MarkerDrawables;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.Constants;
import com.velbevik.util.FontLoader;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.reor_global.barbados.guide.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class AugmentedRealityActivity extends AugmentedActivity  {
	/**
	 * Marker bitmaps keyed by subject id, so each subject's icon is drawn once and shared by all
	 * of its POIs; onDestroy clears it.
	 */
	SparseArray<Bitmap> iconCache = new SparseArray<Bitmap>(); // <Bitmap>

	/**
	 * Starts as the saved subject, or -1 when none is saved; buildSubjectViews then picks the
	 * first usable subject.
	 */
	int subjectId;
	TextView selectedSubjectView = null;
	private Handler handler = new Handler();
	/**
	 * Runs on the handler after scheduleRefresh's delay and rebuilds every marker from a fresh
	 * query for the current subject, location and distance.
	 */
	private Runnable loadPoisTask = new Runnable() {
		public final void run() {
			try {
				if(isFinishing())
					return;
				Cursor c = null;
				final List<MarkerView> markers = new ArrayList<MarkerView>();
				// The old markers are cleared before the location check, so with no location fix
				// the view shows no markers at all.
				CompassState.clearMarkers();
				if(location != null) {
				try {
					// The radius is the distance bar's raw progress, the same value showDistance
					// prints as the maximum distance.
					c = getDatabase().queryPoisNear(		subjectId, 
							new org.mapsforge.a.a.a_2(location.getLatitude(), location.getLongitude()), 
							(double)distanceBar.getProgress());
					final Context context = getApplicationContext(); 
					while(c != null && c.moveToNext() && !isFinishing()) {
						Poi poi = null;
						// The try sits inside the loop, so a row that fails to map is logged and
						// skipped while the remaining rows still load.
						try {
							poi = new Poi(c.getInt(c.getColumnIndex("_id")));
							poi.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
							poi.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
							poi.rating = c.getDouble(c.getColumnIndex("ZA_ZDURATION"));
							// scale is the value onMarkerSelected passes to the rating bar, and
							// type is the value it uses to choose the price icon.
							poi.scale = c.getFloat(c.getColumnIndex("ZA_ZRATING"));
							poi.name = c.getString(c.getColumnIndex("ZA_ZNAME"));
							poi.imageUrl = c.getString(c.getColumnIndex("ZA_ZPICTURE"));
	
							MapTarget lastTargetInfo = new MapTarget();
							lastTargetInfo.visible = true;
							lastTargetInfo.zoom = c.getInt(c.getColumnIndex("ZA_ZCITYAREA"));
							
							poi.categoryId = c.getInt(c.getColumnIndex("ZA_ZCATEGORY_ZIDMTRIP"));
							poi.subjectId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
							poi.subjectIconId = AppUtils.parseColorOrZero(c.getString(c.getColumnIndex("ZA_MAINCOLOR")));
							poi.subjectName = c.getString(c.getColumnIndex("ZSYMBOL"));
							poi.region = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
							poi.openingHours = lastTargetInfo;
							poi.usedInTrip = (c.getInt(c.getColumnIndex("ZA_ZUSEDINTRIP"))==1);
							poi.status = c.getInt(c.getColumnIndex("ZA_ZNUMBEROFVOTES"));
							poi.type = c.getInt(c.getColumnIndex("ZA_ZPRICERANGE"));
							poi.extra = c.getString(c.getColumnIndex("ZA_HAS_YELP"));
							
							// The first POI of a subject builds its bitmap and later POIs reuse
							// it; for example, 30 POIs in 2 subjects draw only 2 icons.
							Bitmap drawable = iconCache.get(poi.subjectId);
							if(drawable == null){
								drawable = AugmentedRealityActivity.drawableToBitmap(MarkerDrawables.createMarker(poi.subjectIconId, poi.subjectName, context, null));
								iconCache.put(poi.subjectId, drawable);
							}
	
							final PoiMarker marker = new PoiMarker(poi.name, poi.getLatitude(), poi.getLongitude(), drawable, FontLoader.openSansRegularFont(getApplicationContext()), poi.dbId);
							marker.poi = poi;
	
							// The distance to the current location is set before the marker is
							// published.
							marker.updateDistance(location);
							markers.add(marker);
						} catch (final Exception e) {
					        AppUtils.logException(e, false);
						}
					}
					// If the activity started finishing during the loop, the collected markers are
					// dropped instead of published.
					if(!isFinishing()) {
						CompassState.addMarkers(markers);
					}
				}
				catch (final Exception e) { AppUtils.logException(e, false); }
				finally {
					// The cursor is closed on every path, including a failed query or a failed
					// row.
					if(c!=null) c.close();
					c=null;
				}
				}
			} catch(Exception e) {
				AppUtils.logException(e, false);
			}
		}
	};
	
	/**
	 * A BitmapDrawable returns its own bitmap rather than a copy; any other drawable is painted
	 * into a new ARGB_8888 bitmap of its intrinsic size.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
	    if (drawable instanceof BitmapDrawable) {
	        return ((BitmapDrawable)drawable).getBitmap();
	    }

	    int width = drawable.getIntrinsicWidth();
	    // The intrinsic size is -1 for drawables without one, and Bitmap.createBitmap rejects
	    // sizes below 1, so each side is clamped to at least 1 pixel.
	    width = width > 0 ? width : 1;
	    int height = drawable.getIntrinsicHeight();
	    height = height > 0 ? height : 1;

	    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    // The bounds are set to the whole bitmap so that the drawable fills it when drawn.
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);

	    return bitmap;
	}
	
	private boolean useMetric;
	private TextView distanceView;
	private LinearLayout infoToolbar;
	/**
	 * Holds the name of the POI now shown in the toolbar; onMarkerSelected skips rebuilding the
	 * content while the name matches.
	 */
	private String lastPoiName;
	ScrollView descriptionScroll;
	private DecimalFormat distanceFormat;
	private String languageCode;
	/**
	 * Holds isAdFree()'s result; when true, the upsell bar is shown whenever no marker is
	 * selected.
	 */
	private boolean isFreeVersion;
	/**
	 * previousBar may be absent from the layout, so every use checks it for null.
	 */
	private View previousBar, notCalibrateView;
	@Override
	protected final void onSetup(final Bundle savedInstanceState) {
		// Any exception aborts the rest of setup and is only logged.
		try {
		super.onSetup(savedInstanceState);
		trackScreenIfEnabled("Augmented_Reality", true);
		getDatabase();
		final Context context = getApplicationContext(); 
		
		// The calibration warning starts hidden; onAccuracyChanged shows it or hides it later.
		notCalibrateView = findViewById(R.id.notCalibrateLL);
		notCalibrateView.setVisibility(View.GONE);
		
        distanceFormat = new DecimalFormat();
        distanceFormat.setMaximumFractionDigits(2);
        distanceFormat.setMinimumFractionDigits(2);
		useMetric = AppPreferences.isMetricDistance(context);
		languageCode = AppPreferences.normalizeLanguage(AppPreferences.getLocale(getApplicationContext()).getLanguage());
		isFreeVersion = isAdFree();
		
		previousBar = findViewById(R.id.previousBarLL_ref);
		if(previousBar != null) {
			if (isFreeVersion) {
				previousBar.setVisibility(View.VISIBLE);
				int maxAllowedPoi = 1000;
				final View buyBtn = findViewById(R.id.upgradeBtn);
	            final Context ctx = getApplicationContext();
	            // The session is initialised before the purchase SKU is read from it.
	            SessionUtils.initialize(ctx);
	            final String poiSku = SessionUtils.getPurchaseSku(ctx);
	            maxAllowedPoi = AppPreferences.getPoiMapMode(poiSku, ctx);
	            // A non-positive limit from preferences falls back to 1000; for example, 0 shows
	            // "1000" in the upsell text.
	            maxAllowedPoi = maxAllowedPoi<=0 ? 1000:maxAllowedPoi;
				((TextView)findViewById(R.id.moreItemTV)).setText(getString(R.string.Get__STRING_places_in_the_full_guide_with_additional_features, ""+maxAllowedPoi));
				buyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBuyMtrip();
					}
				});
			} else {
				previousBar.setVisibility(View.GONE);
			}
		}
		
		subjectLayout = (ViewGroup)findViewById(R.id.arSubjectLL);
        
		distanceView = (TextView)findViewById(R.id.distancePoiViewTV);
		showDistance(distanceBar.getProgress(), useMetric);
		
		descriptionScroll = (ScrollView)findViewById(R.id.descriptionScrollView);
		descriptionScroll.setVisibility(View.GONE);
        // Caps the description at half the display height minus 20 px; for example, a 1920 px
        // display gives 940.
        descriptionScroll.getLayoutParams().height=((getWindowManager().getDefaultDisplay().getHeight()/2)-20);
               
        infoToolbar = (LinearLayout)findViewById(R.id.arInfoToobarLL);
        // INVISIBLE rather than GONE keeps the toolbar's space in the layout while it is hidden.
        infoToolbar.setVisibility(View.INVISIBLE);
        
        // Shared layout params for every subject label: wrap content, 2 px side margins, 1 px top
        // and bottom margins, centred.
        final LinearLayout.LayoutParams bottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bottom.setMargins(2, 1, 2, 1);
        bottom.gravity = Gravity.CENTER;
        
        // load subject
        subjectId = settings.getInt("com.velbevik.pref.key.ar.subject", -1);// -1 means no subject chosen yet
        // Subjects are read and their labels inflated off the main thread; onPostExecute then
        // attaches them on the main thread.
        new AsyncTask<Void, Void, ArrayList<View>>() {
			@Override
			protected ArrayList<View> doInBackground(Void... params) {
				return buildSubjectViews();
			}
			
			@Override
			protected final void onPreExecute() {
				super.onPreExecute();
			}
			

			@Override
			protected void onPostExecute(ArrayList<View> result) {
				super.onPostExecute(result);
				// With no labels, a finishing activity or a missing layout, no load is scheduled
				// here; markers then appear only after a refresh or a location result.
				if(!isFinishing() && result != null && !result.isEmpty() && subjectLayout != null) {
					try {
						final Iterator<View> it = result.iterator();
						while(it.hasNext()) {
							subjectLayout.addView(it.next(), bottom);
						}
						subjectLayout.invalidate();
						// selectedSubjectView was set during the build only if the current subject
						// matched a row; if it is still null, nothing is highlighted.
						selectSubject(selectedSubjectView);
						scheduleRefresh();
					} catch(final Exception e) {
				        AppUtils.logException(e, false);
					}
				}
			}
			
			private final ArrayList<View> buildSubjectViews() {
				Cursor c = null;
				ArrayList<View> cuisineViewList = null;
				try {
					cuisineViewList = new ArrayList<View>();
			        c = getDatabase().querySubjects(1);
			        // A null or empty cursor returns null; the finally block still closes the
			        // cursor.
			        if(c == null || c.getCount() <= 0)
			        	return null;
			        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        while(c.moveToNext()) {
						try {
							final int subjectId = c.getInt(c.getColumnIndex("ZIDMTRIP"));
							final String type = c.getString(c.getColumnIndex("ZTYPE"));
							// Subjects of type free_text get no label and can never become the
							// default subject.
							if("free_text".equalsIgnoreCase(type))
								continue;
							
							// The first usable subject becomes the current one, but it is not
							// saved to settings; only changeSubject saves a choice.
							if(AugmentedRealityActivity.this.subjectId == -1) {
				        		AugmentedRealityActivity.this.subjectId = subjectId;
				        	}
							final String colorHex = c.getString(c.getColumnIndex("ZA_MAINCOLOR"));
							String cuisineName = c.getString(c.getColumnIndex("ZSYMBOL"));
						
							// The label is inflated against the strip to get matching layout
							// params but is not attached yet.
							final TextView itemView = (TextView) inflater.inflate(R.layout.guide_browser_around_subject, subjectLayout, false);
											
							if(AppUtils.isBlankString(cuisineName))
								cuisineName = Constants.UNSPECIFIED;
							itemView.setText(cuisineName);
							
							itemView.setOnClickListener(new ArTextClickListener(AugmentedRealityActivity.this, subjectId));
							
							if(subjectId == AugmentedRealityActivity.this.subjectId) {
								selectedSubjectView = itemView;
							}
							
							itemView.setBackgroundColor(AppUtils.getColor(context, R.color.TGUltraLightGreyColor));
							
							// The subject colour is kept in a tag and becomes the background when
							// selectSubject highlights the label; a blank hex falls back to
							// ultra-light grey.
							final int markerColor = AppUtils.isBlankString(colorHex)?AppUtils.getColor(context, R.color.TGUltraLightGreyColor):AppUtils.parseColorOrZero(colorHex);
							itemView.setTextColor(Color.WHITE);
							itemView.setTag(R.string.hack_tag_sticky, markerColor); 
							
							cuisineViewList.add(itemView);
							
						} catch (final Exception e) {
					        AppUtils.logException(e, false);
						}
					}
					return cuisineViewList;
				}	catch (final Exception e) {
						// Any failure outside a single row yields null, so onPostExecute adds no
						// labels.
						return null;
				} finally {
					if(c != null) c.close();
					c = null;
				}
			}
		}.execute();
        
        
	    findViewById(R.id.closeToolBarInfoIM).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				hideInfo();
			}
		});
        
        findViewById(R.id.cancelARBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(final View v) {
				onLocationCheckRequired();
			}
		});
        
		if(distanceBar!=null)
			settings.putInt("com.velbevik.pref.key.ar.distance", distanceBar.getProgress());
        // hideInfo needs infoToolbar and descriptionScroll from above; if either is missing, its
        // exception is caught by the outer try.
        hideInfo();
		showDistance(distanceBar.getProgress(), useMetric);
		} catch(Exception e) {
			AppUtils.logException(e, false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		notCalibrateView = null;
		// With handler and loadPoisTask null, scheduleRefresh stops posting any new loads.
		handler = null;
		loadPoisTask = null;
		distanceView = null;
		infoToolbar = null;
		descriptionScroll = null;
		lastPoiName = null;
		selectedSubjectView = null;
		subjectLayout = null;
		languageCode = null;
        distanceFormat = null;
        previousBar = null;
        notCalibrateView = null;
        if(iconCache!= null) {
        	iconCache.clear();
        	iconCache = null;
        }
	}
	
	@Override
	protected final void refreshOverlay() {
		// Runs only with a distance bar: it saves the radius, hides the selection, updates the
		// label and reloads markers for the new radius.
		super.refreshOverlay();
		if(distanceBar!=null) {
		settings.putInt("com.velbevik.pref.key.ar.distance", distanceBar.getProgress());
		hideInfo();
		showDistance(distanceBar.getProgress(), useMetric);
        
        scheduleRefresh();
		}
	}
	
	@Override
	protected final void onMarkerSelected(final MarkerView markerView) {
		if(markerView!=null && markerView.poi != null ) {
			// Refreshes the POI's distanceText from the marker's distance, which is used for the
			// "away" line below.
			markerView.poi.updateDistance(getApplicationContext(), markerView.getDistance(), useMetric);
			
			Poi poi = markerView.poi;

	        if(poi != null) {
	            // The content is rebuilt only when the name differs, ignoring case; hideInfo
	            // doesn't reset lastPoiName, so selecting the same POI again reuses the old
	            // content.
	            if(lastPoiName == null || !lastPoiName.equalsIgnoreCase(poi.name)) {
	            	TextView tv = (TextView)findViewById(R.id.poiNameTV);
	            	tv.setText(poi.name);
		            tv = (TextView)findViewById(R.id.categoryNameTV);
		            tv.setText(poi.region);
		            
		            View v = (View)findViewById(R.id.arRatingBar);
		            v.setVisibility(View.VISIBLE);
		            ((RatingTextView)v).setRating(poi.scale, true);
					
		            PriceIconTextView priceIconTV = (PriceIconTextView)findViewById(R.id.arPriceIV);
					
					// A price icon appears only for a positive price range; otherwise it is hidden
					// and its text cleared.
					if (poi.type > 0) {
						priceIconTV.setPriceRange(poi.type, false);
						priceIconTV.setVisibility(View.VISIBLE);
					} else {
						priceIconTV.setVisibility(View.INVISIBLE);
						priceIconTV.setText("");
					}
		            
		            View iconDescription = (View)findViewById(R.id.arIconDescriptionIV);
					
	                // The description is read synchronously by POI id in the normalised app
	                // language, and the scroll area collapses for each new POI.
	                final String description = getDatabase().getDescription(poi.dbId, languageCode);
	                descriptionScroll.setVisibility(View.GONE);
	                if(!AppUtils.isBlankString(description)) {
	                	iconDescription.setVisibility(View.VISIBLE);
	                	tv = (TextView)findViewById(R.id.descriptionTV);
	                	
	    				try {
	    					tv.setText(AppUtils2.stripHtml(description.toString()));
	    				} catch (Exception e) {
	    					// If stripping HTML fails, only "<br/>" tags are turned into line
	    					// breaks and any other markup stays.
	    					tv.setText(description.replaceAll("<br/>", "\n"));
	    				}
	    				
	    				// One toggle listener is shared by the text, the icon and the description
	    				// row, so tapping any of them opens or closes the same scroll area.
	    				View.OnClickListener listener = new View.OnClickListener() {
	    					@Override
	    					public void onClick(View v) {
	    						if(descriptionScroll.getVisibility() == View.VISIBLE) {
	    							descriptionScroll.setVisibility(View.GONE);
	    						} else {
	    							descriptionScroll.setVisibility(View.VISIBLE);
	    						}
	    					}
	    				};
	    				tv.setOnClickListener(listener);
	    				iconDescription.setOnClickListener(listener);
	    				findViewById(R.id.arDescripLL).setOnClickListener(listener);
	                } else {
	                	iconDescription.setVisibility(View.GONE);
	                }
	                
	                StringBuilder sb = new StringBuilder();
	                tv = (TextView)findViewById(R.id.openAndDistanceTV);
	                // Calendar.getTime gives the current instant, so the GMT zone has no effect on
	                // the moment passed to isOpenOn.
	                if (poi.isOpenOn(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(), getDatabase())) {
	                	sb.append(getString(R.string.Open)).append("\n");
	                } else {
	                	sb.append(getString(R.string.Close)).append("\n");
	                }
	                
	                // The distance line is added only when updateDistance above produced a text.
	                if(poi.distanceText != null)
	                	sb.append(getString(R.string.STRING_away, poi.distanceText));
	                tv.setText(sb.toString());
	                lastPoiName = poi.name; 
	            }
				
	                
	            // The toolbar is shown for every selection, even when its content was reused.
	            infoToolbar.setVisibility(View.VISIBLE);
	            if(isFreeVersion) {
	            	if(previousBar != null)
	            		previousBar.setVisibility(View.GONE);
	            }
	        }
	        
            // Marks this POI as selected in CompassState; hideInfo resets the selection to -1.
            CompassState.setSelectedMarker(markerView.poi.dbId);
		}
	}

	@Override
	protected final void onNoMarkerTouched() {
        hideInfo();
	}
	
	final void hideInfo() {
		// -1 clears the marker selection in CompassState.
		CompassState.setSelectedMarker(-1);
        infoToolbar.setVisibility(View.INVISIBLE);
        descriptionScroll.setVisibility(View.GONE);
        // In the free version the upsell bar comes back once the info toolbar is hidden.
        if(previousBar != null && isFreeVersion) {
	        if(isFreeVersion)
	        	previousBar.setVisibility(View.VISIBLE);
	        else
	        	previousBar.setVisibility(View.GONE);
        }
	}
	
	private void showDistance(double maxDistance, boolean useMetric) {		
		// Does nothing until distanceView is found; otherwise it formats the distance in metric or
		// the other unit system into the localised title.
		if(distanceView!=null) {
			String title = getString(R.string.Max_distance_tow_points__STRING, GeoUtils.formatDistance(getApplicationContext(), maxDistance, useMetric));
			distanceView.setText(title);
		}
	}
	
	final void scheduleRefresh() {
		// Debounces loads: any pending run is removed before a new one is posted 400 ms later, so
		// a subject change and a location update close together cause one query.
		if(handler != null && loadPoisTask != null && !isFinishing()) {
			handler.removeCallbacks(loadPoisTask);
			handler.postDelayed(loadPoisTask, 400);
		}
	}
	
	/**
	 * The upsell bar's button starts the purchase of the full guide, as the preview banner does.
	 */
	final void onBuyMtrip() {
		final Context ctx = getApplicationContext();
		SessionUtils.initSession(ctx);
		launchPurchase(SessionUtils.getPurchaseSku(ctx), true);
	}

	// Called when a subject label is tapped; ignores non-positive ids.
	final void changeSubject(final int newSubjectId, final TextView itemView) {
		if(newSubjectId > 0) {
			subjectId = newSubjectId;
			// Saves the choice under the key onSetup reads, so it is restored next time.
			settings.putInt("com.velbevik.pref.key.ar.subject", newSubjectId);
			selectSubject(itemView);
			scheduleRefresh();
		}
	}
	
	@Override
	public final void onLocationCheckRequired() {
		// Also triggered by the cancel button; it leaves for the guide through GuideNavigator.
		GuideNavigator.getInstance().openGuide(this);
	}
	
	@Override
	public final void onLocationResult(final int requestCode, final int resultCode, final Location data) {
		super.onLocationResult(requestCode, resultCode, data);	
		// Each location result reloads markers around the new position after the base class has
		// handled it.
		scheduleRefresh();
	}
	
	/**
	 * Holds only subject labels as TextViews; it is null after onDestroy.
	 */
	ViewGroup subjectLayout;
	
	private void selectSubject(TextView itemView) {
		if(itemView != null) {
			this.selectedSubjectView = itemView;
			
			final Context context = getApplicationContext();
			// The tag must hold the Integer colour set in buildSubjectViews; the cast unboxes it.
			selectedSubjectView.setBackgroundColor((Integer)selectedSubjectView.getTag(R.string.hack_tag_sticky));
			final int count = subjectLayout.getChildCount();
			for(int i = 0; i < count; ++i) {
				final View childView = subjectLayout.getChildAt(i);
				if(!(childView instanceof TextView) || childView == itemView)
					continue; //only the other subject labels get the default colour
				
				childView.setBackgroundColor(AppUtils.getColor(context, R.color.TGLightGreyColor));
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if(sensor != null) {
			// The grouping is isShaking || (sensor type && low accuracy), so shaking shows the
			// warning for any sensor, while an accelerometer report of medium accuracy without
			// shaking hides it.
			if(isShaking || (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD || sensor.getType() == Sensor.TYPE_ACCELEROMETER) && (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)) {
				if(notCalibrateView != null)
					notCalibrateView.setVisibility(View.VISIBLE);
			} else {
				if(notCalibrateView != null)
					notCalibrateView.setVisibility(View.GONE);
			}
		}
	}
}
