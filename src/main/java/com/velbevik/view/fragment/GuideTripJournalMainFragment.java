/*
 * Shows the trip journal as a sticky-header RecyclerView filled by cursor loader 0, which queries
 * getJournalDao().queryAll(). onLoadFinished shows either the entry container or the empty
 * container and tells the activity, as a VisibilityListener, whether editing is possible. Swiping
 * a row removes it from the adapter at once and shows a snackbar. When the snackbar times out the
 * entry is deleted, and Cancel restores it; both then restart the loader. The buttons start the
 * camera, the gallery picker, the note dialog or the subject dialog. onResume restarts the loader,
 * and onDestroy destroys it and drops the adapter and views.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velbevik.GuideNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.adapter.header.ActivityListener;
import com.velbevik.view.async.AsyncCursorLoader;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.fragment.dialog.SubjectDialog;
import com.velbevik.view.fragment.journal.JournalNoteDialog;
import com.reor_global.barbados.guide.R;

import java.text.DateFormat;
import java.util.Date;

public class GuideTripJournalMainFragment extends BaseFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Built on first call to getDecoration, with INVISIBLE as its empty visibility.
     */
    private ImageLoader decoration;

    TripJournalMainAdapter journalAdapter;

    /**
     * refreshIfPending acts only while this is true; the swipe callbacks clear it before
     * restarting the loader.
     */
    boolean reloadPending;

    private ViewGroup contentView;

    private ViewGroup emptyView;

    DateFormat dateFormat;

    /**
     * Set to -1 after a deletion and in refreshIfPending.
     */
    long lastLoadTime;

    /** A row shows its delete panel; selectedTripId is that row's trip, -1 for none. */
    boolean isDeleteMode;

    int selectedTripId = -1;

    private StickyListHeadersRecyclerGridView itemsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View journalView = inflater.inflate(R.layout.guide_trip_journal_main_activity_fragment, container, false);

        final ImageView headerIV = (ImageView) journalView.findViewById(R.id.headerIV);
        // Header height is the screen height divided by AppPreferences.getTierThree(); for example
        // a divisor of 4 on a 1920 px screen gives 480 px.
        headerIV.getLayoutParams().height = prefs.screenHeight / AppPreferences.getTierThree();

        headerIV.setImageBitmap(null);
        headerIV.setBackgroundResource(0);

        dateFormat = AppUtils2.getShortDateFormat(getAppContext());

        emptyView = (ViewGroup) journalView.findViewById(R.id.noJournalEntryLL);
        contentView = (ViewGroup) journalView.findViewById(R.id.journalEntryLL);

        // Both stay hidden, yet keep their layout space, until onLoadFinished decides which one to
        // show.
        emptyView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);

        itemsView = (StickyListHeadersRecyclerGridView) journalView.findViewById(R.id.itemsLV);
        itemsView.setHasFixedSize(true);

        itemsView.setLayoutManager(new LinearLayoutManager(getAppContext()));

        int navigationHeight = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);

        itemsView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                RecyclerView.Adapter adapter = parent.getAdapter();

                // Header rows get no spacing. Every other row gets navigationHeight below it, and
                // the row at adapter position 0 also gets it on top. When the adapter is not an
                // ActivityListener, every row is treated as a non-header.
                if (!(adapter instanceof ActivityListener) || !((ActivityListener) adapter).isHeader(itemPosition)) {
                    outRect.bottom = navigationHeight;
                    outRect.left = 0;
                    outRect.right = 0;

                    if (itemPosition == 0) {
                        outRect.top = navigationHeight;
                    }
                }
            }
        });

        journalAdapter = new TripJournalMainAdapter(this);

        itemsView.setAdapter(journalAdapter);

        final View coordinatorView = journalView.findViewById(R.id.myCoordinatorLayout);

        // Drag directions are 0 and onMove returns false, so rows can only be swiped left or
        // right, never reordered.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                final TripJournalViewHolder holder = (TripJournalViewHolder) viewHolder;

                // The id is copied to a final local so the snackbar callbacks still have it after
                // the row is removed.
                final int tripId = holder.tripId;
                Snackbar.make(coordinatorView, getString(R.string.Done), Snackbar.LENGTH_LONG).setCallback(new Snackbar.Callback() {

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        try {
                            // Only a timeout deletes. Dismissal through Cancel, a swipe or a
                            // replacing snackbar leaves the entry stored.
                            if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT) {
                                getJournalDao().deleteEntry(tripId);

                                if (!isFragmentGone()) {
                                    lastLoadTime = -1;
                                    reloadPending = false;
                                    reloadLoader();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }).setAction(getString(R.string.Cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Undo restores the stored entry and shows the hidden row again
                        // before reloading.
                        getJournalDao().restoreEntry(tripId);
                        journalAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
                        reloadPending = false;
                        reloadLoader();
                    }
                }).show();

                // The row disappears at once, while the stored entry stays until the snackbar
                // times out.
                journalAdapter.removeItem(viewHolder.getAdapterPosition());
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder != null) {
                    // Only the holder's swipingLayout is reset, not the whole item view.
                    getDefaultUIUtil().clearView(((TripJournalViewHolder) viewHolder).swipingLayout);
                }
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }
        });

        itemTouchHelper.attachToRecyclerView(itemsView);

        // Loader id 0 is the same id used by reloadLoader and destroyed in onDestroy.
        getLoaderManager().initLoader(0, null, this);

        // Without a camera, the picture button is hidden instead of being wired.
        if (!AppUtils.hasCamera(getAppContext())) {
            journalView.findViewById(R.id.takePictureBtn).setVisibility(View.GONE);
        } else {
            journalView.findViewById(R.id.takePictureBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GuideNavigator.getInstance().takePicture((AbstractMtripActivity) getActivity());
                }
            });
        }

        journalView.findViewById(R.id.importPictureBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GuideNavigator.getInstance().pickImageFromGallery(getActivity());
            }
        });

        journalView.findViewById(R.id.writeANoteBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JournalNoteDialog.showDialog(getActivity().getSupportFragmentManager());
            }
        });

        journalView.findViewById(R.id.checkInBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SubjectDialog.showDialog(getActivity().getSupportFragmentManager());
            }
        });

        // Records the current time in milliseconds under "KY_T_J_D" each time the view is created.
        AppPreferences.getInstance(getActivity().getApplicationContext()).setLong("KY_T_J_D", new Date().getTime());

        return journalView;
    }

    /**
     * Restarts the journal loader unless the fragment is gone.
     */
    public final void reloadLoader() {
        if (!isFragmentGone()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onResume() {
        // The journal is queried again on every resume, so entries added while another screen was
        // open appear.
        reloadLoader();

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the loader first lets the adapter's cursor be swapped out afterwards.
        getLoaderManager().destroyLoader(0);
        dateFormat = null;
        if (itemsView != null) {
            itemsView.setAdapter((RecyclerView.Adapter) null);
            itemsView = null;
        }

        if (journalAdapter != null) {
            journalAdapter.swapCursor(null);
            journalAdapter = null;
        }
        if (emptyView != null) {
            emptyView.removeAllViews();
            emptyView = null;
        }
        if (contentView != null) {
            contentView.removeAllViews();
            contentView = null;
        }
    }

    protected final ImageLoader getDecoration() {
        if (decoration == null) {
            decoration = new ImageLoader();
            decoration.setEmptyVisibility(View.INVISIBLE);
        }

        return decoration;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AsyncCursorLoader(getActivity()) {

            @Override
            public Cursor loadInBackground() {
                return loadCursor();
            }

            @Override
            public Cursor loadCursor() {
                // loadInBackground delegates here, so both paths run the same DAO query through
                // ensureCursorLoaded.
                return AppUtils.ensureCursorLoaded(getJournalDao().queryAll());
            }
        };
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        final Cursor cursor = (Cursor) data;

        // Results that arrive while the activity is finishing are ignored, and the views keep
        // their previous state.
        if (!((AbstractMtripActivity) getActivity()).isFinishing()) {
            // Swap the new cursor in. (The framework will take care of closing
            // the
            // old cursor once we return.)
            if (journalAdapter != null) {
                journalAdapter.swapCursor(cursor);

                // A non-empty cursor shows the list and enables editing in the activity. Zero rows
                // shows the empty container and disables editing. The activity must implement
                // VisibilityListener or the cast fails.
                if (journalAdapter != null && journalAdapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    ((VisibilityListener) getActivity()).setEditable(true);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                    ((VisibilityListener) getActivity()).setEditable(false);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (journalAdapter != null) {
            // This is called when the last Cursor provided to onLoadFinished()
            // above is about to be closed. We need to make sure we are no
            // longer using it.
            journalAdapter.swapCursor(null);
        }
    }

    /**
     * Refreshes the list if a reload is pending.
     */
    public final void refreshIfPending() {
        // Unlike the swipe path, this refreshes through the adapter instead of restarting the
        // loader, and only when a reload is pending and the adapter still exists.
        if (reloadPending && journalAdapter != null) {
            reloadPending = false;
            lastLoadTime = -1;
            journalAdapter.refresh();
        }
    }

}
