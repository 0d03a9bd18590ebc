package com.galsaza.view.pagesmsccontent.mymusic.usb;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracks of the speaker's USB disk (its USB disk queue) and the folder tree their paths make:
 * the entries of one folder are its sub-folders, then its tracks, in the queue's order.
 */
public class USBQueueManager {

    private static final USBQueueManager instance = new USBQueueManager();
    private List<AlbumInfo> tracks = new ArrayList<>();

    public static USBQueueManager getInstance() {
        return instance;
    }

    public synchronized void setTracks(List<AlbumInfo> tracks) {
        this.tracks = tracks == null ? new ArrayList<>() : new ArrayList<>(tracks);
    }

    /** The entries of the folder at path ("" for the disk's top level). */
    public synchronized List<USBDiskContentItem> entriesOf(String path) {
        String prefix = path == null || path.isEmpty() ? "" : path + "/";
        Map<String, USBDiskContentItem> folders = new LinkedHashMap<>();
        List<USBDiskContentItem> media = new ArrayList<>();
        for (AlbumInfo track : tracks) {
            String p = pathOf(track);
            if (!p.startsWith(prefix)) continue;
            String rest = p.substring(prefix.length());
            int slash = rest.indexOf('/');
            USBDiskContentItem item = new USBDiskContentItem();
            if (slash < 0) {
                item.name = track.title == null || track.title.isEmpty() ? rest : track.title;
                item.path = p;
                item.isMedia = true;
                item.albumInfo = track;
                media.add(item);
            } else if (!folders.containsKey(rest.substring(0, slash))) {
                item.name = rest.substring(0, slash);
                item.path = prefix + item.name;
                folders.put(item.name, item);
            }
        }
        List<USBDiskContentItem> entries = new ArrayList<>(folders.values());
        entries.addAll(media);
        return entries;
    }

    /** The tracks of the entries, a folder standing as an empty track so positions keep matching. */
    public List<AlbumInfo> toAlbumInfoList(List<USBDiskContentItem> items) {
        List<AlbumInfo> list = new ArrayList<>();
        if (items == null) return list;
        for (USBDiskContentItem item : items) {
            list.add(item.albumInfo);
        }
        return list;
    }

    public boolean containsMedia(List<USBDiskContentItem> items) {
        if (items == null) return false;
        for (USBDiskContentItem item : items) {
            if (item.isMedia) return true;
        }
        return false;
    }

    /** A track's path on the disk: its play URL after the disk's root. */
    private static String pathOf(AlbumInfo track) {
        String uri = track.playUri == null ? "" : track.playUri;
        int root = uri.indexOf("://");
        if (root >= 0) {
            int slash = uri.indexOf('/', root + 3);
            uri = slash < 0 ? "" : uri.substring(slash);
        }
        while (uri.startsWith("/")) uri = uri.substring(1);
        return uri;
    }
}
