/*
 * Two bitmap steps for album covers, run through the ImageLoader library: loadRoundedImage shows a
 * placeholder at once, then scales the loaded image to a size given in dp and clips it to a
 * rounded rectangle, while createBackgroundTransformation returns a blur-and-darken step for a
 * page background. Both draw into new ARGB_8888 bitmaps and leave the source bitmap as it is.
 */
package com.jaltalor.platform.ui.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.jaltalor.imagecore.ImageLoader;

/** Covers: rounded in a given size, and the dimmed, blurred page background. */
public class ImageHelper {
    public static void loadRoundedImage(final ImageView view, String url, int placeholder, final int radiusDp, final int widthDp, final int heightDp) {
        // The placeholder stays if the load is skipped or never completes.
        view.setImageResource(placeholder);
        // Loading is tied to an Activity; a view whose context is anything else keeps only the
        // placeholder.
        if (!(view.getContext() instanceof Activity)) return;
        final float density = view.getResources().getDisplayMetrics().density;
        ImageLoader.with((Activity) view.getContext()).load(url).bitmapTransform(source -> {
            // dp to pixels, rounded: at density 2.75 a 60dp side becomes 165 px.
            int w = Math.round(widthDp * density), h = Math.round(heightDp * density);
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The source is stretched to exactly w by h, ignoring its aspect ratio, and used as a
            // clamped shader so the rounded rectangle below paints the image only inside its
            // curved edges.
            paint.setShader(new android.graphics.BitmapShader(Bitmap.createScaledBitmap(source, w, h, true),
                    android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
            // The corner radius uses the same density, so 8dp at density 2.75 gives 22 px corners.
            new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radiusDp * density, radiusDp * density, paint);
            return out;
        }).into(new ImageLoader.Target() {
            @Override
            public void onResourceReady(Drawable drawable) {
                view.setImageDrawable(drawable);
            }
        });
    }

    /** Shrinks and re-enlarges the image (a blur) and darkens it so white text stays readable. */
    public static ImageLoader.Transformation createBackgroundTransformation() {
        return source -> {
            // Dividing by 16 with a floor of 1 keeps tiny sources valid: a 1080x720 image drops to
            // 67x45, and a side under 16 pixels becomes 1.
            Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 16), Math.max(1, source.getHeight() / 16), true);
            // Filtered scaling back to full size smears the lost detail into a blur; the copy
            // gives a mutable bitmap the canvas can draw on.
            Bitmap out = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true).copy(Bitmap.Config.ARGB_8888, true);
            // Black at alpha 120 of 255 over the whole image dims it by about 47 percent.
            new Canvas(out).drawColor(Color.argb(120, 0, 0, 0));
            return out;
        };
    }
}
