package com.musicsdk.tidalui.binder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.musicsdk.tidalui.listener.FavoriteListener;
import com.musicsdk.tidalui.listener.TidalItemCallback;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;
import com.zentalia.lpmstidalui.page.FragTidalArtistBioWeb;
import com.zentalia.lpmstidalui.page.FragTidalCommon;
import com.zentalia.lpmstidalui.page.FragTidalPlaylistDetail;

/**
 * Fills a row of a Tidal list and answers its taps: a track plays its section, a playlist,
 * album or artist opens its page (one of the account's own playlists its own page, which can
 * delete it: the list then loads again); a long press opens the row's menu.
 */
public class TidalItemBinder {
    private final Fragment host;
    private final TidalItemCallback callback;

    public TidalItemBinder(Fragment host, TidalItemCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    public void bind(TextView row, final LPPlayMusicList section, final TidalPlayItem item, final int index) {
        String artist = item.getTrackArtist();
        row.setText(TextUtils.isEmpty(artist) || item.itemType == 3 ? item.getTrackName() : item.getTrackName() + " - " + artist);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(section, item);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                callback.openPlayer((TidalHeader) section.getHeader(), item, index);
                return true;
            }
        });
    }

    private void open(LPPlayMusicList section, TidalPlayItem item) {
        if (item.itemType != 1 && item.itemType != 2 && item.itemType != 3) {
            callback.playList(section, item);
            return;
        }
        if (item.itemType == 1 && section.getHeader() instanceof TidalHeader && ((TidalHeader) section.getHeader()).isMyPlaylists()) {
            // one of the account's own playlists: its page can delete it
            FragTidalPlaylistDetail page = new FragTidalPlaylistDetail();
            page.setPlayItem(item);
            page.setListener(new FavoriteListener() {
                @Override
                public void onChanged() {
                    callback.refreshList();
                }
            });
            FragmentNavigator.addFragment(host, page, true);
            return;
        }
        TidalHeader header = new TidalHeader();
        header.setHeadTitle(item.getTrackName());
        header.setItemType(item.itemType);
        header.setFatherPlayItem(item);
        if (item.itemType == 1) {
            header.setPath("playlists/" + item.uuid);
            header.setHeadId(item.uuid);
            header.setMyPlaylists(((TidalHeader) section.getHeader()).isMyPlaylists());
        }
        FragTidalCommon page = new FragTidalCommon();
        page.setPlayItem(item);
        page.setHeader(header, false, false);
        FragmentNavigator.addFragment(host, page, true);
    }

    /** An artist's biography row opens the biography page, its links to artists and albums live. */
    public void openBio(String title, String text) {
        FragTidalArtistBioWeb page = new FragTidalArtistBioWeb();
        page.setContent(text, title);
        FragmentNavigator.addFragment(host, page, true);
    }
}
