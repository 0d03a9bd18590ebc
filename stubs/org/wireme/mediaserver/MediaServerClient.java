/*
 * Stand-in for the phone-side media server's catalogue (org.wireme.mediaserver is not served by
 * any registry): pages of the phone's music as the media store lists it, by artist, album, song or
 * folder. Each song's playUri points at MediaServerInit's HTTP server as "http://##:port/path",
 * "##" standing for the phone's address as the server's callers expect.
 */
package org.wireme.mediaserver;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.localmusic.LocalPhoneMusicMainItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaServerClient {
    private static final int PAGE_SIZE = 50;

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    public static int getLocalSongCount() {
        return allSongs(null, null).size();
    }

    /**
     * One page of artists (classify 0), albums (1) or songs (2). With shouldExecuteSearchKey the
     * key selects: an artist's albums, an album's songs, or the songs with the listed file ids;
     * otherwise a non-empty key keeps the names that contain it.
     */
    public static Collection<AlbumInfo> fetchPage(MusicSplitPageItem item) {
        if (item == null) return null;
        String key = item.searchKey == null ? "" : item.searchKey;
        List<LocalMusicAlbumInfo> songs;
        int classify = item.classify;
        if (!key.isEmpty() && item.shouldExecuteSearchKey) {
            if (classify == 0) {
                songs = allSongs(MediaStore.Audio.Media.ARTIST + "=?", new String[]{unquote(key)});
                classify = 1;
            } else if (classify == 1) {
                songs = allSongs(MediaStore.Audio.Media.ALBUM + "=?", new String[]{unquote(key)});
                classify = 2;
            } else {
                String[] ids = key.replace("'", "").split(",");
                StringBuilder sel = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
                for (int i = 0; i < ids.length; i++) sel.append(i == 0 ? "?" : ",?");
                songs = allSongs(sel.append(")").toString(), ids);
            }
        } else {
            songs = allSongs(null, null);
            if (!key.isEmpty()) {
                String k = unquote(key).toLowerCase();
                List<LocalMusicAlbumInfo> kept = new ArrayList<>();
                for (LocalMusicAlbumInfo s : songs) {
                    String name = classify == 0 ? s.artist : classify == 1 ? s.album : s.title;
                    if (name != null && name.toLowerCase().contains(k)) kept.add(s);
                }
                songs = kept;
            }
        }
        List<AlbumInfo> rows = new ArrayList<>();
        if (classify == 2) {
            rows.addAll(songs);
        } else {
            Map<String, AlbumInfo> groups = new LinkedHashMap<>();
            for (LocalMusicAlbumInfo s : songs) {
                String name = classify == 0 ? s.artist : s.album;
                if (!groups.containsKey(name)) groups.put(name, s);
            }
            rows.addAll(groups.values());
        }
        return page(rows, item.page, item.pageSize);
    }

    /** The phone's songs, each with the folder it sits in, for the folder view. */
    public static Collection<AlbumInfo> fetchPage(LocalPhoneMusicMainItem item) {
        if (item == null) return null;
        List<AlbumInfo> rows = new ArrayList<>();
        for (LocalMusicAlbumInfo s : allSongs(null, null)) {
            s.isFolder = true;
            rows.add(s);
        }
        return page(rows, item.currPage, item.pageSize);
    }

    private static List<AlbumInfo> page(List<AlbumInfo> rows, int page, int size) {
        if (size <= 0) return rows;
        int from = Math.max(0, (page - 1) * size);
        if (from >= rows.size()) return new ArrayList<>();
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static String unquote(String key) {
        return key.replace("''", "'");
    }

    private static List<LocalMusicAlbumInfo> allSongs(String selection, String[] args) {
        List<LocalMusicAlbumInfo> songs = new ArrayList<>();
        ContentResolver resolver = WAApplication.appInstance.getContentResolver();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA};
        Cursor c = null;
        try {
            c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, args,
                    MediaStore.Audio.Media.TITLE);
        } catch (Exception e) {
            return songs;
        }
        if (c == null) return songs;
        MediaServerInit.start();
        String base = "http://##:" + MediaServerInit.port;
        try {
            while (c.moveToNext()) {
                LocalMusicAlbumInfo s = new LocalMusicAlbumInfo();
                s.fileId = c.getLong(0);
                s.song_id = s.fileId;
                s.title = nz(c.getString(1));
                s.artist = nz(c.getString(2));
                s.album = nz(c.getString(3));
                s.album_id = c.getLong(4);
                s.duration = c.getLong(5);
                s.filePath = nz(c.getString(6));
                File file = new File(s.filePath);
                s.firDir = file.getParent() == null ? "" : file.getParent();
                s.folderName = new File(s.firDir).getName();
                s.currDirArr = Arrays.stream(s.firDir.split("/")).filter(p -> !p.isEmpty()).toArray(String[]::new);
                s.playUri = base + s.filePath;
                s.sourceType = "LocalMusic";
                MediaServerInit.servedPaths.add(s.filePath);
                songs.add(s);
            }
        } finally {
            c.close();
        }
        return songs;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
