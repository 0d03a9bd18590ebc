/*
 * Replacement for the vendor's round image view (the vendor library is not served): the image
 * drawn inside the largest circle the view holds, a round cover that turns while the track plays
 * (one turn every "smoothness" seconds; paused, it keeps its angle; cancelled or reset, it stands
 * upright again).
 */
package com.views.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    private final Path clip = new Path();
    private int smoothness = 20;
    private ObjectAnimator turning;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Seconds a full turn takes. */
    public void setSmoothness(int seconds) {
        smoothness = Math.max(1, seconds);
        if (turning != null) turning.setDuration(smoothness * 1000L);
    }

    public void roatateStart() {
        if (turning == null) {
            turning = ObjectAnimator.ofFloat(this, "rotation", getRotation(), getRotation() + 360f);
            turning.setDuration(smoothness * 1000L);
            turning.setInterpolator(new LinearInterpolator());
            turning.setRepeatCount(ValueAnimator.INFINITE);
            turning.start();
        } else if (turning.isPaused()) {
            turning.resume();
        } else if (!turning.isStarted()) {
            turning.start();
        }
    }

    public void roatatePause() {
        if (turning != null) turning.pause();
    }

    public void roatateCancel() {
        if (turning != null) turning.cancel();
        turning = null;
        setRotation(0);
    }

    public void resetRoatate() {
        roatateCancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
