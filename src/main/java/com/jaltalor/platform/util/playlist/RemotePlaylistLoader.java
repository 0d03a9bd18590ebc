package com.jaltalor.platform.util.playlist;

import com.jaltalor.platform.net.ApiProvider;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.net.bean.response.list.album.track.TrackListResponse;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlaylistLoader;
import com.jaltalor.platform.user.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/** The first page of an album's tracks from the server; those the account may play. */
public class RemotePlaylistLoader implements PlaylistLoader {
    @Override
    public List<Playable> load(String albumId) throws Exception {
        String token = AccountManager.getInstance().getAccessToken(false).blockingGet();
        TrackListResponse page = ApiProvider.Services.getAlbumApi().albumsIdTracks(albumId, "asc", false, 1, 20, token).blockingGet();
        List<Playable> list = new ArrayList<>();
        for (TrackSummary t : page.getTracks()) {
            if (!t.isFree() && !t.hasPlayUrl()) continue;
            Playable p = new Playable(String.valueOf(t.getId()), t.getTitle(), null);
            p.setUrl(t.getPlayUrl());
            list.add(p);
        }
        return list;
    }
}
