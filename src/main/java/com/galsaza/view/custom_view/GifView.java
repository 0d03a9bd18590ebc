/*
 * Plays a GIF by drawing frames itself when the resource decodes as a Movie with a duration and a
 * width; otherwise it hands the resource to the normal image view. While a movie is set, onDraw
 * picks the frame from the time since startTime and asks for another frame while the view is
 * visible.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

/**
 * An image view that plays an animated GIF resource in a loop, scaled to fit the view. A
 * resource that is no GIF is shown as a still image.
 */
public class GifView extends AppCompatImageView {

    private Movie movie;
    private long startTime;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMovieResource(int resId) {
        Movie decoded = null;
        // try-with-resources closes the raw stream even when decoding throws.
        try (InputStream in = getResources().openRawResource(resId)) {
            decoded = Movie.decodeStream(in);
        } catch (Exception ignored) {
            // not a readable stream: shown as an image below
        }
        // Both checks matter: a zero duration would make the modulo in onDraw divide by zero, and
        // a zero width would break the scale.
        if (decoded != null && decoded.duration() > 0 && decoded.width() > 0) {
            movie = decoded;
            startTime = SystemClock.uptimeMillis();
            // Clears any earlier still image, so onDraw paints only the movie.
            setImageDrawable(null);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            invalidate();
        } else {
            movie = null;
            setImageResource(resId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        // Loops the animation. For example, with a duration of 1000 ms and 2500 ms since the
        // start, the frame drawn is the one at 500 ms.
        movie.setTime((int) ((SystemClock.uptimeMillis() - startTime) % movie.duration()));
        // Fits the whole movie inside the view. A 200x100 view and a 100x100 movie give min(2, 1)
        // = 1. Before layout the scale is 0, so it falls back to 1.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        if (scale <= 0) scale = 1f;
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // The redraw chain stops while the view is not visible. It resumes only when something
        // draws the view again.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
