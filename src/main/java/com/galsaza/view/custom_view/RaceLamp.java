/*
 * Animates with no timer of its own. Each draw works out the lit dot from the uptime and schedules
 * the next draw 300 ms later, so the lamp runs for as long as it keeps being drawn.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots with one lit dot running along it, while something is under way. */
public class RaceLamp extends View {

    private static final int DOTS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.GRAY;

    public RaceLamp(Context context) {
        super(context);
    }

    public RaceLamp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to 24 dp in pixels unless the parent's spec limits it. The width
        // comes from the parent.
        int h = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Steps once every 300 ms and wraps. An uptime of 1,000,000 ms gives 3333 % 5 = 3, which
        // lights the fourth dot.
        int lit = (int) (SystemClock.uptimeMillis() / 300 % DOTS);
        float r = getHeight() / 4f;
        // The width is split into DOTS + 1 gaps, so the dots sit at step through 5 * step with
        // equal margins.
        float step = getWidth() / (float) (DOTS + 1);
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(color);
            paint.setAlpha(i == lit ? 255 : 80);
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, r, paint);
        }
        postInvalidateDelayed(300);
    }
}
