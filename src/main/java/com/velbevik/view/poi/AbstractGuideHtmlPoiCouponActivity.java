/*
 * Shows one guide's coupon or POI pages in a swipeable pager, filled from a cursor that a
 * background task loads. onSetup first shows the waiting view. The task then resolves the stored
 * subject id in saveState and picks a sort field, plus an optional date range, from settings and
 * the trip's DayPlan. It runs the subclass's createQuery() and installs a CouponPagerAdapter at
 * the page saved last time. A page-change listener tracks currentPosition. When the pager comes to
 * rest, the listener saves that row's POI id and position, which the next load restores. Every
 * settings key joins a prefix, the getActivityClass() name and the current guide id, and some keys
 * also include storedItemId, so each subclass keeps separate state.
 */
package com.velbevik.view.poi;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velbevik.GuideNavigator;
import com.velbevik.session.PoiScreenTracker;
import com.velbevik.location.LocationProvider;
import com.velbevik.model.DayPlan;
import com.velbevik.model.Poi;
import com.velbevik.storage.CursorSource;
import com.velbevik.storage.MtripDataHandlerHelper;
import com.velbevik.task.ShareTask;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.DebugLog;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractFacebookActivity;
import com.velbevik.view.PageUrlSource;
import com.velbevik.view.component.ImageLoader;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractGuideHtmlPoiCouponActivity extends
		AbstractFacebookActivity implements View.OnClickListener, PageUrlSource {

	/**
	 * Its class name goes into every key built below, so two subclasses never read or overwrite
	 * each other's settings.
	 */
	protected abstract Class<?> getActivityClass();

	/**
	 * -1 means not resolved yet; saveState fills it from settings, and getStartDateKey,
	 * getEndDateKey, getCountry, getGuideId and getEmail embed it.
	 */
	protected int storedItemId = -1;

	/**
	 * Filled lazily by getTrip and cleared in onDestroy.
	 */
	private DayPlan tripData;
	View waitingView;
	ViewPager viewPager;

	CouponPagerAdapter pagerAdapter;

	/**
	 * Maps the pager's current index to its fragment; gives null before the pager exists or before
	 * the async load has installed an adapter.
	 */
	private synchronized PoiCouponFragment getCurrentFragment() {
		return this.viewPager == null ? null : requestLogin(this.viewPager
				.getCurrentItem());
	}

	/**
	 * Returns null until onPostExecute sets pagerAdapter; the adapter's pages are cast to
	 * PoiCouponFragment.
	 */
	public final synchronized PoiCouponFragment requestLogin(final int page) {
		return this.pagerAdapter == null ? null : (PoiCouponFragment) this.pagerAdapter
				.getFragment(page);
	}

	View shareFacebookButton;

	View shareButton;

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.shareBtn2:
			// The shared title is the database title, then " | ", then the region; a null
			// description becomes a single space. Nothing happens while no fragment or POI is
			// available.
			final PoiCouponFragment fragment = getCurrentFragment();
			if (fragment != null) {
				final Poi poi = fragment.getPoi();
				if (poi != null) {
					new ShareTask(this).execute(Integer.valueOf(poi.poiId),
							getDatabase().getPoiTitle(poi.dbId) + " | "
									+ poi.region, poi.description != null ? poi.description
									: " ", poi.name, poi.imageUrl);
				}
			}
			break;
		case R.id.shareFacebookBtn:
			shareOrQueue(302);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLocationCheckRequired() {
		// Drops the suggested-POI id and the tracker's selection; the subclasses' overrides call
		// super first and then navigate.
		if (settings != null) {
			settings.remove("HK_CURRENT_POI_ID_FOR_SUGGESSTED");
		}
		PoiScreenTracker.getInstance().selection = null;
	}

	@Override
	public final void onImportStarted(final int importNumber) {
	}

	@Override
	public final void onImportFinished(final Integer totall,
			final Integer loaded, final String path) {
	}

	@Override
	protected final ImageLoader createUiComponent() {
		// Created once and reused; its empty-state view is kept hidden.
		if (uiComponent == null) {
			uiComponent = new ImageLoader();
			uiComponent.setEmptyVisibility(View.GONE);
		}
		return uiComponent;
	}

	@Override
	protected final void onSetup(final Bundle savedInstanceState) {
		super.onSetup(savedInstanceState);

		// The layout must be set before the findViewById calls below; the share buttons are used
		// without a null check, so the layout has to contain both ids.
		setContentView(R.layout.guide_html_poi_coupon_pager_activity);

		waitingView = findViewById(R.id.waitingV);
		if (waitingView != null) {
			waitingView.setVisibility(View.VISIBLE);
		}

		getDatabase();

		viewPager = (ViewPager) findViewById(R.id.pager);

		shareFacebookButton = findViewById(R.id.shareFacebookBtn);
		shareFacebookButton.setOnClickListener(this);

		shareButton = findViewById(R.id.shareBtn2);
		shareButton.setOnClickListener(this);

		// The cursor is queried off the UI thread: onPreExecute shows the waiting view,
		// doInBackground runs loadCursor, and onPostExecute builds the adapter on the UI thread.
		new AsyncTask<Void, String, Cursor>() {

			@Override
			protected final Cursor doInBackground(final Void... params) {
				return loadCursor();
			}

			@Override
			protected final void onPostExecute(final Cursor cursor) {
				// If the activity is finishing, or onDestroy has already nulled viewPager, the
				// cursor is closed rather than handed to an adapter.
				if (!isFinishing() && viewPager != null) {
					// A null cursor means loadCursor failed or found nothing; only the spinner is
					// hidden and the pager stays empty.
					if (cursor == null) {
						if (waitingView != null) {
							waitingView.setVisibility(View.GONE);
						}
					} else {
						// The position saved under getGuideName() by the scroll-state listener
						// when the pager last came to rest.
						final int curItemPos = getSettings().getInt(
								getGuideName());
						pagerAdapter = new CouponPagerAdapter(
								getSupportFragmentManager(), cursor);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(curItemPos);
						// Both fields start at the restored page, so an idle event without any
						// swipe saves that same row again.
						initialPosition = curItemPos;
						currentPosition = curItemPos;

						if (waitingView != null) {
							waitingView.setVisibility(View.GONE);
						}
						// The flag starts true, so shareContent ignores requests until this point.
						scrolling = false;
						onLocationResult(-1, -1, LocationProvider.getInstance().getLastLocation());
					}
				} else if (cursor != null) {
					cursor.close();
				}

			}

			// saveState runs first so storedItemId is known before the keys that embed it are
			// built. Any exception is logged and null is returned.
			private Cursor loadCursor() {
				@SuppressWarnings("unused")
				final DebugLog dbg = new DebugLog("init");
				Cursor cursor = null;
				try {
					saveState();
					final DayPlan dayPlan = getTrip();
					final boolean isTrip = getDatabase()
							.getSubject(storedItemId).isEvent();
					String sortValue;
					Date beginDate = null;
					Date endDate = null;
					try {
						// The default depends on whether the day plan has a valid range and
						// whether the subject is an event; a value stored under getCountry()
						// replaces it. On IllegalArgumentException, events fall back to
						// "trip_dates" and others to the default field.
						sortValue = MtripUtils.getSortField(
								dayPlan.hasValidRange(), isTrip);
						sortValue = settings.getString(getCountry(),
								sortValue);
					} catch (final IllegalArgumentException e) {
						AppUtils.logException(e, false);
						if (isTrip) {
							sortValue = "trip_dates";
						} else {
							sortValue = MtripUtils
									.getDefaultSortField();
						}
					}

					// Dates are computed only for the two date sorts; for any other sort, both
					// bounds reach the query as null.
					if ("trip_dates".equalsIgnoreCase(sortValue)
							|| "ac_date".equalsIgnoreCase(sortValue)) {

						// A valid day-plan range wins. Otherwise getDateRange gets the stored
						// start and end (-1 when absent) and returns a two-element array read as
						// [begin, end].
						if (dayPlan.hasValidRange()) {
							beginDate = new Date(dayPlan
									.getStartMillis());
							endDate = new Date(dayPlan.getEndMillis());
						} else {
							final Date[] date = MtripUtils
									.getDateRange(
											settings.getLong(
													getStartDateKey(),
													-1L),
											settings.getLong(
													getEndDateKey(),
													-1L), dayPlan);
							beginDate = date[0];
							endDate = date[1];
						}
					}

					// The query takes the id list parsed from the string under getGuideId()
					// (default ""), the subject id, the sort field and dates, the text under
					// getMessageKey(), the selected day and the string under getEmail(). Its
					// cursor then goes through ensureCursorLoaded.
					cursor = AppUtils
							.ensureCursorLoaded(createQuery()
									.queryCursor(AppUtils2
											.parseIntList(
													settings.getString(
															getGuideId(),
															""),
													(ArrayList) null),
											storedItemId,
											sortValue,
											beginDate,
											endDate,
											getDatabase(),
											0,
											settings.getString(
													getMessageKey(),
													""),
											dayPlan.selectedDay,
											null,
											-1,
											settings.getString(
													getEmail(),
													"")));
				} catch (final Exception e) {
					AppUtils.logException(e, false);
				}
				return cursor;
			}

			@Override
			protected final void onPreExecute() {
				if (waitingView != null) {
					waitingView.setVisibility(View.VISIBLE);
				}
			}

		}.execute();

		// arg0 is the left page index and arg1 the fraction scrolled toward the next page.
		final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

			@Override
			public final void onPageScrolled(final int arg0,
					final float arg1, final int arg2) {
				// An offset above 0.05 counts the next page as current. Example: swiping from 3
				// toward 4 with offset 0.3 sets 4, while offset 0.02 keeps 3.
				if (arg0 == AbstractGuideHtmlPoiCouponActivity.this.initialPosition) {
					if (arg1 > 0.05) {
						if (arg0 + 1 != AbstractGuideHtmlPoiCouponActivity.this.currentPosition) {
							AbstractGuideHtmlPoiCouponActivity.this.currentPosition = arg0 + 1;
						}
					} else if (arg0 != AbstractGuideHtmlPoiCouponActivity.this.currentPosition) {
						AbstractGuideHtmlPoiCouponActivity.this.currentPosition = arg0;
					}
				} else {
					if (arg1 > 0.05) {
						if (arg0 + 1 != AbstractGuideHtmlPoiCouponActivity.this.currentPosition) {
							AbstractGuideHtmlPoiCouponActivity.this.currentPosition = arg0 + 1;
						}
					} else if (arg0 != AbstractGuideHtmlPoiCouponActivity.this.currentPosition) {
						AbstractGuideHtmlPoiCouponActivity.this.currentPosition = arg0;
					}
				}
			}

			@Override
			public final void onPageSelected(final int arg0) {

				final PoiCouponFragment curr = requestLogin(arg0);

				// The share buttons show only for a POI with a positive id. If the fragment or its
				// POI doesn't exist yet, visibility is left as it was.
				if (curr != null && shareButton != null
						&& shareFacebookButton != null
						&& curr.poi != null) {
					final boolean hasId = curr.poi.poiId > 0;
					shareButton.setVisibility(hasId ? View.VISIBLE
							: View.GONE);
					shareFacebookButton
							.setVisibility(hasId ? View.VISIBLE : View.GONE);
				}
				AbstractGuideHtmlPoiCouponActivity.this.viewPager
						.forceLayout();
				AbstractGuideHtmlPoiCouponActivity.this.viewPager
						.postInvalidate();
			}

			@Override
			public final void onPageScrollStateChanged(final int arg0) {
				new StringBuilder().append(arg0).append("  <state ");
				AppUtils.doNothingI();
				// Dragging and settling both count as scrolling, and that blocks shareContent
				// until the pager is idle.
				scrolling = arg0 != ViewPager.SCROLL_STATE_IDLE;
				if (!scrolling) {
					// remember the page the pager came to rest on
					AppUtils.doNothingI();
					// Column 0 of the row at currentPosition is read as the POI id. It is saved
					// under getFileName() and the position under getGuideName(), which
					// onPostExecute reads on the next load.
					final Cursor cursor = AbstractGuideHtmlPoiCouponActivity.this.pagerAdapter
							.getCursor();
					cursor.moveToPosition(AbstractGuideHtmlPoiCouponActivity.this.currentPosition);
					final int poiId = cursor.getInt(0);
					settings.putInt(getFileName(), poiId);
					settings.putInt(getGuideName(),
							AbstractGuideHtmlPoiCouponActivity.this.currentPosition);
					// Details are synced only when the id is positive and the ZA_ZIDMTRIP column
					// is positive; any failure is logged, not thrown.
					if (poiId > 0) {
						try {
							if (cursor
									.getInt(cursor
											.getColumnIndex("ZA_ZIDMTRIP")) > 0) {
								getDatabase().syncPoiDetails(poiId,
										AbstractGuideHtmlPoiCouponActivity.this);
							}
						} catch (final Exception e) {
							AppUtils.logException(e, false);
						}
					}
				}
			}

		};
		viewPager.removeOnPageChangeListener(listener);
		viewPager.addOnPageChangeListener(listener);
	}

	/**
	 * Starts true, so shares are refused before the first load; the load and the scroll-state
	 * listener update it.
	 */
	boolean scrolling = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases both the field's adapter and any adapter still attached to the pager. Nulling
		// viewPager afterward makes a late onPostExecute close its cursor.
		if (pagerAdapter != null) {
			pagerAdapter.release();
			pagerAdapter = null;
		}

		if (viewPager != null) {
			final CouponPagerAdapter pagerAdapter = (CouponPagerAdapter) viewPager
					.getAdapter();
			if (pagerAdapter != null) {
				pagerAdapter.release();
			}
		}
		viewPager = null;
		tripData = null;
		waitingView = null;
		shareButton = null;
		shareFacebookButton = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (waitingView != null) {
			waitingView.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onWirelessSettingsReturn() {
		super.onWirelessSettingsReturn();
		SessionUtils
				.init(getApplicationContext());
		MtripDataHandlerHelper.copyAssetIfMissing(
				this,
				SessionUtils
						.getCurrentGuideId(),
				SessionUtils.getDataPath(getApplicationContext()),
				SessionUtils.getAssetPath(getApplicationContext()));
	}

	/**
	 * Loads the trip once with loadTrip(false) and caches it until onDestroy.
	 */
	public final DayPlan getTrip() {
		if (this.tripData == null) {
			this.tripData = getDatabase().loadTrip(false);
		}
		return this.tripData;
	}

	protected final void saveState() {
		try {
			// Only reads settings while the id is still unresolved, so a value already set is
			// kept.
			if (this.storedItemId == -1) {
				this.storedItemId = settings.getInt(getFormat());
			}

			// nothing stored: clear the saved keys and go back to the guide
			if (this.storedItemId == -1) {
				AppUtils.doNothingI();
				settings.removeAll(new String[] { getFormat(),
						getBaseUrl(),
						getSearchOpenKey(),
						getMessageKey(),

						getFormat(), getHash(),

						getGuideName(), getFileName(),

						getSelectionKey(), "KY_IS_DETAIL_VIEW_OPEN" });

				settings.commit();
				PoiScreenTracker.getInstance().selection = null;
				GuideNavigator.getInstance().openGuide(this);
			}
		} catch (final IllegalArgumentException e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Base handling runs first, then the result goes to the fragment on the current page;
		// exceptions are logged.
		try {
			super.onActivityResult(requestCode, resultCode, data);
			PoiCouponFragment current = getCurrentFragment();
			if (current != null) {
				current.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}

	}

	@Override
	protected final void shareContent(int what) {
		// Ignored while finishing, while the pager is moving, and before the first load, because
		// scrolling starts true.
		if (!isFinishing() && !scrolling) {
			PoiCouponFragment current = getCurrentFragment();
			if (current != null) {
				current.share(what);
			}
		}
	}

	/**
	 * Set to the restored page when the adapter is installed.
	 */
	int initialPosition;

	/**
	 * Updated by onPageScrolled and saved when the pager becomes idle.
	 */
	int currentPosition;

	/**
	 * Every key getter follows one pattern: prefix, class name, "_", guide id. For example, class
	 * com.x.Foo and guide 7 give "KY_CURRENT_SUBJECT_com.x.Foo_7"; SessionUtils.init runs before
	 * each guide id is read.
	 */
	@Override
	public String getFormat() {
		final String name = getActivityClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getBaseUrl() {
		final String name = getActivityClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_MAP_MODE_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	public String getSearchOpenKey() {
		final String name = getActivityClass().getName();
		SessionUtils.init(getApplicationContext());
		return "is_search_open_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	public String getMessageKey() {
		final String name = getActivityClass().getName();
		SessionUtils.init(getApplicationContext());
		return "mess_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	/**
	 * This key and the next three also hold storedItemId, so built before saveState they contain
	 * -1.
	 */
	public String getStartDateKey() {
		final String name = getActivityClass().getName();
		final int itemId = storedItemId;
		SessionUtils.init(getApplicationContext());
		return "optComp_new_startdate_" + name + "_" + itemId + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	public String getEndDateKey() {
		final String name = getActivityClass().getName();
		final int itemId = storedItemId;
		SessionUtils.init(getApplicationContext());
		return "optComp_new_enddate_" + name + "_" + itemId + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getCountry() {
		final String name = getActivityClass().getName();
		final int itemId = storedItemId;
		SessionUtils.init(getApplicationContext());
		return "optComp_new_" + name + "_" + itemId + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getGuideId() {
		final String name = getActivityClass().getName();
		final int itemId = storedItemId;
		SessionUtils.init(getApplicationContext());
		return "current_category_key_" + name + "_" + itemId + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getEmail() {
		final String name = getActivityClass().getName();
		final int itemId = storedItemId;
		SessionUtils.init(getApplicationContext());
		return "current_municipality_key_" + name + "_" + itemId + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	public String getSelectionKey() {
		final String name = getActivityClass().getName();
		SessionUtils.init(getApplicationContext());
		return "current_selection_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getFileName() {
		final String name = getActivityClass().getName();
		SessionUtils.init(getApplicationContext());
		return "id_poi_key_of_br_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getGuideName() {
		final String name = getActivityClass().getName();
		SessionUtils.init(getApplicationContext());
		return "CURRENT_POSITION_POI_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final String getHash() {
		final String name = getActivityClass().getName();
		SessionUtils.init(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_" + name + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public final void onLocationResult(final int requestId, final int resultId,
			final Location location) {

	}

	/**
	 * Supplies the query object that loadCursor runs.
	 */
	public abstract CursorSource createQuery();

}
