/*
 * Holds the settings for loading one image: placeholder and error resources, disk and memory
 * caching, bitmap or GIF decoding, cross-fade, decode size, corner radius and blur. Values are set
 * through Builder and copied once into final fields, so a built config never changes. parseBuilder
 * goes the other way: it copies a config back into a builder, so a caller can change a few
 * settings and build a new config. The fields are package-private, so only code in this package
 * can read them.
 */
package com.utils.glide;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** How GlideMgtUtil loads an image: placeholder and error art, caching, size and effects. */
public class ImageLoadConfig {

    public enum DiskCache {
        /**
         * Only these two of Glide's disk strategies are offered. Each constant keeps its Glide
         * value in strategy for code in this package to pass on.
         */
        SOURCE(DiskCacheStrategy.SOURCE), ALL(DiskCacheStrategy.ALL);

        final DiskCacheStrategy strategy;

        DiskCache(DiskCacheStrategy strategy) {
            this.strategy = strategy;
        }
    }

    /** The size the image is decoded at, in pixels. */
    public static class OverrideSize {
        final int width;
        final int height;

        public OverrideSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Builder leaves both resource ids at 0 unless they are set.
     */
    final int placeHolderResId;
    final int errorResId;
    final DiskCache diskCache;
    final boolean skipMemoryCache;
    final boolean asBitmap;
    final boolean asGif;
    final boolean crossFade;
    /**
     * Null unless setSize was called.
     */
    final OverrideSize size;
    final int radius;
    final boolean blur;

    /**
     * Each field is copied once, so later calls on the same builder do not change this config. The
     * OverrideSize object is shared by reference, but its fields are final.
     */
    private ImageLoadConfig(Builder b) {
        placeHolderResId = b.placeHolderResId;
        errorResId = b.errorResId;
        diskCache = b.diskCache;
        skipMemoryCache = b.skipMemoryCache;
        asBitmap = b.asBitmap;
        asGif = b.asGif;
        crossFade = b.crossFade;
        size = b.size;
        radius = b.radius;
        blur = b.blur;
    }

    /** A builder holding the given config's settings, or the defaults for null. */
    public static Builder parseBuilder(ImageLoadConfig config) {
        // For a null config the fresh builder keeps its defaults: DiskCache.ALL, crossFade true,
        // size null, and 0 or false for everything else.
        Builder b = new Builder();
        if (config != null) {
            b.placeHolderResId = config.placeHolderResId;
            b.errorResId = config.errorResId;
            b.diskCache = config.diskCache;
            b.skipMemoryCache = config.skipMemoryCache;
            b.asBitmap = config.asBitmap;
            b.asGif = config.asGif;
            b.crossFade = config.crossFade;
            b.size = config.size;
            b.radius = config.radius;
            b.blur = config.blur;
        }
        return b;
    }

    public static class Builder {
        int placeHolderResId;
        int errorResId;
        DiskCache diskCache = DiskCache.ALL;
        boolean skipMemoryCache;
        boolean asBitmap;
        boolean asGif;
        boolean crossFade = true;
        OverrideSize size;
        int radius;
        boolean blur;

        public Builder setPlaceHolderResId(int resId) {
            placeHolderResId = resId;
            return this;
        }

        public Builder setErrorResId(int resId) {
            errorResId = resId;
            return this;
        }

        /**
         * Null is stored as given.
         */
        public Builder setDiskCacheStrategy(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public Builder setSkipMemoryCache(boolean skip) {
            skipMemoryCache = skip;
            return this;
        }

        public Builder setAsBitmap(boolean asBitmap) {
            this.asBitmap = asBitmap;
            return this;
        }

        public Builder setAsGif(boolean asGif) {
            this.asGif = asGif;
            return this;
        }

        public Builder setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public Builder setSize(OverrideSize size) {
            this.size = size;
            return this;
        }

        /** Rounds the corners by this many pixels. */
        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setBlur(boolean blur) {
            this.blur = blur;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current settings, so one builder can
         * produce several configs.
         */
        public ImageLoadConfig build() {
            return new ImageLoadConfig(this);
        }
    }
}
