/*
 * Image view that plays a GIF resource through Glide at the GIF's own pixel size; with() creates
 * the view and asGif() starts the load.
 */
package com.zentalia.wiimu.common.widget.loadingview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

public class GifView extends AppCompatImageView {

    public static GifView with(Context context) {
        return new GifView(context);
    }

    private GifView(Context context) {
        super(context);
    }

    private GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GifView asGif(final int resId) {
        // Decode a frame first to learn the original size, then load the GIF at that size
        Glide.with(getContext()).load(resId).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL){

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                // Runs after the first decode; override pins the GIF to the frame's size, so a
                // 200x100 frame loads the GIF at 200x100.
                Glide.with(getContext()).load(resId).asGif().override(width, height).into(GifView.this);
            }
        });
        // Returns at once; the image appears only after both asynchronous loads finish.
        return this;
    }
}
