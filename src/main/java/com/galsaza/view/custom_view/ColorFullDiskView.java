/*
 * Draws a colour wheel and reports the colour under a finger. onSizeChanged builds two shaders
 * centred on the view: a sweep of hues, and a radial fade from white to transparent. onDraw paints
 * the same circle with both, white over hue. onTouchEvent reverses this mapping: the finger's
 * angle from the centre gives the hue, its distance gives the saturation, and the colour goes to
 * the listener.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour disc: the hue goes round the centre and the saturation grows from white at the centre
 * to full at the rim. Touching or dragging on the disc reports the colour under the finger.
 */
public class ColorFullDiskView extends View {

    public interface ColorTouchListener {
        void onColorSelected(int color);
    }

    /**
     * The hues fall as the screen angle grows clockwise: red 0, magenta 300, blue 240, and on down
     * to yellow 60. Red sits at both ends so the sweep closes without a seam, and onTouchEvent
     * reverses the order with 360 - hue.
     */
    private static final int[] HUES = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorTouchListener listener;

    public ColorFullDiskView(Context context) {
        super(context);
    }

    public ColorFullDiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageTouchListener(ColorTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clamped to at least 1 because RadialGradient throws on a radius of zero or less, as
        // happens at size 0.
        float r = Math.max(1, Math.min(w, h) / 2f);
        huePaint.setShader(new SweepGradient(w / 2f, h / 2f, HUES, null));
        whitePaint.setShader(new RadialGradient(w / 2f, h / 2f, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, huePaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, whitePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // Touches outside the disc, and any touch before layout, return false so they pass on
        // unconsumed.
        if (r <= 0 || dist > r) return false;
        if (listener != null && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
            // atan2 in screen coordinates runs clockwise from the +x axis. A point straight below
            // the centre gives 90, mapped to hue 270, which lies halfway between magenta and blue
            // in the sweep. The check maps hue 0 to 0 instead of 360. Saturation is dist / r,
            // running from 0 at the centre to 1 at the rim, and value is always 1.
            float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
            listener.onColorSelected(Color.HSVToColor(new float[]{360 - hue == 360 ? 0 : 360 - hue, (float) (dist / r), 1f}));
        }
        // Inside touches are consumed, including ACTION_UP, so the view goes on getting the
        // gesture's later events.
        return true;
    }
}
