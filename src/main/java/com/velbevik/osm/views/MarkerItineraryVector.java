/*
 * Provides a MarkerVector variant that keeps the fill colour but shows no glyph, using the
 * condensed regular typeface from FontLoader.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontLoader;

public class MarkerItineraryVector extends MarkerVector {

    public MarkerItineraryVector(Context context) {
        super(context);
    }

    public MarkerItineraryVector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerItineraryVector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void setColorAndText(int color, String txt) {
        // The txt argument is ignored and text is always set to empty, so onDraw paints only the
        // shadowed circle.
        fillColor = color;
        text = "";
        paint.setTypeface(FontLoader.robotoCondensedRegularFont(getContext()));
        paint.setColor(color);
    }

    /**
     * Has the same effect as setColorAndText, for callers that only have a colour.
     */
    public final void setItineraryColor(int color) {
        fillColor = color;
        text = "";
        paint.setTypeface(FontLoader.robotoCondensedRegularFont(getContext()));
        paint.setColor(color);
    }

}
