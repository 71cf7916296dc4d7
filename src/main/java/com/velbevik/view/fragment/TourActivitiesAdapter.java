/*
 * Binds a cursor of tour and activity rows into a RecyclerView grid and adds one extra trailing
 * "more" cell after the last row. Column indexes are resolved by name whenever a cursor is
 * supplied or swapped. Each regular row is filled into a TourActivityViewHolder with its title,
 * picture, trip id and row id. Tapping the "more" cell looks up the "tour" document attachment key
 * off the main thread and opens it with PdfLauncher when the key is positive and the fragment's
 * state is still valid.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.storage.PdfLauncher;
import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppUtils;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.list.CursorRecyclerAdapter;
import com.reor_global.barbados.guide.R;

final class TourActivitiesAdapter extends CursorRecyclerAdapter {
    final TourActivitiesFragment fragment;
    private int idColumn;
    /**
     * The defaults 1 to 3 hold only until a non-null cursor arrives; bindColumns then replaces
     * them with the indexes found by name, and getColumnIndex gives -1 for a missing column.
     */
    private int nameColumn = 1;
    private int pictureColumn = 2;
    private int pictureIdColumn = 3;
    private int idMtripColumn;


    TourActivitiesAdapter(TourActivitiesFragment fragment, Cursor cursor) {
        super(cursor);
        this.fragment = fragment;
        bindColumns(cursor);
    }

    private void bindColumns(Cursor cursor) {
        if (cursor != null) {
            idColumn = cursor.getColumnIndex(BaseColumns._ID);
            nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            pictureIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
            idMtripColumn = cursor.getColumnIndex("ZIDMTRIP");
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Columns are re-resolved before the swap so rows bound afterwards use the new cursor's
        // indexes; a null cursor leaves the old indexes in place.
        bindColumns(newCursor);

        return super.swapCursor(newCursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder res;

        // view type 10 is the trailing "more" item
        if (viewType == 10) {
            final LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.guide_tour_and_activities_more_item_row, parent, false);
            // The more cell is a fifth of the screen height and a third of its width, e.g. a 1920
            // by 1080 screen gives 384 by 360 pixels.
            view.getLayoutParams().height = fragment.prefs.screenHeight / 5;
            view.getLayoutParams().width = fragment.prefs.screenWidth / 3;


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AsyncTask() {

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // The database lookup runs in the background thread, not on the UI
                            // thread.
                            return loadDocumentKey();
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            Integer key = (Integer) o;
                            super.onPostExecute(key);

                            // Nothing opens if isStateInvalid reports the fragment unusable once
                            // the lookup finishes; a null key, -1 or 0 also opens nothing.
                            if (!fragment.isStateInvalid()) {
                                if (key != null && key > 0) {
                                    PdfLauncher.open(key, fragment.getActivity());
                                }
                            }
                        }

                        private Integer loadDocumentKey() {
                            Integer res;
                            try {
                                res = fragment.getDatabase().getDocumentAttachmentKey("tour");
                            } catch (Exception e) {
                                AppUtils.logException(e, false);
                                res = -1;
                            }

                            return res;
                        }
                    }.execute();
                }
            });
            res = new RecyclerView.ViewHolder(view) {
            };
        } else {

            final LayoutInflater inflater = (LayoutInflater) fragment.getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.guide_tour_and_activities_row, parent, false);
            res = new TourActivityViewHolder(this, view);

        }
        return res;
    }


    @Override
    public int getItemViewType(int position) {
        // Only position super.getItemCount() gets type 10. If super.getItemCount() returns 4, positions 0 to 3 use the
        // base type and 4 is the extra item.
        return position == (super.getItemCount() + 1) - 1 ? 10 : super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // The count is one more than the cursor's row count so the more cell is always present,
        // e.g. a cursor count of 0 yields a single item, the more cell at position 0.
        return super.getItemCount() + 1;
    }

    @Override
    public void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // The more cell has no cursor row behind it, so binding is skipped for it.
        if (getItemViewType(position) != 10) {
            final TourActivityViewHolder actHolder = (TourActivityViewHolder) holder;
            final TourActivitiesAdapter owner = actHolder.adapter;
            final ImageViewWithCallBack photoView = actHolder.photoView;
            final String pictureSourceId = cursor.getString(actHolder.adapter.pictureColumn);
            final int pictureId = cursor.getInt(actHolder.adapter.pictureIdColumn);
            if (!owner.fragment.isStateInvalid()) {
                // A positive picture id loads the image remotely, from a path built from the id
                // and the URL-encoded source id, and caches it in the active pictures directory;
                // otherwise the source id goes straight to loadImage.
                if (pictureId > 0) {
                    owner.fragment.getImageLoader().loadRemoteImage(pictureSourceId,
                            "https://cdn.guide.example/img/" + pictureId + "/original/"
                            + Synchronisation.urlEncode(pictureSourceId), photoView,
                            owner.fragment.getAppContext(), false,
                            StoragePaths.getInstance(owner.fragment.getAppContext())
                                    .getActivePicturesDir(owner.fragment.getAppContext()),
                            true);
                } else {
                    owner.fragment.getImageLoader().loadImage(
                            pictureSourceId, photoView,
                            owner.fragment.getAppContext(), false, false, false, true);
                }
            }
            // The trip id and row id are kept on the holder for its click handler.
            actHolder.titleView.setText(cursor.getString(actHolder.adapter.nameColumn));

            actHolder.idMtrip = cursor.getInt(actHolder.adapter.idMtripColumn);
            actHolder.poiId = cursor.getInt(actHolder.adapter.idColumn);
        }
    }
}
