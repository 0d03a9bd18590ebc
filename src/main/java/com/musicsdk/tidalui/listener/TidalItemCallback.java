package com.musicsdk.tidalui.listener;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmstidal.bean.TidalHeader;
import com.zentalia.lpmstidal.bean.TidalPlayItem;

/** What a Tidal list page does for its rows. */
public interface TidalItemCallback {
    void refreshList();

    void onNone(String category, String des);

    String getCurrentUuid();

    /** Opens the row's menu. */
    void openPlayer(TidalHeader header, TidalPlayItem item, int index);

    /** Plays the section from the item. */
    void playList(LPPlayMusicList musicList, TidalPlayItem item);
}
