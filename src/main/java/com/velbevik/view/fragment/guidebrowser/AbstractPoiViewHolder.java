/*
 * Binds one point-of-interest row in a RecyclerView from a Cursor and acts on taps on that row and
 * on its add/remove button. The constructor looks up the shared child views and installs the click
 * listeners. bindDefaultView reads the cursor at its current row and fills the title, rating,
 * favourite, in-trip and featured marks. It also stores the row's POI id in position and sets
 * inTrip, and onClick later reads both. What a tap does depends on the fragment's subject: it adds
 * or deletes a trip visit, updates accommodation days, or forwards the row selection to the
 * fragment. Subclasses call super.bindDefaultView first and then bind their own columns.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velbevik.GuideNavigator;
import com.velbevik.enums.Category;
import com.velbevik.model.Poi;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.DebugLog;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemAccessChecker;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.velbevik.view.component.list.CursorItemView;
import com.reor_global.barbados.guide.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

// base row holder: binds the columns shared by all rows and handles the add-to-trip button on click.
abstract class AbstractPoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CursorItemView {
    /**
     * Shown only for rows whose featured column reads 1; it is reset to GONE on every bind.
     */
    public final View featuredIcon;
    public final TextView titleView;
    public RatingTextView ratingView;
    public TextView favoriteIcon;
    public TextView useInTripIcon;
    public ViewGroup removeContainer;
    public RemoveButtonTextView removeButton;
    public Button deleteButton;
    public AddRemoveButtonTextView addButton;
    /**
     * Despite its name, this holds the POI id read from adapter.idColumn, not the adapter
     * position, and every database call in onClick uses it.
     */
    public int position;
    /**
     * Set from usedInTripColumn only for the two add-to-my-trip subjects; onClick flips it after a
     * successful add or delete so repeat taps choose the other path without a rebind.
     */
    public boolean inTrip;
    /**
     * Cursor row this holder was last bound from, captured so the holder keeps it after the cursor
     * moves on.
     */
    public int cursorPosition;

    /**
     * Supplies the column indexes read in bindDefaultView and the fragment whose state drives
     * every click.
     */
    final GuideBrowserAdapter adapter;

    public AbstractPoiViewHolder(GuideBrowserAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;
        // The whole row and the add button (set below) share this listener; onClick tells them
        // apart by view id.
        v.setOnClickListener(this);
        this.removeButton = (RemoveButtonTextView) v.findViewById(R.id.removeIV_ref);
        this.removeContainer = (ViewGroup) v.findViewById(R.id.removeIVRL);
        this.deleteButton = (Button) v.findViewById(R.id.deleteBtn);
        this.addButton = (AddRemoveButtonTextView) v.findViewById(R.id.addToPoiListTB);
        this.featuredIcon = v.findViewById(R.id.featuredIV);
        this.titleView = (TextView) v.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView) v.findViewById(R.id.poiRatingBarRB);
        this.favoriteIcon = (TextView) v.findViewById(R.id.favoriteIV);
        this.useInTripIcon = (TextView) v.findViewById(R.id.useInTripIV);
        // The delete button gets a listener only when the fragment's subjectId equals 900001. It
        // clears the favourite at fragment.selectedIndex rather than at this row's id.
        // selectedIndex is reset to -1 only when setFavorite returns true, but the list reloads
        // either way.
        if (adapter.fragment.subjectId == 900001) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (adapter.fragment.getDatabase().setFavorite(false, adapter.fragment.selectedIndex)) {
                        adapter.fragment.selectedIndex = -1;
                    }
                    adapter.fragment.reload();
                }
            });
        }
        // Starts in add mode; bindDefaultView later decides visibility and mode per row.
        this.addButton.setVisibility(View.VISIBLE);
        this.addButton.setAddMode(true);
        this.addButton.setOnClickListener(this);
    }

    @Override
    public void bindDefaultView(Cursor c) {
        // Stays false, which shows the button in remove mode, only when the row is both in the
        // trip and used in the current day.
        boolean addMode = false;
        new DebugLog(getClass().toString() + ".AbstractViewCacheAdapterNoPicture.bindDefaultView");
        final int poiId = c.getInt(adapter.idColumn);
        // Holders are recycled, so the remove and delete buttons are hidden again on every bind;
        // no code here shows them afterwards.
        this.removeButton.setVisibility(View.GONE);
        this.deleteButton.setVisibility(View.GONE);
        this.cursorPosition = c.getPosition();
        this.featuredIcon.setVisibility(View.GONE);
        // A featuredColumn of 0 or below is treated as absent; the background is then left as the
        // recycled view had it.
        if (adapter.featuredColumn > 0) {
            if (c.getInt(adapter.featuredColumn) == 1) {
                this.featuredIcon.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
            } else {
                itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
            }
        }
        // The id is kept so taps act on this POI even after the cursor has moved to other rows.
        this.position = poiId;
        String name = c.getString(adapter.nameColumn);
        new StringBuilder().append(getClass().toString()).append(".AbstractViewCacheAdapterNoPicture.bindDefaultView.subjectBrowseRating");
        this.titleView.setText(name);
        // Rating shows only when a guide model exists and its showRating flag is set; otherwise
        // the rating column is not read at all.
        if (adapter.fragment.guideModel == null || !adapter.fragment.guideModel.showRating) {
            this.ratingView.setVisibility(View.GONE);
        } else {
            this.ratingView.setVisibility(View.VISIBLE);
            this.ratingView.setRating(c.getFloat(adapter.ratingColumn), true);
        }
        // The favourite column is read as a float and must equal exactly 1.0 to show the icon.
        if (c.getFloat(adapter.favoriteColumn) == 1.0f) {
            this.favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            this.favoriteIcon.setVisibility(View.GONE);
        }
        this.useInTripIcon.setVisibility(c.getInt(adapter.usedInTripColumn) == 1 ? View.VISIBLE : View.GONE);
        // Example for the trip subjects: usedInTrip 1 with usedInCurrentDay 0 gives add mode, and
        // both at 1 give remove mode. Accommodation subjects always show add mode, and every other
        // subject hides the button.
        switch (adapter.fragment.subject) {
            case ADD_TO_MY_TRIP:
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                this.addButton.setVisibility(View.VISIBLE);
                this.inTrip = c.getInt(adapter.usedInTripColumn) == 1;
                if (!this.inTrip || c.getInt(adapter.usedInCurrentDayColumn) != 1) {
                    addMode = true;
                }
                this.addButton.setAddMode(addMode);
                break;
            case ACCOMODATION_GENIUS:
            case ACCOMODATION:
                this.addButton.setVisibility(View.VISIBLE);
                this.addButton.setAddMode(true);
                break;
            default:
                this.addButton.setVisibility(View.GONE);
                break;
        }
        // The debug colour flags run last, so they override the featured or plain background set
        // above.
        if (DebugFlags.stripeRows) {
            if (c.getPosition() % 2 == 0) {
                itemView.setBackgroundColor(-65536);
            } else {
                itemView.setBackgroundColor(-16711936);
            }
        }
        if (DebugFlags.useBackgroundColor) {
            itemView.setBackgroundColor(DebugFlags.backgroundColor);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the add button carries this id; any other id is treated as a tap on the row itself.
        if (view.getId() == R.id.addToPoiListTB) {
            // Taps on the button are ignored while the fragment reports busy.
            if (!adapter.fragment.isBusy()) {
                final AddRemoveButtonTextView button = (AddRemoveButtonTextView) view;
                switch (adapter.fragment.subject) {
                    // For accommodation, the days are updated for this POI and the navigator's
                    // data is reloaded. ACCOMODATION_GENIUS does the same update but then opens
                    // the trip genius with true and -1.
                    case ACCOMODATION:
                        button.setAddMode(true);
                        adapter.fragment.getDatabase().updateDays(this.position, (ItemAccessChecker) adapter.fragment.getActivity());
                        GuideNavigator.getInstance().loadDataAsync((AbstractMtripActivity) adapter.fragment.getActivity(), adapter.fragment.getDatabase());
                        return;
                    case ACCOMODATION_GENIUS:
                        button.setAddMode(true);
                        adapter.fragment.getDatabase().updateDays(this.position, (ItemAccessChecker) adapter.fragment.getActivity());
                        GuideNavigator.getInstance().openTripGenius((AbstractMtripActivity) adapter.fragment.getActivity(), true, -1);
                        return;
                    case ADD_TO_MY_TRIP:
                    case ADD_TO_MY_TRIP_FROM_FAVORITE:
                        // The button is put into add mode first, and it switches to remove mode
                        // only after addVisit returns true.
                        button.setAddMode(true);
                        // For an in-trip row, nothing but a redraw happens unless tripCount and
                        // tripDays are both zero or greater.
                        if (this.inTrip) {
                            if (adapter.fragment.tripCount >= 0 && adapter.fragment.tripDays >= 0) {
                                // If a visit already exists for this trip slot it is deleted, and
                                // only a successful delete marks the row out of the trip and
                                // reloads the list. With no visit, the POI is checked for being
                                // open at the current local time before it is added.
                                if (adapter.fragment.getDatabase().visitExists(this.position, adapter.fragment.tripCount, adapter.fragment.tripDays, adapter.fragment.tripCategory)) {
                                    if (adapter.fragment.getDatabase().deleteVisit(this.position, adapter.fragment.tripCount, adapter.fragment.tripDays, true, true, adapter.fragment.tripCategory, true, (AbstractMtripActivity) adapter.fragment.getActivity())) {
                                        this.inTrip = false;
                                        button.setAddMode(true);
                                        adapter.fragment.reloadData();
                                    }
                                } else {
                                    Poi poi = new Poi(this.position);
                                    Date currentTime = Calendar.getInstance().getTime();
                                    adapter.fragment.getContext();
                                    if (poi.isOpenAtTime(currentTime, adapter.fragment.getDatabase(), Category.fromValue(adapter.fragment.tripDays))) {
                                        if (adapter.fragment.getDatabase().addVisit(this.position, adapter.fragment.tripCount, adapter.fragment.tripDays, adapter.fragment.tripCategory, (AbstractMtripActivity) adapter.fragment.getActivity())) {
                                            button.setAddMode(false);
                                            this.inTrip = true;
                                        }
                                        // If the subject should close after a selection, the
                                        // navigator reloads and the break skips button.invalidate
                                        // below.
                                        if (adapter.fragment.getDatabase().isCloseAddAfterSelection(adapter.fragment.tripDays)) {
                                            GuideNavigator.getInstance().loadDataAsync((AbstractMtripActivity) adapter.fragment.getActivity(), adapter.fragment.getDatabase());
                                            break;
                                        }
                                    } else {
                                        // For a closed POI, its id and button are kept on the
                                        // fragment before the confirm dialog opens; the dialog's
                                        // message resource id is passed again as the last
                                        // argument.
                                        adapter.fragment.poiIndex = this.position;
                                        adapter.fragment.addRemoveButton = button;
                                        GuideNavigator.getInstance();
                                        GuideNavigator.showDialog((AbstractMtripActivity) adapter.fragment.getActivity(), adapter.fragment.getString(R.string.Cancel), adapter.fragment.getString(R.string.Add_to_the_trip), adapter.fragment.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                                    }
                                }
                            }
                        } else {
                            Poi poi = new Poi(this.position);
                            // This branch checks opening with isOpenOn and a Calendar built for
                            // the GMT zone, where the in-trip branch above uses isOpenAtTime.
                            Date currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
                            if (poi.isOpenOn(currentTime, adapter.fragment.getDatabase())) {
                                if (adapter.fragment.getDatabase().addVisit(this.position, adapter.fragment.tripCount, adapter.fragment.tripDays, adapter.fragment.tripCategory, (AbstractMtripActivity) adapter.fragment.getActivity())) {
                                    button.setAddMode(false);
                                    this.inTrip = true;
                                    // After a successful add, either the navigator reloads and the
                                    // break skips both reloadData and the redraw, or the list data
                                    // reloads.
                                    if (adapter.fragment.getDatabase().isCloseAddAfterSelection(adapter.fragment.tripDays)) {
                                        GuideNavigator.getInstance().loadDataAsync((AbstractMtripActivity) adapter.fragment.getActivity(), adapter.fragment.getDatabase());
                                        break;
                                    }
                                    adapter.fragment.reloadData();
                                }
                            } else {
                                adapter.fragment.poiIndex = this.position;
                                adapter.fragment.addRemoveButton = button;
                                GuideNavigator.getInstance();
                                GuideNavigator.showDialog((AbstractMtripActivity) adapter.fragment.getActivity(), adapter.fragment.getString(R.string.Cancel), adapter.fragment.getString(R.string.Add_to_the_trip), adapter.fragment.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                            }
                        }
                        // Redraws the button after its mode may have changed; this is reached only
                        // when no break above was taken.
                        button.invalidate();
                        break;
                    // Every other subject ignores taps on the button.
                    default:
                        return;
                }
            }
        } else {
            // Row clicks pass the POI id and the cursor row of getLayoutPosition().
            adapter.fragment.onItemSelected(this.position, adapter.getCursorPosition(getLayoutPosition()));
        }
    }
}
