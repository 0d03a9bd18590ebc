package com.galsaza.action.lpmsdblib.bean.nas;

import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

/** A play list of a media server (NAS) on the network. */
public class NASLPPlayMusicList extends LPPlayMusicList {

    public LPPlayMusicList toLPPLayMusicList() {
        return this;
    }
}
