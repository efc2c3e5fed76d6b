package com.bralano.compassdigital.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * An overlay over the map: grid lines every 50 dp through the centre and a target mark at the
 * centre, or the target mark only.
 */
public class GridView extends View {
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean showOnlyTarget;

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(Color.argb(128, 0, 0, 0));
        gridPaint.setStrokeWidth(density);
        targetPaint.setColor(Color.RED);
        targetPaint.setStrokeWidth(2 * density);
        targetPaint.setStyle(Paint.Style.STROKE);
    }

    public void toggleShowOnlyTarget() {
        showOnlyTarget = !showOnlyTarget;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (!showOnlyTarget) {
            float step = 50 * density;
            // Starting at cx % step puts a line exactly on the centre. For example, width 1080 at
            // density 3 gives a step of 150 and cx 540, so lines fall at 90, 240, 390, 540 and so
            // on.
            for (float x = cx % step; x < getWidth(); x += step) {
                canvas.drawLine(x, 0, x, getHeight(), gridPaint);
            }
            for (float y = cy % step; y < getHeight(); y += step) {
                canvas.drawLine(0, y, getWidth(), y, gridPaint);
            }
        }
        // The target is drawn after the grid so it stays on top of the lines.
        float radius = 12 * density;
        canvas.drawCircle(cx, cy, radius, targetPaint);
        canvas.drawLine(cx - 2 * radius, cy, cx + 2 * radius, cy, targetPaint);
        canvas.drawLine(cx, cy - 2 * radius, cx, cy + 2 * radius, targetPaint);
    }
}
