package com.galsaza.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** The play button's "transitioning" look: a frame animation shown and started in the button. */
public class AnimationUtils2 {

    public static void playFrameAnimation(int animationRes, ImageView view) {
        if (view == null) return;
        view.setImageResource(animationRes);
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
