/*
 * Base holder for one point-of-interest row. It finds the shared views, wires click handling,
 * binds the common fields from a cursor, and carries out the add, accommodation and remove actions
 * of the row's button. The constructor routes whole-row clicks and add-button clicks to onClick,
 * which tells them apart by view id. It hands the remove controls to SelectClickListener and, for
 * one category, the delete button to DeleteClickListener. bindDefaultView stores poiId, inTrip and
 * cursorPosition, so a later click acts on the row bound last.
 */
package com.velbevik.view.fragment.guidebrowser;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

abstract class PoiViewHolder extends RecyclerView.ViewHolder implements
        OnClickListener, CursorItemView {
    /**
     * Id of the point of interest bound last; read by onClick and by the click listeners.
     */
    public int poiId;
    /**
     * In the add-to-trip modes, set at bind from the used-in-trip column, then updated by onClick
     * after a successful add or remove.
     */
    public boolean inTrip;
    public final View featuredIcon;
    public final TextView titleText;

    /**
     * cursor position where the item has been bound
     */
    public int cursorPosition;
    public RatingTextView ratingView;
    public TextView favoriteIcon;
    public TextView useInTripIcon;
    public RemoveButtonTextView removeButton;
    public Button deleteButton;
    public AddRemoveButtonTextView addButton;
    public ViewGroup removeContainer;

    final PoiListAdapter adapter;


    private ImageView yelpStar1View;
    private ImageView yelpStar2View;
    private ImageView yelpStar3View;
    private ImageView yelpStar4View;
    private ImageView yelpStar5View;

    public final View yelpIcon;
    public final TextView reviewText;


    public PoiViewHolder(PoiListAdapter pAdapter, View pItemView) {
        super(pItemView);
        adapter = pAdapter;
        // The whole item view reports clicks here; onClick sends them to onPoiClicked because
        // their id is not the add button's.
        pItemView.setOnClickListener(this);

        this.removeButton = (RemoveButtonTextView) pItemView.findViewById(R.id.removeIV_ref);
        this.removeContainer = (ViewGroup) pItemView.findViewById(R.id.removeIVRL);
        this.deleteButton = (Button) pItemView.findViewById(R.id.deleteBtn);
        this.addButton = (AddRemoveButtonTextView) pItemView.findViewById(R.id.addToPoiListTB);
        this.featuredIcon = pItemView.findViewById(R.id.featuredIV);
        this.titleText = (TextView) pItemView.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView) pItemView.findViewById(R.id.poiRatingBarRB);
        this.favoriteIcon = (TextView) pItemView.findViewById(R.id.favoriteIV);
        this.useInTripIcon = (TextView) pItemView.findViewById(R.id.useInTripIV);

        // The delete listener is attached only when the fragment's category id is 900001; for
        // other categories this class gives the delete button no listener.
        if (pAdapter.fragment.categoryId == 900001) {
            deleteButton.setOnClickListener(new DeleteClickListener(this, pAdapter));
        }

        // The add button also reports clicks to this holder. It starts visible and in add mode,
        // and bindDefaultView then sets both for each row.
        addButton.setVisibility(Button.VISIBLE);
        addButton.setAddMode(true);
        addButton.setOnClickListener(this);


        // One SelectClickListener is shared by the remove container and the remove button, so in
        // edit mode either of them toggles the selection.
        OnClickListener listener = new SelectClickListener(this, pAdapter);
        removeContainer.setOnClickListener(listener);
        removeButton.setOnClickListener(listener);


        this.yelpIcon = pItemView.findViewById(R.id.yelpInc);
        this.reviewText = (TextView) pItemView.findViewById(R.id.reviewTV);
        // The Yelp icon may be absent from some layouts, so it is null-checked before hiding.
        if(this.yelpIcon!=null)
            this.yelpIcon.setVisibility(View.GONE);
        this.yelpStar1View = (ImageView) pItemView.findViewById(R.id.startYelp1IV);
        this.yelpStar2View = (ImageView) pItemView.findViewById(R.id.startYelp2IV);
        this.yelpStar3View = (ImageView) pItemView.findViewById(R.id.startYelp3IV);
        this.yelpStar4View = (ImageView) pItemView.findViewById(R.id.startYelp4IV);
        this.yelpStar5View = (ImageView) pItemView.findViewById(R.id.startYelp5IV);


    }

    @Override
    public void bindDefaultView(Cursor cursor) {
        new DebugLog(getClass() + ".AbstractViewCacheAdapterNoPicture.bindDefaultView");

        if(this.yelpIcon!=null)
            this.yelpIcon.setVisibility(View.GONE);

        int poiId = cursor.getInt(adapter.idColumn);

        // The remove button appears only in edit mode within trip mode. Its remove state, and the
        // delete button's visibility, depend on this row being the selected one in edit mode.
        removeButton.setVisibility(adapter.fragment.editMode && adapter.fragment.tripMode ? View.VISIBLE
                : View.GONE);
        removeButton.setRemoveState(adapter.fragment.editMode && adapter.fragment.selectedPoiId == poiId);
        deleteButton.setVisibility(adapter.fragment.editMode && adapter.fragment.selectedPoiId == poiId ? View.VISIBLE : View.GONE);

        // Saved so that a later click can pass the row's cursor position to onPoiClicked.
        cursorPosition = cursor.getPosition();


        // The featured icon is hidden first. The background is changed only when featuredColumn is
        // above 0; otherwise the recycled background is kept.
        featuredIcon.setVisibility(View.GONE);
        if (adapter.featuredColumn > 0) {
            if (cursor.getInt(adapter.featuredColumn) == 1) {
                featuredIcon.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
            } else {
                itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);

            }
        }


        this.poiId = poiId;

        String name = cursor.getString(adapter.nameColumn);
        new StringBuilder().append(getClass().toString())
                .append(".AbstractViewCacheAdapterNoPicture.bindDefaultView.subjectBrowseRating");
        titleText.setText(name);

        // Ratings show only when a guide model is present and asks for them.
        if (adapter.fragment.guideModel != null && adapter.fragment.guideModel.showRating) {
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setRating(cursor.getFloat(adapter.ratingColumn), true);
        } else {
            ratingView.setVisibility(View.GONE);
        }

        // Favorites are marked only outside trip mode, when the favorite value equals 1.
        if (!adapter.fragment.tripMode && cursor.getFloat(adapter.favoriteColumn) == 1) {
            favoriteIcon.setVisibility(View.VISIBLE);
        } else {
            favoriteIcon.setVisibility(View.GONE);
        }


        useInTripIcon.setVisibility(cursor.getInt(adapter.usedInTripColumn)==1?View.VISIBLE:View.GONE);

        // In the add-to-trip modes, add mode stays on unless the place is in the trip and used in
        // the current day period; e.g. usedInTrip 1 with usedInTripDay 0 keeps add mode, while 1
        // and 1 turns it off. The accommodation modes always set add mode, and all other modes
        // hide the button.
        switch (adapter.fragment.addMode) {
            case ADD_TO_MY_TRIP:
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                addButton.setVisibility(Button.VISIBLE);
                inTrip = cursor.getInt(adapter.usedInTripColumn) == 1;
                addButton.setAddMode(!inTrip||cursor.getInt(adapter.usedInTripDayColumn)!=1);

                break;

            case ACCOMODATION:
            case ACCOMODATION_GENIUS:
                addButton.setVisibility(Button.VISIBLE);
                addButton.setAddMode(true);
                break;
            default:
                addButton.setVisibility(Button.GONE);
                break;
        }

        // Debug colouring alternates with the parity of the cursor position. The debug background
        // setting comes after it and wins when both are on.
        if (DebugFlags.debugEnabled) {
            if (cursor.getPosition() % 2 == 0) {
                itemView.setBackgroundColor(Color.RED);
            } else {
                itemView.setBackgroundColor(Color.GREEN);
            }
        }

        if (DebugFlags.debugBackgroundEnabled) {
            itemView.setBackgroundColor(DebugFlags.debugBackgroundColor);
        }

    }

    /**
     * Stores the list's current day and period on its trip, then reloads the list.
     */
    private void refreshTrip() {
        adapter.fragment.getDao().updateDayAndPeriod(adapter.fragment.dayIndex,
                adapter.fragment.dayPeriod, adapter.fragment.tripId, -1);
        adapter.fragment.refreshPosition();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.addToPoiListTB) {
            // Clicks that arrive while the fragment is closing are ignored.
            if (adapter.fragment.isClosing()) {
                return;
            }

            AddRemoveButtonTextView addToPoiListTB = (AddRemoveButtonTextView) view;

            switch (adapter.fragment.addMode) {
                // Trip Genius mode saves the accommodation synchronously on the main thread, then
                // opens Trip Genius without checking the DAO result.
                case ACCOMODATION_GENIUS:
                    addToPoiListTB.setAddMode(true);
                    adapter.fragment.getDao().addAccommodation(poiId,
                            (ItemAccessChecker) (AbstractMtripActivity) adapter.fragment.getActivity()
                    );

                    GuideNavigator.getInstance().openTripGenius(adapter.fragment.getActivity(), true, -1);


                    break;


                // Plain accommodation mode saves through AddPoiTask in the background; that task
                // then reloads data or shows an error.
                case ACCOMODATION:

                    addToPoiListTB.setAddMode(true);
                    new AddPoiTask(this).execute();
                    break;
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:


                    // The button is reset to add mode first; only a successful add below switches
                    // it off.
                    addToPoiListTB.setAddMode(true);


                    // A row already in the trip with a valid day and period (both 0 or more) is
                    // removed when it sits in that day period, and is otherwise added to it. With
                    // a negative day or period, nothing changes beyond the reset button.
                    if (inTrip) {

                        if (adapter.fragment.dayIndex >= 0 && adapter.fragment.dayPeriod >= 0) {

                            boolean isAllowed = adapter.fragment.getDao()
                                    .isInCurrentDayPeriod(poiId, adapter.fragment.dayIndex,
                                            adapter.fragment.dayPeriod,
                                            adapter.fragment.tripId
                                    );

                            if (isAllowed) {
                                // On success, inTrip is cleared and refreshTrip stores the day and
                                // period and reloads the list.
                                if (adapter.fragment
                                        .getDao()
                                        .removeFromTrip(poiId,
                                                adapter.fragment.dayIndex,
                                                adapter.fragment.dayPeriod,
                                                true,
                                                true,
                                                adapter.fragment.tripId,
                                                true,
                                                (AbstractMtripActivity) adapter.fragment.getActivity()
                                        )) {
                                    inTrip = false;
                                    addToPoiListTB.setAddMode(true);
                                    refreshTrip();
                                }
                            } else {
                                // Opening is checked at the current time for the part of the day
                                // that Category.fromValue derives from dayPeriod.
                                Poi poi = new Poi(poiId);
                                Date date = Calendar.getInstance().getTime();
                                adapter.fragment.getAppContext();

                                Category periodOfDay = Category.fromValue(adapter.fragment.dayPeriod);

                                if (poi.isOpenAtTime(date, adapter.fragment.getDao(), periodOfDay)) {
                                    if (adapter.fragment
                                            .getDao()
                                            .addToTrip(poiId,
                                                    adapter.fragment.dayIndex,
                                                    adapter.fragment.dayPeriod,
                                                    adapter.fragment.tripId,
                                                    (AbstractMtripActivity) adapter.fragment.getActivity()
                                            )) {
                                        addToPoiListTB.setAddMode(false);
                                        inTrip = true;
                                    }

                                    // When the DAO asks to close after selection for this period,
                                    // the guide data is reloaded and the break leaves the switch,
                                    // which skips invalidate. This check runs even when addToTrip
                                    // returned false.
                                    if (adapter.fragment.getDao()
                                            .isCloseAddAfterSelection(adapter.fragment.dayPeriod)
                                    ) {
                                        GuideNavigator.getInstance().loadDataAsync(adapter.fragment.getActivity(),
                                                adapter.fragment.getDao()
                                        );
                                        break;
                                    }
                                } else {
                                    // For a closed place, the id and the button are parked on the
                                    // fragment and a confirmation dialog is shown; this class does
                                    // not handle the dialog's answer.
                                    adapter.fragment.pendingPoiId = poiId;
                                    adapter.fragment.addRemoveButton = addToPoiListTB;

                                    GuideNavigator.getInstance()
                                            .showDialogOnManager(adapter.fragment.getChildFragmentManager(),
                                                    adapter.fragment.getString(R.string.Cancel),
                                                    adapter.fragment.getString(R.string.Add_to_the_trip),
                                                    adapter.fragment.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                                    R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__
                                            );
                                }
                            }
                        }

                    } else {
                        // Rows not yet in the trip are checked with isOpenOn at the current
                        // instant, not for a day period.
                        Poi poi = new Poi(poiId);
                        Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
                        if (poi.isOpenOn(date, adapter.fragment.getDao())) {
                            if (adapter.fragment
                                    .getDao()
                                    .addToTrip(poiId, adapter.fragment.dayIndex, adapter.fragment.dayPeriod, adapter.fragment.tripId,
                                            (AbstractMtripActivity) adapter.fragment.getActivity()
                                    )) {

                                addToPoiListTB.setAddMode(false);
                                inTrip = true;
                                // On success, close-after-selection reloads data and leaves the
                                // switch; otherwise refreshTrip reloads the list.
                                if (adapter.fragment.getDao()
                                        .isCloseAddAfterSelection(adapter.fragment.dayPeriod)) {

                                    GuideNavigator.getInstance().loadDataAsync(adapter.fragment.getActivity(),
                                            adapter.fragment.getDao()
                                    );
                                    break;
                                }

                                refreshTrip();
                            }
                        } else {
                            adapter.fragment.pendingPoiId = poiId;
                            adapter.fragment.addRemoveButton = addToPoiListTB;

                            GuideNavigator.getInstance().showDialogOnManager(adapter.fragment.getChildFragmentManager(), adapter.fragment.getString(R.string.Cancel),
                                            adapter.fragment.getString(R.string.Add_to_the_trip),
                                            adapter.fragment.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
                                            R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__
                                    );
                        }

                    }

                    // Redraws the button after its mode may have changed.
                    addToPoiListTB.invalidate();
                    break;

                default:
                    break;
            }
        } else {
            // Row clicks pass the poiId and cursorPosition from the last bind to the fragment.
            adapter.fragment.onPoiClicked(poiId, cursorPosition);
        }
    }

}
