package com.sdk.spotify.delegate;

import androidx.fragment.app.Fragment;

import com.lpms.spotifyui.holder.SpotifyPlayContentHolderFactory;
import com.sdk.spotify.listener.SpotifyItemListener;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmsspotify.bean.SpotifyPlayItem;

/**
 * A tapped row of the search page: it goes into the search history, then a track is handed to
 * the page's listener to play, any other entry opens its page.
 */
public class SpotifyItemDelegate extends SpotifyPlayContentHolderFactory {
    private final SpotifyItemListener listener;

    public SpotifyItemDelegate(Fragment host, SpotifyItemListener listener) {
        super(host, null);
        this.listener = listener;
    }

    @Override
    public void open(LPPlayMusicList list, int position) {
        LPPlayItem row = list.getList().get(position);
        if (!(row instanceof SpotifyPlayItem)) return;
        SpotifyPlayItem item = (SpotifyPlayItem) row;
        listener.onAddHistory(item);
        if (item.isTrack()) {
            list.setIndex(position + 1);
            listener.onPlay(list, item);
        } else {
            super.open(list, position);
        }
    }
}
