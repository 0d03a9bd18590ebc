package com.lpms.spotifyui.data;

import com.zalsabex.SkinResources;
import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Spotify pages' own menus: the top-level home and Your Library. */
public class SpotifyLocalMenu {

    public static List<LPPlayMusicList> getHomeList() {
        SpotifyPlayItem library = entry("Your Library", null);
        library.setYourLibrary(true);
        return Arrays.asList(list("Spotify", entry("Featured", "browse/featured-playlists"), library));
    }

    public static List<LPPlayMusicList> getYourLibraryList() {
        return Arrays.asList(list("Your Library", entry("Playlists", "me/playlists")));
    }

    private static SpotifyPlayItem entry(String key, String path) {
        SpotifyPlayItem item = new SpotifyPlayItem();
        item.setTrackName(SkinResources.getString(key));
        item.setPath(path);
        item.setType("menu");
        return item;
    }

    private static LPPlayMusicList list(String title, SpotifyPlayItem... items) {
        LPPlayHeader header = new LPPlayHeader();
        header.setHeadTitle(SkinResources.getString(title));
        header.setMediaSource("Spotify");
        LPPlayMusicList list = new LPPlayMusicList();
        list.setHeader(header);
        list.setList(new ArrayList<LPPlayItem>(Arrays.asList(items)));
        return list;
    }
}
