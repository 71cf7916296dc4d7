/*
 * Shows the user's trips as lists in a ViewPager with sliding tabs, and decides on start-up
 * whether to download the trips again first. onActivityCreated runs a background check that
 * combines needsFetch with the flags from getTripDao().takeNextAdvertisement(). It then either
 * calls refresh or reloads and selects the saved page. refresh downloads through a lazily created
 * AuthService and turns the response into an Integer pair of code and page. Its onPostExecute
 * retries failures, navigates for two special codes, or reloads the chosen page. The loading flag,
 * returned by isEmptyView, is set when a refresh starts and cleared only on a result that reaches
 * the page reload.
 */
package com.velbevik.view.fragment;

import android.common.view.SlidingTabLayout;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.AuthService;
import com.velbevik.storage.TravelHelper;
import com.velbevik.storage.http.HttpResponse;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.util.Constants;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.waiting.DotProgressView;
import com.reor_global.barbados.guide.R;

import org.json.JSONObject;

/**
 * Fragment that downloads the trips and shows them in a tabbed pager.
 */
public class GuideLoadVoyageRootFragment extends BaseFragment implements TripListCallback {

	ViewPager pager;

	private int pageIndex = 0;

	/**
	 * Counts consecutive failed refreshes. Trace: 0 fails to 1 and retries, 1 fails to 2 and
	 * retries, then a third failure resets it to 0 and shows an error, so there are three attempts
	 * in all.
	 */
	int retryCount = 0;

	DotProgressView progressView;

	private AuthService voyageLoader;

	/**
	 * True from refresh's onPreExecute until a result other than -500, -501 or -10 is handled, so
	 * it stays true after a final failure.
	 */
	boolean loading;

