/*
 * Turns an album's track rows into a playlist for the player controller, keeping free and
 * try-listen tracks and dropping the rest, then plays from the entry that matches the clicked row.
 */
package com.jaltalor.platform.flavor.wifi.pay;

import com.jaltalor.platform.config.AppSettings;
import com.jaltalor.platform.net.bean.item.album.AlbumItem;
import com.jaltalor.platform.net.bean.item.track.TrackSummary;
import com.jaltalor.platform.player.audio.core.local.PlayerController;
import com.jaltalor.platform.player.audio.entity.Playable;
import com.jaltalor.platform.player.audio.entity.PlayerExtra;
import com.jaltalor.platform.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Plays a paid album's list from a row on the phone-side player: free tracks in full, the album's
 * try-listen tracks (paidTrackIds) as their preview; locked tracks are left out. Position -1 plays
 * from the first playable track.
 */
public class TrackPlayHelper {
    private final Set<Long> paidTrackIds;

    public TrackPlayHelper(Set<Long> paidTrackIds) {
        this.paidTrackIds = paidTrackIds;
    }

    public void play(AlbumItem album, List<TrackSummary> tracks, int position) {
        List<Playable> list = new ArrayList<>();
        int start = -1;
        for (int i = 0; i < tracks.size(); i++) {
            TrackSummary t = tracks.get(i);
            // Each entry takes its id from the track id and its cover from the album.
            Playable p = new Playable(String.valueOf(t.getId()), t.getTitle(), album.getCoverUrl());
            if (t.isFree()) {
                p.setType(4096);
                p.setUrl(p.getId());
            } else if (paidTrackIds.contains(t.getId())) {
                p.setType(4096);
                p.setUrl("payTryListen_" + p.getId());
            } else {
                continue;
            }
            // start indexes the filtered list, not tracks: rows [locked, free, try-listen] clicked
            // at 2 give start 1. With position -1 the first kept track wins; a click on a locked
            // row leaves start at -1.
            if (i == position || (position == -1 && start == -1)) start = list.size();
            list.add(p);
        }
        // Nothing playable at the requested row: a toast is shown and the player's current
        // playlist is left as it was.
        if (start == -1) {
            ToastUtils.show("购买该专辑后方可畅听哦~");
            return;
        }
        PlayerController pc = PlayerController.getInstance(AppSettings.getContext());
        pc.setPlaylist(list, new PlayerExtra(album, String.valueOf(album.getId()), (byte) 6));
        pc.play(start);
    }
}
