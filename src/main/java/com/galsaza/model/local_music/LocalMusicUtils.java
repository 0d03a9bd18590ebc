package com.galsaza.model.local_music;

/** The name a menu source's login probe and pages know it by, from its key. */
public class LocalMusicUtils {

    public static String getSourceName(int key) {
        Object[] source = LocalMusicLoader.source(key);
        return source == null ? "" : (String) source[3];
    }
}
