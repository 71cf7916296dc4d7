/*
 * Compound view that inflates the airline field layout into itself when it is built. It uses the
 * attribute-set constructor, so it can be declared in XML layouts.
 */
package com.velbevik.view.fragment.flight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.reor_global.barbados.guide.R;

public class AirlineFieldView extends LinearLayout {

    public AirlineFieldView(final Context context, final AttributeSet attributes) {
        super(context, attributes);
        LayoutInflater.from(getContext()).inflate(R.layout.airline_field_view_layout, this, true);
    }

}
