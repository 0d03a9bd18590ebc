package com.jaltalor.platform.player.audio.entity;

import android.util.SparseArray;

import java.util.List;

/**
 * Loads the next page of a playlist (set by init from its page) and hands the tracks to the
 * callback. The factory knows one loader class per loader type.
 */
public interface PlaylistLoader {
    void init(PlaylistPage page);

    boolean hasNextPage();

    void setCallback(PageCallback callback);

    void loadNextPage();

    interface PageCallback {
        void onLoadSuccess(int smartQueueId, List<Playable> playables);

        void onLoadFailure();
    }

    class Factory {
        private static final SparseArray<Class<? extends PlaylistLoader>> LOADERS = new SparseArray<>();

        public static synchronized void registerLoader(int type, Class<? extends PlaylistLoader> loader) {
            LOADERS.put(type, loader);
        }

        /** A loader for the page's type, set to the page; null for an unknown type. */
        public static synchronized PlaylistLoader getPageLoader(PlaylistPage page) {
            Class<? extends PlaylistLoader> c = LOADERS.get(page.getLoaderType());
            if (c == null) return null;
            try {
                PlaylistLoader loader = c.newInstance();
                loader.init(page);
                return loader;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
    }
}
