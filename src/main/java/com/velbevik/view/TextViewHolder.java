/*
 * Holds a row whose root view is itself the TextView; the cast in the constructor throws a
 * ClassCastException if the row passed in is any other kind of view.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public final class TextViewHolder extends RecyclerView.ViewHolder
{
    final GuideSuggestedItineraryActivity activity;
    
    public final TextView textView;
    
    public TextViewHolder( final GuideSuggestedItineraryActivity activity, View guide_suggested_itinerary_row )
    {
        super( guide_suggested_itinerary_row );
        this.activity = activity;
        textView = (TextView) guide_suggested_itinerary_row;
    }
}
