/*
 * Replacement for the vendor UPnP library (a fork of Cling that no registry serves): only the
 * members the app calls. Devices are the speaker stand-ins (stubs/standin/speaker), reached over
 * plain HTTP on loopback instead of SSDP and SOAP.
 */
package org.teleal.cling.c.a.a;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.BrowseItem;

import org.teleal.cling.c.a.a.z.d_2;
import org.teleal.cling.c.a.a.z.e;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Queue contexts: the XML a speaker's play queue is created from (PlayList with ListName, ListInfo
 * and one TrackN per track holding URL and Metadata).
 */
public class n {

    /** urls as queue and preset XML carries them */
    public static class a {
        public static String b(String url) {
            return e.b(url);
        }
    }

    /** a queue of the source's tracks, to start at index (0-based) */
    public static String a(SourceItemBase source, List<?> tracks, int index) {
        return build(source.Name, source.Source, source.SearchUrl, source.isRadio, index(tracks, index) + 1, source.userID, tracks(tracks));
    }

    /** a queue described by its source alone (its search URL) */
    public static String a(SourceItemBase source) {
        return build(source.Name, source.Source, source.SearchUrl, source.isRadio, 1, source.userID, new ArrayList<>());
    }

    /** a queue described by its source alone, for a source that needs the account's quality */
    public static String b(SourceItemBase source) {
        return build(source.Name, source.Source, source.SearchUrl + (source.Quality.isEmpty() ? "" : "&quality=" + source.Quality),
                source.isRadio, 1, source.userID, new ArrayList<>());
    }

    /** a custom list of the phone's music, named by the source */
    public static String f(SourceItemBase source) {
        return build(source.Name, source.Source, source.SearchUrl, source.isRadio, 1, source.userID, new ArrayList<>());
    }

    /** the list's tracks: the app's tracks, and a media server's entries that are no folders */
    public static List<AlbumInfo> tracks(List<?> list) {
        List<AlbumInfo> tracks = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof AlbumInfo) tracks.add((AlbumInfo) o);
                else if (o instanceof BrowseItem && !((BrowseItem) o).isContainer()) tracks.add(((BrowseItem) o).getTrack());
            }
        }
        return tracks;
    }

    /** where the entry at index of the list stands among its tracks (folders left out) */
    public static int index(List<?> list, int index) {
        if (list == null) return index;
        int folders = 0;
        for (int i = 0; i < index && i < list.size(); i++) {
            if (list.get(i) instanceof BrowseItem && ((BrowseItem) list.get(i)).isContainer()) folders++;
        }
        return index - folders;
    }

    public static String build(String name, String source, String searchUrl, boolean radio, int lastPlayIndex,
                               String user, List<AlbumInfo> tracks) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><PlayList><ListName>").append(e.b(name))
                .append("</ListName><ListInfo><SourceName>").append(e.b(source)).append("</SourceName><SearchUrl>")
                .append(e.b(searchUrl)).append("</SearchUrl><Radio>").append(radio ? 1 : 0).append("</Radio><UserName>")
                .append(e.b(user)).append("</UserName><LastPlayIndex>").append(lastPlayIndex)
                .append("</LastPlayIndex><TrackNumber>").append(tracks.size()).append("</TrackNumber></ListInfo><Tracks>");
        for (int i = 0; i < tracks.size(); i++) {
            AlbumInfo t = tracks.get(i);
            sb.append("<Track").append(i + 1).append("><URL>").append(e.b(t.playUri)).append("</URL><Metadata>")
                    .append(d_2.a(t, true)).append("</Metadata><Id>").append(e.b(String.valueOf(t.song_id))).append("</Id></Track")
                    .append(i + 1).append('>');
        }
        return sb.append("</Tracks></PlayList>").toString();
    }
}
