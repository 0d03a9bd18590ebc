/*
 * Wraps Glide behind one config object. Each load turns a null config into defConfig, applies its
 * placeholder, error image, caching and size through apply, adds blur or rounded-corner
 * transformations, and reports the outcome to an optional BitmapLoadingListener. loadBitmap hands
 * a decoded bitmap only to the listener, while loadStringRes and loadResource share into, which
 * shows the result in an ImageView as a bitmap, a GIF or a plain drawable. All requests go through
 * the application's request manager, which cancelAllTasks and resumeAllTasks pause and resume.
 */
package com.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.GifRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

/** Loads images from URLs and resources through Glide, as an ImageLoadConfig says. */
public class GlideMgtUtil {

    /**
     * Stands in for any null config.
     */
    public static final ImageLoadConfig defConfig = ImageLoadConfig.parseBuilder(null).build();

    /** Decodes the image at url and hands the bitmap to the listener. */
    public static void loadBitmap(Context context, String url, ImageLoadConfig config, final BitmapLoadingListener listener) {
        // With a null context no load starts, so the listener never hears back.
        if (context == null) return;
        ImageLoadConfig c = config == null ? defConfig : config;
        BitmapRequestBuilder<String, Bitmap> request = glide(context).load(url).asBitmap();
        apply(request, c);
        BitmapTransformation[] transforms = transformations(context, c);
        if (transforms.length > 0) request.transform(transforms);
        // Without a configured size, the target asks for the image's original dimensions.
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>(c.size == null ? Target.SIZE_ORIGINAL : c.size.width,
                c.size == null ? Target.SIZE_ORIGINAL : c.size.height) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                if (listener != null) listener.onSuccess(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (listener != null) listener.onError();
            }
        };
        request.into(target);
    }

    /** Shows the image at url in the view; the listener, if any, hears the result. */
    public static void loadStringRes(Context context, ImageView view, String url, ImageLoadConfig config, BitmapLoadingListener listener) {
        if (context == null || view == null) return;
        into(context, glide(context).load(url), view, config, listener);
    }

    /** Shows the drawable resource in the view, as loadStringRes does for a URL. */
    public static void loadResource(Context context, ImageView view, int resId, ImageLoadConfig config, BitmapLoadingListener listener) {
        if (context == null || view == null) return;
        into(context, glide(context).load(resId), view, config, listener);
    }

    /** Pauses the loads started for this context, as while a list is flung. */
    public static void cancelAllTasks(Context context) {
        // glide() uses the application context, so this pauses every request made through that
        // manager, not only those started from this context; resumeAllTasks undoes it.
        if (context != null) glide(context).pauseRequests();
    }

    public static void resumeAllTasks(Context context) {
        if (context != null) glide(context).resumeRequests();
    }

    /**
     * The application's request manager: Glide 3 tests an activity context against the support
     * library's FragmentActivity, which this app does not ship.
     */
    private static RequestManager glide(Context context) {
        return Glide.with(context.getApplicationContext());
    }

    private static <M> void into(Context context, DrawableTypeRequest<M> drawables, ImageView view,
                                 ImageLoadConfig config, final BitmapLoadingListener listener) {
        ImageLoadConfig c = config == null ? defConfig : config;
        // asBitmap is checked first, so it wins over asGif when both are set.
        if (c.asBitmap) {
            BitmapRequestBuilder<M, Bitmap> request = drawables.asBitmap();
            apply(request, c);
            BitmapTransformation[] transforms = transformations(context, c);
            if (transforms.length > 0) request.transform(transforms);
            if (listener != null) {
                request.listener(new RequestListener<M, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, M model, Target<Bitmap> target, boolean isFirstResource) {
                        listener.onError();
                        // Returning false lets Glide still show the error drawable or the result
                        // in the view after the listener runs.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, M model, Target<Bitmap> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        listener.onSuccess(bitmap);
                        return false;
                    }
                });
            }
            request.into(view);
            return;
        }
        // This branch adds no blur or rounded corners and never calls the listener.
        if (c.asGif) {
            // an animated image plays in the view; the listener is not told about frames
            GifRequestBuilder<M> gif = drawables.asGif();
            apply(gif, c);
            if (c.crossFade) gif.crossFade();
            else gif.dontAnimate();
            gif.into(view);
            return;
        }
        apply(drawables, c);
        BitmapTransformation[] transforms = transformations(context, c);
        if (transforms.length > 0) drawables.bitmapTransform(transforms);
        // crossFade fades the image in; dontAnimate shows it at once.
        if (c.crossFade) drawables.crossFade();
        else drawables.dontAnimate();
        if (listener != null) {
            drawables.listener(new RequestListener<M, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, M model, Target<GlideDrawable> target, boolean isFirstResource) {
                    listener.onError();
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable drawable, M model, Target<GlideDrawable> target,
                                               boolean isFromMemoryCache, boolean isFirstResource) {
                    // Only a bitmap-backed result reaches onSuccess. If the current drawable is of
                    // any other kind, such as an animated GIF drawable, the listener gets no call.
                    Drawable current = drawable.getCurrent();
                    if (current instanceof GlideBitmapDrawable) {
                        listener.onSuccess(((GlideBitmapDrawable) current).getBitmap());
                    } else if (current instanceof BitmapDrawable) {
                        listener.onSuccess(((BitmapDrawable) current).getBitmap());
                    }
                    return false;
                }
            });
        }
        drawables.into(view);
    }

    private static void apply(GenericRequestBuilder<?, ?, ?, ?> request, ImageLoadConfig c) {
        // A resource id of 0 means no placeholder or error image.
        if (c.placeHolderResId != 0) request.placeholder(c.placeHolderResId);
        if (c.errorResId != 0) request.error(c.errorResId);
        if (c.diskCache != null) request.diskCacheStrategy(c.diskCache.strategy);
        // Set on every request, so the config's value decides either way.
        request.skipMemoryCache(c.skipMemoryCache);
        // Makes Glide decode at this size instead of the target's size.
        if (c.size != null) request.override(c.size.width, c.size.height);
    }

    private static BitmapTransformation[] transformations(Context context, ImageLoadConfig c) {
        List<BitmapTransformation> list = new ArrayList<>();
        // Blur is added before rounded corners, so the corners are cut from the already blurred
        // image.
        if (c.blur) list.add(new Blur(context));
        if (c.radius > 0) list.add(new RoundedCorners(context, c.radius));
        return list.toArray(new BitmapTransformation[0]);
    }

    /** Rounds the bitmap's corners. */
    private static class RoundedCorners extends BitmapTransformation {
        private final int radius;

        RoundedCorners(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Ignores outWidth, outHeight and the pool. The result is a new ARGB_8888 bitmap at
            // the source's own size, with transparent corners outside the rounded rectangle.
            Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            return out;
        }

        @Override
        public String getId() {
            // The id includes the radius, so Glide caches results for different radii separately.
            return "GlideMgtUtil.RoundedCorners" + radius;
        }
    }

    /** Blurs the bitmap by shrinking it and scaling it back up with filtering. */
    private static class Blur extends BitmapTransformation {
        /**
         * How much each side shrinks before being scaled back up.
         */
        private static final int FACTOR = 8;

        Blur(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // E.g. 800x600 shrinks to 100x75 and is scaled back to 800x600, and filtering while
            // scaling up smears the lost detail into a blur. max(1, ...) stops a side under 8 px
            // from becoming 0, which createScaledBitmap rejects.
            int w = Math.max(1, source.getWidth() / FACTOR);
            int h = Math.max(1, source.getHeight() / FACTOR);
            Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
            return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        }

        @Override
        public String getId() {
            // A fixed id, since every blur is the same.
            return "GlideMgtUtil.Blur";
        }
    }
}
