/*
 * Imports the user's remote favorites into the local database off the main thread. onPreExecute
 * hides the fragment's empty layout and shows progress 93, and loadFavorites marks each favorite
 * it can map locally. If the fragment is still alive, onPostExecute hides that progress, shows a
 * toast only when favorites were loaded, and reloads the list.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.os.AsyncTask;
import android.view.View;

import com.velbevik.storage.AuthService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.reor_global.barbados.guide.R;

import org.json.JSONArray;
import org.json.JSONObject;

final class FavoritesLoadTask extends AsyncTask<Object, Void, Integer> {
	final GuideBrowserFragment fragment;

	FavoritesLoadTask(GuideBrowserFragment fragment) {
		super();
		this.fragment = fragment;
	}

	protected final Integer doInBackground(Object[] params) {
		return loadFavorites();
	}

	protected final void onPostExecute(Integer result) {
		if (!fragment.isDestroyed()) {
			fragment.hideProgress(93);
			switch (result) {
			case 1:
				MtripUtils.showStartToastResource(
						fragment.getActivity(),
						R.string.Your_favorites_have_been_loaded);
				break;
			}
			fragment.reloadData();
		}
	}

	// -1 on failure, 0 when there are no favorites, 1 when they were loaded
	private Integer loadFavorites() {
		int i = 1;
		AuthService authService = null;
		try {
			authService = new AuthService(fragment.getAppContext(),
					fragment.getDatabase());
			JSONArray favorites = authService
					.fetchFavorites(fragment.getAppContext());
			if (favorites == null) {
				i = -1;
			} else if (favorites.length() <= 0) {
				i = 0;
			} else {
				int j = 0;
				while (j < favorites.length()) {
					JSONObject favorite = favorites
							.getJSONObject(j);
					int remoteId;
					int localId;
					// optInt yields 0 for a missing key, so any entry without a positive poi_id
					// falls through to the user POI lookup.
					if ((remoteId = favorite.optInt("poi_id")) > 0) {
						localId = fragment.getDatabase().getLocalPoiId(remoteId,
								"zattraction");
						// Favorites with no local match are skipped.
						if (localId > 0) {
							fragment.getDatabase().setFavorite(true, localId);
						}
					} else {
						remoteId = favorite.optInt("user_poi_id");
						if (remoteId >= 0) {
							localId = fragment.getDatabase().getLocalUserPoiId(remoteId,
									"zattraction");
							if (localId > 0) {
								fragment.getDatabase().setFavorite(true, localId);
							}
						}
					}
					++j;
				}
			}
		} catch (Exception exception) {
			AppUtils.logException(exception, false);
			// Favorites marked before the failure stay marked.
			i = -1;
		} finally {
			// The service is closed whether the fetch succeeds or throws.
			if (authService != null) {
				authService.close();
			}
		}
		return i;
	}

	protected final void onPreExecute() {
		if (fragment.noItemLayout != null) {
			fragment.noItemLayout
					.setVisibility(View.INVISIBLE);
		}
		fragment.showProgress(93);
	}
}
