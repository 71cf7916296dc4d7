/*
 * Shows the tour and activity grid. The fragment inflates a RecyclerView, starts loader 0 once the
 * activity exists, and the loader queries the database in the background. When the cursor arrives,
 * a fresh TourActivitiesAdapter is set on the list; the adapter is cleared on loader reset, and
 * the loader is destroyed in onDestroy. An item decoration adds 6 dp of spacing on the right of
 * each cell.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.util.AppUtils;
import com.velbevik.view.async.AsyncCursorLoader;
import com.reor_global.barbados.guide.R;

public final class TourActivitiesFragment extends BaseMtripFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Set in onViewCreated; both load callbacks check it for null as well as checking the fragment
     * state before touching it.
     */
    RecyclerView recyclerView;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;

        if (!isStateInvalid() && recyclerView != null) {
            // Each finished load creates a new adapter instead of swapping the cursor into the
            // existing one.
            recyclerView.setAdapter(new TourActivitiesAdapter(this, cursor));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loader id 0 matches the one started in onActivityCreated.
        getLoaderManager().destroyLoader(0);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_tour_activities_fragment, container, false);

    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.moreListView);
        recyclerView.setHasFixedSize(true);
        final int spacing = AppUtils.dpToPx(6,
                getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = 0;
                outRect.left = 0;
                // Only the right edge gets spacing; the other offsets are zero.
                outRect.right = spacing;
                outRect.left = 0;
            }
        });
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onViewCreated in the lifecycle, so recyclerView is already set when
        // results come back.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AsyncCursorLoader(getActivity()) {

            @Override
            public Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {
                Cursor cursor = null;
                try {
                    // Query errors are logged and give a null cursor, which onLoadFinished still
                    // hands to a new adapter.
                    cursor = AppUtils.ensureCursorLoaded(
                            getDatabase().queryTourActivities());
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return cursor;
            }
        };
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (!isStateInvalid() && recyclerView != null) {
            // The adapter is dropped so the list stops using the cursor being reset.
            recyclerView.setAdapter((RecyclerView.Adapter) null);

        }
    }


}
