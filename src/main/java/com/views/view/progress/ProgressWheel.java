/*
 * Draws a round progress indicator: an optional full-circle rim, an arc that starts at the top and
 * sweeps with progress, and a line of text centred inside. Each setter changes a paint or a state
 * field and calls invalidate, and onDraw rebuilds the drawing square from the current view size
 * every frame. Progress is clamped against the maximum in force when progress is set, so set the
 * maximum first.
 */
package com.views.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress view: a rim, a bar swept over it by progress out of the standard maximum, and
 * a text in the middle.
 */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int maxProgress = 100;
    private int progress;
    private boolean notShowCircle;
    private String text = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 4dp in pixels. At density 2 it gives an 8px stroke for both paints and 48px
        // text.
        float w = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(w);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(w);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(6 * w);
    }

    public void setNotShowCircle(boolean notShowCircle) {
        this.notShowCircle = notShowCircle;
        invalidate();
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setMaxProgressStandard(int max) {
        // The maximum is at least 1, so the division in onDraw never divides by zero.
        maxProgress = Math.max(1, max);
        invalidate();
    }

    public void setProgressStardard(int progress) {
        // With a maximum of 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(maxProgress, progress));
        invalidate();
    }

    public int currentProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = barPaint.getStrokeWidth();
        // The square is inset by one stroke width on each side so the stroke stays inside the
        // view. For a 200x100 view with an 8px stroke, size is 84 and the bounds run from (58,8)
        // to (142,92).
        float size = Math.min(getWidth(), getHeight()) - 2 * pad;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        if (!notShowCircle) canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise. A progress of 25 out of
        // 100 sweeps 90 degrees.
        canvas.drawArc(bounds, -90, 360f * progress / maxProgress, false, barPaint);
        // The text is drawn on its baseline. Subtracting half of descent plus ascent, where ascent
        // is negative, centres it vertically on the circle.
        canvas.drawText(text, bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
