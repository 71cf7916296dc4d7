/*
 * Shows an exploration map: it builds an ExplorationMapView, reads the stored map mode and street
 * entry id from AppPreferences, and centres or selects POIs once the map is ready. notifyHost
 * decides what the map shows first. In the around-me mode it centres on the last known location.
 * Otherwise it selects a POI named by the hosting activity's intent, or resets the stored mode.
 * Marker taps fill and show a shared balloon view, and balloon clicks lead on to coupon, POI page
 * or trip-step screens. The balloon found in hideZoomButtons is handed to the view in
 * attachMapView, so hideZoomButtons must run first for the view to get a non-null balloon.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.DetailOrigin;
import com.velbevik.enums.RouteType;
import com.velbevik.location.LocationProvider;
import com.velbevik.dao.JournalDatabase;
import com.velbevik.map.MtripMap;
import com.velbevik.model.Poi;
import com.velbevik.model.PoiMarker;
import com.velbevik.osm.items.MapArea;
import com.velbevik.osm.items.MapItem;
import com.velbevik.osm.views.balloon.ExplorationMapView;
import com.velbevik.osm.views.balloon.MapIntentFactory;
import com.velbevik.osm.views.balloon.MapViewListener;
import com.velbevik.osm.views.overlay.ItemOverlay;
import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DialogUtils;
import com.velbevik.util.FontLoader;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.poi.GuideHtmlPoiNavigationMapActivity;
import com.reor_global.barbados.guide.R;
import com.skobbler.ngx.search.SKSearchResult;

import org.mapsforge.android.maps.b_2;

public final class ExplorationMapFragment extends AbstractMapFragment implements MapViewListener {
	
	/**
	 * Street entry id taken from AppPreferences or from the last search result; -1 means no street
	 * entry, and the code skips street lookups for it.
	 */
	int centerPoiId;
	/**
	 * Null until loadMapSettings runs and again after onDestroy; notifyHost treats a null mode
	 * like an unhandled mode and resets.
	 */
	private RouteType mode;
	/**
	 * Set by hideZoomButtons and shared with the map view; showOverlayItem reads it without a null
	 * check in its second half.
	 */
	private View balloonLayout;

    @Override
	public MtripMap createMapView() {
		return new ExplorationMapView(getContext(), getDatabase());
	}

    @Override
	public void onDestroy() {
    	super.onDestroy();
    	// Cleared after the superclass teardown so the destroyed fragment no longer holds the
    	// balloon view or the mode.
    	mode = null;
        balloonLayout = null;
    }
    
    @Override
    protected int getLayoutId() {
    	return R.layout.map_view;
    }
    
    @Override
    protected void prepareViews() {
    }
	
    @Override
    protected void hideZoomButtons(View aView) {
        /* Ignore balloon related gui items */
        balloonLayout = aView.findViewById(R.id.balloon_main_layout);
        // The balloon starts hidden; showOverlayItem shows it again only when it is still GONE.
        balloonLayout.setVisibility(View.GONE);
        // Both zoom buttons stay hidden here, and unlike the POI map fragments this one hands no
        // zoom buttons to its view.
        aView.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
		aView.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
    }

    @Override
    protected void attachMapView() {
        LinearLayout root = (LinearLayout) getView().findViewById(R.id.mapContentView);
        // The map object is both an MtripMap and a View, so it can be added straight to the
        // layout.
        root.addView((View) map);
		((ExplorationMapView) map).setListener(this);
    	((ExplorationMapView) map).setBalloonLayout(balloonLayout);
    }
    
    @Override
	protected boolean loadMapSettings() {
        Context context = getContext();
        // When no mode is stored, the value of RouteType.EXPLORATION is passed as the default for
        // the lookup.
        mode = RouteType.fromValue(AppPreferences.getMapMode(context, RouteType.EXPLORATION.value));
        centerPoiId = AppPreferences.getStreetUserEntry(context);
        return true;
	}

    @Override
	protected void onMapPrepared() {
        super.onMapPrepared();
        if (map != null) {
        	// Any failure in preparing the map or in the database lookups is logged, and the map
        	// is left as it was.
        	try {
				((ExplorationMapView) map).prepareMap();
				((ExplorationMapView) map).setCenterPoi(getDatabase().getCenterPoi());
				// Only STREETS mode selects the stored street POI; for example a stored id of 42
				// selects street POI 42, while -1 leaves just the database centre POI set.
				switch (mode) {
					case STREETS:
						if (centerPoiId != -1) {
							((ExplorationMapView) map).selectPoi(getDatabase().getStreetPoi(centerPoiId, getContext()));
						}
						break;
					default:
						break;
				}
			} catch (Exception ex) {
                AppUtils.logException(ex, false);
			}
        }
	}

    @Override
    protected void saveMapState() {
    	// The view's state is persisted under this class and screen name so it can be restored
    	// later.
    	DialogUtils.persistMapState((MapIntentFactory) map, getClass(), getScreenName(), imageLoader);
    }

    @Override
	protected void notifyHost() {
        try {
            // In this mode the map zooms out two levels from the current one (for example from 15
            // to 13) and centres on the user, then returns early so no intent POI is selected and
            // no reset happens; with no known location it falls through.
            if (mode == RouteType.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
                Location location = LocationProvider.getInstance().getLastLocation();
                if (location != null) {
                    b_2 controller = ((ExplorationMapView) map).getMapController();
                    /* zoom out by 2 levels from the current one */
                    controller.setZoom((byte) (((ExplorationMapView) map).getZoomLevel() - 2));
                    controller.setCenter(location.getLatitude(), location.getLongitude());
                    return;
                }
            }
            Poi poi = null;
            if (getActivity().getIntent() != null) {
                // Only a positive id is used; the -1 default means the intent named no POI.
                int idPoiToCenter = getActivity().getIntent().getIntExtra("ID_POI_KEY_TO_CENTER", -1);
                if (idPoiToCenter > 0) {
                    // For journal entries a Poi is built from the journal record and selected
                    // together with its thumbnail, which is loaded by the POI name; a successful
                    // selection ends the method.
                    if (mode == RouteType.LOCATE_POI_TRIP_JOURNAL) {
                        poi = new Poi(getJournalDatabase().getEntry(idPoiToCenter), getDatabase());

                        ExplorationMapView mapView = (ExplorationMapView) map;
                        JournalDatabase journalDatabase = getJournalDatabase();
                        String name = poi.name;
                        getContext();
                        if (mapView.selectPoiWithImage(poi, journalDatabase.loadThumbnail(name)))
                            return;

                    } else {
                        // For any other mode the POI comes from the guide database, and a
                        // successful selection returns early.
                        if (((ExplorationMapView) map).selectPoi(getDatabase().getPoi(idPoiToCenter)))
                            return;
                    }
                }
            }
            // Reached only when no POI was selected; STREETS and ROUTAGE keep their stored
            // settings, while every other mode, or no mode at all, calls onReset.
            if (mode != null) {
                switch (mode) {
                    case STREETS:
                    case ROUTAGE:
                        break;
                    default:
                        onReset();
                }
            } else {
                onReset();
            }

            if (map != null) ((ExplorationMapView) map).refresh();
        } catch (Exception e) {
            // Any failure falls back to a reset, which writes the exploration mode back to the
            // preferences.
            onReset();
        }
	}
	
	@Override
	public boolean isSuppressed() {
		// Without a map this counts as suppressed; with a map it is suppressed only while nothing
		// is selected.
		boolean suppressed = true;
		if (map != null) {
			suppressed = ((ExplorationMapView) map).getSelectedItem() == null;
		}
		return suppressed;
	}
	
	@Override
    protected MapLoadTask createLoadTask(MapArea mapArea) {
		// The task's background step does no loading and returns null.
		return new MapLoadTask(this, mapArea, false, false) {
			@Override
			protected Object doInBackground(Object[] params) {
				return null;
			}
		};
	}
	
    @Override
	public void setZoom(float newzoom) {
		((ExplorationMapView) map).setZoomLevel(Math.round(newzoom));
	}

    @Override
    public void onItemSelected(MapItem item) {
        // A visited item is only marked on the map; any other item has its page parameters written
        // before a screen is opened.
        if (item.visited) {
            ((ExplorationMapView) map).markVisited(item);
        } else {
            PageUrlSource pageUrlSource = getPageUrlSource();
            // The page parameters go into imageLoader under the names given by the page URL
            // source: item id, day id, fixed flags and a guide name of 0.
            imageLoader.putBoolean(pageUrlSource.getHash(), false);
            imageLoader.putBoolean(pageUrlSource.getBaseUrl(), true);
            imageLoader.putInt(pageUrlSource.getFileName(), item.id);
            imageLoader.putInt(pageUrlSource.getFormat(), item.dayId);
            imageLoader.putInt(pageUrlSource.getGuideName(), 0);
            // The kind is compared ignoring case, so "Coupon" also opens the coupon map; a null
            // kind gives false and opens the HTML POI page.
            if ("coupon".equalsIgnoreCase(item.kind))
                GuideNavigator.getInstance().openCouponMap(getActivity());
            else
                GuideNavigator.getInstance().openHtmlPoi(getActivity(), GuideHtmlPoiNavigationMapActivity.class);
        }
    }

    @Override
	public void showLocation(Location location, String title, int infoMode, int key, String address, boolean noInfos, boolean isPicture) {
    }

	@Override
	public boolean onOptionSelected(int poiId) {
		// On a successful selection the map also zooms out two levels and true is returned;
		// otherwise the zoom is unchanged and false is returned.
		boolean done = false;
        if (((ExplorationMapView) map).selectPoi(getDatabase().getPoi(poiId))) {
        	((ExplorationMapView) map).getMapController().setZoom((byte) (((ExplorationMapView) map).getZoomLevel() - 2));
        	done = true;
        }
		return done;
	}
	
    @Override
	public void showOverlayItem(org.mapsforge.android.maps.c.f source, MapItem item, ItemOverlay overlay) {
		if (map != null) {
			// The balloon content comes from the database marker for the item id; with no marker
			// the method does nothing.
			PoiMarker marker = getDatabase().getPoiMarker(item.id);
            if (marker != null) {
                Typeface typeFace = FontLoader.mtripSubjectsFont(getContext());
                View balloon = balloonLayout;
                if (marker != null && balloon != null) {
                    PositionImageView positionImageView = (PositionImageView) balloon.findViewById(R.id.photoIV);
                    positionImageView.position = marker.position;
                    positionImageView.setTypeface(typeFace);
                    ((TextView) balloon.findViewById(R.id.balloon_item_title)).setText(marker.title);
                    ((TextView) balloon.findViewById(R.id.poiCategoryTV)).setText(marker.category);
                    RatingTextView ratingView = (RatingTextView) balloon.findViewById(R.id.poiRatingBarRB);
                    // With no rating the view is made INVISIBLE rather than GONE, so it keeps its
                    // space in the balloon layout.
                    if (marker.hasRating && ratingView != null) {
                        ratingView.setVisibility(View.VISIBLE);
                        ratingView.setRating(marker.rating, true);
                    } else if (ratingView != null) {
                        ratingView.setVisibility(View.INVISIBLE);
                    }
                }

                // This is the same photoIV view that was cast to PositionImageView above.
                ImageViewWithCallBack imageView = (ImageViewWithCallBack) balloonLayout.findViewById(R.id.photoIV);
                String imageKey = marker.subtitle;
                int level = marker.level;

                // Images load only while the fragment is active. A level above 0 fetches a remote
                // image whose path is built from the level and the URL-encoded subtitle, storing
                // it in the active pictures directory; otherwise the image is loaded by its
                // subtitle key alone.
                if (!isInactive()) {
                	if (level > 0) {
						String url = "https://cdn.travelguide.example/img/"+level+"/original/"+Synchronisation.urlEncode(imageKey);
						getImageLoader().loadImageFromUrl(imageKey, url, imageView, getContext(), false, StoragePaths.getInstance(getContext()).getActivePicturesDir(getContext()), true);
                    } else {
						getImageLoader().loadImage(imageKey, imageView, getContext(), false, false, false, true);
					}
                }

                // The listeners are set again each time a marker is shown, so the clicks act on
                // the item most recently passed in.
                balloonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemSelected(item);
                    }
                });
                balloonLayout.findViewById(R.id.directionTV).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The trip-step dialog opens only when checkGpsEnabled returns false; the
                        // flag passed says whether the database holds any POIs.
                        if (!((AbstractMtripActivity) getActivity()).checkGpsEnabled()) {
                            GuideNavigator.getInstance();
                            GuideNavigator.showTripStepDialog(item.id, -1, item.dayId, getActivity(), getDatabase().getPoiCount() > 0, false, DetailOrigin.POI_DETAIL, getChildFragmentManager());
                        }
                    }
                });

                // The balloon is shown only if it is GONE, so showing another marker refreshes the
                // content without showing it again.
                if (balloonLayout.getVisibility() == View.GONE) {
                    DialogUtils.show(balloonLayout);
                }
            }
        }
	}
	
    @Override
	public void clearOverlays() {
		if (map == null) {
		}
	}
	
	@Override
	public void onVisibilityChanged(boolean show) {
        // Location following tracks the visibility flag, but only while a map exists and the
        // fragment is active.
        if (map != null && !isInactive()) {
			((ExplorationMapView) map).setFollowLocation(show, true);
			((ExplorationMapView) map).refresh();
		}
	}

    @Override
	public void onSearchResult(SKSearchResult skSearchResult) {
		// The id is stored in both the preferences and the field, so a later loadMapSettings reads
		// the same value; the cast to int keeps only the low 32 bits of the long id.
		AppPreferences.setStreetUserEntry((int) skSearchResult.getId(), getContext());
		centerPoiId = (int) skSearchResult.getId();
        // The centre POI is looked up off the UI thread and any failure is ignored, while progress
        // 95 is shown before the work and hidden afterwards if the fragment is still active.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        	@Override
			protected Void doInBackground(Void... values) {
        		try {
					if (centerPoiId != -1) {
						((ExplorationMapView) map).setCenterPoi(getDatabase().getStreetPoi(centerPoiId, getContext()));
					}
				} catch (Exception ignore) {
				}
				return null;
			}

        	@Override
			protected void onPreExecute() {
        		super.onPreExecute();
        		showProgress(95);
			}

        	@Override
			protected void onPostExecute(Void voids) {
				super.onPostExecute(voids);
				if (!isInactive()) {
					hideProgress(95);
				}
			}
        };
        task.execute(new Void[] {});
	}

    @Override
    public void onReset() {
        super.onReset();

        // The mode preference is written back as the exploration value with 2 as its first
        // argument, and the current direction is cleared to -1.
        AppPreferences.setMapMode(2, RouteType.EXPLORATION.value, getContext());
        AppPreferences.setCurrentDirection(-1, getContext());
    }

    @Override
	public void onBearingChanged(float bearing) {
	}

}