	/**
	 * @return the voyageLoader
	 */
	public final AuthService getVoyageLoader() {
		// Created on first use and shared by the credential lookup and the voyage request in
		// refresh; onDestroy clears and nulls it, so a later call builds a new one.
		if (voyageLoader == null) {
			voyageLoader = new AuthService(getAppContext(), getUserSession());
		}
		return voyageLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.guide_load_root_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// init views
		progressView = (DotProgressView) view.findViewById(R.id.loadingViewProgress);
		// Stays visible until the start-up task in onActivityCreated has decided what to show.
		progressView.setVisibility(View.VISIBLE);

		pager = (ViewPager) view.findViewById(R.id.poinOfInterestVP);
		pager.setAdapter(new TripsPagerAdapter(this, getChildFragmentManager()));

		final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int i) {
				// Each selected page is reloaded, and its index is stored under Constants.pageKey
				// so the start-up path can restore it next time.
				PagerAdapter adapter = pager.getAdapter();

				if (adapter != null) {
					final TripListFragment fragment = ((TripsPagerAdapter) adapter).getPage(i);

					if (fragment != null) {
						fragment.reload();

						// save new page index
						((AbstractMtripActivity) getActivity()).getSettings().setInt(Constants.pageKey, i);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
		pager.removeOnPageChangeListener(onPageChangeListener);
		pager.addOnPageChangeListener(onPageChangeListener);

		final SlidingTabLayout tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		tabLayout.setViewPager(pager);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The state check reads the DAO, so it runs off the UI thread.
		new AsyncTask<Void, Void, Boolean[]>() {

			@Override
			protected Boolean[] doInBackground(Void... params) {
				return fetchState();
			}

			@Override
			protected void onPostExecute(Boolean[] state) {
				super.onPostExecute(state);

				// The task can finish after the fragment is gone, so the views are only touched
				// while it is still there.
				if (!isFragmentGone()) {
					if (progressView != null) {
						progressView.setVisibility(View.GONE);
					}

					final boolean needFetch = state[0];

					if (needFetch) {
						refresh(false);
					} else {
						final boolean noTripsNeeded = state[1];
						// The saved index wins; without one the default is 0 when state[1] is true
						// and 1 otherwise.
						int pageIndex = ((AbstractMtripActivity) getActivity()).getSettings().getInt(Constants.pageKey, noTripsNeeded ? 0 : 1);

						PagerAdapter adapter = pager.getAdapter();

						if (adapter != null) {
							final TripListFragment fragment = ((TripsPagerAdapter) adapter).getPage(pageIndex);

							if (fragment != null) {
								fragment.reload();
								pager.setCurrentItem(pageIndex);
							}
						}
					}
				}
			}

			// Falls back to {true, false} when the DAO returns null or anything throws, so a
			// failed check always leads to a download attempt.
			private Boolean[] fetchState() {
				Boolean[] state = null;
				try {
					final boolean needFetch = needsFetch();
					final boolean[] flags = getTripDao().takeNextAdvertisement();
					if (flags != null) {
						state = new Boolean[2];
						// Example: needFetch false but flags[0] false gives state[0] true, so a
						// download is still forced.
						state[0] = needFetch || !flags[0];
						state[1] = flags[1];

					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}

				if (state == null) {
					state = new Boolean[] { true, false };
				}

				return state;
			};
		}.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pager = null;
		if (voyageLoader != null) {
			voyageLoader.clear();
		}
		voyageLoader = null;
		progressView = null;
	}

	/**
	 * Whether the trips have to be downloaded again.
	 * 
	 * @return true if a download is needed
	 */
	public final boolean needsFetch() {
		// Starts true, so a download happens when forced by the FORCE_DL extra, when no usable
		// last-fetch time is stored, or when the last one is old enough and the network is
		// available.
		boolean fetchTrips = true;

		final Intent receivedIntent = getActivity().getIntent();

		boolean downloadForced = false;

		if (receivedIntent != null) {
			downloadForced = receivedIntent.getBooleanExtra("FORCE_DL", false);
		}

		if (!downloadForced) {
			long lastFetch = prefs.getLong("LAST_VOYAGE_FETCH", -1L);

			// The stored default -1, and any value below 2, count as never fetched and keep
			// fetchTrips true.
			if (lastFetch >= 2) {
				// no download without network or within an hour of the last one
				if (!AppUtils.isNetworkAvailable(getContext()) || AppUtils2.secondsBetween(lastFetch, System.currentTimeMillis()) < 3600L) {
					fetchTrips = false;
				}
			}
		}

		return fetchTrips;
	}

	/**
	 * Downloads the trips in the background and selects the resulting page.
	 */
	public final void refresh(final boolean dataLoaded) {
		// When needsFetch is false the call does nothing, and this check also applies to each
		// retry.
		if (needsFetch()) {
			new AsyncTask<Void, Void, Integer[]>() {

				@Override
				protected Integer[] doInBackground(Void... params) {
					// result[0] is a code: -1 when gone, -500 for no response or any exception,
					// 204 for a failed, 204 or empty reply, else extractVoyageList's return.
					// result[1] is the page: 1 when settings exist with settings[1] false, 0
					// otherwise, -1 on error.
					Integer[] result = null;

					if (isFragmentGone()) {
						result = new Integer[] { -1, -1 };
					} else {
						try {
							final String[] credentials = getVoyageLoader().getCredentials();
							final Context appContext = getAppContext();

							if (credentials != null) {
								AppPreferences.loadTrips(appContext, credentials[0], credentials[1]);
							}

							final AuthService authService = getVoyageLoader();
							final HttpResponse response = authService.requestVoyages(appContext);

							if (response == null) {
								result = new Integer[] { -500, -1 };
							} else {
								final boolean[] settings = getTripDao().takeNextAdvertisement();

								if (!response.isSuccess() || response.statusCode == 204) {
									result = new Integer[] { 204, settings != null && !settings[1] ? 1 : 0 };
								} else if (response.isSuccess() && (AppUtils.isBlankString((String) response.body) || "[]".equalsIgnoreCase((String) response.body))) {
									result = new Integer[] { 204, settings != null && !settings[1] ? 1 : 0 };
								} else {
									// Only here can the codes -501, -10 and -100 that
									// onPostExecute handles arise.
									result = new Integer[] { TravelHelper.extractVoyageList(new JSONObject((String) response.body), authService, (AbstractMtripActivity) getActivity()), settings != null && !settings[1] ? 1 : 0 };
								}
							}
						} catch (Exception e) {
							AppUtils.logException(e, false);
							result = new Integer[] { -500, -1 };
						} catch (Throwable t) {
							AppUtils.logException(t, false);
							result = new Integer[] { -500, -1 };
						}
					}

					return result;
				}

				@Override
				protected void onPreExecute() {
					loading = true;
					// refreshTrips passes true, so a refresh over existing data keeps the progress
					// view hidden.
					if (!dataLoaded) {
						progressView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				protected void onPostExecute(Integer[] result) {
					if (!isFragmentGone()) {
						progressView.setVisibility(View.GONE);

						final int errorCode = result[0];

						// Each retry calls refresh again, which checks needsFetch again before
						// downloading.
						if ((errorCode == -500) || (errorCode == -501)) {
							if (retryCount < 2) {
								// second chance
								retryCount++;
								refresh(dataLoaded);
							} else {
								// failed
								retryCount = 0;
								if (errorCode == -501) {
									((AbstractMtripActivity) getActivity()).showErrorMessage(R.string.An_error_has_occured__please_try_later);
								} else {
									((AbstractMtripActivity) getActivity()).showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
								}
							}
							return;
						} else if (errorCode == -10) {
							GuideNavigator.getInstance().openVoyage(getActivity());
							return;
						} else if (errorCode == -100) {
							GuideNavigator.getInstance().openVoyageSelection(getActivity());
						}

						loading = false;
						retryCount = 0;
						int pageIndex = result[1];

						PagerAdapter adapter = pager.getAdapter();

						if (adapter != null) {
							final TripListFragment fragment = ((TripsPagerAdapter) adapter).getPage(pageIndex);

							if (fragment != null) {
								fragment.reload();
								pager.setCurrentItem(pageIndex);
							}
						}

						super.onPostExecute(result);
					}

				}

			}.execute();
		}
	}

	@Override
	public final void refreshTrips() {
		refresh(true);
	}

	@Override
	public final boolean isEmptyView() {
		return loading;
	}

}
