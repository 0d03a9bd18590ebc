/*
 * A view that draws a 270-degree arc inside a centred square. While running, it moves the arc 6
 * degrees and asks for a redraw 16 ms later, so one full turn takes 60 frames. It starts running
 * when created, and stop only ends the loop after the next frame.
 */
package com.galsaza.utils.CircularProgressBar.developer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A spinning arc that shows work in progress; it turns from start() until stop(). */
public class SimpleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private boolean running = true;
    private float angle;

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void start() {
        running = true;
        // The redraw is needed because a stopped view has no pending redraw to restart the loop.
        invalidate();
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke width is taken off so the stroke's outer half stays inside the view. For
        // example, a 100x80 view with an 8 px stroke gives size 72, left 14 and top 4.
        float size = Math.min(getWidth(), getHeight()) - paint.getStrokeWidth();
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        box.set(left, top, left + size, top + size);
        canvas.drawArc(box, angle, 270, false, paint);
        if (running) {
            angle = (angle + 6) % 360;
            postInvalidateDelayed(16);
        }
    }
}
