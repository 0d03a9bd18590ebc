/*
 * Stand-in for the media-server SDK's DIDL helper (org.wireme.mediaserver is not served by any
 * registry): reads the artist, album, cover and play URL of a content-directory entry as the
 * org.teleal.cling replacement parses it.
 */
package org.wireme.mediaserver.utils;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class DIDLContentScanner {
    public enum ENUMNASMEDIAINFOTYPE {ARTIST, ALBULM}

    /** the entry's artist or album; "" for a folder or when the server gives none */
    public static String getMediaInfo(DIDLObject object, ENUMNASMEDIAINFOTYPE type) {
        if (!(object instanceof Item)) return "";
        Item item = (Item) object;
        return type == ENUMNASMEDIAINFOTYPE.ARTIST ? item.getArtist() : item.getAlbum();
    }

    /** the entry's album art URL; "" when it has none */
    public static String getCoverUrl(DIDLObject object) {
        return object instanceof Item ? ((Item) object).getAlbumArtUri() : "";
    }

    /** the URL the entry's music is played from */
    public static String getPlayUrl(Item item) {
        return item.getResource();
    }

    /** whether a folder holds music, pictures or videos, by its UPnP class (object.container.album.musicAlbum...) */
    public static boolean isAudioContainer(Container container) {
        return classOf(container).contains("music") || classOf(container).contains("audio");
    }

    public static boolean isImageContainer(Container container) {
        return classOf(container).contains("photo") || classOf(container).contains("image");
    }

    public static boolean isVideoContainer(Container container) {
        return classOf(container).contains("video") || classOf(container).contains("movie");
    }

    private static String classOf(Container container) {
        String c = container == null ? null : container.getUpnpClass();
        return c == null ? "" : c.toLowerCase();
    }
}
