/*
 * Supplies the fixed header rows: six for the home page and six for My Music. header() builds each
 * one from a skin string name, a relative path, a layout type and an item type. getUserHeaders
 * builds its paths from the stored account id when called, so it gives usable paths only after
 * sign-in.
 */
package com.musicsdk.tidalui.data;

import com.musicsdk.tidal.account.TidalUserStore;
import com.zalsabex.SkinResources;
import com.zentalia.lpmstidal.bean.TidalUserInfo;
import com.zentalia.lpmstidal.bean.TidalHeader;

import java.util.ArrayList;
import java.util.List;

/** The rows of Tidal's home page and of its My Music page. */
public class TidalHomeMenus {

    private static TidalHeader header(String key, String path, String layoutType, int itemType) {
        TidalHeader header = new TidalHeader();
        header.setName(SkinResources.getString(key));
        header.setPath(path);
        header.setLayoutType(layoutType);
        header.setItemType(itemType);
        // Every row here is home data. TidalHomeAdapter opens a home page for such a row only when
        // its path has no "/", which holds for the home list but not for My Music's rows.
        header.setHomeData(true);
        return header;
    }

    public static List<TidalHeader> getHomeHeaders() {
        List<TidalHeader> list = new ArrayList<>();
        list.add(header("tidal_What_s_New", "featured", "Home", 0));
        list.add(header("tidal_TIDAL_Rising", "rising", "Home", 0));
        list.add(header("tidal_TIDAL_Discovery", "discovery", "Home", 0));
        // The only home row with a nonzero item type.
        list.add(header("tidal_Playlists", "moods", "Home", 1));
        list.add(header("tidal_Genres", "genres", "Home", 0));
        list.add(header("tidal_My_Music", "users", "Home", 0));
        return list;
    }

    /** My Music: the account's playlists and favourites, and the account page. */
    public static List<TidalHeader> getUserHeaders() {
        TidalUserInfo info = TidalUserStore.getUserInfo();
        // Without an account the prefix is "users/", so paths become "users//playlists" and so on.
        String user = "users/" + (info == null || info.getUser() == null ? "" : info.getUser().getUserId());
        List<TidalHeader> list = new ArrayList<>();
        TidalHeader playlists = header("new_tidal_My_Playlist", user + "/playlists", "Gallery", 1);
        // Only this row is flagged. TidalHomeAdapter and TidalItemBinder use the flag to open My
        // Music's page and the playlist page that can delete.
        playlists.setMyPlaylists(true);
        list.add(playlists);
        list.add(header("new_tidal_Playlists", user + "/favorites/playlists", "Gallery", 1));
        list.add(header("new_tidal_Albums", user + "/favorites/albums", "Gallery", 2));
        list.add(header("new_tidal_Artists", user + "/favorites/artists", "Artists_Gallery", 3));
        list.add(header("new_tidal_Tracks", user + "/favorites/tracks", "intact", 5));
        // The path ends in "/account", which TidalHomeAdapter checks first to open the account
        // page.
        list.add(header("new_tidal_Account", user + "/account", "intact", 0));
        return list;
    }
}
