/*
 * Draws a solid downward-pointing arrow in the dark grey colour resource, filling the whole view.
 * A shaft across the middle third of the width covers the top half, and below it a triangular head
 * spans the full width and narrows to the bottom centre.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.util.AppUtils;
import com.reor_global.barbados.guide.R;

public class UserRoutingMarkerVector extends View {

    final Paint paint = new Paint();
    final Path path = new Path();

    public UserRoutingMarkerVector(Context context) {
        super(context);
        initPaint();
    }

    public UserRoutingMarkerVector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public UserRoutingMarkerVector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppUtils.dpToPx(5, getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(AppUtils.getColor(getContext(), R.color.darkGreyColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            // The path is rebuilt on every draw, and reset keeps earlier outlines from piling up.
            path.reset();
            // With w 30 and h 60, the shaft runs from x 10 to 20 down to y 30, the head spans x 0
            // to 30 at y 30, and the tip sits at 15, 60. Integer division rounds the thirds down.
            path.moveTo(w / 3, 0);
            path.lineTo(w - w / 3, 0);

            path.lineTo(w - w / 3, h - h / 2);
            path.lineTo(w + 0, h - h / 2);

            path.lineTo(w / 2, h + 0);
            path.lineTo(0, h - h / 2);
            path.lineTo(w / 3, h - h / 2);
            path.lineTo(w / 3, 0);
            canvas.drawPath(path, paint);

        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        super.onDraw(canvas);
    }
}
