package com.jaltalor.platform.player.audio.entity;

import android.util.SparseArray;

import java.util.List;

/** Loads the tracks of a playlist page; the factory knows one loader class per source type. */
public interface PlaylistLoader {
    List<Playable> load(String sourceId) throws Exception;

    class Factory {
        private static final SparseArray<Class<? extends PlaylistLoader>> LOADERS = new SparseArray<>();

        public static synchronized void registerLoader(int type, Class<? extends PlaylistLoader> loader) {
            LOADERS.put(type, loader);
        }

        public static synchronized PlaylistLoader create(int type) {
            Class<? extends PlaylistLoader> c = LOADERS.get(type);
            try {
                return c == null ? null : c.newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
    }
}
