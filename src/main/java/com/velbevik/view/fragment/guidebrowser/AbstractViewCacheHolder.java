/*
 * Base holder for one row of the guide browser list. The constructor finds the shared row widgets
 * in the inflated view and hides the add-to-list toggle. The adapter then calls bindDefaultView
 * for each row, which fills the title, rating and the featured, favorite and in-trip markers from
 * the cursor, using column indexes the adapter keeps. A click on the row reports the stored
 * subject id and the row's cursor position to the adapter's fragment. The subclasses shown call
 * this bindDefaultView first, since it also records subjectId and cursorPosition.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.util.DebugLog;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.velbevik.view.component.list.CursorItemView;
import com.reor_global.barbados.guide.R;

abstract class AbstractViewCacheHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CursorItemView {
    public final TextView titleView;
    final ViewCacheAdapter adapter;
    public  TextView useInTripIcon;
    /**
     * Refreshed from the id column on every bind, so a recycled holder always reports the row it
     * shows now when clicked.
     */
    public int subjectId;
    public  RatingTextView ratingView;
    public RemoveButtonTextView removeButton;
    public ViewGroup removeContainer;
    public Button deleteButton;
    /**
     * Cursor row index saved at bind time; onClick does not use it and maps the live layout
     * position instead.
     */
    public int cursorPosition;
    public final View featuredIcon;
    public TextView favoriteIcon;

    public AbstractViewCacheHolder(final ViewCacheAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        view.setOnClickListener(this);
        this.removeButton = (RemoveButtonTextView) view.findViewById(R.id.removeIV_ref);
        this.removeContainer = (ViewGroup) view.findViewById(R.id.removeIVRL);
        this.deleteButton = (Button) view.findViewById(R.id.deleteBtn);
        // Every row built through this class hides the add-to-list toggle; the inflated layout
        // must contain that id, because findViewById returns null otherwise and this call throws.
        view.findViewById(R.id.addToPoiListTB).setVisibility(View.GONE);
        this.featuredIcon = (view.findViewById(R.id.featuredIV));
        this.titleView = (TextView) view.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
        this.favoriteIcon = (TextView) view.findViewById(R.id.favoriteIV);
        this.useInTripIcon = (TextView) view.findViewById(R.id.useInTripIV);
// the delete button is wired only for subject 900001
        if (adapter.fragment.subjectId == 900001) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the favorite flag of the fragment's selected entry. The selection is
                    // reset to -1 only when the database reports success, but the list is reloaded
                    // either way.
                    if(adapter.fragment.getDatabase().setFavorite(false, adapter.fragment.selectedIndex)) {
                        adapter.fragment.selectedIndex=-1;
                    }
                    adapter.fragment.reload();
                }
            });
        }
    }

    @Override
    public void bindDefaultView(final Cursor cursor) {
        new DebugLog(this.getClass().toString() + ".AbstractViewCacheAdapterNoPicture.bindDefaultView");
        final int subjectId = cursor.getInt(this.adapter.idColumn);

        this.removeButton.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);

        this.cursorPosition = cursor.getPosition();

        // Reset first because holders are recycled; without it a featured row's icon would stay on
        // a holder reused for a plain row.
        this.featuredIcon.setVisibility(View.GONE);
        // A column index of 0 or -1 skips the featured check, so the background is left as the
        // previous row set it.
        if (this.adapter.featuredColumn > 0) {
            if (cursor.getInt(this.adapter.featuredColumn) == 1) {
                this.featuredIcon.setVisibility(View.VISIBLE);
                this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
            } else {
                this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
            }
        }
        this.subjectId = subjectId;
        final String name = cursor.getString(this.adapter.nameColumn);
        final String debugTag = "" + this.getClass().toString() + ".AbstractViewCacheAdapterNoPicture.bindDefaultView.subjectBrowseRating";
        this.titleView.setText(name);
        this.ratingView.setVisibility(View.VISIBLE);
        this.ratingView.setRating(cursor.getFloat(this.adapter.ratingColumn), true);
        this.ratingView.setVisibility(View.VISIBLE);
        this.ratingView.setRating(cursor.getFloat(this.adapter.ratingColumn), true);
        // Favorite is read as a float and must equal exactly 1 to show the icon; 0 or any other
        // value hides it.
        if (cursor.getFloat(this.adapter.favoriteColumn) == 1.) {
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }
        // Same 1-means-shown rule for the in-trip marker, with GONE removing it from the layout.
        useInTripIcon.setVisibility(cursor.getInt(this.adapter.usedInTripColumn)==1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(final View view) {
        // The click uses the holder's current layout position mapped by the adapter to a cursor
        // row, so it stays right after inserts or moves.
        this.adapter.fragment.onItemSelected(this.subjectId, adapter.getCursorPosition(getLayoutPosition()));
    }
}
