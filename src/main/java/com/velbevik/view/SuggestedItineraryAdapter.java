/*
 * Drives the suggested itinerary list, where each SuggestedItineraryItem's viewType picks the row
 * kind: trip dates, a section header, a visit row, an upgrade offer or a suggested itinerary card.
 * onCreateViewHolder inflates and wraps the row by type, and onBindViewHolder fills it from the
 * item at the same position. The activity is shared with every holder. The sticky-header interface
 * gets fixed answers: header ids of -1, no header holder and sections equal to positions, while
 * isHeader reports rows of type 0.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbevik.GuideNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.sync.Synchronisation;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.AppUtils2;
import com.velbevik.view.adapter.header.ActivityListener;
import com.reor_global.barbados.guide.R;

import java.util.ArrayList;

/**
 * Adapter for GuideSuggestedItineraryActivity.java
 */
final class SuggestedItineraryAdapter extends RecyclerView.Adapter implements ActivityListener {

    private final ArrayList<SuggestedItineraryItem> items;
    final GuideSuggestedItineraryActivity activity;

    SuggestedItineraryAdapter(GuideSuggestedItineraryActivity activity, ArrayList<SuggestedItineraryItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final long getHeaderId(int position) {
        return -1;
    }

    @Override
    public final int getSectionForPosition(int position) {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewgroup) {
        return null;
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Type 0 rows, which also bind as text headers below, count as headers.
     */
    @Override
    public final boolean isHeader(int position) {
        int type = getItemViewType(position);
        return (type == 0);
    }

    @Override
    public final boolean hasStickyHeaders() {
        return true;
    }

    @Override
    public final int getPositionForSection(int section) {
        return section;
    }

    @Override
    public final long getSectionId(int position) {
        return -1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = null;
        // -1001 selects the trip-dates row, 0 the header, -442 the visit row and -441 the upgrade
        // row. Any other type, including the -1 returned for a missing item, gets the
        // suggested-itinerary layout.
        if (viewType == -1001) {

            view = inflater.inflate(R.layout.guide_suggested_no_user_iti, parent, false);

            return new TripDatesViewHolder(activity, view);

        } else if (viewType == 0) {

            view = inflater.inflate(R.layout.guide_suggested_iti_list_hearder, parent, false);

            return new TextViewHolder(activity, view);
        } else if (viewType == -442) {

            view = inflater.inflate(R.layout.guide_suggested_itit_itinerary_items, parent, false);

            return new VisitDatesViewHolder(activity, view);

        } else if (viewType == -441) {

            // This layout is inflated through the parent's context rather than the activity's
            // inflater.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.guide_suggested_itit_itinerary_items_buy_sugg, parent, false);

            final View upgradeButton = view.findViewById(R.id.upgradeBtn);

            upgradeButton.setVisibility(View.VISIBLE);
            upgradeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {

                    Context context = activity.getApplicationContext();

                    // Nothing happens when the activity has no application context or is closing.
                    if (context == null || activity.isFinishing()) {
                        return;
                    }

                    // SessionUtils is initialised before it is asked for the upgrade URL.
                    SessionUtils.init(context);

                    String url = SessionUtils.getUpgradeUrl(context);

                    GuideNavigator.openExternalUrlInBrowser(url, activity);

                }
            });

            // The upgrade row has no data to bind, so a plain anonymous holder is enough.
            return new RecyclerView.ViewHolder(view) {
            };

        } else {

            view = inflater.inflate(R.layout.guide_suggested_itit_suggested_items, parent, false);

            return new SuggestedItineraryViewHolder(activity, view);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);

        // -441 rows were fully set up at creation.
        if (viewType == -441) {
            //   nothing
        } else if (viewType == -1001) {
            TripDatesViewHolder holder = (TripDatesViewHolder) viewHolder;
            // Trip dates come from the activity's selected and suggested trip ids, not from the
            // item.
            holder.bindDates(holder.activity.selectedTripId, holder.activity.suggestedTripId, holder.activity.getApplicationContext());

        } else if (viewType == 0) {
            TextViewHolder headerHolder = (TextViewHolder) viewHolder;
            SuggestedItineraryItem itinerary = itemAt(position);
            String title = itinerary.title;

            // Header titles are shown in upper case, and a blank title clears the text so a
            // recycled row loses its old title.
            if (!AppUtils.isBlankString(title)) {
                headerHolder.textView.setText(title.toUpperCase());
            } else {
                headerHolder.textView.setText("");
            }
        }
        // This is a separate if chain, but the types are disjoint, so at most one branch of the
        // two chains runs.
        if (viewType == -442) {
            VisitDatesViewHolder holder = (VisitDatesViewHolder) viewHolder;
            SuggestedItineraryItem itinerary = itemAt(position);

            holder.activity.getImageLoader().loadImage(itinerary.imageKey, holder.photoView, holder.activity.getApplicationContext(), false, false, false, true);
            holder.titleNameView.setText(itinerary.title);
            // The holder's position takes the item's id, not the adapter position.
            holder.position = itinerary.itemId;

        } else if (viewType == -443) {
            SuggestedItineraryViewHolder holder = (SuggestedItineraryViewHolder) viewHolder;
            SuggestedItineraryItem itinerary = itemAt(position);

            // With a positive imageId a download address is built from it and the URL-encoded
            // imageKey; otherwise null is passed as the URL.
            holder.activity.getImageLoader().loadImageWithUrl(itinerary.imageKey,
                (itinerary.imageId > 0 ? ("https://cdn.example/img/" + itinerary.imageId + "/original/"
                    + Synchronisation.urlEncode(itinerary.imageKey)) : null), holder.photoView, holder.activity.getApplicationContext(), false,
                StoragePaths.getInstance(holder.activity.getApplicationContext()).getActivePicturesDir(holder.activity.getApplicationContext()), true);

            holder.titleNameView.setText(itinerary.title);
            //duration
            if (itinerary.duration > 0) {
                // A positive duration is formatted by formatDuration into the Duration label; zero
                // or less clears the field.
                holder.durationView.setText(holder.activity.getString(R.string.Duration_tow_points__STRING,
                    AppUtils2.formatDuration(holder.activity.getApplicationContext(), itinerary.duration)));
            } else {
                holder.durationView.setText("");
            }
            //theme
            String theme = itinerary.topic;
            // instanceof is false for null, so this checks for a non-null, non-empty topic.
            if (theme instanceof String && theme.length() > 0) {
                holder.themeView.setText(holder.activity.getString(R.string.Topic_tow_points__STRING, theme.toString()));
            } else {
                holder.themeView.setText("");
            }

            String description = itinerary.description;

            // A null or empty description hides the view, though its text is still replaced.
            if (description instanceof String && description.length() > 0) {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(description);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
                holder.descriptionView.setText(description);
            }

            // The holder keeps the item's id and code.
            holder.itineraryIndex = itinerary.itemId;
            holder.itineraryId = itinerary.code;
        }
    }

    @Override
    public final int getItemViewType(int position) {

        SuggestedItineraryItem itinerary = itemAt(position);

        // -1 marks a position with no item.
        if (itinerary == null) {
            return -1;
        }

        return itinerary.viewType;
    }

    @Override
    public final long getItemId(int position) {
        SuggestedItineraryItem itinerary = itemAt(position);

        // -1 is returned when no item exists at the position.
        if (itinerary != null) {
            return itinerary.itemId;
        }

        return -1;
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    private SuggestedItineraryItem itemAt(int position) {
        return position >= 0 && items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getHeaderSpan() {
        return 1;
    }

}
