package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.storage.AroundMeQuery;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.reor_global.barbados.guide.R;

/**
 * List of the places of a subject around a point, nearest first, given by the query of
 * createProvider. A tap opens the place through openPoiActivity with the place's id and its row.
 */
public abstract class BasePoiListFragment extends BaseMtripFragment implements AdapterView.OnItemClickListener {

	/** The subject whose places are listed. */
	protected int currentSubject;
	/** The point the distances are measured from; null shows none. */
	Location location;
	private ListView listView;
	private PlaceAdapter adapter;

	protected abstract AroundMeQuery createProvider();

	/** The icon character of the subject, shown on rows without a picture. */
	abstract String getSubjectSymbol();

	public abstract boolean isSearchable();

	protected abstract void openPoiActivity(int poiKey, int position);

	public abstract boolean isConnected();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.poi_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(android.R.id.list);
		adapter = new PlaceAdapter(getAppContext());
		listView.setAdapter(adapter);
		listView.setEmptyView(view.findViewById(android.R.id.empty));
		listView.setOnItemClickListener(this);
	}

	/** The list loads once its screen is there (the around-me list loads again from its location). */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadPoiList(-1, -1, null);
	}

	/**
	 * Queries the places in the background and shows them; the two first arguments are the
	 * subject and the distance limit to query, -1 for the fragment's subject and no limit.
	 */
	protected final void loadPoiList(final int subject, final int maxDistance, final Location from) {
		location = from;
		new AsyncTask<Void, Void, Cursor>() {
			@Override
			protected Cursor doInBackground(Void... params) {
				try {
					return createProvider().queryCursor(null, subject == -1 ? currentSubject : subject, null, null, null,
							getDatabase(), Math.max(maxDistance, 0), null, 0, null, 0, null);
				} catch (Exception e) {
					AppUtils.logException(e, false);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Cursor cursor) {
				if (isActivityGone() || adapter == null) {
					if (cursor != null)
						cursor.close();
					return;
				}
				adapter.changeCursor(cursor);
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openPoiActivity((int) id, position);
	}

	@Override
	public void onDestroyView() {
		if (adapter != null)
			adapter.changeCursor(null);
		adapter = null;
		listView = null;
		super.onDestroyView();
	}

	private final class PlaceAdapter extends ResourceCursorAdapter {

		PlaceAdapter(Context context) {
			super(context, R.layout.more_search_poi_list_activity_row, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View row = super.newView(context, cursor, parent);
			row.setTag(new PoiRowHolder(row));
			return row;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final PoiRowHolder holder = (PoiRowHolder) view.getTag();
			holder.titleView.setText(cursor.getString(cursor.getColumnIndex("ZA_ZNAME")));
			holder.ratingView.setRating(cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING")), true);
			final int priceRange = cursor.getInt(cursor.getColumnIndex("ZA_ZPRICERANGE"));
			holder.priceRangeView.setVisibility(priceRange > 0 ? View.VISIBLE : View.INVISIBLE);
			if (priceRange > 0)
				holder.priceRangeView.setPriceRange(priceRange, false);
			holder.addressView.setText(cursor.getString(cursor.getColumnIndex("ZCATEGORY_ZNAME")));
			holder.photoView.symbol = getSubjectSymbol();
			final TextView distance = holder.distanceView;
			if (location != null) {
				distance.setText(GeoUtils.formatDistance(context, GeoUtils.distanceBetween(location.getLatitude(), location.getLongitude(),
						cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")), cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE"))), prefs.useKilometers));
			} else {
				distance.setText("");
			}
		}
	}
}
