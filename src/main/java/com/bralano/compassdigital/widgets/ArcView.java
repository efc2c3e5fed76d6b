package com.bralano.compassdigital.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws an arc round the edge of the view: from startAngle (degrees clockwise from the top) over
 * sweepAngle degrees (negative sweeps anticlockwise).
 */
public class ArcView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle;
    private float sweepAngle;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xffff8c00);
    }

    public void setArc(float startAngle, float sweepAngle) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Canvas angles start at 3 o'clock; -90 moves the origin to the top.
        canvas.drawArc(oval, startAngle - 90, sweepAngle, false, paint);
    }
}
