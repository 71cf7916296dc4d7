/*
 * Provides a MarkerVector that sizes its glyph with the view_marker_text_size_selected dimension
 * instead of the default one.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.util.AttributeSet;

import com.reor_global.barbados.guide.R;

public class MarkerSelectedVector extends MarkerVector {
    public MarkerSelectedVector(Context context) {
        super(context);
    }

    public MarkerSelectedVector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerSelectedVector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void initPaint() {
        // Runs from the MarkerVector constructor, where paint already exists because it belongs to
        // MarkerVector; the size set here replaces the one super.initPaint set.
        super.initPaint();
        paint.setTextSize(getResources().getDimension(R.dimen.view_marker_text_size_selected));
    }
}
