/*
 * Caches the direction, instruction and distance text views of one inflated direction row, found
 * once by id, plus a latitude and longitude pair that the constructor leaves at 0.
 */
package com.velbevik.view.fragment.map;

import android.view.View;
import android.widget.TextView;

import com.reor_global.barbados.guide.R;

/**
 * Class used to hold view that displays a direction
 *
 */
final class DirectionViewHolder {

    final TextView directionText;

    final TextView instructionsText;

    final TextView distanceText;

    public double latitude;

    public double longitude;

    public DirectionViewHolder(View view) {
        directionText = (TextView) view.findViewById(R.id.directionTV);
        instructionsText = (TextView) view.findViewById(R.id.directionsInstructionsTV);
        distanceText = (TextView) view.findViewById(R.id.distanceTV);
    }

}
