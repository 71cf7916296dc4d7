/*
 * Draws a map marker as a filled circle with a soft shadow and a centred white glyph, over
 * whatever the ImageView itself draws. The setters store colour, text or typeface in fields and in
 * the shared Paint and request a redraw; onDraw reads them back. Subclasses change the look by
 * overriding initPaint or setColorAndText.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velbevik.util.AppUtils;
import com.velbevik.util.FontLoader;
import com.reor_global.barbados.guide.R;

public class MarkerVector extends ImageView {
    static final int shadowColor = Color.parseColor("#b2000000");

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Path path = new Path();

    final Rect textBounds = new Rect();
    final RectF rectBounds = new RectF();

    protected int fillColor;
    protected String text;
    public boolean selected = false;
    @SuppressWarnings("unused")
    private Rect cachedBounds = null;

    public MarkerVector(Context context) {
        super(context);
        initPaint();
    }

    public MarkerVector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MarkerVector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    protected void initPaint() {
        // A software layer lets setShadowLayer apply to the circle, because hardware-accelerated
        // drawing on older Android honours shadow layers only for text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(AppUtils.dpToPx(6, getResources().getDisplayMetrics()));
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimension(R.dimen.view_marker_text_size));
        path.setFillType(Path.FillType.EVEN_ODD);
        paint.setTextAlign(Paint.Align.CENTER);
        if (isInEditMode()) {
            // Gives layout previews a sample colour and glyph to draw.
            setColorAndText(Color.BLUE, "\uE600");
        }
    }

    public void setColorAndText(int color, String txt) {
        fillColor = color;
        text = txt;
        paint.setTypeface(FontLoader.mtripSubjectsFont(getContext()));
        paint.setColor(color);
        invalidate();
    }

    public final void setColor(int color) {
        fillColor = color;
        paint.setColor(fillColor);
        invalidate();
    }

    public final void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public final void setText(String txt) {
        text = txt;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Uses the smaller side so the circle fits: a 48 by 60 view gives centre 24, 24 and
            // radius 22, in the top-left square.
            float cx = Math.min(width, height) / 2.0f;
            float cy = cx;

            // The first pass draws the circle in shadowColor with a shadow layer; the layer is
            // then cleared so the fill circle drawn over it casts none.
            paint.setColor(shadowColor);
            paint.setShadowLayer(1.0f, 0, 0,
                    Color.BLACK
            );
            canvas.drawCircle(cx, cy, cx - 2, paint);
            paint.clearShadowLayer();
            paint.setColor(fillColor);
            canvas.drawCircle(cx, cy, cx - 2, paint);

            paint.setColor(Color.WHITE);

            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Offsets the baseline by half the glyph bounds to centre the glyph vertically: top
            // -20 and bottom 4 give baseline cy + 8, so the glyph spans cy - 12 to cy + 12.
            canvas.drawText(text, cx, cy - (textBounds.top / 2.0f) - (textBounds.bottom / 2), paint);
        } catch (Exception e) {
            // A text that was never set makes the line above throw, so the circles are drawn and
            // only the glyph is missing.
            AppUtils.logException(e, false);
        }
    }
}
