/*
 * Draws three rings, a sweep line and the found devices. A ValueAnimator turns angle through 0 to
 * 360 every 3 s and invalidates on each update. onDraw draws the rings, a line at angle, and one
 * dot per device, spaced evenly on a circle at 0.6 of the radius. Only the size of the device list
 * is kept.
 */
package com.galsaza.view.custom_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galsaza.model.DeviceItem;

import config.ThemeColors;

import java.util.List;

/** The search page's radar: rings, a turning sweep while searching, and a dot for each speaker found. */
public class Radar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator sweep;
    private float angle;
    private int deviceCount;

    public Radar(Context context) {
        super(context);
    }

    public Radar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts (or goes on with) the sweep. */
    public void onResume() {
        // A second call while running keeps the current sweep instead of stacking another
        // animator. A call after stopAnimation builds a new one that starts from 0.
        if (sweep != null && sweep.isRunning()) return;
        sweep = ValueAnimator.ofFloat(0f, 360f);
        sweep.setDuration(3000);
        sweep.setRepeatCount(ValueAnimator.INFINITE);
        sweep.setInterpolator(new LinearInterpolator());
        sweep.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        sweep.start();
    }

    public void stopAnimation() {
        // Cancelling leaves angle at its last value, so the line stays where it stopped.
        if (sweep != null) sweep.cancel();
    }

    public void setCountOfDevices(List<DeviceItem> devices) {
        deviceCount = devices == null ? 0 : devices.size();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        // The accent colour is read on every draw, so a theme change shows on the next frame.
        paint.setColor(ThemeColors.accentColor);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 1; i <= 3; i++) canvas.drawCircle(cx, cy, r * i / 3f, paint);
        double a = Math.toRadians(angle);
        // Angle 0 points right, and the line turns clockwise on screen as the angle grows.
        canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < deviceCount; i++) {
            // Dots start at 45 degrees and are spaced evenly: four devices sit at 45, 135, 225 and
            // 315. With a count of 0 the loop does not run, so nothing divides by zero.
            double d = Math.toRadians(i * 360.0 / deviceCount + 45);
            canvas.drawCircle(cx + (float) (r * 0.6 * Math.cos(d)), cy + (float) (r * 0.6 * Math.sin(d)), r / 15f, paint);
        }
    }
}
