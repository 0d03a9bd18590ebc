/*
 * with makes a new loader on each call. load and bitmapTransform store their setting and return
 * the same loader for chaining. into starts the work. Each into call starts its own thread, and
 * nothing is cached between calls.
 */
package com.jaltalor.imagecore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/** Loads an image from its address on a background thread, transforms it and hands it to a target on the main thread. */
public class ImageLoader {
    private final Activity activity;
    private String url;
    private Transformation transformation;

    private ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(activity);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader bitmapTransform(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    public void into(final Target target) {
        // With no address or no activity, nothing happens and the target is never called.
        if (url == null || activity == null) return;
        // The address is copied here, so a later load call on this loader does not change a
        // request already started.
        final String address = url;
        new Thread(() -> {
            // Any exception from the network, the decoder or the transform is swallowed, and the
            // target then gets no callback.
            try (InputStream in = new URL(address).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Data that cannot be decoded also ends the request silently.
                if (bitmap == null) return;
                // The transform runs on the background thread, before the switch to the main
                // thread.
                if (transformation != null) bitmap = transformation.transform(bitmap);
                final Drawable d = new BitmapDrawable(activity.getResources(), bitmap);
                new Handler(Looper.getMainLooper()).post(() -> target.onResourceReady(d));
            } catch (Exception ignored) {
            }
        }).start();
    }

    public interface Transformation {
        Bitmap transform(Bitmap source);
    }

    public abstract static class Target {
        public abstract void onResourceReady(Drawable drawable);
    }
}
