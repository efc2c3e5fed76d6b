// Stand-in for the small CompassView library (com.redinput.compassview): a horizontal compass
// strip drawn from the heading in degrees and the range of degrees the strip spans.
package com.redinput.compassview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a tick every 5° across rangeDegrees centred on the heading, a label every 45° with
 * headings wrapped into 0..359, and a red centre marker.
 */
public class CompassView extends View {
    private static final String[] DIRECTIONS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float degrees;
    private float rangeDegrees = 180;
    private boolean showMarker = true;

    public CompassView(Context context) {
        this(context, null);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeWidth(2 * density);
    }

    /** The heading shown at the centre of the strip. */
    public void setDegrees(float degrees) {
        this.degrees = degrees;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setShowMarker(boolean showMarker) {
        this.showMarker = showMarker;
        invalidate();
    }

    /** How many degrees the strip's width spans. */
    public void setRangeDegrees(float rangeDegrees) {
        this.rangeDegrees = rangeDegrees;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float perDegree = width / rangeDegrees;
        // A tick every 5°, a longer one every 15° and a label every 45°.
        int first = (int) Math.ceil((degrees - rangeDegrees / 2) / 5) * 5;
        for (int d = first; d <= degrees + rangeDegrees / 2; d += 5) {
            float x = width / 2 + (d - degrees) * perDegree;
            int heading = ((d % 360) + 360) % 360;
            float tick = heading % 15 == 0 ? height / 3 : height / 6;
            canvas.drawLine(x, 0, x, tick, linePaint);
            if (heading % 45 == 0) {
                canvas.drawText(DIRECTIONS[heading / 45], x, height - textPaint.descent(), textPaint);
            }
        }
        if (showMarker) {
            canvas.drawLine(width / 2, 0, width / 2, height / 2, markerPaint);
        }
    }
}
