package com.lpms.spotifyui.holder;

import androidx.fragment.app.Fragment;

import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.musicsdk.config.MusicConfig;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;
import com.zentalia.lpmsspotifyui.page.FragSpotifyHome;

/**
 * What a tapped row of a Spotify page does: a track plays its list from there on the speaker
 * (through the host's player), any other entry opens its own page over the current one.
 */
public class SpotifyPlayContentHolderFactory {
    private final Fragment host;
    private final SpotifyPlayItem parent;

    /** parent: the entry whose page shows the rows (null on the top-level page). */
    public SpotifyPlayContentHolderFactory(Fragment host, SpotifyPlayItem parent) {
        this.host = host;
        this.parent = parent;
    }

    public void open(LPPlayMusicList list, int position) {
        LPPlayItem row = list.getList().get(position);
        if (!(row instanceof SpotifyPlayItem)) return;
        SpotifyPlayItem item = (SpotifyPlayItem) row;
        if (item.isTrack()) {
            if (MusicConfig.player == null || host == null) return;
            list.setIndex(position + 1);
            MusicConfig.player.play(host.getActivity(), list, item.getTrackId());
        } else {
            FragmentNavigator.addFragment(host, new FragSpotifyHome(item), true);
        }
    }
}
